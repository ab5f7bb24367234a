/*
 * Sends the focus page's three server requests: GetUserFocus, DelUserFocus and AddUserFocus. Each
 * builds a JSON body with the stored token, the device id, user_type and uuid plus its own field,
 * then posts it as a string through HttpDispose. The reply goes to onSuccess when its "state" is
 * true, otherwise to onError with its "message". Progress reports are ignored.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: FocusWorkModel
* @Description: 切换关注工种的model
*/
public class FocusWorkModel {
    
   private Context context;
    
    public FocusWorkModel(Context context) {
        this.context = context;
    }


    /**
     *
     * @Description: 获取关注的列表
     */
    public void loadFocusList(int user_type,String user_id, final ComHandlerListener<JSONObject> json) {
        // If building the body throws, send_json stays null and a null body is passed to the post
        // call.
        JSONObject send_json=null;
        try {
            send_json=new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("user_type",user_type)
                    .put("uuid",user_id);
        }catch (JSONException e){
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetUserFocus", send_json == null ? null : send_json.toString(), new HttpLib.httpInterface() {

            @Override
            public void httpReturn(JSONObject data) {
                // A missing "state" key counts as false, so the reply goes to onError.
                if (data.optBoolean("state")){
                    json.onSuccess(data);
                }else{
                    json.onError(data.optString("message"));
                }
            }

            @Override
            public void httpProgress(int average) {

            }
        });
    }

    /**
     *
     * @Description: 删除关注
     */
    public void delFocus(int user_type,String user_id,int id,final ComHandlerListener<JSONObject> json) {
        // The id is the server's record id, which only saved entries carry; the activity never
        // sends a queued pick with id 0 here.
        JSONObject send_json=null;
        try {
            send_json=new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("user_type",user_type)
                    .put("id",id)
                    .put("uuid",user_id);
        }catch (JSONException e){
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "DelUserFocus", send_json == null ? null : send_json.toString(), new HttpLib.httpInterface() {

            @Override
            public void httpReturn(JSONObject data) {
                if (data.optBoolean("state")){
                    json.onSuccess(data);
                }else{
                    json.onError(data.optString("message"));
                }
            }

            @Override
            public void httpProgress(int average) {

            }
        });
    }
    /**
     *
     * @Description: 添加关注
     */
    public void addcus(int user_type, String user_id, JSONArray focusArray, final ComHandlerListener<JSONObject> json) {
        // focusArray is the activity's queued picks, each with work_type1..3 and postitionId, sent
        // together as one JSON array.
        JSONObject send_json=null;
        try {
            send_json=new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("user_type",user_type)
                    .put("focusList",focusArray)
                    .put("uuid",user_id);
        }catch (JSONException e){
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "AddUserFocus", send_json == null ? null : send_json.toString(), new HttpLib.httpInterface() {

            @Override
            public void httpReturn(JSONObject data) {
                // Same routing as the other two requests; the activity clears its queue and closes
                // only when onAddFocus sees a true state.
                if (data.optBoolean("state")){
                    json.onSuccess(data);
                }else{
                    json.onError(data.optString("message"));
                }
            }

            @Override
            public void httpProgress(int average) {

            }
        });
    }
}
