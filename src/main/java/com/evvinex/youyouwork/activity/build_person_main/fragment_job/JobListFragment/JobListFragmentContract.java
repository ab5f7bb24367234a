/*
 * Ties the job list view and its presenter together: the presenter takes a QueryModel to load, and
 * the view gets the outcome through one callback.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface JobListFragmentContract {

    interface Presenter extends BasePresenter{
        /**
         * 加载查询结果
         */
        void loadQueryWorkList(QueryModel model);
    }

    interface View extends BaseView<Presenter>{
        /**
         * 返回查询列表调用
         */
        void onLoadQueryWorkList(boolean isHttpOK,String message,JSONObject json);
    }
}
