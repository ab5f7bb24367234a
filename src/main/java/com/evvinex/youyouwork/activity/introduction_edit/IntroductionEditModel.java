/*
 * Wraps the three profile requests of the edit screen: fetching the member record, uploading a new
 * avatar file, and saving edited fields. Fetch and save go through HttpDispose.yyHttpPostDefault
 * and turn the reply's state flag into a ComHandlerListener onSuccess or onError call. The avatar
 * upload hands its raw callback straight to HttpLib. Session values are read from static
 * LTYApplication fields at call time, so those fields must be filled before any method here runs.
 */
package com.evvinex.youyouwork.activity.introduction_edit;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionEditModel {
    /**
     * Passed to HttpDispose for each post, and to DeviceInfoHelp to read the device id during the
     * avatar upload.
     */
    private Context context;

    /**
     * 构造方法
     */
    public IntroductionEditModel(Context context) {
        this.context = context;
    }

    /**
     * 获取个人信息
     *
     * @param handlerListener 回调函数
     */
    public void loadUserIntroduction(final ComHandlerListener<IntroductionInfoModel> handlerListener) {
        String param = null;
        try {
            // Token, device id and account come from the logged-in session held in LTYApplication.
            // If building the JSON throws, param stays null and the request is still sent with it.
            param = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetMemberInfo", param, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject response) {
                if (response.optBoolean("state")) {
                    // Only the data object is wrapped, and IntroductionInfoModel turns JSON nulls
                    // and missing keys into its own defaults.
                    handlerListener.onSuccess(new IntroductionInfoModel(response.optJSONObject("data")));
                } else {
                    // The presenter substitutes a fallback text when this message is empty.
                    handlerListener.onError(response.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * @param path            上传的地址
     * @param handlerListener 上传完毕以后回调
     */
    public void uploadUserAvatra(String path, HttpLib.httpInterface handlerListener) {
        try {
            // Unlike the fetch, this payload goes through DataHelp.Encode and takes its device id
            // from DeviceInfoHelp rather than from the stored user data.
            String param = DataHelp.Encode(new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", DeviceInfoHelp.getPhoneImei(context)).toString());
            HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, path, param, "UploadAvatar", "image/png", handlerListener);
        } catch (Exception e) {
            // Any failure here is only printed, so handlerListener is never called and the caller
            // gets no result.
            e.printStackTrace();
        }
    }

    /**
     * 上传个人资料
     */
    public void uploadInduction(JSONObject param, final ComHandlerListener<JSONObject> handlerListener) {
        // The caller builds the whole request body, including any token, because nothing is added
        // here.
        String params = param.toString();
        new HttpDispose().yyHttpPostDefault(context, "MemberInfoUpdate", params, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject response) {
                if (response.optBoolean("state")) {
                    // Success passes the full response rather than its data object.
                    handlerListener.onSuccess(response);
                } else {
                    handlerListener.onError(response.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
