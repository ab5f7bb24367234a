/*
 * Stores the push tag, which is the logged-in user's id, in the app's private preferences file so
 * other code can read it from there.
 */
package com.evvinex.youyouwork.jpush;

import android.app.Activity;
import android.content.Context;

/**
 * The user's push tag. Pushes reach this app through the Flutter side (pushMsgToYoyoApp), which
 * holds the push registration; here the tag (the logged-in user's id) is kept in
 * SharedPreferences "Push_Info" under "Tag".
 */
public class MyJpushUtil {

    public static final String PREFS = "Push_Info";
    public static final String KEY_TAG = "Tag";

    public void setTag(Activity activity, String tag) {
        // apply writes to disk in the background. Each call overwrites the earlier tag, and a null
        // tag removes the key.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TAG, tag)
                .apply();
    }
}
