/*
 * Builds a request from application-wide session values and posts it as "GetUserFocus", then
 * routes the reply on its boolean "state" to onSuccess with the full JSON or onError with its
 * message.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayWorkerFragmentModel {

    private Context context;
    public DisplayWorkerFragmentModel(Context context) {
        this.context = context;
    }

    /**
     * 获取关注列表
     * @param json
     */
    public void loadFocusList(ComHandlerListener<JSONObject> json){
        // If building the JSON throws, param stays null and the request is still sent with it.
        String param = null;
        try {
            param = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_type", 2)
                    .put("uuid",LTYApplication.chooseCompanyId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetUserFocus", param, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject data) {
                // optBoolean yields false when "state" is missing or not a boolean or
                // "true"/"false" string, so such replies go to onError.
                if (data.optBoolean("state")){
                    json.onSuccess(data);
                }else{
                    json.onError(data.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
