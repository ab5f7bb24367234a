/*
 * Shows the current user's newest stored work message on top of the lock screen, using the
 * wallpaper as the window background. loadData fills the title, content and time views and records
 * the message type, and onNewIntent wakes the screen and repeats that load. Tapping the title
 * routes by that type: 4 and 5 lead to an apply page, and 6 and 7 lead to the main, loading or
 * recommendation page. Before starting the next page, the keyguard is disabled, and onDestroy
 * re-enables it. The cancel icon just finishes the page.
 */
package com.evvinex.youyouwork.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.database.MySqlDispose;
import com.evvinex.youyouwork.datamodle.WorkMessageData;
import com.evvinex.youyouwork.help.ACTManager;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.NotificationUtils;
import com.evvinex.youyouwork.help.StatusBarUtil;
import com.evvinex.youyouwork.help.StringUtil;

import org.json.JSONObject;

/**
 * 锁屏提示
 */
public class LockScreenHintActivity extends BaseActivity {
    private TextView title,content,time;
    private ImageView cancel;
    private MySqlDispose mySqlDispose;
    private WorkMessageData workMessageData;
    /**
     * Stays -1 until loadData parses a message type, so the title ignores taps until a message has
     * been loaded.
     */
    private int messageType=-1;
    private KeyguardManager.KeyguardLock kl;//解锁时取得，本页销毁时恢复锁屏

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the existing instance receives a new intent: it briefly wakes the screen and
        // then reloads the newest message into the same views.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null){
            return;
        }
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on. The lock is
        // released at once, so it only triggers the wake-up and does not hold the screen on.
        int flag = PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(flag, "bright");
        mWakeLock.acquire();
        mWakeLock.release();
        loadData();
    }

    @Override
    protected void initView() {
        Window win = getWindow();
        // Together these flags show the window above the keyguard, dismiss a non-secure keyguard,
        // turn the screen on and keep it on while the page is visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //背景为壁纸
        Drawable drawable = WallpaperManager.getInstance(LockScreenHintActivity.this).getDrawable();
        // The wallpaper drawable fills the window background, so the page looks like part of the
        // lock screen.
        win.setBackgroundDrawable(drawable);
        StatusBarUtil.translucentStatusBar(activity);
        setContentView(R.layout.activity_lock_screen_hint);
        title=(TextView)findViewById(R.id.lock_screen_title);
        content=(TextView)findViewById(R.id.lock_screen_content);
        time=(TextView)findViewById(R.id.lock_screen_time);
        cancel=(ImageView)findViewById(R.id.lock_screen_cancel);
    }

    @Override
    protected void setListener() {
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();//结束 活动
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types other than 4, 5, 6 and 7 fall through both branches, so a tap on them does
                // nothing.
                if(-1==messageType){
                    return;
                }
                if(4==messageType||5==messageType){
                    msgAction_04_or_05(activity,workMessageData);
                }else if(6==messageType||7==messageType){  //推荐消息
                    msgAction_06_or_07(activity,workMessageData);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // loadData dereferences this helper, so it must exist before any load, including the
        // reload in onNewIntent.
        mySqlDispose = new MySqlDispose(activity);
    }

    @Override
    protected void loadData() {
        if(null==LTYApplication.userData){
            return;
        }
        // The lookup is per user ID. If it returns null, the method returns early, and the views
        // and messageType keep whatever the previous load set.
        workMessageData=mySqlDispose.findNewTimeMsg(LTYApplication.userData.getUser_ID());
        if(null==workMessageData){
            return;
        }
        // The type is stored as a string, and Integer.valueOf throws NumberFormatException if it
        // is not numeric.
        messageType=Integer.valueOf(workMessageData.getMsgType());
        if(StringUtil.isNotEmptyNull(workMessageData.getDesc())){
            title.setText("悠悠打工："+workMessageData.getDesc());
        }
        if(StringUtil.isNotEmptyNull(workMessageData.getMsgContent())){
            // The full-width spaces indent the first line of the content text.
            content.setText("　　"+workMessageData.getMsgContent());
        }
        // Requiring at least ten characters keeps the substring end at seven or more. For example,
        // "yyyy/MM/dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm" after the slash replacement and the
        // three-character cut.
        if(StringUtil.isNotEmptyNull(workMessageData.getAddTime())&&9<workMessageData.getAddTime().length()){
            String s = workMessageData.getAddTime().replace("/","-");
            s=s.substring(0, (s.length()-3));//去掉秒
            time.setText(s);
        }else{
            time.setText("");
        }
    }

    /**
     * 报名提醒
     */
    private void msgAction_04_or_05(Context context, WorkMessageData workMessageData) {
        if(null==workMessageData){
            return;
        }
        // When the app is in front, this method builds the intent itself. Otherwise
        // ApplyPageController chooses the intent, and the unlock happens inside its callback. An
        // empty apply ID in the front case does nothing.
        if (LTYApplication.getInstance().isFrontApp()) {
            if(StringUtil.isNotEmpty(workMessageData.getApplyId())){
                KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null) {
                    // The keyguard lock is kept in the field so that onDestroy can re-enable it
                    // after this page finishes.
                    kl = km.newKeyguardLock("");
                    kl.disableKeyguard();//解锁
                    Intent mIntent = new Intent();
                    // MainActivity is chosen only when a token, user data and a phone number are
                    // all present. Otherwise the route goes through LoadingActivity.
                    if (StringUtil.isNotEmpty(LTYApplication.userToken) && null != LTYApplication.userData &&
                            StringUtil.isNotEmpty(LTYApplication.userData.getUser_phone())) {
                        mIntent.setClass(context, MainActivity.class);
                    } else {
                        mIntent.setClass(context, LoadingActivity.class);
                    }
                    mIntent.putExtra("push_message", workMessageData.getMsgType());
                    mIntent.putExtra("apply_id", workMessageData.getApplyId());
                    activity.startActivity(mIntent);
                    finish();
                }
            }
        } else {
            ApplyPageController applyPageController = new ApplyPageController();
            applyPageController.jumpPage(context, "", workMessageData.getApplyId(), new ApplyPageController.OnDoJumpListener() {
                @Override
                public void onJump(Intent intent, String sign) {
                    KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                    if (km != null) {
                        kl = km.newKeyguardLock("");
                        kl.disableKeyguard();//解锁
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 消息提醒
     */
    private void msgAction_06_or_07(Context context, WorkMessageData workMessageData) {
        if(null==workMessageData){
            return;
        }
        // A non-numeric message ID throws NumberFormatException here. The ID is added to
        // NotificationUtils.listRecommendFlag before any routing.
        int messageID=Integer.valueOf(workMessageData.getMsgId());
        NotificationUtils.listRecommendFlag.add(messageID);   //添加同步标志
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            kl = km.newKeyguardLock("");
            kl.disableKeyguard();//解锁
            if (LTYApplication.getInstance().isFrontApp()) {
                Intent mIntent = new Intent();
                // Unlike the apply branch, this check does not require a phone number.
                if (StringUtil.isNotEmpty(LTYApplication.userToken) && null != LTYApplication.userData) {
                    //有token且有用户数据时进首页
                    mIntent.setClass(context, MainActivity.class);
                } else {
                    mIntent.setClass(context, LoadingActivity.class);
                }
                mIntent.putExtra("push_message", workMessageData.getMsgType());
                startActivity(mIntent);
                finish();
            } else {
                // A RecommendActivity already in the foreground is popped first, so that a fresh
                // one starts with the new push_message extra.
                if (ACTManager.getInstance().isForeground(context, RecommendActivity.class.getName())) {
                    ACTManager.getInstance().popActivity(RecommendActivity.class);
                }
                Intent mIntent = new Intent(context,RecommendActivity.class);
                mIntent.putExtra("push_message", workMessageData.getMsgType());
                startActivity(mIntent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only a tap that reached one of the message actions leaves a disabled keyguard lock.
        // Closing with the cancel icon leaves nothing to re-enable.
        if (kl != null) {
            kl.reenableKeyguard();
        }
        super.onDestroy();
    }

    /**
     * The remaining BaseActivity callbacks are empty, so this page ignores those events.
     */
    @Override
    public void OveryWatchData(JSONObject overyWatch) {

    }

    @Override
    public void update_page(String type) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String message) {

    }
}
