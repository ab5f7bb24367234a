/*
 * Date text helpers for the picker: the current month as text, and the normalising of a date text
 * by parsing it and formatting it again with one pattern.
 */
package com.evvinex.youyouwork.view.timechoose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the date picker.
 */
public class DateUtils {

    public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";

    /**
     * The current month as "yyyy-MM".
     */
    public static String currentMonth() {
        // A fresh formatter is made on each call, because SimpleDateFormat keeps parsing state and
        // is not thread-safe.
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
    }

    /**
     * Reads strDate with pattern and writes it back with the same pattern, so that
     * "2024-3-5 9:07" becomes "2024-03-05 09:07". Out-of-range fields roll over as in a calendar
     * ("2023-2-29 0:0" becomes "2023-03-01 00:00").
     */
    public static String formateStringH(String strDate, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // The formatter is lenient by default, which is what makes out-of-range fields roll over;
        // text that does not fit the pattern throws ParseException.
        return format.format(format.parse(strDate));
    }
}
