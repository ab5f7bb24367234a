/*
 * Shows the company's posted jobs in a list with title search, pull-to-refresh, paging on scroll
 * and a multi-select mode for deleting jobs. onCreateView builds the presenter, asks for page 0
 * and then wires the views; later loads go through loadListData, which blocks scroll loads until
 * onGetCompanyWorkList sets canLoad back. Replies arrive through the contract's view callbacks and
 * are applied on the UI thread, where page 0 replaces workList and later pages append to it. The
 * selection lives in chooseList as row positions shared with the adapter, and a confirmed delete
 * drops those rows locally.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_main_page.HotWorkModel;
import com.evvinex.youyouwork.activity.build_work_details_manage.BuildJobDetailsManageActivity;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.view.SearchEdittext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：企业后台-我的发布板块
 */
public class WorkManageFragment extends Fragment implements mInterFace.AppOverWatch, WorkManageFragmentContract.View {
    private View view;
    private WorkManageFragmentContract.Presenter presenter;
    private Context context;
    private Activity activity;
    private ListView job_list;
    private AtSwipeRefreshLayout swipe_refresh_view;
    private LinearLayout loading_page;
    private ImageView load_error;
    private ProgressBar load_progress;
    private TextView data_loading;
    private TextView footView;
    private SearchEdittext search_work_title;
    private RelativeLayout top_search_lay;
    private Button cancel_search_btn;

    protected Watched watcher = new Watched();
    private WorkManageAdapter workManageAdapter;

    /**
     * Page index sent with the next request; 0 means the reply replaces the list instead of being
     * appended.
     */
    private int requestPage = 0;
    private ArrayList<HotWorkModel> workList = new ArrayList<>();
    /**
     * Set when a reply brings no rows, which stops the scroll listener from asking for more.
     */
    private boolean loadfinish = false;
    /**
     * False while a request started by loadListData is outstanding, so scrolling at the end does
     * not request the same page twice.
     */
    private boolean canLoad = true;

    /**
     * Positions in workList, not job ids; reloading the list does not clear them.
     */
    private ArrayList<Integer> chooseList = new ArrayList<>();

    public WorkManageFragment(){

    }

    /**
     * This constructor or onCreateView sets context and activity, which every UI-thread post below
     * depends on.
     */
    public WorkManageFragment(Activity context){
        this.context = context;
        this.activity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        watcher.addOverWatch(this);
        if(activity == null){
            activity = getActivity();
            context = activity;
        }
        view = inflater.inflate(R.layout.fragment_build_company_work_manage, container,false);
        // presenter is assigned only in setPresenter, which this constructor must reach before the
        // next line uses it.
        new WorkManageFragmentPresenter(this);
        presenter.initData(this.context,savedInstanceState);
        presenter.getCompanyWorkList(requestPage,"");

        findviewID();
        setClickListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches from page 0 with the current search text whenever the fragment resumes, so the
        // result replaces the list rather than appending to it.
        requestPage = 0;
        presenter.getCompanyWorkList(requestPage,search_work_title.getText().toString());
    }

