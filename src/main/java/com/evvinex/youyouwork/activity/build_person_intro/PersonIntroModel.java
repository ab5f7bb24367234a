/*
 * Fetches three kinds of profile data for the signed-in user from the server: personal details,
 * work types and certificates. Each method builds a JSON request from the token and user data held
 * statically on LTYApplication, posts it through HttpDispose under an action name, and turns the
 * reply into a ComHandlerListener call. The listener gets onSuccess with the whole reply when the
 * reply's state flag is true, otherwise onError with its message. The stored Context is only
 * handed on to the HTTP helper.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonIntroModel {
    /**
     * Kept for the life of this model and passed to every post.
     */
    private Context context;

    public PersonIntroModel(Context context) {
        this.context = context;
    }

    /**
     * 请求用户信息详情
     * @param json
     */
    public void loadUserDetails(final ComHandlerListener<JSONObject> json){
        // Stays null if building the JSON throws, and the post below is still made with that null
        // body.
        String Res = null;
        try {
            // Details is the only request here that also sends the account; all three carry token,
            // deviceid and user_id.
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
                // optBoolean yields false when state is missing or not a boolean, so such replies
                // go to onError; optString gives an empty message when message is absent.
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
        // Same flow as loadUserDetails, under the GetPersonWorkType action and without the account
        // field.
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
        // Same request shape as the work-type call; only the action name differs.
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
}
