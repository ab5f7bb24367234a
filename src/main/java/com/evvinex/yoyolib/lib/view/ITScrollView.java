/*
 * Feeds every touch event into a VelocityTracker before normal ScrollView handling. The tracker is
 * obtained on ACTION_DOWN and recycled on up, cancel or outside, so a gesture must begin with
 * ACTION_DOWN before other events reach it. After each event the per-second velocity is computed
 * and classified by judgeDir.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

public class ITScrollView extends ScrollView {
    private ScrollEventAction eventAction;
    private int y2 = 0;
    private int y3 = 0;
    /**
     * Static, so shared by every instance.
     */
    public static boolean can_move_top = false;
    private int count_top = 0;
    private int count_below = 0;
    private boolean is_first = true;

    //起步值
    private VelocityTracker mVt = null;
    private float mVx = 0;
    private float mVy = 0;

    public ITScrollView(Context context) {
        super(context);
    }

    public ITScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Classifies a velocity lying within 30 degrees of an axis, since tan 30° = √3/3 ≈ 0.577. It
     * returns 1 for right, 2 for left, 3 for positive y (downward on screen) and 4 for negative y;
     * diagonals and (0, 0) give 0. Example: (100, 50) has ratio 0.5 → 1; (100, 100) → 0.
     */
    private int judgeDir(float x, float y) {
        float tan = Math.abs((float) y / x);
        if (x >= 0 && tan <= Math.sqrt(3) / 3) {
            // 右
            return 1;
        } else if (x < 0 && tan <= Math.sqrt(3) / 3) {
            return 2;
            // 左
        } else if (y > 0 && Math.abs(x / y) <= Math.sqrt(3) / 3) {
            return 3;
        } else if (y < 0 && Math.abs(x / y) <= Math.sqrt(3) / 3) {
            return 4;
        } else
            return 0;
    }


    /**
     * 跟踪手指滑动的速度
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                // A fresh tracker for each gesture; the move, up and cancel cases all use this
                // one.
                mVt = VelocityTracker.obtain();
                mVt.addMovement(ev);
                y2 = (int) ev.getY();
                break;
            case android.view.MotionEvent.ACTION_UP:
                mVt.clear();
                mVt.recycle();
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                ev.getX();
                ev.getY();
                mVt.addMovement(ev);
                break;
            case android.view.MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_OUTSIDE:
                mVt.clear();
                mVt.recycle();
                break;
            default:
                break;
        }
        //1000表示单位时间，也就是1s。mVt.computeCurrentVelocity(1000)是以1s为单位的速度。
        //也就是说，它表示1s内的滑动速度。
        mVt.computeCurrentVelocity(1000);
        mVx = mVt.getXVelocity();
        mVy = mVt.getYVelocity();
        judgeDir(mVx, mVy);
        y3 = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 手指移动距离监听
     */
    public interface ScrollEventAction {
        /**
         * Callback taking a direction code, a label and a value.
         */
        void actionDirection(int i, String s, int value);
    }

    public void setScrollEventActionDirListener(ScrollEventAction actionDir) {
        eventAction = actionDir;
    }
}
