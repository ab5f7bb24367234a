/*
 * Sends the two payment-proof requests through HttpDispose and turns each reply into a
 * ComHandlerListener call. Each body carries the session token and device id from LTYApplication
 * plus one key. The reply's boolean "state" chooses between onSuccess, which receives the whole
 * response object, and onError, which receives its "message" field.
 */
package com.evvinex.youyouwork.activity.check_pay_prove;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayProveModel{

    /**
     * Kept from construction and passed to every HttpDispose post.
     */
    private Context context;

    public CheckPayProveModel(Context cts){
        this.context = cts;
    }

    public void loadPayProveInfo(String apply_id, ComHandlerListener<JSONObject> handlerListener){
        String json = null;

        try {
            // For apply_id "12" the body is an object with token, deviceid and apply_id "12",
            // serialized to a string.
            json = (new JSONObject())
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id",apply_id)
                    .toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        // The apply id goes to the DisplayPayProve endpoint, whose reply is where the activity
        // reads pay_type, pay_sn and pay_pics.
        httpDispose.yyHttpPostDefault(this.context, "DisplayPayProve", json, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // A missing state counts as false, so the reply goes to onError; a missing message
                // arrives as an empty string.
                if(jsonObject.optBoolean("state")){
                    handlerListener.onSuccess(jsonObject);
                } else {
                    handlerListener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void displayPayProve(String trans_sn, ComHandlerListener<JSONObject> handlerListener){
        String json = null;

        try {
            json = (new JSONObject())
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("trans_sn",trans_sn)
                    .toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        // The transaction serial goes to GetMemberWalletTransInfo, and success and failure are
        // split on state in the same way as in loadPayProveInfo.
        httpDispose.yyHttpPostDefault(this.context, "GetMemberWalletTransInfo", json, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")){
                    handlerListener.onSuccess(jsonObject);
                } else {
                    handlerListener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
