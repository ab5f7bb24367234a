/*
 * Connects a PersonMainContract.View to PersonMainModel. The constructor registers itself with the
 * view, and initData creates the model, so initData must come before either load call. Each load
 * reports to the view as true with an empty message, or false with the error and a null object.
 */
package com.evvinex.youyouwork.activity.build_person_main;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class PersonMainPresenter implements PersonMainContract.Presenter {

    private PersonMainContract.View view;
    private PersonMainModel model;


    public PersonMainPresenter(PersonMainContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context,Bundle bundle) {
        model = new PersonMainModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadInfo() {
        model.loadInfo(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadInfo(true,"",jsonObject );
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadInfo(false,errorMsg ,null);
            }
        });
    }

    @Override
    public void loadBroadcast(String areaId) {

        // The view is called on whatever thread the model calls back on; PersonMainActivity moves
        // the handling to the UI thread itself.
        model.loadBroadcast(areaId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadBroadcast(true,"",jsonObject );
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadBroadcast(false,errorMsg ,null);
            }
        });
    }


}
