/*
 * Shows a paged list of workers recommended for one work id, with pull-to-refresh,
 * scroll-triggered paging and a contact button on each row. The activity reads work_id from its
 * launch extras and asks the presenter for page 0. Every request goes through loadPageData, whose
 * canRequest flag allows only one request in flight at a time. Replies arrive in
 * onGetWorkRecomment, which resets or extends dataList, hands it to the adapter, updates the list
 * footer and switches the loading overlay through setLoadStatus. A contact tap checks the chosen
 * company's auth state, asks for confirmation, fetches the worker's number and opens the dialer.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment.WorkerBasicInfo;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_recomment_details)
public class RecommentDetailsActivity extends BaseActivity implements RecommentDetailsContract.View{


    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;
    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;
    @ViewInject(R.id.load_error)
    private ImageView load_error;
    @ViewInject(R.id.load_progress)
    private ProgressBar load_progress;
    @ViewInject(R.id.data_loading)
    private TextView data_loading;
    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;
    @ViewInject(R.id.recomment_list)
    private ListView recomment_list;

    /**
     * Built in addListFoot; its text tells the user whether more rows are loading, nothing exists,
     * or the end was reached.
     */
    private TextView footView; //Listview底部加载布局
    /**
     * Rows shown by the adapter. A page-0 reply replaces it with a fresh list and later pages
     * append to it; the contact handler also reads it by row position.
     */
    ArrayList<WorkerBasicInfo> dataList = new ArrayList<>();
    private int work_id = 0;
    /**
     * Zero-based page last requested. Scrolling raises it, refresh and the error tap reset it to
     * 0, and a failed later page lowers it again.
     */
    private int page = 0;
    private RecommentDetailsAdapter adapter;
    /**
     * Set when a page comes back empty, which stops scroll paging until a non-empty page arrives.
     */
    private boolean loadfinish = false;//标记数据加载完成

    /**
     * Single-request guard: loadPageData clears it before asking the presenter, and
     * onGetWorkRecomment sets it again on every reply, success or failure, so scroll, refresh and
     * error taps can't stack requests.
     */
    private boolean canRequest = true;
    private RecommentDetailsContract.Presenter presenter;

    @Override
    protected void initView() {
        // Fills the @ViewInject fields from the layout; those views stay null until this runs.
        x.view().inject(this.activity);
    }


    @Override
    protected void loadData() {

    }


    @Override
    public void update_page(String result) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String string) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter's constructor calls setPresenter, so this line sets the presenter field.
        // initData must come next, before any request, because it builds the model that
        // GetWorkRecomment uses.
        new RecommentDetailsPresenter(this);
        presenter.initData(activity,savedInstanceState);
        // The launching Intent must carry extras; if work_id is absent the value reads as 0.
        work_id = this.getIntent().getExtras().getInt("work_id");
        loadPageData();
        adapter = new RecommentDetailsAdapter(activity, dataList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(final int position, final String user_id) {
                CheckAuthStatus ca = new CheckAuthStatus();
                // The check runs against the currently chosen company; when it reports false,
                // nothing further happens.
                ca.CheckCompanyState(activity, LTYApplication.chooseCompanyId,
                        new CheckAuthStatus.CheckAuthState() {
                            @Override
                            public void onCheckAuthState(boolean result) {
                                if (result) {



                                    // The auth result may be delivered off the main thread, so the
                                    // dialog is posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.showDoubleBtnDialog(context, "联系对方", "获取对方电话号码将会扣除一次联系次数，确认要联系对方吗？", "    联系    ", "    放弃    ", new DialogUtils.OnEditListener() {
                                                @Override
                                                public void enter(String string) {
                                                    // The dialog reports the pressed button by its
                                                    // label, so this string must match the confirm label
                                                    // above exactly, padding spaces included.
                                                    if(string.equals("    联系    ")){
                                                        String sendObject = null;
                                                        try {
                                                            // The request names the worker by the user_id at
                                                            // this row position, together with the session
                                                            // token, device id and chosen company; type is sent
                                                            // as 1.
                                                            sendObject = new JSONObject().put("token",LTYApplication.userToken).put("deviceid",LTYApplication.userData.getDevice_id()).put("id",dataList.get(position).user_id).put("company_id",LTYApplication.chooseCompanyId).put("type",1).toString();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        HttpDispose hd = new HttpDispose();
                                                        hd.yyHttpPostDefault(context, "GetContactPhone", sendObject, new HttpLib.httpInterface() {
                                                            @Override
                                                            public void httpReturn(JSONObject reObject) {
                                                                // Only a reply with state true goes on. ACTION_DIAL
                                                                // opens the dialer with the returned number without
                                                                // placing the call; any other reply is dropped
                                                                // silently.
                                                                if (reObject.optBoolean("state")) {

                                                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+reObject.optString("data")));
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(intent);

                                                                }
                                                            }

                                                            @Override
                                                            public void httpProgress(int progress) {

                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });

            }
        });
        this.recomment_list.setAdapter(adapter);
        // footView is null until this runs, and the scroll listener below writes to it.
        addListFoot();
        this.recomment_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // No paging decision is made until the first page has produced rows.
                if (dataList.size() > 0) {
                    // A full last page means more may exist. With a page size of 10, 20 rows give
                    // 20 % 10 = 0 and paging continues; 25 rows leave 5, so the end message is
                    // shown instead.
                    if (dataList.size() % LTYApplication.pageSize == 0 && !loadfinish) {
                        footView.setText("正在加载...");
                        //首先判断是否滚动到底部 && 监听数据是否加载完成,只有这里没有加载完,那么listview将不会在加载数据
                        if (totalItemCount - (firstVisibleItem + visibleItemCount) < 6 && canRequest == true) {
                            // Fewer than 6 items below the visible window triggers the next page.
                            // For example, 31 total, first visible 20 and 8 visible leaves 3.
                            // canRequest stops repeated scroll events from firing it twice.
                            page++;
                            loadPageData();
                        }
                    } else {
                        footView.setText("— 还有更多工人陆续加入中 —");
                    }
                }

            }
        });
        swipe_refresh_view.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh during a running request is ignored. That request's reply still clears
                // the spinner, because onGetWorkRecomment calls setRefreshing(false) on every
                // reply.
                if (canRequest) {
                    // Page 0 makes the reply replace dataList instead of appending to it.
                    page = 0;
                    loadPageData();
                }
            }

        });
    }

    /**
     * Every list request passes through here. While canRequest is false the call does nothing, so
     * the page is dropped rather than queued.
     */
    private void loadPageData(){
        if(canRequest){

            canRequest = false;
            presenter.GetWorkRecomment(work_id,page);
        }

    }

    @Override
    protected void setListener() {
        // The error state asks the user to tap the screen; that reloads from page 0.
        loading_page.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Taps during loading are ignored because the error icon is hidden then;
                // canRequest also blocks a tap while a request runs.
                if (load_error.getVisibility() == android.view.View.VISIBLE && canRequest) {
                    setLoadStatus(0);
                    page = 0;
                    loadPageData();
                }
            }
        });
    }

    @Override
    public void setPresenter(RecommentDetailsContract.Presenter presenter) {
        // Called from the presenter's constructor.
        this.presenter = presenter;
    }

    /**
     * Runs on whatever thread the reply comes from: page and canRequest are updated at once, and
     * all view work is posted to the UI thread. On failure reObject is null, and the short-circuit
     * on result keeps it from being read.
     */
    @Override
    public void onGetWorkRecomment(final boolean result, final String errorMsg, final JSONObject reObject) {
        // A failed page is taken back so the next scroll asks for the same page again.
        if ((!result || !reObject.optString("state").equals("true")) && page > 0) {
            // Page 0 is never lowered, so a failed first page is retried as page 0.
            page--;
        }
        canRequest = true;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                swipe_refresh_view.setRefreshing(false);
                if(result){
                    if (reObject.optString("state").equals("true")) {
                        // Rows sit under data.recomment_list in the reply.
                        JSONArray ja = reObject.optJSONObject("data").optJSONArray("recomment_list");
                        if(page==0){
                            dataList = new ArrayList<>();
                        }

                        // An empty page ends paging. If even page 0 is empty, the footer says
                        // there is no content; otherwise it shows the end message.
                        if(ja.length()<1){
                            loadfinish = true;
                            if(page==0){
                                footView.setText("— 暂时没有内容 —");
                            }else {
                                footView.setText("— 还有更多工人陆续加入中 —");
                            }
                        }else {
                            loadfinish = false;
                        }
                        for (int i=0 ;i < ja.length();i++){
                            JSONObject objc = ja.optJSONObject(i);
                            WorkerBasicInfo itme = new WorkerBasicInfo(objc);
                            dataList.add(itme);
                        }
                        adapter.updateData(dataList);

                        // Hides the overlay; the failure branches below switch it to the
                        // tap-to-retry state instead.
                        setLoadStatus(1);
                    }else {
                        showToast(reObject.optString("message"));
                        setLoadStatus(2);
                    }
                }else {
                    showToast(errorMsg);
                    setLoadStatus(2);
                }
            }
        });
    }

    @Override
    public void OveryWatchData(JSONObject reObject) {

    }

    /**
     * Builds the grey, centred text row appended below the list; padding and right margin are
     * converted from dp with dip2px.
     */
    private void addListFoot(){
        footView = new TextView(this.activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(this.activity, 6), DeviceInfoHelp.dip2px(this.activity, 4), DeviceInfoHelp.dip2px(this.activity, 6), DeviceInfoHelp.dip2px(this.activity, 4));
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(0, 0, DeviceInfoHelp.dip2px(this.activity, 6), 0);
        footView.setLayoutParams(lparam);
        this.recomment_list.addFooterView(footView);
    }

    /**
     * Posts to the UI thread, so the network callback can call it; values other than 0, 1 and 2 do
     * nothing.
     */
    public void setLoadStatus(final int status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 0://正在加载
                        loading_page.setVisibility(android.view.View.VISIBLE);
                        load_progress.setVisibility(android.view.View.VISIBLE);
                        load_error.setVisibility(android.view.View.GONE);
                        data_loading.setText("正在努力加载中");
                        break;
                    case 1://加载完成
                        loading_page.setVisibility(android.view.View.GONE);
                        break;
                    case 2://加载错误
                        loading_page.setVisibility(android.view.View.VISIBLE);
                        load_progress.setVisibility(android.view.View.GONE);
                        load_error.setVisibility(android.view.View.VISIBLE);
                        data_loading.setText("点击屏幕重新加载");
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
