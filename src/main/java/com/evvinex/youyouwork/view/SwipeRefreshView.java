/*
 * Adds load-more paging to the refresh layout. It watches the vertical drag in dispatchTouchEvent
 * and the list's scroll state, and both paths call canLoadMore before loadMore. The first ListView
 * below this view is found at the first layout that has one, and it gets a scroll listener.
 * isLoading is set by loadMore and cleared only by the caller's setLoading(false), so one page is
 * not asked for twice while it loads.
 */
package com.evvinex.youyouwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvinex.view.AtSwipeRefreshLayout;

/**
 * Pull-to-refresh around a ListView that also asks for the next page: when the user drags the
 * list up while its last row is shown, or a scroll comes to rest on the last row, and the list
 * holds at least itemCount rows (a full page; callers raise itemCount above the row count once
 * the server has no more), and no page is loading, it calls onLoadMore and counts as loading
 * until setLoading(false).
 */
public class SwipeRefreshView extends AtSwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final int mScaledTouchSlop;
    private ListView mListView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading = false;
    private int mItemCount = 0;
    private float mDownY;
    private float mLastY;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system touch slop is the least upward drag, in px, that counts as a load-more
        // gesture, so taps and small jitters never page.
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Example: with a page size of 10 and 10 rows loaded, paging goes on; after the last page the
     * caller raises the value to 11, so 10 rows no longer meet count >= itemCount.
     */
    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
        // Resetting both Y values makes the drag distance 0, so a scroll that comes to rest after
        // the page arrives does not at once ask for another.
        if (!loading) {
            mDownY = 0;
            mLastY = 0;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats at each layout until a ListView exists; until then canLoadMore
        // returns false.
        if (mListView == null) {
            mListView = findListView(this);
            if (mListView != null) {
                // This replaces any scroll listener set on the list elsewhere, so other scroll
                // handling must go through this view.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Covers a fling that ends on the last row after the finger is lifted; the
                        // Y values of the last drag still decide the direction.
                        if (scrollState == SCROLL_STATE_IDLE && canLoadMore()) {
                            loadMore();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }

    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getY();
                // Checked on every move, so paging starts as soon as the drag passes the slop with
                // the last row shown, not on release.
                if (canLoadMore()) {
                    loadMore();
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so refresh dragging and list scrolling keep working.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The last gesture went up by more than the touch slop, the last row is on screen, the list
     * holds at least itemCount rows, and no page is loading.
     */
    boolean canLoadMore() {
        // Example: with a slop of 8 px, a finger that went down at 500 and is now at 480 has moved
        // up 20 px and passes; a downward drag gives a negative difference and fails.
        if (isLoading || mListView == null || mDownY - mLastY < mScaledTouchSlop) {
            return false;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int count = adapter.getCount();
        // With 10 rows, itemCount 10 and row 9 the last one visible, this is true; an empty list
        // never pages.
        return count > 0 && count >= mItemCount && mListView.getLastVisiblePosition() == count - 1;
    }

    private void loadMore() {
        if (mOnLoadMoreListener != null) {
            setLoading(true);
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
