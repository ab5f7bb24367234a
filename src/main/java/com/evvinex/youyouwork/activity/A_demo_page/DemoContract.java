package com.evvinex.youyouwork.activity.A_demo_page;

import com.evvinex.youyouwork.base.BasePresenter;
import com.evvinex.youyouwork.base.BaseView;

import org.json.JSONObject;

/**
 * 通过合约将 Presenter 和 View 之间的调用关系串联起来
 */
public interface DemoContract {

    //前端
    interface View extends BaseView<Presenter>{
        //加载数据，返回结果
        void onLoadInfo(boolean bs, String return_msg, JSONObject jsonObject);
    }

    //后续功能实现
    interface Presenter extends BasePresenter{

        //加载数据
        void loadInfo();
    }
}
