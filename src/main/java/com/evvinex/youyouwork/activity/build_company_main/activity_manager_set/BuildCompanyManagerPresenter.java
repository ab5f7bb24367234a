/*
 * Connects the manager-list view to BuildCompanyManagerModel and turns each model callback into a
 * view call with a success flag. The constructor links itself to the view immediately, but model
 * is created only in initData. GetManagerList and DelManagerList therefore need initData to have
 * run first.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class BuildCompanyManagerPresenter implements BuildCompanyManagerContract.Presenter {
    private BuildCompanyManagerContract.View view;
    private BuildCompanyManagerModel model;
    /**
     * 构造函数
     *
     * @param view 视图
     */
    public BuildCompanyManagerPresenter(BuildCompanyManagerContract.View view) {
        this.view = view;
        view.setPresenter(this);//完成互相之间的关联
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new BuildCompanyManagerModel(context);
    }

    @Override
    public void GetManagerList() {
        model.GetManagerList(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onGetManagerList(true,"",result);
            }
            @Override
            public void onError(String msg) {
                // A failure passes a null result, so the view must read result only when isSuccess
                // is true.
                view.onGetManagerList(false,msg,null);
            }
        });
    }

    @Override
    public void DelManagerList(int manager_id) {
        model.DelBuildManager(manager_id,new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onDelManagerList(true,"",result);
            }
            @Override
            public void onError(String msg) {
                view.onDelManagerList(false,msg,null);
            }
        });
    }
    /**
     * Left empty, since fetching goes through GetManagerList.
     */
    @Override
    public void loadData() {

    }

}
