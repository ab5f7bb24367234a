/*
 * Connects the edit screen's view to BuildCompanyIntroEditModel and turns each model result into a
 * single view callback. The constructor registers the presenter with the view, but the model is
 * created only in initData. initData must therefore run before getCompanyDetails, editCompanyInfo
 * or uploadUserAvatra.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class BuildCompanyIntroEditPresenter implements  BuildCompanyIntroEditContract.Presenter{

    private  BuildCompanyIntroEditContract.View  view;
    private  BuildCompanyIntroEditModel  model;

    public BuildCompanyIntroEditPresenter(BuildCompanyIntroEditContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData(Context context, Bundle savedInstaceData) {
        model=new BuildCompanyIntroEditModel(context);
    }

    @Override
    public void uploadUserAvatra(String Picpath, HttpLib.httpInterface httpInterface) {
        // Upload replies skip the view callbacks and go directly to the interface passed in.
        model.uploadUserAvatra(Picpath,httpInterface);
    }

    @Override
    public void getCompanyDetails(String company_id) {
        model.getCompanyInfoDetails(company_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Success passes an empty message and the full server reply. The error path below
                // passes the server's reason and a null object, so the view must check the flag
                // before reading obj.
                view.onGetCompanyDetails(true, "", jsonObject);
            }

            @Override
            public void onError(String reason) {
                view.onGetCompanyDetails(false, reason,null);

            }
        });

    }

    @Override
    public void editCompanyInfo(String company_id, JSONObject json) {
        model.editCompanyInfo(company_id, json, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onEditCompanyInfo(true, "", jsonObject);
            }

            @Override
            public void onError(String reason) {
                view.onEditCompanyInfo(false, reason,null);

            }
        });

    }
}
