/*
 * Connects the activity to SetPWDModel. It registers itself with the view on construction, creates
 * the model in initData, and turns the model's success or error into a single onQuickRegister call
 * with a message. initData must be called before doQuickRegister, or the model is still null.
 */
package com.evvinex.youyouwork.activity.enroll_set_password;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.StringUtil;

public class SetPWDPresenter implements SetPWDContract.Presenter {
    private SetPWDModel model;
    private SetPWDContract.View view;

    public SetPWDPresenter(SetPWDContract.View view) {
        this.view = view;
        // Gives the view its presenter before the constructor returns.
        this.view.setPresenter(this);
    }

    @Override
    public void initData(Context ctx, Bundle bundle) {
        model = new SetPWDModel(ctx);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void doQuickRegister(final String phone, String password, int codeId,
                                String code, String referrer) {
        model.quickRegister(phone, password, codeId, code, referrer, new HandlerListener<String>() {
            @Override
            public void onSuccess(String result) {
                view.onQuickRegister(true, "注册成功！");
            }

            @Override
            public void onError(String message) {
                // An empty server message falls back to a generic failure text.
                view.onQuickRegister(false, StringUtil.isNotEmpty(message) ? message : "注册失败！");

            }
        });
    }
}
