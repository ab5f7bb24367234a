/*
 * Connects the certificate screen to AddUserCertModel: addCert turns the model's outcome into one
 * onAddCert call, and uploadImg relays reply and progress to the caller. The model exists only
 * after initData, which the activity calls right after construction.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_user_cert;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class AddUserCertPresenter implements AddUserCertContract.Presenter {
    private AddUserCertContract.View view;
    private AddUserCertModel model;

    /**
     * Calling setPresenter here is what fills the activity's presenter field.
     */
    public AddUserCertPresenter(AddUserCertContract.View view){
        this.view = view;
        view.setPresenter(this);
    }
    @Override
    public void initData(Context context, Bundle bundle) {
        model = new AddUserCertModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void addCert(int dict_id, String cert_pics, String cert_title) {
        model.addCertInfo(dict_id, cert_pics, cert_title, new ComHandlerListener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject result) {
                // Success passes an empty message with the reply, and error passes the message
                // with null data, so onAddCert checks the flag first.
                view.onAddCert(true,"",result);
            }

            @Override
            public void onError(String errorMsg) {
                view.onAddCert(false,errorMsg,null);
            }

        });
    }

    @Override
    public void uploadImg(String filePath, final HttpLib.httpInterface _httpInterface) {
        model.uploadImg(filePath, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                _httpInterface.httpReturn(result);
            }

            @Override
            public void httpProgress(int progress) {
                _httpInterface.httpProgress(progress);
            }
        });
    }
}
