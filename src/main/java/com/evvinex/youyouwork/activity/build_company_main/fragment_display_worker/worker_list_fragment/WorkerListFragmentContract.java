/*
 * Links the worker-list view and presenter. The presenter takes a WorkerQueryModel and fetches
 * workers from one of two sources, and the view gets each result back as a success flag, an error
 * message and the response JSON, which is null on failure.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface WorkerListFragmentContract {
    interface View extends BaseView<Presenter> {
        //loadDataFromYoyo
        void onGetWorkerListFromYoyo(boolean state, String error, JSONObject data);
        //loadDataFromZHJS
        void onGetWorkerListFromZHJS(boolean state, String error, JSONObject data);
    }

    interface Presenter extends BasePresenter {
        //loadDataFromYoyo
        void getWorkerListFromYoyo(WorkerQueryModel queryModel);
        //loadDataFromZHJS
        void getWorkerListFromZHJS(WorkerQueryModel queryModel);
    }
}
