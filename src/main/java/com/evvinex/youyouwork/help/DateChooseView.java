/*
 * Opens a modal date picker dialog built around WheelMain, seeded from the given year, month and
 * day or else from the current date. The type argument only shows or hides the year, month, day,
 * hour and minute wheel containers. The confirm button always reports just the date part through
 * DateChooseInterface and then closes the dialog.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.view.timechoose.DateUtils;
import com.evvinex.yoyolib.lib.view.timechoose.JudgeDate;
import com.evvinex.youyouwork.view.timechoose.ScreenInfo;
import com.evvinex.youyouwork.view.timechoose.WheelMain;

import java.util.Calendar;
import java.util.Date;

/**
 * 用于选择时间时的显示
 */
public class DateChooseView {

    /**
     * @param type =1 Y M D h m  =2 Y M D =3 h m =4 Y M
     * @param mDateSetInterface
     */
    public static void ShowDateChooseWindow(final Context context, String title, int type, int year, int month, int day,
                                            final mInterFace.DateChooseInterface mDateSetInterface) {
        final Dialog submit_dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.show_datechoose_window, null);
        submit_dialog.setContentView(rootView);
        // Tapping outside does not close the dialog, so by touch only the two buttons dismiss it.
        submit_dialog.setCanceledOnTouchOutside(false);
        // The context is cast to Activity, so callers must pass an Activity.
        final ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        final WheelMain wheelMain = new WheelMain(rootView, true);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = DateUtils.currentMonth();
        Calendar calendar = Calendar.getInstance();
        // The calendar starts at the current time and is moved only when the text from
        // DateUtils.currentMonth passes JudgeDate with this pattern. A parse failure is printed
        // and leaves the calendar at now.
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The caller's values are used only if none of the three is -1. Otherwise the fallback
        // passes Calendar.MONTH, which is zero-based, in the same slot as month.
        if (year != -1 && month != -1 && day != -1) {
            wheelMain.initDateTimePicker(year, month, day);
        } else {
            wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        }
        Button tv_cancle, tv_ensure;

        tv_cancle = (Button) rootView.findViewById(R.id.tv_cancle);
        tv_ensure = (Button) rootView.findViewById(R.id.tv_ensure);
        TextView tv_pop_title = (TextView) rootView.findViewById(R.id.tv_pop_title);

        //选择窗体
        LinearLayout year_lay = (LinearLayout) rootView.findViewById(R.id.year_lay);
        LinearLayout month_lay = (LinearLayout) rootView.findViewById(R.id.month_lay);
        LinearLayout day_lay = (LinearLayout) rootView.findViewById(R.id.day_lay);
        LinearLayout hour_lay = (LinearLayout) rootView.findViewById(R.id.hour_lay);
        LinearLayout mins_lay = (LinearLayout) rootView.findViewById(R.id.mins_lay);
        // Type 1 shows all five wheels, 2 the date only, 3 the time only, and 4 year and month.
        // Any other value keeps the visibility set in the layout.
        switch (type) {
            case 1:
                //年 月 日 时 分
                year_lay.setVisibility(View.VISIBLE);
                month_lay.setVisibility(View.VISIBLE);
                day_lay.setVisibility(View.VISIBLE);
                hour_lay.setVisibility(View.VISIBLE);
                mins_lay.setVisibility(View.VISIBLE);
                break;
            case 2:
                //年 月 日
                year_lay.setVisibility(View.VISIBLE);
                month_lay.setVisibility(View.VISIBLE);
                day_lay.setVisibility(View.VISIBLE);
                hour_lay.setVisibility(View.GONE);
                mins_lay.setVisibility(View.GONE);
                break;
            case 3:
                //时 分
                year_lay.setVisibility(View.GONE);
                month_lay.setVisibility(View.GONE);
                day_lay.setVisibility(View.GONE);
                hour_lay.setVisibility(View.VISIBLE);
                mins_lay.setVisibility(View.VISIBLE);
                break;
            case 4:
                //年 月
                year_lay.setVisibility(View.VISIBLE);
                month_lay.setVisibility(View.VISIBLE);
                day_lay.setVisibility(View.GONE);
                hour_lay.setVisibility(View.GONE);
                mins_lay.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        //弹出框title
        tv_pop_title.setText(title);

        //取消
        tv_cancle.setOnClickListener(v -> submit_dialog.dismiss());
        //确定
        tv_ensure.setOnClickListener(v -> {
            // The picked time is reformatted, split at the space and then at the dashes. Only
            // year, month and day reach the callback, even when the hour and minute wheels are
            // shown. The callback gets the joined date plus each part.
            String get_time = wheelMain.getTime();
            try {
                String time1 = DateUtils.formateStringH(get_time, DateUtils.yyyyMMddHHmm);
                String[] date = time1.split(" ");
                String[] date1 = date[0].split("-");
                if (mDateSetInterface != null) {
                    mDateSetInterface.DateChoose(date1[0] + "-" + date1[1] + "-" + date1[2], date1[0], date1[1], date1[2]);
                }
            } catch (Exception e1) {
                // A failure while formatting or splitting is printed and skipped, and the dialog
                // still closes without calling back.
                e1.printStackTrace();
            }
            submit_dialog.dismiss();
        });
        submit_dialog.show();
    }
}
