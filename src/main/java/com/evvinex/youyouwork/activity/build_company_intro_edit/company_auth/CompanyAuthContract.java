/*
 * Pairs the company authorization view with its presenter: the presenter uploads one image per
 * call and submits the authorization fields, and the view learns the submit outcome through
 * onAuthorCompany.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public interface CompanyAuthContract {
    interface View extends BaseView<Presenter> {
        void onAuthorCompany(boolean isSuccess, String msg, JSONObject result);
    }

    interface Presenter extends BasePresenter {
        void uploadImg(String img_path, HttpLib.httpInterface inf);
        void authorCompany(String company_id,String corporation_name,String corporation_idcard,String corporation_phone,String corporation_idcard_pic,String licence_id,String licence_pic);
    }
}
