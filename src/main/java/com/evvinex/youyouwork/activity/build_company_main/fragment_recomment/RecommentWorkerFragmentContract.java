/*
 * Declares both sides of the recommended work list exchange: the presenter fetches a page by
 * number, and the view receives a success flag, an error message and the response object.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface RecommentWorkerFragmentContract {
    // 业务的接口方法
    // Presenter需要实现的方法
    interface Presenter extends BasePresenter {
        void getRecommentWorkList(int page);
    }

    //View需要实现的方法
    interface View extends BaseView<Presenter> {
        void onGetRecommentWorkList(boolean isSuccess, String message, JSONObject result);
    }

}
