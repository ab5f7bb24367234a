/*
 * Pairs the verification screen with its presenter: the presenter uploads photos and submits the
 * form, and the view receives the submission outcome.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public interface UserAuthContract {
    interface View extends BaseView<Presenter>{
        void onAuthorUser(boolean isSuccess, String msg, JSONObject result);
    }

    interface Presenter extends BasePresenter{
        /**
         * Upload result and progress go straight to the caller's httpInterface, not through the
         * view.
         */
        void uploadImg(String imgPath, HttpLib.httpInterface httpInterface);
        void authorUser(String idCardNo, String realName, String idCardPic);
    }
}
