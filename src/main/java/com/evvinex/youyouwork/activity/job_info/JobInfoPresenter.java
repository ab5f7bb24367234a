/*
 * Presenter for the job detail screen. It forwards view requests to JobInfoModel and turns each
 * model callback into a view callback carrying a success flag, an error message and any payload.
 * It registers itself on the view in the constructor. The model is created only in initData, so
 * initData must run before any other call, or the model field is still null.
 */
package com.evvinex.youyouwork.activity.job_info;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.base.HandlerListener;

import java.util.HashMap;

public class JobInfoPresenter implements JobInfoContract.Presenter {

    private JobInfoContract.View view;
    /**
     * Null until initData builds it from the context given there.
     */
    private JobInfoModel model;
    private Context context;
    public JobInfoPresenter(JobInfoContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new JobInfoModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadJobInfo(String hiring_id) {
        model.loadJobInfo(hiring_id,new HandlerListener<HashMap<String,String>>(){

            @Override
            public void onSuccess(HashMap<String,String> map) {
                view.onJobInfoResult(true,null,map);
            }

            @Override
            public void onError(HashMap<String,String> map) {
                // Only "message" from the failure map reaches the view; the "error" code is
                // dropped.
                view.onJobInfoResult(false,map.get("message"),null);
            }
        });
    }


    @Override
    public void joinTheWork(String hiring_id, String is_collect, String apply_intro) {
        // The hiring id, is_collect and apply_intro are passed to the model as the job id, status
        // code and content.
        model.joinTheWork(hiring_id, is_collect, apply_intro, new ComHandlerListener<String>() {
            @Override
            public void onSuccess(String msg) {
                view.onJoinTheWork(true,msg);
            }

            @Override
            public void onError(String errMsg) {
                view.onJoinTheWork(false,errMsg);
            }
        });
    }
    @Override
    public void joinToWork(String hiring_id,String is_collect,String apply_intro) {
        model.joinToWork(hiring_id, is_collect, apply_intro, new ComHandlerListener<String>() {
            @Override
            public void onSuccess(String msg) {
                // Both apply calls report through onJoinTheWork, so the view handles their results
                // the same way.
                view.onJoinTheWork(true,msg);
            }

            @Override
            public void onError(String errMsg) {
                view.onJoinTheWork(false,errMsg);
            }
        });
    }

    @Override
    public void doCollect(boolean isCollect, String jobId) {
        model.doCollect(isCollect, jobId, new ComHandlerListener<String>() {
            @Override
            public void onSuccess(String msg) {

                // On success there is no error message, and msg is the reply's "data" string.
                view.onDoCollect(true,null,msg);
            }

            @Override
            public void onError(String errMsg) {
                view.onDoCollect(false,errMsg,null);
            }
        });
    }

}
