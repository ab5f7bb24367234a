/*
 * Drives the enrollment phone check for a view by turning model callbacks into view calls. It
 * checks registration first, requests a code only for unregistered numbers, and later checks the
 * code the user enters. The constructor registers itself with the view, and initData must run
 * before either request because it creates the model.
 */
package com.evvinex.youyouwork.activity.enroll_verify_phone;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.help.StringUtil;

public class EnrollVerifyPresenter implements EnrollVerifyContract.Presenter {

    private EnrollVerifyContract.View view;

    private EnrollVerifyModel model;

    public EnrollVerifyPresenter(EnrollVerifyContract.View mView) {
        this.view = mView;
        mView.setPresenter(this);
    }


    @Override
    public void initData(Context context, Bundle bundle) {
        model = new EnrollVerifyModel(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void requestVerCode(final String phoneNumber) {
        // The code is requested only from the success callback, so a registered number never
        // triggers a send.
        model.verifyPhoneIsRegister(phoneNumber, new HandlerListener<String>() {
            @Override
            public void onSuccess(String data) {
                //没有注册,开始发送验证码
                model.requestVerifyCode(phoneNumber, new HandlerListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        view.onReqVerResult(data);
                    }

                    @Override
                    public void onError(String data) {
                        view.onToastMsg(data);
                    }
                });
            }

            @Override
            public void onError(String data) {
                // Non-empty text is the model's registered-number sentence; null or empty means
                // the check itself failed, so a local failure message goes out with false.
                if (StringUtil.isNotEmpty(data)) {
                    view.onCheckRegister(true, data);
                } else {
                    view.onCheckRegister(false, "手机号注册验证失败");
                }
            }
        });
    }

    @Override
    public void checkVerifyCode(String phoneNumber, String codeId, String verCode) {
        // Any failure, including a rejected code, reaches the view as false.
        model.checkVerifyCode(phoneNumber, codeId, verCode, new HandlerListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                view.onIsRightVerCode(true);
            }

            @Override
            public void onError(Boolean data) {
                view.onIsRightVerCode(false);
            }
        });
    }
}
