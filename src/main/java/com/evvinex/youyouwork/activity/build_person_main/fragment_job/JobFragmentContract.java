/*
 * Declares the two sides of the followed-work-type screen: the view receives the load result as a
 * success flag, an error text and the reply, and the presenter starts the load.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface JobFragmentContract {
    interface View extends BaseView<Presenter> {
        void onLoadFocusList(boolean b, String errStr, JSONObject obj);
    }
    // Presenter
    interface Presenter extends BasePresenter {
        void loadFocusList();
    }
}
