/*
 * Pairs the presenter's four requests with four View callbacks. loadAgreementInfo and
 * loadAgreementDetails answer with an AgreementInfo, while agreeOrRefuseAgreement and joinJob
 * answer with the raw JSON reply. Each callback also carries a success flag and a message that the
 * view shows on failure.
 */
package com.evvinex.youyouwork.activity.check_agreement;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.javabean.AgreementInfo;

import org.json.JSONObject;

/**
 * 查看工作协议：协议信息、同意/拒绝协议、同意协议后应招
 */
public interface CheckAgreementContract {

    interface Presenter extends BasePresenter {
        void loadAgreementInfo(String agreement_id);

        void loadAgreementDetails(String agreement_id);

        void agreeOrRefuseAgreement(String agreement_id, String result);

        void joinJob(String code, String position_id);
    }

    interface View extends BaseView<Presenter> {
        void onAgreementInfoResult(boolean isSuc, String msg, AgreementInfo agreementInfo);

        void onAgreementDetailsResult(boolean isSuc, String msg, AgreementInfo agreementInfo);

        void agreeOrRefuseAgreementResult(boolean isSuc, String msg, JSONObject data);

        void onJoinJobResult(boolean isSuc, String msg, JSONObject data);
    }
}
