/*
 * Sends three phone-verification requests to the main server: a registration check, a request for
 * a verification code, and a check of a code. Each method builds a small JSON body and passes it
 * through DataHelp.Encode. It then posts it with HttpDispose under a named action, using the
 * application's key and main address. The callback branches on the response's boolean state field
 * and reports to a HandlerListener.
 */
package com.evvinex.youyouwork.activity.enroll_verify_phone;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollVerifyModel {

    private Context context;

    public EnrollVerifyModel(Context context) {
        this.context = context;
    }


    /**
     * onSuccess means the number is not registered and carries the server message. onError carries
     * a ready-made sentence when the number is registered, or null when the request reports
     * failure, which lets callers tell the two cases apart.
     */
    public void verifyPhoneIsRegister(String phoneNumber, final HandlerListener<String> handlerListener) {
        // If building the JSON throws, sendData stays null and the post below still goes out.
        String sendData = null;
        try {
            sendData = new JSONObject().put("phone", phoneNumber).toString();
            sendData = DataHelp.Encode(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "CheckPhoneRegInfo", sendData, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject res) {
                // With no listener there is nobody to report to, so the response is dropped.
                if (handlerListener == null){
                    return;
                }
                if (res.optBoolean("state")) {
                    // A user_reg value of "0" means the phone is free; any other value is treated
                    // as registered.
                    if (res.optJSONObject("data").optString("user_reg").equals("0"))
                    {
                        //没有注册
                        handlerListener.onSuccess(res.optString("message"));
                    } else {
                        //已经注册
                        int regFrom = res.optJSONObject("data").optInt("reg_from");
                        String regFromStr = null;
                        // reg_from picks which application name appears twice in the message; for
                        // example, 1 selects the second of the three names.
                        switch (regFrom) {
                            case 0:
                                regFromStr = "建设管家";
                                break;
                            case 1:
                                regFromStr = "悠悠打工";
                                break;
                            case 2:
                                regFromStr = "用工管家";
                                break;
                        }
                        handlerListener.onError("　　该手机号码已在“" + regFromStr + "”上注册，您可直接使用“" + regFromStr + "”的账号密码进行登录！");
                    }
                } else {
                    // Null rather than text, so the presenter shows its own generic failure
                    // message.
                    handlerListener.onError(null);
                }
            }

            @Override
            public void httpProgress(int precent) {

            }
        });
    }


    public void requestVerifyCode(String phoneNumber, final HandlerListener<String> handlerListener) {
        String sendData = null;
        try {
            sendData = new JSONObject().put("phone", phoneNumber).toString();
            sendData = DataHelp.Encode(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SendVerifyCode", sendData, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject res) {
                if (res.optBoolean("state")) {
                    if (handlerListener != null) {
                        handlerListener.onSuccess(res.optString("data"));
                    }
                } else {
                    if (handlerListener != null) {
                        // The fallback text applies only when the message key is absent, so both
                        // branches pass an existing server message through unchanged and differ
                        // only in that fallback.
                        if (res.optString("message").contains("160040")) {
                            handlerListener.onError(res.optString("message", "该手机号今天短信发送次数已达上限！"));
                        } else {
                            handlerListener.onError(res.optString("message", "发送验证码失败！"));
                        }
                    }
                }
            }

            @Override
            public void httpProgress(int precent) {

            }
        });
    }

    public void checkVerifyCode(String phone, String code_id, String code, final HandlerListener<Boolean> handlerListener) {
        String sendData = null;
        try {
            // Besides the phone, the check sends the code id and the code the user entered.
            sendData = new JSONObject().put("phone", phone).put("codeid", code_id).put("code", code).toString();
            sendData = DataHelp.Encode(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "CheckPhoneVerifyCode", sendData, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject res) {
                // Only the state flag matters here: the listener gets true on success and false
                // otherwise.
                if (res.optBoolean("state")) {
                    if (handlerListener != null) {
                        handlerListener.onSuccess(true);
                    }
                } else {
                    if (handlerListener != null) {
                        handlerListener.onError(false);
                    }
                }
            }

            @Override
            public void httpProgress(int precent) {

            }
        });
    }


}
