/*
 * Checks DateUtils' relative-time text, its pattern parsing and its calendar-day labels. Times are
 * built from the current clock, so each age sits a second past its bucket boundary to stay stable
 * while the call runs.
 */
package com.evvinex.youyouwork.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateUtilsTest {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns a date millis before now; a negative value gives a future date.
     */
    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void descriptiveDataCountsBackFromNow() {
        long min = 60 * 1000L;
        assertEquals("刚刚", DateUtils.descriptiveData(ago(10 * 1000L)));
        // A date five minutes in the future also reads '刚刚'.
        assertEquals("刚刚", DateUtils.descriptiveData(ago(-5 * min))); // future
        // The extra second puts the age just past the five-minute mark; the same margin is used
        // for the hour and day cases.
        assertEquals("5分钟前", DateUtils.descriptiveData(ago(5 * min + 1000)));
        assertEquals("3小时前", DateUtils.descriptiveData(ago(3 * 60 * min + 1000)));
        assertEquals("2天前", DateUtils.descriptiveData(ago(2 * 24 * 60 * min + 1000)));
        // At 40 days the text switches to a plain yyyy-MM-dd date, which is formatted here the
        // same way for comparison.
        Date old = ago(40 * 24 * 60 * min);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(old), DateUtils.descriptiveData(old));
        // Null gives an empty string rather than an exception.
        assertEquals("", DateUtils.descriptiveData(null));
    }

    @Test
    public void getStringToDateParsesThePatternOrGivesNull() {
        Date d = DateUtils.getStringToDate("2020-03-01 08:09:10", PATTERN);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        assertEquals(2020, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
        // A string that doesn't match the pattern, or an empty one, yields null.
        assertNull(DateUtils.getStringToDate("2020/03/01", PATTERN));
        assertNull(DateUtils.getStringToDate("", PATTERN));
    }

    @Test
    public void descriptiveData2GoesByCalendarDay() {
        SimpleDateFormat f = new SimpleDateFormat(PATTERN, Locale.CHINA);
        Calendar c = Calendar.getInstance();
        // Sets 00:05 today; the calendar keeps the current date and seconds.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 5);
        assertEquals("今天 00:05", DateUtils.descriptiveData2(f.format(c.getTime()), PATTERN));
        // Going back one day and setting 23:59 gives yesterday's last minute, just before the
        // today boundary.
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        assertEquals("昨天 23:59", DateUtils.descriptiveData2(f.format(c.getTime()), PATTERN));
        // Older dates show only their date part, and an unparsable string comes back unchanged.
        assertEquals("2001-02-03", DateUtils.descriptiveData2("2001-02-03 04:05:06", PATTERN));
        assertEquals("not a time", DateUtils.descriptiveData2("not a time", PATTERN));
    }
}
