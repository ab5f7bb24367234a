/*
 * Pairs the resume-edit screen with its presenter: the presenter loads and uploads profile data
 * and the avatar, and reports back through the view's onLoadInduction and onUploadInduction
 * callbacks.
 */
package com.evvinex.youyouwork.activity.introduction_edit;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public interface IntroductionEditContract {
    interface View extends BaseView<Presenter>{
        void onLoadInduction(boolean result,String msg,IntroductionInfoModel introductionInfoModel);                    //获取简历信息
        void onUploadInduction(boolean result,String msg,JSONObject json);                            //上传简历信息
        void onUploadUserAvatra(HttpLib.httpInterface callback);                  //上传用户头像
    }
    interface Presenter extends BasePresenter{
        void loadInduction();                                                            //加载数据
        void uploadInduction(JSONObject json);                                          //上传简历数据
        void uploadUserAvatra(String url,HttpLib.httpInterface callback);           //上传头像数据
    }
}
