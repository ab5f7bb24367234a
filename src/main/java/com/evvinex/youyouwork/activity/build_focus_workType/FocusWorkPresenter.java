/*
 * Connects a focus-work view to a FocusWorkModel. The constructor registers this presenter with
 * the view, initData creates the model from the given context, and each of the three actions
 * passes its arguments to the model along with a listener that reports back on the matching view
 * callback. Success arrives as (true, "", reply) and failure as (false, message, null), so the
 * view must null-check the data when the state is false. initData has to run before loadFocusList,
 * delFocus or addFocus, because model is null until then.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusWorkPresenter implements FocusWorkContract.Presenter{

    private FocusWorkContract.View view;
    private FocusWorkModel model;
    public FocusWorkPresenter(FocusWorkContract.View view) {
        this.view = view;
        // Registers before initData, so the view holds a presenter whose model is still unset.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        // Only the context is used; the bundle is not read.
        this.model = new FocusWorkModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadFocusList(int operator, String token) {
        model.loadFocusList(operator, token, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onLoadFocusList(true,"",obj);
            }

            @Override
            public void onError(String message) {
                view.onLoadFocusList(false,message,null);
            }
        });
    }

    @Override
    public void delFocus(int attention_id, String oper_key, int type) {
        model.delFocus(attention_id, oper_key, type, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onDelFocus(true,"",obj);
            }

            @Override
            public void onError(String message) {
                view.onDelFocus(false,message,null);
            }
        });
    }

    @Override
    public void addFocus(int attention_id, String oper_key, JSONArray focusTypes) {
        model.addcus(attention_id, oper_key, focusTypes, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                view.onAddFocus(true,"",obj);
            }

            @Override
            public void onError(String message) {
                view.onAddFocus(false,message,null);
            }
        });
    }
}
