/*
 * Lazily created singleton with no fields of its own. isForeground asks the system ActivityManager
 * about the front task, while popActivity relies on the app's own LTYApplication.topActivity
 * field.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.evvinex.LTYApplication;

import java.util.List;

/**
 * Looks at the screen on top of the app's task and closes it.
 */
public class ACTManager {

    private static ACTManager instance;

    private ACTManager() {
    }

    /**
     * synchronized so that two first calls cannot each create an instance.
     */
    public static synchronized ACTManager getInstance() {
        if (instance == null) {
            instance = new ACTManager();
        }
        return instance;
    }

    /**
     * True when the top activity of the front task is the class named className.
     */
    @SuppressWarnings("deprecation")
    public boolean isForeground(Context context, String className) {
        if (context == null || StringUtil.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated; since Android 5.0 it reports only the caller's own tasks,
        // so another app's activity is never matched.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            return cpn != null && className.equals(cpn.getClassName());
        }
        return false;
    }

    /**
     * Finishes the app's top activity (LTYApplication.topActivity) if it is of the given class.
     */
    public void popActivity(Class<?> cls) {
        Object top = LTYApplication.topActivity;
        // isInstance is false for a null top, so the call does nothing when no activity is
        // recorded; a subclass of cls also matches.
        if (cls.isInstance(top)) {
            ((Activity) top).finish();
        }
    }
}
