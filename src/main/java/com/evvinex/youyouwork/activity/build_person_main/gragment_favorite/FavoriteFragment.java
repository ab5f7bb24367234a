/*
 * Shows the user's favorited jobs in a paged list that supports pull-to-refresh, loading more on
 * scroll, and swipe-to-delete. The fragment is the view for a presenter it creates in
 * onCreateView. Requests go out through loadListData or presenter.removeFavrites, and results come
 * back in onLoadFavorites and onRemoveFavrites, which post their UI work with runOnUiThread. The
 * canLoad flag allows only one list request at a time, loadPage holds the page to fetch next, and
 * loadfinish stops paging once a short or empty page arrives. A loading panel switches between
 * loading, loaded and error states, and tapping it in the error state retries the load.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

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
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment implements mInterFace.AppOverWatch, FavoriteFragmentContract.View {

    private View view;
    private LinearLayout loading_page, main_page;
    private ImageView load_error;
    private ProgressBar load_progress;
    private TextView load_tv, footView;
    private AtSwipeRefreshLayout swipe_refresh_view;
    private ListView favorites_list;
    /**
     * Holds the swipe rows that are currently open. It is shared with the adapter so that opening
     * one row closes the others and starting a scroll closes them all.
     */
    private Set<SwipeListLayout> sets = new HashSet<>();
    /**
     * loadfinish becomes true once a page returns fewer items than a full page. canLoad is false
     * while a list request is in flight and is set back to true only in onLoadFavorites.
     */
    private boolean loadfinish = false, canLoad = true;
    /**
     * Zero-based page index passed to loadFavorites. It is reset to 0 on refresh and after a
     * delete, and increased by one when scrolling reaches the footer.
     */
    private int loadPage = 0;
    private FavoritesListAdapter favoritesListAdapter;
    /**
     * The same list object is handed to the adapter. On page 0, onLoadFavorites replaces it with a
     * new list and passes that list to the adapter through updateData.
     */
    private ArrayList<FavoritesWorkModel> favoritesList = new ArrayList<>(); //收藏列表数组

    private Context context;
    private Activity activity;
    private FavoriteFragmentContract.Presenter presenter;

    /**
     * Leaves activity and context null; onCreateView fills both from getActivity().
     */
    public FavoriteFragment() {
    }

    /**
     * activity and context are assigned here, or from getActivity() in onCreateView when the
     * system recreates the fragment. Every UI post in this class goes through
     * activity.runOnUiThread.
     */
    public FavoriteFragment(Activity act) {
        activity = act;

        context = act;
    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void update_page(String page) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_build_person_favorite, null);
        if (activity == null) {
            activity = getActivity();
            context = activity;
        }

        // The presenter's constructor calls setPresenter back on this fragment. initData must run
        // before any load because it creates the model that loadFavorites and removeFavrites use.
        presenter = new FavoriteFragmentPresenter(this);
        presenter.initData(context, savedInstanceState);

        // Views and the adapter must exist before setLoadStatus and the first load, because both
        // callbacks touch them.
        finviewById();
        // Shows the loading panel, then requests loadPage, which is still 0 at this point.
        setLoadStatus(0);
        loadListData();
        return view;
    }

    private void finviewById() {
        loading_page = (LinearLayout) view.findViewById(R.id.loading_page);
        main_page = (LinearLayout) view.findViewById(R.id.main_page);
        load_error =  (ImageView) view.findViewById(R.id.load_error);
        load_progress = (ProgressBar) view.findViewById(R.id.load_progress);
        load_tv = (TextView) view.findViewById(R.id.load_tv);
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only while the error icon is showing (after setLoadStatus(2)) and
                // no request is pending. Taps during loading do nothing.
                if (load_error.getVisibility() == View.VISIBLE && canLoad) {
                    setLoadStatus(0);
                    loadListData();
                }
            }
        });
        favorites_list = view.findViewById(R.id.favorites_list);

        swipe_refresh_view = view.findViewById(R.id.swipe_refresh_view);//刷新
        //设置刷新时动画的颜色，可以设置4个
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0. If a request is already pending, the gesture does
                // nothing.
                if(canLoad) {
                    loadPage = 0;
                    loadListData();
                }
            }
        });

        // A fresh list is created before the adapter so that the fragment and the adapter share
        // the same instance.
        favoritesList = new ArrayList<>();
        favoritesListAdapter = new FavoritesListAdapter(activity, favoritesList, sets, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String action_txt) {
                // The adapter sends "delete" from a row's delete button and "" from its check
                // button. Delete passes the favorite record's id, while the detail path passes
                // work_id as "job_id".
                if(action_txt.equals("delete")) {
                    presenter.removeFavrites(favoritesList.get(position).id);
                }else {//进入详情
                    int work_id = favoritesList.get(position).work_id;
                    Intent intent = new Intent();
                    intent.setClass(activity, BuildJobDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("job_id", work_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Applies the custom enter and exit animation right after the detail activity
                    // starts.
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }
        });
        favorites_list.setAdapter(favoritesListAdapter);
        favorites_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
                // When the user starts dragging the list, every open swipe row is closed and
                // removed from sets.
                if (i == SCROLL_STATE_TOUCH_SCROLL) {//滚动时，缩回修改状态
                    if (sets.size() > 0) {
                        for (SwipeListLayout s : sets) {
                            s.setStatus(SwipeListLayout.Status.Close, true);
                            sets.remove(s);
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More pages are assumed only while the list size is an exact multiple of pageSize
                // and loadfinish is false. Example with pageSize 10: 20 items plus the footer give
                // totalItemCount 21. With firstVisibleItem 13 and visibleItemCount 8, lastIndex is
                // 21 - 21 = 0, so page loadPage + 1 is requested.
                if(favoritesList.size()  > 0) {
                    if ((favoritesList.size() % LTYApplication.pageSize == 0) && !loadfinish) {
                        footView.setText("正在加载...");
                        // Counts the rows below the visible window, footer included. A value under
                        // 1 means the footer is on screen.
                        int lastIndex = totalItemCount - (firstVisibleItem + visibleItemCount);
                        if (lastIndex < 1 && canLoad) {
                            // The page number advances before the request. canLoad stops repeated
                            // scroll events from firing again until onLoadFavorites resets it.
                            loadPage = loadPage + 1;
                            loadListData();
                        }
                    } else {
                        footView.setText("— 您只有这些收藏 —");
                    }
                }
            }
        });
        addListFoot();
    }

    /**
     * 加载收藏列表
     */
    private void loadListData() {
        // Drops the call if a request is pending. The flag is cleared only in onLoadFavorites, so
        // the reload after a delete is also dropped while a load is still running.
        if(canLoad) {
            canLoad = false;
            presenter.loadFavorites(loadPage);
        }
    }

    @Override
    public void setPresenter(FavoriteFragmentContract.Presenter presenter) {
        // Called from FavoriteFragmentPresenter's constructor.
        this.presenter = presenter;
    }

    @Override
    public void onLoadFavorites(boolean success, String errormsg, JSONObject obj) {
        // Reset on the calling thread before the UI post, for both success and failure, so a new
        // load can start before the list is redrawn.
        canLoad = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    swipe_refresh_view.setRefreshing(false);
                    // The server status is compared with the string "true". Anything else shows
                    // the server message and the error panel.
                    if (obj.optString("state").equals("true")) {
                        JSONArray data_array = obj.optJSONArray("data");
                        // Page 0 starts a new list; later pages are appended to it.
                        if (loadPage == 0) favoritesList = new ArrayList<>();
                        //判断是否加载完成
                        if(data_array.length() < 1) {
                            // An empty page ends paging and sets the footer to the no-favorites
                            // text.
                            loadfinish = true;
                            footView.setText("— 您暂时没有收藏 —");
                        }else if (data_array.length() % LTYApplication.pageSize != 0) {
                            // A page whose length is not a multiple of pageSize is treated as the
                            // last one. For example, with pageSize 10, 7 items set loadfinish to
                            // true, while exactly 10 items keep paging open.
                            loadfinish = true;
                            footView.setText("— 您只有这些收藏 —");
                        }else {
                            loadfinish = false;
                        }
                        //数据填充
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject work_info = data_array.optJSONObject(i);
                            FavoritesWorkModel favoritesWorkModel = new FavoritesWorkModel(work_info);
                            favoritesList.add(favoritesWorkModel);
                        }
                        // The adapter takes the list reference, so after a page-0 reset it points
                        // at the new list.
                        favoritesListAdapter.updateData(favoritesList);
                        setLoadStatus(1);
                    } else {
                        showToast(obj.optString("message"));
                        // Failure branches leave favoritesList unchanged and switch to the error
                        // panel.
                        setLoadStatus(2);
                    }
                } else {
                    showToast(errormsg);
                    setLoadStatus(2);
                }
            }
        });
    }

    @Override
    public void onRemoveFavrites(boolean success, String errormsg, JSONObject obj) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    if (obj.optString("state").equals("true")) {
                        // A successful delete reloads from page 0 instead of removing the row
                        // locally.
                        loadPage = 0;
                        loadListData();
                    } else {
                        showToast("操作失败" + obj.optString("message"));
                    }
                } else {
                    showToast("操作失败" + errormsg);
                }
            }
        });
    }

    /**
     * 页面加载状态
     * @param status 0:加载；1：加载完成：2：加载错误
     */
    public void setLoadStatus(int status) {
        // Posted to the UI thread so it can be called from network callbacks. A status other than
        // 0, 1 or 2 changes nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 0:
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        load_tv.setText("正在努力加载中");
                        break;
                    case 1:
                        loading_page.setVisibility(View.GONE);
                        break;
                    case 2:
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.GONE);
                        load_error.setVisibility(View.VISIBLE);
                        load_tv.setText("点击屏幕重新加载");
                        break;
                }
            }
        });
    }

    /**
     * 输出提示信息
     * @param msg
     */
    public void showToast(String msg) {
        // Also posted to the UI thread, so callers on any thread can show a message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    /**
     * Builds the list footer whose text onScroll and onLoadFavorites later switch between loading
     * and end-of-list messages.
     */
    private void addListFoot() {
        footView = new TextView(activity);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));//设置字体颜色
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);//设置字体大小
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        footView.setLayoutParams(vlp);
        favorites_list.addFooterView(footView);
    }
}
