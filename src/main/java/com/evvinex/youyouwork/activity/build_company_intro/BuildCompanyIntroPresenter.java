/*
 * Connects the company-details view to BuildCompanyIntroModel and turns the model's two callbacks
 * into one onGetCompanyDetails call on the view. The constructor registers with the view, and
 * initData must run before getCompanyDetails because initData creates the model.
 */
package com.evvinex.youyouwork.activity.build_company_intro;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class BuildCompanyIntroPresenter implements BuildCompanyIntroContract.Presenter {
    private BuildCompanyIntroContract.View view;
    private BuildCompanyIntroModel model;

    public BuildCompanyIntroPresenter(BuildCompanyIntroContract.View view) {
        this.view = view;
        // Registers with the view, so the caller does not need to keep the constructed object.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new BuildCompanyIntroModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void getCompanyDetails(String company_id) {
        model.getCompanyInfoDetails(company_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                // Success passes an empty message with the full response. Errors pass the server
                // message with null data, so the view must check state before reading data.
                view.onGetCompanyDetails(true,"",res);
            }

            @Override
            public void onError(String errorMessage) {
                view.onGetCompanyDetails(false,errorMessage,null);
            }
        });
    }
}
