/*
 * Presenter for the demo page: the constructor binds itself to the view, initData creates the
 * DemoModel with the given context, and loadInfo forwards the model's outcome to view.onLoadInfo.
 */
package com.evvinex.youyouwork.activity.A_demo_page;

import android.content.Context;
import android.os.Bundle;

import com.evvinex.youyouwork.base.ComHandlerListener;

import org.json.JSONObject;

/**
 * 后续从网络获取相关数据,并且控制刷新和网络请求的显示
 */

public class DemoPresenter implements DemoContract.Presenter {
    private DemoModel model;
    private DemoContract.View view;

    //绑定 View  为 View 设置 Presenter
    public DemoPresenter(DemoContract.View targetView){
        this.view = targetView;
        view.setPresenter(this);
    }

    //第四部分
    @Override
    public void initData(Context context, Bundle savedInstanceState) {
        model = new DemoModel(context);
    }

    //第五部分
    @Override
    public void loadData() {

    }

    /**
     * 后台获取数据
     */
    @Override
    public void loadInfo() {
        // Requires initData to have run first, since model is only assigned there; success passes
        // an empty message and the reply, failure passes the error message and a null JSON.
        model.loadInfo(new ComHandlerListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.onLoadInfo(true,"",json);
            }

            @Override
            public void onError(String return_msg) {
                view.onLoadInfo(false,return_msg,null);

            }
        });
    }


}
