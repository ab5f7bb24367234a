/*
 * Builds the request JSON for adding a certificate and for uploading a photo; each request carries
 * the session token and the device id from the application class. addCertInfo posts to
 * AddPersonCert and maps the reply's state to onSuccess or onError. uploadImg encodes its
 * parameters and posts the file to UpLoadFile, forwarding the reply and progress unchanged.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_user_cert;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserCertModel {
    private Context context;
    public AddUserCertModel(Context context){
        this.context = context;
    }
    public void addCertInfo(int dict_id,String cert_pics,String cert_title, final ComHandlerListener<JSONObject> callBack){
        String data = null;
        try {
            data = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("cert_title",cert_title)
                    .put("cert_pics",cert_pics)
                    .put("dict_id",dict_id)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPostDefault(context, "AddPersonCert", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                // A true state passes the whole reply to onSuccess; otherwise only its message
                // reaches onError.
                if (result.optBoolean("state")){
                    callBack.onSuccess(result);
                }else {
                    callBack.onError(result.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void uploadImg(String imgFilePath, final HttpLib.httpInterface _httpInterface){
        String data = "";
        try {
            data = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("filetype","3")
                    .toString();

            // Only the upload parameters go through DataHelp.Encode; the certificate request is
            // sent as plain JSON.
            data = DataHelp.Encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the application's key and main address, and declares the content type as image/png.
        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, imgFilePath, data, "UpLoadFile", "image/png", new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                _httpInterface.httpReturn(result);
            }

            @Override
            public void httpProgress(int progress) {
                _httpInterface.httpProgress(progress);
            }
        });
    }
}
