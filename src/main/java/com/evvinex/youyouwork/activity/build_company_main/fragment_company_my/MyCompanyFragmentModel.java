/*
 * Fetches the selected company's VIP permissions from the server. The request body is built from
 * static LTYApplication session state (token, device id, chosen company, user id), posted as
 * "GetCompanyVipPermisssion", and the response's state flag decides whether the listener gets the
 * whole response or its message.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyFragmentModel {

    private Context context;

    public MyCompanyFragmentModel(Context context) {
        this.context = context;
    }

    /**
     * All values are read from LTYApplication when called, so userToken, userData and
     * chooseCompanyId must already be set; a null userData fails here.
     */
    public void GetCompanyVipPermisssion(final ComHandlerListener<JSONObject> listener) {
        final String jsonData;
        String jsonString = null;
        // If building the JSON throws, the exception is printed and jsonData is passed on as null.
        try {
            jsonString = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonData = jsonString;

        HttpDispose disposer = new HttpDispose();
        disposer.yyHttpPostDefault(context, "GetCompanyVipPermisssion", jsonData, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject data) {
                // A missing or false "state" counts as failure, and optString gives "" when
                // "message" is absent.
                if (data.optBoolean("state")) {
                    listener.onSuccess(data);
                } else {
                    listener.onError(data.optString("message"));
                }
            }

            @Override
            public void httpProgress(int byteContent) {

            }
        });
    }
}
