/*
 * Two static pass-throughs to ShortcutBadger that keep no state: setBadgeCount shows a number on
 * the app icon and resetBadgeCount removes the badge.
 */
package com.evvinex.youyouwork.help;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Count badge on the launcher icon (launchers that support one; ShortcutBadger knows them).
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void resetBadgeCount(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
