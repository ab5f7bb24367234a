/*
 * Pairs the view, which receives the focus-list result, with the presenter that starts the load;
 * the view gets the presenter through setPresenter from BaseView.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface DisplayWorkerFragmentContract {
    interface View extends BaseView<Presenter> {
        /**
         * 返回接口
         * @param loadStatus
         * @param showMessage
         * @param data
         */
        public void  onLoadFocusList(boolean loadStatus,String showMessage,JSONObject data);
    }

    interface Presenter extends BasePresenter {
        public void loadFocusList();
    }
}
