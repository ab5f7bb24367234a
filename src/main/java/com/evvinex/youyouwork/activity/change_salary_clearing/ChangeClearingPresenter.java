/*
 * Connects the clearing view to the model. On construction it registers itself with the view, and
 * initData builds the model from the given context. Each request method forwards to the model and
 * turns the listener outcome into the matching view callback. Success passes true, a null message
 * and the full reply; error passes false, the server message or a default text, and null data.
 */
package com.evvinex.youyouwork.activity.change_salary_clearing;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;

import org.json.JSONObject;

public class ChangeClearingPresenter implements ChangeClearingContract.Presenter {

    private ChangeClearingContract.View view;
    private ChangeClearingModel model;

    public ChangeClearingPresenter(ChangeClearingContract.View view) {
        this.view = view;
        // The activity's presenter field is filled here, inside the constructor, so the activity
        // can call initData right after construction.
        this.view.setPresenter(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        // The request methods below use this model, so initData has to run before any of them.
        model = new ChangeClearingModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadClearingInfo(String apply_id) {
        model.loadClearingInfo(apply_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // The view receives the whole reply and reads the record from its "data" field
                // itself.
                view.onClearingInfoResult(true, null, object);
            }

            @Override
            public void onError(String errorMsg) {
                // An empty server message is replaced with a fixed failure text, for example when
                // a reply has state false and no message.
                view.onClearingInfoResult(false, StringUtil.isNotEmpty(errorMsg) ? errorMsg : "操作失败！", null);
            }
        });
    }

    @Override
    public void upLoadClearingInfo(String apply_id, String total, String Reason) {
        model.upLoadClearingInfo(apply_id, total, Reason, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                view.onUpLoadClearingInfoResult(true, null, object);
            }

            @Override
            public void onError(String errorMsg) {
                // Data is null on error, so the view must not read it in the failure branch.
                view.onUpLoadClearingInfoResult(false, StringUtil.isNotEmpty(errorMsg) ? errorMsg : "操作失败！", null);
            }
        });
    }

    @Override
    public void agreeOrRefuse(String apply_id, String result) {
        model.agreeOrRefuse(apply_id, result, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                view.onAgreeOrRefuse(true, null, object);
            }

            @Override
            public void onError(String errorMsg) {
                // Same fallback message rule as the other requests. Agree and refuse share this
                // one callback.
                view.onAgreeOrRefuse(false, StringUtil.isNotEmpty(errorMsg) ? errorMsg : "操作失败！", null);
            }
        });
    }
}
