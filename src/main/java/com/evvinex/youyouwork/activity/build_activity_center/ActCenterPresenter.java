/*
 * Connects the activity-center view to ActCenterModel and turns both model outcomes into one
 * view.onGetActList call. It registers itself with the view when constructed. initData creates the
 * model, so it must run before getActList, because model is null until then.
 */
package com.evvinex.youyouwork.activity.build_activity_center;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class ActCenterPresenter implements ActCenterContract.Presenter {

    private ActCenterContract.View view;
    private ActCenterModel model;

    public ActCenterPresenter(ActCenterContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new ActCenterModel(context);
    }

    @Override
    public void getActList(String area, int page) {
        model.getActList(area, page, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success sends an empty message with the data, while onError below sends the
                // message with null data.
                view.onGetActList(true, "", data);
            }

            @Override
            public void onError(String msg) {
                view.onGetActList(false, msg, null);
            }
        });
    }

    @Override
    public void loadData() {

    }
}
