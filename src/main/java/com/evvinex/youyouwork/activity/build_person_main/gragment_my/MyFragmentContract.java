/*
 * Declares the two sides of the profile page: Presenter requests the data, and View receives each
 * result as a success flag, a message and the response object.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface MyFragmentContract {

    /**
     * presenter
     */
    interface Presenter extends BasePresenter {

        void loadUserDetails();
        void loadUserWorkType();
        void loadUserManageCompany();
    }

    /**
     * View 用于将Presenter获取的信息显示
     */
    interface View extends BaseView<Presenter> {

        /**
         * Callers pass isSucceed false with a null jsonObject and the error text in msg; on
         * success msg is empty.
         */
        void onLoadUserDetails(boolean isSucceed,String msg,JSONObject jsonObject);
        void onLoadUserWorkType(boolean isSucceed,String msg,JSONObject jsonObject);
        void onLoadUserManageCompany(boolean isSucceed,String msg,JSONObject jsonObject);
    }

}
