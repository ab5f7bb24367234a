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
 * loadAgreementInfo(apply_id) is ChangeAgreementModel's (DisplayWorkAgreement); agreeing/refusing
 * (disposeApply) and applying (ApplyStart) post plain JSON the same way.
 */
public class CheckAgreementModel extends ChangeAgreementModel {

    private Context context;

    public CheckAgreementModel(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 协议详情：同一个协议（DisplayWorkAgreement）
     */
    public void loadAgreementDetails(String agreementId, final ComHandlerListener<AgreementInfo> handlerListener) {
        loadAgreementInfo(agreementId, handlerListener);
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
        String str = null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put(idKey, id);
            post.put("status_code", statusCode);
            post.put("content", "");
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
