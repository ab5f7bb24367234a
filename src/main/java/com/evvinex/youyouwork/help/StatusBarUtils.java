/*
 * Paints a screen's status bar in a colour resource and, from API 23 on, picks dark or light
 * status icons to suit it; setStatusBarColor is the shortcut for the main blue with light icons.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvinex.lxb.R;

/**
 * Status bar colour of the youyouwork screens.
 */
public class StatusBarUtils {

    /**
     * Status bar in the app's main colour, light icons.
     */
    public static void setStatusBarColor(Activity activity) {
        setWindowStatusBarColor(activity, R.color.main_color_blue, false);
    }

    /**
     * Status bar in the colour resource colorId; darkIcons asks for dark icons (API 23+).
     */
    public static void setWindowStatusBarColor(Activity activity, int colorId, boolean darkIcons) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system-bar drawing is enabled first, because
        // otherwise the colour set below would not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Starts from the decor view's current flags, so only the light-status-bar bit changes
            // and any layout flags set earlier stay in place.
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
