/*
 * Sits between the job-details view and BuildJobDetailsManageModel. Each request method passes its
 * arguments to the model and turns the listener result into the matching view callback: (true, "",
 * reply) on success and (false, message, null) on failure. The constructor registers the presenter
 * with the view through setPresenter. initData must run before any request method, because it is
 * the only place the model is created and the model field is null until then.
 */
package com.evvinex.youyouwork.activity.build_work_details_manage;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class BuildJobDetailsManagePresenter implements BuildJobDetailsManageContract.Presenter {

    private BuildJobDetailsManageContract.View view;
    /**
     * Null until initData runs.
     */
    private BuildJobDetailsManageModel model;

    public BuildJobDetailsManagePresenter(BuildJobDetailsManageContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData(Context context, Bundle bundle) {
        // Any request method called before this line runs would dereference a null model.
        model = new BuildJobDetailsManageModel(context);
    }

    @Override
    public void loadJobDetails(int id) {
        model.loadJobDetails(id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // An empty message string stands for success here; the view gets the server's
                // message only on failure.
                view.onLoadJobDetails(true, "", json);
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadJobDetails(false, errorMsg, null);
            }
        });

    }

    @Override
    public void getBrowseHistory(int workId) {
        model.getBrowseHistory(workId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onGetBrowseHistory(true, "", json);
            }

            @Override
            public void onError(String errorMsg) {
                view.onGetBrowseHistory(false, errorMsg, null);
            }
        });

    }

    @Override
    public void buySetTop(int workId, int payType) {
        model.buySetTop(workId, payType, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onBuySetTop(true, "", json);
            }

            @Override
            public void onError(String errorMsg) {
                view.onBuySetTop(false, errorMsg, null);
            }
        });

    }

    @Override
    public void getContactHistory(int workId) {
        model.getContactHistory(workId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onGetContactHistory(true, "", json);
            }

            @Override
            public void onError(String errorMsg) {
                view.onGetContactHistory(false, errorMsg, null);
            }
        });
    }

    /**
     * Fetches the top-placement price by calling the model's getSetTopPrice and reports the reply
     * through onGetCommodityInfo.
     */
    @Override
    public void getCommodityInfo() {
        model.getSetTopPrice(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onGetCommodityInfo(true, "", json);
            }

            @Override
            public void onError(String errorMsg) {
                view.onGetCommodityInfo(false, errorMsg, null);
            }
        });

    }
}
