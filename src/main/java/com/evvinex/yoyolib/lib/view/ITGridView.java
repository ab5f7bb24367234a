/*
 * Measures the grid with an AT_MOST height of Integer.MAX_VALUE >> 2, so it takes the full height
 * of all its rows rather than the height its parent offers; the width is measured as given.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ITGridView extends GridView {
    public ITGridView(Context context) {
        super(context);
    }

    public ITGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        //  重新进行测量
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
