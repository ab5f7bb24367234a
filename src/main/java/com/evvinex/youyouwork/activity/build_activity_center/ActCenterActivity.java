/*
 * Activity-centre page that lists activities for the chosen city in pages, with pull-to-refresh,
 * endless scrolling and a full-screen loading and error overlay. initData binds an
 * ActCenterPresenter, sets up the adapter and footer, then requests page 0. loadListData calls
 * presenter.getActList and holds back further requests through canLoad until onGetActList delivers
 * the outcome. Page 0 results replace workList, later pages are appended, and tapping a row opens
 * ActivityMainWebView with that row's link and title.
 */
package com.evvinex.youyouwork.activity.build_activity_center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_main_web_view.ActivityMainWebView;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_act_center)
public class ActCenterActivity extends BaseActivity implements ActCenterContract.View {

    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;//关闭页面
    //第一个 显示
    @ViewInject(R.id.first_mag)
    private RelativeLayout first_mag;

    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;
    @ViewInject(R.id.act_list)
    private ListView act_list;
    private ActAdapter actAdapter;

    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;

    @ViewInject(R.id.load_progress)
    private ProgressBar load_progress;
    @ViewInject(R.id.load_error)
    private ImageView load_error;
    @ViewInject(R.id.data_loading)
    private TextView data_loading;


    private TextView footView;

    /**
     * Backing list shared with actAdapter; it is replaced by a new list when page 0 results arrive
     * and appended to for later pages.
     */
    private ArrayList<ActModel> workList = new ArrayList<ActModel>();
    /**
     * Set when a page comes back empty, which stops the scroll listener from asking for more
     * pages.
     */
    private boolean loadfinish = false;
    /**
     * Cleared in loadListData and set again in onGetActList, so scroll, refresh and error-tap
     * reloads are ignored while a request is pending.
     */
    private boolean canLoad = true;    // 是否可以加载列表
    /**
     * Zero-based page index sent with each request; reset to 0 on refresh and retry, and raised by
     * one by the scroll listener.
     */
    private int page = 0;

    /** MVP 绑定：initData 里 new ActCenterPresenter(this) 时通过 setPresenter 设置 Presenter */
    private ActCenterContract.Presenter presenter;
    @Override public void setPresenter(ActCenterContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void OveryWatchData(JSONObject return_json) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String presenter_name) {

    }

    @Override
    public void receiverMsg(String presenter_name){

    }

    /**
     * 获取 返回的数据
     * @param isSuccess
     * @param msg
     * @param result
     */
    @Override
    public void onGetActList(boolean isSuccess, String msg, JSONObject result) {
        // The outcome is applied on the UI thread because it changes views and the adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canLoad = true;
                swipe_refresh_view.setRefreshing(false);
                if(isSuccess){
                    // The "state" field is compared as a string, so a boolean true and the text
                    // "true" both pass, while a missing field gives an empty string and falls into
                    // the error branch.
                    if(result.optString("state").equals("true")){
                        JSONArray array = result.optJSONArray("data");
                        if (page==0){
                            workList= new ArrayList<ActModel>();
                        }

                        // An empty page marks the list as finished and puts the no-activities text
                        // in the footer; any non-empty page clears the flag so scrolling can
                        // continue.
                        if (array.length() < 1) {
                            loadfinish = true;
                            footView.setText("当前地区还没有活动...");
                        }else {
                            loadfinish = false;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject oj = array.optJSONObject(i);
                            ActModel work = new ActModel(oj);
                            workList.add(work);
                        }
                        actAdapter.updateData(workList);

                        setLoadStatus(1);
                    }else{
                        setLoadStatus(2);
                        showToast(result.optString("message"));
                    }
                }else{
                    setLoadStatus(2);
                    showToast(msg);
                }
            }
        });
    }

    @Override
    protected void initView() {
        x.view().inject(activity);
        //注入所有 @ViewInject 标注的控件
    }

    @Override
    protected void setListener() {
        // The error state asks the user to tap the screen; that reloads from page 0.
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (load_error.getVisibility() == View.VISIBLE && canLoad) {
                    setLoadStatus(0);
                    page = 0;
                    loadListData();
                }
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        act_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More pages are assumed only while the item count is an exact multiple of
                // pageSize. With a page size of 10, 20 items keep the footer at loading, while 23
                // means the last page came back short, so the footer shows End.
                if (workList.size() > 0){
                    if (workList.size() % LTYApplication.pageSize == 0 && !loadfinish) {
                        footView.setText("正在加载...");

                        // totalItemCount includes the footer. With 20 items plus the footer (21),
                        // a first visible index of 15 and 6 visible rows give 21 - 21 = 0, which
                        // requests the next page.
                        if (totalItemCount - (firstVisibleItem + visibleItemCount) < 1 && canLoad == true) {
                            page = page + 1;
                            loadListData();
                        }
                    } else {
                        footView.setText("— End —");
                    }
                }

            }
        });
    }

    /**
     * Constructing the presenter assigns the presenter field through setPresenter, which the next
     * call and every later loadListData rely on.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //第一部分
        new ActCenterPresenter(this);

        //第四部分
        presenter.initData(activity,savedInstanceState);

        first_mag.setVisibility(View.GONE);

        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is pending is ignored; the spinner stops only when
                // onGetActList runs.
                if (canLoad == true) {
                    page = 0;
                    loadListData();
                }
            }
        });
        // Clicks open the in-app web view with the row's link and the title read back from
        // workList at the same index.
        actAdapter = new ActAdapter(activity, workList, new mInterFace.AdapterClickItem() {
            @Override public void onclick(int i,String link) {
                Intent intent = new Intent();
                intent.setClass(activity, ActivityMainWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",link);
                bundle.putString("title",workList.get(i).title);
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            }
        });
        act_list.setAdapter(actAdapter);
        addListFoot();

        // The overlay is put in its loading state before the first request for page 0.
        setLoadStatus(0);
        loadListData();
    }

    @Override
    protected void loadData(){

    }

    /**
     * 获取活动列表
     */
    private void loadListData(){
        // Sends the globally chosen city id with the current page; canLoad stays false until the
        // presenter calls onGetActList.
        canLoad = false;
        presenter.getActList(LTYApplication.chooseCityId, page);

    }

    private void addListFoot() {
        // The footer text doubles as the paging status: loading, End, or the message for an area
        // with no activities.
        footView = new TextView(activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        footView.setLayoutParams(linearParams);
        act_list.addFooterView(footView);

    }

    /**
     * Posts to the UI thread, so callers on any thread may use it; values other than 0, 1 and 2
     * change nothing. State 2 is the one that makes the overlay's tap-to-reload listener act.
     */
    public void setLoadStatus(final int load_type) { //0数据加载中，1数据加载完成，2数据加载出错
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                switch (load_type) {
                    case 0:          //数据加载中
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        data_loading.setText("正在努力加载中");
                        break;
                    case 1:          //数据加载完成
                        loading_page.setVisibility(View.GONE);
                        break;
                    case 2:          //数据加载出错
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.GONE);
                        load_error.setVisibility(View.VISIBLE);
                        data_loading.setText("点击屏幕重新加载");
                        break;
                }

            }
        });
    }
}
