/*
 * Builds the JSON bodies for the four add-manager requests, posts them, and turns each reply into
 * a success or error callback. Search and add include the session token, device id and chosen
 * company id from LTYApplication; the code requests carry only phone and code data. Search posts
 * plain JSON through yyHttpPostDefault. The other three pass their body through DataHelp.Encode
 * and post with bDes_Key to ipAdd_Main. Every reply is judged by its boolean state field: true
 * hands the whole object to onSuccess, and anything else hands the server message to onError.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.add_manager;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManagerModel {
    /**
     * Passed to HttpDispose on each request.
     */
    private Context context;

    public AddManagerModel(Context context) {
        this.context=context;
    }

    /**
     * 搜索人员，根据手机号
     * @param phone
     * @param callback
     */
    public void searchYoyoUser(String phone, ComHandlerListener<JSONObject> callback){
        String json=null;
        try {
            // Search body carries the session fields plus the phone being searched and, unlike the
            // other three bodies, is not encoded.
            json=new JSONObject().put("token",LTYApplication.userToken).put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("company_id",LTYApplication.chooseCompanyId).put("phone",phone).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose=new HttpDispose();
        httpDispose.yyHttpPostDefault(context, "searchYoyoUser", json, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject jsonObject) {
                // optBoolean gives false when state is missing, so a reply without it is treated
                // as an error.
                if(jsonObject.optBoolean("state")){
                    callback.onSuccess(jsonObject);
                }else {
                    callback.onError(jsonObject.optString("message"));
                }
            }
        });
    }

    /**
     * 发送获取验证码，根据手机号
     * @param phone
     * @param callback
     */
    public void getVerifyCode(String phone,ComHandlerListener<JSONObject> callback ){
        String json=null;
        try {
            // Only the phone is sent; the reply's data field is the code id that the activity
            // keeps for the check.
            json=new JSONObject().put("phone",phone).toString();
            json= DataHelp.Encode(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose=new HttpDispose();
        httpDispose.yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SendVerifyCode", json, false,new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")){
                    callback.onSuccess(jsonObject);
                }else {
                    // A message containing that code is replaced with a fixed notice that the
                    // phone has reached today's sending limit; all other messages pass through
                    // unchanged.
                    if(jsonObject.optString("message").contains("160040")){
                        callback.onError("该手机号今天短信发送次数已达上限！");
                    }else {
                        callback.onError(""+jsonObject.optString("message"));
                    }

                }
            }
        });
    }

    /**
     * 检验验证码，根据手机号及获取的验证码以及id
     * @param phone
     * @param code
     * @param code_id
     * @param callback
     */
    public void checkVerifyCode(String phone, String code, int code_id, ComHandlerListener<JSONObject> callback){
        String json=null;
        try {
            // codeid is the id the activity took from the send-code reply, sent together with the
            // phone and the typed code.
            json=new JSONObject().put("phone",phone).put("codeid",code_id).put("code",code).toString();
            json= DataHelp.Encode(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose=new HttpDispose();
        httpDispose.yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "CheckPhoneVerifyCode", json, false,new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")){
                    callback.onSuccess(jsonObject);
                }else {
                    callback.onError(""+jsonObject.optString("message"));
                }
            }
        });
    }

    public void AddBuildCompanyManager(String user_id,int level,ComHandlerListener<JSONObject> callback){
        String json=null;
        try {
            // level is the manager level to grant, which the activity passes as 3; user_id is the
            // found user.
            json=new JSONObject().put("token",LTYApplication.userToken).put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("company_id",LTYApplication.chooseCompanyId).put("level",level)
                    .put("user_id",user_id).toString();
            json= DataHelp.Encode(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose=new HttpDispose();
        httpDispose.yyHttpPost(context, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "AddBuildCompanyManager", json, false,new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")){
                    callback.onSuccess(jsonObject);
                }else {
                    callback.onError(""+jsonObject.optString("message"));
                }
            }
        });
    }
}
