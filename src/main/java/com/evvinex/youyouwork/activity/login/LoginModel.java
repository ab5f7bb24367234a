/*
 * Sends a login request and reports its outcome. It builds a JSON body with the account, the
 * password run through DataDispose.getStringMD5, the device ID and device type 1. The body is
 * encoded with DataHelp.Encode and posted as "MemberLogin" through HttpDispose. The reply's
 * "state" field decides which callback of the caller's HandlerListener is invoked.
 */
package com.evvinex.youyouwork.activity.login;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

/**
 * MVP中的Model类，负责发起登录请求，结果通过回调返回。
 */
public class LoginModel {
    private Context context = null;

    public LoginModel(Context data) {
        context = data;
    }

    public void doLogin(final String username,
                        final String password,
                        final HandlerListener<JSONObject> handlerListener) {
        // If building or encoding the body throws, the stack trace is printed and the request is
        // still sent with whatever value virtual held when the exception occurred.
        String virtual = "";
        String deviceId = DeviceInfoHelp.getPhoneImei(context);
        try {
            JSONObject object = new JSONObject();
            object.put("account", username);
            object.put("pwd", DataDispose.getStringMD5(password));
            object.put("deviceid", deviceId);
            object.put("device_type", 1);
            virtual = object.toString();
            virtual = DataHelp.Encode(virtual);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(context,
                false,
                LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                "MemberLogin",
                virtual,
                false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject data) {
                        // optBoolean returns false when "state" is missing, so such replies go to
                        // onError.
                        boolean state = data.optBoolean("state");
                        if (state) {
                            // A null listener is allowed; the reply is then simply discarded.
                            if (handlerListener != null) handlerListener.onSuccess(data);
                        } else {
                            if (handlerListener != null) handlerListener.onError(data);
                        }
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }
}
