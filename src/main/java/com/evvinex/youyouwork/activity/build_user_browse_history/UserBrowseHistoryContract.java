/*
 * Pairs the browse-history view and presenter: the presenter fetches a page by its number, and the
 * view receives the success flag, a message and the result.
 */
package com.evvinex.youyouwork.activity.build_user_browse_history;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface UserBrowseHistoryContract {
	
	interface View extends BaseView<Presenter>{
		
		void onGetUserBrowseHistory(boolean success,String message,JSONObject result);
		
	}
	interface Presenter extends BasePresenter{
		void getUserBrowseHistory(int page);
		
	}
	
}
