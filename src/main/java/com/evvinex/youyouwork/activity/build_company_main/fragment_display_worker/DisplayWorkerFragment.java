/*
 * Shows the user's focus entries (work types) as a row of tabs, each backed by a child
 * WorkerListFragment created the first time its tab is selected. onCreateView builds the presenter
 * and asks it to load the focus list, and the result comes back through onLoadFocusList. That
 * method rebuilds three lists indexed by tab position and redraws the tabs. chooseFocus is the
 * selected index shared by every step. The filter dialog edits a copy of the selected query and
 * applies it only on confirm, and a watcher message with action "updata_focus" reloads everything.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker;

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
import com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment.WorkerListFragment;
import com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment.WorkerQueryModel;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusModel;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusWorkActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayWorkerFragment extends Fragment implements mInterFace.AppOverWatch, DisplayWorkerFragmentContract.View {

    private View view;
    private DisplayWorkerFragmentContract.Presenter presenter;
    private LinearLayout add_work_type, work_type_lay, loading_page, title_bar;
    private Button add_work_type1, condition_btn1;
    private TextView data_loading;
    private ImageView load_error;
    private ProgressBar load_progress;
    /**
     * focusList, fragmentList and fragmentQuery are parallel: index i in each refers to the same
     * tab, so they are always rebuilt together in onLoadFocusList.
     */
    private ArrayList<FocusModel> focusList = new ArrayList<>();
    /**
     * Index of the selected tab into all three lists; reset to 0 on every reload.
     */
    private int chooseFocus = 0;
    /**
     * Shared between chooseFragment and hideAllFragment, so hideAllFragment only works after
     * chooseFragment has begun a new transaction.
     */
    private FragmentTransaction transaction;
    private ArrayList<WorkerListFragment> fragmentList = new ArrayList<>();
    private ArrayList<WorkerQueryModel> fragmentQuery = new ArrayList<>();
    /**
     * Working copy edited by the filter dialog; the stored query only changes when the dialog
     * confirms.
     */
    private WorkerQueryModel temQuery = null;
    protected Watched watcher = new Watched(); // 观察者（全局）

    private Context context;
    private Activity activity;

    /**
     * With this constructor, context and activity stay null until onCreateView fills them from the
     * host.
     */
    public DisplayWorkerFragment() {

    }

    /**
     * This constructor sets context and activity up front, which every UI and toast step here
     * relies on; otherwise onCreateView takes them from the host activity.
     */
    public DisplayWorkerFragment(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Instances created through the no-arg constructor arrive here without an activity.
        if (activity == null) {
            activity = getActivity();
            context = activity;
        }
        watcher.addOverWatch(this);
        view = inflater.inflate(R.layout.fragment_build_person_job, container, false);
        // The presenter's constructor calls setPresenter on this fragment, so the presenter field
        // is set before the next line even though the instance is not kept here.
        new DisplayWorkerFragmentPresenter(this);
        // initData creates the model; it must run before loadFocusList, which calls into that
        // model.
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
        // Start in the loading state until onLoadFocusList reports a result.
        setLoadStatus(0);
    }

    /**
     * 设置点击事件
     */
    private void setClickListener() {
        // The error state asks the user to tap the screen to load again.
        loading_page.setOnClickListener(v -> {
            // Taps only retry in the error state; while loading they are ignored.
            if (load_error.getVisibility() == View.VISIBLE) {
                setLoadStatus(0);
                presenter.loadFocusList();
            }
        });
        add_work_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, FocusWorkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("comeFrom", "company");
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        // Same handler as add_work_type: both buttons open FocusWorkActivity with the extra
        // comeFrom=company.
        add_work_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, FocusWorkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("comeFrom", "company");
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        condition_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies each field of the selected query into a new model so dialog edits do not
                // touch the stored query until index 3 arrives.
                temQuery = new WorkerQueryModel(fragmentQuery.get(chooseFocus).work_type, fragmentQuery.get(chooseFocus).work_type_level, fragmentQuery.get(chooseFocus).gender, fragmentQuery.get(chooseFocus).area_id, fragmentQuery.get(chooseFocus).page, fragmentQuery.get(chooseFocus).zhjsPage);
                DialogUtils.showSelectWorker(activity, LTYApplication.chooseCityId, temQuery.gender, temQuery.area_id, new mInterFace.AdapterClickItem() {
                    @Override
                    public void onclick(int index, String value) {
                        // Index 1 sets the area, 2 sets gender parsed with Integer.valueOf (so "1"
                        // becomes 1, and non-numeric text throws), and 3 applies the copy.
                        switch (index) {
                            case 1:
                                temQuery.area_id = value;
                                break;
                            case 2:
                                temQuery.gender = Integer.valueOf(value);
                                break;
                            case 3:
                                changeQuery(temQuery);
                                break;
                        }
                    }
                });
            }
        });


    }

    /**
     * 接收观察者发过来的消息
     *
     * @param msg
     */
    @Override
    public void OveryWatchData(JSONObject msg) {
        // Only messages whose "page" equals this class's full name are handled; others are
        // ignored.
        if (msg.optString("page").equals("com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.DisplayWorkerFragment")) {
            switch (msg.optString("action")) {
                case "updata_focus":
                    presenter.loadFocusList();
                    break;

            }
        }
    }

    @Override
    public void update_page(String page) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void setPresenter(DisplayWorkerFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 接口返回数据
     *
     * @param bool
     * @param showMessage
     * @param data
     */
    @Override
    public void onLoadFocusList(boolean bool, String showMessage, JSONObject data) {
        // On failure the presenter passes null data, so data is only read on this branch.
        if (bool) {
            data.toString();
            // optString turns a boolean true into "true", so this matches payloads the model
            // passed on after its optBoolean check.
            if (data.optString("state").equals("true")) {
                JSONArray array = data.optJSONArray("data");
                focusList = new ArrayList<>();
                // Old child fragments are removed first; otherwise they would stay in the
                // container with no list entry left to hide them.
                FragmentTransaction removeOld = getChildFragmentManager().beginTransaction();
                for (WorkerListFragment old : fragmentList) {
                    if (old != null) {
                        removeOld.remove(old);
                    }
                }
                removeOld.commitAllowingStateLoss();
                fragmentList = new ArrayList<>();
                fragmentQuery = new ArrayList<>();
                chooseFocus = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temData = array.optJSONObject(i);
                    FocusModel temFocusModel = new FocusModel(temData);
                    focusList.add(temFocusModel);
                    // Placeholder; chooseFragment creates the fragment on first selection.
                    fragmentList.add(null);
                    // Picks the most specific non-zero type: work_type3, else work_type2, else
                    // work_type1; for example types (5, 17, 0) give 17.
                    int temWork = focusList.get(i).getWork_type3() == 0 ? focusList.get(i).getWork_type2() == 0 ? focusList.get(i).getWork_type1() : focusList.get(i).getWork_type2() : focusList.get(i).getWork_type3();
                    // New tabs start with level 0, gender 0, the app's chosen city as area and
                    // both pages at 0.
                    fragmentQuery.add(new WorkerQueryModel(temWork, 0, 0, LTYApplication.chooseCityId, 0, 0));
                }
                // An empty list still yields one tab: a placeholder entry with all work types 0,
                // whose query uses work type 12 instead of the derived value.
                if (focusList.size() == 0) {
                    JSONObject temData = new JSONObject();
                    try {
                        temData.put("id", 0);
                        temData.put("user_id", "");
                        temData.put("user_type", 0);
                        temData.put("work_type1", 0);
                        temData.put("work_type2", 0);
                        temData.put("work_type3", 0);
                        temData.put("status", 0);
                        temData.put("create_dt", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FocusModel temFocusModel = new FocusModel(temData);
                    focusList.add(temFocusModel);
                    fragmentList.add(null);
                    fragmentQuery.add(new WorkerQueryModel(12, 0, 0, LTYApplication.chooseCityId, 0, 0));
                }
                initFocusList();
                setLoadStatus(1);
            } else {
                // The request succeeded but its state was not true, so the server's message is
                // shown.
                showToast(data.optString("message"));
                setLoadStatus(2);
            }
        } else {
            showToast(showMessage);
            setLoadStatus(2);
        }
    }

    public void showToast(String str) {
        // Posting through runOnUiThread lets this be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化关注
     */
    private void initFocusList() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole row is rebuilt on each call, including tab taps, so the marker and
                    // the visible fragment always follow chooseFocus.
                    work_type_lay.removeAllViews();
                    for (int i = 0; i < focusList.size(); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.view_focus_click, null);
                        TextView focus_tv = view.findViewById(R.id.focus_tv);
                        ImageView focus_iv = view.findViewById(R.id.focus_iv);
                        focus_iv.setVisibility(View.INVISIBLE);
                        if (chooseFocus == i) {
                            focus_iv.setVisibility(View.VISIBLE);
                            // Runs once per rebuild, for the selected index only, and commits its
                            // own transaction.
                            chooseFragment();
                        }
                        // The label uses the same work_type3, then work_type2, then work_type1
                        // priority as the query.
                        focus_tv.setText(YoyoDictDispose.getWorktypeName(focusList.get(i).getWork_type3() == 0 ? focusList.get(i).getWork_type2() == 0 ? focusList.get(i).getWork_type1() + "" : focusList.get(i).getWork_type2() + "" : focusList.get(i).getWork_type3() + ""));
                        // Effectively final copy of i for the click listener to capture.
                        int finalI = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chooseFocus = finalI;
                                initFocusList();
                            }
                        });
                        work_type_lay.addView(view);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中列表
     */
    private void chooseFragment() {
        // The hides queued by hideAllFragment and the add or show below commit together in this
        // one transaction.
        transaction = getChildFragmentManager().beginTransaction();
        hideAllFragment();
        // The first selection creates and adds the fragment; later selections show the existing
        // one, keeping its state.
        if (fragmentList.get(chooseFocus) == null) {
            fragmentList.set(chooseFocus, new WorkerListFragment(activity, fragmentQuery.get(chooseFocus)));
            transaction.add(R.id.job_framelayout, fragmentList.get(chooseFocus));
        } else {
            transaction.show(fragmentList.get(chooseFocus));
        }
        transaction.commit();
    }

    private void hideAllFragment() {
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) != null) {
                transaction.hide(fragmentList.get(i));
            }
        }
    }

    private void changeQuery(WorkerQueryModel newQuery) {
        // The entry is non-null because chooseFragment created it when this tab was selected.
        fragmentList.get(chooseFocus).setQuery(newQuery);
        // Copying field by field keeps the stored object, the one passed to the child fragment at
        // creation, in step with the applied query.
        fragmentQuery.get(chooseFocus).area_id = newQuery.area_id;
        fragmentQuery.get(chooseFocus).page = newQuery.page;
        fragmentQuery.get(chooseFocus).zhjsPage = newQuery.zhjsPage;
        fragmentQuery.get(chooseFocus).work_type = newQuery.work_type;
        fragmentQuery.get(chooseFocus).work_type_level = newQuery.work_type_level;
        fragmentQuery.get(chooseFocus).gender = newQuery.gender;
    }

    /**
     * 设置加载状态 0：加载中；1：加载完成； 2：加载错误
     *
     * @param status
     */
    public void setLoadStatus(int status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values other than 0, 1 and 2 change nothing.
                switch (status) {
                    case 0:
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        data_loading.setText("正在努力加载中");
                        title_bar.setVisibility(View.GONE);
                        break;

                    case 1:
                        // Progress and error views are left as they were because the whole loading
                        // page is hidden.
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
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the watcher from calling back into a destroyed fragment.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }
}
