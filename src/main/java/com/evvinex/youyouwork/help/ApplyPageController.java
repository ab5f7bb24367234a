/*
 * Decides which screen to open for a job or an application and builds the matching Intent. When
 * the user token is shorter than two characters, every variant goes straight to JobInfoActivity
 * and makes no request. Otherwise the token, device id, apply_id and hiring_id are posted as
 * GetJumpPage, and the page field of the reply's data object picks JobInfoActivity,
 * MyJobStateActivity or JobDetailActivity. The Activity variants hand the Intent to a
 * ComHandlerListener, and the three-argument one also records the hiring_id and starts the screen.
 * The Context variant hands over the Intent together with the target class name through
 * OnDoJumpListener.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.activity.my_job_state.MyJobStateActivity;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ApplyPageController {



    /**
     * 这个是打开新的Activity方式的
     * @param activity
     * @param hiring_id
     * @param apply_id
     */
    public void jumpPage(final Activity activity, final String hiring_id, String apply_id){
        jumpPage(activity, hiring_id, apply_id, new ComHandlerListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Ids shorter than two characters still open the screen but are never recorded.
                if(hiring_id.length()>1){
                    String checkedCheckId=SharedPreferencesHelp.OpenDataString(activity,"check_id","check_id","");
                    // Each id is stored wrapped in pipes, so the list reads like |12||7|.
                    // Searching for |1| cannot match inside |12|, and an id already present is not
                    // added twice.
                    if(!checkedCheckId.contains("|"+hiring_id+"|")) {
                        SharedPreferencesHelp.saveDataString(activity, "check_id", "check_id",
                                checkedCheckId +"|"+ hiring_id+"|"); //记录当前hiring_id
                    }
                }
                activity.startActivity(intent);
            }
            // Failures are dropped here, so the user simply stays on the current screen.
            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 不会打开新的Activity
     * 直接返回一个Intent相对应的结果
     * @param activity
     * @param hiring_id
     * @param apply_id
     */
    public void jumpPage(final Activity activity, final String hiring_id, String apply_id, final ComHandlerListener<Intent> comHandlerListener){
        // A token shorter than two characters is treated as signed out. The job info screen is
        // returned at once, synchronously, and no request is made.
        if(LTYApplication.userToken.length()<2){
            Intent i=new Intent();
            i.setClass(activity, JobInfoActivity.class);
            Bundle b = new Bundle();
            b.putString("id",hiring_id);
            i.putExtras(b);
            comHandlerListener.onSuccess(i);
            return ;
        }
        String data = null;
        try {
            data = new JSONObject()
                    .put("token",LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id",apply_id)
                    .put("hiring_id",hiring_id).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose=new HttpDispose();
        httpDispose.yyHttpPostDefault(activity, "GetJumpPage", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject response) {
                if(comHandlerListener==null){
                    return;
                }
                // A false state passes the server message to onError and logs it, and no Intent is
                // built.
                if (!response.optBoolean("state")) {
                    comHandlerListener.onError(response.optString("message"));
                    LogUtil.e("------jumpPage is false msg:"+response.optString("message")+"  请求跳转失败");
                    return ;
                }
                Intent i=new Intent();
                // The first literal page value opens the job info screen keyed by the caller's
                // hiring_id, and the second opens the job state screen. Any other value, including
                // an empty one, falls through to the detail screen. The last two screens get the
                // apply_id returned by the server, not the one passed in.
                if (response.optJSONObject("data").optString("page").equals("进入工作浏览界面")) {
                    i.setClass(activity, JobInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id", hiring_id);
                    i.putExtras(b);
                } else if (response.optJSONObject("data").optString("page").equals("地图界面")) {
                    i.setClass(activity, MyJobStateActivity.class);
                    Bundle b = new Bundle();
                    b.putString("apply_id", response.optJSONObject("data").optString("apply_id"));
                    i.putExtras(b);
                } else {
                    i.setClass(activity, JobDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("apply_id", response.optJSONObject("data").optString("apply_id"));
                    i.putExtras(b);
                }
                comHandlerListener.onSuccess(i);
            }

            @Override
            public void httpProgress(int progress) {
            }
        });

    }
    public void jumpPage(final Context context,final String hiring_id, String apply_id,OnDoJumpListener l){

        // Uses the same signed-out shortcut as the listener variant and also reports the target
        // class name along with the Intent.
        if(LTYApplication.userToken.length()<2){
            Intent i=new Intent(context, JobInfoActivity.class);
            Bundle b = new Bundle();
            b.putString("id",hiring_id);
            i.putExtras(b);
            l.onJump(i,JobInfoActivity.class.getName());
            return ;
        }
        String data = null;
        try {
            data = new JSONObject()
                    .put("token",LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id",apply_id)
                    .put("hiring_id",hiring_id).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose=new HttpDispose();
        // Copied into a final local so the anonymous callback below can capture it.
        final OnDoJumpListener listener=l;
        httpDispose.yyHttpPostDefault(context, "GetJumpPage", data, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject response) {
                if(listener==null){
                    return;
                }
                // Unlike the listener variant, a false state ends silently: neither the listener
                // nor the log hears about it.
                if (!response.optBoolean("state")) {
                    return ;
                }
                Intent i=new Intent();
                // Every branch sets the class name, so the listener can tell which screen was
                // chosen without inspecting the Intent.
                String className;
                if (response.optJSONObject("data").optString("page").equals("进入工作浏览界面")) {
                    i.setClass(context, JobInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id", hiring_id);
                    i.putExtras(b);
                    className=JobInfoActivity.class.getName();
                } else if (response.optJSONObject("data").optString("page").equals("地图界面")) {
                    i.setClass(context, MyJobStateActivity.class);
                    Bundle b = new Bundle();
                    b.putString("apply_id", response.optJSONObject("data").optString("apply_id"));
                    i.putExtras(b);
                    className=MyJobStateActivity.class.getName();
                } else {
                    i.setClass(context, JobDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("apply_id", response.optJSONObject("data").optString("apply_id"));
                    i.putExtras(b);
                    className=JobDetailActivity.class.getName();
                }
                listener.onJump(i,className);
            }

            @Override
            public void httpProgress(int progress) {
            }
        });



    }



    /**
     * Receives the built Intent and the fully qualified name of its target Activity. The caller
     * decides whether and how to start it.
     */
    public interface OnDoJumpListener{
        void onJump(Intent intent,String className);
    }




}
