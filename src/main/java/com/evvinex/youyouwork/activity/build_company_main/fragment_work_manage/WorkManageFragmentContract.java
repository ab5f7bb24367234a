/*
 * Two-way contract for the job-management screen: the presenter fetches a page of company jobs
 * filtered by a title word and deletes jobs by an id array, and the view gets each result as
 * success flag, error text and reply JSON.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：企业后台-我的发布板块
 */
public interface WorkManageFragmentContract {
    interface Presenter extends BasePresenter {
        //获取我发布的工作
        void getCompanyWorkList(int page,String word);
        void delCompanyWorkList(JSONArray recruitmentId);
    }

    interface View extends BaseView<WorkManageFragmentContract.Presenter> {
        //获取我发布的工作
        void onGetCompanyWorkList(boolean isSuccess,String err,JSONObject json);
        void onDelCompanyWorkList(boolean isSuccess,String err,JSONObject json);
    }
}
