/*
 * Declares the view and presenter pair for the company main screen; the presenter's loadInfo is
 * answered through the view's onLoadInfo.
 */
package com.evvinex.youyouwork.activity.build_company_main;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface CompanyMainContract {
    interface  View extends BaseView<Presenter> {

        void onLoadInfo(boolean isSuccess, String message, JSONObject data);
    }

    interface Presenter extends BasePresenter{
        void loadInfo();
    }
}
