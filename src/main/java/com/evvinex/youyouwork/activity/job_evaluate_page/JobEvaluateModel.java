/*
 * Builds encrypted requests for the job evaluation calls and turns the server's JSON replies into
 * beans for a listener. Each method puts the stored user token and device id, plus its own fields,
 * into a JSONObject. It encrypts the JSON text with DESHelp.enCodeECB under
 * LTYApplication.bDes_Key and posts it through HttpDispose to LTYApplication.ipAdd_Main under an
 * action name. The reply callback checks the "state" flag and calls onSuccess with parsed data, or
 * onError with the server's "message". The Context given to the constructor is passed on to every
 * post.
 */
package com.evvinex.youyouwork.activity.job_evaluate_page;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.JobEstimate;
import com.evvinex.youyouwork.javabean.JobEstimateLabel;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobEvaluateModel {
    /**
     * Held for this object's lifetime and handed to HttpDispose on every request.
     */
    private Context context;

    public JobEvaluateModel(Context context){
        this.context = context;
    }

    /**
     * Fetches the evaluation label dictionary with action "GetEvaluateDict". Only the token and
     * device id are sent.
     */
    public void loadJobSatisfactionLevel(final ComHandlerListener<List<JobEstimateLabel>> comHandlerListener){
        String _param = "";
        try {
            JSONObject job = new JSONObject();
            job = job.put("token", LTYApplication.userToken)
                     .put("deviceid", LTYApplication.userData.getDevice_id());
            _param = job.toString();
            // The encrypted text replaces the plain JSON. If anything in the try throws, the stack
            // trace is only printed, and the post below is still sent with _param left as the
            // empty string.
            _param=DESHelp.enCodeECB(LTYApplication.bDes_Key,_param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context,
                false,
               LTYApplication.bDes_Key,
               LTYApplication.ipAdd_Main,
                "GetEvaluateDict",
               _param,
                false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject s) {
                        // With a null listener the reply is dropped, so a caller that ignores the
                        // result may pass null.
                        if(comHandlerListener == null) return;

                        // optBoolean returns false when "state" is missing or not boolean-like, so
                        // a malformed reply goes to onError.
                        if(s.optBoolean("state")){

                            // The list stays null when "data" is missing or empty, so onSuccess
                            // can receive null rather than an empty list, and listeners must check
                            // for it.
                            List<JobEstimateLabel> list = null;
                            JSONArray array = s.optJSONArray("data");
                            if(array!=null&&array.length()>0){
                                list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    // optJSONObject yields null for an entry that is not an
                                    // object, and that null goes to the JobEstimateLabel
                                    // constructor unchanged.
                                    list.add(new JobEstimateLabel(array.optJSONObject(i)));
                                }
                            }
                            comHandlerListener.onSuccess(list);
                        }else{
                            comHandlerListener.onError(s.optString("message"));
                        }
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }

    /**
     * Submits an evaluation with action "EvaluateApply". Success carries no data, so onSuccess
     * always receives null, which is why the listener is used raw.
     */
    public void doJobEstimate(String apply_id, String estimateContent, int ratingLevel, List<Integer> ratingIds, final ComHandlerListener comHandlerListener){
        String _param = "";
        JSONArray jsonArray = new JSONArray();// {1,2,3.....}
        try {
            // ratingIds must be non-null and hold no null elements. Otherwise the loop throws
            // inside the try, the exception is only printed, and the request still goes out with
            // an empty parameter.
            for (Integer ratingId : ratingIds) {
                jsonArray.put(ratingId.intValue());
            }

            JSONObject job = new JSONObject();
            // "rating_id" is sent as the array's text, not as a nested array. For example, ids 3
            // and 5 become the string "[3,5]" inside the JSON.
            job = job.put("apply_id", apply_id)
                     .put("evaluate_content", estimateContent)
                     .put("rating_level", ratingLevel)
                     .put("rating_id", jsonArray.toString())
                     .put("token", LTYApplication.userToken)
                     .put("deviceid", LTYApplication.userData.getDevice_id());
            _param = job.toString();
            _param=DESHelp.enCodeECB(LTYApplication.bDes_Key,_param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "EvaluateApply", _param, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject s) {
                if(comHandlerListener == null) return;

                if(s.optBoolean("state")){

                    comHandlerListener.onSuccess(null);
                }else{
                    comHandlerListener.onError(s.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * Loads the existing evaluation for apply_id with action "DisplayEvaluate".
     */
    public void loadJobEstimate(String apply_id,final ComHandlerListener<JobEstimate> comHandlerListener){
        String _param = "";
        try {
            JSONObject job = new JSONObject();
            job = job.put("apply_id", apply_id)
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id());
            _param = job.toString();
            _param=DESHelp.enCodeECB(LTYApplication.bDes_Key,_param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context,
                false,
                LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                "DisplayEvaluate",
                _param,
                false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject s) {
                        if(comHandlerListener == null)
                            return;
                        if(s.optBoolean("state")){
                            JSONObject jsonObject = s.optJSONObject("data");
                            // When "data" is missing, jsonObject is null and is still passed to
                            // the JobEstimate constructor.
                            JobEstimate jobEstimate = new JobEstimate(jsonObject);
                            comHandlerListener.onSuccess(jobEstimate);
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
