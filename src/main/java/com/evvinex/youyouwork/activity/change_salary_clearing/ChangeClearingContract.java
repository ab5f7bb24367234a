/*
 * Pairs each presenter request (load the record, send the amount, agree or refuse) with one view
 * callback. The callback receives a success flag, a message and the reply JSON.
 */
package com.evvinex.youyouwork.activity.change_salary_clearing;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface ChangeClearingContract {

    interface View extends BaseView<Presenter> {
        void onClearingInfoResult(boolean isSuccess, String msg, JSONObject data);

        void onUpLoadClearingInfoResult(boolean isSuccess, String msg, JSONObject data);

        void onAgreeOrRefuse(boolean isSuccess, String msg, JSONObject data);

    }

    interface Presenter extends BasePresenter {

        void loadClearingInfo(String apply_id);

        /**
         * total is passed on as the typed string, and Reason may be empty.
         */
        void upLoadClearingInfo(String apply_id, String total, String Reason);

        /**
         * result is the status code string sent to the server; the activity uses "132" for agree
         * and "133" for refuse.
         */
        void agreeOrRefuse(String apply_id, String result);
    }

}
