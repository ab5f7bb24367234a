/*
 * Builds the request bodies for the phone-change flow and posts them through HttpDispose to the
 * main server address with the application's key. Each operation has its own endpoint:
 * SendVerifyCode, CheckPhoneVerifyCode and ChangeUserPhone. Each body is a JSON object passed
 * through DataHelp.Encode before sending. Every response is split on its boolean state field: true
 * passes the whole object to onSuccess, and anything else passes only the message text to onError.
 * Callers therefore receive a response object only for successful calls.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneModel {
    private Context context;

    public ChangePhoneModel(Context context) {
        this.context = context;
    }


    /**
     * The body holds only the phone, so the same call serves both the current number and the new
     * number.
     */
    public void getVerifyCode(String phone, final ComHandlerListener<JSONObject> listener) {
        String body = null;

        try {
            body = new JSONObject()
                    .put("phone", phone)
                    .toString();

            body = DataHelp.Encode(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SendVerifyCode", body, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject object) {
                        if (object.optBoolean("state")) {
                            listener.onSuccess(object);
                        } else {
                            // A message containing 160040 is replaced by a fixed notice that the
                            // number has reached today's SMS sending limit. Every other failure
                            // message passes through unchanged.
                            if (object.optString("message").contains("160040")) {
                                listener.onError("该手机号今天短信发送次数已达上限！");
                            } else {
                                listener.onError("" + object.optString("message"));
                            }
                        }
                    }

                    @Override
                    public void httpProgress(int percentage) {

                    }
                });

    }

    /**
     * The codeid returned by an earlier send is sent along with the code, tying the check to that
     * particular send.
     */
    public void checkVerifyCode(String newPhone, String code, int codeId, final ComHandlerListener<JSONObject> listener) {
        String body = null;

        try {
            body = new JSONObject()
                    .put("phone", newPhone)
                    .put("codeid", codeId)
                    .put("code", code)
                    .toString();

            body = DataHelp.Encode(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "CheckPhoneVerifyCode", body, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject object) {
                        if (object.optBoolean("state")) {
                            listener.onSuccess(object);
                        } else {
                            listener.onError("" + object.optString("message"));
                        }
                    }

                    @Override
                    public void httpProgress(int percentage) {

                    }
                });

    }


    /**
     * The only request here that names the user: it carries the session token, the device id and
     * the user id from application state, together with the new number.
     */
    public void changePhone(String newPhone, final ComHandlerListener<JSONObject> listener) {
        String body = null;

        try {
            body = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .put("phone", newPhone)
                    .toString();

            body = DataHelp.Encode(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "ChangeUserPhone", body, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject object) {
                        if (object.optBoolean("state")) {
                            listener.onSuccess(object);
                        } else {
                            listener.onError("" + object.optString("message"));
                        }
                    }

                    @Override
                    public void httpProgress(int percentage) {

                    }
                });

    }

}
