/*
 * Lays out two children itself and uses ViewDragHelper to drag the content child horizontally over
 * the action child. itemLeft is the shared position: drag callbacks, setStatus and onLayout all
 * write it, and onLayout places the content there, so a relayout keeps the row where it was left.
 * Status only changes through changeStatus, which notifies the listener just when the value
 * actually differs.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides left to reveal actions behind it. First child: the hidden actions
 * (e.g. a delete button), kept at the right edge; second child: the row content, which the user
 * drags left by at most the hidden view's width. On release it settles open when dragged past
 * half that width (or flung left) and closed otherwise. The listener hears each settle start and
 * each change between Open and Close.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    private final ViewDragHelper mDragHelper;
    private View hiddenView;
    private View itemView;
    private int hiddenViewWidth;
    /** Current left edge of the row content: 0 closed, -hiddenViewWidth open. */
    private int itemLeft = 0;
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Opens or closes the row, sliding when smooth is true, jumping otherwise.
     */
    public void setStatus(Status status, boolean smooth) {
        // Open puts the content's left edge one hidden-view width to the left; for example, a 120
        // px action view gives a target of -120.
        int target = status == Status.Open ? -hiddenViewWidth : 0;
        if (smooth && itemView != null) {
            if (listener != null) {
                if (status == Status.Open) {
                    listener.onStartOpenAnimation();
                } else {
                    listener.onStartCloseAnimation();
                }
            }
            // smoothSlideViewTo returns false when the view is already at the target, so the
            // status is set at once. Otherwise computeScroll drives the slide, and
            // onViewPositionChanged sets the status when either end is reached.
            if (mDragHelper.smoothSlideViewTo(itemView, target, 0)) {
                postInvalidateOnAnimation();
            } else {
                changeStatus(status);
            }
        } else {
            // Without a slide, the new offset is only stored here and takes effect in the layout
            // pass that requestLayout triggers.
            itemLeft = target;
            requestLayout();
            changeStatus(status);
        }
    }

    private void changeStatus(Status newStatus) {
        if (status != newStatus) {
            status = newStatus;
            if (listener != null) {
                listener.onStatusChanged(newStatus);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children added in code never pass through onFinishInflate, so they are looked up here on
        // the first layout.
        if (itemView == null) {
            hiddenView = getChildAt(0);
            itemView = getChildAt(1);
        }
        if (hiddenView == null || itemView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        int height = bottom - top;
        hiddenViewWidth = hiddenView.getMeasuredWidth();
        // While the helper is idle, an open row is pinned to the current hidden width, which keeps
        // it fully open if the action view's width changed; during a drag or settle, itemLeft is
        // left as the drag set it.
        if (status == Status.Open && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            itemLeft = -hiddenViewWidth;
        }
        // The action view is fixed at the right edge and drawn beneath the content, which covers
        // it except where the content has slid left.
        hiddenView.layout(width - hiddenViewWidth, 0, width, height);
        itemView.layout(itemLeft, 0, itemLeft + width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returns true for every event so that this layout keeps receiving the rest of a gesture
        // once it has begun here.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == itemView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return hiddenViewWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between fully open and closed: with a 120 px action view, a drag
            // to -200 stops at -120 and a drag to 30 stops at 0.
            return Math.max(-hiddenViewWidth, Math.min(0, left));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // The list must not take the gesture over while the row is being dragged.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            itemLeft = left;
            if (left == 0) {
                changeStatus(Status.Close);
            } else if (left == -hiddenViewWidth) {
                changeStatus(Status.Open);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens and any rightward one closes. With no speed, the row opens
            // past half the width: for a 120 px view, itemLeft -70 opens because -70 < -60, and
            // -50 closes.
            boolean open = xvel < 0 || (xvel == 0 && itemLeft < -hiddenViewWidth / 2);
            setStatus(open ? Status.Open : Status.Close, true);
        }
    }
}
