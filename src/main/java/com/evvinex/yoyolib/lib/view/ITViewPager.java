/*
 * A ViewPager that, once given a parent through setNestedpParent, asks that parent on every
 * dispatch, intercept and touch event not to intercept, so the pager keeps the gesture.
 * onTouchEvent records the down point. On ACTION_UP it reports a swipe direction to eventAction
 * and, if the finger moved no more than 5px, reports a tap on the current page to myClicklistener.
 * onMeasure sizes the pager to its tallest child.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class ITViewPager extends ViewPager {
    private ViewGroup parent;
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private eventAction eventAction;
    private myClicklistener onmyClicklistener;
    /**
     * Holds 1 from ACTION_DOWN until ACTION_UP while the touch still counts as a tap, and -1
     * otherwise.
     */
    private int flage = -1;


    public ITViewPager(Context context) {
        super(context);
    }

    public ITViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedpParent(ViewGroup p) {
        parent = p;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);//请求Parent View不要中断touch事件
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flage = 1;
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            try {
                // A swipe needs more than 50px along one axis and less than 40px drift on the
                // other. Example: down at (100, 300) and up at (120, 200) is 100px up and 20px
                // sideways, so it reports 1, 上. With no listener set the call throws and the empty
                // catch drops it.
                if (y1 - y2 > 50 && (x1 - x2 < 40 && x1 - x2 > -40)) {
                    eventAction.actionDirection(1, "上");
                } else if (y2 - y1 > 50 && (x1 - x2 < 40 && x1 - x2 > -40)) {
                    eventAction.actionDirection(2, "下");
                } else if (x1 - x2 > 50 && (y1 - y2 < 40 && y1 - y2 > -40)) {
                    eventAction.actionDirection(3, "左");
                } else if (x2 - x1 > 50 && (y1 - y2 < 40 && y1 - y2 > -40)) {
                    eventAction.actionDirection(4, "右");
                }
            } catch (Exception e) {
            }
            // Any move over 5px on either axis rules out a tap; exactly 5px still counts as one.
            if (y1 - y2 > 5 || y1 - y2 < -5 || x1 - x2 > 5 || x1 - x2 < -5) {
                flage = -1;
            }
            try {
                if (flage == 1) {
                    onmyClicklistener.myOnClicklistener(getCurrentItem());
                }
            } catch (Exception E) {
            }
            // Reset, so the next gesture must begin with ACTION_DOWN to count as a tap.
            flage = -1;
        }

        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures each child with the given width and an unspecified height, then fixes the
        // pager's height to the tallest. For example, children of 200px and 350px give exactly
        // 350px; with no children the height is 0.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) //采用最大的view的高度。
                height = h;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Receives a direction code from 1 to 4 and its label: 上 up, 下 down, 左 left, 右 right.
     */
    public interface eventAction {
        void actionDirection(int i, String s);
    }

    /**
     * Receives the index of the page shown when a tap ends.
     */
    public interface myClicklistener {
        void myOnClicklistener(int position);
    }

    public void setEventActionDirListener(eventAction actionDir) {
        eventAction = actionDir;
    }

    public void setmyClicklistener(myClicklistener myClicklistener) {
        onmyClicklistener = myClicklistener;
    }
}
