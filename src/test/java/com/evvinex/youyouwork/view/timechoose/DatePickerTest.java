/*
 * Tests the date helpers in DateUtils and the wheel picker WheelMain. formateStringH must zero-pad
 * every field, roll an impossible day forward, and reject text that has no time. The picker tests
 * build a bare layout holding five holder views with the ids WheelMain looks up. They read each
 * WheelView back as the first child of its holder. They move the wheels either with setCurrentItem
 * or with synthetic touch events, and compare the text from WheelMain.getTime.
 */
package com.evvinex.youyouwork.view.timechoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.lib.view.timechoose.OnWheelScrollListener;
import com.evvinex.yoyolib.lib.view.timechoose.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // these helpers need no app start-up
public class DatePickerTest {

    @Test
    public void formateStringHPadsAndRollsOver() throws Exception {
        // Single-digit month, day, hour and minute all come back padded to two digits.
        assertEquals("2024-03-05 09:07", DateUtils.formateStringH("2024-3-5 9:7", DateUtils.yyyyMMddHHmm));
        // 2024 is a leap year, so 29 February is kept as it is.
        assertEquals("2024-02-29 00:00", DateUtils.formateStringH("2024-2-29 0:0", DateUtils.yyyyMMddHHmm));
        // 2023 has no 29 February. The parse accepts it anyway and rolls one day forward to 1
        // March.
        assertEquals("2023-03-01 00:00", DateUtils.formateStringH("2023-2-29 0:0", DateUtils.yyyyMMddHHmm));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), DateUtils.currentMonth());
    }

    /**
     * Text with no hour and minute does not match the pattern, so formateStringH throws instead of
     * filling in a default time.
     */
    @Test(expected = ParseException.class)
    public void formateStringHRejectsADateWithoutTime() throws Exception {
        DateUtils.formateStringH("2024-3-5", DateUtils.yyyyMMddHHmm);
    }

    /** Layout as DateChooseView expects it: the five wheel holders by id. */
    private static View pickerLayout(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        // WheelMain places one WheelView into each holder, and wheel() reads it back as child 0.
        for (int id : new int[]{R.id.year_lay, R.id.month_lay, R.id.day_lay, R.id.hour_lay, R.id.mins_lay}) {
            LinearLayout lay = new LinearLayout(activity);
            lay.setId(id);
            root.addView(lay);
        }
        return root;
    }

    private static WheelView wheel(View root, int layId) {
        return (WheelView) ((LinearLayout) root.findViewById(layId)).getChildAt(0);
    }

    @Test
    public void dayWheelFollowsTheMonthLength() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = pickerLayout(activity);
        WheelMain wheelMain = new WheelMain(root, true);
        // screenheight is set before initDateTimePicker here. The second test, which passes false,
        // leaves it unset.
        wheelMain.screenheight = 1920;
        // The month argument counts from 0 and the day from 1. getTime prints the month counting
        // from 1, without padding.
        wheelMain.initDateTimePicker(2024, 1, 29);   // month counted from 0: 29 February 2024
        assertTrue(wheelMain.getTime().startsWith("2024-2-29 "));

        // The year wheel's index is the year minus START_YEAR. Moving to 2023, which is not a leap
        // year, clamps day 29 to 28.
        wheel(root, R.id.year_lay).setCurrentItem(2023 - WheelMain.START_YEAR);
        assertTrue(wheelMain.getTime().startsWith("2023-2-28 "));
        wheel(root, R.id.month_lay).setCurrentItem(2);   // March has 31 days, the 28th stays
        assertTrue(wheelMain.getTime().startsWith("2023-3-28 "));
        // Day indexes start at 0 for the 1st, so index 30 selects the 31st.
        wheel(root, R.id.day_lay).setCurrentItem(30);
        wheel(root, R.id.month_lay).setCurrentItem(3);   // April: the 31st becomes the 30th
        String time = wheelMain.getTime();
        assertTrue(time, time.startsWith("2023-4-30 "));
        // What DateChooseView hands on: "2023-04-30 HH:mm".
        assertTrue(DateUtils.formateStringH(time, DateUtils.yyyyMMddHHmm).startsWith("2023-04-30 "));
        // The month wheel goes round: one before January is December.
        wheel(root, R.id.month_lay).setCurrentItem(-1);
        // Index -1 wraps to December, which shows the month wheel is cyclic.
        assertTrue(wheelMain.getTime().startsWith("2023-12-"));
        // The year wheel does not: it stops at its ends.
        wheel(root, R.id.year_lay).setCurrentItem(5000);
        // An index far past the range leaves the year at END_YEAR rather than wrapping.
        assertTrue(wheelMain.getTime().startsWith(WheelMain.END_YEAR + "-"));
    }

    /** Dragging up by two items moves the wheel on by two, reports each step, and settles. */
    @Test
    public void draggingTurnsTheWheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = pickerLayout(activity);
        WheelMain wheelMain = new WheelMain(root, false);
        // Month 4 is May and day 10 sits at index 9, which is why the events below start at 9.
        wheelMain.initDateTimePicker(2024, 4, 10);
        WheelView days = wheel(root, R.id.day_lay);
        days.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        days.layout(0, 0, 300, days.getMeasuredHeight());
        // The wheel is taken to show five items, so one fifth of its height is one item.
        int itemHeight = days.getMeasuredHeight() / 5;

        final List<String> events = new ArrayList<>();
        // Each change is recorded as old>new, so the expected list shows every single step.
        days.addChangingListener((wheel, oldValue, newValue) -> events.add(oldValue + ">" + newValue));
        days.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                events.add("end");
            }
        });

        long t = SystemClock.uptimeMillis();
        float y = 200;
        days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            t += 1000;   // slow: no fling
            // Ten moves of 0.21 item heights each add up to 2.1 items upward. The extra 0.1 is
            // smaller than half an item, so the wheel settles back to exactly two steps.
            y -= itemHeight * 2.1f / 10;
            days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        days.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y, 0));
        // Twenty ticks of 50 ms give one simulated second. Calling computeScroll each tick lets
        // the settling scroll finish, which is what fires onScrollingFinished.
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            days.computeScroll();
        }

        // 9 plus two steps gives index 11, which is day 12.
        assertEquals(11, days.getCurrentItem());
        // With false passed to the constructor, getTime has no time part, unlike the first test.
        assertEquals("2024-5-12", wheelMain.getTime());
        assertEquals("[start, 9>10, 10>11, end]", events.toString());
    }
}
