/*
 * Requests one page of activity-center listings from the server and hands the parsed reply to a
 * listener. getActList builds a JSON body from the app-wide user token and device id plus the
 * given area and page. It posts the body to "GetActivityList" and routes the reply by its "state"
 * flag.
 */
package com.evvinex.youyouwork.activity.build_activity_center;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class ActCenterModel {

    private Context context;

    public ActCenterModel(Context context) {
        this.context = context;
    }

    public void getActList(String area, int page, ComHandlerListener<JSONObject> listener) {
        String mData = null;
        try {
            mData = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("area_id", area)
                    .put("page", page).toString();
        } catch (JSONException e) {
            // On a JSONException mData stays null, and that null is still passed to the post
            // below.
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetActivityList", mData, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jo) {
                // optBoolean yields false when "state" is missing or not a boolean, so such
                // replies go to onError; optString gives an empty string when "message" is absent.
                if (jo.optBoolean("state")) {
                    listener.onSuccess(jo);
                } else {
                    listener.onError(jo.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {
            }
        });
    }

}
