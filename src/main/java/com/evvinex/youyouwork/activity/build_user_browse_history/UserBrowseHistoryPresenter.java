/*
 * Passes browse-history requests from the view to the model and turns the model's callbacks into
 * onGetUserBrowseHistory calls. The constructor registers the presenter with the view. initData
 * creates the model, so it must run before getUserBrowseHistory.
 */
package com.evvinex.youyouwork.activity.build_user_browse_history;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class UserBrowseHistoryPresenter implements UserBrowseHistoryContract.Presenter {
	
	private UserBrowseHistoryModel model;
	
	private UserBrowseHistoryContract.View view;

	public UserBrowseHistoryPresenter(UserBrowseHistoryContract.View view) {
		this.view = view;
		view.setPresenter(this);
	}
	
	@Override
	public void initData(Context activity, Bundle savedInstanceState) {
		model = new UserBrowseHistoryModel(activity);
	}
	
	@Override
	public void getUserBrowseHistory(int page) {
		model.getUserBrowseHistory(page, new ComHandlerListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				view.onGetUserBrowseHistory(true, "", result);
			}
			@Override
			public void onError(String message) {
				// On failure the result passed is null, so the view reads only the message on that
				// path.
				view.onGetUserBrowseHistory(false, message, null);
			}
		});
	}
	
	@Override
	public void loadData() {
		
	}
	
}
