/*
 * Connects the fragment view to the model: the constructor registers itself on the view, initData
 * creates the model and must run before loadFocusList, and the callbacks map success to (true, "",
 * data) and error to (false, message, null).
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class DisplayWorkerFragmentPresenter implements DisplayWorkerFragmentContract.Presenter{

    private DisplayWorkerFragmentContract.View view;
    private DisplayWorkerFragmentModel model;
    public DisplayWorkerFragmentPresenter(DisplayWorkerFragmentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle arg) {
        model = new DisplayWorkerFragmentModel(context);
    }

    /**
     * 获取关注列表
     */
    @Override
    public void loadFocusList() {
        model.loadFocusList(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onLoadFocusList(true,"",data);
            }

            @Override
            public void onError(String message) {
                view.onLoadFocusList(false,message,null);
            }

        });

    }

    @Override
    public void loadData() {

    }
}
