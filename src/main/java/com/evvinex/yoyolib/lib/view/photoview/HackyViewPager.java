/*
 * Wraps both of ViewPager's touch entry points in a catch for IllegalArgumentException. A bad
 * pointer index during a multi-finger gesture then ends in one dropped event instead of a crash.
 */
package com.evvinex.yoyolib.lib.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the picture preview. A pinch in a PhotoView can hand the pager a pointer it
 * no longer tracks, which makes ViewPager throw IllegalArgumentException ("pointerIndex out of
 * range"); such events are dropped instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this event with the child; the next event goes through the
            // normal ViewPager path again.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The dropped event is reported as unhandled.
            return false;
        }
    }
}
