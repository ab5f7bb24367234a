/*
 * Sends the job details screen's three server requests: fetch a job, add it to favourites and
 * remove a favourite. Each builds a JSON body with the global user token and device id and posts
 * it through HttpDispose under an action name. Each then reports back through a
 * ComHandlerListener: onSuccess with the whole reply when state is true, otherwise onError with
 * the reply's message. No state is kept apart from the context used for posting.
 */
package com.evvinex.youyouwork.activity.build_work_details;

import android.content.Context;
import android.util.Log;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildJobDetailsModel {
    /**
     * Used only to post requests.
     */
    private Context context;

    public BuildJobDetailsModel(Context context) {
        this.context = context;
    }

    /**
     * get job details
     */
    public void loadJobDetails(int jobId, ComHandlerListener<JSONObject> listener) {
        // If the JSON cannot be built, params stays null and the request is still posted.
        String params = null;
        try {
            params = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("id", jobId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("YoYoWork","request data：id="+jobId);
        new HttpDispose().yyHttpPostDefault(context, "GetWorkInfoDetails", params, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(final JSONObject dataReturn) {
                Log.i("YoYoWork","JobDetail："+dataReturn.toString());
                // A reply without state counts as failure, because optBoolean then returns false.
                // onError receives an empty string when message is also missing.
                if (dataReturn.optBoolean("state")){
                    listener.onSuccess(dataReturn);
                }else {
                    listener.onError(dataReturn.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });

    }

    /**
     * add favrites
     */
    public void addFavrites(int jobId, ComHandlerListener<JSONObject> listener) {
        String params = null;
        try {
            params = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("id", jobId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "AddFavoritesWork", params, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(final JSONObject dataReturn) {
                if (dataReturn.optBoolean("state")){
                    listener.onSuccess(dataReturn);
                }else {
                    listener.onError(dataReturn.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * cancel collection
     */
    public void removeFavrites(int id, ComHandlerListener<JSONObject> listener) {

        // Removal sends the id wrapped in an array, so id 42 goes out as "id":[42], while the
        // other two requests send a bare number.
        JSONArray favrites_id = new JSONArray();
        try {
            favrites_id.put(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = null;
        try {
            params = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("id", favrites_id)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "DelFavoritesWork", params, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(final JSONObject dataReturn) {
                if (dataReturn.optBoolean("state")){
                    listener.onSuccess(dataReturn);
                }else {
                    listener.onError(dataReturn.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
