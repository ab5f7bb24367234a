/*
 * Loads and submits a work agreement, identified by its apply id, through
 * HttpDispose.yyHttpPostDefault, using the session token and device id from LTYApplication. For
 * both requests, a reply whose "state" is true becomes an AgreementInfo built from the reply's
 * "data" object and goes to onSuccess. Any other reply sends its "message" to onError. The two
 * methods are independent and share only the constructor's Context.
 */
package com.evvinex.youyouwork.activity.change_agreement;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.AgreementInfo;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAgreementModel {

    private Context context;

    public ChangeAgreementModel(Context context) {
        this.context = context;
    }

    /**
     * 获取协议信息
     */
    public void loadAgreementInfo(String applyId, final ComHandlerListener<AgreementInfo> handlerListener) {
        String str = null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put("apply_id", applyId);
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "DisplayWorkAgreement", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                // optJSONObject gives null when "data" is absent or not an object, and that value
                // goes straight into the AgreementInfo constructor.
                if (result.optBoolean("state"))
                    handlerListener.onSuccess(new AgreementInfo(result.optJSONObject("data")));
                else
                    handlerListener.onError(result.optString("message"));
            }
        });

    }

    /**
     * 更改协议
     */
    public void upLoadAgreement(AgreementInfo agreementInfo, JSONArray imgs, final ComHandlerListener<AgreementInfo> handlerListener) {
        String str = null;
        try {
            // Copies the agreement's attribute list into a JSONArray one item at a time, in list
            // order; an empty list gives "[]".
            JSONArray value = new JSONArray();
            int len = agreementInfo.getAttribute_list().size();
            for (int i = 0; i < len; i++) {
                value.put(agreementInfo.getAttribute_list().get(i));
            }
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put("apply_id", agreementInfo.getApply_id());
            post.put("work_position", agreementInfo.getWork_position());
            post.put("work_content", agreementInfo.getWork_content());
            post.put("date_type", agreementInfo.getDate_type());
            post.put("pay_type", agreementInfo.getPay_type());
            // The server's pay_money field is filled from the agreement's pay salary, and
            // need_attend from its attended value.
            post.put("pay_money", agreementInfo.getPay_salary());
            post.put("need_attend", agreementInfo.getAttended());
            // attribute and pics go in as JSON text strings rather than nested arrays, so the body
            // carries values such as "attribute":"[...]".
            post.put("attribute", value.toString());
            // imgs must not be null: imgs.toString() would throw NullPointerException, which this
            // JSONException catch does not handle.
            post.put("pics", imgs.toString());
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "ChangeWorkAgreement", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                // The reply's data is wrapped into a new AgreementInfo; the presenter ignores it
                // and only reports success.
                if (result.optBoolean("state"))
                    handlerListener.onSuccess(new AgreementInfo(result.optJSONObject("data")));
                else
                    handlerListener.onError(result.optString("message"));
            }
        });
    }
}
