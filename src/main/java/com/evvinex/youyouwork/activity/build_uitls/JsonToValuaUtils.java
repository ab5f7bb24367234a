/*
 * Static helpers that read one key from a JSONObject and return a default when its value is JSON
 * null; the key itself must be present.
 */
package com.evvinex.youyouwork.activity.build_uitls;

import org.json.JSONObject;

public class JsonToValuaUtils {
    public static int JsonToInt (JSONObject json, String key, int def) {
        return json.opt(key).equals(null) ? def : json.optInt(key);
    }

    public static String JsonToStr (JSONObject json, String key, String def) {
        return json.opt(key).equals(null) ? def : json.optString(key);
    }

    public static String JsonToUrl (JSONObject json, String key) {
        String temp = json.opt(key).equals(null) ? "" : json.optString(key);
        return temp.startsWith("http")||temp.equals("") ? temp : "http://app.example"+temp;
    }

    public static Double JsonToDouble (JSONObject json, String key, Double def) {
        return json.opt(key).equals(null) ? def : json.optDouble(key);
    }
}
