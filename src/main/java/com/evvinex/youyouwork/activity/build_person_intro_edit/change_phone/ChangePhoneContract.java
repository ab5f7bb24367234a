/*
 * Defines the presenter and view pair for the phone-change screen. Each of the three presenter
 * requests (send a code, check a code, change the number) has a matching view callback. That
 * callback receives a success flag, an error message and the response JSON, which is null on
 * failure.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface ChangePhoneContract {

    interface Presenter extends BasePresenter {
        void getVarifyCode(String phone);

        void checkVarifyCode(String newphone, String code, int codeid);

        void chengePhone(String newPhone);
    }

    interface View extends BaseView<Presenter> {
        void onGetVarifyCode(boolean state, String message, JSONObject object);

        void onCheckVarifyCode(boolean state, String message, JSONObject object);

        void onChengePhone(boolean state, String message, JSONObject object);

    }
}
