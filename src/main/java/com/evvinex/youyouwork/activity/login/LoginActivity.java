/*
 * Runs the login screen. It restores the last saved account, tracks whether the account and
 * password fields are filled, restyles the login button to match, and hands valid input to the
 * presenter. When the presenter reports success, it saves the account, sets the push tag and
 * verification flags, and moves to the main page. Other screens (agreement, password recovery,
 * registration) open from their own listeners. The presenter owns the request and calls back into
 * the loading dialog, toast and success methods here.
 */
package com.evvinex.youyouwork.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityAgreementUser;
import com.evvinex.youyouwork.activity.ActivityFindPassword;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.enroll_verify_phone.EnrollVerifyActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.jpush.MyJpushUtil;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
*
* 登录界面
*
* */
@ContentView(R.layout.loginactivity)
public class LoginActivity
        extends BaseActivity
        implements LoginContract.View {

    /**
     * The fields below are filled by x.view().inject in initView, so no code may touch them before
     * that call.
     */
    @ViewInject(R.id.edit_phone_edv)
    private EditText edit_phone_edv;//电话号码输入框

    @ViewInject(R.id.btn_delect_phone)
    private ImageView btn_delect_phone;//删除电话号码

    @ViewInject(R.id.edit_password_edv)
    private EditText edit_password_edv;//密码输入框

    @ViewInject(R.id.btn_show_password)
    private ImageView btn_show_password;//密码显示开关

    @ViewInject(R.id.find_back_password)
    private TextView find_back_password;//找回密码

    @ViewInject(R.id.btn_login)
    private Button btn_login;//登录按钮

    @ViewInject(R.id.btn_reg)
    private Button btn_reg;//注册按钮

    @ViewInject(R.id.user_agreement)
    private TextView user_agreement;//用户使用协议

    /**
     * Created in initData; the LoginPresenter constructor then passes the same instance back
     * through setPresenter.
     */
    private LoginContract.Presenter presenter = null;
    /**
     * Tracks which state the show-password toggle is in, so each click flips the icon and the
     * input type together.
     */
    private boolean show_password = false;//是否显示密码
    private LoadingDialog loading_dialog = null;

    /**
     * Kept up to date by the phone field's text watcher; a restored account sets it directly in
     * initData.
     */
    private boolean isHasAccount = false;//是否有电话号码
    /**
     * True only while the password has at least 6 characters; set by the password field's text
     * watcher.
     */
    private boolean isHasPassword = false;//是否有密码

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        // Must run before any listener or data step reads the injected views.
        x.view().inject(this.activity);
    }

    @Override
    protected void initData(Bundle data) {
        // Must come before presenter.initData, which creates the model that doLogin later needs.
        presenter = new LoginPresenter(this);
        presenter.initData(activity, data);
        String Account = SharedPreferencesHelp.OpenDataString(context,
                "Login_history_account",
                "Login_history_account",
                "");
        // A saved account of one character or none is not restored; the flag is set here so a
        // restored account counts without any typing.
        if (Account.length() > 1) {
            isHasAccount = true;
            edit_phone_edv.setText(Account);
        }
    }

    @Override
    protected void loadData() {
        presenter.loadData();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void toastMsg(final String toastMsg) {
        // Empty messages are dropped; the rest are posted to the login button, so the toast is
        // shown on the UI thread whichever thread calls this.
        if (StringUtil.isEmpty(toastMsg))
            return;
        btn_login.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,
                        toastMsg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showLoginLogo() {
        // The dialog is created once and reused on later login attempts.
        if (loading_dialog == null)
            loading_dialog = new LoadingDialog(activity);
        loading_dialog.setCanceledOnTouchOutside(true);
        loading_dialog.show();
        loading_dialog.setText("登录中...");
    }

    @Override
    public void hideLoginLogo() {
        // Expects showLoginLogo to have created the dialog; the presenter always shows it before
        // starting the request.
        loading_dialog.dismiss();
    }

    @Override
    public void receiverMsg(String PageName) {
    }

    @Override
    public void onLoginSuccess(JSONObject data) {
        // The UI work is posted with runOnUiThread so it runs on the UI thread whichever thread
        // delivers the success.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saves the typed account under the key initData reads, so the next launch
                // pre-fills it.
                SharedPreferencesHelp.saveDataString(context,
                        "Login_history_account",
                        "Login_history_account",
                        edit_phone_edv.getText().toString());
                MyJpushUtil myJpushUtil = new MyJpushUtil();//注册个人用户
                myJpushUtil.setTag(activity, LTYApplication.userData.getUser_ID());//重设TAg
                // A user with no ID card on record is flagged so the app knows this login still
                // needs verification.
                if (StringUtil.isEmpty(LTYApplication.userData.getUser_id_card())) {//如果未认证
                    LTYApplication.isVerifyLogin = true;//登录后认证状态
                }
                LTYApplication.userData.setLogin_state(true);
                Intent intent = new Intent();
                intent.setClass(activity, BuildMainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);//跳转动画
                // Finishing removes the login screen, so pressing back from the main page does not
                // return here.
                finish();
            }
        });
    }

    @Override
    protected void setListener() {
        user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ActivityAgreementUser.class);
                startActivity(intent);
            }
        });
        find_back_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ActivityFindPassword.class);
                startActivity(intent);
            }
        });
        btn_delect_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_phone_edv.setText("");
            }
        });
        btn_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between a plain visible input type and a masked text-plus-password type,
                // swapping the eye icon to match.
                if (!show_password) {
                    btn_show_password.setImageDrawable(activity.
                            getResources().
                            getDrawable(R.mipmap.ps_visible));
                    edit_password_edv.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    show_password = true;
                } else {
                    btn_show_password.setImageDrawable(activity.
                            getResources().
                            getDrawable(R.mipmap.ps_invisible));
                    edit_password_edv.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    show_password = false;
                }
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are required; for example, an 11-digit phone with a 5-character
                // password shows the toast and sends no request.
                if (isHasAccount && isHasPassword) {
                    presenter.doLogin(edit_phone_edv.getText().toString(),
                            edit_password_edv.getText().toString());
                } else {
                    Toast.makeText(activity,
                            "请完成账号和密码的输入", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, EnrollVerifyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);//跳转动画
            }
        });
        edit_phone_edv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The flag is set here because afterTextChanged, which runs next, reads it to show
                // or hide the clear button.
                if (s.length() > 0) {
                    isHasAccount = true;
                } else {
                    isHasAccount = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isHasAccount) {
                    btn_delect_phone.setVisibility(View.VISIBLE);
                } else {
                    btn_delect_phone.setVisibility(View.INVISIBLE);
                }
                // Restyles the login button after every account edit so its look follows both
                // flags.
                onLoginBtnListener();
            }
        });
        edit_password_edv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A 6-character password enables the button and sets the flag; deleting back to 5
                // disables it again.
                if (6 <= s.length()) {
                    isHasPassword = true;
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setEnabled(false);
                    isHasPassword = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                onLoginBtnListener();
            }
        });
    }

    /**
     * Applies the active white-on-blue style only when both flags are true; otherwise it applies
     * the blue-text default. Called after each edit to either field.
     */
    private void onLoginBtnListener() {
        if (isHasPassword && isHasAccount) {
            btn_login.setTextColor(0xffffffff);
            btn_login.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.login_click_btn_lightblue));
        } else {
            btn_login.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
            btn_login.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.login_click_btn));
        }
    }

    /**
     * These view callbacks are deliberately left empty on this screen.
     */
    @Override
    public void update_page(String article_ID) {
    }

    @Override
    public void quit_app() {
    }

    @Override
    public void OveryWatchData(JSONObject object) {
    }
}
