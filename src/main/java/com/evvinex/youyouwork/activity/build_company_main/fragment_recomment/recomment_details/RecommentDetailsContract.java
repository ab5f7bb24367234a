/*
 * Pairs the recommended-workers view with its presenter: the presenter fetches one page for a work
 * id, and the view receives the outcome in one callback.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface RecommentDetailsContract {
    interface View extends BaseView<Presenter> {
        void onGetWorkRecomment(boolean result, String errorMsg, JSONObject reObject);
    }

    interface Presenter extends BasePresenter {
        void GetWorkRecomment(int work_id,int page);
    }
}
