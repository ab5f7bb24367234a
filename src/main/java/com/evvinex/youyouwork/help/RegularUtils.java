/*
 * Checks whether a text is a simple mobile number: exactly eleven digits starting with 1, so
 * "12345678901" passes, while "+8612345678901" or a ten-digit text fails.
 */
package com.evvinex.youyouwork.help;

import java.util.regex.Pattern;

/**
 * Regular-expression checks of user input.
 */
public class RegularUtils {

    /**
     * Mainland mobile number, simple form: 11 digits starting with 1.
     */
    public static final String REGEX_MOBILE_SIMPLE = "^1\\d{10}$";

    public static boolean isMobileSimple(String input) {
        // Null returns false before the pattern is tried.
        return input != null && Pattern.matches(REGEX_MOBILE_SIMPLE, input);
    }
}
