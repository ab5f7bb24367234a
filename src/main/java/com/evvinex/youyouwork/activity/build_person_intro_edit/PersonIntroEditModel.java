/*
 * Issues the server requests behind profile editing: loading details, work types and certificates,
 * deleting one work type or certificate by id, and saving edited fields. Every method adds the
 * token, device id and user id from LTYApplication to a JSON body and posts it through HttpDispose
 * under its own action name. The reply goes to the listener: onSuccess with the full reply when
 * state is true, onError with its message otherwise. The three load methods send the same bodies
 * and action names as the read-only profile model.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonIntroEditModel {
    /**
     * Only passed through to HttpDispose with each request.
     */
    private Context context;

    public PersonIntroEditModel(Context context) {
        this.context = context;
    }

    /**
     * 请求用户信息详情
     * @param json
     */
    public void loadUserDetails(final ComHandlerListener<JSONObject> json){
        // If any put throws, Res remains null and the post still goes out with it; the same holds
        // in every method here.
        String Res = null;
        try {
            // Only this request adds the account field.
            Res = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .put("account",LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetPersonDetails", Res, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                // A missing or non-boolean state reads as false, so it counts as a failure; a
                // missing message reaches onError as an empty string.
                if(result.optBoolean("state")){
                    json.onSuccess(result);
                }else{
                    json.onError(result.optString("message"));
                }
            }
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 请求用户工作类型数据
     * @param json
     */
    public void loadUserWorkType(final ComHandlerListener<JSONObject> json){
        String Res = null;
        try {
            Res = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same flow as loadUserDetails under GetPersonWorkType, without the account.
        new HttpDispose().yyHttpPostDefault(context, "GetPersonWorkType", Res, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optBoolean("state")){
                    json.onSuccess(result);
                }else{
                    json.onError(result.optString("message"));
                }
            }
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 加载用户证书数据
     * @param json
     */
    public void loadUserCert(final ComHandlerListener<JSONObject> json){
        String Res = null;
        try {
            Res = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same flow again under GetPersonCert.
        new HttpDispose().yyHttpPostDefault(context, "GetPersonCert", Res, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optBoolean("state")){
                    json.onSuccess(result);
                }else{
                    json.onError(result.optString("message"));
                }
            }
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 删除某个工作类型
     * @param id 删除的工种ID
     * @param json
     */
    public void deleteWorkType(int id,final ComHandlerListener<JSONObject> json){
        String Res = null;
        try {
            // The record to delete is named by id, with user_id sent next to it; for example, id 7
            // posts token, deviceid, id 7 and user_id to DeletePersonWorkType.
            Res = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("id",id)
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "DeletePersonWorkType", Res, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optBoolean("state")){
                    json.onSuccess(result);
                }else{
                    json.onError(result.optString("message"));
                }
            }
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 删除一个证书 参数：证书ID
     * @param id
     * @param json
     */
    public void deleteUserCert(int id,final ComHandlerListener<JSONObject> json){
        String Res = null;
        try {
            // Same body shape as deleteWorkType, so only the action name tells the server which
            // kind of record the id refers to.
            Res = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("id",id)
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "DeletePersonCert", Res, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optBoolean("state")){
                    json.onSuccess(result);
                }else{
                    json.onError(result.optString("message"));
                }
            }
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 编辑保存个人信息
     * @param info
     * @param json
     */
    public void editUserInfo(JSONObject info, final ComHandlerListener<JSONObject> json){
        String Res = null;
        try {
            // put writes into the caller's info object and returns it, so the caller's JSON gains
            // token, deviceid and user_id, and any of its own keys with those names are
            // overwritten.
            Res = info
                    .put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("user_id",LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled exactly like the loads; the listener gets the full reply on
        // success.
        new HttpDispose().yyHttpPostDefault(context, "EditUserInfo", Res, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                if(result.optBoolean("state")){
                    json.onSuccess(result);
                }else{
                    json.onError(result.optString("message"));
                }
            }
            public void httpProgress(int progress) {

            }
        });
    }
}
