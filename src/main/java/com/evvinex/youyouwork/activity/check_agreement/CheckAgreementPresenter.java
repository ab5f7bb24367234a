/*
 * Forwards agreement requests from the screen to a CheckAgreementModel and reports each outcome
 * through the matching View callback as a success flag, an error text and a payload. The model
 * exists only after initData, so initData must run before any load or action call. On failure the
 * model's message is passed on when it is non-empty; otherwise a fixed fallback text is sent.
 */
package com.evvinex.youyouwork.activity.check_agreement;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.javabean.AgreementInfo;

import org.json.JSONObject;

public class CheckAgreementPresenter implements CheckAgreementContract.Presenter {

    private CheckAgreementContract.View view;
    private CheckAgreementModel model;

    /**
     * Registers itself with the view at construction, so the view holds this presenter before
     * initData is called.
     */
    public CheckAgreementPresenter(CheckAgreementContract.View view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void initData(Context cts, Bundle bundles) {
        // The model is built here rather than in the constructor because it needs the Context, and
        // every request method below reads this field.
        this.model = new CheckAgreementModel(cts);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadAgreementInfo(String agreement_id) {
        model.loadAgreementInfo(agreement_id, new ComHandlerListener<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo data) {
                view.onAgreementInfoResult(true,null,data);
            }

            @Override
            public void onError(String msg) {
                // A null or empty message, as judged by StringUtil.isNotEmpty, is replaced by the
                // fixed text, so the view gets a non-empty error; the data argument is always null
                // on this path.
                view.onAgreementInfoResult(false,StringUtil.isNotEmpty(msg)?msg:"获取协议信息失败！",null);
            }
        });
    }

    @Override
    public void loadAgreementDetails(String agreement_id) {
        model.loadAgreementDetails(agreement_id, new ComHandlerListener<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo data) {
                view.onAgreementDetailsResult(true,null,data);
            }

            @Override
            public void onError(String msg) {
                view.onAgreementDetailsResult(false,StringUtil.isNotEmpty(msg)?msg:"获取协议信息失败！",null);
            }
        });
    }

    @Override
    public void agreeOrRefuseAgreement(String agreement_id, String result) {
        model.agreeOrRefuseAgreement(agreement_id, result, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.agreeOrRefuseAgreementResult(true,null,data);
            }

            @Override
            public void onError(String msg) {
                view.agreeOrRefuseAgreementResult(false,StringUtil.isNotEmpty(msg)?msg:"操作失败！",null);
            }
        });
    }

    @Override
    public void joinJob(String code, String position_id) {
        model.joinJob(code, position_id, new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onJoinJobResult(true,null,data);
            }

            @Override
            public void onError(String msg) {
                view.onJoinJobResult(false,StringUtil.isNotEmpty(msg)?msg:"操作失败！",null);
            }
        });
    }
}
