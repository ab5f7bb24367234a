/*
 * Adds the posting-agreement, agree/refuse and apply requests on top of ChangeAgreementModel. All
 * three go through post, which builds a JSON body from the user's token, the device id and one id
 * field, adds status_code and an empty content only when a status code is given, and sends it
 * through HttpDispose under the given method name. A reply counts as success only when its state
 * field is true; otherwise its message goes to onError.
 */
package com.evvinex.youyouwork.activity.check_agreement;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.activity.change_agreement.ChangeAgreementModel;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.AgreementInfo;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadAgreementInfo(apply_id) is ChangeAgreementModel's (DisplayWorkAgreement of an application);
 * the agreement of a job posting, agreeing/refusing (disposeApply) and applying (ApplyStart) post
 * plain JSON the same way.
 */
public class CheckAgreementModel extends ChangeAgreementModel {

    /**
     * Used by post as the Context for the HTTP call.
     */
    private Context context;

    public CheckAgreementModel(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 招工信息的协议
     */
    public void loadAgreementDetails(String hiringId, final ComHandlerListener<AgreementInfo> handlerListener) {
        post("DisplayWorkAgreement", "hiring_id", hiringId, null, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only the data object of the reply reaches the caller, wrapped in AgreementInfo;
                // the other two requests hand over the whole reply.
                handlerListener.onSuccess(new AgreementInfo(result.optJSONObject("data")));
            }

            @Override
            public void onError(String errStr) {
                handlerListener.onError(errStr);
            }
        });
    }

    /**
     * 同意或拒绝协议：result 为状态码
     */
    public void agreeOrRefuseAgreement(String applyId, String result, final ComHandlerListener<JSONObject> handlerListener) {
        post("disposeApply", "apply_id", applyId, result, handlerListener);
    }

    /**
     * 应招：position_id 为招工信息ID，code 为状态码
     */
    public void joinJob(String code, String positionId, final ComHandlerListener<JSONObject> handlerListener) {
        post("ApplyStart", "hiring_id", positionId, code, handlerListener);
    }

    private void post(String method, String idKey, String id, String statusCode, final ComHandlerListener<JSONObject> handlerListener) {
        // If building the body throws, str stays null and the request is still sent with that
        // value.
        String str = null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put(idKey, id);
            // The load call passes null here, so its body carries neither status_code nor content.
            if (statusCode != null) {
                post.put("status_code", statusCode);
                post.put("content", "");
            }
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, method, str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                if (result.optBoolean("state"))
                    handlerListener.onSuccess(result);
                else
                    handlerListener.onError(result.optString("message"));
            }
        });
    }
}
