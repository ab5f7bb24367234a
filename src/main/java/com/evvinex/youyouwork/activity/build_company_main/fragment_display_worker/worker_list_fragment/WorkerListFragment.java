/*
 * Shows a list of workers gathered from two paged sources, Yoyo first and ZHJS after it, and lets
 * a company user contact a worker. loadListData asks the presenter for one page at a time. The
 * presenter answers through onGetWorkerListFromYoyo and onGetWorkerListFromZHJS, which fill
 * yoyoWorkerList, zhjsWorkerList and the merged allWorkerList, and then setListData picks a
 * display. When the first row's isHide is false, the rows go to a ListView adapter that pages on
 * scroll. When it is true, they are inflated into a ScrollView and each row past can_check_count
 * gets a blurred snapshot made off the UI thread. A Watched registration reloads from page zero
 * after a VIP purchase message.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.IDCardUtil;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogBuyVip;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerListFragment extends Fragment implements mInterFace.AppOverWatch,WorkerListFragmentContract.View{
    private View view;
    private  Context context;
    private Activity activity;
    private ListView job_list;
    private  LinearLayout open_vip,linear_list_lay;
    private TextView footView,data_loading,hide_hint;
    private TextView condition;
    private Button open_vip_btn;
    private  VerticalSwipeRefreshLayout swipe_refresh_view;
    private LinearLayout loading_page;
    private ImageView load_error;
    private ProgressBar load_progress;
    private WorkerListAdapter workListAdapter;
    /**
     * Rows from the Yoyo source. Its size modulo LTYApplication.pageSize tells the scroll listener
     * and setListData whether the last Yoyo page came back full, so another page may exist.
     */
    private ArrayList<WorkerBasicInfo>yoyoWorkerList=new ArrayList<>();
    /**
     * Rows from the ZHJS source, read with the same full-page test once Yoyo paging has stopped.
     */
    private ArrayList<WorkerBasicInfo>zhjsWorkerList=new ArrayList<>();
    /**
     * Merged list that both displays read. Each Yoyo response rebuilds it from the Yoyo rows, and
     * each ZHJS response appends to it, so Yoyo rows always come first.
     */
    private ArrayList<WorkerBasicInfo>allWorkerList=new ArrayList<>();
    /**
     * yoyoLoadfinish and zhjsLoadfinish become true when a source answers with a null or empty
     * data array. canLoad is false while a request is in flight.
     */
    private boolean yoyoLoadfinish=false,zhjsLoadfinish=false,canLoad=true;
    /**
     * The paging cursors page (Yoyo) and zhjsPage (ZHJS) live in this query, and the same object
     * is handed to the presenter on every request.
     */
    private WorkerQueryModel query;
    private WorkerListFragmentContract.Presenter presenter;
    private ScrollView linear_list_parent;
    /**
     * Starts true, so before any response arrives a page past zero is refused. setListData
     * replaces it with the first row's isHide.
     */
    private boolean isHide=true;
    /**
     * Number of leading rows in the hidden display that stay readable. It is taken from the first
     * row's can_check_count.
     */
    private int showCount=0;
    /**
     * imgList and viewList are filled in step by showHidePage, one entry per row to blur. The
     * handler pairs a row view with its cover image by the shared index.
     */
    private ArrayList<ImageView>imgList=new ArrayList<>();
    private ArrayList<View>viewList=new ArrayList<>();
    private ArrayList<Bitmap>bitMaps=new ArrayList<>();
    /**
     * The fragment adds itself here in onCreateView and removes itself in onDestroy, and
     * OveryWatchData receives what this watcher passes on.
     */
    protected Watched watcher = new Watched();
    public WorkerListFragment(){}
    /**
     * progressCount is the whole percentage of covers done in the current blur pass. finishCount
     * counts the covers done.
     */
    private int progressCount=0;
    private int finishCount=0;
    /**
     * Message 1 starts a blur pass: every recorded row view is snapshotted and blurred, and the
     * result is set on its cover image.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                // Both counters restart so each pass reports from 0%.
                finishCount=0;
                progressCount=0;
                for (int i=0;i<imgList.size();i++){
                    final int finalI=i;
                    // Each blur runs on its own thread, so results can arrive in any order. finalI
                    // ties each result to its own cover.
                    viewConversionBitmap(viewList.get(i), new mInterFace.callbackBitmap() {
                        @Override
                        public void callBack(final Bitmap bitMap) {
                            // The callback runs on the blur thread, so the view updates are posted
                            // to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long start=System.currentTimeMillis();
                                    finishCount++;
                                    // Truncated by the int cast. Example: 1 of 3 covers done gives
                                    // 33, 2 gives 66, 3 gives 100.
                                    progressCount=(int)((finishCount/(double)imgList.size())*100);
                                    hide_hint.setText("正在努力分析数据:"+progressCount+"%");
                                    imgList.get(finalI).setImageBitmap(bitMap);
                                    // The list stays invisible until the last cover is set. The
                                    // hint text is then reset for the next pass.
                                    if (progressCount==100){
                                        linear_list_lay.setVisibility(View.VISIBLE);
                                        hide_hint.setVisibility(View.GONE);
                                        hide_hint.setText("正在努力分析数据:0%");
                                    }
                                    Log.e("","部署图片耗时"+(System.currentTimeMillis()-start));
                                }
                            });
                        }
                    });
                }
                // With no rows past showCount, no blur callback will ever come, so the list is
                // shown straight away.
                if (imgList.size()==0){
                    linear_list_lay.setVisibility(View.VISIBLE);
                    hide_hint.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * The activity passed here is used for every UI-thread post. The no-argument constructor
     * leaves it and context null until onCreateView takes the host; the query also travels in the
     * arguments.
     */
    public WorkerListFragment(Activity activity,WorkerQueryModel query){
        this.activity = activity;
        context = activity;
        this.query=query;
        Bundle args=new Bundle();
        args.putSerializable("query",query);
        setArguments(args);
    }
    /**
     * Applies a new filter and reloads. Gender 1 and 2 get their own labels, and any other value
     * keeps the any-gender label. condition must already be looked up, so this works only after
     * onCreateView.
     */
    public void setQuery(WorkerQueryModel query){
    String gender = "不限";
    switch (query.gender){
        case 1:
            gender = "男";
            break;
        case 2:
            gender = "女";
            break;
    }
    this.query=query;
    // Kept in the arguments too, since onCreateView reads the query back from them when the
    // fragment was built without one.
    getArguments().putSerializable("query",query);
    condition.setText("筛选条件:"+ YoyoDictDispose.getAreaName(String.valueOf(query.area_id))+"   性别:"+gender);
    // Both cursors go to zero so loadListData treats this as a first page and clears the old Yoyo
    // rows.
    this.query.zhjsPage=0;
    this.query.page=0;
    loadListData(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup viewGroup,Bundle bundle) {
        // Registered before inflating, so a purchase message can reach the fragment once the view
        // exists.
        watcher.addOverWatch(this);
        view=inflater.inflate(R.layout.fragment_build_worker_lsit,null);
        if (activity == null) {
            activity = getActivity();
            context = activity;
            query = (WorkerQueryModel) getArguments().getSerializable("query");
        }
        // the presenter registers itself through setPresenter
        new WorkerListFragmentPresenter(this);
        presenter.initData(context,bundle);
        // Views must be looked up before loadListData, because the responses write to footView,
        // the refresh view and the loading page.
        findviewID();
        loadListData(true);
        return  view;
    }
    /**
     * Looks up the views and wires the retry, refresh, row-click, paging and VIP listeners, then
     * adds the footer and shows the loading state. The hidden display, VIP bar and hint start gone
     * until setListData chooses a display.
     */
    private void findviewID(){
        linear_list_parent=view.findViewById(R.id.linear_list_parent);
        open_vip=view.findViewById(R.id.open_vip);
        linear_list_lay=view.findViewById(R.id.linear_list_lay);
        hide_hint=view.findViewById(R.id.hide_hint);
        open_vip_btn=view.findViewById(R.id.open_vip_btn);
        linear_list_parent.setVisibility(View.GONE);
        open_vip.setVisibility(View.GONE);
        hide_hint.setVisibility(View.GONE);
        loading_page =view.findViewById(R.id.loading_page);
        load_error =view.findViewById(R.id.load_error);
        // The error state asks the user to tap the screen; that reloads from the first page.
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reloads only in the error state and only while no request is running. Taps
                // during loading do nothing.
                if(load_error.getVisibility()==View.VISIBLE&&canLoad){
                    setLoadStatus(0);
                    query.page=0;
                    query.zhjsPage=0;
                    loadListData(true);
                }
            }
        });
        load_progress =view.findViewById(R.id.load_progress);
        data_loading =view.findViewById(R.id.data_loading);
        condition=view.findViewById(R.id.condition);
        job_list=view.findViewById(R.id.job_list);
        swipe_refresh_view=view.findViewById(R.id.swipe_refresh_view);
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts both sources from page zero. If a request is already
                // running, loadListData drops this call, and that request's answer stops the
                // spinner.
                query.page=0;
                query.zhjsPage=0;
                footView.setText("加载中");
                loadListData(true);
            }
        });
        // A row's contact click checks the chosen company's state and asks for confirmation. It
        // then posts GetContactPhone with the adapter's data string as the id, and opens the
        // dialer with the number that comes back.
        workListAdapter=new WorkerListAdapter(activity, allWorkerList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, final String data) {
                new CheckAuthStatus().CheckCompanyState(activity, LTYApplication.chooseCompanyId, new CheckAuthStatus.CheckAuthState() {
                    @Override
                    public void onCheckAuthState(boolean b) {
                        if (b){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //button响应事件
                                    DialogUtils.showDoubleBtnDialog(context, "联系对方", "获取对方电话号码将会扣除一次联系次数，确认要联系对方吗？", "    联系    ", "    放弃    ", new DialogUtils.OnEditListener() {
                                        @Override
                                        public void enter(String string) {
                                            // The dialog listener reports the pressed button's
                                            // label, so the match uses the exact padded label
                                            // text.
                                            if (string.equals("    联系    ")){
                                                String json = null;
                                                try {
                                                    json = new JSONObject()
                                                            .put("token", LTYApplication.userToken)
                                                            .put("deviceid", LTYApplication.userData.getDevice_id())
                                                            .put("id", data)
                                                            .put("company_id", LTYApplication.chooseCompanyId)
                                                            .put("type", 1).toString();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                new HttpDispose().yyHttpPostDefault(context, "GetContactPhone", json, new HttpLib.httpInterface() {
                                                    @Override
                                                    public void httpReturn(JSONObject back) {
                                                        // Only a reply whose state is true dials. Any other
                                                        // reply is dropped without a message.
                                                        if (back.optBoolean("state")){
                                                            Intent phoneIntent =  new  Intent("android.intent.action.DIAL", Uri.parse("tel:" + back.optString("data")));
                                                            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(phoneIntent);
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

        job_list.setAdapter(workListAdapter);
        // The footer TextView carries the paging status that the scroll listener and both response
        // callbacks rewrite.
        addListFoot();
        job_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts only once rows exist. While the Yoyo list holds whole pages and
                // Yoyo is not finished, the next Yoyo page is requested; after that, the same test
                // moves to ZHJS. A load fires when fewer than 6 items lie below the visible ones.
                // Example: 20 items with 8 visible from item 7 leaves 20 - 15 = 5, so a load fires
                // if canLoad.
                if (allWorkerList.size()>0){
                    // Example with pageSize 10: 20 Yoyo rows pass the test, but 17 fail, since a
                    // short page shows Yoyo has run out.
                    if (yoyoWorkerList.size() % LTYApplication.pageSize == 0&&!yoyoLoadfinish){
                        footView.setText("正在加载...");
                        if (totalItemCount - (firstVisibleItem + visibleItemCount) < 6&&canLoad) {
                            //自动加载
                            query.page++;
                            loadListData(true);
                        }
                    }else{
                        // Before the first ZHJS page the ZHJS list is emptied. Its size 0 then
                        // passes the full-page test, so ZHJS page 1 is asked for.
                        if (query.zhjsPage==0){
                            zhjsWorkerList=new ArrayList<>();
                        }
                        if (zhjsWorkerList.size() % LTYApplication.pageSize == 0&&!zhjsLoadfinish) {
                            footView.setText("正在加载...");
                            if (totalItemCount - (firstVisibleItem + visibleItemCount) < 6&&canLoad) {
                                //自动加载
                                query.zhjsPage++;
                                loadListData(false);
                            }
                        }else{
                            // Both sources have stopped, so no more loads are started.
                            footView.setText("已经到底了...");
                        }
                    }
                }
            }
        });
        // The buy-VIP dialog opens only when the company check passes.
        open_vip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CheckAuthStatus().CheckCompanyState(activity, LTYApplication.chooseCompanyId,new CheckAuthStatus.CheckAuthState() {
                    @Override
                    public void onCheckAuthState(boolean b) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (b){
                                    new YoYoDialogBuyVip(context,activity).show();
                                }
                            }
                        });
                    }
                });

            }
        });
        setLoadStatus(0);
    }

    @Override
    public void OveryWatchData(JSONObject msg) {
        if(msg.optString("page").equals("com.evvinex.youyouwork.buy_vip.succeed")){
            switch (msg.optString("action")){
                case "update_page":
                    query.page=0;
                    query.zhjsPage=0;
                    footView.setText("加载中");
                    loadListData(true);
                    break;
            }
        }
    }

    /**
     * These watcher events need no action here.
     */
    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String page) {

    }

    @Override
    public void setPresenter(WorkerListFragmentContract.Presenter presenter) {
        this.presenter=presenter;
    }

    /**
     * 0 shows the spinner, 1 hides the loading page, and 2 shows the error icon with the
     * tap-to-retry text. Any other value changes nothing. The work is posted through
     * runOnUiThread, so callers may be on any thread.
     */
    public void setLoadStatus(final int status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status){
                    case 0:
                        //加载中
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        data_loading.setText("正在努力加载中");
                        break;
                    case 1:
                        //加载成功
                        loading_page.setVisibility(View.GONE);
                        break;
                    case 2:
                        //加载失败
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.GONE);
                        load_error.setVisibility(View.VISIBLE);
                        data_loading.setText("点击屏幕重新加载");
                        break;
                }
            }
        });

    }

    /**
     * Posted to the UI thread because the presenter callbacks and loadListData may run elsewhere.
     */
    public void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /*添加列表底部*/
    private void addListFoot(){
        // The footer is a plain centred TextView on a transparent background. Only its text
        // changes afterwards.
        footView=new TextView(activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(activity, 6),
                DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6),
                DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        footView.setLayoutParams(layoutParams);
        job_list.addFooterView(footView);
    }

    @Override
    public void onGetWorkerListFromYoyo(boolean isSuccess, String msg, final JSONObject back) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canLoad=true;
                zhjsLoadfinish=false;
                swipe_refresh_view.setRefreshing(false);
                if (isSuccess){
                    // Compared as a string, since optString turns a JSON boolean true into the
                    // text true as well.
                    if (back.optString("state").equals("true")){
                        JSONArray array=back.optJSONArray("data");
                        // Page 0 starts a fresh list and drops rows from any earlier query or
                        // refresh.
                        if (query.page==0){
                            yoyoWorkerList=new ArrayList<>();
                        }
                        if (array==null){
                            yoyoLoadfinish=true;
                            footView.setText("正在努力加载...");
                            // canLoad was just restored, so this ZHJS request goes out. Because it
                            // clears canLoad again, the ZHJS trigger in setListData below does not
                            // send a second one.
                            loadListData(false);
                        }else {
                            if (array.length()<1){
                                yoyoLoadfinish=true;
                                footView.setText("正在努力加载...");
                                loadListData(false);
                            }else{
                                yoyoLoadfinish=false;
                            }
                            for (int i=0;i<array.length();i++){
                                JSONObject data=array.optJSONObject(i);
                                WorkerBasicInfo info=new WorkerBasicInfo(data);
                                yoyoWorkerList.add(info);
                            }
                        }
                        allWorkerList=new ArrayList<>();
                        // A copy of the Yoyo rows: ZHJS rows appended to allWorkerList later leave
                        // yoyoWorkerList.size(), which Yoyo paging reads, as it is.
                        allWorkerList.addAll(yoyoWorkerList);
                        setListData();
                        setLoadStatus(1);
                    }else{
                        setLoadStatus(2);
                        showToast(back.optString("message"));
                    }
                }else{
                    setLoadStatus(2);
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onGetWorkerListFromZHJS(boolean isSuccess, final String msg, final JSONObject back) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canLoad=true;
                swipe_refresh_view.setRefreshing(false);
                if (isSuccess){
                    if (back.optString("state").equals("true")){
                        JSONArray array=back.optJSONArray("data");
                        // Page 0 empties only the ZHJS list. allWorkerList keeps the Yoyo rows it
                        // already holds.
                        if (query.zhjsPage==0){
                            zhjsWorkerList=new ArrayList<>();
                        }
                        if (array==null){
                            zhjsLoadfinish=true;
                            footView.setText("已经到底了...");
                        }else {
                            if (array.length()<1){
                                zhjsLoadfinish=true;
                                footView.setText("已经到底了...");
                            }else{
                                zhjsLoadfinish=false;
                            }
                            for (int i=0;i<array.length();i++){
                                JSONObject data=array.optJSONObject(i);
                                WorkerBasicInfo info=new WorkerBasicInfo(data);
                                zhjsWorkerList.add(info);
                                allWorkerList.add(info);
                            }
                        }
                        setListData();
                        setLoadStatus(1);
                    }else{
                        setLoadStatus(2);
                        showToast(back.optString("message"));
                    }
                }else{
                    setLoadStatus(2);
                    showToast(msg);
                }
            }
        });
    }
    /**
     * Only one request runs at a time. canLoad is cleared here and set again at the start of the
     * two response callbacks, or at once when a hidden list refuses a later page, so a call made
     * while a request is in flight is dropped, not queued. flag true loads from Yoyo with
     * query.page; false loads from ZHJS with query.zhjsPage.
     */
    private void loadListData(boolean flag){
        if (canLoad){
            canLoad=false;
            if (flag){
                // Page 0 clears the source list here as well, so the scroll test sees an empty
                // list until the answer arrives.
                if (query.page==0){
                    yoyoWorkerList=new ArrayList<>();
                }
                // Example: with isHide true, a scroll that raises page to 1 shows the VIP toast
                // and sends nothing.
                if (isHide&&query.page>0){
                    canLoad=true;
                    showToast("您当前最多只能查看一页，请开通VIP再试");
                }else{
                    presenter.getWorkerListFromYoyo(query);
                }
            }else{
                if (query.zhjsPage==0){
                    zhjsWorkerList=new ArrayList<>();
                }
                if (isHide&&query.zhjsPage>0){
                    canLoad=true;
                    showToast("您当前最多只能查看一页，请开通VIP再试");
                }else{
                    presenter.getWorkerListFromZHJS(query);
                }
            }


        }
    }
    /**
     * The first merged row decides everything: its can_check_count becomes showCount, and its
     * isHide picks the display. An empty merged list leaves the display as it is.
     */
    private void setListData(){
        if (allWorkerList.size()>0){
            open_vip.setVisibility(View.VISIBLE);
            showCount=allWorkerList.get(0).can_check_count;
            isHide=allWorkerList.get(0).isHide;
            if(isHide){
                // The refresh layout is pointed at whichever view is shown: the ScrollView here
                // and the ListView in the open branch.
                swipe_refresh_view.setScrollUpChild(linear_list_parent);
                linear_list_parent.setVisibility(View.VISIBLE);
                job_list.setVisibility(View.GONE);
                boolean loadMore=true;
                //本页未加载满或已加载结束 && 知慧建设可加载更多 && 不超10条内容 && 可以加载
                if (allWorkerList.size()>0&&(yoyoWorkerList.size() % LTYApplication.pageSize != 0||yoyoLoadfinish)&&zhjsWorkerList.size() % LTYApplication.pageSize == 0&&!zhjsLoadfinish&&allWorkerList.size()<10&&canLoad){
                    query.zhjsPage=0;
                    loadListData(false);
                    loadMore=false;
                }
                /*隐藏状态显示*/
                if (loadMore){
                    showHidePage();
                }
            }
            else{
                open_vip.setVisibility(View.GONE);
                swipe_refresh_view.setScrollUpChild(job_list);
                job_list.setVisibility(View.VISIBLE);
                linear_list_parent.setVisibility(View.GONE);
                workListAdapter.updateData(allWorkerList);
            }
        }
    }
    /*显示隐藏状态页面*/
    private void showHidePage(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fresh lists for each call, so covers from an earlier pass are not reused.
                viewList=new ArrayList<>();
                imgList=new ArrayList<>();
                linear_list_lay.removeAllViews();
                // INVISIBLE, not GONE, keeps the rows in layout, so they get a width and height
                // that can be snapshotted.
                linear_list_lay.setVisibility(View.INVISIBLE);
                hide_hint.setVisibility(View.VISIBLE);
                for (int i=0;i<allWorkerList.size();i++){
                    View view= LayoutInflater.from(activity).inflate(R.layout.item_worker_list,null);
                    LinearLayout bg=view.findViewById(R.id.bg);//	背景
                    ImageView user_avatar=view.findViewById(R.id.user_avatar);//	用户图片
                    ImageView auth_status_img=view.findViewById(R.id.auth_status_img);//	认证状态图标
                    TextView real_name=view.findViewById(R.id.real_name);//	用户名字
                    TextView age=view.findViewById(R.id.age);//	年龄
                    LinearLayout work_type_lay=view.findViewById(R.id.work_type_lay);//	工种LAY
                    Button btn_contact=view.findViewById(R.id.btn_contact);//	联系按钮
                    ImageView reg_from_img=view.findViewById(R.id.reg_from_img);//	注册来源图标
                    ImageView bg_img=view.findViewById(R.id.bg_img);//	模糊遮罩图
                    TextView area=view.findViewById(R.id.area);//	区域
                    try {
                        // Only the first character of the name is shown, followed by a title
                        // chosen by gender: 1 gets the woman avatar and title, any other value the
                        // man's. An empty name throws here, and the catch below skips that row.
                        String names=allWorkerList.get(i).name.substring(0,1);
                        if (allWorkerList.get(i).gender==1){
                            user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_woman)).getBitmap());
                            real_name.setText(names+"女士");
                        }else{
                            user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_man)).getBitmap());
                            real_name.setText(names+"先生");
                        }
                        // A remote avatar is loaded only when the address is longer than 5
                        // characters. It is stored under savePathImg plus the getStringMD5 of the
                        // address.
                        if (allWorkerList.get(i).avatra.length()>5){
                            ImageLoader.setRoundImageView(allWorkerList.get(i).avatra, user_avatar, LTYApplication.savePathImg+ DataDispose.getStringMD5(allWorkerList.get(i).avatra),new SmartMemoryCache() );
                        }

                        age.setVisibility(View.VISIBLE);
                        age.setText("");
                        // Age is derived from the ID number only when it has exactly 18
                        // characters. Otherwise the age view is hidden.
                        if (allWorkerList.get(i).idcard_no.length()==18){
                            age.setText(IDCardUtil.IdNOToAge(allWorkerList.get(i).idcard_no)+"岁");
                        }else{
                            age.setVisibility(View.GONE);
                        }
                        /*认证状态*/
                        switch (allWorkerList.get(i).auth_state){
                            case 0:
                                //未认证
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                break;
                            case 1:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                                break;
                            case 2:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                                break;
                            case 3:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                break;
                            case 4:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                break;
                            case 101:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                                break;
                            default:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                break;
                        }
                        /*reg*/
                        switch (allWorkerList.get(i).reg_from) {
                            case 0://知慧建设
                                reg_from_img.setBackgroundResource(R.mipmap.zhjs_tag);
                                break;
                            case 1:
                                /*yoyo登陆*/
                                reg_from_img.setBackgroundResource(R.mipmap.yoyo_tag);
                                break;

                        }
                        area.setText(""+ YoyoDictDispose.getAreaName(""+allWorkerList.get(i).area));
                        /*工种*/
                        try {
                            JSONArray jsonArray=allWorkerList.get(i).work_type_json;
                            work_type_lay.removeAllViews();
                            for (int n=0;n<jsonArray.length();n++){
                                JSONObject tempData=jsonArray.optJSONObject(n);
                                work_type_lay.setVisibility(View.VISIBLE);
                                work_type_lay.addView(addWorkType(tempData.optString("work_type"),tempData.optString("age")));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // In the hidden display the contact button does not dial. After the
                        // company check it offers the VIP purchase instead.
                        btn_contact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new CheckAuthStatus().CheckCompanyState(activity, LTYApplication.chooseCompanyId,new CheckAuthStatus.CheckAuthState() {
                                    @Override
                                    public void onCheckAuthState(boolean b) {
                                        if (b){
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //button响应事件
                                                    DialogUtils.showDoubleBtnDialog(context, "权限不足", "需要购买套餐或者开通VIP，是否开通?", "    开通    ", "    放弃    ", new DialogUtils.OnEditListener() {
                                                        @Override
                                                        public void enter(String string) {
                                                            if (string.equals("    开通    ")){
                                                                new YoYoDialogBuyVip(context,activity).show();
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
                        linear_list_lay.addView(view);
                        // i greater than showCount - 1 means i >= showCount. Example: with
                        // showCount 2, rows 0 and 1 stay readable and row 2 onward get covers.
                        if (i>showCount-1){
                            viewList.add(view);
                            imgList.add(bg_img);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The one-second delay gives the newly added rows a layout pass before the handler
                // reads their sizes.
                handler.sendEmptyMessageDelayed(1,1000);


            }
        });
    }
    /**
     * Builds one tag: the dictionary name of the work type, plus the years with a year suffix
     * unless time is the string 0.
     */
    private TextView addWorkType(String work_type,String time){
        TextView item=new TextView(activity);
        item.setText(YoyoDictDispose.getWorktypeName(work_type)+(time.equals("0")?"":(time+"年")));
        item.setTextColor(Color.parseColor("#3985ff"));
        item.setTextSize(10);
        item.setBackgroundColor(Color.parseColor("#d4e8ff"));
        item.setPadding(DeviceInfoHelp.dip2px(activity,6),DeviceInfoHelp.dip2px(activity,4),
                DeviceInfoHelp.dip2px(activity,6),DeviceInfoHelp.dip2px(activity,4));
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,DeviceInfoHelp.dip2px(activity,6),0);
        item.setLayoutParams(lp);
        return item;
    }
    /**
     * Draws the view onto a white ARGB_8888 bitmap of its current size and passes it to blur. A
     * view that has not been laid out has width or height 0, so createBitmap throws, the catch
     * logs it, and no callback comes for that cover.
     */
    private void viewConversionBitmap(View v,mInterFace.callbackBitmap callbackBitmap) {
        try {
            long start=System.currentTimeMillis();
            int w = v.getWidth();
            int h = v.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(Color.WHITE);
            // Lays the view out at the origin with its own size, so draw fills the bitmap from its
            // top-left corner.
            v.layout(0, 0, w, h);
            v.draw(c);
            Log.e("","创建对象耗时"+(System.currentTimeMillis()-start));
            blur(bmp,25f,callbackBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Blurs on a new thread with the RenderScript intrinsic blur, reading the snapshot and writing
     * into a bitmap made from it. Each call creates and destroys its own RenderScript context. The
     * callback runs on that thread, and it is not called if anything throws.
     */
    private void blur(final Bitmap bitmap, final float radiu,final mInterFace.callbackBitmap callbackBitmap) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start=System.currentTimeMillis();
                    Bitmap outBitmap = Bitmap.createBitmap(bitmap);
                    RenderScript rs = RenderScript.create(activity);
                    ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
                    Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
                    // 25 is the largest radius ScriptIntrinsicBlur accepts, so this is its
                    // strongest blur.
                    blurScript.setRadius(radiu);
                    blurScript.setInput(allIn);
                    blurScript.forEach(allOut);
                    allOut.copyTo(outBitmap);
                    rs.destroy();
                    callbackBitmap.callBack(outBitmap);
                    Log.e("","高斯耗时"+(System.currentTimeMillis()-start));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView before the fragment is destroyed.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }
}
