// Stand-in for the Kaer ID-card reader SDK's com.kaer.sdk.utils.SharedConfig (not served): the
// SDK's own settings, kept in the app's SharedPreferences file "kaer_sdk_config".
package com.kaer.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedConfig {
    private final SharedPreferences preferences;

    private SharedConfig(Context context) {
        preferences = context.getSharedPreferences("kaer_sdk_config", Context.MODE_PRIVATE);
    }

    public static SharedConfig getInstance(Context context) {
        return new SharedConfig(context);
    }

    public int readInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
