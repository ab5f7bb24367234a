/*
 * Shows a paged, pull-to-refresh list of recommended work items and opens a detail screen for a
 * tapped row. onCreateView creates a RecommentWorkerFragmentPresenter, which registers itself back
 * through setPresenter, and asks it for page 0. Results come back through onGetRecommentWorkList,
 * which rebuilds or extends dataList and pushes it to the adapter. The refresh listener, the
 * scroll listener and the response handler share three fields: canRequest allows one list request
 * at a time, requestPage tracks the page being fetched, and loadfinish records that a page came
 * back empty.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment;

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
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details.RecommentDetailsActivity;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommentWorkerFragment extends Fragment implements mInterFace.AppOverWatch, RecommentWorkerFragmentContract.View {

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    protected Watched watcher = new Watched();
    private Activity activity;
    private Context context;
    private AtSwipeRefreshLayout swipe_refresh_view;
    private ListView recomment_list;
    private RecommentWorkerListAdapter adapter;
    /**
     * Zero-based page of the latest list request; 0 means the response replaces dataList rather
     * than extending it.
     */
    private int requestPage = 0;
    /**
     * False while a request started by loadListData is pending; onGetRecommentWorkList sets it
     * back to true after a success or a failure.
     */
    private boolean canRequest = true;
    /**
     * Set when a page returns no rows, which stops the scroll listener from asking for further
     * pages until a non-empty page arrives.
     */
    private boolean loadfinish = false;
    /**
     * Rows from every page fetched so far; replaced by a fresh list when page 0 returns.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<>();
    private RecommentWorkerFragmentContract.Presenter presenter;
    private View view;
    private LinearLayout loading_page;
    private ImageView load_error;
    private ProgressBar load_progress;
    private TextView data_loading;
    private TextView footView;

    public RecommentWorkerFragment() {

    }

    /**
     * context and activity are assigned here; with the no-argument constructor onCreateView takes them from the host.
     */
    public RecommentWorkerFragment(Activity context) {
        super();
        this.context = context;
        this.activity = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the host activity when the no-argument constructor was used.
        if (activity == null) {
            activity = getActivity();
            context = activity;
        }
        watcher.addOverWatch(this);
        view = inflater.inflate(R.layout.fragment_build_company_recomment, container, false);
        // The presenter constructor calls setPresenter on this fragment, so presenter is set by
        // the next line; initData must run before getRecommentWorkList because it creates the
        // model the request goes through.
        new RecommentWorkerFragmentPresenter(this);
        presenter.initData(context, savedInstanceState);
        // The first page is requested directly, not through loadListData, so canRequest stays true
        // during this request.
        presenter.getRecommentWorkList(requestPage);
        findviewID();
        setClickListener();
        return view;
    }

    private void findviewID() {
        loading_page = (LinearLayout) view.findViewById(R.id.loading_page);
        load_error = (ImageView) view.findViewById(R.id.load_error);
        load_progress = (ProgressBar) view.findViewById(R.id.load_progress);
        data_loading = (TextView) view.findViewById(R.id.data_loading);
        swipe_refresh_view = (AtSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_view);
        recomment_list = (ListView) view.findViewById(R.id.recomment_list);

        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0, and that response replaces the list. While a
                // request is pending the page is kept, since loadListData drops the refresh.
                if (canRequest) {
                    requestPage = 0;
                }
                loadListData();
            }
        });


        // A tapped row opens the detail screen with the id taken from that row's work_info object.
        adapter = new RecommentWorkerListAdapter(activity, dataList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(final int position, final String sign) {
                Intent intent = new Intent();
                intent.setClass(activity, RecommentDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("work_id", dataList.get(position).optJSONObject("work_info").optInt("id"));
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        recomment_list.setAdapter(adapter);

        addListFoot();
        recomment_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Another page is assumed to exist only when the row count is a whole multiple of
                // the page size; with a page size of 10, for example, 20 rows ask for more, while
                // 25 rows mean the last page was short and the end text is shown.
                if (dataList.size() > 0) {
                    if (dataList.size() % LTYApplication.pageSize == 0 && !loadfinish) {
                        footView.setText("正在加载...");
                        // totalItemCount includes the footer; with 21 items, firstVisibleItem 10
                        // and 6 visible, 5 remain below the screen, so the next page is requested.
                        if (((totalItemCount - (firstVisibleItem + visibleItemCount)) < 6 && canRequest)) {
                            // The page is advanced only when canRequest allows the request, so a
                            // scroll during a pending request does not skip a page.
                            requestPage += 1;
                            loadListData();
                        }
                    } else {
                        footView.setText("— 只有这些内容 —");
                    }
                }
            }
        });

        // The full-screen loading state stays until the first response reports success or failure.
        setLoadStatus(0);
    }

    private void setClickListener() {
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading page is visible in both the loading and the error state; tapping it
                // retries from page 0.
                requestPage = 0;
                loadListData();
            }
        });
    }

    @Override
    public void setPresenter(RecommentWorkerFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Posts to the UI thread, so callers may run on any thread.
     */
    public void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 0：加载中，1：加载完成，2：加载失败
     */
    public void setLoadStatus(final int status) {
        // Runs on the UI thread because it is called from the network response; any status other
        // than 0, 1 or 2 changes nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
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
    public void onDestroy() {
        // Matches the addOverWatch call in onCreateView.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }

    @Override
    public void onGetRecommentWorkList(final boolean isSuccess, final String message, final JSONObject result) {
        // Cleared before the UI work is posted, so a new request may start as soon as any
        // response, including a failure, arrives.
        canRequest = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh spinner whether the request succeeded or not.
                swipe_refresh_view.setRefreshing(false);
                if (isSuccess) {
                    // A successful response must also carry a state of true; otherwise its message
                    // is shown and the error state covers the list.
                    if (result.optString("state").equals("true")) {
                        JSONArray array = result.optJSONArray("data");
                        // For page 0 the rows replace the existing list instead of being appended.
                        if (requestPage==0)dataList=new ArrayList<>();
                        // An empty page marks the end of the data; on page 0 the footer says there
                        // is no content, on later pages that there is nothing more.
                        if (array.length() < 1) {
                            loadfinish = true;
                            if (requestPage == 0) {
                                footView.setText("— 暂时没有内容 —");
                            } else {
                                footView.setText("— 只有这些内容 —");
                            }
                        } else {
                            loadfinish = false;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj=array.optJSONObject(i);
                            dataList.add(obj);
                        }
                        // The adapter gets the current list object, which matters after page 0
                        // swapped in a new one.
                        adapter.updateData(dataList);
                        setLoadStatus(1);
                    } else {
                        showToast(result.optString("message"));
                        setLoadStatus(2);
                    }
                } else {
                    // result is null on this path, so only the message is used.
                    showToast(message);
                    setLoadStatus(2);
                }
            }
        });
    }

    @Override
    public void update_page(String org_type) {

    }

    @Override
    public void receiverMsg(String obj) {

    }

    /**
     * Lets one request run at a time; a call while one is pending only stops the refresh spinner,
     * so the pull gesture does not hang.
     */
    private void loadListData() {
        if (canRequest) {
            canRequest = false;
            presenter.getRecommentWorkList(requestPage);
        } else {
            swipe_refresh_view.setRefreshing(false);
        }
    }

    private void addListFoot() {
        // The scroll listener and the response handler later change this text to show loading, end
        // of data or no content.
        footView = new TextView(activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        footView.setLayoutParams(ll);
        recomment_list.addFooterView(footView);
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void quit_app() {

    }
}
