/*
 * Connects the company authentication view to CompanyAuthModel. The constructor registers itself
 * with the view, and initData creates the model. authorCompany and uploadImg then forward requests
 * to the model and relay the results back. initData must run before either request, because model
 * is null until then.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class CompanyAuthPresenter implements CompanyAuthContract.Presenter {
    private CompanyAuthContract.View view;
    private CompanyAuthModel model;
    public CompanyAuthPresenter(CompanyAuthContract.View view){
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        this.model = new CompanyAuthModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void authorCompany(String company_id , String company_name ,String relation_name ,String relation_tel,
                              String postName,String bussiness_pic,String company_pic) {

        // Failure reaches the view as (false, message, null) and success as (true, "", data), so
        // the view can tell the two cases apart by the flag alone.
        model.authCompany(company_id,  company_name , relation_name ,  relation_tel,
                postName, bussiness_pic, company_pic, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onAuthorCompany(true,"",data);
            }

            @Override
            public void onError(String message) {
                view.onAuthorCompany(false,message,null);
            }
        });
    }

    @Override
    public void uploadImg(String file, final HttpLib.httpInterface callBack) {
        // Wraps the caller's callback and passes both the final JSON and each progress value
        // through unchanged.
        model.uploadImg(file, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject data) {
                callBack.httpReturn(data);
            }

            @Override
            public void httpProgress(int progress) {
                callBack.httpProgress(progress);

            }
        });
    }
}
