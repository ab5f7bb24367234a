/*
 * Creates CompanyMainModel in initData and turns its listener results into view.onLoadInfo calls:
 * (true, "", data) on success and (false, message, null) on failure.
 */
package com.evvinex.youyouwork.activity.build_company_main;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class CompanyMainPresenter implements CompanyMainContract.Presenter {

    private CompanyMainContract.View view;
    private CompanyMainModel model;

    /**
     * Registers itself with the view on construction, so creating the object is enough for the
     * view to hold it.
     */
    public CompanyMainPresenter(CompanyMainContract.View view){
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData(Context context, Bundle bundle) {
        // Must run before loadInfo, which uses model without a null check.
        model = new CompanyMainModel(context);
    }

    @Override
    public void loadInfo() {
        model.loadInfo(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onLoadInfo(true,"", data);
            }

            @Override
            public void onError(String message) {
                view.onLoadInfo(false, message, null);
            }
        });
    }


}
