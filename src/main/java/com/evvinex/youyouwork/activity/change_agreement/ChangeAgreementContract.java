/*
 * Defines the presenter and view pair for changing a work agreement. The presenter loads and
 * uploads an AgreementInfo, and the view gets each outcome as a success flag and message, plus the
 * agreement when loading.
 */
package com.evvinex.youyouwork.activity.change_agreement;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.youyouwork.javabean.AgreementInfo;

import org.json.JSONArray;

public interface ChangeAgreementContract {

    interface Presenter extends BasePresenter {
        void loadAgreementInfo(String applyId);

        void upLoadAgreement(AgreementInfo agreementInfo, JSONArray picArray);
    }

    interface View extends BaseView<Presenter> {
        void onAgreementInfoResult(boolean isSuc, String msg, AgreementInfo agreementInfo);

        void onUploadAgreementInfoResult(boolean isSuc, String msg);
    }
}
