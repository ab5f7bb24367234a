/*
 * Pairs this page's presenter and view: the presenter starts the three loads, and the view
 * receives each result as a success flag, a failure message and the response JSON.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface PersonIntroContract {
    interface Presenter extends BasePresenter {
        void loadUserDetails();
        void loadUserWorkType();
        void loadUserCert();
    }

    interface View extends BaseView<Presenter> {
        void onLoadUserDetails(boolean b, String msg, JSONObject jsonObject);
        void onLoadUserWorkType(boolean b, String msg, JSONObject jsonObject);
        void onLoadUserCert(boolean b, String msg, JSONObject jsonObject);
    }
}
