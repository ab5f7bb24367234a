/*
 * Shows a list of recommended workers filtered by a subscription (work types, subscribe type,
 * city, coordinates, sex) that the user picks in RecommendSelectView. On creation it builds a
 * RecommendPersonPresenter, which binds itself back through setPresenter, then loads the saved
 * subscription and, if that subscription has work types, requests page 1 of the list. The enter
 * button saves a new subscription and then loads its results, the clear action removes the
 * subscription on the server, and pull-up requests the next page with the last stored
 * subscription. Each presenter callback switches to the UI thread with runOnUiThread and returns
 * early when the fragment has no activity. The page counter, the row list and mRecommendSelect are
 * shared between the listeners and these callbacks.
 */
package com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.adapter.MainListAdapter_New;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.RecommendSelect;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.view.RecommendSelectView;
import com.evvinex.youyouwork.view.SwipeRefreshView;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:推荐找工人Fragment
 */
public class RecommendPersonFragment extends Fragment implements RecommendPersonContract.View {
    /**
     * Set only through setPresenter, which the RecommendPersonPresenter constructor calls from
     * initData, so it is null before initData runs.
     */
    private RecommendPersonContract.Presenter presenter;
    // 订阅选择View
    private RecommendSelectView recommend_select_view;
    // 列表相关
    private TextView listNotDataHintText;
    private ListView list_view;
    private MainListAdapter_New adapter;
    /**
     * Set when the loaded subscription has at least one work type, or after a successful search.
     * Load-more reads it.
     */
    private RecommendSelect mRecommendSelect;
    /**
     * One-based page number sent with each list request: a new search or a clear sets it back to
     * 1, and load-more increments it before each request.
     */
    private int page = 1;
    /**
     * The adapter's backing rows: each page is appended here, and every clear is followed by
     * notifyDataSetChanged so the ListView matches it.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    // 弹出框加载
    private LoadingDialog loadingDialog;
    // 用于控制第一加载数据不会提示已经没有更多，后面如果没有则提示
    private boolean isFirstCome = true;
    // list下拉刷新GONE
    private SwipeRefreshView swipe_refresh_view;

    /**
     * 设置添加订阅参数
     */
    public void setCity(String doCityName, String doLocation) {
        // Needs onCreateView to have run first, because recommend_select_view is only looked up in
        // initView.
        recommend_select_view.setCity(doCityName, doLocation);
    }

