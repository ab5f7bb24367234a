/*
 * Connects the work-management fragment to its model: it fetches the company's work list, filtered
 * by publish state and keyword, and deletes works given a JSON array of ids, reporting each
 * outcome through the view. initData creates the model, so it must run before either request.
 * Success reports (true, empty message, response) and failure reports (false, message, null).
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkManageFragmentPresenter implements WorkManageFragmentContract.Presenter{
    private WorkManageFragmentContract.View view;
    private WorkManageFragmentModel model;

    /**
     * Registers itself with the view inside the constructor, so the view holds the presenter as
     * soon as it is built.
     */
    public WorkManageFragmentPresenter(WorkManageFragmentContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new WorkManageFragmentModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void getCompanyWorkList(int is_publish, String keyword) {
        model.GetCompanyWorkList(is_publish, keyword, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                view.onGetCompanyWorkList(true, "", t);
            }

            @Override
            public void onError(String msg) {
                view.onGetCompanyWorkList(false, msg, null);
            }
        });
    }

    @Override
    public void delCompanyWorkList(JSONArray work_ids) {
        model.DelCompanyWorkList(work_ids, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                view.onDelCompanyWorkList(true, "", t);
            }

            @Override
            public void onError(String msg) {
                view.onDelCompanyWorkList(false, msg, null);
            }
        });
    }
}
