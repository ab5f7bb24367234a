/*
 * Connects the list fragment to RecommentWorkerFragmentModel: the constructor hands itself to the
 * view, initData builds the model, and each page request is relayed back to the view.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

/**
 * 控制层
 */
public class RecommentWorkerFragmentPresenter implements RecommentWorkerFragmentContract.Presenter {
    private RecommentWorkerFragmentContract.View view;
    private RecommentWorkerFragmentModel model;

    public RecommentWorkerFragmentPresenter(RecommentWorkerFragmentContract.View view) {
        this.view = view;
        // Registers with the view at construction, so creating the presenter is enough to connect
        // both sides.
        this.view.setPresenter(this);
    }

    @Override
    public void initData(final Context context, Bundle bundle) {
        model = new RecommentWorkerFragmentModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void getRecommentWorkList(int page) {
        model.getRecommentWorkList(page, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Success passes an empty message and error passes a null result; the view checks
                // the flag before reading either.
                view.onGetRecommentWorkList(true,"",response);
            }

            @Override
            public void onError(String msg) {
                view.onGetRecommentWorkList(false,msg,null);
            }
        });
    }
}
