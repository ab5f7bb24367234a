/*
 * Builds the JSON bodies for two server calls, posting a recruitment and pricing a list of
 * commodities, and sends each through HttpDispose under its action name. Session values (token,
 * device id, account, phone, chosen company) are read from LTYApplication's static fields at call
 * time, so the user data must be loaded before either method runs. Each reply is split on its
 * state flag: onSuccess gets the whole object, and onError gets the message text.
 */
package com.evvinex.youyouwork.activity.build_company_main.build_add_new_work;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewWorkModel {


    /**
     * Passed to HttpDispose on every request; set once in the constructor.
     */
    private Context context;

    public AddNewWorkModel(Context context) {
        this.context = context;
    }

    /**
     * Copies the SendWorkModel's job fields into the body next to the session fields, and sends
     * lat and lng as a fixed 0.
     */
    public void AddRecruitmentInfo(SendWorkModel sendWorkModel, final ComHandlerListener<JSONObject> listener) {
        String json = null;
        try {
            json = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .put("title", sendWorkModel.title)
                    .put("content", sendWorkModel.content)
                    .put("salary_start", sendWorkModel.salary_start)
                    .put("salary_end", sendWorkModel.salary_end)
                    .put("salary_negotiable", sendWorkModel.negotiable)
                    .put("exp_demand", sendWorkModel.exp_demand)
                    .put("province", sendWorkModel.province)
                    .put("city", sendWorkModel.city)
                    .put("area", sendWorkModel.area)
                    .put("street", sendWorkModel.street)
                    .put("address", sendWorkModel.address)
                    .put("lat", 0)
                    .put("lng", 0)
                    .put("work_type1", sendWorkModel.work_type1)
                    .put("work_type2", sendWorkModel.work_type2)
                    .put("work_type3", sendWorkModel.work_type3)
                    .put("work_id", sendWorkModel.work_id)
                    .put("benefits", sendWorkModel.benefits)
                    .put("BroadcastCity", sendWorkModel.BroadcastCity)
                    .put("useBroadcast", sendWorkModel.useBroadcast)
                    .put("phone", LTYApplication.userData.getUser_phone())
                    .put("pay_type", sendWorkModel.pay_type)
                    .toString();
        } catch (JSONException e) {
            // If a put throws, json stays null and the request below is still sent with that null
            // body.
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "AddRecruitmentInfo", json, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject data) {
                // optBoolean gives false when state is missing, so such replies go to onError; a
                // missing message yields an empty string.
                if (data.optBoolean("state"))
                    listener.onSuccess(data);
                else
                    listener.onError(data.optString("message"));

            }
        });
    }
    /**
     * Sends the commodities array as-is under commoditys; deviceid is put twice, and since put
     * replaces the earlier value the body carries one deviceid key.
     */
    public void GetCommodityPayInfo(JSONArray info, final ComHandlerListener<JSONObject> listener) {
        String json = null;
        try {
            json = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .put("commoditys", info)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same success test as AddRecruitmentInfo: a true state reaches onSuccess with the full
        // reply, anything else reaches onError with the message.
        new HttpDispose().yyHttpPostDefault(context, "GetCommodityPayInfo", json, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject data) {
                if (data.optBoolean("state")){
                    listener.onSuccess(data);
                }else{
                    listener.onError(data.optString("message"));
                }
            }
        });
    }
}
