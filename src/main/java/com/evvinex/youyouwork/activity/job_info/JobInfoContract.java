/*
 * Defines the job detail screen's view and presenter. The presenter takes requests keyed by hiring
 * id. The view gets each result back as a success flag, an error message and, for details and
 * favourites, a payload.
 */
package com.evvinex.youyouwork.activity.job_info;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import java.util.HashMap;

public interface JobInfoContract {
    interface View extends BaseView<Presenter> {
        /**
         * jobInfo is a flat map of the job's fields as strings, and it is null when success is
         * false.
         */
        void onJobInfoResult(boolean success,String errMsg,HashMap<String,String> jobInfo);
        void onJoinTheWork(boolean success,String errMsg);
        void onDoCollect(boolean success,String errMsg,String msg);
    }

    interface Presenter extends BasePresenter {
        void loadJobInfo(String hiring_id);
        void joinTheWork(String hiring_id,String is_collect,String apply_intro);
        void doCollect(boolean isCollect, String jobId);
        void joinToWork(String hiring_id,String is_collect,String apply_intro);
    }
}
