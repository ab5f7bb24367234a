/*
 * Defines the two sides of the job details screen: three presenter requests and three matching
 * view callbacks. Each callback receives a success flag, an error message and the raw reply.
 */
package com.evvinex.youyouwork.activity.build_work_details;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface BuildJobDetailsContract {

    interface Presenter extends BasePresenter {

        void loadJobDetails(int job_id);
        void addFavrites(int job_id);
        void removeFavrites(int fav_id);
    }
    interface View extends BaseView<Presenter> {
        void onLoadJobDetails(boolean isSuccess, String msg, JSONObject data);
        void onAddFavrites(boolean isSuccess, String msg, JSONObject data);
        void onRemoveFavrites(boolean isSuccess, String msg, JSONObject data);
    }
}
