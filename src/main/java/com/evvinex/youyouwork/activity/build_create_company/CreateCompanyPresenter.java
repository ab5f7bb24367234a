/*
 * Passes the creation screen's calls to the model and turns model results into View callbacks.
 * initData must run first, because it creates the model that both other methods use. The upload
 * goes straight through with the screen's own HTTP listener. addCompanyInfo maps success to (true,
 * empty message, response) and failure to (false, message, null).
 */
package com.evvinex.youyouwork.activity.build_create_company;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class CreateCompanyPresenter implements CreateCompanyContract.Presenter{
    private CreateCompanyContract.View view;
    private CreateCompanyModel model;

    public CreateCompanyPresenter(CreateCompanyContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new CreateCompanyModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void uploadUserAvatra(String filePath, HttpLib.httpInterface handlerListener) {
        // Nothing is wrapped here, so the progress and the raw result reach the activity directly.
        model.uploadUserAvatra(filePath, handlerListener);
    }

    @Override
    public void addCompanyInfo(String company_name, String account, String avatarAddress, String introduction, String address, String province, String city, String area, String license_id) {
        model.addCompanyInfo(company_name, account, avatarAddress, introduction, address, province, city, area, license_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onAddCompanyInfo(true, "", json);
            }

            @Override
            public void onError(String msg) {
                view.onAddCompanyInfo(false, msg, null);
            }
        });
    }
}
