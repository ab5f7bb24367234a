/*
 * Forwards each view request to ChangePhoneModel and turns the model's listener results into view
 * callbacks. On success it passes true, an empty message and the response. On failure it passes
 * false, the error text and a null object.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class ChangePhonePresenter implements ChangePhoneContract.Presenter {

    private ChangePhoneModel model;
    private ChangePhoneContract.View view;

    /**
     * Registers itself on the view at once. The model stays null until initData runs, so initData
     * must come before any request.
     */
    public ChangePhonePresenter(ChangePhoneContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        // The model keeps this context for every HTTP post it makes.
        model = new ChangePhoneModel(context);
    }

    @Override
    public void getVarifyCode(String phone) {
        model.getVerifyCode(phone, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onGetVarifyCode(true,"",result);
            }

            @Override
            public void onError(String msg) {
                view.onGetVarifyCode(false,msg,null);
            }
        });
    }

    @Override
    public void checkVarifyCode(String newPhone, String code, int codeId) {
        model.checkVerifyCode(newPhone, code, codeId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onCheckVarifyCode(true,"",result);
            }

            @Override
            public void onError(String msg) {
                view.onCheckVarifyCode(false,msg,null);
            }
        });
    }

    @Override
    public void chengePhone(String newPhone) {
        model.changePhone(newPhone, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onChengePhone(true,"",result);
            }

            @Override
            public void onError(String msg) {
                view.onChengePhone(false,msg,null);
            }
        });
    }

    /**
     * No data is loaded up front, because every request is driven by the view.
     */
    @Override
    public void loadData() {

    }
}
