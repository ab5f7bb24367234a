/*
 * Shows the user's followed work types as a row of tabs, each backed by its own job list fragment,
 * with a loading and error overlay and a salary and area filter dialog. On creation the fragment
 * wires a JobFragmentPresenter, whose model requests the followed list. The reply comes back
 * through onLoadFocusList, which removes the old list fragments, rebuilds focusList, fragmentList
 * and fragmentQuery in step, and then draws the tabs. The three lists share one index,
 * chooseFocus, which picks the highlighted tab, the list fragment shown and the query the filter
 * dialog edits. A list fragment is created the first time its tab is chosen, and later switches
 * only hide and show it.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusModel;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusWorkActivity;
import com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment.JobListFragment;
import com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment.QueryModel;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFragment extends Fragment implements mInterFace.AppOverWatch, JobFragmentContract.View {

    private ArrayList<FocusModel> focusList = new ArrayList<>(); // 关注的工种列表
    private LinearLayout add_work_type, work_type_lay; // 创建工种；放置工种专区
    private Button add_work_type1; // 空工种跳转
    private Context context;
    private Activity activity;
    private int chooseFocus = 0; // 当前选择的工种；默认0
    private View view;
    /**
     * Each slot holds null until the tab at the same index is first chosen; chooseFragment then
     * fills it.
     */
    private ArrayList<JobListFragment> fragmentList = new ArrayList<>(); // 存放列表的集合
    /**
     * Kept index-aligned with focusList and fragmentList; each entry is the current filter of that
     * tab and is reused when the filter dialog opens again.
     */
    private ArrayList<QueryModel> fragmentQuery = new ArrayList<>(); //保存query
    /**
     * Working copy edited by the filter dialog; its values reach fragmentQuery only when the
     * dialog reports confirmation.
     */
    QueryModel temQuery = null;
    /**
     * Shared between chooseFragment and hideAllFragment, so hideAllFragment only works after
     * chooseFragment has begun a transaction here.
     */
    private FragmentTransaction transaction;
    private Button condition_btn1; // 筛选按钮
    // load界面
    private LinearLayout loading_page; //加载时界面
    private ImageView load_error; //加载失败icon
    private ProgressBar load_progress; //加载等待
    private TextView data_loading;  //加载提示
    private LinearLayout title_bar; // 头部筛选条
    /**
     * Assigned through setPresenter when the presenter's constructor runs, not directly in this
     * class.
     */
    private JobFragmentContract.Presenter presenter;

    protected Watched watcher = new Watched();


    /**
     * context and activity are set by this constructor. With the no-arg constructor they are taken
     * from the host activity in onCreateView.
     */
    public JobFragment(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public JobFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and removed in onDestroy, so OveryWatchData can trigger reloads for the
        // life of the fragment.
        watcher.addOverWatch(this);
        view =  inflater.inflate(R.layout.fragment_build_person_job, container, false);
        if (activity == null) {
            activity = getActivity();
            context = activity;
        }
        // The presenter's constructor calls setPresenter on this view, so presenter is set from
        // here on; initData must come next because it creates the model that loadFocusList uses.
        new JobFragmentPresenter(this);
        presenter.initData(context, savedInstanceState);
        presenter.loadFocusList();
        findviewID();
        setClickListener();
        return view;
    }

    private void findviewID() {
        add_work_type = view.findViewById(R.id.add_work_type);
        work_type_lay = view.findViewById(R.id.work_type_lay);
        add_work_type1 = view.findViewById(R.id.add_work_type1);
        condition_btn1 = view.findViewById(R.id.condition_btn1);
        loading_page = view.findViewById(R.id.loading_page);
        load_error = view.findViewById(R.id.load_error);
        load_progress = view.findViewById(R.id.load_progress);
        data_loading = view.findViewById(R.id.data_loading);
        title_bar = view.findViewById(R.id.title_bar);
        // Starts in the loading state, which keeps the title bar hidden until the first reply
        // arrives.
        setLoadStatus(0);

    }

    private void setClickListener() {
        // The error state asks the user to tap the screen to load again.
        loading_page.setOnClickListener(v -> {
            // Only the error state reacts, so taps while loading or after a successful load send
            // no extra request.
            if (load_error.getVisibility() == View.VISIBLE) {
                setLoadStatus(0);
                presenter.loadFocusList();
            }
        });
        //focus标题加号跳转工种专区
        add_work_type.setOnClickListener(v -> {
            // Both add buttons open the same screen with comeFrom set to person; this fragment
            // does not reload on return, and reloads come through OveryWatchData instead.
            Intent intent = new Intent();
            intent.setClass(activity, FocusWorkActivity.class);
            Bundle data = new Bundle();
            data.putString("comeFrom", "person");
            intent.putExtras(data);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out); //覆盖动画
        });
        //空工种跳转
        add_work_type1.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(activity, FocusWorkActivity.class);
            Bundle data = new Bundle();
            data.putString("comeFrom", "person");
            intent.putExtras(data);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out); //覆盖动画
        });


        //筛选按钮
        condition_btn1.setOnClickListener(v -> {
            // Builds a new QueryModel from the selected tab's fields, so edits made in the dialog
            // stay off fragmentQuery until confirmed.
            temQuery = new QueryModel(fragmentQuery.get(chooseFocus).work_type, fragmentQuery.get(chooseFocus).work_type_level, fragmentQuery.get(chooseFocus).salary_start, fragmentQuery.get(chooseFocus).salary_end, fragmentQuery.get(chooseFocus).area_id, fragmentQuery.get(chooseFocus).page, fragmentQuery.get(chooseFocus).chooseSalary, fragmentQuery.get(chooseFocus).chooseSalaryRang);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            // Six salary choices whose id is their list index; the dialog returns that index as a
            // string, so "3" selects start 3001, end 5000 and title 3000-5000. Entry 0 has both
            // bounds 0 and matches the default query's chooseSalary "0".
            for (int i = 0; i < 6; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", String.valueOf(i));
                map.put("start", i == 0 || i == 1 ? "0" : i == 2 ? "1001" : i == 3 ? "3001" : i == 4 ? "5001" : "8001");
                map.put("end", i == 0 ? "0" : i == 1 ? "1000" : i == 2 ? "3000" : i == 3 ? "5000" : i == 4 ? "8000" : "999999");
                map.put("title", i == 0 ? "不限" : i == 1 ? "1000以内" : i == 2 ? "1000-3000" : i == 3 ? "3000-5000" : i == 4 ? "5000-8000" : "8000以上");
                list.add(map);
            }
            DialogUtils.showWorkTypeCondition(activity, list, LTYApplication.chooseCityId, temQuery.chooseSalary, temQuery.area_id, new mInterFace.AdapterClickItem() {
                @Override
                public void onclick(int p, String chooseSalary) {
                    // p tells what the dialog reports: 1 carries an area id, 2 a salary index into
                    // the list above, and 3 is confirmation, which applies the working copy to the
                    // current tab.
                    switch (p){
                        case 1:
                            temQuery.area_id = chooseSalary;
                            break;
                        case 2:
                            temQuery.salary_start = Integer.parseInt(list.get(Integer.valueOf(chooseSalary)).get("start"));
                            temQuery.salary_end = Integer.parseInt(list.get(Integer.valueOf(chooseSalary)).get("end"));
                            temQuery.chooseSalaryRang = list.get(Integer.parseInt(chooseSalary)).get("title");
                            temQuery.chooseSalary = chooseSalary;
                            break;
                        case 3:
                            changeQuery(temQuery);
                            break;
                    }
                }
            });
        });

    }

    /**
     * 注册监听：关注的工种新增/修改时的回调，重新加载工种列表
     *
     * @param result JSONObject
     */
    @Override
    public void OveryWatchData(JSONObject result) {
        // Reacts only to messages whose page is this class's full name and whose action is
        // updata_focus; any other message is ignored.
        if (result.optString("page").equals("com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobFragment")) {
            if ("updata_focus".equals(result.optString("action"))) { // 更新列表
                presenter.loadFocusList();
            }
        }
    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String result) {

    }

    @Override
    public void receiverMsg(String result) {

    }

    @Override
    public void setPresenter(JobFragmentContract.Presenter pre) {
        this.presenter = pre;
    }

    @Override
    public void onLoadFocusList(boolean success, String errStr, JSONObject obj) {
        if (success) {
            // Besides the success flag, the reply's own state must read true; otherwise its
            // message is shown and the error overlay offers a retry.
            if (obj.optString("state").equals("true")) {
                JSONArray jsonArray = obj.optJSONArray("data");
                focusList = new ArrayList<>();
                // Removes the list fragments of the previous load before the list is rebuilt.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    transaction = getChildFragmentManager().beginTransaction();
                    for (int p = 0; p < fragmentList.size(); p++) {
                        if (fragmentList.get(p) != null) {
                            transaction.remove(fragmentList.get(p));
                        }
                    }
                    // The reply can arrive while the host is stopped after saving its state; the
                    // removed lists are dropped anyway, so that state need not be kept.
                    transaction.commitAllowingStateLoss();
                }
                // The three lists are reset together and the selection returns to the first tab,
                // because indexes from the previous load need not match the new list.
                fragmentList = new ArrayList<>();
                fragmentQuery = new ArrayList<>();
                chooseFocus = 0;
                // Each followed type adds a model, an empty fragment slot and a default query,
                // which keeps the three lists index-aligned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    FocusModel work = new FocusModel(json);
                    focusList.add(work);
                    fragmentList.add(null);
                    // Uses the most specific nonzero level: work_type3 if set, else work_type2,
                    // else work_type1; for levels 5, 12 and 0 the result is 12.
                    int work_type = focusList.get(i).getWork_type3() == 0 ? (focusList.get(i).getWork_type2() == 0 ? focusList.get(i).getWork_type1() : focusList.get(i).getWork_type2()) : focusList.get(i).getWork_type3();
                    // Default query: level 0, salary bounds 0 to 0, the chosen city as area, page
                    // 0, and salary choice "0" titled 不限, the first entry of the filter dialog
                    // list.
                    fragmentQuery.add(new QueryModel(work_type, 0, 0, 0, LTYApplication.chooseCityId, 0, "0", "不限"));
                }
                if (focusList.size() == 0) {      //如果没有关注工种
                    // A placeholder entry whose work types are all 0 keeps one tab and one list
                    // slot, so chooseFragment and the filter button still find index 0.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("user_id", "");
                        json.put("user_type", 0);
                        json.put("work_type1", 0);
                        json.put("work_type2", 0);
                        json.put("work_type3", 0);
                        json.put("status", 0);
                        json.put("create_dt", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FocusModel work = new FocusModel(json);
                    focusList.add(work);
                    fragmentList.add(null);
                    fragmentQuery.add(new QueryModel(0, 0, 0, 0, LTYApplication.chooseCityId, 0, "0", "不限"));
                }
                // Drawing the tabs also creates or shows the list fragment for chooseFocus.
                initFocusList();
                setLoadStatus(1);
            } else {
                showToast(obj.optString("message"));
                setLoadStatus(2);
            }
        } else {
            showToast(errStr);
            setLoadStatus(2);
        }
    }

    /**
     * 吐司
     * @param text 提示文字
     */
    public void showToast(String text) {
        // Posted to the UI thread so callers on network callback threads can use it.
        activity.runOnUiThread(() -> {Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();});
    }

    /**
     * 初始化focus列表
     * 初始化转变，focus固定位置
     * jobfragment统一调用fragmentManager
     */
    private void initFocusList(){
        try{
            // Runs on the UI thread because it touches views and commits fragment transactions;
            // the whole strip is rebuilt each time, so the selection indicator moves by redrawing.
            activity.runOnUiThread(() -> {
                work_type_lay.removeAllViews();
                for (int i=0;i<focusList.size();i++){
                    View item = LayoutInflater.from(context).inflate(R.layout.view_focus_click,null);
                    TextView tv = item.findViewById(R.id.focus_tv);
                    ImageView iv = item.findViewById(R.id.focus_iv);
                    iv.setVisibility(View.INVISIBLE);
                    if(chooseFocus == i){
                        iv.setVisibility(View.VISIBLE);
                        // Commits the transaction that shows the list for the selected tab while
                        // the strip is drawn.
                        chooseFragment();
                    }
                    // Same most-specific-level choice as in onLoadFocusList, turned into a string
                    // and passed to YoyoDictDispose.getWorktypeName for the tab label.
                    String work_type = ""+(focusList.get(i).getWork_type3() == 0 ? (focusList.get(i).getWork_type2() == 0 ? focusList.get(i).getWork_type1() : focusList.get(i).getWork_type2()) : focusList.get(i).getWork_type3());
                    tv.setText(YoyoDictDispose.getWorktypeName(work_type));
                    // 设置索引
                    int index = i;
                    item.setOnClickListener(n->{
                        chooseFocus = index;
                        // Redraws every tab, which also switches the visible list fragment to the
                        // new selection.
                        initFocusList(); //遍历重新加载
                    });
                    work_type_lay.addView(item);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 创建fragment
     * 只能在主线程调用
     */
    private void chooseFragment(){
        // The new transaction is stored in the field because hideAllFragment adds its hide
        // operations to it.
        transaction = getChildFragmentManager().beginTransaction();
        hideAllFragment();
        //如果fragment未创建，就添加一个。否则就切换
        if(fragmentList.get(chooseFocus) == null){
            //创建一个新的fragment加载列表
            fragmentList.set(chooseFocus, new JobListFragment(activity, fragmentQuery.get(chooseFocus)));
            // The new list gets the tab's stored query object and is placed into job_framelayout;
            // later visits to this tab take the show branch instead.
            transaction.add(R.id.job_framelayout,fragmentList.get(chooseFocus));
        } else{
            transaction.show(fragmentList.get(chooseFocus));
        }
        // If the host activity is gone, the prepared transaction is dropped without a commit.
        if(getActivity() == null || getActivity().isDestroyed()){
            return;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideAllFragment() {
        // Hides every list created so far, including one about to be shown again; the later show
        // on the same transaction runs after the hide and leaves it visible.
        for(int p=0; p<fragmentList.size();p++){
            if(fragmentList.get(p) != null){
                transaction.hide(fragmentList.get(p));
            }
        }
    }

    /**
     * 收到数据修改query
     * @param n 接受的修改query
     */
    final void changeQuery(final QueryModel n) {
        // Hands the confirmed query to the visible list, whose fragment was created when its tab
        // was drawn.
        fragmentList.get(chooseFocus).setQuery(n);
        // Copies the fields into the stored query object in place rather than replacing it, so the
        // next filter dialog starts from these values.
        fragmentQuery.get(chooseFocus).salary_end = n.salary_end;
        fragmentQuery.get(chooseFocus).salary_start = n.salary_start;
        fragmentQuery.get(chooseFocus).area_id = n.area_id;
        fragmentQuery.get(chooseFocus).page = n.page;
        fragmentQuery.get(chooseFocus).work_type = n.work_type;
        fragmentQuery.get(chooseFocus).work_type_level = n.work_type_level;
        fragmentQuery.get(chooseFocus).chooseSalary = n.chooseSalary;
        fragmentQuery.get(chooseFocus).chooseSalaryRang = n.chooseSalaryRang;
    }

    /**
     * 设置加载状态
     *
     * @param errId 状态码
     *              0 加载中
     *              1 加载成功
     *              2 加载失败，点击重新加载
     */
    public void setLoadStatus(final int errId){
        // Returns quietly when there is no live host activity; otherwise posts to the UI thread so
        // presenter callbacks can call it from any thread. Codes other than 0 to 2 change nothing.
        if(activity == null || activity.isDestroyed()){
            return;
        }
        activity.runOnUiThread(() ->{
            switch (errId){
                case 0:
                    loading_page.setVisibility(View.VISIBLE);
                    load_progress.setVisibility(View.VISIBLE);
                    load_error.setVisibility(View.GONE);
                    data_loading.setText("正在努力加载中");
                    title_bar.setVisibility(View.GONE);
                    break;
                case 1:
                    loading_page.setVisibility(View.GONE);
                    title_bar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    loading_page.setVisibility(View.VISIBLE);
                    load_progress.setVisibility(View.GONE);
                    load_error.setVisibility(View.VISIBLE);
                    data_loading.setText("点击屏幕重新加载");
                    title_bar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onCreateView.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }


}
