/*
 * Shows the current user's ongoing and finished attendance records in a pull-to-refresh list.
 * Loading runs as a chain. initData posts an encrypted token and device id to GetWorkerAttendInfo
 * and replaces listData. Its callback then calls initDataFinished, which posts to
 * GetWorkerAttendInfoFinished, appends to the same list and sends UPDATE_PAGE. The handler then
 * gives listData to the adapter and stops the refresh spinner. Pull-to-refresh and an update_page
 * broadcast naming this class both restart the chain.
 */
package com.evvinex.youyouwork.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityAttendPage;
import com.evvinex.youyouwork.activity.Activity_Check_Attend;
import com.evvinex.youyouwork.adapter.AttendManageJoinAdapter;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attend_Manager_Join extends Fragment implements mInterFace.AppOverWatch{	
	private Context context;
	private View view;
	private TextView none_content_tv;
	private AtSwipeRefreshLayout SwipeRefresh_sgin_send;
	private ListView sgin_send_listview;
	private AttendManageJoinAdapter adapter;
	/**
	 * Message codes for the handler; only UPDATE_PAGE and SHOW_TOAST are acted on there.
	 */
	private final int UPDATE_PAGE=1,CLOSE_SWIP=2,CHANGE_STATE=27,SHOW_TOAST=159,UPDATE_CHOOSE=3,UPDATE_CHANGE=4;
	private ArrayList<HashMap<String, String>> listData=new ArrayList<>();

	/**
	 * Registered when the view is built and removed in onDestroy, so update_page broadcasts can
	 * reach this fragment.
	 */
	private final Watched watcher = new Watched();
	
	/**
	 * The given context is kept; the no-argument constructor leaves it null until onCreateView
	 * falls back to the host activity.
	 */
	public Attend_Manager_Join(Context con) {
		this.context=con;
	}
	
	public Attend_Manager_Join() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(context==null) context=getActivity();
		view = inflater.inflate(R.layout.fragment_sgin_send, container, false);
		findviewID(view);
		return view;
	}

	private void findviewID(View view) {
		watcher.addOverWatch(this);
		none_content_tv=(TextView) view.findViewById(R.id.none_content_tv);
		sgin_send_listview=(ListView) view.findViewById(R.id.sgin_send_listview);
		SwipeRefresh_sgin_send=(AtSwipeRefreshLayout) view.findViewById(R.id.SwipeRefresh_sgin_send);
		SwipeRefresh_sgin_send.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
		// The adapter reports a position and a type string. "1" opens ActivityAttendPage in hiring
		// mode with the row's apply and hiring ids; any other type opens Activity_Check_Attend in
		// watch mode with only the apply id. Both read listData at click time, so positions must
		// match the list last passed to the adapter.
		adapter=new AttendManageJoinAdapter(context,listData,new mInterFace.AdapterClickItem() {
			@Override
			public void onclick(int position, String type) {
				if(type.equals("1")){
					try {
						Intent in_jump=new Intent();
						in_jump.setClass(context, ActivityAttendPage.class);
						Bundle bundle_jump=new Bundle();
						bundle_jump.putBoolean("is_watch", false);
						bundle_jump.putString("apply_id", listData.get(position).get("apply_id"));
						bundle_jump.putBoolean("is_hiring", true);
						bundle_jump.putString("hiring_id",listData.get(position).get("hiring_id"));
						in_jump.putExtras(bundle_jump);
						startActivity(in_jump);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						Intent in_jump=new Intent();
						in_jump.setClass(context, Activity_Check_Attend.class);
						Bundle bundle_jump=new Bundle();
						bundle_jump.putString("apply_id", listData.get(position).get("apply_id"));
						bundle_jump.putBoolean("isWatch", true);
						in_jump.putExtras(bundle_jump);
						startActivity(in_jump);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		sgin_send_listview.setAdapter(adapter);
		// Loads data only after the adapter exists, because UPDATE_PAGE calls adapter.setData.
		initData();
		listener();
	}
	
	private void listener() {
		SwipeRefresh_sgin_send.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}
	
	//参与的
	private void initData() {
		JSONObject data_join_in = new JSONObject();
		// If building or encrypting the payload fails, the request is still sent with this empty
		// body.
		String remote_text="";
		try {
			data_join_in.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
			remote_text=DESHelp.enCodeECB(LTYApplication.bDes_Key, data_join_in.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetWorkerAttendInfo", remote_text, false, new HttpLib.httpInterface() {
			@Override
			public void httpReturn(JSONObject obj1) {
				// Replaces the list with a new one that starts with a header row of type "1",
				// followed by ongoing records as type "-1" rows. A failed state shows the server
				// message as a toast and leaves only the header.
				listData=new ArrayList<>();
				HashMap<String, String> hmData0=new HashMap<>();
				hmData0.put("type", "1");
				listData.add(hmData0);
				if(obj1.optString("state").equals("true")){
					JSONArray list = obj1.optJSONArray("data");
					for (int i = 0; i < list.length(); i++) {
						HashMap<String, String> hmData=new HashMap<>();
						hmData.put("type", "-1");
						hmData.put("apply_id", list.optJSONObject(i).optString("apply_id"));
						hmData.put("attend_end", list.optJSONObject(i).optString("attend_end"));
						hmData.put("attend_start", list.optJSONObject(i).optString("attend_start"));
						hmData.put("attendcount", list.optJSONObject(i).optString("attendcount"));
						hmData.put("avatar", list.optJSONObject(i).optString("avatar"));
						hmData.put("hascontract", list.optJSONObject(i).optString("hascontract"));
						hmData.put("hiring_id", list.optJSONObject(i).optString("hiring_id"));
						hmData.put("hiring_title", list.optJSONObject(i).optString("hiring_title"));
						hmData.put("manager_id", list.optJSONObject(i).optString("manager_id"));
						hmData.put("pre_accept_time", list.optJSONObject(i).optString("pre_accept_time"));
						hmData.put("worker_id", list.optJSONObject(i).optString("worker_id"));
						hmData.put("worker_name", list.optJSONObject(i).optString("worker_name"));
						listData.add(hmData);
					}
				}else{
					handler.sendMessage(ToastHelp.GetHandlerMsg(obj1.optString("message"), SHOW_TOAST));
				}
				// Always chained, even after a failure, so the finished section is appended to
				// this same list before the page refreshes.
				initDataFinished();
			}

			@Override
			public void httpProgress(int pro) {

			}
		});
	}
	
	private void initDataFinished(){
		JSONObject data_join_in = new JSONObject();
		String remote_text="";
		try {
			data_join_in.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
			remote_text=DESHelp.enCodeECB(LTYApplication.bDes_Key, data_join_in.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetWorkerAttendInfoFinished", remote_text, false, new HttpLib.httpInterface() {
			@Override
			public void httpReturn(JSONObject obj1) {
				// Appends header type "2" and finished rows of type "-2" after the ongoing
				// section; this must run after initData's callback, which created the list.
				HashMap<String, String> hmData0=new HashMap<>();
				hmData0.put("type", "2");
				listData.add(hmData0);
				if(obj1.optString("state").equals("true")){
					JSONArray list = obj1.optJSONArray("data");
					for (int i = 0; i < list.length(); i++) {
						HashMap<String, String> hmData=new HashMap<>();
						hmData.put("type", "-2");
						hmData.put("apply_id", list.optJSONObject(i).optString("apply_id"));
						hmData.put("attend_end", list.optJSONObject(i).optString("attend_end"));
						hmData.put("attend_start", list.optJSONObject(i).optString("attend_start"));
						hmData.put("attendcount", list.optJSONObject(i).optString("attendcount"));
						hmData.put("avatar", list.optJSONObject(i).optString("avatar"));
						hmData.put("hascontract", list.optJSONObject(i).optString("hascontract"));
						hmData.put("hiring_id", list.optJSONObject(i).optString("hiring_id"));
						hmData.put("hiring_title", list.optJSONObject(i).optString("hiring_title"));
						hmData.put("manager_id", list.optJSONObject(i).optString("manager_id"));
						hmData.put("pre_accept_time", list.optJSONObject(i).optString("pre_accept_time"));
						hmData.put("worker_id", list.optJSONObject(i).optString("worker_id"));
						hmData.put("worker_name", list.optJSONObject(i).optString("worker_name"));
						listData.add(hmData);
					}
				}else{
					handler.sendMessage(ToastHelp.GetHandlerMsg(obj1.optString("message"), SHOW_TOAST));
				}
				// Sent only after both sections are in listData, so the adapter receives the full
				// list in one update.
				handler.sendEmptyMessage(UPDATE_PAGE);
			}

			@Override
			public void httpProgress(int pro) {

			}
		});
	}
	
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the fragment; the network callbacks reach views only through it.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case UPDATE_PAGE:
				try {
					adapter.setData(listData);
					// Both callbacks add a header row, so by the time this runs the list has at
					// least two entries and the empty-content text is hidden.
					if(listData.size()>0){
						none_content_tv.setVisibility(View.GONE);
					}else{
						none_content_tv.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					SwipeRefresh_sgin_send.setRefreshing(false);
				} catch (Exception e) {
				}
				break;
			case SHOW_TOAST:
				try {
					// The toast text is read from the message bundle under the key "data".
					Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		Log.e("","Attend_Manager_Join_onDestroy");
		super.onDestroy();
		// Unregistered after super.onDestroy so the watcher stops calling update_page on a
		// destroyed fragment.
		watcher.removeOverWatch(this);
	}


	@Override
	public void update_page(String ActiveName) {
		// Reloads only when the broadcast names this class's simple name, Attend_Manager_Join.
		if(this.getClass().getSimpleName().equals(ActiveName)){
			initData();
		}
	}
	/**
	 * The other watcher callbacks are empty; this fragment reacts only to update_page.
	 */
	@Override
	public void OveryWatchData(JSONObject jsonObj) {

	}
	@Override
	public void quit_app() {

	}
	@Override
	public void receiverMsg(String msgData) {

	}
	
}
