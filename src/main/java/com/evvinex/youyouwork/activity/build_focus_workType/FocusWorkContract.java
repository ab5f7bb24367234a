/*
 * Declares the view-presenter pair for the focus page. The presenter runs the load, delete and add
 * requests, keyed by user type and user id. The view receives each result as a state flag, a
 * message and the response object.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FocusWorkContract {


    interface View extends BaseView<Presenter> {

       void onLoadFocusList(boolean state, String message, JSONObject data);

        void onDelFocus(boolean state, String message, JSONObject data);

        void onAddFocus(boolean state, String message, JSONObject data);
    }



    interface Presenter extends BasePresenter {

        void loadFocusList(int userType, String uuid);

        void delFocus(int userType, String uuid, int id);

        void addFocus(int userType, String uuid, JSONArray focusList);

    }


}
