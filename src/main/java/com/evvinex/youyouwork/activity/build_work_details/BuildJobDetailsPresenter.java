/*
 * Forwards the activity's requests to BuildJobDetailsModel and turns each listener result into the
 * matching view callback. Success passes an empty message and the reply; failure passes the error
 * message and null data. The model exists only after initData, so initData must run before any
 * request.
 */
package com.evvinex.youyouwork.activity.build_work_details;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class BuildJobDetailsPresenter implements BuildJobDetailsContract.Presenter {
    private BuildJobDetailsModel model;
    private BuildJobDetailsContract.View view;


    /**
     * Registers itself on the view at once, which is how the activity obtains its presenter.
     */
    public BuildJobDetailsPresenter(BuildJobDetailsContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new BuildJobDetailsModel(context);
    }
    @Override
    public void loadJobDetails(int jobId) {
        model.loadJobDetails(jobId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onLoadJobDetails(true,"",data);
            }

            @Override
            public void onError(String errorMsg) {
                // Null data here is why the view reads data only when isSuccess is true.
                view.onLoadJobDetails(false,errorMsg,null);
            }
        });
    }

    @Override
    public void addFavrites(int jobId) {
        model.addFavrites(jobId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onAddFavrites(true,"",data);
            }

            @Override
            public void onError(String errorMsg) {
                view.onAddFavrites(false,errorMsg,null);
            }
        });
    }

    @Override
    public void removeFavrites(int fav_id) {
        model.removeFavrites(fav_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onRemoveFavrites(true,"",data);
            }

            @Override
            public void onError(String errorMsg) {
                view.onRemoveFavrites(false,errorMsg,null);
            }
        });
    }
}
