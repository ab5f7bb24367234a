/*
 * Pairs the company-details screen with its presenter: the presenter fetches details by company
 * id, and the view receives them through onGetCompanyDetails.
 */
package com.evvinex.youyouwork.activity.build_company_intro;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface BuildCompanyIntroContract {
    interface View extends BaseView<Presenter> {
        void onGetCompanyDetails(boolean state, String msg, JSONObject data);
    }

    interface Presenter extends BasePresenter {
        void getCompanyDetails(String company_id);
    }
}
