/*
 * Connects the profile view to PersonIntroModel. Each load call starts a model request and
 * forwards its outcome to the matching view callback as a success flag, a message and the reply.
 * The model is only built in initData, so that must run before any load method.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class PersonIntroPresenter implements PersonIntroContract.Presenter {
    private PersonIntroModel model;
    private PersonIntroContract.View view;
    public PersonIntroPresenter(PersonIntroContract.View view) {
        this.view = view;
        // Registers itself with the view as soon as it is built, so the view can call back without
        // further wiring.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new PersonIntroModel(context);
    }

    @Override
    public void loadUserDetails() {
        model.loadUserDetails(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject param) {
                // Success sends an empty message; the failure branches send the server message and
                // a null reply.
                view.onLoadUserDetails(true,"",param);
            }

            @Override
            public void onError(String msg) {
                view.onLoadUserDetails(false,msg,null);
            }
        });
    }

    @Override
    public void loadUserWorkType() {
        model.loadUserWorkType(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject param) {
                view.onLoadUserWorkType(true,"",param);
            }

            @Override
            public void onError(String msg) {
                view.onLoadUserWorkType(false,msg,null);
            }
        });
    }

    @Override
    public void loadUserCert() {
        model.loadUserCert(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject param) {
                view.onLoadUserCert(true,"",param);
            }

            @Override
            public void onError(String msg) {
                view.onLoadUserCert(false,msg,null);
            }
        });
    }

    @Override
    public void loadData() {

    }
}
