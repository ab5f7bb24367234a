/*
 * Declares both sides of the manager-list screen: the presenter asks to fetch or delete managers,
 * and the view receives each result as a success flag, an error message and the JSON body.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface BuildCompanyManagerContract {
    interface Presenter extends BasePresenter {
        //加载初始数据，解析，加载到view上
        void GetManagerList();
        void DelManagerList(int manager_id);
    }

    interface View extends BaseView<Presenter> {
        //显示加载成功的数据
        void onGetManagerList(boolean isSuccess, String msg, JSONObject result);
        void onDelManagerList(boolean isSuccess, String msg, JSONObject result);
    }
}
