/*
 * Pairs a request with its result: Presenter.GetCompanyVipPermisssion starts the lookup, and
 * View.onGetCompanyVipPermisssion receives the success flag, message and data.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface MyCompanyFragmentContract {

    interface View extends BaseView<Presenter> {

        void onGetCompanyVipPermisssion(boolean success, String message, JSONObject data);
    }

    interface Presenter extends BasePresenter {

        void GetCompanyVipPermisssion();
    }
}
