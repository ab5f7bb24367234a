/*
 * Connects the job-detail view to JobDetailModel: each request method is forwarded to the model,
 * and its outcome is reported back to the view as a success flag plus a JSON object. initData must
 * run before any of the three request methods, because the model is created there and is null
 * until then.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class JobDetailPresenter implements JobDetailContract.Presenter {
    private JobDetailContract.View view;
    private JobDetailModel model;

    public JobDetailPresenter(JobDetailContract.View view) {
        this.view = view;
        // Registers itself with the view during construction, so the view can call it as soon as
        // the presenter exists.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context act, Bundle savedInstanceState) {
        model = new JobDetailModel(act);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadApplyDetail(String id) {
        model.loadApplyDetail(id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onError(String msg) {
                // The error message is dropped, and the view gets false with an empty object, so
                // it must not expect any keys to be present.
                view.onApplyInfoResult(false, new JSONObject());
            }

            @Override
            public void onSuccess(JSONObject o) {
                view.onApplyInfoResult(true, o);
            }
        });
    }

    @Override
    public void loadApplyButton(String id) {
        model.loadApplyButton(id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onError(String msg) {
                view.onApplyButtonResult(false, new JSONObject());
            }

            @Override
            public void onSuccess(JSONObject o) {
                view.onApplyButtonResult(true, o);
            }
        });
    }

    @Override
    public void changeApplyState(String id, String code, String context) {
        model.changeApplyState(id, code, context, new ComHandlerListener<JSONObject>() {
            @Override
            public void onError(String msg) {
                view.onChangeInfoResult(false, new JSONObject());
            }

            @Override
            public void onSuccess(JSONObject o) {
                view.onChangeInfoResult(true, o);
            }
        });
    }
}
