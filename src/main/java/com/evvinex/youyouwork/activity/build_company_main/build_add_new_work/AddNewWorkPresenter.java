/*
 * Connects the job-posting screen to AddNewWorkModel. Each request is forwarded to the model, and
 * its result goes to the view callback of matching name. On success that callback gets an empty
 * error and the data; on failure it gets the error and null.
 */
package com.evvinex.youyouwork.activity.build_company_main.build_add_new_work;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewWorkPresenter implements AddNewWorkContract.Presenter {

    private AddNewWorkContract.View view;
    private AddNewWorkModel model;

    /**
     * Registers itself with the view at construction, so the view holds its presenter before
     * initData runs.
     */
    public AddNewWorkPresenter(AddNewWorkContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * The model is created only here, so initData must run before any request method or model is
     * still null.
     */
    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new AddNewWorkModel(context);
    }

    /**
     * Nothing is loaded ahead; requests run only when the view calls them.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void addRecruitmentInfo(SendWorkModel sendWorkModel){
        model.AddRecruitmentInfo(sendWorkModel, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onAddRecruitmentInfo(true,"",data);
            }

            @Override
            public void onError(String err) {
                view.onAddRecruitmentInfo(false,err,null);
            }
        });
    }

    @Override
    public void getCommodityPayInfo(JSONArray info) {
        model.GetCommodityPayInfo(info, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onGetCommodityPayInfo(true,"",data);
            }

            @Override
            public void onError(String err) {
                view.onGetCommodityPayInfo(false,err,null);
            }
        });
    }

    @Override
    public void getFreeBroadCastCount() {
        // Asks the pricing call for a one-entry list {type: 10, count: 1} and reports through
        // onGetFreeBroadCastCount instead of onGetCommodityPayInfo.
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("type",10);
            jo.put("count",1);
            ja.put(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.GetCommodityPayInfo(ja, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onGetFreeBroadCastCount(true,"",data);
            }

            @Override
            public void onError(String err) {
                view.onGetFreeBroadCastCount(false,err,null);
            }
        });
    }
}
