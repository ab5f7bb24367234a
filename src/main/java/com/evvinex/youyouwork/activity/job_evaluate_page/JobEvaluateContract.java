/*
 * Ties the job evaluation screen to its presenter: each of the presenter's three requests answers
 * through the matching View callback with a success flag and a message.
 */
package com.evvinex.youyouwork.activity.job_evaluate_page;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.javabean.JobEstimate;
import com.evvinex.youyouwork.javabean.JobEstimateLabel;

import java.util.List;

public interface JobEvaluateContract {
    interface Presenter extends BasePresenter {

        void loadJobSatisfactionLevel();

        void loadJobAppraise(String apply_id);

        /**
         * The screen passes the comment text as userStar and the doubled 2 to 10 grade as
         * evaluateLevel.
         */
        void doJobAppraise(String applyID, String userStar, int evaluateLevel, List<Integer> mList);
    }

    interface View extends BaseView<Presenter> {
        void onDoJobAppraise(boolean result,String info);

        void onLoadJobAppraise(boolean result,String info,JobEstimate jobEstimate);

        void onLoadJobSatisfactionLevel(boolean result, String info, List<JobEstimateLabel> list);
    }
}
