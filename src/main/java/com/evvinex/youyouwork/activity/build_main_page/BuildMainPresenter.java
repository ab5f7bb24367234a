/*
 * Connects the build main view to BuildMainModel. The constructor registers the presenter with the
 * view, initData creates the model, and each load method hands the model a listener that forwards
 * the outcome to the view callback of the same name. Success reaches the view as (true, "", reply)
 * and failure as (false, message, null). Some model methods are named differently from the
 * presenter's: loadAdvInfo calls loadAdvinfo, loadHotWork calls loadCityHotWork and
 * loadUserManageCompany calls GetUserManageCompanyList. initData must run before any load, because
 * model is null until then.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class BuildMainPresenter implements BuildMainContract.Presenter{
    private BuildMainContract.View view;
    private BuildMainModel model;

    public BuildMainPresenter(BuildMainContract.View ui){
        this.view = ui;
        // The view gets its presenter here, before initData has created the model.
        ui.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        // Only the context is used; the bundle is not read.
        this.model = new BuildMainModel(context);
    }

    @Override
    public void loadData() {

    }
    @Override
    public void loadInfo() {
        model.loadInfo(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadInfo(true,"",obj);
            }
            @Override
            public void onError(String message) {
                view.onLoadInfo(false,message,null );
            }
        });
    }


    @Override
    public void loadAdvInfo(String areaId) {
        // The area id is passed through unchanged into the model's request body.
        model.loadAdvinfo(areaId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadAdvInfo(true,"",obj);
            }

            @Override
            public void onError(String message) {
                view.onLoadAdvInfo(false,message,null);
            }
        });
    }

    @Override
    public void loadBroadcast(String areaId) {
        model.loadBroadcast(areaId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadBroadcast(true,"",obj);
            }

            @Override
            public void onError(String message) {
                view.onLoadBroadcast(false,message,null);
            }
        });
    }

    @Override
    public void loadHotWork(String areaId) {
        model.loadCityHotWork(areaId, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadHotWork(true,"",obj);
            }

            @Override
            public void onError(String message) {
                view.onLoadHotWork(false,message,null);
            }
        });
    }

    @Override
    public void loadUnfinishWork() {
        // This load goes through the model's encoded request path; the others use the default
        // post.
        model.loadUnfinishWork(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadUnfinishWork(true,"",obj);
            }
            @Override
            public void onError(String message) {
                view.onLoadUnfinishWork(false,message,null);
            }
        });
    }

    @Override
    public void loadUserManageCompany() {
        model.GetUserManageCompanyList(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadUserManageCompany(true,"",obj);
            }
            @Override
            public void onError(String message) {
                view.onLoadUserManageCompany(false,message,null);
            }
        });
    }

    @Override
    public void loadMsgInfo() {

    }
}
