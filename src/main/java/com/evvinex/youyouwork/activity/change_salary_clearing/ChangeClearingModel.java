/*
 * Builds JSON post bodies for three server actions: GetClearingInfo, SendClearingInfo and
 * disposeApply. Each body carries the application-wide user token and device id plus the apply_id.
 * The body is posted through HttpDispose and the reply is routed to the given listener. A reply
 * whose "state" is true goes to onSuccess whole; any other reply goes to onError with its
 * "message".
 */
package com.evvinex.youyouwork.activity.change_salary_clearing;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeClearingModel {
    /**
     * Passed to every HttpDispose post. It is set once, when the presenter's initData builds this
     * model.
     */
    private Context context;

    public ChangeClearingModel(Context context) {
        this.context = context;
    }
    /**
     * 请求结算信息
     *
     * @param apply_id
     * @param handlerListener
     */
    public void loadClearingInfo(String apply_id, final ComHandlerListener<JSONObject> handlerListener) {
        JSONObject postInfo = new JSONObject();
        // If a put throws, the exception is printed rather than rethrown, and postJson is still
        // passed to the post below.
        String postJson = null;
        try {
            postInfo.put("token", LTYApplication.userToken);
            postInfo.put("deviceid", LTYApplication.userData.getDevice_id());
            postInfo.put("apply_id", apply_id);
            postJson = postInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetClearingInfo", postJson, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject returnJson) {
                // optBoolean reads a missing "state" as false, so such a reply counts as failure.
                // Its message may then be "", which the presenter replaces with a default text.
                if (returnJson.optBoolean("state")) {
                    handlerListener.onSuccess(returnJson);
                } else {
                    handlerListener.onError(returnJson.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void upLoadClearingInfo(String apply_id, String total, String reason, final ComHandlerListener<JSONObject> handlerListener) {
        JSONObject postInfo = new JSONObject();
        String postJson = null;
        try {
            postInfo.put("token", LTYApplication.userToken);
            postInfo.put("deviceid", LTYApplication.userData.getDevice_id());
            // The amount string goes out unchanged, e.g. "150", under the key pay_totle.
            postInfo.put("pay_totle", total);
            postInfo.put("pay_reason", reason);
            postInfo.put("apply_id", apply_id);
            postJson = postInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "SendClearingInfo", postJson, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject returnJson) {
                if (returnJson.optBoolean("state")) {
                    handlerListener.onSuccess(returnJson);
                } else {
                    handlerListener.onError(returnJson.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void agreeOrRefuse(String apply_id, String result, ComHandlerListener<JSONObject> handlerListener) {
        JSONObject postInfo = new JSONObject();
        String postJson = null;
        try {
            postInfo.put("token", LTYApplication.userToken);
            postInfo.put("deviceid", LTYApplication.userData.getDevice_id());
            // Besides the status code, hiring_id is always 0 and content always empty for this
            // screen's agree and refuse calls.
            postInfo.put("status_code", result);
            postInfo.put("hiring_id", 0);
            postInfo.put("content", "");
            postInfo.put("apply_id", apply_id);
            postJson = postInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "disposeApply", postJson, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject returnJson) {
                if (returnJson.optBoolean("state")) {
                    handlerListener.onSuccess(returnJson);
                } else {
                    handlerListener.onError(returnJson.optString("message"));
                }
            }

            // Progress updates are ignored; only the final reply matters.
            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
