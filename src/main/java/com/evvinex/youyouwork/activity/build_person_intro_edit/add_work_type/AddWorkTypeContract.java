/*
 * MVP contract for adding a work type: the presenter takes three level codes plus years of
 * experience, and the view receives one onAddWorkType call with a success flag, a message and the
 * response.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

public interface AddWorkTypeContract {

    interface View extends BaseView<Presenter> {
        void onAddWorkType(boolean success,String errorMsg,JSONObject json);

    }
	
	interface Presenter extends BasePresenter {
        void addWorkType(int work_type1,int work_type2,int work_type3,int age);
    }
}
