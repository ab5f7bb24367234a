/*
 * Links the recommended-workers view to its model. The constructor registers itself with the view,
 * initData builds the model, and GetWorkRecomment forwards the model's success or error to the
 * view.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

public class RecommentDetailsPresenter implements RecommentDetailsContract.Presenter {
    private RecommentDetailsModel model;
    private RecommentDetailsContract.View view;

    public RecommentDetailsPresenter(RecommentDetailsContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }


    @Override
    public void loadData() {

    }

    @Override
    public void GetWorkRecomment(int work_id,int page) {
        // The model exists only after initData, so initData must be called before this.
        model.GetWorkRecomment(work_id,page,new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reObject) {
                view.onGetWorkRecomment(true,"",reObject);

            }

            @Override
            public void onError(String errorMsg) {
                // Errors carry a null reply, so the view must check result before reading
                // reObject.
                view.onGetWorkRecomment(false,errorMsg,null);
            }
        });
    }

    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new RecommentDetailsModel(context);
    }
}
