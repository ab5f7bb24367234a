/*
 * Makes the status bar transparent and lets the activity's layout extend under it, so the screen's
 * own background shows behind the status icons.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Transparent status bar over the screen's own background (used over the wallpaper of the
 * lock-screen hint).
 */
public class StatusBarUtil {

    public static void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A set translucent-status flag makes the system draw its own tinted bar and ignore
        // setStatusBarColor, so it is cleared first; the next flag lets the window paint the bar
        // itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
