/*
 * Settings screen. onCreate inflates the layout, then FindId binds the views and sets
 * login-dependent rows, initData loads two hint switches from preferences, and onListener wires
 * every row's click. Logout clears the session through MemberLoginDispose, broadcasts a
 * login-state update through Watched, opens BuildMainActivity and finishes this page. The activity
 * registers with a Watched instance, so an update_page call of "share.app.enter." uploads a share
 * log. That upload uses the shareTo value set when the user picked a share target, and the
 * activity unregisters in onDestroy.
 */
package com.evvinex.youyouwork.activity.build_app_setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityAboutAs;
import com.evvinex.youyouwork.activity.ActivityChangePassword;
import com.evvinex.youyouwork.activity.ActivityHelp;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.dialogdispose.ShareDialog;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityBuildSetting extends Activity implements mInterFace.AppOverWatch {

    private Context context;
    /**
     * Message code that the handler below reacts to.
     */
    private final int SHOW_TOAST = 1;
    private LinearLayout close_this_page, clear_cache, set_about_as, set_help_report, set_account_password, set_account_info, set_share_app;
    private Button set_login_out;

    private DialogDoubleBtn dialog;
    private ShareDialog sharedialog;

    private SharedPreferences sharedPreferences;
    private final Watched watched = new Watched();

    /**
     * Set to "1" for 微信好友 or "2" for 朋友圈 when a target is tapped, and sent later as share_way; it
     * stays empty until then.
     */
    private String shareTo = "";
    private ImageView mainListMapHint_img, lock_screen_msg_img;
    /**
     * Mirror the two stored preference values; each click flips the flag and writes it back.
     */
    private boolean isShowMainListHint = true, isShowLockScreenHint = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_build_setting);
        FindId();
        initData();
        onListener();
        // Registering here lets update_page receive Watched broadcasts until onDestroy removes it.
        watched.addOverWatch(this);
    }

    private void FindId() {
        close_this_page = findViewById(R.id.close_this_page);
        set_about_as = findViewById(R.id.set_about_as);
        set_help_report = findViewById(R.id.set_help_report);
        set_account_password = findViewById(R.id.set_account_password);
        set_account_info = findViewById(R.id.set_account_info);
        set_share_app = findViewById(R.id.set_share_app);
        set_login_out = findViewById(R.id.set_login_out);
        mainListMapHint_img = findViewById(R.id.set_main_list_map_hint_img);
        lock_screen_msg_img = findViewById(R.id.set_lock_screen_msg_hint_img);
        clear_cache = findViewById(R.id.clear_cache);

        // 是否登录判断
        if (LTYApplication.userData.isLogin_state()) {
            // This is only a first pass: onListener runs afterwards and sets share, password and
            // logout rows to GONE, so those stay hidden whatever the login state.
            set_login_out.setVisibility(View.VISIBLE);
            set_share_app.setVisibility(View.VISIBLE);
            set_account_password.setVisibility(View.VISIBLE);
            set_help_report.setVisibility(View.VISIBLE);
        } else {
            set_login_out.setVisibility(View.GONE);
            set_share_app.setVisibility(View.GONE);
            set_account_password.setVisibility(View.GONE);
            set_help_report.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // Both keys default to true, so with nothing stored both switches show the pressed icon.
        sharedPreferences = getSharedPreferences("dialog_show_set_table", MODE_PRIVATE);
        isShowMainListHint = sharedPreferences.getBoolean("main_not_list_hint", true);
        if (isShowMainListHint) {
            mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
        } else {
            mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
        }

        isShowLockScreenHint = sharedPreferences.getBoolean("lock_screen_msg_hint", true);
        if (isShowLockScreenHint) {
            lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
        } else {
            lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
        }
    }

    private void onListener() {
        //清空缓存
        clear_cache.setVisibility(View.GONE);
        clear_cache.setOnClickListener((View v) -> {
            dialog = new DialogDoubleBtn(context, (String result) -> {
                if (result.equals("确认")) {
                }
                dialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(true);//触摸窗口外可关闭窗口
            dialog.show();
            dialog.setText("清理缓存？");
        });

        // Flips the flag, swaps the icon and saves the new value with apply, which writes in the
        // background.
        mainListMapHint_img.setOnClickListener((view) -> {
            if (isShowMainListHint) {
                isShowMainListHint = false;
                mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
            } else {
                isShowMainListHint = true;
                mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("main_not_list_hint", isShowMainListHint);
            editor.apply();
        });

        // The lock-screen switch is hidden, though its click handler is still wired.
        lock_screen_msg_img.setVisibility(View.GONE);
        lock_screen_msg_img.setOnClickListener((view -> {
            if (isShowLockScreenHint) {
                isShowLockScreenHint = false;
                lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
            } else {
                isShowLockScreenHint = true;
                lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("lock_screen_msg_hint", isShowLockScreenHint);
            editor.apply();
        }));

        //分享app
        set_share_app.setVisibility(View.GONE);
        set_share_app.setOnClickListener((View v) -> {
            try {
                // The recommend code comes from the User_Login_Info preferences with fallback
                // "null", passes through DataHelp.disposeNullData, and is appended to the download
                // link.
                String recommed_question = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", "recommend_code", "null"));
                ArrayList<String> listText = new ArrayList<>();
                ArrayList<Integer> listImg = new ArrayList<>();
                listImg.add(R.mipmap.wechat_logo_share);
                listImg.add(R.mipmap.pyq_logo_share);
                listText.add("微信好友");
                listText.add("朋友圈");
                sharedialog = new ShareDialog(context);
                sharedialog.show();
                sharedialog.setDialogImg(listImg, listText);
                // The callback receives the tapped item's label, so these case strings must match
                // the texts put into listText exactly. The two cases differ only in shareTo and in
                // the last shareToWxUrl argument, 0 for 微信好友 and 1 for 朋友圈.
                sharedialog.setDialogOnClickListener((type) -> {
                    ShareDispose sd = new ShareDispose();
                    switch (type) {
                        case "微信好友":
                            shareTo = "1";
                            sd.regToWx(context, LTYApplication.WxAppId);
                            sd.shareToWxUrl("http://download.example/DownLoadApp.aspx?recommend_code=" + recommed_question, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher), 0);
                            break;
                        case "朋友圈":
                            shareTo = "2";
                            sd.regToWx(context, LTYApplication.WxAppId);
                            sd.shareToWxUrl("http://download.example/DownLoadApp.aspx?recommend_code=" + recommed_question, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher), 1);
                            break;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        //关闭页面
        close_this_page.setOnClickListener((View v) -> {
            finish();
        });

        //关于我们
        set_about_as.setOnClickListener((View v) -> {
            Intent goAboutAs = new Intent();
            goAboutAs.setClass(context, ActivityAboutAs.class);
            startActivity(goAboutAs);
        });

        //帮助和反馈
        set_help_report.setOnClickListener((View v) -> {
            Intent goHelpCenter = new Intent();
            goHelpCenter.setClass(context, ActivityHelp.class);
            startActivity(goHelpCenter);
        });

        //修改密码
        set_account_password.setVisibility(View.GONE);
        set_account_password.setOnClickListener((View v) -> {
            Intent goChangePassword = new Intent();
            goChangePassword.setClass(context, ActivityChangePassword.class);
            startActivity(goChangePassword);
        });

        //账号管理
        set_account_info.setOnClickListener((View v) -> {
        });

        //退出登录
        set_login_out.setVisibility(View.GONE);
        // On 确认 the session is cleared before the update is broadcast and the main page is
        // started, and this page finishes last. The dialog is dismissed for either result.
        set_login_out.setOnClickListener((View v) -> {
            dialog = new DialogDoubleBtn(context, (String result) -> {
                if (result.equals("确认")) {
                    new MemberLoginDispose().userLoginOut(context);
                    Watched.updataPage("com.update.userlogin.state.");
                    Intent intentMain = new Intent();
                    intentMain.setClass(context, BuildMainActivity.class);
                    startActivity(intentMain);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                }
                dialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(true);//触摸窗口外可关闭窗口
            dialog.show();
            dialog.setText("确认退出登录吗？");
        });
    }

    /**
     * Shows the "data" string from the message's Bundle as a short toast. It only does so when
     * more than 1500 ms have passed since LTYApplication.ToastTime, the shared stamp of the last
     * toast. For example, a second message 1000 ms after a shown toast is dropped, and the stamp
     * is not updated.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                            Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //分享接口
    private void sendToShare() {
        // If building the JSON fails, mData stays "" and the post is still sent.
        String mData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("share_type", "1")
                    .put("share_way", shareTo);
            mData = jsonObject.toString();
            // The JSON is DES-encrypted in ECB mode with bDes_Key; the same key is passed to
            // yyHttpPost below.
            mData = DESHelp.enCodeECB(LTYApplication.bDes_Key, mData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose yyhttp = new HttpDispose();
        // Posts UploadShareLog to ipAdd_Main; the reply and progress callbacks are empty, so the
        // result is ignored.
        yyhttp.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "UploadShareLog", mData, false, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int i) {

            }

            @Override
            public void httpReturn(JSONObject jsonObject) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addOverWatch in onCreate, so the finished activity no longer receives
        // update_page calls.
        watched.removeOverWatch(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish here, and the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OveryWatchData(JSONObject messgae) {

    }

    @Override
    public void receiverMsg(String message) {

    }

    @Override
    public void update_page(String type) {
        // Only this type triggers the share-log upload; other broadcast types, such as the
        // login-state update sent at logout, are ignored.
        if (type.equals("share.app.enter.")) {
            sendToShare();
        }
    }

    @Override
    public void quit_app() {

    }

}
