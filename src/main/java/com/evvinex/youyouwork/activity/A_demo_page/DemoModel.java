/*
 * Model layer that posts the current user's token, device id and account to the GetMemberInfo
 * endpoint through HttpDispose, and turns the JSON reply into either a success or an error
 * callback on the listener passed in.
 */
package com.evvinex.youyouwork.activity.A_demo_page;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口的 Models 层
 */

public class DemoModel {
    private Context context;

    public DemoModel(Context paramContext){
        this.context = paramContext;

    }

    /**
     * 获取会员信息
     */
    public void loadInfo(final ComHandlerListener<JSONObject> comHandlerListener){
        String postData=null;
        try {
            postData=new JSONObject().put("token",LTYApplication.userToken).put("deviceid",LTYApplication.userData.getDevice_id()).put("account",LTYApplication.userData.getUser_account()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose hp=new HttpDispose();
        // The reply is handled in httpReturn; progress updates from the request are ignored.
        hp.yyHttpPostDefault(context, "GetMemberInfo", postData, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {
                // optBoolean yields false when "state" is missing or not a boolean, so such a
                // reply goes to onError with the reply's "message" text, which is an empty string
                // if absent.
                boolean bs = json.optBoolean("state");
                if(bs){
                    comHandlerListener.onSuccess(json);
                }else{
                    String msg = json.optString("message");
                    comHandlerListener.onError(msg);
                }
            }

            @Override public void httpProgress(int pro) {

            }
        });
    }
}
