/*
 * Sends the manager-list and delete-manager requests for the logged-in user. Each method builds a
 * JSON body from the session token and device id in LTYApplication plus its own key. It posts that
 * body under a named action through HttpDispose and routes the reply to the caller's
 * ComHandlerListener. A reply whose state is true goes to onSuccess with the whole JSON; any other
 * reply goes to onError with its message.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildCompanyManagerModel {
    private Context context;
    /**
     * 构造函数
     *
     */
    public BuildCompanyManagerModel(Context context) {
        this.context=context;
    }

    /**
     * 获取管理员列表
     *
     * @param json 成功后的回调
     */
    public void GetManagerList(final ComHandlerListener<JSONObject> json) {
        // If building the JSON throws, data stays null and the post is still sent.
        String data = null;
        try {
            JSONObject t = new JSONObject();
            t.put("token", LTYApplication.userToken);
            t.put("deviceid", LTYApplication.userData.getDevice_id());
            // Limits the list to whichever company LTYApplication currently has chosen.
            t.put("company_id", LTYApplication.chooseCompanyId);
            data = t.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetManagerList", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // optBoolean reads a missing state as false, so such replies go to onError, with
                // an empty message when none is present.
                if (jsonObject.optBoolean("state")) {
                    json.onSuccess(jsonObject);
                } else {
                    json.onError(jsonObject.optString("message"));
                }
            }
            @Override
            public void httpProgress(int i) {

            }
        });
    }

    /**
     * 删除管理员
     *
     * @param manager_id 管理员id
     * @param json       返回结果
     */
    public void DelBuildManager(int manager_id, final ComHandlerListener<JSONObject> json) {
        String data = null;
        try {
            JSONObject t = new JSONObject();
            t.put("token", LTYApplication.userToken);
            t.put("deviceid", LTYApplication.userData.getDevice_id());
            // The delete names one manager by id and sends no company id.
            t.put("manager_id", manager_id);
            data = t.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "DelBuildCompanyManager", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if (jsonObject.optBoolean("state")) {
                    json.onSuccess(jsonObject);
                } else {
                    json.onError(jsonObject.optString("message"));
                }
            }
            @Override
            public void httpProgress(int i) {
            }
        });
    }
}