    /**
     * 绑定Presenter
     * @param presenter Presenter实例
     */
    @Override
    public void setPresenter(RecommendPersonContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 外界主动刷新数据接口
     */
    public void updateData() {
        // Goes back to page 1 and empties the rows before reloading, so the new first page is not
        // appended after old rows.
        page = 1;
        listData.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initView finds the widgets that initData fills, initData creates the
        // presenter that loadData calls, and the listeners are attached last.
        View view = inflater.inflate(R.layout.fragment_recommend_work, container, false);
        initView(view);
        initData();
        loadData();
        setListener();
        return view;
    }

    /**
     * 初始化View
     * @param v 父容器
     */
    private void initView(View v) {
        // 订阅选择View
        recommend_select_view = v.findViewById(R.id.recommend_select_view);
        // 列表相关
        listNotDataHintText = v.findViewById(R.id.text_hint_to_list_data);
        list_view = v.findViewById(R.id.recommend_work_list_view);
        // 下拉刷新GONE
        swipe_refresh_view = v.findViewById(R.id.swipe_refresh_view);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 绑定Presenter
        new RecommendPersonPresenter(this);
        // The constructor above has already stored the presenter through setPresenter; initData
        // creates its model, which every later request needs.
        presenter.initData(getActivity(), null);

        // 设置当前搜索对象为找工人
        recommend_select_view.setRecommendWork(false);
        // 设置recommend_select button显示文字
        recommend_select_view.setEnterBtnText("开始找工人");
        // 设置订阅条件文字
        recommend_select_view.setAddWorkTypeHintText("订阅工人类型");
        // 设置adapter
        adapter = new MainListAdapter_New(getActivity(), false, listData, new LatLng(LTYApplication.serviceLatLng.latitude, LTYApplication.serviceLatLng.longitude), new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int pos, String userID) {
                // Tapping your own row opens MyResumeActivity with no extras; any other user's row
                // opens it in watch mode with watchUserID, isWatch set to true and watchState set
                // to -1.
                if (userID.equals(LTYApplication.userData.getUser_ID())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyResumeActivity.class);
                    Bundle extras = new Bundle();
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Intent toMyResume = new Intent();
                    toMyResume.setClass(getActivity(), MyResumeActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("watchUserID", userID);
                    extras.putBoolean("isWatch", true);
                    extras.putInt("watchState", -1);
                    toMyResume.putExtras(extras);
                    startActivity(toMyResume);
                }
            }
        });
        ((MainListAdapter_New) adapter).setShowCheckBtn(false);
        list_view.setAdapter(adapter);
        // 下拉刷新GONE
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Initial item count of 20; onLoadRecommendPersonList only writes the count again once the
        // list holds 20 or more rows, or after an empty page.
        swipe_refresh_view.setItemCount(20);
    }

    /**
     * 加载Fragment需要展示的数据
     */
    private void loadData() {
        // The presenter's loadData does nothing; the display of selected types is cleared here,
        // and a successful subscription load fills it again.
        presenter.loadData();
        // 加载订阅列表数据
        presenter.loadRecommendPersonSelected();
        // 加载已选订阅信息 --- 已选订阅列表——标题
        recommend_select_view.setListShowWorkType(null);
    }

    /**
     * 设置Listener
     */
    private void setListener() {
        // 可滑动搜索——设置相关Listener
        recommend_select_view.setOnSelectListener(new RecommendSelectView.OnRecommendSelectListener() {
            @Override
            public void clickEnter(final RecommendSelect recommendSelect) {
                // 开始查找
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the old results and restarts at page 1 before the search, because
                        // the results of the new subscription are appended from empty. The dialog
                        // ignores outside touches; it is closed by the list result or by a failed
                        // search.
                        page = 1;
                        listData.clear();
                        adapter.notifyDataSetChanged();
                        presenter.doRecommendPersonSelected(recommendSelect);
                        // 弹出框显示
                        loadingDialog = new LoadingDialog(getActivity());
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                        loadingDialog.setText("请稍等···");
                    }
                });
            }

            @Override
            public void resetSelected(int type) {
                // 清空列表
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only empties the local list; no server request is made here.
                        page = 1;
                        listData.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void clearReset(final int deleteType) {
                // 重置已选择列表
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the subscription on the server; the rows stay until
                        // onResetSelected reports success. This dialog can be closed by touching
                        // outside it.
                        page = 1;
                        presenter.resetSelected(deleteType);
                        // 弹出框显示
                        loadingDialog = new LoadingDialog(getActivity());
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();
                        loadingDialog.setText("请稍等···");
                    }
                });
            }
        });
        // 下拉刷新链接
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down only stops the spinner; it does not reload the data.
                swipe_refresh_view.setRefreshing(false);
            }
        });
        // 上拉加载更多
        swipe_refresh_view.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pre-increment, so after page 1 the first load-more asks for page 2. It uses
                // mRecommendSelect, which is set only by a subscription load with work types or by
                // a successful search.
                presenter.loadRecommendPersonList(++page, mRecommendSelect);
            }
        });
    }

    @Override
    public void onLoadRecommendPersonSelected(final boolean isSuccess, final String errMessage, final RecommendSelect recommendSelect) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    // A load starts only when the subscription has at least one work type. It uses
                    // the current page, which is 1 on first creation.
                    if (recommendSelect != null && recommendSelect.getWork_type_list() != null && recommendSelect.getWork_type_list().size() != 0) {
                        // 加载后查找，避免用户体验不好
                        mRecommendSelect = recommendSelect;
                        // 加载已选订阅信息（主动刷新）
                        recommend_select_view.setListShowWorkType(recommendSelect);
                        // 搜索列表
                        presenter.loadRecommendPersonList(page, recommendSelect);
                    } else {
                        // 没有订阅信息
                        recommend_select_view.setListShowWorkType(null);
                    }
                } else {
                    Toast.makeText(getActivity(), StringUtil.isNotEmpty(errMessage) ? errMessage : "初始化失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDoRecommendPersonSelected(final boolean isSuccess, final String errMessage, final RecommendSelect recommendSelect) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    // Stores the subscription the server returned, so that load-more reuses it,
                    // then asks for the page that clickEnter reset to 1.
                    mRecommendSelect = recommendSelect;
                    // 加载已选订阅信息（主动刷新）
                    recommend_select_view.setListShowWorkType(recommendSelect);
                    // 搜索列表
                    presenter.loadRecommendPersonList(page, recommendSelect);
                } else {
                    // The dialog is closed here because, when the search fails, no list request
                    // follows to close it.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "查找失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResetSelected(final boolean isSuccess, final String errMessage) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before the result is checked, so it goes away on failure as
                // well.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (isSuccess) {
                    // 如果列表已经无人，就不刷新
                    if (listData.size() != 0) {
                        listData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // 加载已选订阅信息（主动刷新）
                    recommend_select_view.setListShowWorkType(null);
                } else {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLoadRecommendPersonList(final boolean isSuccess, final String errMessage, final ArrayList<HashMap<String, String>> recommendList) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setLoading(false) ends the load-more indicator for both success and failure.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                swipe_refresh_view.setLoading(false);
                if (isSuccess) {
                    if (recommendList != null) {
                        // A non-empty page is appended to the rows. An empty page shows no toast
                        // the first time; after that, every empty page shows the no-more toast and
                        // sets the item count to the row count plus one. isFirstCome is never set
                        // back to true.
                        if (recommendList.size() != 0) {
                            listData.addAll(recommendList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // 已经没有更多数据
                            if (!isFirstCome) {
                                Toast.makeText(getActivity(), "已没有更多信息", Toast.LENGTH_SHORT).show();
                                // For example, with 5 rows this sets 6, and that value stays
                                // because the update below only applies at 20 rows or more.
                                swipe_refresh_view.setItemCount(listData.size() + 1);
                            }
                            isFirstCome = false;
                        }

                        // 展示没有消息提示框
                        if (listData.size() == 0) {
                            listNotDataHintText.setVisibility(View.VISIBLE);
                        } else {
                            listNotDataHintText.setVisibility(View.GONE);
                        }
                        // 主动设置下载刷新的item数量
                        if (20 <= listData.size()) {
                            // At 20 or more rows, the swipe view's item count is set to the
                            // current row count.
                            swipe_refresh_view.setItemCount(listData.size());
                        }
                    } else {
                        // 按道理不会进
                        if (listData.size() == 0) {
                            listNotDataHintText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // On failure the rows are left unchanged, and the server's message is
                    // preferred over the default text.
                    Toast.makeText(getActivity(), StringUtil.isNotEmpty(errMessage) ? errMessage : "获取数据列表失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
