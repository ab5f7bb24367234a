/*
 * Connects the invoice view to `BuildKaiFaPiaoModel` and turns each model callback into one call
 * on the view. The constructor registers itself with the view, and `initData` must run before
 * either request, because it creates the model.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildKaiFaPiaoPresenter implements BuildKaiFaPiaoContract.Presenter{
    private BuildKaiFaPiaoModel model;
    private BuildKaiFaPiaoContract.View view;
    public BuildKaiFaPiaoPresenter(BuildKaiFaPiaoContract.View view) {
        this.view=view;
        // This hands the view its presenter reference, so the view never needs to keep the
        // constructed object itself.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        // Until this runs, `model` is null and both request methods would fail.
        model=new BuildKaiFaPiaoModel(context);
    }

    @Override
    public void GetCompanyInvoiceList() {
        model.getCompanyInvoiceList(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Success passes an empty message. Errors pass a null result, so the view must
                // read `result` only when `isSuccess` is true.
                view.onGetCompanyInvoiceList(true,"",object);
            }

            @Override
            public void onError(String message) {
                view.onGetCompanyInvoiceList(false,message,null);
            }
        });
    }

    @Override
    public void RequestCompanyInvoice(String fp_title, JSONArray idList, String emali, int type, String tax_no, String
            bank_name, String bank_no, String address, String phone,String remark) {
        // The title type and all form fields are passed to the model in the same order it expects.
        model.RequestCompanyInvoice(fp_title,idList,emali,type,tax_no,bank_name,bank_no,address,phone,remark,new
                ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                view.onRequestCompanyInvoice(true,"",object);
            }

            @Override
            public void onError(String message) {
                view.onRequestCompanyInvoice(false,message,null);
            }
        });
    }

    @Override
    public void loadData() {

    }
}
