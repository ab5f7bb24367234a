/*
 * Declares the presenter and view contract for editing a user's profile. The presenter exposes
 * three loads, two deletes by id and a save, and the view receives one result callback for each.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface PersonIntroEditContract {
    interface Presenter extends BasePresenter{
        //请求用户信息
        void loadUserDetails();
        //请求用户工作类型工种
        void loadUserWorkType();
        //请求获取用户资料证件
        void loadUserCert();
        //删除用户工作类型参数：ID
        void delWorkType(int id);
        //删除用户证书参数：ID
        void delUserCert(int id);
        //保存个人信息 ；参数:需要保存的数据 json
        void editUserInfo(JSONObject json);

    }
    interface View extends BaseView<Presenter>{
        /**
         * Each callback carries a success flag, a message and the reply JSON for one presenter
         * request.
         */
        void onLoadUserDetails(boolean isSuccess, String msg, JSONObject json);
        void onLoadUserWorkType(boolean isSuccess, String msg, JSONObject json);
        void onLoadUserCert(boolean isSuccess, String msg, JSONObject json);
        void onDelWorkType(boolean isSuccess, String msg, JSONObject json);
        void onDelUserCert(boolean isSuccess, String msg, JSONObject json);
        void onEditUserInfo(boolean isSuccess, String msg, JSONObject json);
    }
}
