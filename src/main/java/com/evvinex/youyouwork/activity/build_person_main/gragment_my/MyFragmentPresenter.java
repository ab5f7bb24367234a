/*
 * Connects MyFragmentContract.View to MyFragmentModel: each load call starts a model request and
 * turns its two listener outcomes into one view callback. The view must call initData before any
 * load, because the model is created there.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class MyFragmentPresenter implements MyFragmentContract.Presenter {

    private MyFragmentContract.View view;
    private MyFragmentModel model;


    /**
     * The constructor registers this presenter on the view, so creating it is enough to wire both
     * sides.
     */
    public MyFragmentPresenter(MyFragmentContract.View view){
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * The bundle is not used; only the context matters, and it is passed to the model for its HTTP
     * calls.
     */
    @Override
    public void initData(Context context, Bundle bundle) {
        model = new MyFragmentModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadUserDetails() {

        // Success reaches the view with true and an empty message.
        model.loadUserDetails(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadUserDetails(true,"",jsonObject);
            }

            @Override
            public void onError(String msg) {
                // Failure passes a null object, so the view must use only msg on this path.
                view.onLoadUserDetails(false,msg,null);
            }
        });

    }

    @Override
    public void loadUserWorkType() {

        model.loadUserWorkType(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadUserWorkType(true,"",jsonObject);
            }

            @Override
            public void onError(String msg) {
                view.onLoadUserWorkType(false,msg,null);
            }
        });
    }

    @Override
    public void loadUserManageCompany() {
        model.GetUserManageCompanyList(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onLoadUserManageCompany(true,"",jsonObject);
            }

            @Override
            public void onError(String msg) {
                view.onLoadUserManageCompany(false,msg,null);
            }
        });


    }


}
