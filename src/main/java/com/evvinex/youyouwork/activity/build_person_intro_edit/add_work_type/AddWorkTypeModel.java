/*
 * Sends an AddPersonWorkType post whose JSON body combines the session token, device id and
 * account from LTYApplication with the three level codes and age. The server's reply is then
 * reported to a ComHandlerListener.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkTypeModel {

    private Context context;

    public AddWorkTypeModel(Context context){
        this.context = context;
    }

    public void addWorkType(int work_type1, int work_type2, int work_type3, int age, final ComHandlerListener<JSONObject> listener){
        String admtime = null;
        try {
            admtime = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("work_type1", work_type1)
                    .put("work_type2", work_type2)
                    .put("work_type3", work_type3)
                    .put("age", age)
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpD = new HttpDispose();
        // The body travels as a JSON string, and the reply arrives through the httpInterface
        // callback below.
        httpD.yyHttpPostDefault(context, "AddPersonWorkType", admtime, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {
                // A reply counts as success only when its boolean state is true; otherwise just
                // its message goes to onError and the JSON is dropped.
                if(json.optBoolean("state")){
                    listener.onSuccess(json);
                }else {
                    listener.onError(json.optString("message"));
                }
            }

            @Override
            public void httpProgress(int pro) {

            }
        });
    }
}
