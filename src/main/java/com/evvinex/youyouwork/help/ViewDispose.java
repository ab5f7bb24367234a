/*
 * Shared app-wide dialogs and payment helpers: a payment-method dialog that loads a fee breakdown
 * and then starts an Alipay, WeChat or offline payment, a chip row for chosen work types, a
 * push-message alert and a forced-logout notice. Every payment request encrypts the token, device
 * id and apply id with DESHelp and posts it through HttpDispose. Network callbacks hand results to
 * the static handler, which reads the static mcontext and aPayInfo fields. GetPaySxf and
 * getPayInfo set mcontext on entry, so the handler shows toasts and launches Alipay against the
 * context passed most recently.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityOfflinePay;
import com.evvinex.youyouwork.adapter.AdapterPayToChoose;
import com.evvinex.youyouwork.alipay.AlipayHelp;
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的整个APP的一些动作控制方法的封装，比如 支付 登录 选择工种等
 */

public class ViewDispose {

    /**
     * Message code that makes the handler start an Alipay payment with the trade string held in
     * aPayInfo.
     */
    private static final int UPDATE_PAY = 2;
    /**
     * Message code for a throttled toast; the handler reads its text from the "data" key of the
     * message bundle.
     */
    private static final int SHOW_TOAST = 159;
    /**
     * Kept static so a second call to showLoginOut can dismiss the dialog it opened earlier before
     * opening a new one.
     */
    static DialogDoubleBtn loginOutDialog;
    /**
     * Set to the whole fee response each time GetPaySxf gets a state of "true".
     */
    private static JSONObject PaySxf = new JSONObject();
    /**
     * The "data" object of the last successful WeChat trade response, passed on to ShareDispose
     * for payment.
     */
    private static JSONObject wechatpayInfo = new JSONObject();
    /**
     * The click listeners built in choosePayForm dismiss through this field, so it always refers
     * to the dialog that was opened last.
     */
    private static DialogCustom choosePayDialog;
    /**
     * Written by the getPayInfo callback just before UPDATE_PAY is posted, and read when the
     * handler processes that message.
     */
    private static String aPayInfo = "";
    private static DialogCustom messageDialog;
    /**
     * Context used by the handler for toasts and for AlipayHelp; a later call to GetPaySxf or
     * getPayInfo replaces it.
     */
    private static Context mcontext;
    /**
     * Per-instance dialog; the listeners in showPayToChoose read this field when clicked, so they
     * close whatever dialog that instance showed last.
     */
    private DialogCustom dialogcustom;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first initializes
     * this class, and every message below is handled on that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAY:
                    try {
                        // The Alipay result is not shown directly; it is turned into a SHOW_TOAST
                        // message that goes back through this same handler.
                        new AlipayHelp(mcontext, aPayInfo).aliPay(new mInterFace.AliPayResult() {
                            @Override
                            public void AliResult(Map<String, String> result) {
                                    // Only a resultStatus of "9000" counts as success; any other
                                    // status shows the failure text together with the "memo"
                                    // value.
                                    if (result.get("resultStatus").equals("9000")) {
                                        handler.sendMessage(ToastHelp.GetHandlerMsg("支付成功", SHOW_TOAST));
                                    } else {
                                        handler.sendMessage(ToastHelp.GetHandlerMsg("支付失败:" + result.get("memo"), SHOW_TOAST));
                                    }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST:
                    try {
                        // LTYApplication.ToastTime is shared across the app, so this check limits
                        // toasts to one per 1500 ms. Example: last toast at 10000 and now 11000
                        // gives a gap of 1000, so the toast is dropped; at 11600 the gap is 1600,
                        // so it is shown and the time is reset.
                        if (System.currentTimeMillis() - LTYApplication.ToastTime > (1500)) {
                            Toast.makeText(mcontext, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime=System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 让editText自动弹出键盘
     *
     * @param editText editText
     */
    public static void showSoftInputFromWindow(EditText editText) {
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        // requestFocus only works on a focusable view, which is why the two focus flags are set
        // first; the touch-mode call also takes focus while the device is in touch mode.
        editText.requestFocusFromTouch();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) editText
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, and toggleSoftInput
        // does not target this particular view.
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        // The caret goes to the length of the trimmed text. For "ab  " that is 2, which places it
        // before the trailing spaces; for " ab" it is also 2, which places it between a and b.
        editText.setSelection(editText.getText().toString().trim().length());
    }

    /**
     * Reuses the work-type dialog layout as a single-choice list from AdapterPayToChoose. Close
     * and cancel only dismiss the dialog. Tapping a row first passes the position and row map to
     * the optional listener, then closes the dialog.
     */
    public void showPayToChoose(Context mcontext, String title, OnListener.OnItemClickListener<HashMap<String, String>> onItemClickListener) {
        View dialogView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_fast_work, null);
        TextView choose_type_title = (TextView) dialogView.findViewById(R.id.choose_type_title);
        LinearLayout cancel_btn = (LinearLayout) dialogView.findViewById(R.id.cancel_btn);
        LinearLayout sure_btn = (LinearLayout) dialogView.findViewById(R.id.sure_btn);
        View close_this_dialog = dialogView.findViewById(R.id.close_this_dialog);
        ListView workTypeList = (ListView) dialogView.findViewById(R.id.work_type_list);
        choose_type_title.setText(StringUtil.isNotEmpty(title) ? title : "");
        close_this_dialog.setOnClickListener(v -> {
            dialogcustom.dismiss();
        });
        // INVISIBLE rather than GONE, so the hidden confirm button still takes its space and the
        // layout keeps its shape.
        sure_btn.setVisibility(View.INVISIBLE);
        cancel_btn.setOnClickListener(v -> {
            dialogcustom.dismiss();
        });
        AdapterPayToChoose adapter = new AdapterPayToChoose(mcontext);
        workTypeList.setAdapter(adapter);
        adapter.setOnItemClickListener((position, value) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, value);
            }
            dialogcustom.dismiss();
        });
        // Assigned before show(), so the click listeners above always find a dialog to dismiss.
        dialogcustom = new DialogCustom(mcontext, dialogView);
        dialogcustom.setCanceledOnTouchOutside(true);
        dialogcustom.show();
    }

    /**
     * 选择器之主要的职业
     *
     * @param mcontext  mcontext
     * @param listData  listData
     * @param layout    layout
     * @param onclickit onclickit
     */
    public void chooseWorkType(Context mcontext, ArrayList<String> listData, ItAutoLinearlayout layout, mInterFace.ClickWorkTypeItem onclickit) {
        // Rebuilds the layout with one chip per type id in listData. Each chip shows the name
        // looked up from LTYApplication.workType and carries the id as its tag.
        String typeName;
        Log.e("", "选择的" + listData.toString());

        // Clears the old chips so that calling this again with a new list replaces the row instead
        // of adding to it.
        layout.removeAllViews();
        for (int i = 0; i < listData.size(); i++) {
            final View view = LayoutInflater.from(mcontext).inflate(R.layout.fast_choose_text, null);
            TextView work_type_tv = (TextView) view.findViewById(R.id.work_type_tv);
            Button work_type_btn = (Button) view.findViewById(R.id.work_type_btn);
            work_type_btn.setTag(listData.get(i));
            typeName = "";
            // Linear search over all known types, with no break: if several entries match, the
            // last one wins, and an id with no match shows an empty label.
            for (WorkTypeContent mWorkTypeContent : LTYApplication.workType) {
                if (mWorkTypeContent.getTypeId().equals(listData.get(i))) {
                    typeName = mWorkTypeContent.getType();
                }
            }
            view.setTag(listData.get(i));
            work_type_tv.setText(typeName);
            layout.addView(view);
            // Tapping a chip reports position -1, the unchanged list and the tapped id as a
            // string.
            view.setOnClickListener(v -> onclickit.onclick(-1, listData, v.getTag() + ""));
            // The delete button reports a new list without its id and an empty selection. Every
            // equal id is removed, so ["3","5","3"] becomes ["5"].
            work_type_btn.setOnClickListener(v -> {
                ArrayList<String> newlist = new ArrayList<>();
                for (String typeId : listData) {
                    if (!typeId.equals(v.getTag())) {
                        newlist.add(typeId);
                    }
                }
                onclickit.onclick(-1, newlist, "");
            });
        }
    }


    /**
     * Opens the payment dialog at once with no method marked and the pay area hidden; the fee text
     * arrives later from GetPaySxf. The mark that is visible when the pay button is tapped decides
     * which payment path runs.
     */
    private static void choosePayForm(Activity mcontext, String hiringId) {
        View dialogView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_choosepayview, null);
        Button close_dialog = (Button) dialogView.findViewById(R.id.close_dialog);
        LinearLayout choose_apay_lay = (LinearLayout) dialogView.findViewById(R.id.choose_apay_lay);
        LinearLayout choose_offline_lay = (LinearLayout) dialogView.findViewById(R.id.choose_offline_lay);
        ImageView choose_apay_img = (ImageView) dialogView.findViewById(R.id.choose_apay_img);
        ImageView choose_offline_img = (ImageView) dialogView.findViewById(R.id.choose_offline_img);
        RelativeLayout choose_pay_bg = (RelativeLayout) dialogView.findViewById(R.id.choose_pay_bg);
        LinearLayout pay_info_lay = (LinearLayout) dialogView.findViewById(R.id.pay_info_lay);
        LinearLayout choose_wechat_lay = (LinearLayout) dialogView.findViewById(R.id.choose_wechat_lay);
        ImageView choose_wechat_img = (ImageView) dialogView.findViewById(R.id.choose_wechat_img);
        TextView pay_salary_intro = (TextView) dialogView.findViewById(R.id.pay_salary_intro);
        TextView pay_work_salary_btn = (TextView) dialogView.findViewById(R.id.pay_work_salary_btn);
        TextView pay_fees_intro = (TextView) dialogView.findViewById(R.id.pay_fees_intro);
        TextView total_pay_money = (TextView) dialogView.findViewById(R.id.total_pay_money);
        GetPaySxf(mcontext, hiringId, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject dataInfo) {
                // The HTTP callback may arrive off the main thread, so the views are updated
                // through runOnUiThread.
                mcontext.runOnUiThread(() -> {
                        // optBoolean accepts either a JSON true or the string "true".
                        if (dataInfo.optBoolean("state")) {
                            DecimalFormat df = new DecimalFormat("#.##");
                            String aPayIntroduce = "";
                            Double totalMoney = 0.00;

                            aPayIntroduce = aPayIntroduce + "本次服务将会收取您一定的手续费用，具体收费内容如下：\n";
                            // If "total_money" is missing, optDouble yields NaN, which then passes
                            // into both the text and the total below.
                            aPayIntroduce = aPayIntroduce + "实际工资收入为：" + dataInfo.optJSONObject("data").optDouble("total_money") + "元\n";
                            aPayIntroduce = aPayIntroduce + dataInfo.optJSONObject("data").optJSONObject("1").optString("sxf_descript") + "\n";
                            aPayIntroduce = aPayIntroduce + dataInfo.optJSONObject("data").optJSONObject("2").optString("sxf_descript") + "\n";
                            // Total = fee "1" money + wage + fee "2" money. Example: 2.5 + 100 +
                            // 0.6 = 103.1; "#.##" keeps at most two decimals and drops trailing
                            // zeros, so it shows "103.1元".
                            totalMoney = dataInfo.optJSONObject("data").optJSONObject("1").optDouble("money") + dataInfo.optJSONObject("data").optDouble("total_money") + dataInfo.optJSONObject("data").optJSONObject("2").optDouble("money");
                            aPayIntroduce = aPayIntroduce + "共支付金额为:" + df.format(totalMoney) + "元";
                            total_pay_money.setText(df.format(totalMoney) + "元");
                            pay_salary_intro.setText(aPayIntroduce);
                        } else {
                            // When the fee query fails, the user is told they can still pay and
                            // the total is left unfilled.
                            pay_salary_intro.setText("获取手续费详情失败，但是您可以继续完成支付。不会影响您的支付金额以及记录！");
                        }
                });
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
        // Starting state: the fee details are collapsed, the pay area is hidden and no method mark
        // is shown.
        pay_salary_intro.setVisibility(View.GONE);
        pay_info_lay.setVisibility(View.GONE);
        choose_apay_img.setVisibility(View.INVISIBLE);
        choose_wechat_img.setVisibility(View.INVISIBLE);
        choose_offline_img.setVisibility(View.INVISIBLE);

        // The fee-details link switches the breakdown text between visible and gone.
        pay_fees_intro.setOnClickListener(v -> {
            if (pay_salary_intro.getVisibility() == View.VISIBLE) {
                pay_salary_intro.setVisibility(View.GONE);
            } else {
                pay_salary_intro.setVisibility(View.VISIBLE);
            }
        });

        choose_pay_bg.setOnClickListener(v -> {
            try {
                choosePayDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The WeChat option leaves the fee text as it is, while the Alipay and offline options
        // below collapse it.
        choose_wechat_lay.setOnClickListener(v -> {
            choose_apay_img.setVisibility(View.INVISIBLE);
            choose_wechat_img.setVisibility(View.VISIBLE);
            choose_offline_img.setVisibility(View.INVISIBLE);
            pay_info_lay.setVisibility(View.VISIBLE);
            pay_work_salary_btn.setText("付款");
        });
        choose_apay_lay.setOnClickListener(v -> {
            pay_salary_intro.setVisibility(View.GONE);
            choose_apay_img.setVisibility(View.VISIBLE);
            choose_wechat_img.setVisibility(View.INVISIBLE);
            choose_offline_img.setVisibility(View.INVISIBLE);
            pay_info_lay.setVisibility(View.VISIBLE);
            pay_work_salary_btn.setText("付款");
        });
        choose_offline_lay.setOnClickListener(v -> {
            pay_salary_intro.setVisibility(View.GONE);
            choose_apay_img.setVisibility(View.INVISIBLE);
            choose_wechat_img.setVisibility(View.INVISIBLE);
            choose_offline_img.setVisibility(View.VISIBLE);
            pay_info_lay.setVisibility(View.VISIBLE);
            // The offline option relabels the action button to uploading a payment voucher instead
            // of paying.
            pay_work_salary_btn.setText("上传凭证");
        });
        close_dialog.setOnClickListener(v -> {
            try {
                choosePayDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        pay_work_salary_btn.setOnClickListener(v -> {
            // Checks the Alipay mark first, then the WeChat mark; if neither is visible, the
            // offline-payment screen opens.
            if (choose_apay_img.getVisibility() == View.VISIBLE) {
                getPayInfo(mcontext, hiringId);
            } else if (choose_wechat_img.getVisibility() == View.VISIBLE) {
                getWechatPayInfo(mcontext, hiringId);
            } else {
                Intent intent = new Intent();
                intent.setClass(mcontext, ActivityOfflinePay.class);
                Bundle bundle = new Bundle();
                // ActivityOfflinePay receives isCheck=false and the hiring id under "apply_id".
                bundle.putBoolean("isCheck", false);
                bundle.putString("apply_id", hiringId);
                intent.putExtras(bundle);
                mcontext.startActivity(intent);
            }
            // The dialog closes right after the request is sent or the activity is started;
            // results come back later through callbacks.
            choosePayDialog.dismiss();
        });
        choosePayDialog = new DialogCustom(mcontext, dialogView);
        choosePayDialog.setCanceledOnTouchOutside(true);
        choosePayDialog.show();
    }

    /**
     * Posts the encrypted token, device id and apply id to "GetPaySxf". Every response goes to the
     * caller first; after that, a state of "true" caches the response and any other state toasts
     * its "message". If encryption or JSON building throws, the error is only printed and the
     * caller is never called back.
     */
    public static void GetPaySxf(Context mcontext, String hiringId, HttpLib.httpInterface httpInterface) {
        ViewDispose.mcontext = null;
        // Sets the context the handler will use for the failure toast below.
        ViewDispose.mcontext = mcontext;
        HttpDispose mHttpDispose;
        String byte_enJsonInfo;
        try {
            byte_enJsonInfo = DESHelp.enCodeECB(LTYApplication.bDes_Key, new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", hiringId)
                    .toString());
            mHttpDispose = new HttpDispose();
            mHttpDispose.yyHttpPost(mcontext, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetPaySxf", byte_enJsonInfo, false,
                    new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject dataInfo) {
                            httpInterface.httpReturn(dataInfo);
                            if (dataInfo.optString("state").equals("true")) {
                                PaySxf = dataInfo;
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(dataInfo.optString("message"), SHOW_TOAST));
                            }
                        }

                        @Override
                        public void httpProgress(int progress) {
                            // Progress updates are passed straight through to the caller.
                            httpInterface.httpProgress(progress);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行支付宝支付
     *
     * @param mcontext
     * @param hiringId
     */
    public static void getPayInfo(Context mcontext, String hiringId) {
        // Sends the same encrypted fields to "GetAliPayTradeInfo". On success the trade string is
        // stored and UPDATE_PAY is posted, so the Alipay call starts from the handler's thread
        // with the context stored here.
        ViewDispose.mcontext = null;
        ViewDispose.mcontext = mcontext;
        HttpDispose mHttpDispose;
        String byte_enJsonInfo;
        try {
            byte_enJsonInfo = DESHelp.enCodeECB(LTYApplication.bDes_Key, new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", hiringId)
                    .toString());
            mHttpDispose = new HttpDispose();
            mHttpDispose.yyHttpPost(mcontext, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetAliPayTradeInfo", byte_enJsonInfo, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject dataInfo) {
                    if (dataInfo.optString("state").equals("true")) {
                        // Must be stored before the message is sent, because the handler reads
                        // aPayInfo when it processes UPDATE_PAY.
                        aPayInfo = dataInfo.optString("data");
                        handler.sendEmptyMessage(UPDATE_PAY);
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg(dataInfo.optString("message"), SHOW_TOAST));
                    }
                }

                @Override
                public void httpProgress(int progress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行微信支付
     *
     * @param context
     * @param hiringId
     */
    public static void getWechatPayInfo(Activity context, String hiringId) {
        // Sends the encrypted fields to "GetWechatPayTradeInfo". Unlike the Alipay path, it does
        // not touch mcontext, and a response whose state is not "true" is ignored without a toast.
        HttpDispose mHttpDispose;
        String byte_enJsonInfo;
        try {
            byte_enJsonInfo = DESHelp.enCodeECB(LTYApplication.bDes_Key, new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", hiringId)
                    .toString());
            mHttpDispose = new HttpDispose();
            mHttpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetWechatPayTradeInfo", byte_enJsonInfo, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject dataInfo) {
                    if (dataInfo.optString("state").equals("true")) {
                        wechatpayInfo = dataInfo.optJSONObject("data");
                        // Registers LTYApplication.WxAppId through ShareDispose before handing
                        // over the trade data, and does both on the UI thread of the given
                        // activity.
                        context.runOnUiThread(() -> {
                            ShareDispose mShareDispose;
                            mShareDispose = new ShareDispose();
                            mShareDispose.regToWx(context, LTYApplication.WxAppId);
                            mShareDispose.payForWechat(wechatpayInfo);
                        });
                    }
                }

                @Override
                public void httpProgress(int progress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a push payload in three layers: msgInfo is JSON, its "extras" value is JSON text, and
     * that object's "content" value is JSON text again. If either nested value is missing or
     * invalid, JSONException is thrown before any dialog is built. Any dialog still showing is
     * closed first.
     */
    public void showMessageDialog(Activity mcontext, String msgInfo) throws JSONException {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_message_alert, null);
        TextView dialog_message_title = (TextView) dialogView.findViewById(R.id.dialog_message_title);
        TextView dialog_message_content = (TextView) dialogView.findViewById(R.id.dialog_message_content);
        Button dialog_message_btn1 = (Button) dialogView.findViewById(R.id.dialog_message_btn1);
        Button dialog_message_btn2 = (Button) dialogView.findViewById(R.id.dialog_message_btn2);
        JSONObject jsonObject = new JSONObject(msgInfo);
        JSONObject jsonObject_1 = new JSONObject(jsonObject.optString("extras"));
        JSONObject jsonObject_json = new JSONObject(jsonObject_1.optString("content"));

        String msg_content = jsonObject.optString("msg_content");
        // Shows msg_content when it is not blank; otherwise shows "[title]desc" built from the
        // content object, e.g. "[Painter]Tomorrow 9am".
        dialog_message_content.setText((msgInfo != null && msg_content.trim().length() != 0) ? msg_content : "[" + jsonObject_json.optString("hiring_title") + "]" + jsonObject_json.optString("desc"));
        dialog_message_btn1.setOnClickListener(v -> {
            messageDialog.dismiss();
        });

        // The second button closes the dialog and then opens the page for the "apply_id" taken
        // from the content object.
        dialog_message_btn2.setOnClickListener(v -> {
            messageDialog.dismiss();
            clickMessageDispose(mcontext, jsonObject_json.optString("apply_id"));
        });

        messageDialog = new DialogCustom(mcontext, dialogView);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.show();
    }

    public void clickMessageDispose(Activity mcontext, String hiringId) {
        ApplyPageController mApplyPageController = new ApplyPageController();
        // Delegates navigation to ApplyPageController with an empty second argument and the hiring
        // id.
        mApplyPageController.jumpPage(mcontext,"",hiringId);
    }


    /**
     * Runs on the UI thread: it clears the saved login info and token, resets the in-memory user
     * and token, notifies observers, and then shows a single-button expired-login notice. The
     * dialog and saved preferences use LTYApplication.topActivity, not the activity that was
     * passed in.
     */
    public void showLoginOut(Activity micontext) {
        micontext.runOnUiThread(() -> {
            if (loginOutDialog != null && loginOutDialog.isShowing()) {
                loginOutDialog.dismiss();
            }
            try {
                SharedPreferencesHelp.saveDataString(LTYApplication.topActivity, "User_Login_Info", "Login_Info", "");
                SharedPreferencesHelp.saveDataString(LTYApplication.topActivity, "User_Login_Info", "Token", "");
                LTYApplication.userData = new UserData();
                LTYApplication.userToken = "";
                // Observers registered under this key are told that the login state changed, so
                // their pages can refresh after the logout.
                Watched.updataPage("com.update.userlogin.state.");

                // The dialog's only action closes it; nothing else happens after the user
                // confirms.
                loginOutDialog = new DialogDoubleBtn(LTYApplication.topActivity, val -> {
                    loginOutDialog.dismiss();
                });
                loginOutDialog.setCanceledOnTouchOutside(true);
                loginOutDialog.show();
                loginOutDialog.setOnlyBtn();
                loginOutDialog.setText("对不起，登录信息已过期，请重新登录！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

}
