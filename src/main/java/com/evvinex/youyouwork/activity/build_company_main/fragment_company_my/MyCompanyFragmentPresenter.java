/*
 * Links the view to the model for the VIP permission lookup. The constructor registers this
 * presenter with the view, and initData creates the model, so it must run before
 * GetCompanyVipPermisssion or the call fails on a null model.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class MyCompanyFragmentPresenter implements MyCompanyFragmentContract.Presenter{

    private MyCompanyFragmentContract.View view;
    private MyCompanyFragmentModel model;

    public MyCompanyFragmentPresenter(MyCompanyFragmentContract.View loginView) {

        this.view = loginView;
        loginView.setPresenter(this);
    }


    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new MyCompanyFragmentModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void GetCompanyVipPermisssion() {
        // On success the view gets true, an empty message and the full response; on error it gets
        // false, the server message and null data.
        model.GetCompanyVipPermisssion(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onGetCompanyVipPermisssion(true, "", data);
            }

            @Override
            public void onError(String message) {
                view.onGetCompanyVipPermisssion(false, message, null);
            }
        });
    }
}
