/*
 * Collects a start date, an end date and a short work description for a work-history entry and
 * posts them to the server. The two date pickers fill start_date and end_date, which stay empty
 * until a date is chosen. The save button opens a confirm dialog, and only its 确认 answer validates
 * the inputs. It then builds a JSON body with the user's token and device id, encrypts it and
 * sends it as MemberAddWorkHistory. Validation messages and the server's reply reach the user
 * through the toast handler, and a successful save hands result code 888 back to the caller and
 * closes the page.
 */
package com.evvinex.youyouwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity;
import com.evvinex.youyouwork.help.DateChooseView;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class EditSelfHistoryActivity extends Activity {

    Activity activity;

    private Context context;

    private LinearLayout close_this_page;//返回按钮

    private LinearLayout start_date_choose;//开始日期点击区域
    private LinearLayout end_date_choose;//结束日期点击区域

    private TextView start_date_tv;
    private TextView end_date_tv;

    private EditText edit_self_history;//简要工作

    //提交区域
    private TextView save_history_edit;
    /**
     * Recreated on every tap of the save button; the dialog's own callback reads this field to
     * dismiss the dialog that fired it.
     */
    private DialogDoubleBtn dialog;
    /**
     * The what-code the handler recognises; messages carrying any other code are ignored by
     * handleMessage.
     */
    private final int SHOW_TOAST = 159;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        activity=this;
        // FindId looks its views up in this layout, so it has to run after setContentView or every
        // lookup would return null.
        setContentView(R.layout.activity_add_new_selfhistory);

        FindId();

    }

    private void FindId() {
        start_date_choose = (LinearLayout) findViewById(R.id.start_date_choose);
        end_date_choose = (LinearLayout) findViewById(R.id.end_date_choose);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        edit_self_history = (EditText) findViewById(R.id.edit_self_history);
        save_history_edit = (TextView) findViewById(R.id.save_history_edit);

        start_date_tv = (TextView) findViewById(R.id.start_date_tv);
        end_date_tv = (TextView) findViewById(R.id.end_date_tv);
        //点击监听
        onListener();
    }
    /**
     * An empty string means no date has been chosen yet; the save path refuses to send while
     * either field is still empty.
     */
    private String start_date = "";
    private String end_date = "";

    private void onListener() {

        close_this_page.setOnClickListener(v -> finish());

        start_date_choose.setOnClickListener((v) ->
                DateChooseView.ShowDateChooseWindow(activity, "选择开始日期", 2, -1, -1, -1, (dateType, year, month, day) -> {
                    // Year, month and day are joined with hyphens as plain numbers, so
                    // single-digit months and days are not zero-padded.
                    start_date = year + "-" + month + "-" + day;
                    start_date_tv.setText(start_date);
                }));

        end_date_choose.setOnClickListener((v) ->
                DateChooseView.ShowDateChooseWindow(activity, "选择结束日期", 2, -1, -1, -1, (dateType, year, month, day) -> {
                    end_date = year + "-" + month + "-" + day;
                    end_date_tv.setText(end_date);
                }));

        //点击提交
        save_history_edit.setOnClickListener((v) -> {

            // Any answer other than 确认 only dismisses the dialog. Because the body is built inside
            // this callback, it uses the dates and text as they stand when the user confirms.
            dialog = new DialogDoubleBtn(context, dialogText -> {
                if (dialogText.equals("确认")) {

                    JSONObject postJson = new JSONObject();
                    try {
                        postJson = new JSONObject()
                                .put("token", LTYApplication.userToken)
                                .put("deviceid", LTYApplication.userData.getDevice_id());
                        // Each failed check returns from the whole callback, which skips
                        // dialog.dismiss() below, so the confirm dialog stays open while the toast
                        // says what is missing.
                        if(!start_date.equals("")){
                            postJson.put("statdate", start_date);
                        }else{
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请选择开始日期", SHOW_TOAST));
                            return;
                        }

                        if(!end_date.equals("")){
                            postJson.put("enddate", end_date);
                        }else{
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请选择结束日期", SHOW_TOAST));
                            return;
                        }

                        // The trimmed text needs at least two characters: " a " trims to "a" and
                        // is rejected, while "ab" passes. The trimmed form is what gets sent.
                        if(edit_self_history.getText().toString().trim().length()>=2){
                            postJson.put("content", edit_self_history.getText().toString().trim());
                        }else{
                            handler.sendMessage(ToastHelp.GetHandlerMsg("请填写工作内容", SHOW_TOAST));
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The JSON is serialised and then encrypted with the application's shared key;
                    // only the encrypted string is passed to the HTTP call.
                    String postPlain = postJson.toString();
                    String postData = DESHelp.enCodeECB(LTYApplication.bDes_Key, postPlain);

                    activity.runOnUiThread(() -> {
                        // Created on the first submit and reused afterwards. It is non-cancelable,
                        // so the user cannot dismiss it while the request is running.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                        }
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    });

                    new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "MemberAddWorkHistory", postData, false, new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject httpReturnJson) {
                            // Dismissal goes through runOnUiThread so it works whichever thread
                            // delivers the reply.
                            activity.runOnUiThread(()->progressDialog.dismiss());
                            // Only the string "true" in state counts as success; otherwise the
                            // server's message field is toasted and the page stays open for
                            // another attempt.
                            if (httpReturnJson.optString("state").equals("true")) {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("修改成功", SHOW_TOAST));
                                // Code 888 tells the caller a record was added, and it has to be
                                // set before finish() for the caller to receive it.
                                setResult(888);
                                finish();
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(httpReturnJson.optString("message"), SHOW_TOAST));
                            }
                        }

                        @Override
                        public void httpProgress(int progress) {

                        }
                    });

                }
                dialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            //弹窗显示内容
            dialog.setText("保存修改？");
        });
    }

    ProgressDialog progressDialog=null;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TOAST) {
                try {
                    // Toasts are throttled through the application-wide ToastTime: after a toast
                    // at t=0 ms, a message at t=1000 is dropped and one at t=1600 is shown and
                    // resets the stamp.
                    if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                                Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                                LTYApplication.ToastTime = System.currentTimeMillis();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * A back press opens IntroductionEditActivity and closes this page before passing the event
     * on; any other key goes straight to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 是否监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // 跳至IntroductionEditActivity
            intent.setClass(context, IntroductionEditActivity.class);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        // 非返回按钮则不监听
        else
            return super.onKeyDown(keyCode, event);

    }


}
