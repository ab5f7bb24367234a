/*
 * Links the fragment's view to JobFragmentModel: the constructor registers itself on the view,
 * initData creates the model, and loadFocusList turns the model's success or error into one
 * onLoadFocusList call. initData must run before loadFocusList, since the model is only created
 * there.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class JobFragmentPresenter implements JobFragmentContract.Presenter {

    private JobFragmentContract.View view;
    private JobFragmentModel model;

    public JobFragmentPresenter(JobFragmentContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new JobFragmentModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadFocusList() {
        model.loadFocusList(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Success sends an empty error text; an error sends a null reply, which the view
                // leaves unread because it checks the flag first.
                view.onLoadFocusList(true, "", data);
            }
            @Override
            public void onError(String data) {
                view.onLoadFocusList(false, data, null);
            }
        });
    }
}
