/*
 * Presenter for the job evaluation screen. It forwards view requests to JobEvaluateModel and maps
 * each model callback to a view callback carrying a success flag, an error message and any data.
 * It registers itself on the view in the constructor. The model is created only in initData, so
 * initData must run before any load or submit call, or the model field is still null. A non-empty
 * server message is passed through; otherwise two of the calls substitute a fixed fallback text.
 */
package com.evvinex.youyouwork.activity.job_evaluate_page;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.JobEstimate;
import com.evvinex.youyouwork.javabean.JobEstimateLabel;

import java.util.List;

public class JobEvaluatePresenter implements JobEvaluateContract.Presenter {

    /**
     * Null until initData builds it from the context given there.
     */
    private JobEvaluateModel model;
    private JobEvaluateContract.View view;

    public JobEvaluatePresenter(JobEvaluateContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new JobEvaluateModel(context);
    }

    /**
     * Loads nothing. Data is fetched only by the explicit calls below.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void doJobAppraise(String apply_id, String estimateContent, int ratingLevel, List<Integer> ratingIds) {
        // The listener is raw because the model returns no data on a successful submit.
        model.doJobEstimate(apply_id, estimateContent, ratingLevel, ratingIds, new ComHandlerListener() {
            @Override
            public void onSuccess(Object object) {
                view.onDoJobAppraise(true,null);
            }

            @Override
            public void onError(String errMsg) {
                // An empty or null server message is replaced by the fixed failure text, so the
                // view always gets something to show.
                view.onDoJobAppraise(false,StringUtil.isNotEmpty(errMsg)?errMsg:"评价失败");
            }
        });
    }

    @Override
    public void loadJobAppraise(String apply_id) {
        model.loadJobEstimate(apply_id, new ComHandlerListener<JobEstimate>() {
            @Override
            public void onSuccess(JobEstimate order) {
                view.onLoadJobAppraise(true,null,order);
            }

            @Override
            public void onError(String errMsg) {
                // Falls back to the fixed query-failed text when the server sends no message.
                view.onLoadJobAppraise(false,StringUtil.isNotEmpty(errMsg)?errMsg:"查询失败",null);
            }
        });
    }

    @Override
    public void loadJobSatisfactionLevel() {
        model.loadJobSatisfactionLevel(new ComHandlerListener<List<JobEstimateLabel>>() {
            @Override
            public void onSuccess(List<JobEstimateLabel> list) {
                view.onLoadJobSatisfactionLevel(true,null,list);
            }

            @Override
            public void onError(String errMsg) {
                // Unlike the other two calls, the message is passed on unchanged, so the view may
                // receive an empty string here.
                view.onLoadJobSatisfactionLevel(false,errMsg,null);
            }
        });
    }
}
