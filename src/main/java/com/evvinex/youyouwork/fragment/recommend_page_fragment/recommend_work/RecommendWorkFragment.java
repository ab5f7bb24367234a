/*
 * Shows a job list filtered by the user's saved subscription and lets the user change or remove
 * that subscription. onCreateView builds the views, creates the RecommendWorkPresenter and asks it
 * for the saved selection. A non-empty selection is kept in mRecommendSelect and starts the list
 * request, whose rows are appended to listData behind the adapter. Entering a new selection
 * submits it first and reloads from page 1 on success, and scrolling to the end asks for the next
 * page. Each presenter callback is moved onto the UI thread and dropped once the fragment has no
 * activity.
 */
package com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_work;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.adapter.MainListAdapter_New;
import com.evvinex.youyouwork.help.ApplyPageController;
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

public class RecommendWorkFragment extends Fragment implements RecommendWorkContract.View {

    /**
     * Assigned twice during initData, once by the assignment there and once by setPresenter from
     * the presenter's constructor; both hold the same object.
     */
    private RecommendWorkContract.Presenter presenter;

    private RecommendSelectView recommend_select_view;
    private TextView listNotDataHintText;
    private ListView list_view;
    private SwipeRefreshView swipe_refresh_view;
    private MainListAdapter_New adapter;
    /**
     * Shared with the adapter by reference, so it is only cleared or appended in place and
     * followed by notifyDataSetChanged, never reassigned.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    /**
     * Page of the last list request: set back to 1 whenever the selection is submitted, reset or
     * reloaded, and pre-incremented on load more.
     */
    private int page = 1;
    private LoadingDialog loadingDialog;

    /**
     * Last selection accepted by a load or submit callback; every load-more request reuses it.
     */
    private RecommendSelect mRecommendSelect;

    /**
     * Stays true until the first empty page arrives, so an empty first result shows no "no more"
     * toast.
     */
    private boolean isFirstCome = true;

    /**
     * Forwards to the selection view, so it works only after onCreateView has created that view.
     */
    public void setCity(String ss, String cityCode) {
        recommend_select_view.setCity(ss, cityCode);
    }

    @Override
    public void setPresenter(RecommendWorkContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Restarts from page 1: clears the rows, then fetches the saved selection again, whose
     * callback reloads the list. The adapter is created in initData, so this needs onCreateView to
     * have run.
     */
    public void updateData() {
        page = 1;
        listData.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend_work, container, false);
        initView(rootView);
        // initData must come before loadData because it creates the presenter and, through it, the
        // model that every request uses.
        initData();
        loadData();
        setListener();
        return rootView;
    }

    private void initView(View rootView) {
        recommend_select_view = (RecommendSelectView) rootView.findViewById(R.id.recommend_select_view);
        listNotDataHintText = (TextView) rootView.findViewById(R.id.text_hint_to_list_data);
        list_view = (ListView) rootView.findViewById(R.id.recommend_work_list_view);
        swipe_refresh_view = (SwipeRefreshView) rootView.findViewById(R.id.swipe_refresh_view);
    }

