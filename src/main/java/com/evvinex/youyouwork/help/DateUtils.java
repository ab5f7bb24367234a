/*
 * Turns server time strings into Chinese relative labels. getStringToDate parses with a pattern
 * the caller gives, descriptiveData measures elapsed milliseconds, and descriptiveData2 compares
 * calendar days in the device's default time zone through sameDay. All formatting uses
 * Locale.CHINA.
 */
package com.evvinex.youyouwork.help;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times from the server shown relative to now.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The time text parsed with the pattern, or null when it does not match.
     */
    public static Date getStringToDate(String time, String pattern) {
        if (StringUtil.isEmpty(time)) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe;
            // parse reads from the start of the text and may ignore trailing characters.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * How long ago: "刚刚" (under a minute, or in the future), "N分钟前", "N小时前", "N天前"
     * (under 30 days), else the date "yyyy-MM-dd". Empty for null.
     */
    public static String descriptiveData(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division truncates: 119 minutes gives 1小时前.
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * By calendar day: "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" in this year, else "yyyy-MM-dd".
     * A time that does not match the pattern is returned as it is.
     */
    public static String descriptiveData2(String time, String pattern) {
        Date date = getStringToDate(time, pattern);
        if (date == null) {
            return time == null ? "" : time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add carries across the year boundary, so on January 1 yesterday is December 31
        // of the previous year, and sameDay matches it on both fields.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Compares calendar days, not 24-hour spans: 23:50 yesterday, seen at 00:10 today, gives
        // 昨天 23:50.
        if (sameDay(then, today)) {
            return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (sameDay(then, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // DAY_OF_YEAR alone repeats every year, so the year is compared too.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
