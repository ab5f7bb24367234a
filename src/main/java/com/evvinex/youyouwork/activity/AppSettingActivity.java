/*
 * Shows the app settings screen: two switches saved in private preferences, navigation rows, a
 * WeChat share dialog and a confirmed logout. onCreate binds the views, shows which rows apply to
 * the login state, loads the switches from preferences and then attaches the listeners. The
 * activity registers with a Watched instance so that update_page can receive broadcast messages. A
 * share choice stores shareTo, and a later "share.app.enter." message makes sendToShare report
 * that choice to the server.
 */
package com.evvinex.youyouwork.activity;

import android.annotation.SuppressLint;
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
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.youyouwork.help.StatusBarUtils;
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

//  页面设置
public class AppSettingActivity extends Activity implements mInterFace.AppOverWatch{

    /**
     * Set to this activity in onCreate; the listeners, dialogs, preference helpers and the Handler
     * use it as their Context.
     */
    private Context context;

    private LinearLayout close_this_page;            //关闭本页
    private LinearLayout set_about_as;               //关于我们
    private LinearLayout set_help_report;            //帮助中心
    private LinearLayout set_account_password;       //账号密码
    private LinearLayout set_account_info;           //账号信息
    private LinearLayout set_share_app;              //分享app
    /**
     * A new dialog is built on every click of the share row; this field only keeps the latest one.
     */
    private ShareDialog sharedialog;

    private Button set_login_out;                    //退出登录

    /**
     * The message code the Handler below reacts to; any other what value is ignored.
     */
    private final int SHOW_TOAST = 1;

    private ImageView mainListMapHint_img;          //首页一键地图开关
    private ImageView lock_screen_msg_img;           //锁屏后是否显示消息——开关

    private DialogDoubleBtn dialog;                  //退出

    /**
     * Registered in onCreate and removed in onDestroy, so update_page calls only arrive while the
     * activity exists.
     */
    private final Watched watched = new Watched();


