/*
 * Builds request bodies for company authorization and image upload from the session token and
 * device id in LTYApplication, sends them through HttpDispose or HttpLib, and passes the replies
 * back to the caller's listener or callback.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAuthModel {

    private Context context;

    public CompanyAuthModel(Context context){
        this.context = context;
    }

    /**
     * Sends every field in one JSON body under the name AuthCompanyInfo. A reply whose state is
     * true goes to onSuccess with the whole object, and any other reply goes to onError with its
     * message. If building the body throws, data stays null and is still posted.
     */
    public void authCompany(String company_id,String corporation_name,String corporation_idcard,String corporation_phone,String corporation_idcard_pic,String licence_id,String licence_pic, final ComHandlerListener<JSONObject> listener){
        String data = null;
        try {
            data = new JSONObject().
                    put("token", LTYApplication.userToken).
                    put("deviceid", LTYApplication.userData.getDevice_id()).
                    put("company_id",company_id).
                    put("corporation_name",corporation_name).
                    put("corporation_phone",corporation_phone).
                    put("corporation_idcard",corporation_idcard).
                    put("corporation_idcard_pic",corporation_idcard_pic).
                    put("licence_id",licence_id).
                    put("licence_pic",licence_pic).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "AuthCompanyInfo",data,new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject object) {
                if(object.optBoolean("state")){
                    listener.onSuccess(object);
                }else{
                    listener.onError(object.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }


    public void uploadImg(String img_path, final HttpLib.httpInterface inf){
        String data = "";
        try {
            // The second deviceid put replaces the first, so the IMEI from DeviceInfoHelp is what
            // gets sent, and filetype is fixed at 3. If DataHelp.Encode throws, data keeps the
            // unencoded JSON text, and if building the JSON throws, data stays empty.
            data = new JSONObject().
                    put("token", LTYApplication.userToken).
                    put("deviceid", LTYApplication.userData.getDevice_id()).put("deviceid", DeviceInfoHelp.getPhoneImei(context)).put("filetype", "3").toString();
            data = DataHelp.Encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Progress and the reply are passed to inf unchanged, and the caller chooses which thread
        // handles them.
        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, img_path,
                data,
                "UpLoadFile",
                "image/png",
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject json) {
                        inf.httpReturn(json);
                    }

                    @Override
                    public void httpProgress(int precent) {
                        inf.httpProgress(precent);
                    }
                });
    }
}
