/*
 * Connects the add-manager view to AddManagerModel. Each request method forwards its arguments to
 * the model and turns the two callback outcomes into one view call. Success reaches the view as
 * (true, "", result) and failure as (false, err, null). Views should therefore read the message
 * only on failure and the JSON only on success. The constructor registers itself with the view,
 * and initData must run before any request because it creates the model.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.add_manager;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class AddManagerPresenter implements AddManagerContract.Presenter{
    private AddManagerContract.View view;
    private AddManagerModel model;

    public AddManagerPresenter(AddManagerContract.View view){
        this.view=view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        // Until this runs, model is null and every request method throws NullPointerException.
        model=new AddManagerModel(context);
    }

    @Override
    public void searchUser(String key) {
        model.searchYoyoUser(key, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onSearchUser(true,"",result);
            }

            @Override
            public void onError(String err) {
                // The null JSON on failure is why the activity's onSearchUser reads only message
                // in its error branch.
                view.onSearchUser(false,err,null);
            }
        });
    }


    @Override
    public void loadData() {

    }

    @Override
    public void getVarifyCode(String phone) {
        model.getVerifyCode(phone, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onGetVarifyCode(true,"",result);
            }

            @Override
            public void onError(String err) {
                view.onGetVarifyCode(false,err,null);
            }
        });
    }

    @Override
    public void checkVarifyCode(String phone, String code, int code_id) {
        model.checkVerifyCode(phone, code, code_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onCheckVarifyCode(true,"",result);
            }

            @Override
            public void onError(String err) {
                view.onCheckVarifyCode(false,err,null);
            }
        });
    }

    @Override
    public void AddBuildCompanyManager(String user_id, int level) {
        model.AddBuildCompanyManager(user_id, level, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onAddBuildCompanyManager(true,"",result);
            }

            @Override
            public void onError(String err) {
                view.onAddBuildCompanyManager(false,err,null);
            }
        });
    }
}
