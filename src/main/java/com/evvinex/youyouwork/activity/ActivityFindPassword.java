/*
 * Runs a two-step password reset: first the phone number and SMS code fields are shown, then the
 * two new-password fields. get_code asks SendWorkerPhoneSMS to text a code and stores the returned
 * codeId. sure_btn then calls CheckVerifyCode, and once the server accepts, it submits
 * MemberResetPassWord. The getCode and isNext flags decide what sure_btn does, and codeId carries
 * the server's id from the first call to the later two. Every request is a JSON object encrypted
 * with LTYApplication.bDes_Key, and every toast goes through the handler as a SHOW_TOAST message.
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

/**
 * 忘记密码页面
 */
public class ActivityFindPassword extends Activity {
    private Context context;
    private LinearLayout close_this_page;
    private EditText edit_phone;
    private EditText edit_code;
    private EditText edit_password1;
    private EditText edit_password2;
    private Button delect_phone;
    private Button sure_btn;
    private TextView get_code;
    private RelativeLayout edit_phone_lay;
    private RelativeLayout edit_code_lay;
    private RelativeLayout edit_password_lay1;
    private RelativeLayout edit_password_lay2;
    /**
     * Message code that switches the page to the password step; checkCode sends the literal 1,
     * which equals this value.
     */
    private final int EDIT_PWD = 1;
    /**
     * Message code the handler turns into a toast, reading the text from the message bundle under
     * the key "data".
     */
    private final int SHOW_TOAST = 159;
    /**
     * Set to true only by the handler's EDIT_PWD case, and never reset here; while true, sure_btn
     * submits the new password instead of checking the code.
     */
    private boolean isNext = false;//是否点击了下一步
    /**
     * Set to true only after SendWorkerPhoneSMS reports success; until then sure_btn refuses to
     * check a code.
     */
    private boolean getCode = false;//是否已经发送短信
    /**
     * Id that SendWorkerPhoneSMS returns in its data field; CheckVerifyCode and
     * MemberResetPassWord both send it with the typed code, so it stays empty until an SMS send
     * succeeds.
     */
    private String codeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar has to be removed before setContentView adds the layout, because Android
        // rejects window features requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_findpassword);
        FindId();
    }

    /**
     * 绑定组件ID
     */
    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password1 = (EditText) findViewById(R.id.edit_password1);
        edit_password2 = (EditText) findViewById(R.id.edit_password2);
        delect_phone = (Button) findViewById(R.id.delect_phone);
        // The clear-phone button starts hidden, and nothing in this class shows it again.
        delect_phone.setVisibility(View.GONE);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        get_code = (TextView) findViewById(R.id.get_code);
        edit_phone_lay = (RelativeLayout) findViewById(R.id.edit_phone_lay);
        edit_code_lay = (RelativeLayout) findViewById(R.id.edit_code_lay);
        edit_password_lay1 = (RelativeLayout) findViewById(R.id.edit_password_lay1);
        edit_password_lay2 = (RelativeLayout) findViewById(R.id.edit_password_lay2);

        sure_btn.setText("确认修改");
        // The gray background marks the button as not ready; getCode switches it to blue after a
        // successful SMS send.
        sure_btn.setBackgroundResource(R.drawable.round_gray_btn);
        onListener();
        // isNext is still false here, so changeTop replaces the "确认修改" text set above with "下一步"
        // and shows only the phone and code rows.
        changeTop();
    }

    /**
     * Shows one step's rows and hides the other's, so the phone and code rows and the two password
     * rows are never visible together.
     */
    private void changeTop() {
        if (isNext) {
            sure_btn.setText("确认修改");
            edit_phone_lay.setVisibility(View.GONE);
            edit_code_lay.setVisibility(View.GONE);
            edit_password_lay1.setVisibility(View.VISIBLE);
            edit_password_lay2.setVisibility(View.VISIBLE);
        } else {
            sure_btn.setText("下一步");
            edit_phone_lay.setVisibility(View.VISIBLE);
            edit_code_lay.setVisibility(View.VISIBLE);
            edit_password_lay1.setVisibility(View.GONE);
            edit_password_lay2.setVisibility(View.GONE);
        }
    }

    /**
     * 按键监听
     */
    private void onListener() {
        delect_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_phone.setText("");
            }
        });
        //确认按钮被点击了
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two branches follow the page state: in step two the click submits the
                // password, and in step one it validates input and checks the code.
                if (isNext) {//提交修改密码
                    changePassword();
                } else {//执行下一步 校验验证码
                    if (getCode) {
                        String phone = edit_phone.getText().toString().trim();
                        String code = edit_code.getText().toString().trim();
                        // Only the trimmed length is checked, so a 10-character entry such as
                        // "1380000000" is rejected, while any 11 characters pass, digits or not.
                        if (phone.length() != 11) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入11位完整手机号!", SHOW_TOAST));
                            return;
                        }
                        if (code.length() != 4) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入4位验证码", SHOW_TOAST));
                            return;
                        }
                        checkCode();
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("请先获取验证码", SHOW_TOAST));
                    }
                }
            }
        });
        //获取手机验证码
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        //关闭本页面
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 校验验证码
     */
    private void checkCode() {
        String code = edit_code.getText().toString().trim();
        // Repeats the 4-character check that the click handler already made, so the method also
        // rejects bad input if it is called from elsewhere.
        if (code.length() != 4) {
            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入收到的4位数验证码", SHOW_TOAST));
            return;
        }
        String para = "";
        try {
            para = new JSONObject()
                    .put("codeid", codeId)
                    .put("code", code)
                    .toString();
            // The JSON text is replaced by its encrypted form; the same key is passed to
            // yyHttpPost below for decoding the reply.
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
                "CheckVerifyCode",//网络访问使用的API名称
                para, //网络访问使用的参数
                false, //是否是下载文件?不是，则解码，并转为utf-8格式
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject t) {
                        // The reply's state field is compared as the string "true"; any other
                        // value, including a missing field, counts as failure.
                        if (t.optString("state").equals("true")) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("验证码验证成功，请输入新密码", SHOW_TOAST));
                            // Sends what EDIT_PWD, which makes the handler set isNext and switch
                            // the page to the password rows.
                            handler.sendEmptyMessage(1);
                        } else {
                            // The server message is shown with "号码不存在" reworded to "号码未注册".
                            handler.sendMessage(ToastHelp.GetHandlerMsg("验证码验证失败" + t.optString("message").replace("号码不存在", "号码未注册"), SHOW_TOAST));
                        }

                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }

    /**
     * 提交修改密码
     */
    private void changePassword() {
        String phone = edit_phone.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        String password1 = edit_password1.getText().toString().trim();
        String password2 = edit_password2.getText().toString().trim();
        // A blank or all-space first entry is rejected before the two entries are compared; for
        // example, "abc" and "abd" fail the equality check.
        if (password1.length() < 1) {
            handler.sendMessage(ToastHelp.GetHandlerMsg("请输入新密码", SHOW_TOAST));
            return;
        } else if (!password1.equals(password2)) {
            handler.sendMessage(ToastHelp.GetHandlerMsg("两次输入的新密码不一致", SHOW_TOAST));
            return;
        }
        String para = "";
        try {
            para = new JSONObject()
                    .put("phone", phone)
                    .put("newpwd", DataDispose.getStringMD5(password2))
                    .put("codeid", codeId)
                    .put("code", code)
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
                "MemberResetPassWord",//网络访问使用的API名称
                para, //网络访问使用的参数
                false, //是否是下载文件?不是，则解码，并转为utf-8格式
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject t) {
                        if (t.optString("state").equals("true")) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("密码修改成功", SHOW_TOAST));
                            // The toast is queued on the handler before the page closes, and the
                            // handler shows it with the context saved in onCreate.
                            finish();
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("密码修改失败:" + t.optString("message"), SHOW_TOAST));
                        }

                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }

    /**
     * 发送手机验证码
     */
    private void getCode() {
        String phone = edit_phone.getText().toString().trim();
        // An invalid number resets sure_btn to gray, so the blue look from an earlier successful
        // send is cleared.
        if (phone.length() != 11) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("请输入11位完整手机号!", SHOW_TOAST));
                    sure_btn.setBackgroundResource(R.drawable.round_gray_btn);
                }
            });
            return;
        }
        String para = "";
        try {
            para = new JSONObject()
                    .put("codelength", 4)
                    .put("phone", phone)

                    .toString();
            para = DESHelp.enCodeECB(LTYApplication.bDes_Key, para);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //网络处理
        HttpDispose hd = new HttpDispose();
        //发送
        hd.yyHttpPost(context,//context 用于生成网络访问队列
                true,//显示网络通信对话框
                LTYApplication.bDes_Key,//用于解码的DESKey
                LTYApplication.ipAdd_Main,//主服务器地址
                "SendWorkerPhoneSMS",//网络访问使用的API名称
                para, //网络访问使用的参数
                false, //是否是下载文件?不是，则解码，并转为utf-8格式
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject t) {
                        if (t.optString("state").equals("true")) {
                            getCode = true;
                            handler.sendMessage(ToastHelp.GetHandlerMsg("短信发送成功，请注意查收", SHOW_TOAST));
                            // Stores the new id each time a send succeeds, so the latest SMS
                            // decides which code the later calls check against.
                            codeId = t.optString("data");
                            // The background change is posted through runOnUiThread, so it runs on
                            // the main thread whatever thread delivers this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sure_btn.setBackgroundResource(R.drawable.round_blue_btn);
                                }
                            });

                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("短信发送失败" + t.optString("message").replace("号码不存在", "号码未注册"), SHOW_TOAST));
                        }

                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page before the default key handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * page显示设置
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes other than EDIT_PWD and SHOW_TOAST are ignored.
            switch (msg.what) {
                case EDIT_PWD:
                    isNext = true;
                    changeTop();
                    break;
                case SHOW_TOAST:
                    try {
                        // Any failure while building or showing the toast is caught and only
                        // printed, so a bad message cannot break the handler.
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
