/*
 * Declares the two sides of the company-info edit screen. The presenter fetches details, saves
 * edits and uploads a picture, and the view gets a success flag, a message and the reply object
 * for each fetch and save.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public  interface  BuildCompanyIntroEditContract {
     interface View extends BaseView<Presenter> {
         void onGetCompanyDetails(boolean flag,String message,JSONObject obj);//获取公司详情
         void onEditCompanyInfo(boolean flag,String message,JSONObject obj);//修改公司信息
	}


     interface  Presenter extends BasePresenter {

       void  getCompanyDetails(String company_id);
       void editCompanyInfo(String company_id,JSONObject json);

         void uploadUserAvatra(String Picpath,HttpLib.httpInterface httpInterface);
    }
}
