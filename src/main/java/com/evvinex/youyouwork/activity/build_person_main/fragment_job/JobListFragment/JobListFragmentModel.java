/*
 * Builds the job-query request from the query fields plus the user's token, device id and account,
 * and posts it as "GetQueryWorkList". The reply is sent to the listener's onSuccess or onError,
 * depending on its state flag. Progress callbacks are ignored.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListFragmentModel {

    private Context context;

    public JobListFragmentModel(Context context){
        this.context=context;
    }

    /**
     * 查询工作列表
     * @param work_type
     * @param work_type_level
     * @param salary_start
     * @param salary_end
     * @param area_id
     * @param page
     * @param listener
     */
    public void  loadQueryWorkList(int work_type,int work_type_level,int salary_start,int salary_end,String area_id,int page, final ComHandlerListener<JSONObject> listener){
        // The body is one JSON object as a string: query fields plus identity values read from
        // LTYApplication at call time.
        String data=null;
        try {
            data=new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("work_type",work_type)
                    .put("work_type_level",work_type_level)
                    .put("salary_start",salary_start)
                    .put("salary_end",salary_end)
                    .put("area_id",area_id)
                    .put("page",page)
                    .put("account",LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the request without blocking; the result arrives later through httpReturn, so this
        // method returns before any data exists.
        new HttpDispose().yyHttpPostDefault(context,
                "GetQueryWorkList",
                data,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject json) {
                        // A reply with a false or absent state goes to onError with only its
                        // message text, and the rest of the JSON is dropped.
                        if(json.optBoolean("state")){
                            listener.onSuccess(json);
                        }else{
                            listener.onError(json.optString("message"));
                        }
                    }
                    @Override
                    public void httpProgress(int inprocess) {

                    }
                });
    }

}
