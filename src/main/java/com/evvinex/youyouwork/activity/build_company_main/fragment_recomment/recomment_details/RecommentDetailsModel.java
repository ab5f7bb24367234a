/*
 * Sends a GetWorkRecomment request with the work id and zero-based page, and reports the reply
 * through a listener.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details;

import android.content.Context;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommentDetailsModel {
    private Context context;
    public RecommentDetailsModel(Context activity){
        this.context = activity;
    }

    public void GetWorkRecomment(int work_id, int page, final ComHandlerListener<JSONObject> listener) {
        String sendObject = null;
        try {
            sendObject = new JSONObject().put("work_id", work_id).put("page", page).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose hd = new HttpDispose();
        hd.yyHttpPostDefault(this.context, "GetWorkRecomment", sendObject, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject reObject) {
                // State true passes the whole reply to onSuccess; anything else passes only the
                // server's message to onError. Progress updates are ignored.
                if (reObject.optBoolean("state")) {
                    listener.onSuccess(reObject);
                } else {
                    listener.onError(reObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