    private void initData() {
        presenter = new RecommendWorkPresenter(this);
        presenter.initData(getActivity(), null);
        recommend_select_view.setRecommendWork(true);
        recommend_select_view.setEnterBtnText("开始找工作");
        recommend_select_view.setAddWorkTypeHintText("订阅工作类型");
        // The adapter gets the application's service location, and a tap on a row opens the apply
        // page for that row's id.
        adapter = new MainListAdapter_New(getActivity(), false, listData, new LatLng(LTYApplication.serviceLatLng.latitude, LTYApplication.serviceLatLng.longitude), new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int slope, String id) {
                new ApplyPageController().jumpPage(getActivity(), id, "");
            }
        });
        adapter.setShowCheckBtn(false);
        list_view.setAdapter(adapter);

        swipe_refresh_view.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Starts the refresh view's item count at 20, the same threshold onLoadRecommendWorkList
        // checks before it raises the count.
        swipe_refresh_view.setItemCount(20);
    }

    /**
     * presenter.loadData does nothing in RecommendWorkPresenter, so the real start is fetching the
     * saved selection. The shown work types stay empty until that answer arrives, and the dialog
     * shown here is dismissed by the selection or list callback.
     */
    private void loadData() {
        presenter.loadData();

        presenter.loadRecommendWorkSelected();
        recommend_select_view.setListShowWorkType(null);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        loadingDialog.setText("请稍等···");
    }

    private void setListener() {
        recommend_select_view.setOnSelectListener(new RecommendSelectView.OnRecommendSelectListener() {
            @Override
            public void clickEnter(final RecommendSelect recommendSelect) {
                // Posting puts the reset and the request on this thread's looper, so they run
                // after the listener call returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        listData.clear();
                        adapter.notifyDataSetChanged();

                        // The entered selection is not stored here; onDoRecommendWorkSelected
                        // stores the server's answer instead.
                        presenter.doRecommendWorkSelected(recommendSelect);

                        loadingDialog = new LoadingDialog(getActivity());
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                        loadingDialog.setText("请稍等···");
                    }
                });
            }

            @Override
            public void resetSelected(int slope) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears only the local rows and page; no request is sent and slope is not
                        // used.
                        page = 1;
                        listData.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void clearReset(final int slope) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // Rows are not cleared here; onResetSelected clears them only if the
                        // removal succeeds.
                        presenter.resetSelected(slope);

                        loadingDialog = new LoadingDialog(getActivity());
                        // Unlike the other loading dialogs, this one closes on a touch outside it.
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();
                        loadingDialog.setText("请稍等···");
                    }
                });
            }
        });

        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner and reloads nothing.
                swipe_refresh_view.setRefreshing(false);
            }
        });

        swipe_refresh_view.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pre-increments page, for example from 1 to 2 on the first load more, and
                // onLoadRecommendWorkList appends the result to the rows already shown.
                presenter.loadRecommendWorkList(++page, mRecommendSelect);
            }
        });
    }

    @Override
    public void onLoadRecommendWorkSelected(final boolean isSuccess, final String msg, final RecommendSelect recommendSelect) {
        // A detached fragment drops the answer. Otherwise the work moves to the UI thread, since
        // the presenter may call back from another thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    // Only a selection with at least one work type starts the list request, and
                    // the dialog then stays up until the list callback closes it. A null or empty
                    // selection closes it now.
                    if (recommendSelect != null && (recommendSelect.getWork_type_list() != null && recommendSelect.getWork_type_list().size() != 0)){
                        mRecommendSelect = recommendSelect;
                        recommend_select_view.setListShowWorkType(recommendSelect);
                        // page is 1 after start-up or updateData.
                        presenter.loadRecommendWorkList(page, recommendSelect);
                    } else {
                        recommend_select_view.setListShowWorkType(null);
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } else if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onDoRecommendWorkSelected(final boolean isSuccess, final String msg, final RecommendSelect recommendSelect) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    // Stores and shows the selection built from the server's response, not the
                    // object the user entered.
                    mRecommendSelect = recommendSelect;
                    recommend_select_view.setListShowWorkType(recommendSelect);
                    // A cleared selection has no work type list (RecommendSelect keeps it null): nothing to load.
                    if (recommendSelect.getWork_type_list() != null) presenter.loadRecommendWorkList(page, recommendSelect);
                    else if (loadingDialog != null) loadingDialog.dismiss();
                } else {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    // A failed submit leaves the list already cleared by clickEnter empty.
                    Toast.makeText(getActivity(), "查找失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResetSelected(final boolean isSuccess, final String msg) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog from clearReset is closed whether or not the removal succeeded.
                if (loadingDialog != null) loadingDialog.dismiss();
                if (isSuccess) {
                    // After a successful removal the rows are cleared only if there are any, and
                    // the shown work types are emptied.
                    if (listData.size() != 0) {
                        listData.clear();
                        adapter.notifyDataSetChanged();
                    }
                    recommend_select_view.setListShowWorkType(null);
                }
                else
                    Toast.makeText(getActivity(),"操作失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadRecommendWorkList(final boolean isSuccess, final String msg, final ArrayList<HashMap<String, String>> arrayList) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog and the load-more indicator are both closed before the result is
                // handled, so neither stays up after a failure.
                if (loadingDialog != null) loadingDialog.dismiss();
                swipe_refresh_view.setLoading(false);
                if (isSuccess) {
                    if (arrayList != null) {
                        if (arrayList.size() != 0) {
                            listData.addAll(arrayList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any empty page after the first means the end was reached, and the
                            // item count is set one past the row count, for example 31 for 30
                            // rows.
                            if (!isFirstCome) {
                                Toast.makeText(getActivity(), "已没有更多信息", Toast.LENGTH_SHORT).show();//没有更多数据
                                swipe_refresh_view.setItemCount(listData.size() + 1);
                            }
                            isFirstCome = false;
                        }
                        // The hint shows only when no rows are shown at all, whatever this page
                        // returned.
                        if (listData.size() != 0)
                            listNotDataHintText.setVisibility(View.GONE);
                        else
                            listNotDataHintText.setVisibility(View.VISIBLE);
                        // Once at least 20 rows are shown, the item count follows the row count,
                        // for example 40 after two full pages of 20.
                        if (20 <= listData.size()) {
                            swipe_refresh_view.setItemCount(listData.size());
                        }
                    } else if (listData.size() == 0) {//没有数据
                        listNotDataHintText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Shows the presenter's error text, or a fixed fallback when that text is
                    // empty.
                    Toast.makeText(getActivity(), StringUtil.isNotEmpty(msg) ? msg : "获取数据列表失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
