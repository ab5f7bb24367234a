/*
 * Posts the worker-list queries to the server through HttpDispose and reports each response to a
 * ComHandlerListener. Both methods build the same JSON body from their arguments plus session
 * values read from LTYApplication; they differ only in the endpoint name. A response whose state
 * field is true goes whole to onSuccess; otherwise its message string goes to onError.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkerListFragmentModel {
    private Context context;

    public WorkerListFragmentModel(Context context) {
        this.context=context;
    }

    public void GetWorkerListFromYoyo(int WorkType, int WorkTypeLevel, int gender, String area_id, int page, final ComHandlerListener<JSONObject> json) {
        String postbody=null;
        try {
            // gender is sent reduced by one, so a query gender of 0 goes out as -1 and 1 as 0.
            // userData must be set before this call: a null userData throws NullPointerException,
            // which the JSONException catch does not handle.
            postbody = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("work_type",WorkType)
                    .put("work_type_level",WorkTypeLevel)
                    .put("gender",gender-1)
                    .put("area_id",area_id)
                    .put("page",page)
                    .put("company_id",LTYApplication.chooseCompanyId)
                    .put("account",LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            // If building the body fails, postbody stays null and the request is still sent.
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context,"GetWorkerListFromYoyo",postbody,new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {

                // A missing state reads as false and counts as an error; a missing message arrives
                // at onError as an empty string.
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
     * Same body and handling as GetWorkerListFromYoyo, posted to the GetWorkerListFromZHJS
     * endpoint. The presenter passes its separate zhjsPage counter as page.
     */
    public void GetWorkerListFromZHJS(int WorkType, int WorkTypeLevel, int gender, String area_id, int page, final ComHandlerListener<JSONObject> json) {
        String postbody=null;
        try {
            postbody = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("work_type",WorkType)
                    .put("work_type_level",WorkTypeLevel)
                    .put("gender",gender-1)
                    .put("area_id",area_id)
                    .put("company_id",LTYApplication.chooseCompanyId)
                    .put("page",page)
                    .put("account",LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context,"GetWorkerListFromZHJS",postbody,new HttpLib.httpInterface() {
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
