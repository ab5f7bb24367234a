/*
 * Defines the job-management screen's two sides: the presenter sends five requests, taking a job
 * id, a job id and pay method, or nothing, and each request has a matching view callback that
 * receives a success flag, a message and the raw JSON reply.
 */
package com.evvinex.youyouwork.activity.build_work_details_manage;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface BuildJobDetailsManageContract {
    interface View extends BaseView<Presenter> {

        //获取职位浏览历史
        void onGetBrowseHistory(boolean state, String message, JSONObject result);

        //获取职位的联系历史
        void onGetContactHistory(boolean state, String message, JSONObject result);

        //岗位详情
        void onLoadJobDetails(boolean state, String message, JSONObject result);

        //获取可以使用的商品
        void onGetCommodityInfo(boolean state, String message, JSONObject result);

        //购买置顶
        void onBuySetTop(boolean state, String message, JSONObject result);

    }

    /**
     * The view calls buySetTop with pay_method 2, 3 or 4, depending on the position chosen in the
     * pin dialog.
     */
    interface Presenter extends BasePresenter {

        //获取职位浏览历史
        void getBrowseHistory(int jobId);

        //获取职位的联系历史
        void getContactHistory(int jobId);

        //岗位详情
        void loadJobDetails(int jobId);

        //获取可以使用的商品
        void getCommodityInfo();

        //购买置顶
        void buySetTop(int job_id, int pay_method);
    }
}
