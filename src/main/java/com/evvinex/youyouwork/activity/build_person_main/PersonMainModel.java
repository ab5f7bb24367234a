/*
 * Sends two requests through HttpDispose.yyHttpPostDefault, one for member info and one for a
 * city's broadcast list, each with a JSON string as the body. A reply whose state field is true
 * becomes onSuccess with the full JSON; any other reply becomes onError with its message. The
 * context given to the constructor is passed to every request.
 */
package com.evvinex.youyouwork.activity.build_person_main;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMainModel {

    private Context context;

    public PersonMainModel(Context context) {
        this.context = context;
    }

    public void loadInfo(final ComHandlerListener<JSONObject> listener) {

        // If building the JSON throws, postParam stays null and the request is still sent with a
        // null body.
        String postParam = null;
        JSONObject params = new JSONObject();
        try {
            params.put("token", LTYApplication.userToken);
            // Reads the token, device id and account from LTYApplication; userData must be set
            // before this call, or getDevice_id throws NullPointerException.
            params.put("deviceid", LTYApplication.userData.getDevice_id());
            params.put("account", LTYApplication.userData.getUser_account());
            postParam = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetMemberInfo", postParam, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // optBoolean treats a missing or non-boolean state as false, so such replies go to
                // onError; optString yields an empty message when none is present.
                if (jsonObject.optBoolean("state")){
                    listener.onSuccess(jsonObject);
                }else{
                    listener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int i) {

            }
        });
    }

    public void loadBroadcast(String areaId,final ComHandlerListener<JSONObject> listener){

        String postParam = null;
        JSONObject params = new JSONObject();
        try {
            // areaId is put exactly as given. With org.json's put, a null value removes the key,
            // so the body becomes {}.
            params.put("area_id", areaId);
            postParam = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "getCityBroadcastList", postParam, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if (jsonObject.optBoolean("state")){
                    listener.onSuccess(jsonObject);
                }else{
                    listener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int i) {

            }
        });

    }


}
