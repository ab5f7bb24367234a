/*
 * Runs the first registration step: the user accepts an agreement overlay, enters a phone number,
 * asks the presenter for a code, then types that code into four single-character boxes. On
 * success, the phone, codeId and code are forwarded to SetPWDActivity. Presenter callbacks hop to
 * the UI thread before touching views. State shared across these steps lives in fields:
 * phoneNumber, codeId and code, plus the flags isInput, isTimerOver and canCheck. Views must be
 * injected in initView before initData configures them, and the presenter must be attached before
 * its first use.
 */
package com.evvinex.youyouwork.activity.enroll_verify_phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityAgreementUser;
import com.evvinex.youyouwork.activity.enroll_set_password.SetPWDActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.RegularUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.toast.Toast;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册页面
 */

@ContentView(R.layout.activity_rrv)
public class EnrollVerifyActivity extends BaseActivity implements EnrollVerifyContract.View{

    @ViewInject(R.id.rrv_input_phone_layout)
    private LinearLayout inputPhoneLayout;
    @ViewInject(R.id.rrv_input_ver_code_layout)
    private LinearLayout inputVerCodeLayout;
    @ViewInject(R.id.rrv_input_layout)
    private LinearLayout inputAllLayout;
    @ViewInject(R.id.rrv_user_agreement)
    private TextView userAgreement;
    @ViewInject(R.id.rrv_input_phone_et)
    private EditText phoneInp;
    @ViewInject(R.id.rrv_delete_input)
    private ImageView deleteInp;
    @ViewInject(R.id.rrv_dialog_hint_layout)
    private LinearLayout hintLayout;
    @ViewInject(R.id.rrv_dialog_hint_disagree)
    private Button hintDisagree;
    @ViewInject(R.id.rrv_dialog_hint_agree)
    private Button hintAgree;
    @ViewInject(R.id.rrv_next_btn)
    private Button nextBtn;
    @ViewInject(R.id.rrv_input_hint)
    private TextView inputHint;
    @ViewInject(R.id.rrv_input_code01)
    private EditText code01;
    @ViewInject(R.id.rrv_input_code02)
    private EditText code02;
    @ViewInject(R.id.rrv_input_code03)
    private EditText code03;
    @ViewInject(R.id.rrv_input_code04)
    private EditText code04;
    @ViewInject(R.id.rrv_timer_btn)
    private Button timerBtn;

    /**
     * True while the phone field is non-empty; the next button acts only when it is set.
     */
    private boolean isInput = false;
    /**
     * Makes the agreement overlay appear only on the first onResume of this instance, so returning
     * from the agreement page does not show it again.
     */
    private boolean isHint = false;
    /**
     * Set only when the resend countdown finishes and cleared when a new code is issued; the
     * resend button does nothing while it is false.
     */
    private boolean isTimerOver = false;

    private EnrollVerifyContract.Presenter presenter;
    /**
     * Captured from the phone field on the next-button click and later sent both to the code check
     * and to SetPWDActivity.
     */
    private String phoneNumber = null;
    /**
     * Returned by the presenter in onReqVerResult; it must be present before checkVerifyCode sends
     * the entered code.
     */
    private String codeId = null;
    private String code = null;

    private LoadingDialog loading_dialog = null;

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter field is assigned only through setPresenter, so this constructor has to
        // call it; otherwise the next line fails with a null presenter.
        new EnrollVerifyPresenter(this);
        presenter.initData(activity,savedInstanceState);

        loading_dialog = new LoadingDialog(activity);
        // Touching outside the loading dialog dismisses it, so the screen cannot get stuck behind
        // a spinner if no callback dismisses it.
        loading_dialog.setCanceledOnTouchOutside(true);

