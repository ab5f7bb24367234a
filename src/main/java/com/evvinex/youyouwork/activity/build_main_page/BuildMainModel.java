/*
 * Sends the main page's server requests and maps each reply to a ComHandlerListener. Every method
 * builds a JSON parameter string and posts it to a named server action through HttpDispose. It
 * then calls onSuccess with the whole reply when its "state" is true, or onError with its
 * "message" otherwise; progress updates are ignored. Five methods use yyHttpPostDefault, while
 * loadUnfinishWork encodes its payload with DataHelp.Encode and passes the key and main address
 * from LTYApplication to yyHttpPost. The token, device id, account and user id come from
 * LTYApplication, so those must be set before the calls that send them.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildMainModel {
    /**
     * Kept from construction and handed to every HttpDispose call.
     */
    private Context context;
    public BuildMainModel(Context context){
        this.context = context;
    }
    public void loadInfo(final ComHandlerListener<JSONObject> listener ){
        // Stays null if building the JSON throws; the request is then still sent with a null
        // parameter.
        String param = null;
        try {
            // Sends the token, device id and account; this is the only request here that includes
            // the account.
            param = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetMemberInfo", param, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject httpReturnData) {
                // optBoolean gives false when "state" is missing, so a reply without it takes the
                // error path; optString gives an empty message when "message" is missing.
                if (httpReturnData.optBoolean("state")){
                    listener.onSuccess(httpReturnData);
                }else{
                    listener.onError(httpReturnData.optString("message"));
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }


    public void loadAdvinfo(String areaId, final ComHandlerListener<JSONObject> listener ){
        String param = null;
        try {
            // Only the area id is sent. loadCityHotWork and loadBroadcast use the same body and
            // differ only in the action name.
            param = new JSONObject().put("area_id", areaId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetAdvertisingInfo", param, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject httpReturnData) {
                if (httpReturnData.optBoolean("state")){
                    listener.onSuccess(httpReturnData);
                }else{
                    listener.onError(httpReturnData.optString("message"));
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void loadCityHotWork(String areaId, final ComHandlerListener<JSONObject> listener ){
        String param = null;
        try {
            param = new JSONObject().put("area_id", areaId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same reply handling as the other requests: a false or missing state reaches onError.
        new HttpDispose().yyHttpPostDefault(context, "getHotWorkList", param, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject httpReturnData) {
                if (httpReturnData.optBoolean("state")){
                    listener.onSuccess(httpReturnData);
                }else{
                    listener.onError(httpReturnData.optString("message"));
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void loadBroadcast(String areaId, final ComHandlerListener<JSONObject> listener ){
        String param = null;
        try {
            param = new JSONObject().put("area_id", areaId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "getCityBroadcastList", param, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject httpReturnData) {
                if (httpReturnData.optBoolean("state")){
                    listener.onSuccess(httpReturnData);
                }else{
                    listener.onError(httpReturnData.optString("message"));
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    public void loadUnfinishWork(final ComHandlerListener<JSONObject> listener){
        // Starts as an empty string rather than null, so a JSON failure encodes and sends empty
        // text.
        String data = "";
        try {
            data = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only this request encodes its payload before sending; the others pass plain JSON text to
        // yyHttpPostDefault.
        String http_send = DataHelp.Encode(data);
        // Unlike the other calls, this one names the server address and key explicitly, taking
        // both from LTYApplication.
        new HttpDispose().yyHttpPost(context,false,LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,"GetUnFinishWorks",http_send,false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject httpReturnData) {
                        if (httpReturnData.optBoolean("state")){
                            listener.onSuccess(httpReturnData);
                        }else{
                            listener.onError(httpReturnData.optString("message"));
                        }
                    }
                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }



    public void GetUserManageCompanyList(final ComHandlerListener<JSONObject> listener){
        String param = null;
        try {
            // Adds the user id to the token and device id that the other token-bearing calls send.
            param = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("user_id", LTYApplication.userData.getUser_ID())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetUserManageCompanyList", param, new HttpLib.httpInterface(){
            @Override
            public void httpReturn(JSONObject httpReturnData) {
                if (httpReturnData.optBoolean("state")){
                    listener.onSuccess(httpReturnData);
                }else{
                    listener.onError(httpReturnData.optString("message"));
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
