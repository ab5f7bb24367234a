/*
 * Counts down on screen and then opens MainActivity. The handler's UPDATE_PAGE message shows the
 * remaining seconds and reschedules itself every 999 ms until OUT_TIME reaches zero, then starts
 * MainActivity and finishes. The close button and the back key both set OUT_TIME to zero and post
 * an immediate tick, so the jump happens at once.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.help.StatusBarUtils;

public class ActivityFastWorkFinish extends Activity {
    private Context context;
    private LinearLayout close_this_page;
    private TextView time_tv;
    private final int UPDATE_PAGE = 1, SHOW_TOAST = 159;
    /**
     * Starting value of the countdown; the first tick shows it before decrementing. From 5, the
     * display runs 5, 4, 3, 2, 1, 0, which is six ticks, about five seconds apart in total.
     */
    private int OUT_TIME = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_fastwork_finish);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        time_tv = (TextView) findViewById(R.id.time_tv);
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing zero makes the next tick take the launch branch instead of waiting out
                // the count.
                OUT_TIME = 0;
                handler.sendEmptyMessageDelayed(UPDATE_PAGE, 0);
            }
        });
        handler.sendEmptyMessageDelayed(UPDATE_PAGE, 0);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    // Clears any pending delayed tick, so an immediate tick posted by close or
                    // back never leaves a second countdown chain running.
                    handler.removeMessages(UPDATE_PAGE);
                    time_tv.setText(OUT_TIME + "秒后关闭");
                    if (OUT_TIME == 0) {
                        try {
                            Intent it_main = new Intent();
                            it_main.setClass(context, MainActivity.class);
                            startActivity(it_main);
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(UPDATE_PAGE, 999);
                    }
                    // Decremented after the check, so the value shown on a tick is the one tested.
                    // After the launch tick it drops to -1, but nothing is rescheduled.
                    OUT_TIME--;
                    break;
                case SHOW_TOAST://吐司框
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
            OUT_TIME = 0;
            handler.sendEmptyMessageDelayed(UPDATE_PAGE, 0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
