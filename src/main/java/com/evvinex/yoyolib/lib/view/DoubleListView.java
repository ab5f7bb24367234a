/*
 * Passes the width spec unchanged but swaps the height for AT_MOST Integer.MAX_VALUE >> 2, so the
 * list takes the height of all its rows.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中使用的ListView：以足够大的AT_MOST高度测量，使全部条目展开显示。
 */

public class DoubleListView extends ListView {

    public DoubleListView(Context context) {
        super(context);
    }

    public DoubleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size inside the bits MeasureSpec reserves for size; the top two
        // bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        //  重新进行测量
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
