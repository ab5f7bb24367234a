/*
 * Builds JSON request bodies holding the user token, device id and apply_id, and posts them
 * through HttpDispose. The reply's state flag decides whether the listener's onSuccess or onError
 * is called. doBothLocation posts to a fixed endpoint and wraps the data object into a
 * WorkBothInfo. btnClickRequest posts to an endpoint the caller supplies, with the button's status
 * code, and hands back the raw data object.
 */
package com.evvinex.youyouwork.activity.my_job_state;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.WorkBothInfo;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的职位状态（逻辑）
 */
public class MyJobStateModel {
    /**
     * Passed to HttpDispose for each request.
     */
    private Context context;

    public MyJobStateModel(Context context) {
        this.context = context;
    }
    /**
     * 获取位置信息（双方）
     */
    public void doBothLocation(String apply_id, final ComHandlerListener<WorkBothInfo> handlerListener) {
        // If building the JSON throws, the exception is only printed and jsonHttp is still null
        // when posted.
        String jsonHttp = null;
        try {
            JSONObject json = new JSONObject();
            json.put("token", LTYApplication.userToken);
            json.put("deviceid", LTYApplication.userData.getDevice_id());
            json.put("apply_id", apply_id);

            jsonHttp = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        // Posts to the DisplayWorkUserPosition endpoint; httpReturn receives the parsed reply.
        httpDispose.yyHttpPostDefault(context, "DisplayWorkUserPosition", jsonHttp, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject json) {
                // Without a listener the reply is dropped.
                if (handlerListener == null) {
                    return;
                }
                // A missing state field reads as false and takes the error path.
                boolean state = json.optBoolean("state");
                if (state) {
                    JSONObject myData = json.optJSONObject("data");
                    //初始化数据
                    WorkBothInfo workBothInfo = new WorkBothInfo(myData);
                    handlerListener.onSuccess(workBothInfo);
                } else {
                    String msg = json.optString("message");
                    // An empty server message is replaced by a fixed failure text, so onError
                    // never receives an empty string here.
                    msg = StringUtil.isNotEmpty(msg) ? msg : "获取位置信息失败";
                    handlerListener.onError(msg);
                }
            }
        });
    }
    /**
     * 按钮点击请求
     */
    public void btnClickRequest(String apply_id,String url,String status_code,final ComHandlerListener<JSONObject> handlerListener) {
        String jsonHttp = null;
        try {
            JSONObject json = new JSONObject();
            json.put("token", LTYApplication.userToken);
            json.put("deviceid", LTYApplication.userData.getDevice_id());
            json.put("apply_id", apply_id);
            // content and hiring_id are always sent empty; only status_code changes with the
            // pressed button.
            json.put("content", "");
            json.put("hiring_id", "");
            json.put("status_code", status_code);//状态码

            jsonHttp = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        // The endpoint path comes from the caller instead of being fixed.
        httpDispose.yyHttpPostDefault(context, url, jsonHttp, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject json) {
                if (handlerListener == null) {
                    return;
                }
                boolean state = json.optBoolean("state");
                if (state) {
                    JSONObject myData = json.optJSONObject("data");
                    handlerListener.onSuccess(myData);
                } else {
                    String msg = json.optString("message");
                    // Unlike doBothLocation, an empty message is passed on unchanged.
                    handlerListener.onError(msg);
                }
            }
        });
    }
}
