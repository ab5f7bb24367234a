/*
 * Fetches one company's details from the server and reports the outcome through a
 * ComHandlerListener.
 */
package com.evvinex.youyouwork.activity.build_company_intro;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildCompanyIntroModel {
    private Context context;

    public BuildCompanyIntroModel(Context context) {
        this.context = context;
    }

    /**
     * Sends token, device id and company_id as one JSON string to the GetCompanyDetails action.
     * The reply's state flag decides the path: the whole response goes to onSuccess, otherwise its
     * message goes to onError.
     */
    public void getCompanyInfoDetails(String company_id, ComHandlerListener<JSONObject> listener) {
        JSONObject jsonObject;
        String HttpParams = null;
        try {
            // LTYApplication.userData must already be set, since getDevice_id is called on it
            // here.
            jsonObject = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", company_id);
            HttpParams = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetCompanyDetails", HttpParams, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if (jsonObject.optBoolean("state")) {
                    listener.onSuccess(jsonObject);
                } else {
                    listener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int i) {

            }
        });
    }
}
