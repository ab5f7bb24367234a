/*
 * Builds JSON request bodies for three apply-related server actions and posts each one through
 * HttpDispose.yyHttpPostDefault under its own action name. Every body carries the token and device
 * id read from LTYApplication, so both must be set before any call. A reply whose "state" is true
 * goes to the caller's onSuccess as the whole object; any other reply goes to onError with its
 * "message" string. The Context given at construction is reused for every request.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailModel {
    private Context context;

    public JobDetailModel(Context context) {
        this.context = context;
    }

    /**
     * 获取报名详情
     */
    public void loadApplyDetail(String id, ComHandlerListener<JSONObject> handlerListener) {
        // If a put throws, postData stays null and the request below is still sent, with a null
        // body.
        String postData = null;
        try {
            postData = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", id)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetApplydetailInfo", postData, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject o) {
                // optBoolean gives false when "state" is missing or not a boolean, so such a reply
                // counts as an error. optString then gives an empty string if "message" is absent.
                if (o.optBoolean("state")) {
                    handlerListener.onSuccess(o);
                } else {
                    handlerListener.onError(o.optString("message"));
                }
            }
        });
    }

    /**
     * 获取报名按钮
     */
    public void loadApplyButton(String id, ComHandlerListener<JSONObject> handlerListener) {
        String postData = null;
        try {
            postData = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", id)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the same as in loadApplyDetail; only the action name differs.
        new HttpDispose().yyHttpPostDefault(context, "GetAllowApplyActions", postData, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject o) {
                if (o.optBoolean("state")) {
                    handlerListener.onSuccess(o);
                } else {
                    handlerListener.onError(o.optString("message"));
                }
            }
        });
    }

    /**
     * 改变申请状态
     */
    public void changeApplyState(String id, String code, String context_, ComHandlerListener<JSONObject> handlerListener) {
        String postData = null;
        try {
            // hiring_id is always sent as 0, while the caller's code and text go in as status_code
            // and content.
            postData = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", id)
                    .put("hiring_id", 0)
                    .put("status_code", code)
                    .put("content", context_)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "disposeApply", postData, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject o) {
                if (o.optBoolean("state")) {
                    handlerListener.onSuccess(o);
                } else {
                    handlerListener.onError(o.optString("message"));
                }
            }
        });
    }
}
