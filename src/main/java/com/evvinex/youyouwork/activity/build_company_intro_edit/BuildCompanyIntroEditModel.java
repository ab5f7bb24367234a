/*
 * Sends the company-info requests for the edit screen. Each method adds the signed-in user's token
 * and device id from LTYApplication to its request body. The fetch and edit calls post through
 * HttpDispose and split the reply on its "state" flag: onSuccess gets the whole reply and onError
 * gets its "message" text. The upload call sends a file through HttpLib and hands every reply and
 * progress value straight to the caller's listener.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildCompanyIntroEditModel {

    private Context context;

    public BuildCompanyIntroEditModel(Context context) {
        this.context = context;
    }

    //获取公司信息
    public void getCompanyInfoDetails(String company_id, final ComHandlerListener<JSONObject> listener) {

        //{"deviceid":"","token":"","company_id":"11"}
        JSONObject jsonObject = null;
        String encodeString = null;
        try {
            jsonObject = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", company_id);
            encodeString = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose dispose=new HttpDispose();
        dispose.yyHttpPostDefault(context, "GetCompanyDetails", encodeString, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // A reply without a "state" key reads as false and goes to onError, with an empty
                // message if "message" is also absent.
                if (jsonObject.optBoolean("state")) {
                    listener.onSuccess(jsonObject);
                } else {
                    listener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int now) {

            }
        });
    }

    //修改公司信息
    public void editCompanyInfo(String company_id, JSONObject json, final ComHandlerListener<JSONObject> listener) {
        JSONObject jsonObject = null;
        String encodeString = null;
        try {
            // put writes into the caller's json itself, so after this call that object also holds
            // token, deviceid and company_id, and any keys of the same name it had are
            // overwritten.
            jsonObject = json.put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", company_id);
            encodeString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose dispose=new HttpDispose();
        dispose.yyHttpPostDefault(context, "EditCompanyInfo", encodeString, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if (jsonObject.optBoolean("state")) {
                    listener.onSuccess(jsonObject);
                } else {
                    listener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int now) {

            }
        });
    }

    //用户头像上传
    public  void uploadUserAvatra(String Picpath,final HttpLib.httpInterface listener) {
        // Stays empty if building the JSON throws; if only the encoding step throws, it keeps the
        // plain JSON text from the step before.
        String str_json = "";
        try {
            JSONObject j = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id()).put("filetype", "3");
            str_json = j.toString();
            str_json = DataHelp.Encode(str_json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, Picpath, str_json, "UpLoadFile", "image/png", new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {
                // No "state" check here: the caller gets the raw reply and must judge success
                // itself.
                listener.httpReturn(json);
            }

            @Override
            public void httpProgress(int now) {
                listener.httpProgress(now);
            }
        });
    }

}
