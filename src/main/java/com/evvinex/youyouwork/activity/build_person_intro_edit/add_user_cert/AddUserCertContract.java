/*
 * Pairs the certificate screen with its presenter: the view gets addCert's outcome as a flag,
 * message and reply, and the presenter relays uploads to a raw HTTP callback.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_user_cert;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public interface AddUserCertContract {
    interface View extends BaseView<Presenter>{
        void onAddCert(boolean result, String message, JSONObject data);
    }
    interface Presenter extends BasePresenter{
        void addCert(int dict_id,String cert_pics,String cert_title);
        void uploadImg(String filePath,HttpLib.httpInterface _httpInterface);
    }
}
