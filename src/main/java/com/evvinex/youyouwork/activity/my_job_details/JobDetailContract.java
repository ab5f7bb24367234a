/*
 * Declares the view and presenter pair for the job-detail screen. The presenter loads an apply's
 * details and buttons and changes its state by apply_id, and the view receives each reply as a
 * flag plus the raw JSON.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface JobDetailContract {
    interface View extends BaseView<Presenter> {
        void onApplyInfoResult(boolean hasMore,JSONObject jsonResult);
        void onApplyButtonResult(boolean isSuccess,JSONObject jsonResult);
        void onChangeInfoResult(boolean isSuccess,JSONObject jsonResult);
    }
    interface Presenter extends BasePresenter{
        /**
         * 获取订单详情
         */
        void loadApplyDetail(String apply_id);

        /**
         * 获取按钮信息
         */
        void loadApplyButton(String apply_id);
        void changeApplyState(String apply_id,String state_code ,String reason);
    }
}
