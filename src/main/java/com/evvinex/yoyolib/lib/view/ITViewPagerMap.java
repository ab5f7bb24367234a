/*
 * Reports any child whose exact class name is com.amap.api.maps.MapView as able to scroll, so
 * ViewPager leaves drags over the map to the map instead of turning pages; other views use the
 * default check.
 */
package com.evvinex.yoyolib.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ITViewPagerMap extends ViewPager {

    public ITViewPagerMap(Context context) {
        super(context);
    }

    public ITViewPagerMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v.getClass().getName().equals("com.amap.api.maps.MapView")) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
