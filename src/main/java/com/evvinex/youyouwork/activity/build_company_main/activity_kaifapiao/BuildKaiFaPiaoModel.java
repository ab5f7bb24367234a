/*
 * Builds the JSON bodies for the two invoice calls from the app-wide token, device id and chosen
 * company id, then posts them through `HttpDispose`. The first call fetches the record list; the
 * second submits the chosen ids and the form fields. Each response is routed on its boolean
 * `state`: true passes the whole response to `onSuccess`, otherwise its `message` goes to
 * `onError`. Both methods return at once, and the result arrives later through the listener.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildKaiFaPiaoModel {
    private Context context;
    public BuildKaiFaPiaoModel(Context context) {
        this.context=context;
    }

    public void getCompanyInvoiceList(final ComHandlerListener<JSONObject> listener) {
        // If building the JSON throws, the error is only printed and `data` stays null, which is
        // still handed to the post call.
        String data=null;
        try {
            data=new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The second argument names the server action; the body carries the session fields that
        // identify the user and company.
        new HttpDispose().yyHttpPostDefault(context,"GetCompanyInvoiceList", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject value) {
                // A missing `state` reads as false, so such a reply is reported through `onError`.
                if(value.optBoolean("state")){
                    listener.onSuccess(value);
                }else{
                    listener.onError(value.optString("message"));
                }
            }

            @Override
            public void httpProgress(int pro) {

            }
        });
    }

    public void RequestCompanyInvoice(String fp_title, JSONArray idList, String emali, int type, String tax_no, String
            bank_name, String bank_no, String address, String phone,String remark, final ComHandlerListener<JSONObject>
            listener) {
        String data=null;
        try {
            // The keys here, including "emali", are the field names the server receives; each form
            // value is passed through unchanged.
            data=new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .put("title",fp_title)
                    .put("ids",idList)
                    .put("emali",emali)
                    .put("type",type)
                    .put("tax_no",tax_no)
                    .put("bank_name",bank_name)
                    .put("bank_no",bank_no)
                    .put("address",address)
                    .put("phone",phone)
                    .put("remark",remark)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context,"RequestCompanyInvoice", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject value) {
                if(value.optBoolean("state")){
                    listener.onSuccess(value);
                }else{
                    listener.onError(value.optString("message"));
                }
            }

            @Override
            public void httpProgress(int pro) {

            }
        });
    }
}
