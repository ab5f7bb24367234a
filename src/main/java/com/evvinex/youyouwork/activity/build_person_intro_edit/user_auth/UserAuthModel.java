/*
 * Builds and sends the two network requests of the verification screen. The submission posts
 * token, device id, ID number, name and photo list as JSON to AuthPerson and turns the reply into
 * onSuccess or onError. The upload encodes a request with token, device id and file type 3 and
 * sends the file to UpLoadFile, passing the reply and progress through unchanged. The Context
 * given at construction serves the HTTP helper and the device lookup.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthModel {

    private Context context;
    public UserAuthModel(Context context){
        this.context = context;
    }

    public void authUser(String idCardNo, String realName, String idCardPic, final ComHandlerListener<JSONObject> json){
        String request = null;
        try {
            request = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("idcard_no", idCardNo)
                    .put("real_name", realName)
                    .put("idcard_pic", idCardPic).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpD = new HttpDispose();
        httpD.yyHttpPostDefault(context, "AuthPerson",request , new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject data) {
                // state is read with optBoolean, which accepts a boolean or the string "true"; a
                // failed reply passes only its message on.
                if(data.optBoolean("state")){
                    json.onSuccess(data);
                }else{
                    json.onError(data.optString("message"));
                }
            }

            @Override
            public void httpProgress(int data) {

            }
        });
    }

    public void uploadImg(String img_path, final HttpLib.httpInterface httpInterface){
        String request = "";
        try {
            // deviceid is put twice, and the second put replaces the first, so the value sent is
            // the one from DeviceInfoHelp.getPhoneImei.
            request = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("deviceid", DeviceInfoHelp.getPhoneImei(context))
                    .put("filetype","3").toString();

            // If encoding throws, request keeps the plain JSON; if building it throws, request
            // stays empty. The upload is sent either way.
            request = DataHelp.Encode(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                img_path,
                request,
                "UpLoadFile",
                "image/png",
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject data) {
                        httpInterface.httpReturn(data);
                    }

                    @Override
                    public void httpProgress(int data) {
                        httpInterface.httpProgress(data);
                    }
                });
    }
}
