/*
 * Pairs the person-main view with its presenter. Each of the presenter's two load calls answers
 * through the matching view callback, with a success flag, an error message and the response.
 */
package com.evvinex.youyouwork.activity.build_person_main;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface PersonMainContract {

    interface View extends BaseView<Presenter> {
        void onLoadInfo(boolean isSuccess, String errorMsg, JSONObject data);
        void onLoadBroadcast(boolean isSuccess, String errorMsg, JSONObject data);

    }

    interface Presenter extends BasePresenter {

        void loadInfo();
        void loadBroadcast(String areaId);
    }
}
