package com.evvinex.youyouwork.activity.build_main_page;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

/**
 * Contract for the build main page. The Presenter starts seven loads, four with no argument and
 * three keyed by an area id, and the View receives one result callback per load, each given a
 * success flag, a message and the reply object. BuildMainPresenter passes an empty message on
 * success and null data on failure.
 */
public interface BuildMainContract {
    interface View extends BaseView<BuildMainContract.Presenter>{
        void onLoadInfo(boolean state, String msg, JSONObject data);
        void onLoadAdvInfo(boolean state, String msg, JSONObject data);
        void onLoadBroadcast(boolean state, String msg, JSONObject data);
        void onLoadHotWork(boolean state, String msg, JSONObject data);
        void onLoadUnfinishWork(boolean state, String msg, JSONObject data);
        void onLoadUserManageCompany(boolean state, String msg, JSONObject data);
        void onLoadMsgInfo(boolean state, String msg, JSONObject data);
    }

    interface Presenter extends BasePresenter{
        void loadInfo();
        void loadAdvInfo(String areaId);
        void loadBroadcast(String areaId);
        void loadHotWork(String areaId);
        void loadUnfinishWork();
        void loadUserManageCompany();
        void loadMsgInfo();
    }
}