        // Blocking long-press and selection removes the copy/paste menu, so each box only gets
        // characters from typing, which the watchers in editGetFocse handle one at a time.
        code01.setLongClickable(false);
        code01.setTextIsSelectable(false);
        code02.setLongClickable(false);
        code02.setTextIsSelectable(false);
        code03.setLongClickable(false);
        code03.setTextIsSelectable(false);
        code04.setLongClickable(false);
        code04.setTextIsSelectable(false);
    }

    @Override
    protected void loadData() {
        presenter.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isHint){
            isHint = true;
            hintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        // The overlay consumes clicks so that the views under it cannot be tapped while it is
        // visible.
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity,ActivityAgreementUser.class));
            }
        });
        phoneInp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    isInput = true;
                }else{
                    isInput = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When text is present, the delete icon appears and the next button takes its
                // active colours; when the field is empty, both revert.
                if(isInput){
                    deleteInp.setVisibility(View.VISIBLE);
                    nextBtn.setTextColor(Color.WHITE);
                    nextBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.login_click_btn_lightblue));
                }else{
                    deleteInp.setVisibility(View.GONE);
                    nextBtn.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
                    nextBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_light_blue_fillet_bg));
                }
            }
        });
        deleteInp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInp.setText("");
            }
        });
        // Declining the agreement closes the registration screen.
        hintDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hintAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored silently. A number that fails the simple mobile check
                // shows a toast. A valid number starts the request and shows the loading dialog,
                // which a presenter callback later dismisses.
                if(isInput){
                    phoneNumber = phoneInp.getText().toString().trim();
                    if(RegularUtils.isMobileSimple(phoneNumber)){
                        presenter.requestVerCode(phoneNumber);
                        loading_dialog.show();
                        loading_dialog.setText("请稍等...");
                    }else{
                        Toast.makeText(activity,"电话号码输入有误",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        editGetFocse();//输入框功能监听

        timerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend reads the current field text rather than phoneNumber, and it shows no
                // loading dialog.
                if(isTimerOver && RegularUtils.isMobileSimple(phoneInp.getText().toString().trim())){
                    presenter.requestVerCode(phoneInp.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public void setPresenter(EnrollVerifyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stores codeId, switches the UI to code entry on the UI thread, and restarts the countdown.
     * The keyboard is requested 600 ms later for code01, after the posted switch has made that box
     * visible and focused.
     */
    @Override
    public void onReqVerResult(String codeId) {
        this.codeId = codeId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_dialog.dismiss();
                inputHint.setText("请输入验证码");
                inputPhoneLayout.setVisibility(View.GONE);
                inputAllLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
                inputVerCodeLayout.setVisibility(View.VISIBLE);
                code01.requestFocus();
                //计时器
                isTimerOver = false;
                timerBtn.setVisibility(View.VISIBLE);
                timerBtn.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
                // The timer is null only after onDestroy, so this check skips the restart on a
                // destroyed screen.
                if (timer != null) {
                    timer.start();
                }
            }
        });

        //弹起小键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(code01,InputMethodManager.SHOW_FORCED);
            }
        },600);
    }

    @Override
    public void onToastMsg(String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prevents a second verification request while one is pending; checkVerifyCode clears it and
     * onIsRightVerCode sets it again.
     */
    boolean canCheck = true;
    @Override
    public void onIsRightVerCode(final boolean isRight) {
        // Reset before posting, so the user can retry as soon as a wrong code is reported.
        canCheck = true;
        inputHint.post(new Runnable() {
            @Override
            public void run() {
                loading_dialog.dismiss();
                // A correct code passes the three values under the keys "phone", "codeId" and
                // "code", then finishes so Back does not return here. A wrong code only shows a
                // toast and leaves the boxes as they are.
                if(isRight){
                    Intent intent = new Intent(activity, SetPWDActivity.class);
                    intent.putExtra("phone",phoneNumber);
                    intent.putExtra("codeId",codeId);
                    intent.putExtra("code",code);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(activity,"验证码错误，请重新输入",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCheckRegister(final boolean isRegister,final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_dialog.dismiss();
                // An already-registered number gets a single-button dialog whose button closes
                // this screen; otherwise the presenter's message is only toasted.
                if(isRegister){
                    DialogUtils.showOnlyBtnMsg(activity,msg,-1,"去登录",-1,true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }else{
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Counts 61 s in 1 s ticks. The first tick arrives with about 60998 ms left, and 60998 / 1000
     * truncates to 60, so the label starts at "60s" rather than 61.
     */
    private CountDownTimer timer = new CountDownTimer((60 + 1) * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks that arrive while the activity is finishing do not touch its views.
            if (!activity.isFinishing()) {
                timerBtn.setText(((int)millisUntilFinished) / 1000 + "s 后可重发");
            }
        }

        @Override
        public void onFinish() {
            // Restores the request-code label and allows resend by setting isTimerOver.
            timerBtn.setTextColor(activity.getResources().getColor(R.color.main_color_blue));
            timerBtn.setText("获取验证码");
            isTimerOver = true;
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling and nulling stops ticks from reaching a destroyed activity and makes the null
        // checks elsewhere skip the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Wires the four code boxes into a chain. Focus listeners put the cursor after an existing
     * digit, so a new keystroke makes the text two characters long. The text watchers then keep
     * one character per box and move focus forward; the last box triggers the check.
     */
    private void editGetFocse(){
        code01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // setSelection(1) assumes the box holds exactly one character, which the watchers
                // below maintain.
                if(!code01.getText().toString().equals("")){
                    code01.setSelection(1);
                }
            }
        });
        code02.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!code02.getText().toString().equals("")){
                    code02.setSelection(1);
                }
            }
        });
        code03.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!code03.getText().toString().equals("")){
                    code03.setSelection(1);
                }
            }
        });
        code04.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!code04.getText().toString().equals("")){
                    code04.setSelection(1);
                }
            }
        });
        code01.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editCode = s.toString();
                // Clearing a box keeps focus in that box; it does not move back to the previous
                // one.
                if(editCode.length() == 0){
                    code01.requestFocus();
                }else if(editCode.length() == 1){
                    code02.requestFocus();
                    editCode1 = editCode;
                }else if(editCode.length() > 1){
                    String rightCode = (String)editCode.subSequence(0,1);
                    String lastCode = (String)editCode.subSequence(1,2);
                    if(rightCode.equals(lastCode)){
                        code01.setText(rightCode);
                        editCode1 = rightCode;
                    }else{
                        // replace removes every occurrence of the previous character, not only the
                        // first.
                        code01.setText(editCode.replace(editCode1,""));
                        editCode1 = code01.getText().toString();
                    }
                    code02.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code02.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editCode = s.toString();
                if(editCode.length() == 0){
                    code02.requestFocus();
                }else if(editCode.length() == 1){
                    code03.requestFocus();
                    editCode2 = editCode;
                }else if(editCode.length() > 1){
                    String rightCode = (String)editCode.subSequence(0,1);
                    String lastCode = (String)editCode.subSequence(1,2);
                    if(rightCode.equals(lastCode)){
                        code02.setText(rightCode);
                        editCode2 = rightCode;
                    }else{
                        code02.setText(editCode.replace(editCode2,""));
                        editCode2 = code02.getText().toString();
                    }
                    code03.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code03.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editCode = s.toString();
                if(editCode.length() == 0){
                    code03.requestFocus();
                }else if(editCode.length() == 1){
                    code04.requestFocus();
                    editCode3 = editCode;
                }else if(editCode.length() > 1){
                    String rightCode = (String)editCode.subSequence(0,1);
                    String lastCode = (String)editCode.subSequence(1,2);
                    if(rightCode.equals(lastCode)){
                        code03.setText(rightCode);
                        editCode3 = rightCode;
                    }else{
                        code03.setText(editCode.replace(editCode3,""));
                        editCode3 = code03.getText().toString();
                    }
                    code04.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code04.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editCode = s.toString();
                if(editCode.length() == 0){
                    code04.requestFocus();
                }else if(editCode.length() == 1){
                    // The last box triggers the check as soon as it holds one character, even if
                    // an earlier box is still empty.
                    checkVerifyCode();
                    editCode4 = editCode;
                }else if(editCode.length() > 1){
                    String rightCode = (String)editCode.subSequence(0,1);
                    String lastCode = (String)editCode.subSequence(1,2);
                    if(rightCode.equals(lastCode)){
                        code04.setText(rightCode);
                        editCode4 = rightCode;
                    }else{
                        // This setText re-enters with length 1 and calls checkVerifyCode, and then
                        // the call below runs too; canCheck lets only the first of them send a
                        // request.
                        code04.setText(editCode.replace(editCode4,""));
                        editCode4 = code04.getText().toString();
                    }
                    checkVerifyCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The last accepted character in each box, used to strip the old character when a second one
     * is typed over it.
     */
    String editCode1="";
    String editCode2="";
    String editCode3="";
    String editCode4="";

    /**
     * Concatenates the four boxes in order and trims the result. It sends that with the stored
     * phoneNumber and codeId, and locks further checks until onIsRightVerCode answers.
     */
    private void checkVerifyCode(){
        if(!canCheck)
            return;
        canCheck = false;
        code = code01.getText().toString() + code02.getText().toString() +
                code03.getText().toString() + code04.getText().toString();
        code = code.trim();
        presenter.checkVerifyCode(phoneNumber,codeId,code);
        loading_dialog.show();
        loading_dialog.setText("请稍等...");
    }

    /**
     * Base-view hooks that this screen leaves empty.
     */
    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }

    @Override
    public void update_page(String pageName) {

    }

    @Override
    public void quit_app() {

    }
}
