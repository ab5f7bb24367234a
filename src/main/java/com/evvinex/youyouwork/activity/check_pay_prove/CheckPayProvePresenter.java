/*
 * Connects the payment-proof screen to CheckPayProveModel, forwarding each request and reporting
 * the result to the view's matching callback. On success the error text is empty. On failure the
 * model's message is dropped, and a fixed text is sent with null data.
 */
package com.evvinex.youyouwork.activity.check_pay_prove;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class CheckPayProvePresenter implements CheckPayProveContract.Presenter {

    private CheckPayProveContract.View view;
    private CheckPayProveModel model;

    public CheckPayProvePresenter(CheckPayProveContract.View view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context cts, Bundle bundle) {
        // Creates the model that both request methods use, so this must run before them; the view
        // is also told about this presenter a second time.
        this.model = new CheckPayProveModel(cts);
        this.view = view;
        view.setPresenter(this);
    }


    @Override
    public void loadData() {

    }


    @Override
    public void loadPayProveInfo(String apply_id) {
        model.loadPayProveInfo(apply_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onLoadPayProveInfo(true,"",data);
            }

            @Override
            public void onError(String msg) {
                view.onLoadPayProveInfo(false,"拉取支付凭证失败!",null);
            }
        });
    }

    @Override
    public void displayPayProve(String trans_sn) {
        model.displayPayProve(trans_sn, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onDisplayPayProve(true,"",data);
            }

            @Override
            public void onError(String msg) {
                view.onDisplayPayProve(false,"拉取支付凭证失败!",null);
            }
        });
    }
}
