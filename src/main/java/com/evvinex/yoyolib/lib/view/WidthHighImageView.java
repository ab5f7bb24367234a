/*
 * Makes an ImageView report a square size: the width comes from normal measuring, and the height
 * is then forced to that same width, whatever height the parent offered.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView: its height is always its measured width, so picture grids get square
 * cells whatever the picture's shape.
 */
public class WidthHighImageView extends ImageView {

    public WidthHighImageView(Context context) {
        super(context);
    }

    public WidthHighImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthHighImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec must be measured first, because its result becomes both sides; e.g. a
        // grid cell 240 px wide gives 240 x 240, even under wrap_content or a fixed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
