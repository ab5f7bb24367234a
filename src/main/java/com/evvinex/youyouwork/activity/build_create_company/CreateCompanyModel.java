/*
 * Builds the two server requests behind company creation. The avatar upload packs the token,
 * device id and file type 3 into JSON, encodes it with DataHelp.Encode, and posts the file as
 * image/png to the UpLoadFile action, forwarding the result and progress unchanged. addCompanyInfo
 * sends the form fields, plus fixed "0" values for latitude, longitude and street, to
 * AddCompanyInfo, then turns the state flag into onSuccess, or into onError with the server's
 * message.
 */
package com.evvinex.youyouwork.activity.build_create_company;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCompanyModel {
    private Context context;
    public CreateCompanyModel(Context context) {
        this.context = context;
    }
    /**
     * 上传用户头像
     */
    public void uploadUserAvatra(String filePath,
                                 final HttpLib.httpInterface handlerListener) {
        JSONObject jsonObject = new JSONObject();
        String path = "";
        try {
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("filetype", "3");
            // If building or encoding fails, path stays empty and the upload is still sent with
            // it.
            String content = DataHelp.Encode(jsonObject.toString());
            path = content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, filePath, path, "UpLoadFile",
                "image/png", new HttpLib.httpInterface() {

                    @Override
                    public void httpReturn(JSONObject json) {
                        // Passes the raw response on, so the caller must check state itself.
                        handlerListener.httpReturn(json);
                    }

                    @Override
                    public void httpProgress(int progress) {
                        handlerListener.httpProgress(progress);
                    }
                });
    }

    public void addCompanyInfo(String company_name, String account, String avatarAddress, String introduction, String address, String province, String city, String area, String license_id, final ComHandlerListener<JSONObject> comHandlerListener) {
        // Stays null if building the JSON fails, in which case a null body is sent.
        JSONObject request =null;
        try {
            request = new JSONObject()
                    .put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_name", company_name).put("account", account).put("avatar", avatarAddress)
                    .put("introduction", introduction).put("address", address).put("province", province)
                    .put("city", city).put("area", area).put("license_id", license_id)
                    .put("company_lat", "0").put("company_lng", "0").put("street", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "AddCompanyInfo", request == null ? null : request.toString(), new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject response) {
                // optBoolean reads a missing state as false, so an absent flag counts as an error;
                // org.json also accepts the string "true" here.
                if (response.optBoolean("state")) {
                    comHandlerListener.onSuccess(response);
                } else {
                    // An absent message arrives as an empty string.
                    comHandlerListener.onError(response.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
