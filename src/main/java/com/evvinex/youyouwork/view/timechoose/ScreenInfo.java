/*
 * Reads the activity's display metrics once, when built, and reports the height in px.
 */
package com.evvinex.youyouwork.view.timechoose;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in px.
 */
public class ScreenInfo {

    private final DisplayMetrics metrics = new DisplayMetrics();

    public ScreenInfo(Activity activity) {
        // The display is measured only here, so a later rotation or resize does not change what
        // getHeight returns.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public int getHeight() {
        return metrics.heightPixels;
    }
}
