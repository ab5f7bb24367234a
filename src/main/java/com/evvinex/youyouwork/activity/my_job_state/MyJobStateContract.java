/*
 * Links the job-state screen and its presenter: the view calls doBothLocation and gets the answer
 * through onBothLocation. Button actions go through btnClickRequest, which takes its own callback.
 */
package com.evvinex.youyouwork.activity.my_job_state;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.javabean.WorkBothInfo;

import org.json.JSONObject;

/**
 * 我的职位状态（通用接口）
 */
public interface MyJobStateContract {
    interface Presenter extends BasePresenter {
        //获取位置信息
        void doBothLocation(String apply_id);
        //按钮点击请求
        void btnClickRequest(String apply_id, WorkBothInfo.BtnDispose btnDispose, ComHandlerListener<JSONObject> listener) ;
    }
    interface View extends BaseView<Presenter> {
        //获得位置信息回调
        void onBothLocation(boolean isSuccess, String msg, WorkBothInfo bothInfo);
    }
}
