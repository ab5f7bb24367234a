/*
 * Lets a pull-to-refresh layout decide whether to start a refresh by looking at a view picked at
 * runtime rather than its default child. Once setScrollUpChild has been given a non-null view,
 * canChildScrollUp answers only for that view; otherwise the superclass decides.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

import com.evvinex.view.AtSwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends AtSwipeRefreshLayout {

    private View mScrollUpChild;

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChild(View view) {
        mScrollUpChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mScrollUpChild != null) {
            // Below API 14 a list is checked by hand: it can still scroll up if its first visible
            // row is past position 0, or row 0's top sits above the top padding. An empty list
            // reports false.
            if (Build.VERSION.SDK_INT < 14) {
                if (mScrollUpChild instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) mScrollUpChild;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView
                            .getChildAt(0).getTop() < absListView
                            .getPaddingTop());
                } else {
                    // Other views on old APIs also count a positive scrollY as able to scroll up.
                    return ViewCompat.canScrollVertically(mScrollUpChild, -1)
                            || mScrollUpChild.getScrollY() > 0;
                }
            } else {
                return ViewCompat.canScrollVertically(mScrollUpChild, -1);
            }
        }
        return super.canChildScrollUp();
    }
}
