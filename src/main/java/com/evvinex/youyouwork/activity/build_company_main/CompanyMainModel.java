/*
 * Fetches the current member's info by posting the stored token, device id and account to the
 * GetMemberInfo endpoint, then reports the outcome to a ComHandlerListener.
 */
package com.evvinex.youyouwork.activity.build_company_main;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyMainModel{

    private Context context;

    public CompanyMainModel(Context context){
        this.context = context;
    }

    public void loadInfo(final ComHandlerListener<JSONObject> listener){

        String inputStr = null;
        try {
            inputStr = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetMemberInfo", inputStr, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {
                // optBoolean yields false when "state" is absent, so a reply without it goes to
                // onError. On success the listener receives the whole reply, not a sub-object.
                if (json.optBoolean("state")){

                    listener.onSuccess(json);

                }else {

                    // optString gives an empty string if the reply has no message.
                    listener.onError(json.optString("message"));

                }
            }

            @Override
            public void httpProgress(int current) {

            }
        });

    }
}
