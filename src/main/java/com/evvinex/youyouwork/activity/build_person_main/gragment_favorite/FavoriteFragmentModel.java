/*
 * Builds JSON request bodies for loading the favorites list and removing a favorite, and posts
 * them with HttpDispose under the actions GetFavoritesWorkList and DelFavoritesWork. Both methods
 * read the token, device id and user data from LTYApplication statics. Each reply goes to the
 * listener: onSuccess receives the whole JSON when its state is true, and onError receives its
 * message otherwise.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragmentModel {

    private Context context;

    public FavoriteFragmentModel(Context ctx) {
        this.context = ctx;
    }

    /**
     * 加载收藏列表
     * @param page 检索页码
     * @param listener 回调
     */
    public void loadInfo(int page, final ComHandlerListener<JSONObject> listener) {
        // If building the JSON throws, the stack trace is printed and postString stays null. The
        // post is still sent.
        String postString = null;
        try {
            JSONObject jo = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("page", page)
                    .put("user_id", LTYApplication.userData.getUser_ID());
            postString = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose dispose = new HttpDispose();
        dispose.yyHttpPostDefault(context, "GetFavoritesWorkList", postString, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // optBoolean reads a missing or non-boolean state as false. It also accepts the
                // string "true", so a reply with either form reaches onSuccess.
                if (jsonObject.optBoolean("state")) {
                    listener.onSuccess(jsonObject);
                } else {
                    listener.onError(jsonObject.optString("message"));
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * 删除收藏
     * @param id 收藏ID
     * @param listener 回调
     */
    public void removeFavrites(int id, final ComHandlerListener<JSONObject> listener) {
        // The single id is sent wrapped in a one-element JSON array under "id".
        JSONArray idArray = new JSONArray();
        try {
            idArray.put(id);
        }catch (Exception e){
            e.printStackTrace();
        }

        String postString = null;
        try {
            postString = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("id", idArray)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpDispose dispose = new HttpDispose();
        dispose.yyHttpPostDefault(context, "DelFavoritesWork", postString, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                if(jsonObject.optBoolean("state")) {
                    listener.onSuccess(jsonObject);
                }else{
                    listener.onError(jsonObject.optString("message"));
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
