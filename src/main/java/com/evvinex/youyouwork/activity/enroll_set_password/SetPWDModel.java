/*
 * Builds the quick-registration request and posts it to the server's "FastMemberRegister" action.
 * It then maps the reply's "state" flag onto the listener's success or error callback. The
 * password is MD5-hashed and the device id is added before the whole JSON is encoded.
 */
package com.evvinex.youyouwork.activity.enroll_set_password;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPWDModel {
    /**
     * Used to read the device id and to issue the HTTP request.
     */
    private Context context;

    public SetPWDModel(Context ctx) {
        this.context = ctx;
    }

    /**
     * 快速注册
     *
     * @param phone 手机号
     * @param password       密码
     * @param codeId         验证码ID
     * @param code           验证码
     * @param recommendCode  推荐码
     * @param handlerListener
     */

    public void quickRegister(String phone, String password, final int codeId,
                              String code, String recommendCode,
                              final HandlerListener<String> handlerListener) {

        String data = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("phone", phone);
            // Only the MD5 digest of the password leaves the device, not the password itself.
            obj.put("pwd", DataDispose.getStringMD5(password));
            obj.put("deviceid", DeviceInfoHelp.getPhoneImei(context));
            obj.put("codeid", codeId);
            obj.put("code", code);
            obj.put("recommend_code", recommendCode);

            data = obj.toString();
            // The whole JSON string is passed through DataHelp.Encode before it is posted.
            data = DataHelp.Encode(data);
        } catch (JSONException e) {
            // If building the JSON throws, data stays null and the request below is still sent
            // with it.
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "FastMemberRegister", data, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject object) {
                        // A reply without a true "state" counts as an error. optString returns an
                        // empty string when there is no "message", and the presenter then
                        // substitutes its own text.
                        if (object.optBoolean("state")) {
                            if (null != handlerListener) {
                                // Success carries no payload, so null is passed.
                                handlerListener.onSuccess(null);
                            }
                        } else {
                            if (null != handlerListener) {
                                handlerListener.onError(object
                                        .optString("message"));
                            }
                        }

                    }

                    @Override
                    public void httpProgress(int values) {

                    }
                });

    }

}
