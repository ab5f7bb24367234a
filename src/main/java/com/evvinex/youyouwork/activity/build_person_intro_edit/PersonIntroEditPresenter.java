/*
 * Forwards each person-intro edit request from the view to a PersonIntroEditModel. It turns the
 * model's success or error callback into one view call that carries a boolean flag, a message and
 * the JSON result. The model is created only in initData, so initData must run before any load,
 * edit or delete call; until then the model field is null. On success the message is empty and on
 * error the data is null, so view handlers must check the flag before reading the data.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class PersonIntroEditPresenter implements PersonIntroEditContract.Presenter{
    private PersonIntroEditModel model;
    private PersonIntroEditContract.View view;

    /**
     * Registers itself with the view at once, so the view holds its presenter as soon as this
     * object is built, before initData creates the model.
     */
    public PersonIntroEditPresenter(PersonIntroEditContract.View view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        // The model keeps the given context for its requests; the bundle is not read here.
        model = new PersonIntroEditModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadUserDetails() {
        // Every callback pair below has the same shape: onSuccess passes (true, "", result) and
        // onError passes (false, message, null).
        model.loadUserDetails(new ComHandlerListener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result) {
                view.onLoadUserDetails(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadUserDetails(false,errorMsg,null);
            }
        });
    }

    @Override
    public void loadUserWorkType() {
        model.loadUserWorkType(new ComHandlerListener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result) {
                view.onLoadUserWorkType(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadUserWorkType(false,errorMsg,null);
            }
        });
    }

    @Override
    public void loadUserCert() {
        model.loadUserCert(new ComHandlerListener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result) {
                view.onLoadUserCert(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onLoadUserCert(false,errorMsg,null);
            }
        });
    }

    @Override
    public void editUserInfo(JSONObject jsonObject) {
        model.editUserInfo(jsonObject,new ComHandlerListener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result) {
                view.onEditUserInfo(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onEditUserInfo(false,errorMsg,null);
            }
        });
    }

    @Override
    public void delUserCert(int cert_id) {
        // The id is passed to the model unchanged, and the model decides how it is sent.
        model.deleteUserCert(cert_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onDelUserCert(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onDelUserCert(false,errorMsg,null);
            }
        });
    }

    @Override
    public void delWorkType(int workType_id) {
        model.deleteWorkType(workType_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onDelWorkType(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onDelWorkType(false,errorMsg,null);
            }
        });
    }
}
