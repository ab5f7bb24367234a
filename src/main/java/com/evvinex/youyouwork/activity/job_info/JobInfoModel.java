/*
 * Sends the job detail, job application and favourite requests, and reports their results to
 * listeners. Each request puts the token and device id into JSON with its own fields and posts it
 * through HttpDispose to LTYApplication.ipAdd_Main under an action name. Most requests are first
 * encrypted with DESHelp.enCodeECB. loadJobInfo reports through a HandlerListener with string maps
 * on both success and failure. The other methods use a ComHandlerListener with plain strings.
 */
package com.evvinex.youyouwork.activity.job_info;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.HashMap;

import org.json.JSONObject;

public class JobInfoModel {
    private Context context;
    public JobInfoModel(Context context){
        this.context = context;
    }

    /**
     * Fetches one job by hiring id with action "GetHiringInfo". Unlike the other requests here,
     * both boolean flags to yyHttpPost are true.
     */
    public void loadJobInfo(String hiringId,final HandlerListener<HashMap<String,String>> handlerListener){

        String _param = "";
        try {
            JSONObject job = new JSONObject();
            job = job.put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id()).put("hiring_id", hiringId);
            _param = job.toString();
            _param=DESHelp.enCodeECB(LTYApplication.bDes_Key,_param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context,
                true,
                LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                "GetHiringInfo",
                _param,
                true,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject s) {
                        // With a null listener the reply is dropped.
                        if(handlerListener == null) return;
                        try {
                            // optString turns a boolean true into "true", so both a JSON boolean
                            // and the string "true" count as success. Anything else, including a
                            // missing key, goes to the error branch.
                            if(s.optString("state").equals("true")){
                                // If "data" is absent, c is null and the first optString throws.
                                // The catch below only prints it, so neither onSuccess nor onError
                                // is called.
                                JSONObject c = s.optJSONObject("data");
                                // Copies the reply's fields into a flat map. A field missing from
                                // the reply becomes the empty string, because optString defaults
                                // to "".
                                HashMap<String,String> map = new HashMap<>();
                                map.put("attribute",c.optString("attribute"));
                                map.put("hiring_apply_id",c.optString("hiring_apply_id"));
                                map.put("hiring_id",c.optString("hiring_id"));
                                map.put("title",c.optString("title"));
                                map.put("intro",c.optString("intro"));
                                map.put("area",c.optString("area"));
                                map.put("work_type",c.optString("work_type"));
                                map.put("add_time",c.optString("add_time"));
                                map.put("company_id",c.optString("company_id"));
                                map.put("company_name",c.optString("company_name"));
                                map.put("company_face",c.optString("company_face"));
                                map.put("pay",c.optString("pay"));
                                map.put("work_lat",c.optString("work_lat"));
                                map.put("work_lng",c.optString("work_lng"));
                                map.put("work_position",c.optString("work_position"));
                                map.put("manage_phone",c.optString("manage_phone"));
                                map.put("manager_id",c.optString("manager_id"));
                                map.put("pics",c.optString("pics"));
                                map.put("apply_id",c.optString("apply_id"));
                                map.put("state_foryou",c.optString("state_foryou"));
                                // "error" and "first" are fixed values added to every successful
                                // map; they are not read from the reply.
                                map.put("error","0");
                                map.put("first","-1");

                                handlerListener.onSuccess(map);

                            }else {
                                // The failure map carries the server's "errorcode" under "error",
                                // plus its "message". JobInfoPresenter reads only "message".
                                HashMap<String,String> map = new HashMap<>();
                                map.put("error",s.optString("errorcode"));
                                map.put("message",s.optString("message"));

                                handlerListener.onError(map);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }

    /**
     * Applies for a job with action "ApplyStart", sending statusCode and content as given.
     * onSuccess receives the server's "message" rather than "data".
     */
    public void joinTheWork(String jobId, String statusCode, String content,final ComHandlerListener<String> comHandlerListener){
        String _param = "";
        try {
            JSONObject job = new JSONObject();
            job = job.put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("hiring_id", jobId)
                    .put("status_code", statusCode)
                    .put("content", content);
            _param = job.toString();
            _param=DESHelp.enCodeECB(LTYApplication.bDes_Key,_param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "ApplyStart", _param, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject s) {
                if(comHandlerListener == null) return;

                if(s.optBoolean("state")){
                    comHandlerListener.onSuccess(s.optString("message"));
                }else{
                    comHandlerListener.onError(s.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void joinToWork(String jobId, String statusCode, String content,final ComHandlerListener<String> comHandlerListener){
        String _param = "";
        try {
            JSONObject job = new JSONObject();
            job = job.put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("work_id", "1")
                    .put("content", "")
                    .put("statusCode", 1);
            _param = job.toString();

            // Unlike the other methods, the post sits inside the try, so if building the JSON
            // throws, no request is sent and no callback runs.
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "disposeApply", _param, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject s) {
                    if (comHandlerListener == null) {
                        return;
                    }
                    if (s.optBoolean("state")) {
                        // On success the listener receives the reply's "data" value as a string.
                        comHandlerListener.onSuccess(s.optString("data"));
                    } else {
                        comHandlerListener.onError(s.optString("message"));
                    }
                }

                @Override
                public void httpProgress(int progress) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a favourite. When isCollect is true the job is removed with "FavoritesDelete"; when
     * false it is added with "FavoritesAdd". Both branches send the same payload of token, device
     * id, type "1" and the job id, so only the action name differs.
     */
    public void doCollect(boolean isCollect, String jobId,final ComHandlerListener<String> comHandlerListener){
        // Both start as null, so if the try throws, the post below runs with a null action name
        // and a null parameter.
        String _param = null;
        String actionName = null;
        try {
            JSONObject job = new JSONObject();
            if(isCollect){
                job = job.put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("type", "1")
                        .put("id", jobId);
                actionName = "FavoritesDelete";
            }else{
                job = job.put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("type", "1")
                        .put("id", jobId);
                actionName = "FavoritesAdd";
            }
            _param = job.toString();
            _param=DESHelp.enCodeECB(LTYApplication.bDes_Key,_param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, actionName, _param, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject s) {
                if(comHandlerListener == null) return;

                if(s.optBoolean("state")){
                    // On success the listener receives the reply's "data" value as a string.
                    comHandlerListener.onSuccess(s.optString("data"));
                }else{
                    comHandlerListener.onError(s.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
