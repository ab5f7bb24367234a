/*
 * Connects a user-auth view to UserAuthModel. The constructor registers itself with the view, and
 * initData creates the model, so initData must run before authorUser or uploadImg. Each model
 * outcome is passed on to the view or the caller unchanged.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class UserAuthPresenter implements UserAuthContract.Presenter{

    private UserAuthContract.View view;
    private UserAuthModel model;


    public UserAuthPresenter(UserAuthContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context context,Bundle bundle) {
        model = new UserAuthModel(context);
    }

    @Override
    public void authorUser(String name, String idCard, String imgUrl) {
        // On success the view gets true, an empty message and the response. On error it gets
        // false, the model's message and a null object.
        model.authUser(name, idCard, imgUrl, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                view.onAuthorUser(true,"",jsonObject);

            }

            @Override
            public void onError(String errorMsg) {
                view.onAuthorUser(false,errorMsg,null);
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void uploadImg(String filePath,final HttpLib.httpInterface callBack) {
        // Wraps the caller's callback so that both the final JSON result and each progress value
        // reach it exactly as the model reports them.
        model.uploadImg(filePath, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                callBack.httpReturn(jsonObject);
            }

            @Override
            public void httpProgress(int i) {
                callBack.httpProgress(i);
            }
        });
    }

}
