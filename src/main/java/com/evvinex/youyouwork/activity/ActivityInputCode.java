/*
 * Completes the adding of a company manager by sending a 4-digit verification code. The caller
 * passes the manager phone, a code id and a company id as intent extras. The confirm button checks
 * the code length, then posts AddCompanyManager with the user token, device id, company id, code
 * id and code, encrypted with LTYApplication.bDes_Key. Success shows a toast and closes the page.
 * Back always opens MainActivity first. Toasts go through a handler that drops any toast shown
 * within 1500 ms of the last one.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

/**
 * 输入验证码增加管理员
 */
public class ActivityInputCode extends Activity {
    private Context context;
    private LinearLayout close_this_page;
    private Button btn_sure;
    private EditText edit_code;
    private final int UPDATE_PAGE = 1;
    /**
     * Id from the earlier SMS request, read from the "code_id" extra and sent as "codeid".
     */
    private String VerifyCodeID = "";//验证码ID
    private String ManagerPhone = "";//管理员手机
    private String companyID = "";//单位ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_input_code);
        // If the intent has no extras, the NullPointerException is swallowed and the three fields
        // keep their empty-string defaults, so the request would go out with empty ids.
        try {
            ManagerPhone = getIntent().getExtras().getString("manage_phone");
            VerifyCodeID = getIntent().getExtras().getString("code_id");
            companyID = getIntent().getExtras().getString("company_id");
        } catch (Exception e) {
        }
        InitData();
        FindId();
    }


    /**
     * 绑定组件ID
     */
    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        onListener();
    }


    /**
     * 按键监听
     */
    private void onListener() {
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly 4 characters after trimming are required; the server decides whether
                // they are the right code.
                if (edit_code.getText().toString().trim().length() == 4) {
                    addManager();
                } else
                    handler.sendMessage(ToastHelp.GetHandlerMsg("请输出正确验证码", SHOW_TOAST));
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 新增管理员
     */
    private void addManager() {
        String para = "";
        try {
            // The token and device id come from LTYApplication, so a signed-in user is needed; a
            // null userData would throw here, and the catch below would only print it.
            para = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", companyID)
                    .put("manager_role", "1")//目前写死1
                    .put("codeid", VerifyCodeID)
                    .put("code", edit_code.getText().toString().trim())
                    .toString();
            para = DESHelp.enCodeECB(LTYApplication.bDes_Key, para);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //网络处理
        HttpDispose hd = new HttpDispose();
        hd.yyHttpPost(context,//context 用于生成网络访问队列
                true,//显示网络通信对话框
                LTYApplication.bDes_Key,//用于解码的DESKey
                LTYApplication.ipAdd_Main,//主服务器地址
                "AddCompanyManager",//网络访问使用的API名称
                para, //网络访问使用的参数
                false, //是否是下载文件?不是，则解码，并转为utf-8格式
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject t) {
                        // Logs the whole decrypted reply under an empty tag.
                        Log.e("", "AddCompanyManager:" + t.toString());
                        if (t.optString("state").equals("true")) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("已关联单位!", SHOW_TOAST));
                            finish();
                        } else {
                            // On failure, the server's message is shown without any prefix.
                            handler.sendMessage(ToastHelp.GetHandlerMsg(t.optString("message"), SHOW_TOAST));
                        }

                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back starts MainActivity with the custom transition before finishing, instead of
            // simply returning to the previous screen.
            case KeyEvent.KEYCODE_BACK: {

                Intent goLogin = new Intent();
                goLogin.setClass(context, MainActivity.class);
                startActivity(goLogin);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

                finish();
            }
            break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitData() {


    }

    /**
     * page显示设置
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:

                    break;
                case SHOW_TOAST:
                    try {
                        // LTYApplication.ToastTime is shared state, so a toast shown at t=0 causes
                        // one at t=1200 ms to be dropped, while one at t=1600 ms is shown and
                        // resets the timer.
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
    /**
     * This is a constant, so it works as a case label even though it is declared after the
     * handler.
     */
    private final int SHOW_TOAST = 159;
}
