/*
 * Connects the add-work-type view to its model. The constructor registers itself with the view,
 * initData creates the model, and addWorkType forwards the request and turns the model's outcome
 * into a single onAddWorkType call. initData must run before addWorkType, since model stays null
 * until then.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class AddWorkTypePresenter implements AddWorkTypeContract.Presenter {

    private AddWorkTypeContract.View view;
    private AddWorkTypeModel model;

    public AddWorkTypePresenter(AddWorkTypeContract.View view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData(Context context,Bundle data) {
        model = new AddWorkTypeModel(context);
    }

    @Override
    public void addWorkType(int work_type1, int work_type2, int work_type3, int age) {
        model.addWorkType(work_type1, work_type2, work_type3, age, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                // Success is reported with an empty message and the server's JSON.
                view.onAddWorkType(true, "", t);
            }

            @Override
            public void onError(String msg) {
                // The error path passes a null JSON, so the view may read only the message.
                view.onAddWorkType(false, msg, null);
            }
        });
    }
}
