/*
 * Runs a two-step password change for the logged-in user. In the first step the user requests an
 * SMS code for their stored phone number and types it in. In the second step they enter the old
 * password and the new one twice, and all of it is posted to the server. The isNext and getCode
 * flags decide which rows are visible and what the single confirm button does, and changeTop
 * redraws the screen whenever isNext changes. Every request body is JSON encrypted with
 * LTYApplication.bDes_Key, and every user message goes through the handler as a toast.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

//修改密码
public class ActivityChangePassword extends Activity {

    /**
     * The phone number is filled from the logged-in user's data and made non-focusable, so the
     * user cannot type a different number.
     */
    private EditText edit_phone;
    private EditText edit_code;
    private EditText edit_password1;
    private EditText edit_password2;
    private EditText edit_oldpassword;

    private Button sure_btn;
    private TextView get_code;
    private ImageView img111;
    private TextView text111;

    private Button delect_phone;
    private LinearLayout close_this_page;

    private Context context;

    private final int UPDATE_PAGE = 1;
    /**
     * The message what value that handler turns into a toast; every toast in this screen is sent
     * with it.
     */
    private final int SHOW_TOAST = 159;
    /**
     * rel_1 and rel_2 are shown in the code step, and rel_3 to rel_5 in the password step;
     * changeTop is the only place that switches them.
     */
    private RelativeLayout rel_1;
    private RelativeLayout rel_2;
    private RelativeLayout rel_3;
    private RelativeLayout rel_4;
    private RelativeLayout rel_5;

    /**
     * False during the code step and true during the password step; it only ever changes from
     * false to true, so there is no way back to the code step.
     */
    private boolean isNext = false;
    /**
     * Set only when a SendVerifyCode reply has state "true"; until then the confirm button only
     * shows a prompt to get a code first.
     */
    private boolean getCode = false;

    /**
     * The server's data value from the SendVerifyCode reply; it is sent back with the typed code
     * so the server can match the two.
     */
    private String codeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView, or the window feature request
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_changepassword);
        InitData();
        // FindId runs after setContentView because findViewById needs the inflated layout.
        FindId();
    }

    private void FindId() {
        text111 = (TextView) findViewById(R.id.text111);
        img111 = (ImageView) findViewById(R.id.img111);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);

        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_phone.setText("" + LTYApplication.userData.getUser_phone());
        edit_phone.setFocusable(false);

        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password1 = (EditText) findViewById(R.id.edit_password1);
        edit_password2 = (EditText) findViewById(R.id.edit_password2);
        edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);



        delect_phone = (Button) findViewById(R.id.delect_phone);
        // The clear button is hidden because the phone field cannot be edited.
        delect_phone.setVisibility(View.GONE);

        sure_btn = (Button) findViewById(R.id.sure_btn);
        get_code = (TextView) findViewById(R.id.get_code);

        rel_1 = (RelativeLayout) findViewById(R.id.rel_1);
        rel_2 = (RelativeLayout) findViewById(R.id.rel_2);
        rel_3 = (RelativeLayout) findViewById(R.id.rel_3);
        rel_4 = (RelativeLayout) findViewById(R.id.rel_4);
        rel_5 = (RelativeLayout) findViewById(R.id.rel_5);

        // This label is replaced at once by changeTop; the gray background stays until get_code is
        // tapped.
        sure_btn.setText("确认修改");
        sure_btn.setBackgroundResource(R.drawable.round_gray_btn);
        onListener();
        changeTop();
    }

    /**
     * Shows the rows, header views and button label that belong to the current step, chosen by
     * isNext.
     */
    private void changeTop() {

        if(isNext){
            img111.setVisibility(View.GONE);
            text111.setVisibility(View.VISIBLE);
            sure_btn.setText("确认修改");

        rel_1.setVisibility(View.GONE);
        rel_2.setVisibility(View.GONE);
        rel_3.setVisibility(View.VISIBLE);
        rel_4.setVisibility(View.VISIBLE);
        rel_5.setVisibility(View.VISIBLE);
        }else{
            img111.setVisibility(View.VISIBLE);
            text111.setVisibility(View.GONE);
            sure_btn.setText("下一步");

            rel_1.setVisibility(View.VISIBLE);
            rel_2.setVisibility(View.VISIBLE);
            rel_3.setVisibility(View.GONE);
            rel_4.setVisibility(View.GONE);
            rel_5.setVisibility(View.GONE);
        }

    }

    private void onListener() {


        delect_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_phone.setText("");
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, before any code is sent a tap only toasts; once a code has been
                // sent, an 11-character phone and the code 1234 set isNext and switch the layout.
                // Only the code's length is checked here; the real check happens on the server
                // when the change request is posted.
                if(isNext){
                    changePassword();
                }else{
                    if(getCode){
                        String sPhone = edit_phone.getText().toString().trim();
                        String sCode = edit_code.getText().toString().trim();
                        if (sPhone.length() != 11) {
                            // 手机号码长度不为11位
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入11位完整手机号!",SHOW_TOAST));
                            return;
                        } else if (sCode.length() != 4) {
                            // 验证码长度不为4位
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入4位验证码",SHOW_TOAST));
                            return;

                        } else {
                            isNext = true;
                            changeTop();
                        }



                    }else{
                        handler.sendMessage(ToastHelp.GetHandlerMsg("请先获取验证码",SHOW_TOAST));
                    }
                }


            }
        });

        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
                // The button turns blue on every tap, even when getCode returns early on a bad
                // phone length.
                sure_btn.setBackgroundResource(R.drawable.round_blue_btn);
            }
        });

        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    // 提交密码

    private void changePassword() {
        // The phone and code rows are only hidden in this step, so their fields still hold what
        // was entered in the code step.
        String strPhone = edit_phone.getText().toString().trim();
        String strCode = edit_code.getText().toString().trim();
        String oldPassword = edit_oldpassword.getText().toString().trim();
        String newPassword1 = edit_password1.getText().toString().trim();
        String newPassword2 = edit_password2.getText().toString().trim();


        // All inputs are trimmed, so whitespace alone counts as empty and the two new passwords
        // are compared without their outer spaces.
        if(oldPassword.length()<1){
            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入原密码",SHOW_TOAST));
            return;
        }else if(newPassword1.length()<1){
            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入新密码",SHOW_TOAST));
            return;
        }else if(!newPassword1.equals(newPassword2)){
            handler.sendMessage(ToastHelp.GetHandlerMsg("两次输入的新密码不一致",SHOW_TOAST));
            return;
        }

        JSONObject object = null;
        String sStrjsonObject = "";
        try {
            object = new JSONObject();
            object.put("token", LTYApplication.userToken);
            object.put("deviceid", LTYApplication.userData.getDevice_id());
            object.put("phone", strPhone);
            // Only MD5 digests of the passwords are sent; newPassword2 equals newPassword1 once
            // the checks above pass.
            object.put("oldpwd", DataDispose.getStringMD5(oldPassword));
            object.put("newpwd", DataDispose.getStringMD5(newPassword2));
            object.put("codeid", codeId);
            object.put("code", strCode);
            sStrjsonObject = object.toString();
            //加密
            sStrjsonObject = DESHelp.enCodeECB(LTYApplication.bDes_Key, sStrjsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpHelp = new HttpDispose();
        // Posts to the MemberChangePassWord method on ipAdd_Main; success means the reply's state
        // field is the string "true".
        httpHelp.yyHttpPost(context, true, LTYApplication.bDes_Key,LTYApplication.ipAdd_Main, "MemberChangePassWord", sStrjsonObject, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optString("state").equals("true")){
                    handler.sendMessage(ToastHelp.GetHandlerMsg("密码修改成功",SHOW_TOAST));
                    // The success toast is queued before finish, so it still shows while the
                    // screen closes.
                    finish();
                }else{
                    // On failure the screen stays open on the password step, so the user can
                    // correct the input and tap again.
                    handler.sendMessage(ToastHelp.GetHandlerMsg("密码修改失败:"+result.optString("message"),SHOW_TOAST));
                }
            }

            @Override
            public void httpProgress(int result) {

            }
        });



    }

    // 获取验证码

    private void getCode() {

        // This check is repeated here because the get_code tap reaches this method without passing
        // the confirm button's checks.
        String strPhone = edit_phone.getText().toString().trim();
        if (strPhone.length() != 11) {
            // 手机号码长度不为11位
            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入11位完整手机号!", SHOW_TOAST));
            return;
        }
        JSONObject object = null;
        String sStrjsonObject = "";
        try {
            object = new JSONObject();
            object.put("token", LTYApplication.userToken);
            object.put("deviceid", LTYApplication.userData.getDevice_id());
            object.put("phone", strPhone);
            sStrjsonObject = object.toString();
            //加密
            sStrjsonObject = DESHelp.enCodeECB(LTYApplication.bDes_Key, sStrjsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpHelp = new HttpDispose();
        httpHelp.yyHttpPost(context, true, LTYApplication.bDes_Key,LTYApplication.ipAdd_Main, "SendVerifyCode", sStrjsonObject, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optString("state").equals("true")){
                    // A second successful request overwrites codeId, so only the newest code's id
                    // is sent later.
                    getCode = true;
                    handler.sendMessage(ToastHelp.GetHandlerMsg("短信发送成功，请注意查收",SHOW_TOAST));
                    codeId = result.optString("data");
                }else{
                    // If the server message contains this code, a fixed toast replaces the server
                    // text; any other failure shows the server's message as it is.
                    if(result.optString("message").contains("160040")){
                        handler.sendMessage(ToastHelp.GetHandlerMsg("该手机号今天短信发送次数已达上限！",SHOW_TOAST));
                    }else{
                        handler.sendMessage(ToastHelp.GetHandlerMsg(result.optString("message"),SHOW_TOAST));
                    }

                }
            }

            @Override
            public void httpProgress(int result) {

            }
        });


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InitData() {

    }
    /**
     * The Handler is created when the activity is built on the main thread, so toasts posted from
     * the HTTP callbacks are shown on that thread. It reads the text from the message bundle under
     * the key data, and messages with any other what value are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TOAST) {

                try {
                    Toast.makeText(context,
                            msg.getData().getString("data"),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

}
