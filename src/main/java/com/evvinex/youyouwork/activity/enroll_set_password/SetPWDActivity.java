/*
 * Collects a new password twice, plus an optional referral code, for a phone number verified
 * earlier, and submits a quick registration through the presenter. The phone, code id and code
 * arrive as intent extras, and text watchers decide whether the confirm button is active. If the
 * presenter reports success, the screen logs in with the same phone and password, hands the result
 * to MemberLoginDispose, notifies watchers and opens the main page. Otherwise it shows the message
 * and stays open. initData must run before any click, because the presenter and the loading dialog
 * are created there.
 */
package com.evvinex.youyouwork.activity.enroll_set_password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.login.LoginModel;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.jpush.MyJpushUtil;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting_pwd)
public class SetPWDActivity extends BaseActivity implements SetPWDContract.View {

    @ViewInject(R.id.s_pwd_input_pwd)
    private EditText pwd;
    @ViewInject(R.id.s_pwd_input_pwd_again)
    private EditText pwdAgain;
    @ViewInject(R.id.s_pwd_input_ref_code)
    private EditText refCode;
    @ViewInject(R.id.s_pwd_ok_btn)
    private Button enterBtn;

    /**
     * Becomes true only when the second field's length equals the first field's; the click handler
     * ignores taps while it is false.
     */
    private boolean isClickBtn = false;// 判断是否点亮！
    /**
     * True once the first field holds at least 6 characters; the second field's watcher reads it.
     */
    private boolean isInputPWD = false;

    private String phone = null;
    private int codeId;
    private String code = null;

    private String password = null;

    private LoadingDialog loading_dialog = null;
    private SetPWDContract.Presenter presenter;

    @Override
    protected void initView() {
        // Fills the @ViewInject fields, which must be done before setListener touches them.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The presenter's constructor calls setPresenter on this activity, so the presenter field
        // is set by the time the next line uses it.
        new SetPWDPresenter(this);
        presenter.initData(activity, bundle);

        phone = getIntent().getStringExtra("phone");
        // The intent must carry "codeId" as a numeric string; a missing or non-numeric value makes
        // Integer.valueOf throw here.
        codeId = Integer.valueOf(getIntent().getStringExtra("codeId"));
        code = getIntent().getStringExtra("code");

        loading_dialog = new LoadingDialog(activity);
        // Lets the user dismiss the progress dialog by tapping outside while the request is still
        // running.
        loading_dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void loadData() {
        presenter.loadData();
    }

    @Override
    protected void setListener() {
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "12345" gives length 5 and leaves the flag false, while "123456"
                // sets it true.
                if (6 <= s.length()) {
                    isInputPWD = true;
                } else {
                    isInputPWD = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit of the second field. If the first field is still shorter
                // than 6, it shows a toast and moves the cursor to the end of the first field.
                if (!isInputPWD) {
                    Toast.makeText(activity, "密码长度应大于或等于6位", Toast.LENGTH_SHORT).show();
                    pwd.requestFocus();// 获取焦点
                    pwd.setSelection(pwd.getText().toString().length());// 光标显示最后一个字符
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the lengths are compared here, and only when the second field changes, so
                // editing the first field afterwards does not re-evaluate the button. The actual
                // equality check happens on click.
                if (pwd.getText().toString().length() == s.length()) {
                    isClickBtn = true;

                    enterBtn.setTextColor(Color.WHITE);
                    enterBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_click_btn_lightblue));
                } else {
                    isClickBtn = false;

                    enterBtn.setTextColor(getResources().getColor(R.color.text_color_blue));
                    enterBtn.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.shape_light_blue_fillet_bg));
                }
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isClickBtn) {
                    // Both values are trimmed before comparing, so "abc123 " and "abc123" count as
                    // equal.
                    String one = pwd.getText().toString().trim();
                    String two = pwdAgain.getText().toString().trim();
                    if (one.equals(two)) {
                        String ref_code = refCode.getText().toString().trim();
                        if (StringUtil.isEmpty(ref_code)) {
                            // An empty referral code is sent as "0".
                            ref_code = "0";
                        }

                        loading_dialog.show();
                        loading_dialog.setText("注册中...");

                        // Kept so that onQuickRegister can log in with the plain password after
                        // registration succeeds.
                        password = one;
                        presenter.doQuickRegister(phone, one, codeId, code, ref_code);
                    } else {
                        Toast.makeText(activity, "前后密码不同，请检查！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String data) {

    }

    @Override
    public void update_page(String data) {

    }

    @Override
    public void setPresenter(SetPWDContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onQuickRegister(boolean isOK, final String msg) {
        // Posts the work to the UI thread, so the dialog and the toasts are touched from there
        // whichever thread the presenter calls back on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOK) {
                    LoginModel login_model = new LoginModel(activity);
                    // Logs in with the phone number and plain password that were just registered.
                    login_model.doLogin(phone, password, new HandlerListener<JSONObject>() {
                        @Override
                        public void onSuccess(final JSONObject result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading_dialog.dismiss();

                                    // 给用户设置jpush标记
                                    MyJpushUtil jdb = new MyJpushUtil();
                                    jdb.setTag(activity, LTYApplication.userData.getUser_ID());

                                    Toast.makeText(activity, "注册成功！已为您自动登录", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Unlike the block above, these steps run directly in the login
                            // callback. The main page is started and this screen finished after
                            // the watchers are notified.
                            MemberLoginDispose memberLogin = new MemberLoginDispose();
                            memberLogin.userLogin(context, result, phone, password);

                            Watched.updataPage("com.update.userlogin.state.");
                            LTYApplication.isVerifyLogin = true;
                            startActivity(new Intent(activity, BuildMainActivity.class));
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            finish();
                        }

                        @Override
                        public void onError(final JSONObject object) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading_dialog.dismiss();

                                    // Registration has already succeeded at this point, so a
                                    // failed auto-login shows the server message, or a prompt to
                                    // log in manually, and then closes the screen.
                                    Toast.makeText(
                                            activity,
                                            StringUtil.isNotEmpty(object.optString("message")) ? object
                                                    .optString("message") : "注册成功，请登录！", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    // Registration failed: the dialog closes and the presenter's message is shown,
                    // so the user can retry.
                    loading_dialog.dismiss();

                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
