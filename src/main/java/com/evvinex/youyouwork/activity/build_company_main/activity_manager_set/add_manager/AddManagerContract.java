/*
 * Pairs the add-manager screen with its presenter. The Presenter methods start the search,
 * send-code, check-code and add requests. Each request ends in the matching View callback, which
 * receives a success flag, an error message and the reply JSON.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.add_manager;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface AddManagerContract {
    interface View extends BaseView<Presenter>{
        void onSearchUser(boolean is_success,String message, JSONObject jsonObject);
        void onGetVarifyCode(boolean is_success, String message, JSONObject jsonObject);
        void onCheckVarifyCode(boolean is_success, String message, JSONObject jsonObject);
        void onAddBuildCompanyManager(boolean is_success, String message, JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        void searchUser(String key);
        void getVarifyCode(String phone);
        void checkVarifyCode(String phone, String code, int code_id);
        void AddBuildCompanyManager(String user_id,int level);
    }
}
