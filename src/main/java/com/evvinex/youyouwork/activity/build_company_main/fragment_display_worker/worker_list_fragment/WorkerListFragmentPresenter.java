/*
 * Connects the worker-list view to WorkerListFragmentModel. It registers itself with the view when
 * constructed, creates the model in initData, and turns each model callback into a view callback
 * with a success flag. initData must run before either fetch method, because model stays null
 * until then. The Yoyo fetch sends the query's page and the ZHJS fetch sends its zhjsPage, so the
 * two sources page on their own.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class WorkerListFragmentPresenter implements WorkerListFragmentContract.Presenter {

    private WorkerListFragmentModel model;
    private WorkerListFragmentContract.View view;

    public WorkerListFragmentPresenter(WorkerListFragmentContract.View workerListView) {
        this.view = workerListView;
        // The view gets this presenter before model exists, so it must not start a fetch until
        // initData has run.
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new WorkerListFragmentModel(context);
    }


    @Override
    public void loadData() {

    }


    @Override
    public void getWorkerListFromYoyo(WorkerQueryModel queryModel) {
        model.GetWorkerListFromYoyo(queryModel.work_type,queryModel.work_type_level,queryModel.gender,queryModel.area_id,queryModel.page, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onGetWorkerListFromYoyo(true,"",jsonObject);
            }

            @Override
            public void onError(String err) {
                // A failure passes null data, so the view must check the state flag before reading
                // the data.
                view.onGetWorkerListFromYoyo(false,err,null);
            }
        });
    }

    @Override
    public void getWorkerListFromZHJS(WorkerQueryModel queryModel) {
        model.GetWorkerListFromZHJS(queryModel.work_type,queryModel.work_type_level,queryModel.gender,queryModel.area_id,queryModel.zhjsPage, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onGetWorkerListFromZHJS(true,"",jsonObject);
            }

            @Override
            public void onError(String err) {
                view.onGetWorkerListFromZHJS(false,err,null);
            }
        });
    }
}
