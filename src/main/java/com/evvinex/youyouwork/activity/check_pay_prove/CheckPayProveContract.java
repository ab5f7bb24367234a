/*
 * Pairs the two payment-proof requests with their replies: loadPayProveInfo answers through
 * onLoadPayProveInfo and displayPayProve through onDisplayPayProve, each with a success flag, an
 * error text and the raw JSON response.
 */
package com.evvinex.youyouwork.activity.check_pay_prove;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface CheckPayProveContract {

    interface View extends BaseView<CheckPayProveContract.Presenter>{
        void onLoadPayProveInfo(boolean isSuccess,String error_msg,JSONObject jsonObject);
        void onDisplayPayProve(boolean isSuccess,String error_msg,JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter{
        void loadPayProveInfo(String apply_id);
        void displayPayProve(String trans_sn);
    }

}
