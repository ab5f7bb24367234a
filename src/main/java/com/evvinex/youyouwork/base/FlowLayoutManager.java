/*
 * onLayoutChildren places every adapter item in one pass, records the total row height in
 * contentHeight, and shifts all children up by scrollOffset. scrollVerticallyBy then moves the
 * children and scrollOffset together, clamped to [0, maxScroll()]. Those two fields are the only
 * state, and they must match the children's current offset.
 */
package com.evvinex.youyouwork.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a RecyclerView's items (short labels) out like text: left to right, wrapping to a new row
 * when the next item does not fit the width; each row is as tall as its tallest item. All items
 * are laid out (label lists are short); the rows scroll vertically when taller than the view.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private int scrollOffset = 0;
    private int contentHeight = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views go to scrap first so that the pass below can take them back from the recycler
        // in position order.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            scrollOffset = 0;
            contentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowTop = 0;
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            // The x > 0 test puts an item wider than the row on a row of its own instead of
            // wrapping before it. Example: with width 300, items 120 wide go to x 0 and x 120; the
            // third would end at 360 > 300, so it starts the next row.
            if (x > 0 && x + w > usableWidth) {
                x = 0;
                rowTop += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(view, left + x, top + rowTop, left + x + w, top + rowTop + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        contentHeight = rowTop + rowHeight;
        // Re-clamps a kept offset, for example after items were removed, then reapplies it, since
        // the layout above started from the top.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        offsetChildrenVertical(-scrollOffset);
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: offset 50, maxScroll 80 and dy 60 give target 80, and the method returns 30;
        // returning less than dy tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(scrollOffset + dy, maxScroll()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
