/*
 * Sends the company job-list and job-delete requests to the server, each as a JSON body carrying
 * the session token and device id read from application-wide state. A reply whose state flag is
 * true goes to the listener's onSuccess, and any other reply passes its message to onError.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：企业后台-我的发布板块
 */
public class WorkManageFragmentModel {
    private Context context;

    public WorkManageFragmentModel(Context context){
        this.context = context;
    }

    //获取我发布的工作
    public void GetCompanyWorkList(final int page,String word, final ComHandlerListener<JSONObject> json){
        // The list body also carries the selected company, the page number, the title search word
        // and the user id.
        String postString=null;
        try {
            postString = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .put("page", page)
                    .put("work_title",word)
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPostDefault(context, "GetCompanyWorkList", postString, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json1) {
                // state is read as a boolean, so a missing or unrecognised flag counts as failure.
                if(json1.optBoolean("state") == true){
                    json.onSuccess(json1);
                }else{
                    json.onError(json1.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    //删除我的工作
    public void DelCompanyWorkList(JSONArray recruitmentId, final ComHandlerListener<JSONObject> json){
        // recruitmentId is nested as a JSON array under id, so several jobs are deleted in one
        // request.
        String postString=null;
        try {
            postString = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("id",recruitmentId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPostDefault(context, "DeleteRecruitment", postString, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json1) {
                if(json1.optBoolean("state") == true){
                    json.onSuccess(json1);
                }else{
                    json.onError(json1.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
