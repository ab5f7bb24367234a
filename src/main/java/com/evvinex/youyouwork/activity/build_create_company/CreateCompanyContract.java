/*
 * Pairs the company-creation screen with its presenter: the view receives the add-company outcome
 * as a success flag, message and response, and the presenter offers the avatar upload, which uses
 * raw HTTP callbacks, and the add-company request.
 */
package com.evvinex.youyouwork.activity.build_create_company;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public interface CreateCompanyContract {
    interface View extends BaseView<Presenter>{

        void onAddCompanyInfo(boolean isSuccess, String msg, JSONObject json);
    }
    interface Presenter extends BasePresenter{
        void uploadUserAvatra(String path, HttpLib.httpInterface httpLib);

        void addCompanyInfo(String company_name, String account, String avatarAddress, String introduction, String address, String province, String city, String area, String license_id);
    }

}
