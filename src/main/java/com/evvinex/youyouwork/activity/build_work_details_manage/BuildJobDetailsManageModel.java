/*
 * Sends the job-management requests for one posted job to the server. Each method builds a JSON
 * body from the logged-in session held in LTYApplication (the token and device id, and in most
 * methods the chosen company id), adds its own arguments, and posts it through
 * HttpDispose.yyHttpPostDefault to a named endpoint. The reply goes to the caller's
 * ComHandlerListener: when the boolean "state" is true the whole reply object goes to onSuccess,
 * and otherwise onError gets the reply's "message". The methods share only the Context from the
 * constructor and do not depend on each other's order. LTYApplication.userData must be set before
 * any call, because every body reads its device id.
 */
package com.evvinex.youyouwork.activity.build_work_details_manage;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildJobDetailsManageModel {

    /**
     * Context that every request passes to HttpDispose.
     */
    private Context context;

    public BuildJobDetailsManageModel(Context context) {
        this.context = context;
    }


    /**
     * 加载岗位详情信息
     */
    public void loadJobDetails(int id, final ComHandlerListener<JSONObject> json){
        // str stays null if building the body throws JSONException; the stack trace is printed and
        // the post below still runs with that null body.
        String str =null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put("id",id);
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the final reply is used; the progress callback is left empty.
        new HttpDispose().yyHttpPostDefault(context, "GetWorkInfoDetails", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                // optBoolean yields false when "state" is missing or not a boolean, so such
                // replies count as failures; optString yields "" when "message" is missing.
                if (result.optBoolean("state")){
                    json.onSuccess(result);
                }else {
                    json.onError(result.optString("message"));
                }
            }
        });
    }

    /**
     * 获取浏览记录
     */
    public void getBrowseHistory(int workId, final ComHandlerListener<JSONObject> json) {
        String str = null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            // Unlike loadJobDetails, this request is scoped to the company currently chosen in
            // LTYApplication.
            post.put("company_id", LTYApplication.chooseCompanyId);
            post.put("work_id", workId);
            // page is fixed at 0, so every call asks for the same page of browse history.
            post.put("page", 0);
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetWorkBrowseHistory", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                if (result.optBoolean("state")){
                    json.onSuccess(result);
                }else {
                    json.onError(result.optString("message"));
                }
            }
        });
    }

    /**
     * 获取联系记录
     */
    public void getContactHistory(int workId, final ComHandlerListener<JSONObject> json) {
        String str = null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put("company_id", LTYApplication.chooseCompanyId);
            post.put("work_id", workId);
            // As with browse history, the page is fixed at 0.
            post.put("page", 0);
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetContactHistory", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                if (result.optBoolean("state")){
                    json.onSuccess(result);
                }else {
                    json.onError(result.optString("message"));
                }
            }
        });
    }

    /**
     * 获取置顶价格
     */
    public void getSetTopPrice(final ComHandlerListener<JSONObject> json) {
        // Builds a commoditys array with one item, carrying type 9 and count 1, for the price
        // query below.
        JSONArray jsonArray = new JSONArray();
        JSONObject post = new JSONObject();
        try {
            post.put("type", 9);
            post.put("count", 1);
            jsonArray.put(post);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = null;
        try {
            JSONObject post1 = new JSONObject();
            post1.put("token", LTYApplication.userToken);
            post1.put("deviceid", LTYApplication.userData.getDevice_id());
            post1.put("company_id", LTYApplication.chooseCompanyId);
            // The array goes in as a nested JSON array, not as its string form as the agreement
            // upload does.
            post1.put("commoditys", jsonArray);
            // Putting deviceid again with the same value replaces the earlier entry, so the body
            // still has a single deviceid key.
            post1.put("deviceid", LTYApplication.userData.getDevice_id());
            post1.put("account", LTYApplication.userData.getUser_account());
            str = post1.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetCommodityPayInfo", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                if (result.optBoolean("state")) {
                    json.onSuccess(result);
                } else {
                    json.onError(result.optString("message"));
                }
            }
        });
    }

    /**
     * 购买置顶
     */
    public void buySetTop(int workId, int payType, final ComHandlerListener<JSONObject> json) {
        String str = null;
        try {
            JSONObject post = new JSONObject();
            post.put("token", LTYApplication.userToken);
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put("company_id", LTYApplication.chooseCompanyId);
            post.put("work_id", workId);
            // This second deviceid put replaces the first with the same value.
            post.put("deviceid", LTYApplication.userData.getDevice_id());
            post.put("pay_type", payType);
            str = post.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "buyWorkSetTop", str, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject result) {
                // The same state and message rule as the other requests decides between onSuccess
                // and onError.
                if (result.optBoolean("state"))
                    json.onSuccess(result);
                else
                    json.onError(result.optString("message"));
            }
        });
    }
}