    private void findviewID(){
        top_search_lay = view.findViewById(R.id.top_search_lay);
        loading_page = view.findViewById(R.id.loading_page);
        load_error = view.findViewById(R.id.load_error);
        load_progress = view.findViewById(R.id.load_progress);
        cancel_search_btn = view.findViewById(R.id.cancel_search_btn);
        data_loading = view.findViewById(R.id.data_loading);
        search_work_title = view.findViewById(R.id.search_work_title);
        search_work_title.addTextChangedListener(tvWatcher);
        swipe_refresh_view = view.findViewById(R.id.swipe_refresh_view);
        job_list = view.findViewById(R.id.job_list);

        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright , android.R.color.holo_red_light,
                android.R.color.holo_green_light , android.R.color.holo_orange_light);
        // 下拉刷新事件
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 0 with the trimmed search text; the reply replaces
                // the list and stops the spinner.
                requestPage = 0;
                loadListData(search_work_title.getText().toString().trim());
            }
        });

        workManageAdapter = new WorkManageAdapter(activity, workList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int id, String string) {
                // Toggle: rebuild the list without this position and append it if it was absent,
                // e.g. chooseList [1, 3] and a tap on row 3 gives [1], a tap on row 2 gives [1, 3,
                // 2].
                if(id == -1){
                    //选择
                    ArrayList<Integer> tempList = new ArrayList<>();
                    boolean isadd = true;
                    for(int i=0;i<chooseList.size();i++){
                        if(chooseList.get(i).equals(Integer.valueOf(string))){
                            isadd = false;
                        }else{
                            tempList.add(chooseList.get(i));
                        }
                    }
                    if(isadd){
                        tempList.add(Integer.valueOf(string));
                    }
                    chooseList = tempList;
                    workManageAdapter.setChooseList(chooseList);
                }else{
                    // Any other id is a row position; the job's id is looked up in workList and
                    // passed to the details screen with set_top off.
                    Intent intent = new Intent();
                    intent.setClass(activity, BuildJobDetailsManageActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("job_id",workList.get(id).id);
                    b.putBoolean("set_top",false);
                    intent.putExtras(b);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                }
            }
        });
        job_list.setAdapter(workManageAdapter);

        addListFoot();

        job_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Arguments are first visible item, visible count and total count, where the total
                // includes the footer row.
                if(workList.size() > 0){
                    // A size that is a whole multiple of the page size means the last page came
                    // back full, so more may exist; any other size means the last page was short
                    // and the footer shows the end text.
                    if(workList.size() % LTYApplication.pageSize == 0 && !loadfinish){
                        footView.setText("查询中...");

                        // Fires when the last item, the footer, is on screen and no request is
                        // pending; requestPage is bumped first so the reply is appended.
                        if(i2-(i+i1) < 1 && canLoad){
                            requestPage++;
                            loadListData(search_work_title.getText().toString().trim());
                        }
                    }else{
                        footView.setText("— 只有这些内容 —");
                    }
                }
            }
        });

        // Keeps the loading overlay up until the first reply sets status 1 or 2.
        setLoadStatus(0);
    }

    private void setClickListener(){
        // The error state asks the user to tap the screen; that reloads from page 0.
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reacts only in the error state, and only if no request is pending.
                if(load_error.getVisibility() == View.VISIBLE && canLoad){
                    setLoadStatus(0);
                    requestPage = 0;
                    loadListData(search_work_title.getText().toString().trim());
                }
            }
        });
        cancel_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires tvWatcher, which reloads page 0 with an empty search.
                search_work_title.setText("");
            }
        });
    }

    @Override
    public void onDestroy() {
        watcher.removeOverWatch(this);
        super.onDestroy();
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void update_page(String type) {

    }

    @Override
    public void quit_app() {

    }

    public void showToast(final String string){
        // Posted to the UI thread so it can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,string,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 0正在加载\n
     * 1加载完成\n
     * 2加载失败
     * @param status
     */
    public void setLoadStatus(final int status){
        // Posted to the UI thread so it can be called from any thread; a status other than 0, 1 or
        // 2 changes nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status){
                    case 0:
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        data_loading.setText("正在努力加载中");

                        break;
                    case 1:
                        loading_page.setVisibility(View.GONE);
                        break;
                    case 2:
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.GONE);
                        load_error.setVisibility(View.VISIBLE);
                        data_loading.setText("点击屏幕重新加载");

                        break;
                }
            }
        });
    }

    @Override
    public void setPresenter(WorkManageFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onGetCompanyWorkList(final boolean isSuccess, final String err, final JSONObject json) {
        // Set before the UI post so scroll loads can start again even when this reply failed.
        canLoad = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_view.setRefreshing(false);
                if(isSuccess == true){
                    if(json.optString("state").equals("true")){
                        JSONArray data = json.optJSONArray("data");
                        // Page 0 starts a new list object; updateData below hands that object to
                        // the adapter, which otherwise would still hold the old one.
                        if(requestPage == 0){
                            workList = new ArrayList<>();
                        }
                        // An empty page marks the end; the footer text tells apart having no jobs
                        // at all from having reached the last page.
                        if(data.length()<1){
                            loadfinish = true;
                            if(requestPage == 0){
                                footView.setText("— 这里是空的，快去发布工作吧 —");
                            }else{
                                footView.setText("— 只有这些内容 —");
                            }
                        }else{
                            loadfinish = false;
                        }
                        for(int i = 0;i<data.length();i++){
                            JSONObject item = data.optJSONObject(i);
                            HotWorkModel hotWork = new HotWorkModel(item);
                            workList.add(hotWork);
                        }
                        workManageAdapter.updateData(workList);
                        setLoadStatus(1);
                    }else{
                        // A reply whose state is not true shows its message and the tap-to-retry
                        // overlay.
                        showToast(json.optString("message"));
                        setLoadStatus(2);
                    }
                }else{
                    showToast(err);
                    setLoadStatus(2);
                }
            }
        });
    }

    @Override
    public void onDelCompanyWorkList(final boolean isSuccess, final String err, final JSONObject json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess == true){
                    if(json.optString("state").equals("true")){
                        // Keeps each row whose index is not chosen, e.g. four jobs with chooseList
                        // [1, 3] keep jobs 0 and 2; the list is trimmed locally, not refetched,
                        // and a failed reply changes nothing.
                        ArrayList<HotWorkModel> tempWorkList = new ArrayList<>();
                        for(int i=0;i<workList.size();i++){
                            boolean isAdded = true;
                            for(int j=0;j<chooseList.size();j++){
                                if(chooseList.get(j)==i){
                                    isAdded = false;
                                }
                            }
                            if(isAdded){
                                tempWorkList.add(workList.get(i));
                            }
                        }
                        workList = tempWorkList;
                        chooseList = new ArrayList<>();
                        workManageAdapter.setChooseList(chooseList);
                        workManageAdapter.updateData(workList);
                    }
                }
            }
        });
    }

    // 搜索框内容变化时从第一页重新搜索
    private TextWatcher tvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            // Each keystroke restarts from page 0; the request goes out even if an earlier one is
            // still pending, and each reply is applied as it arrives.
            searchStr(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    private void loadListData(final String work_title){
        // Marks a request as pending; onGetCompanyWorkList clears the mark on any reply.
        canLoad = false;

        presenter.getCompanyWorkList(requestPage,work_title);
    }

    private void addListFoot(){
        // Footer row holding the paging status text; it starts as a loading message and onScroll
        // or a reply replaces it.
        footView = new TextView(activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(activity,6),
                DeviceInfoHelp.dip2px(activity,4),
                DeviceInfoHelp.dip2px(activity,6),
                DeviceInfoHelp.dip2px(activity,4));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,DeviceInfoHelp.dip2px(activity,6),0);
        footView.setLayoutParams(layoutParams);

        job_list.addFooterView(footView);
    }

    private void searchStr(final String str){
        requestPage = 0;
        loadListData(str);
    }

    public void setChoose(boolean canChoose){
        // Entering choose mode empties the selection and hides the search bar; leaving only shows
        // the bar again and keeps chooseList as it is.
        if(canChoose){
            chooseList = new ArrayList<>();
            top_search_lay.setVisibility(View.GONE);
            workManageAdapter.setChooseList(chooseList);
        }else{
            top_search_lay.setVisibility(View.VISIBLE);
        }
        workManageAdapter.setChoose(canChoose);

    }

    public void chooseAll(){
        // Toggle: if the count already equals the list size everything is unchosen, otherwise
        // every position from 0 to size-1 is chosen.
        if(chooseList.size() == workList.size()){
            chooseList = new ArrayList<>();
            workManageAdapter.setChooseList(chooseList);
        }else{
            chooseList = new ArrayList<>();
            for (int i=0;i<workList.size();i++){
                chooseList.add(i);
            }
            workManageAdapter.setChooseList(chooseList);
        }
    }

    public void deteleBtn(){
        // Maps chosen positions to job ids in selection order; with nothing chosen it shows a hint
        // and sends no request.
        JSONArray id = new JSONArray();
        for(int i=0;i<chooseList.size();i++){
            id.put(workList.get(chooseList.get(i)).id);
        }
        if(id.length()<1){
            showToast("请最少选择一个工作");
            return;
        }
        presenter.delCompanyWorkList(id);
    }
}
