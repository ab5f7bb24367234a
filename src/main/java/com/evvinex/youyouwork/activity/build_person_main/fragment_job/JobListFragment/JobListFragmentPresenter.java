/*
 * Sits between the job list view and JobListFragmentModel, passing query fields to the model and
 * turning success or error into the view's single callback.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class JobListFragmentPresenter implements JobListFragmentContract.Presenter {

    private JobListFragmentContract.View view;
    private JobListFragmentModel model;

    /**
     * Registers itself with the view at construction, so creating the presenter is enough to wire
     * the two together.
     */
    public JobListFragmentPresenter(JobListFragmentContract.View view){
        this.view=view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        // The model exists only after this call, so loadQueryWorkList before initData would have
        // no model.
        model=new JobListFragmentModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadQueryWorkList(QueryModel model) {
        // On success the message is empty; on error the JSON is null, so the view must check
        // isHttpOK first.
        this.model.loadQueryWorkList(model.work_type, model.work_type_level, model.salary_start, model.salary_end, model.area_id, model.page, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onLoadQueryWorkList(true,"",json);
            }
            @Override
            public void onError(String error) {
                view.onLoadQueryWorkList(false,error,null);
            }
        });
    }
}
