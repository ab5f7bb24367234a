/*
 * Shows the people who applied to one hiring post, in a pull-to-refresh list. On view creation and
 * on every pull, initData builds a JSON request from the user token, device id, hiring id and
 * filter type, runs it through DESHelp.enCodeECB with the application key, and posts it as
 * "GetHiringApplyList". The reply callback rebuilds data_list or queues a toast, and then posts
 * UPDATE_PAGE to the handler, which refreshes the adapter, stops the spinner and shows a
 * placeholder when nothing came back.
 */
package com.evvinex.youyouwork.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.adapter.ApplyInfoAdapter;
import com.evvinex.youyouwork.datamodle.ApplyUserData;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 工作详情的接单人员
 */
public class WorkPersonManageFragment extends Fragment{
	private View view;
	private TextView loading_text;
	private AtSwipeRefreshLayout fragment_work_swiperefresh;
	private ListView fragment_work_list;

	/**
	 * Message codes that the handler switches on; each value must differ from the others.
	 */
	private final int UPDATE_PAGE = 1;
	private final int CLOSE_SWIP = 2;
	
	private final int CHANGE_STATE = 27;
	/**
	 * Replaced by a new list on each successful load rather than cleared, so the adapter only sees
	 * new rows once UPDATE_PAGE passes the new reference to setData.
	 */
	private ArrayList<ApplyUserData> data_list = new ArrayList<ApplyUserData>();
	private ApplyInfoAdapter adapter;
	private final int SHOW_TOAST=159;
	private String hiringID="";// 当前招工ID
	private String personState = "";// 筛选条件
	private String workContent = "";
	private Activity context;

	/** Used by the system when it recreates the fragment; the values come back from the arguments. */
	public WorkPersonManageFragment() {
	}

	/**
	 * The values are kept both in fields and in the arguments bundle, so a fragment that the
	 * system rebuilds through the empty constructor can read them back.
	 */
	public WorkPersonManageFragment(Activity activity,String hiringID,String personState,String workContent) {
		this.context = activity;
		this.hiringID = hiringID;
		this.personState = personState;
		this.workContent = workContent;
		Bundle args = new Bundle();
		args.putString("hiringID", hiringID);
		args.putString("personState", personState);
		args.putString("workContent", workContent);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// context is null only on the empty-constructor path, and then all four values come from
		// the arguments.
		if (context == null) {
			context = getActivity();
			hiringID = getArguments().getString("hiringID");
			personState = getArguments().getString("personState");
			workContent = getArguments().getString("workContent");
		}
		view = inflater.inflate(R.layout.fragment_wrok_person, container, false);
		findviewID();
		initData();
		return view;
	}

	private void findviewID() {
		loading_text = (TextView) view.findViewById(R.id.loading_text);
		fragment_work_list = (ListView) view.findViewById(R.id.fragment_work_list);
		
		fragment_work_swiperefresh = (AtSwipeRefreshLayout) view.findViewById(R.id.fragment_work_swiperefresh);
		fragment_work_swiperefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
		adapter = new ApplyInfoAdapter(context, data_list, new mInterFace.AdapterClickItem() {
			
			@Override
			public void onclick(int position, String message) {
				// position indexes the current data_list, which is the same list last handed to
				// the adapter.
				new ApplyPageController().jumpPage(context, data_list.get(position).getHiringID(), data_list.get(position).getApplyID());
			}
		});
		fragment_work_list.setAdapter(adapter);
		listener();
	}

	private void listener() {
		fragment_work_swiperefresh.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
		});

	}

	/**
	 * Network replies reach the views only through this handler, which runs on the looper of the
	 * thread that created the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PAGE:
				adapter.setData(data_list);
				// Queued after the adapter update, so the refresh spinner stops once the rows have
				// been replaced.
				handler.sendEmptyMessage(CLOSE_SWIP);
				// A failed request keeps the previous list, so the placeholder reflects the last
				// successful load.
				if(data_list.size()<1){
					loading_text.setVisibility(View.VISIBLE);
					loading_text.setText("暂时还没有人参与到工作中...");
				}else{
					loading_text.setVisibility(View.GONE);
				}
				break;
			case CLOSE_SWIP://结束刷新进度条
				fragment_work_swiperefresh.setRefreshing(false);
				break;
			case SHOW_TOAST:
				try {
					String details = msg.getData().getString("data");
					Toast.makeText(context, details, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private void initData() {
		loading_text.setText("正在为您加载中...");
		// If building the JSON throws, an empty string is sent; if only the encoding throws, the
		// plain JSON text is sent.
		String sendmsg="";
		try {
			sendmsg = new JSONObject().put("token", LTYApplication.userToken)
					.put("deviceid", LTYApplication.userData.getDevice_id())
					.put("hiring_id", hiringID)
					.put("type", personState).toString();
			sendmsg=DESHelp.enCodeECB(LTYApplication.bDes_Key, sendmsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpDispose().yyHttpPost(context, true,LTYApplication.bDes_Key,LTYApplication.ipAdd_Main, "GetHiringApplyList", sendmsg, false, new HttpLib.httpInterface() {
			
			@Override
			public void httpReturn(JSONObject msg) {
				Log.e("", "GetHiringApplyList:" + msg.toString());
				// Only the exact string "true" counts as success; a missing or other state shows
				// the server message as a toast.
				if (msg.optString("state").equals("true")) {
					data_list = new ArrayList<ApplyUserData>();
					for (int i = 0; i < msg.optJSONArray("data").length(); i++) {
						data_list.add(new ApplyUserData(msg.optJSONArray("data").optJSONObject(i)));
					}
				} else {
					handler.sendMessage(ToastHelp.GetHandlerMsg(msg.optString("message"), SHOW_TOAST));
				}
				// Sent on both branches, so the spinner stops and the empty-text check runs even
				// when the request fails.
				handler.sendEmptyMessage(UPDATE_PAGE);
			}

			// Upload or download progress is ignored here.
			@Override
			public void httpProgress(int progressValue) {
			}
		});
	}
}
