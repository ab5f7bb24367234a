/*
 * Stores and reads single strings; a save and a later open meet only when they use the same name
 * and key.
 */
package com.evvinex.yoyolib.lib.help;

import android.content.Context;

/**
 * String values kept in private SharedPreferences files: name is the file, key the entry.
 */
public class SharedPreferencesHelp {

    public static void saveDataString(Context context, String name, String key, String value) {
        // commit writes synchronously on the calling thread before returning, so the value is
        // already stored when this method ends; its boolean result is not looked at.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The stored value, or defValue when the key was never saved.
     */
    public static String OpenDataString(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
