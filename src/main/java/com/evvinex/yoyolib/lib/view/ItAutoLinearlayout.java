/*
 * Replaces LinearLayout's measuring and placing with a row flow. onMeasure measures each visible
 * child, decides its row and position, and stores them in childLeft and childTop; onLayout only
 * places the children at those stored positions. Each setter changes the configuration and
 * requests layout, so positions are always recomputed before they are used. onLayout therefore
 * relies on onMeasure having run for the current children.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that lays its children out in rows, left to right, starting a new row when the
 * next child does not fit. With setLineCount(n) (n > 0) every row has n equal cells instead, and
 * each child is measured against and centred in its cell. Every child gets its own layout margins
 * plus the setChildMar margins (px); setTopMar (px) is the space above each row.
 */
public class ItAutoLinearlayout extends LinearLayout {

    private int lineCount = 0;
    private int topMar = 0;
    private int childMarLeft = 0;
    private int childMarTop = 0;
    private int childMarRight = 0;
    private int childMarBottom = 0;
    /** Child positions (left, top) inside the padding, worked out in onMeasure. */
    private int[] childLeft = new int[0];
    private int[] childTop = new int[0];

    public ItAutoLinearlayout(Context context) {
        super(context);
    }

    public ItAutoLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        requestLayout();
    }

    public void setTopMar(int topMar) {
        this.topMar = topMar;
        requestLayout();
    }

    public void setChildMar(int left, int top, int right, int bottom) {
        this.childMarLeft = left;
        this.childMarTop = top;
        this.childMarRight = right;
        this.childMarBottom = bottom;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means no limit. In free mode all children then share one row, and
        // grid mode is switched off because cellWidth stays 0.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        childLeft = new int[count];
        childTop = new int[count];

        // Integer division leaves the remainder unused at the right. Example: 1000 px across 3
        // columns gives 333 px cells and 1 px spare.
        int cellWidth = lineCount > 0 && available != Integer.MAX_VALUE ? available / lineCount : 0;
        int x = 0;
        int column = 0;
        int rowTop = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        boolean rowStarted = false;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int marginH = lp.leftMargin + lp.rightMargin + childMarLeft + childMarRight;
            int marginV = lp.topMargin + lp.bottomMargin + childMarTop + childMarBottom;
            // In grid mode each child's parent spec is exactly one cell, so match_parent fills the
            // cell minus margins. In free mode the spec is AT_MOST the available width, so
            // match_parent takes a whole row.
            int parentWidthSpec = cellWidth > 0 ? MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY)
                    : (available == Integer.MAX_VALUE ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST));
            child.measure(getChildMeasureSpec(parentWidthSpec, marginH, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), marginV, lp.height));
            // w and h include both the layout margins and the setChildMar margins, so they are the
            // full space a child occupies.
            int w = child.getMeasuredWidth() + marginH;
            int h = child.getMeasuredHeight() + marginV;

            // Grid mode breaks after lineCount children. Free mode breaks when the child would
            // pass the right edge, but never before the first child of a row (x > 0), so a child
            // wider than the row still gets a row of its own.
            boolean newRow = cellWidth > 0 ? column == lineCount : (x > 0 && x + w > available);
            if (!rowStarted || newRow) {
                // The previous row's height is added only when there was a previous row, while
                // topMar goes above every row, the first included.
                if (rowStarted) {
                    rowTop += rowHeight;
                }
                rowTop += topMar;
                rowHeight = 0;
                x = 0;
                column = 0;
                rowStarted = true;
            }
            // In grid mode the child is centred in its cell. Example: cell 333 and w 233 give
            // column*333 + 50.
            int left = cellWidth > 0 ? column * cellWidth + (cellWidth - w) / 2 : x;
            // Only the left and top margins are added here; positions are relative to the padding,
            // which onLayout adds.
            childLeft[i] = left + lp.leftMargin + childMarLeft;
            childTop[i] = rowTop + lp.topMargin + childMarTop;
            x += cellWidth > 0 ? cellWidth : w;
            column++;
            rowHeight = Math.max(rowHeight, h);
            // In grid mode x advances by whole cells. Example: 2 children in a 3-column grid of
            // 333 px cells give usedWidth 666.
            usedWidth = Math.max(usedWidth, x);
        }
        // With no visible child the content height is 0 and only the padding remains.
        int contentHeight = rowStarted ? rowTop + rowHeight : 0;
        // resolveSize caps the wanted size at an AT_MOST limit and takes the given size under
        // EXACTLY.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The min guards against children added since the last measure, for which no position is
        // stored yet.
        int count = Math.min(getChildCount(), childLeft.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + childLeft[i];
            int top = getPaddingTop() + childTop[i];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
