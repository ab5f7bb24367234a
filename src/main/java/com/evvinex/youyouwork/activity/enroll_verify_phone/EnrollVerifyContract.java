/*
 * Links the phone-verification screen to its presenter: the presenter requests codes, checks them
 * and checks whether the number is already registered, and reports each result through these view
 * callbacks.
 */
package com.evvinex.youyouwork.activity.enroll_verify_phone;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

public interface EnrollVerifyContract {

    interface View extends BaseView<Presenter> {
        void onReqVerResult(String codeId);
        void onToastMsg(String msg);
        void onIsRightVerCode(boolean isRight);
        void onCheckRegister(boolean isRegister,String msg);//判断是否已注册
    }

    interface Presenter  extends BasePresenter{
        void requestVerCode(String phone);
        void checkVerifyCode(String phone,String codeId,String code);
    }
}
