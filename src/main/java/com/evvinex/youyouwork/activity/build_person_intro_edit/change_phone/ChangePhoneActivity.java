/*
 * Runs a two-stage phone-number change. The user first confirms the current number with a 4-digit
 * SMS code, then enters an 11-digit new number and confirms that number with a second code before
 * the change request goes out. The integer nowStatus drives both the layout (changeStatus) and
 * what the next action does (nextDispose): 1 and 2 belong to the current number, 3 is new-number
 * entry, and 4 and 5 belong to the new number. The presenter makes the network calls and reports
 * back through onGetVarifyCode, onCheckVarifyCode and onChengePhone, which advance the status. A
 * Handler runs a separate resend countdown for each of the two code requests.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.mInterFace;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseActivity implements ChangePhoneContract.View {

    @ViewInject(R.id.page_title)
    private TextView page_title;
    @ViewInject(R.id.page_hint)
    private TextView page_hint;
    @ViewInject(R.id.new_phone_lay)
    private LinearLayout new_phone_lay;
    @ViewInject(R.id.edit_new_phone)
    private EditText edit_new_phone;
    @ViewInject(R.id.delete_phone)
    private Button delete_phone;
    @ViewInject(R.id.send_code_hint1)
    private TextView send_code_hint1;
    @ViewInject(R.id.send_code_hint2)
    private TextView send_code_hint2;

    @ViewInject(R.id.var_code_lay1)
    private LinearLayout var_code_lay1;
    @ViewInject(R.id.var_code_11)
    private EditText var_code_11;
    @ViewInject(R.id.var_code_12)
    private EditText var_code_12;
    @ViewInject(R.id.var_code_13)
    private EditText var_code_13;
    @ViewInject(R.id.var_code_14)
    private EditText var_code_14;
    @ViewInject(R.id.var_code_lay2)
    private LinearLayout var_code_lay2;
    @ViewInject(R.id.var_code_21)
    private EditText var_code_21;
    @ViewInject(R.id.var_code_22)
    private EditText var_code_22;
    @ViewInject(R.id.var_code_23)
    private EditText var_code_23;
    @ViewInject(R.id.var_code_24)
    private EditText var_code_24;
    @ViewInject(R.id.next_btn)
    private Button next_btn;


    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;

    /**
     * Assigned through setPresenter when ChangePhonePresenter is constructed in initData, and null
     * before that.
     */
    private ChangePhoneContract.Presenter presenter;

    /**
     * Countdown tick counters for the two send links. Zero means no countdown is running, and only
     * then does tapping the link request a code.
     */
    private int hint_1=0;
    private int hint_2=0;
    /**
     * Current step, 1 to 5 (see changeStatus). Steps 2 and 5 are set as soon as a code is
     * requested, and onGetVarifyCode steps back if the send fails.
     */
    private int nowStatus = 0;
    /**
     * Code ids taken from the data field of a successful send. Zero means no code has been
     * returned yet for that step, and nextDispose then refuses to check.
     */
    private int codeId_1 = 0;
    private int codeId_2 = 0;


    @Override
    protected void initView() {
        // xUtils fills every @ViewInject field here, so no view field may be touched before
        // initView has run.
        x.view().inject(activity);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter constructor calls setPresenter, so presenter is set before the next line
        // runs. initData must then run because it creates the model that all presenter requests
        // use.
        new ChangePhonePresenter(this);
        presenter.initData(activity, savedInstanceState);

        // The flow always starts by verifying the number already on the account.
        changeStatus(1);

        // Each code-box group gets a callback that advances the flow as the next button would and
        // then hides the soft keyboard. Group 1 serves the current number and group 2 serves the
        // new one.
        new VarCodeUtils().editGetFocse(var_code_11, var_code_12, var_code_13, var_code_14, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String data) {
                nextDispose();
                InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        new VarCodeUtils().editGetFocse(var_code_21, var_code_22, var_code_23, var_code_24, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String data) {
                nextDispose();
                InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void setListener() {
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextDispose();
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the delete button's visibility in step with whether the new-number field has text.
        edit_new_phone.addTextChangedListener(watch);

        send_code_hint1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while countdown 1 is running (hint_1 nonzero), so a new code can be
                // requested only once the countdown has ended.
                if(hint_1==0) {
                    changeStatus(2);
                }
            }
        });
        send_code_hint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard for the new number, using countdown 2.
                if(hint_2==0) {
                    changeStatus(5);
                }
            }
        });
    }


    /**
     * Records the step and updates the screen on the UI thread. Steps 1, 3 and 4 only rearrange
     * views. Steps 2 and 5 keep the current layout and request a code for the account's number or
     * for the entered new number, and the result arrives in onGetVarifyCode.
     */
    private void changeStatus(final int status) {
        nowStatus = status;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 1: {
                        page_title.setText("验证现有手机号");
                        page_hint.setText("请获取验证码后输入进行验证");
                        send_code_hint1.setText("发送验证码");
                        send_code_hint1.setTextColor(Color.parseColor("#2581ea"));
                        new_phone_lay.setVisibility(View.GONE);
                        var_code_lay1.setVisibility(View.VISIBLE);
                        var_code_lay2.setVisibility(View.GONE);
                        break;
                    }
                    case 2:{
                        // The current number comes from the application-wide user data.
                        presenter.getVarifyCode(LTYApplication.userData.getUser_phone());
                        break;
                    }
                    case 3: {
                        page_title.setText("输入新手机");
                        page_hint.setText("请输入您要绑定的新手机号码");
                        new_phone_lay.setVisibility(View.VISIBLE);
                        delete_phone.setVisibility(View.GONE);
                        // Clearing the field also fires the watcher, which keeps the delete button
                        // hidden.
                        edit_new_phone.setText("");
                        var_code_lay1.setVisibility(View.GONE);
                        var_code_lay2.setVisibility(View.GONE);
                        break;
                    }
                    case 4: {
                        page_title.setText("验证新手机");
                        page_hint.setText("请发送验证码到您的新手机进行验证");
                        send_code_hint2.setText("发送验证码");
                        send_code_hint2.setTextColor(Color.parseColor("#2581ea"));
                        new_phone_lay.setVisibility(View.GONE);
                        var_code_lay1.setVisibility(View.GONE);
                        var_code_lay2.setVisibility(View.VISIBLE);
                        // The keyboard opened for typing the new number is closed once the screen
                        // moves on to the code boxes.
                        InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        methodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                        break;
                    }
                    case 5:{
                        // The number sent here passed the 11-character check in nextDispose step
                        // 3.
                        presenter.getVarifyCode(edit_new_phone.getText().toString().trim());
                        break;
                    }
                }
            }
        });

    }


    /**
     * Shows the delete button only while the new-number field is non-empty.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, final int before, int count) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!s.toString().equals("")) {
                        delete_phone.setVisibility(View.VISIBLE);
                    }
                    else {
                        delete_phone.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setPresenter(ChangePhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Handles the next action for the current step. Steps 1 and 4 only remind the user to send a
     * code first, step 3 checks the new number's length, and steps 2 and 5 join the four code
     * boxes and submit them with the matching phone and code id.
     */
    private void nextDispose(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (nowStatus){
                    case 1:{
                        showToast("请先发送验证码!");
                        break;
                    }
                    case 2:{
                        // Each box is trimmed before joining, so an empty box shortens the result.
                        // For example, boxes 1, 2, empty, 4 give "124", length 3, which is
                        // rejected below.
                        String varifySrt = var_code_11.getText().toString().trim()+var_code_12.getText().toString().trim()+var_code_13.getText().toString().trim()+var_code_14.getText().toString().trim();
                        if(varifySrt.length()==4){
                            // Step 2 is entered the moment the send link is tapped, before the
                            // server answers, so codeId_1 can still be zero here.
                            if(codeId_1==0){
                                showToast("请先发送验证码!");
                            }else{
                                presenter.checkVarifyCode(LTYApplication.userData.getUser_phone(),varifySrt,codeId_1);
                            }
                        }else{
                            showToast("请输入4位验证码!");
                        }
                        break;
                    }
                    case 3: {
                        String newPhone = edit_new_phone.getText().toString().trim();
                        // Only the length is checked: any 11 trimmed characters pass.
                        if(newPhone.length()==11){
                            changeStatus(4);
                        }else{
                            showToast("请输入11位有效手机号!");
                        }
                        break;
                    }
                    case 4:{
                        showToast("请先发送验证码!");
                        break;
                    }
                    case 5:{
                        String varifySrt = var_code_21.getText().toString().trim()+var_code_22.getText().toString().trim()+var_code_23.getText().toString().trim()+var_code_24.getText().toString().trim();
                        if(varifySrt.length()==4){
                            if(codeId_2==0){
                                showToast("请先发送验证码!");
                            }else{
                                // The second check pairs the code with the new number and the id
                                // from the second send.
                                presenter.checkVarifyCode(edit_new_phone.getText().toString().trim(),varifySrt,codeId_2);
                            }
                        }else{
                            showToast("请输入4位验证码!");
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Steps nowStatus back by one (2 to 1, or 5 to 4) and steps it forward again only when the
     * response state is "true". A failed send therefore leaves the screen at the step where the
     * send link works. The restored value then chooses which countdown to start and which code-id
     * field stores the returned data.
     */
    @Override
    public void onGetVarifyCode(boolean state, String message, final JSONObject object) {
        nowStatus--;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The object is null when state is false, so it is read only on this branch.
                if(state){
                    if(object.optString("state").equals("true")){
                        nowStatus++;
                        showToast("已发送到您的手机");
                        if(nowStatus==2){
                            // Starts countdown 1, which also blocks further taps on the first send
                            // link until it ends.
                            handler.sendEmptyMessage(1);
                            codeId_1 = object.optInt("data");
                        }else{
                            handler.sendEmptyMessage(2);
                            codeId_2 = object.optInt("data");
                        }
                    }else{
                        showToast("验证码获取失败"+object.optString("message"));
                    }
                }else{
                    showToast("失败"+message);
                }
            }
        });
    }

    /**
     * A confirmed code at step 2 moves on to new-number entry. At step 5 it sends the change
     * request with the entered number and closes the page right away, without waiting for
     * onChengePhone.
     */
    @Override
    public void onCheckVarifyCode(boolean state, String message, final JSONObject object) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state){
                    if(object.optString("state").equals("true")){
                        if(nowStatus==2){
                            changeStatus(3);
                        }else{
                            String newPhone = edit_new_phone.getText().toString().trim();
                            presenter.chengePhone(newPhone);
                            finish();
                        }
                    }else{
                        showToast("验证码获取失败"+object.optString("message"));
                    }
                }else{
                    showToast("失败"+message);
                }
            }
        });
    }

    /**
     * When the response state is "true", copies the trimmed new number into both the phone and the
     * account fields of the application-wide user data. Any other outcome only shows a message.
     */
    @Override
    public void onChengePhone(boolean state, String message, final JSONObject object) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state){
                    if(object.optString("state").equals("true")){
                        showToast("手机号修改成功，以后请用新手机号登录！");
                        String newPhone = edit_new_phone.getText().toString().trim();
                        LTYApplication.userData.setUser_phone(""+newPhone);
                        LTYApplication.userData.setUser_account(""+newPhone);
                        finish();
                    }else{
                        showToast("修改失败："+object.optString("message"));
                    }
                }else{
                    showToast("失败"+message);
                }
            }
        });
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Messages 1 and 2 drive the countdowns for the current and new number
     * independently of each other.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:{
                    // Pending copies are removed first, so only one tick chain exists per
                    // countdown even if a second start message arrives.
                    handler.removeMessages(1);
                    // Each tick shows 60 minus the ticks done and reschedules itself after 999 ms.
                    // With hint_1 at 0 it shows 60, at 59 it shows 1, and when hint_1 reaches 60
                    // it restores the blue resend text and resets to 0, about 60 seconds in all.
                    if(hint_1<60){
                        send_code_hint1.setTextColor(Color.parseColor("#abc0db"));
                        send_code_hint1.setText((60-hint_1)+"秒后可重新发送");
                        ++hint_1;
                        handler.sendEmptyMessageDelayed(1, 999);
                    }else{
                        send_code_hint1.setTextColor(Color.parseColor("#2581ea"));
                        send_code_hint1.setText("重新发送验证码");
                        hint_1=0;
                    }
                    break;
                }
                case 2:{
                    handler.removeMessages(2);
                    // Same countdown as message 1, applied to the new number's send link and
                    // hint_2.
                    if(hint_2<60){
                        send_code_hint2.setTextColor(Color.parseColor("#abc0db"));
                        send_code_hint2.setText((60-hint_2)+"秒后可重新发送");
                        ++hint_2;
                        handler.sendEmptyMessageDelayed(2, 999);
                    }else{
                        send_code_hint2.setTextColor(Color.parseColor("#2581ea"));
                        send_code_hint2.setText("重新发送验证码");
                        hint_2=0;
                    }
                    break;
                }
            }
        }
    };

    /**
     * The remaining base-view callbacks have no effect on this screen.
     */
    @Override
    public void OveryWatchData(JSONObject object) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String messageID) {

    }

    @Override
    public void update_page(String message) {

    }
}
