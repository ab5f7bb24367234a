/*
 * Sends the recommended work list request for one page and reports the reply through a
 * ComHandlerListener.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型层
 */
public class RecommentWorkerFragmentModel {
    private Context context;

    public RecommentWorkerFragmentModel(Context context) {
        this.context = context;
    }

    /**
     * 获取推荐工单列表
     */
    public void getRecommentWorkList(int page, final ComHandlerListener<JSONObject> listener) {
        // The body carries the user token, device id, requested page and selected company id, all
        // read from LTYApplication.
        String sendstr = null;
        try {
            sendstr = new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id()).put("page", page).put("company_id",LTYApplication.chooseCompanyId).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetRecommentWorkList", sendstr, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject rback) {
                // A reply whose state is true goes whole to onSuccess; any other reply passes only
                // its message to onError.
                if (rback.optBoolean("state")) {
                    listener.onSuccess(rback);
                } else {
                    listener.onError(rback.optString("message"));
                }

            }

            @Override
            public void httpProgress(int state) {

            }
        });
    }
}
