/*
 * Shows a paged, filterable list of jobs with pull-to-refresh, load-more on scroll, and a loading
 * or error overlay. The fragment passes its QueryModel to the presenter, which calls the model's
 * HTTP request; the reply comes back through onLoadQueryWorkList, which fills workList and hands
 * it to WorkListAdapter. The fragment, the scroll listener and the response handler share
 * query.page, canLoad and loadfinish. The presenter must exist and have run initData before any
 * load starts, so onCreateView creates it first. Tapping a row's button opens the job details
 * screen with that row's id.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_main_page.HotWorkModel;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListFragment  extends Fragment implements mInterFace.AppOverWatch,JobListFragmentContract.View{

    private Context context;
    private Activity activity;

    private View view;
    private LinearLayout loading_page;
    private ImageView load_error;
    private ProgressBar load_progress;
    private TextView data_loading;
    private ListView job_list;
    private AtSwipeRefreshLayout swipe_refresh_view;
    private TextView condition;

    private WorkListAdapter workListAdapter;

    private ArrayList<HotWorkModel> workList=new ArrayList<>();
    private TextView footView;
    /**
     * Set when a page comes back with no rows, so scrolling stops asking for more until a later
     * non-empty page clears it.
     */
    private boolean loadfinish=false;
    /**
     * False while a request is in flight; every load path checks it so that repeated scroll
     * callbacks send only one request per page.
     */
    private boolean canLoad=true;

    /**
     * Shared, mutable query: its page field is the page being requested and is moved forward or
     * back by the scroll and response code.
     */
    private QueryModel query;

    private JobListFragmentContract.Presenter presenter;

    public JobListFragment() {
    }

    /**
     * activity and context are set here, or from the host when the system recreates the fragment;
     * the query also travels in the arguments. Every UI-thread post, the adapter and the footer
     * depend on activity.
     */
    public JobListFragment(Activity activity,QueryModel query) {
        this.activity=activity;
        this.context=activity;
        this.query=query;
        Bundle args=new Bundle();
        args.putSerializable("query",query);
        setArguments(args);

    }

    /**
     * Needs onCreateView to have run, since it uses condition and presenter. It keeps the
     * arguments in step so a recreated fragment sees the new filter, then reloads with the page as
     * the caller set it.
     */
    public void setQuery(QueryModel query){
        this.query=query;
        getArguments().putSerializable("query",query);
        condition.setText("筛选条件:"+ YoyoDictDispose.getAreaName(String.valueOf(query.area_id))+"   薪资:"+query.chooseSalaryRang);
        presenter.loadQueryWorkList(this.query);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_build_person_joblsit,null);
        // When the system recreates the fragment through the no-argument constructor, activity is
        // null, so the host and the saved query are read back from the arguments.
        if (activity == null) {
            activity = getActivity();
            context = activity;
            query = (QueryModel) getArguments().getSerializable("query");
        }
        // The presenter's constructor calls setPresenter on this fragment, which is how the
        // presenter field gets set.
        new JobListFragmentPresenter(this);
        // Creates the model; it has to come before loadListData or the request would have no model
        // to run on.
        this.presenter.initData(context, savedInstanceState);
        findviewID();
        loadListData();
        return view;
    }


    private void findviewID(){
        loading_page = view.findViewById(R.id.loading_page);
        load_error = view.findViewById(R.id.load_error);
        load_progress = view.findViewById(R.id.load_progress);
        data_loading = view.findViewById(R.id.data_loading);
        condition= view.findViewById(R.id.condition);
        job_list= view.findViewById(R.id.job_list);//职位列表
        loading_page.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Only reloads from the error state, starting again from the first page.
                if(load_error.getVisibility()==android.view.View.VISIBLE&&canLoad){
                    setLoadStatus(0);
                    // Errors can leave page anywhere, so a retry starts the list over from the
                    // first page.
                    query.page=0;
                    loadListData();
                }
            }
        });


        /**下拉刷新的处理*/
        swipe_refresh_view= view.findViewById(R.id.swipe_refresh_view);
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                query.page=0;
                loadListData();
            }
        });

        // The adapter starts out holding the same list object as workList; when page 0 replaces
        // workList, updateData points the adapter at the new list.
        workListAdapter=new WorkListAdapter(activity,workList,new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String extra) {
                int job_id=workList.get(position).id;

                Intent intent=new Intent();
                intent.setClass(activity, BuildJobDetailsActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("job_id", job_id);
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

            }
        });

        job_list.setAdapter(workListAdapter);

        addListFoot();

        job_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(workList.size()>0){

                    // A full last page (row count a multiple of pageSize) means more may exist.
                    // For example, with a page size of 20, 40 rows pass this test but 35 rows show
                    // the end-of-list text.
                    if(workList.size()% LTYApplication.pageSize==0&&!loadfinish){
                        footView.setText("正在加载...");
                        // totalItemCount includes the footer, so with 40 rows the total is 41, and
                        // the request fires once the footer is the last visible item (41 - 41 =
                        // 0).
                        if( (totalItemCount-(firstVisibleItem+visibleItemCount))<1&&canLoad){
                            query.page=query.page+1;
                            loadListData();
                        }
                    }else{
                        footView.setText("已经到底了...");
                    }

                }

            }
        });

        //设置加载页默认状态
        setLoadStatus(0);

    }

    @Override
    public void setPresenter(JobListFragmentContract.Presenter presenter) {
        this.presenter=presenter;
    }

    /**
     * 设置加载状态
     *
     * @param status
     *            0正在加载；1加载成功；2加载失败
     */
    public void setLoadStatus(final int status) {
        // Each status change is posted to the UI thread, so callers on any thread can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 0:
                        loading_page.setVisibility(android.view.View.VISIBLE);
                        load_progress.setVisibility(android.view.View.VISIBLE);
                        load_error.setVisibility(android.view.View.GONE);
                        data_loading.setText("正在努力加载中");
                        break;
                    case 1:
                        loading_page.setVisibility(android.view.View.GONE);
                        break;
                    case 2:
                        loading_page.setVisibility(android.view.View.VISIBLE);
                        load_progress.setVisibility(android.view.View.GONE);
                        load_error.setVisibility(android.view.View.VISIBLE);
                        data_loading.setText("点击屏幕重新加载");
                        break;
                    default:

                }
            }
        });

    }

    @Override
    public void OveryWatchData(JSONObject json) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void onLoadQueryWorkList(final boolean isHttpOK, final String message,final JSONObject json) {
        // The network callback may arrive off the UI thread, so all list and view changes are
        // posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any reply, good or bad, ends the in-flight request, and further scroll or retry
                // loads become possible again.
                canLoad=true;
                swipe_refresh_view.setRefreshing(false);
                if(isHttpOK){
                    // json is only read on this branch because the presenter passes null when
                    // isHttpOK is false.
                    if(json.optString("state").equals("true")){
                        JSONArray jarray = json.optJSONArray("data");
                        // Page 0 comes from a refresh, a retry or a new filter, so earlier rows
                        // are dropped instead of appended.
                        if(query.page==0){
                            workList=new ArrayList<HotWorkModel>();
                        }
                        if(jarray.length()<1){
                            loadfinish=true;
                            footView.setText("没有更多数据了...");
                        }else{
                            loadfinish=false;
                        }
                        int i=0;
                        while (i < jarray.length()) {
                            JSONObject object = jarray.optJSONObject(i);
                            HotWorkModel workModel=new HotWorkModel(object);
                            workList.add(workModel);
                            i++;
                        }
                        workListAdapter.updateData(workList);
                        setLoadStatus(1);
                    }else{
                        // Undoes the page step taken by the scroll listener, so the next scroll
                        // asks for the same page again; for example, a failure on page 3 sets page
                        // back to 2, and the next scroll moves it to 3.
                        if(query.page>0){
                            query.page=query.page-1;
                        }
                        setLoadStatus(2);
                        showToast(json.optString("message"));
                    }
                }else{
                    if(query.page>0){
                        query.page=query.page-1;
                    }
                    setLoadStatus(2);
                    showToast(message);
                }
            }
        });

    }

    public void showToast(final String showText){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,showText,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载ListView的内容
     */
    private void loadListData() {
        // Cleared here and set again only in onLoadQueryWorkList.
        canLoad=false;
        presenter.loadQueryWorkList(this.query);
    }

    private void addListFoot(){
        // The footer both shows the paging state and counts as an extra item in onScroll's
        // totalItemCount.
        footView=new TextView(activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        footView.setLayoutParams(param);
        job_list.addFooterView(footView);
    }

}
