/*
 * Demo screen showing how a page is wired in this MVP layout. initView injects the annotated
 * views, and initData builds a DemoPresenter whose constructor hands itself back through
 * setPresenter. It then asks the presenter to set up its model. The View callbacks, including
 * onLoadInfo where the outcome of presenter.loadInfo arrives, are left empty as templates.
 */
package com.evvinex.youyouwork.activity.A_demo_page;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.base.BaseActivity;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 创建mvp模式页面的示例
 */
@ContentView(R.layout.aa_activity)
public class DemoActivity extends BaseActivity implements DemoContract.View {
    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;//关闭按钮

    private DemoContract.Presenter presenter;

    @Override
    protected void initView() {
        x.view().inject(activity);
        //注入所有 @ViewInject 标注的控件
    }

    @Override
    protected void setListener() {

    }

    /**
     * The presenter field stays null until the constructor call below runs setPresenter, so
     * presenter.initData must come after it; that initData also creates the model that loadInfo
     * later needs.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //第一部分
        new DemoPresenter(this);

        //第四部分
        presenter.initData(activity,savedInstanceState);
    }

    @Override
    protected void loadData(){

    }

    /**
     * 为 View 设置 Presenter
     * @param presenter
     */
    @Override
    public void setPresenter(DemoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String presenter_name) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    /**
     *
     * @param bs 是否加载成功
     * @param return_msg  如果失败时的提示
     * @param json 返回的数据
     */
    @Override
    public void onLoadInfo(boolean bs, String return_msg, JSONObject json) {

    }
}
