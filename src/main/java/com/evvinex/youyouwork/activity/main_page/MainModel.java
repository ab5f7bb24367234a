/*
 * Asks the server whether the logged-in user is verified, sending the app-wide token and this
 * device's IMEI, and reports the returned AuthState string or an error message through a
 * HandlerListener. The context from the constructor is used only to read the device id and to make
 * the HTTP call.
 */
package com.evvinex.youyouwork.activity.main_page;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class MainModel {
    // 上下文对象
    private Context context;

    public MainModel(Context ctx) {
        this.context = ctx;
    }


    public void checkUserIsVerify(HandlerListener<String> handlerListener) {
        // With an empty token no request is sent, and the listener receives the fixed error "token
        // is null" straight away.
        if (StringUtil.isNotEmpty(LTYApplication.userToken)) {
            String postParams = "";
            try {
                postParams =
                        new JSONObject().
                                put("token", LTYApplication.userToken)
                                .put("deviceid", DeviceInfoHelp.getPhoneImei(context))
                                .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPostDefault(context, "CheckUserAuthState", postParams, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject object) {
                    if (handlerListener != null) {
                        // The "state" flag picks the branch. When it is true, AuthState goes to
                        // onSuccess. Anything else, including a missing flag (which optBoolean
                        // reads as false), sends "message" to onError. With a null listener the
                        // reply is dropped.
                        if (object.optBoolean("state")) {
                            handlerListener.onSuccess(object.optString("AuthState"));
                        } else {
                            handlerListener.onError(object.optString("message"));
                        }
                    }
                }

                @Override
                public void httpProgress(int progres) {

                }
            });
        } else{
            if(handlerListener!=null){
                handlerListener.onError("token is null");
            }
        }
    }


}