    private SharedPreferences sharedPreferences;
    /**
     * Set by the share dialog ("1" for the friend label, "2" for the moments label) and read later
     * by sendToShare; until a choice is made it keeps its initial value.
     */
    private String shareTo = "";                     //分享到
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, and
        // requestWindowFeature must run before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.main_color_blue,false);
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_setting);

        // FindId must run first, because initData and onListener both use the views it assigns.
        FindId();

        initData();

        onListener();

        watched.addOverWatch(this);

    }

    private void FindId(){
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        set_about_as = (LinearLayout) findViewById(R.id.set_about_as);
        set_help_report = (LinearLayout) findViewById(R.id.set_help_report);
        set_account_password = (LinearLayout) findViewById(R.id.set_account_password);
        set_account_info = (LinearLayout) findViewById(R.id.set_account_info);
        set_share_app = (LinearLayout) findViewById(R.id.set_share_app);
        set_login_out = (Button) findViewById(R.id.set_login_out);
        mainListMapHint_img = (ImageView) findViewById(R.id.set_main_list_map_hint_img);
        lock_screen_msg_img = (ImageView) findViewById(R.id.set_lock_screen_msg_hint_img);

        // Login state decides which rows show here, but onListener runs afterwards and sets
        // several of these same views to GONE again.
        if (LTYApplication.userData.isLogin_state()){
            set_login_out.setVisibility(View.VISIBLE);
            set_share_app.setVisibility(View.VISIBLE);
            set_account_password.setVisibility(View.VISIBLE);
            set_help_report.setVisibility(View.VISIBLE);
        }
        else {
            set_login_out.setVisibility(View.GONE);
            set_share_app.setVisibility(View.GONE);
            set_account_password.setVisibility(View.GONE);
            set_help_report.setVisibility(View.GONE);
        }
    }

    /**
     * Both switch flags start true and are replaced in initData by the stored values, which also
     * default to true when a key is absent.
     */
    private boolean isShowMainListHint = true;             //是否显示首页一键地图提示
    private boolean isShowLockScreenHint = true;           //是否显示锁屏消息提示

    private void initData(){
        // Both switches are stored in this private file, under keys that differ from the field
        // names.
        sharedPreferences = getSharedPreferences("dialog_show_set_table", MODE_PRIVATE);

        // For example, a file with no "main_not_list_hint" entry gives true, so the pressed image
        // is shown.
        isShowMainListHint = sharedPreferences.getBoolean("main_not_list_hint", true);
        //是否显示首页一键地图提示
        if (isShowMainListHint){
            mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
        }
        else {
            mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
        }

        isShowLockScreenHint =  sharedPreferences.getBoolean("lock_screen_msg_hint", true);
        //是否显示锁屏消息提示
        if (isShowLockScreenHint){
            lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
        }
        else {
            lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
        }
    }

    private void onListener(){
        // Each tap flips the flag and its image together, then saves the new value, so the screen
        // and the stored value stay in step.
        mainListMapHint_img.setOnClickListener(v -> {
            if (isShowMainListHint){
                isShowMainListHint = false;
                mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
            }
            else {
                isShowMainListHint = true;
                mainListMapHint_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("main_not_list_hint",isShowMainListHint);
            // apply writes in the background; the in-memory flag is already updated, so the next
            // tap sees the new value at once.
            editor.apply();
        });

        // The lock-screen switch is hidden, although its listener is still attached below.
        lock_screen_msg_img.setVisibility(View.GONE);
        lock_screen_msg_img.setOnClickListener(v -> {
            if (isShowLockScreenHint){
                isShowLockScreenHint = false;
                lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_normal));
            }
            else {
                isShowLockScreenHint = true;
                lock_screen_msg_img.setImageDrawable(getResources().getDrawable(R.mipmap.choose_btn_press));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("lock_screen_msg_hint",isShowLockScreenHint);
            editor.apply();
        });

        // This runs after FindId, so the share row is hidden whatever the login state is.
        set_share_app.setVisibility(View.GONE);
        set_share_app.setOnClickListener(v -> {
            try{
                // Reads the saved recommend code with "null" as the fallback and passes it through
                // DataHelp.disposeNullData before checking it.
                String recommend_code = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context,"User_Login_Info","recommend_code","null"));
                // Codes shorter than two characters open no dialog; for example, "7" has length 1
                // and the click does nothing.
                if (2 <= recommend_code.length()){
                    ArrayList<String> texts = new ArrayList<>();
                    ArrayList<Integer> imgs = new ArrayList<>();
                    imgs.add(R.mipmap.wechat_logo_share);
                    imgs.add(R.mipmap.pyq_logo_share);
                    texts.add("微信好友");
                    texts.add("朋友圈");

                    sharedialog = new ShareDialog(context);
                    sharedialog.show();
                    // The dialog is shown first and then given its items: two icons paired by
                    // index with two labels.
                    sharedialog.setDialogImg(imgs,texts);

                    sharedialog.setDialogOnClickListener(str -> {
                        ShareDispose shareDispose = new ShareDispose();
                        // The callback matches on the label text, so these cases must equal the
                        // strings added above; any other label leaves shareTo unchanged.
                        switch (str) {
                            case "微信好友":
                                shareTo = "1";
                                shareDispose.regToWx(context,LTYApplication.WxAppId);
                                // Both branches register the WeChat app id and share the same
                                // download link with the recommend code; they differ only in
                                // shareTo and in the last argument to shareToWxUrl.
                                shareDispose.shareToWxUrl("http://app-download.example/DownLoadApp.aspx?recommend_code=" + recommend_code, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher),0);
                                break;
                            case "朋友圈":
                                shareTo = "2";
                                shareDispose.regToWx(context,LTYApplication.WxAppId);
                                shareDispose.shareToWxUrl("http://app-download.example/DownLoadApp.aspx?recommend_code=" + recommend_code, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher),1);
                                break;
                        }

                    });
                }

            }catch (Exception e){
                // Any failure while reading the code or building the dialog is only printed, and
                // the user sees no message.
                e.printStackTrace();
            }
        });


        // Closing starts MainActivity with custom transitions and then finishes this activity,
        // rather than just finishing.
        close_this_page.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            finish();
        });

        set_about_as.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, ActivityAboutAs.class);
            startActivity(intent);
        });

        set_help_report.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, ActivityHelp.class);
            startActivity(intent);
        });

        // Like the share row, this row is hidden after FindId has set it from the login state.
        set_account_password.setVisibility(View.GONE);
        set_account_password.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, ActivityChangePassword.class);
            startActivity(intent);
        });

        set_account_info.setOnClickListener(v -> {
        });

        // The logout button is also hidden here, after FindId may have shown it.
        set_login_out.setVisibility(View.GONE);
        set_login_out.setOnClickListener(v -> {
            // The callback gets the label of the pressed button; only "确认" logs out, and the
            // dialog is dismissed for either button.
            dialog = new DialogDoubleBtn(context,(str -> {
                if (str.equals("确认")){
                    MemberLoginDispose memberLoginDispose = new MemberLoginDispose();
                    memberLoginDispose.userLoginOut(context);
                    // Broadcasts through Watched so that other registered pages can react to the
                    // logout before MainActivity is opened.
                    Watched.updataPage("com.update.userlogin.state.");
                    Intent intent = new Intent();
                    intent.setClass(context,MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                    finish();
                }
                dialog.dismiss();
            }));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.setText("确认退出登录吗？");
        });
    }

    /**
     * Builds a JSON share record, encrypts it with DESHelp using the app key, and posts it to
     * "UploadShareLog"; the reply callbacks are empty, so the result is ignored.
     */
    private void sendToShare(){
        //上报分享记录，share_way：1：好友，2：朋友圈
        String data = "";

        try {
            JSONObject jsonObject = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("share_type", "1")
                    .put("share_way", shareTo);

            data = jsonObject.toString();
            // The plain JSON is replaced by its encrypted form, produced with
            // LTYApplication.bDes_Key.
            data = DESHelp.enCodeECB(LTYApplication.bDes_Key,data);
        } catch (Exception e) {
            // An exception is only printed, and the post below is still sent with whatever data
            // holds at that point.
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(context,true,LTYApplication.bDes_Key,LTYApplication.ipAdd_Main,"UploadShareLog",data,false,new HttpLib.httpInterface(){
            @Override
            public void httpProgress(int num) {

            }

            @Override
            public void httpReturn(JSONObject jsonObject) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so Watched no longer delivers messages to a destroyed activity.
        watched.removeOverWatch(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // Back calls finish on key down, and the event then still goes on to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Shows the text under the "data" key of a SHOW_TOAST message as a toast, rate-limited through
     * the shared LTYApplication.ToastTime.
     */
    Handler handler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_TOAST:
                    try {
                        // Toasts within 1500 ms of the last one are dropped. With ToastTime at
                        // 10000, a message at 11000 is skipped (a gap of 1000); one at 11600 is
                        // shown and sets ToastTime to 11600.
                        if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                            Toast.makeText(context,msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void update_page(String msg) {
        // Only this exact string triggers the share report; every other message is ignored.
        if (msg.equals("share.app.enter.")){
            sendToShare();
        }
    }

    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }


}
