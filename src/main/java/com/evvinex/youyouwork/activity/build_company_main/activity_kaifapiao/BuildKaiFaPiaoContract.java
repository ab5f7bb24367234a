/*
 * Defines the calls between the invoice screen and its presenter: the presenter starts the list
 * load and submit requests, and the view receives each outcome as a success flag, a message and a
 * JSON result.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BuildKaiFaPiaoContract {
    interface View extends BaseView<Presenter>{
        void onGetCompanyInvoiceList(boolean isSuccess, String message, JSONObject result);

        void onRequestCompanyInvoice(boolean isSuccess, String message, JSONObject result);
    }

    interface Presenter extends BasePresenter{
        void GetCompanyInvoiceList();

        /**
         * The `i` argument carries the title type, 1 for personal and 2 for company, as sent by
         * the view.
         */
        void RequestCompanyInvoice(String fp_title, JSONArray idList, String emali, int i, String tax_no, String
                bank_name, String bank_no, String address, String phone, String remark);
    }
}
