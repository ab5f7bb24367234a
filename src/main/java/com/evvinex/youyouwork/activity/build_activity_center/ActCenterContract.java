package com.evvinex.youyouwork.activity.build_activity_center;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

/**
 * 通过合约将 Presenter 和 View 之间的调用关系串联起来
 * 本类主要 规定进入页面进行网络请求的内容
 */
public interface ActCenterContract {

    /**
     * View side of the activity list: it receives each list result with a success flag and a
     * message.
     */
    interface View extends BaseView<Presenter>{

        /**
         * 获取活动列表
         * @param isSuccess
         * @param msg
         * @param result
         */
        void onGetActList(boolean isSuccess, String msg, JSONObject result);
    }
    /**
     * getActList takes the city id and the page (from 0), and its outcome comes back through
     * View.onGetActList.
     */
    interface Presenter extends BasePresenter{

        /**
         * 获取活动列表
         */
        void getActList(String cityId, int page);

    }
}
