/*
 * Sends the request that fetches the work types the signed-in user follows and passes the reply to
 * a ComHandlerListener. The body carries the token, device id and user id read from
 * LTYApplication, with user_type fixed at 1, and is posted to GetUserFocus through HttpDispose.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class JobFragmentModel {

    private Context context;

    public JobFragmentModel(Context context) {
        this.context = context;
    }

    /**
     * 获取关注的工种
     */
    public void loadFocusList(final ComHandlerListener<JSONObject> json){
        String jsON = null;
        try {
            jsON = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_type", 1)
                    .put("uuid", LTYApplication.userData.getUser_ID()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDisponse = new HttpDispose();
        httpDisponse.yyHttpPostDefault(context, "GetUserFocus", jsON, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                // A reply whose boolean state is true goes whole to onSuccess; otherwise only its
                // message text reaches onError.
                if (result.optBoolean("state")) {
                    json.onSuccess(result);
                } else {
                    json.onError(result.optString("message"));
                }
            }

            @Override
            public void httpProgress(int size) {

            }
        });


    }

}
