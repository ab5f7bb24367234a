/*
 * Sits between the profile edit view and IntroductionEditModel, turning model callbacks into the
 * view's onLoadInduction and onUploadInduction calls with a success flag, a message and the
 * result. The model is only created in initData. So initData must run before loadInduction,
 * uploadUserAvatra or uploadInduction, which would otherwise dereference a null model.
 */
package com.evvinex.youyouwork.activity.introduction_edit;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class IntroductionEditPresenter implements IntroductionEditContract.Presenter {
    private IntroductionEditContract.View view;
    private IntroductionEditModel model;

    public IntroductionEditPresenter(IntroductionEditContract.View view) {
        this.view = view;
        // Registers itself on the view during construction, so the view holds its presenter before
        // initData is called.
        view.setPresenter(this);
    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new IntroductionEditModel(context);
    }

    @Override
    public void loadData() {
    }

    /**
     * 获取个人资料
     */
    @Override
    public void loadInduction() {
        model.loadUserIntroduction(new ComHandlerListener<IntroductionInfoModel>() {
            @Override
            public void onSuccess(IntroductionInfoModel data) {
                view.onLoadInduction(true, null, data);
            }

            @Override
            public void onError(String message) {
                // An empty or missing server message is replaced with a fixed fallback text, so a
                // failure always reaches the view with something to show.
                view.onLoadInduction(false, StringUtil.isNotEmpty(message) ? message : "获取协议信息失败！", null);
            }
        });
    }

    /**
     * 上传头像
     */
    @Override
    public void uploadUserAvatra(String path, HttpLib.httpInterface handlerListener) {
        // The avatar upload skips the view callbacks; the caller's handler receives the raw
        // HttpLib result directly.
        model.uploadUserAvatra(path, handlerListener);
    }

    /**
     * 上传个人资料
     */
    @Override
    public void uploadInduction(JSONObject data) {
        model.uploadInduction(data, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onUploadInduction(true, null, data);
            }

            @Override
            public void onError(String message) {
                // Same fallback rule as the load path, with its own fixed text.
                view.onUploadInduction(false, StringUtil.isNotEmpty(message) ? message : "上传资料失败！", null);
            }
        });
    }
}
