/*
 * The presenter's three requests pair with the view's three callbacks of matching name, each
 * callback taking a success flag, error text and the JSON reply; View is tied to this Presenter
 * through BaseView's type parameter.
 */
package com.evvinex.youyouwork.activity.build_company_main.build_add_new_work;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AddNewWorkContract {

    interface  View extends BaseView<Presenter>{

        public void onAddRecruitmentInfo(boolean isOk, String err, JSONObject obj);

        public void onGetCommodityPayInfo(boolean isOk, String err, JSONObject obj);

        public void onGetFreeBroadCastCount(boolean isok,String err,JSONObject obj);

    }
    interface Presenter extends BasePresenter{

        public void addRecruitmentInfo(SendWorkModel model);

        public void getCommodityPayInfo(JSONArray array);

        public void getFreeBroadCastCount();

    }
}
