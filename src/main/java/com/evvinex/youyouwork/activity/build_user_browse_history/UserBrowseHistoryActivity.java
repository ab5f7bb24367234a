/*
 * Shows the current user's browse history as a paged job list with pull-to-refresh and load-more
 * on scroll. initData creates the presenter, sets up the refresh colours and the adapter, adds a
 * footer and asks for page 0. setListener adds close, tap-to-retry and scroll paging. Each request
 * goes through loadListData, which clears canLoad, and onGetUserBrowseHistory sets it again, so
 * the refresh, retry and scroll triggers start nothing while a request is pending. They all share
 * the page field: refresh and retry reset it to 0, scrolling advances it, and a failed response
 * rolls it back.
 */
package com.evvinex.youyouwork.activity.build_user_browse_history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_main_page.HotWorkModel;
import com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment.WorkListAdapter;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_browse_history)
public class UserBrowseHistoryActivity extends
		BaseActivity implements UserBrowseHistoryContract.View {
	
	@ViewInject(R.id.history_list)
	private ListView history_list;
	
    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;
    @ViewInject(R.id.data_loading)
    private TextView data_loading;
    @ViewInject(R.id.load_error)
    private ImageView load_error;
    @ViewInject(R.id.load_progress)
    private ProgressBar load_progress;
    
    @ViewInject(R.id.first_mag)
    private RelativeLayout first_mag;
    
	@ViewInject(R.id.swipe_refresh_view)
	private AtSwipeRefreshLayout swipe_refresh_view;

	@ViewInject(R.id.close_this_page)
	private LinearLayout close_this_page;
	
	/**
	 * The adapter and the click handler both use workList; a refresh swaps in a new list, which is
	 * then handed to the adapter through updateData.
	 */
	private WorkListAdapter workListAdapter;
	private ArrayList<HotWorkModel> workList = new ArrayList<>();
	
	private UserBrowseHistoryContract.Presenter presenter;
	
	@Override
	protected void initView() {
		x.view().inject(activity);
	}

	/**
	 * loadfinish turns true when a page comes back empty and stops scroll paging; canLoad is false
	 * while a request is pending.
	 */
	private boolean loadfinish = false;
	private TextView footView;
	private boolean canLoad = true;
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		// the presenter registers itself through setPresenter
		new UserBrowseHistoryPresenter(this);
		// This creates the model, so it must run before the first loadListData, which calls into
		// the model.
		presenter.initData(activity, savedInstanceState);
		
		first_mag.setVisibility(View.GONE);
		swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		swipe_refresh_view
				.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// While a request is pending the pull is ignored; the pending response
						// stops the refresh indicator when it arrives.
						if (canLoad) {
							page = 0;
							loadListData();
						}
					}
				});
		
        workListAdapter = new WorkListAdapter(activity, workList, new mInterFace.AdapterClickItem() {
        	@Override
        	public void onclick(int work_id, String item_id) {
        		// The first callback argument is a position in workList, and the id of that item
        		// goes to the details screen as the job_id extra.
        		int hot_work_id = workList.get(work_id).id;
        		Intent it = new Intent();
        		it.setClass(activity, BuildJobDetailsActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putInt("job_id", hot_work_id);
        		it.putExtras(bundle);
        		startActivity(it);
				activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        	}
		});
        history_list.setAdapter(workListAdapter);
		
        // The footer is created before the first request because the response handler and the
        // scroll handler write its text.
        addListFoot();
        // Shows the full-screen loading overlay until the first response hides it or switches it
        // to the error state.
        setLoadStatus(0);
        loadListData();
	}

	@Override
	public void setPresenter(UserBrowseHistoryContract.Presenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	protected void loadData() {

	}

	@Override
	public void OveryWatchData(JSONObject jon) {
		
	}

	@Override
	protected void setListener() {
		close_this_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The error state asks the user to tap the screen; that reloads from page 0.
		loading_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (load_error.getVisibility() == View.VISIBLE && canLoad) {
					setLoadStatus(0);
					page = 0;
					loadListData();
				}
			}
		});
		history_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 当滚动状态发生变化时触发
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// 当滚动的时候触发
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// An empty list leaves the footer text alone, so the empty-history message stays
				// visible.
				if (workList.size() > 0) {
					// More data is assumed only when the list size is a whole multiple of the page
					// size; e.g. with a page size of 10, 20 items may have another page, while 17
					// means the last page was short.
					if (workList.size() % LTYApplication.pageSize == 0
							&& !loadfinish) {
						footView.setText("正在加载...");
						// totalItemCount includes the footer, so this fires once the footer is on
						// screen; canLoad stops repeated scroll callbacks from requesting the next
						// page twice.
						if (totalItemCount - (firstVisibleItem + visibleItemCount) < 1 && canLoad) {
							page += 1;
							loadListData();
						}
					} else {
						footView.setText("\u2014 没有更多了 \u2014");
					}

				}
			}

		});
		
	}
	private int page = 0;
	/**
	 * Every request goes through here so that canLoad is cleared before sending; only
	 * onGetUserBrowseHistory sets it again.
	 */
	private void loadListData() {
		canLoad = false;
		presenter.getUserBrowseHistory(page);
	}
	
    private void addListFoot(){
    	footView = new TextView(activity);
    	footView.setText("正在加载...");
    	footView.setGravity(Gravity.CENTER);
    	footView.setTextColor(Color.parseColor("#b1b1b1"));
    	footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    	footView.setBackgroundColor(Color.parseColor("#00000000"));
    	footView.setPadding(DeviceInfoHelp.dip2px(activity, 6),DeviceInfoHelp.dip2px(activity, 4),DeviceInfoHelp.dip2px(activity, 6),DeviceInfoHelp.dip2px(activity, 4));
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
    	footView.setLayoutParams(params);
    	history_list.addFooterView(footView);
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

    /**
     * Type 0 shows the spinner overlay, 1 hides the overlay and 2 shows the error image with a
     * tap-to-reload prompt; other values do nothing. Posting to the UI thread lets network
     * callbacks call it.
     */
    public void setLoadStatus(final int type){
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch(type){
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
	public void onGetUserBrowseHistory(boolean success, String message, final JSONObject result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is restored before any branch, so success and failure both allow the
				// next refresh, retry or scroll load.
				canLoad = true;
				swipe_refresh_view.setRefreshing(false);
				if (success) {
					// The reply counts as success only when its state reads as the text true;
					// otherwise its message is shown and the error overlay appears.
					if (result.optString("state").equals("true")) {
						JSONArray data = result.optJSONArray("data");
						
						// Page 0 means a first load or a refresh, so the earlier items are dropped
						// rather than appended to.
						if (page == 0) {
							workList = new ArrayList<>();
						}
						
						// An empty page ends paging; e.g. if page 3 returns no items, loadfinish
						// is set and scrolling no longer asks for page 4.
						if (data.length() < 1) {
							loadfinish = true;
							footView.setText("暂时没有浏览记录...");
						} else {
							loadfinish = false;
						}
						
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.optJSONObject(i);
							HotWorkModel workModel = new HotWorkModel(json);
							workList.add(workModel);
						}
						
						workListAdapter.updateData(workList);
						setLoadStatus(1);
					} else {
						// Undoes the increment made by the scroll handler, so the next attempt
						// asks for the same page again; page 0 stays at 0.
						if (page > 0) {
							page -= 1;
						}
						setLoadStatus(2);
						showToast(result.optString("message"));
					}
				} else {
					if (page > 0) {
						page -= 1;
					}
					setLoadStatus(2);
					showToast(message);
				}
			}
		});
	}

}
