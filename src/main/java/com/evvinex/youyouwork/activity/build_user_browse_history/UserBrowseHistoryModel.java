/*
 * Builds the request body for one page of browse history from the app-wide token, device id and
 * user id plus the page number, and posts it to the GetPersonBrowseHistory service. The boolean
 * state field of the reply picks the callback: onSuccess gets the whole object, and onError gets
 * its message.
 */
package com.evvinex.youyouwork.activity.build_user_browse_history;

import android.content.Context;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBrowseHistoryModel {
	private Context context;
	public UserBrowseHistoryModel(Context context){
		this.context = context;
	}
	public void getUserBrowseHistory(int page, final ComHandlerListener<JSONObject> json) {
		String params = null;
		try {
			params = new JSONObject()
					.put("token", LTYApplication.userToken)
					.put("deviceid", LTYApplication.userData.getDevice_id())
					.put("user_id", LTYApplication.userData.getUser_ID())
					.put("page", page)
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpDispose().yyHttpPostDefault(context, "GetPersonBrowseHistory", params, new HttpLib.httpInterface() {
			@Override
			public void httpProgress(int progress) {

			}
			@Override
			public void httpReturn(JSONObject json_return) {
				// optBoolean returns false when state is missing or not a boolean, so such replies
				// go to onError.
				if (json_return.optBoolean("state")) {
					json.onSuccess(json_return);
				} else {
					json.onError(json_return.optString("message"));
				}
			}
		});
	}
}
