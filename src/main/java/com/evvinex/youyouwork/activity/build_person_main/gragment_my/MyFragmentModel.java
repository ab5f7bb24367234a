/*
 * Builds the JSON request bodies for the profile page and posts them to named server actions
 * through HttpDispose. The user's token, device id and user id come from static fields on
 * LTYApplication. Each response's state decides whether the listener's onSuccess or onError is
 * called.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method creates a new HttpDispose per call and keeps no state apart from the context.
 */
public class MyFragmentModel {

    private Context context;

    public MyFragmentModel(Context context){
        this.context = context;
    }

    /**
     * 加载用户的详细信息
     * @param json
     */
    public void loadUserDetails(ComHandlerListener<JSONObject> json){
        // Only this request also sends the account; the other two send token, device id and user
        // id.
        String userData = null;
        try {
            userData = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request's threading and transport are left to HttpDispose; this class only reacts in
        // httpReturn.
        HttpDispose httpD = new HttpDispose();

        // "GetPersonDetails" names the server action; the other methods differ mainly in this
        // name.
        httpD.yyHttpPostDefault(context, "GetPersonDetails", userData, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // A missing, false or non-boolean state goes to onError, so onSuccess only ever
                // receives responses whose state is true.
                if(jsonObject.optBoolean("state")){
                    json.onSuccess(jsonObject);
                }else {
                    // The server's message text is forwarded as the error; if there is no message,
                    // the error is an empty string.
                    json.onError(jsonObject.optString("message"));
                }
            }

            // Progress reports are ignored.
            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 加载用户的工种列表
     * @param json
     */
    public void loadUserWorkType(ComHandlerListener<JSONObject> json) {
        String userData = null;
        try {
            // Same body as loadUserDetails, minus the account field.
            userData = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpD = new HttpDispose();

        // The answer's data array is parsed into UserWorkTypeModel objects by the fragment.
        httpD.yyHttpPostDefault(context, "GetPersonWorkType", userData, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")){
                    json.onSuccess(jsonObject);
                }else {
                    json.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 获取用户可管理的公司列表
     * @param json
     */
    public void GetUserManageCompanyList(ComHandlerListener<JSONObject> json){
        String userData = null;
        try {
            userData = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDispose httpD = new HttpDispose();
        // The answer's data array becomes the chooser list in the fragment's dialog.
        httpD.yyHttpPostDefault(context, "GetUserManageCompanyList", userData, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")){
                    json.onSuccess(jsonObject);
                }else {
                    json.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

}
