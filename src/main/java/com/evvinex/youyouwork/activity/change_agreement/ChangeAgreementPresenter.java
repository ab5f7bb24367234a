/*
 * Connects the agreement-change view to ChangeAgreementModel. initData creates the model, and both
 * request methods need it to exist first. Each model reply becomes one view callback, and the
 * presenter adds fixed fallback messages for failures.
 */
package com.evvinex.youyouwork.activity.change_agreement;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.AgreementInfo;

import org.json.JSONArray;

public class ChangeAgreementPresenter implements ChangeAgreementContract.Presenter {

    private ChangeAgreementContract.View view;
    private ChangeAgreementModel model;

    public ChangeAgreementPresenter(ChangeAgreementContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData(Context context, Bundle bundle) {
        model = new ChangeAgreementModel(context);
    }

    @Override
    public void loadAgreementInfo(String applyId) {
        model.loadAgreementInfo(applyId, new ComHandlerListener<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo json) {
                // Success reports a null message here, not the empty string the upload path uses.
                view.onAgreementInfoResult(true, null, json);
            }

            @Override
            public void onError(String errorMsg) {
                // When the server message is empty according to StringUtil.isNotEmpty, the view
                // gets a fixed "failed to load agreement" text; otherwise it gets the server's
                // message.
                view.onAgreementInfoResult(false, !StringUtil.isNotEmpty(errorMsg) ? "获取协议信息失败！" : errorMsg, null);
            }
        });
    }

    @Override
    public void upLoadAgreement(AgreementInfo agreementInfo, JSONArray picArray) {
        model.upLoadAgreement(agreementInfo, picArray, new ComHandlerListener<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo json) {
                // The AgreementInfo returned by the model is discarded; the view only learns that
                // the upload succeeded.
                view.onUploadAgreementInfoResult(true, "");
            }

            @Override
            public void onError(String errorMsg) {
                // The server's message is ignored, so every upload failure shows the same fixed
                // failure text.
                view.onUploadAgreementInfoResult(false, "修改失败");
            }
        });
    }
}
