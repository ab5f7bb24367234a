/*
 * Defines the login MVP pair: the view shows toasts, the loading dialog and the success
 * transition, while the presenter accepts the login request.
 */
package com.evvinex.youyouwork.activity.login;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

/**
 * 契约接口
 */
public interface LoginContract {
    interface View extends BaseView<Presenter> {

        void toastMsg(String toastMsg);

        void showLoginLogo();

        void hideLoginLogo();

        void onLoginSuccess(JSONObject data);
    }

    interface Presenter extends BasePresenter {
        void doLogin(String username, String password);
    }
}
