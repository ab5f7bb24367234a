/*
 * Builds and drives the picker's wheels. The constructor adds an empty WheelView to each layout,
 * initDateTimePicker gives each one a number adapter and a start position, and getTime reads the
 * positions back as text. Each index maps to a value by an offset: the year index plus 1950, the
 * month and day indexes plus 1, and hour and minute as they are. Changing the year or the month
 * rebuilds the day wheel for that month's length.
 */
package com.evvinex.youyouwork.view.timechoose;

import android.view.View;
import android.view.ViewGroup;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.lib.view.timechoose.OnWheelChangedListener;
import com.evvinex.yoyolib.lib.view.timechoose.WheelAdapter;
import com.evvinex.yoyolib.lib.view.timechoose.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The wheels of the date picker (layout show_datechoose_window): one WheelView each for year,
 * month and day, and with hasTime for hour and minute, put into the layouts year_lay, month_lay,
 * day_lay, hour_lay and mins_lay. The day wheel follows the length of the chosen month.
 */
public class WheelMain {

    public static final int START_YEAR = 1950;
    public static final int END_YEAR = 2100;

    /** Screen height in px; sets the text size of the wheels (set before initDateTimePicker). */
    public int screenheight;

    /**
     * hasTime decides whether the hour and minute wheels exist; without it they stay null and are
     * never touched.
     */
    private final boolean hasTime;
    private final WheelView wv_year;
    private final WheelView wv_month;
    private final WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;

    public WheelMain(View view, boolean hasTime) {
        this.hasTime = hasTime;
        wv_year = addWheel(view, R.id.year_lay);
        wv_month = addWheel(view, R.id.month_lay);
        wv_day = addWheel(view, R.id.day_lay);
        if (hasTime) {
            wv_hours = addWheel(view, R.id.hour_lay);
            wv_mins = addWheel(view, R.id.mins_lay);
        }
    }

    /**
     * root must contain a ViewGroup with the id layId; the wheel fills its width.
     */
    private static WheelView addWheel(View root, int layId) {
        WheelView wheel = new WheelView(root.getContext());
        ((ViewGroup) root.findViewById(layId)).addView(wheel,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    /**
     * Shows the date year-(month+1)-day, month counted from 0 as in Calendar; hour and minute
     * start at the current time.
     */
    public void initDateTimePicker(int year, int month, int day) {
        wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR));
        wv_year.setLabel("年");
        // Example: the year 2024 gives index 74.
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month.setAdapter(new NumericAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // month counts from 0, so it is used as the index directly: 2 shows as 3.
        wv_month.setCurrentItem(month);

        // The day wheel starts with the month's real length, for example 29 days for February
        // 2024.
        wv_day.setAdapter(new NumericAdapter(1, daysOfMonth(year, month)));
        wv_day.setCyclic(true);
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day - 1);

        // The year wheel gets the listener too, which keeps February right across leap years:
        // going from 2024 to 2023 cuts it from 29 days to 28.
        OnWheelChangedListener monthLength = (wheel, oldValue, newValue) -> updateDays();
        wv_year.addChangingListener(monthLength);
        wv_month.addChangingListener(monthLength);

        WheelView[] wheels;
        if (hasTime) {
            Calendar now = Calendar.getInstance();
            wv_hours.setAdapter(new NumericAdapter(0, 23));
            wv_hours.setCyclic(true);
            wv_hours.setLabel("时");
            wv_hours.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
            wv_mins.setAdapter(new NumericAdapter(0, 59));
            wv_mins.setCyclic(true);
            wv_mins.setLabel("分");
            wv_mins.setCurrentItem(now.get(Calendar.MINUTE));
            wheels = new WheelView[]{wv_year, wv_month, wv_day, wv_hours, wv_mins};
        } else {
            wheels = new WheelView[]{wv_year, wv_month, wv_day};
        }
        if (screenheight > 0) {
            // A whole percentage of the height: a 1920 px screen gives 57 with the time wheels and
            // 76 without them.
            int textSize = screenheight * (hasTime ? 3 : 4) / 100;
            for (WheelView wheel : wheels) {
                wheel.setTextSize(textSize);
            }
        }
    }

    /** Gives the day wheel the days of the chosen month, keeping the day where the month has it. */
    private void updateDays() {
        int days = daysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
        int day = wv_day.getCurrentItem();
        wv_day.setAdapter(new NumericAdapter(1, days));
        // Keeps the chosen day when the new month has it, and otherwise takes the last day: the
        // 31st of January becomes the 28th of February 2023 (index 30 becomes 27).
        wv_day.setCurrentItem(Math.min(day, days - 1));
    }

    /** Days in the month (counted from 0) of year. */
    static int daysOfMonth(int year, int month) {
        // Built on the first of the month, so no rollover happens; GregorianCalendar(2023, 1, 1)
        // gives 28.
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The chosen date as "yyyy-M-d", with hasTime followed by " H:m" (no leading zeros).
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
                .append(wv_month.getCurrentItem() + 1).append("-")
                .append(wv_day.getCurrentItem() + 1);
        if (hasTime) {
            // Example: 5 March 2024 at 9:07 gives "2024-3-5 9:7", which DateUtils.formateStringH
            // with yyyyMMddHHmm turns into "2024-03-05 09:07".
            sb.append(" ").append(wv_hours.getCurrentItem()).append(":").append(wv_mins.getCurrentItem());
        }
        return sb.toString();
    }

    /** The whole numbers from min to max. */
    private static class NumericAdapter implements WheelAdapter {
        private final int min;
        private final int max;

        NumericAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            // Example: the range 1 to 12 gives 12 items, and index 0 shows "1".
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(min + index);
        }

        @Override
        public int getMaximumLength() {
            // The longer of the two end values, in characters: 4 for the years and 2 for the
            // months.
            return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
        }
    }
}
