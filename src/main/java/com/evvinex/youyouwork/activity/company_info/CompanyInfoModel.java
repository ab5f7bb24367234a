/*
 * Sends the two company requests and turns their replies into objects. Each method builds a JSON
 * body from the user token, the device id and the company id, adding the page for the work list.
 * It then posts the body through HttpDispose under an action name. The JSON reply is checked for
 * "state" and reported to the given ComHandlerListener, either as parsed CompanyInfo or
 * CompanyWork objects or as the server's message.
 */
package com.evvinex.youyouwork.activity.company_info;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.CompanyInfo;
import com.evvinex.youyouwork.javabean.CompanyWork;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoModel {
    /**
     * Passed to HttpDispose for every request this model sends.
     */
    private Context context;

    public CompanyInfoModel(Context context) {
        this.context = context;
    }

    /**
     * 查询单位信息
     *
     * @param companyID          单位ID
     */
    public void loadCompanyInfo(String companyID, ComHandlerListener<CompanyInfo> handlerListener) {

        // If building the body throws JSONException, postData stays null and the request is still
        // sent with that null body.
        String postData = null;
        try {
            postData = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", companyID).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new HttpDispose().yyHttpPostDefault(context, "DisplayCompanyInfo", postData, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int state) {

            }

            @Override
            public void httpReturn(JSONObject jObject) {
                // optBoolean gives false when "state" is missing, so a reply without it goes to
                // onError. optString then gives an empty message when "message" is absent.
                if (jObject.optBoolean("state")) {
                    //  状态正常，有效
                    handlerListener.onSuccess(new CompanyInfo(jObject.optJSONObject("data")));
                } else {
                    handlerListener.onError(jObject.optString("message"));
                }
            }
        });
    }


    /**
     * 查询单位工作列表
     *
     * @param companyID 单位ID
     * @param page      页数
     */
    public void loadCompanyWorkList(String companyID, int page, ComHandlerListener<List<CompanyWork>> comHandlerListener) {
        String postData = null;
        try {
            postData = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id()).put("company_id", companyID)
                    .put("page", page).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new HttpDispose().yyHttpPostDefault(context, "CompanyPublishHistory", postData, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int i) {

            }

            @Override
            public void httpReturn(JSONObject jObject) {
                // With no listener there is nobody to notify, so the reply is dropped before any
                // parsing.
                if (comHandlerListener == null) {
                    return;
                }
                if (jObject.optBoolean("state")) {
                    List<CompanyWork> list = new ArrayList<>();
                    // Each array element becomes one CompanyWork, in server order; an empty array
                    // yields an empty list, which the activity treats as no more pages.
                    JSONArray jsonArray = jObject.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new CompanyWork(jsonArray.optJSONObject(i)));
                    }
                    comHandlerListener.onSuccess(list);
                } else {
                    comHandlerListener.onError(jObject.optString("message"));
                }
            }
        });
    }
}
