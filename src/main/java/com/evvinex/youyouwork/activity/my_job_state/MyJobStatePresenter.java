/*
 * Connects a job-state view to its model: the constructor registers this presenter with the view,
 * initData creates the model, and the two request methods forward to the model and turn its
 * callbacks into view or caller callbacks. initData must run before either request, because the
 * model field stays null until then.
 */
package com.evvinex.youyouwork.activity.my_job_state;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.WorkBothInfo;

import org.json.JSONObject;

public class MyJobStatePresenter implements MyJobStateContract.Presenter {

    private MyJobStateContract.View view;

    private MyJobStateModel model;

    public MyJobStatePresenter(MyJobStateContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        this.model = new MyJobStateModel(context);
    }

    @Override
    public void loadData() {
        
    }

    @Override
    public void doBothLocation(String jobId) {
        // On success the view gets true, no message and the returned info; on failure it gets
        // false, the error text and no info, so the view tells the outcome by the flag.
        this.model.doBothLocation(jobId, new ComHandlerListener<WorkBothInfo>() {
            @Override
            public void onSuccess(WorkBothInfo data) {
                view.onBothLocation(true, null, data);
            }

            @Override
            public void onError(String error_message) {
                view.onBothLocation(false, error_message, null);
            }
        });
    }

    @Override
    public void btnClickRequest(String jobId, WorkBothInfo.BtnDispose btnDispose, final ComHandlerListener<JSONObject> comHandlerListener) {
        // Only the dispose action and action code are taken from the button object; a null caller
        // listener is allowed, and the result is then dropped on both paths.
        this.model.btnClickRequest(jobId, btnDispose.getDispose_action(), btnDispose.getAction_code(), new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (null != comHandlerListener) {
                    comHandlerListener.onSuccess(data);
                }
            }

            @Override
            public void onError(String error_message) {
                if (null != comHandlerListener) {
                    comHandlerListener.onError(error_message);
                }
            }
        });
    }
}
