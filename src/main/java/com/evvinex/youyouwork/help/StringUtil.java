/*
 * Blank-text tests: null and whitespace-only text count as empty, and isNotEmptyNull also rejects
 * the word null in any case.
 */
package com.evvinex.youyouwork.help;

/**
 * Empty checks for texts from the server and the screens.
 */
public class StringUtil {

    /**
     * True for null and for text that is empty after trimming.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Not empty and not the text "null" (what JSONObject.optString gives for a JSON null).
     */
    public static boolean isNotEmptyNull(String str) {
        // isNotEmpty runs first, so trim is never called on null; " Null " trims to "Null" and is
        // rejected.
        return isNotEmpty(str) && !"null".equalsIgnoreCase(str.trim());
    }
}
