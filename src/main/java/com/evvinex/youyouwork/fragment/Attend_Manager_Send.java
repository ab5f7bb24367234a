/*
 * Shows the manager's published hirings with their attendance data and opens a per-hiring person
 * screen when a row is tapped. onCreateView inflates the layout, and findviewID wires the views,
 * builds the adapter over listData and starts the first load. Pull-to-refresh repeats the same
 * load. initData posts an encoded token and device-id request, rebuilds listData from the reply
 * and posts UPDATE_PAGE to the handler, plus SHOW_TOAST on failure. The handler pushes the list
 * into the adapter, toggles the empty hint and stops the refresh spinner.
 */
package com.evvinex.youyouwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evvinex.youyouwork.activity.ActivityAttendManagePerson;
import com.evvinex.youyouwork.adapter.AttendManageSendAdapter;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//已发布管理资源模块

public class Attend_Manager_Send extends Fragment{
	private View view;
	private TextView none_content_tv;//没有内容的提示
	private ListView sgin_send_listview;//列表
	private AttendManageSendAdapter adapter;//适配器
	private AtSwipeRefreshLayout SwipeRefresh_sgin_send;//自定义刷新
	private final int UPDATE_PAGE = 1;//更新页面
	private final int CLOSE_SWIP = 2;//关闭刷新
	private final int CHANGE_STATE = 27;
	private final int SHOW_TOAST = 159;//吐丝
	private final int UPDATE_CHOOSE = 3;//切换到选择的
	private final int UPDATE_CHANGE = 4;//切换到变更的
	private Context context;
	/**
	 * Each successful reply replaces this list rather than clearing it, and the handler hands the
	 * new list to the adapter through setData.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String,String>>();

	public Attend_Manager_Send() {
	}

	public Attend_Manager_Send(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-argument constructor leaves context null, so the host activity is used instead.
		// It must be set before findviewID builds the adapter with it.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_sgin_send, container, false);
		findviewID(view);
		return view;
	}
	
	//找到控件ID
	private void findviewID(View vio){
		none_content_tv = (TextView) vio.findViewById(R.id.none_content_tv);
		// The loading text stays visible until the first UPDATE_PAGE either hides it or switches
		// it to the no-content text.
		none_content_tv.setText("正在加载中...");
		sgin_send_listview = (ListView) vio.findViewById(R.id.sgin_send_listview);
		SwipeRefresh_sgin_send = (AtSwipeRefreshLayout) vio.findViewById(R.id.SwipeRefresh_sgin_send);
		SwipeRefresh_sgin_send.setColorScheme(android.R.color.holo_blue_bright,  
				android.R.color.holo_red_light,android.R.color.holo_green_light,  
				android.R.color.holo_orange_light); 
		// The adapter starts on the still-empty listData. The callback forwards the string the
		// adapter passes as the hiringId extra.
		adapter = new AttendManageSendAdapter(context, listData, new mInterFace.AdapterClickItem() {
			
			@Override
			public void onclick(int position, String mList) {
				try{
					Intent in = new Intent();
					in.setClass(context, ActivityAttendManagePerson.class);
					Bundle bundle = new Bundle();
					bundle.putString("hiringId", mList);
					in.putExtras(bundle);
					startActivity(in);
				}catch(Exception e){
					e.printStackTrace();
				}			
			}
		});
		sgin_send_listview.setAdapter(adapter);
		// The first load starts only after the adapter exists and is attached, so the handler's
		// setData always finds an adapter.
		initData();
		listener();
	}
	//监听方法
	private void listener(){
		SwipeRefresh_sgin_send.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}
	//消息处理机
	Handler handler = new Handler(){
		
		// Handler() binds to the looper of the thread that constructed the fragment, so view
		// changes requested from the network callback run here.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPDATE_PAGE:
				try{
					adapter.setData(listData);
					// A failed request also lands here with the previous listData, so the hint
					// follows the last loaded list. For example, two records hide the hint, while
					// an empty data array shows "没有相关内容".
					if(listData.size()>0){
						none_content_tv.setVisibility(View.GONE);
					}else{
						none_content_tv.setText("没有相关内容");
						none_content_tv.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// The spinner is stopped inside UPDATE_PAGE rather than by a separate message, so
				// it stops on both success and failure.
				try{
					SwipeRefresh_sgin_send.setRefreshing(false);
				}catch(Exception e){
					
				}
				break;
				case SHOW_TOAST:
					try{
						Toast.makeText(context, msg.getData().getString("data"),Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
			}
		};
	};
	
	
	//获取打卡列表
	private void initData(){
		String str = "";
		try {
			JSONObject send = new JSONObject();
			// The request body is a JSON object holding the user token and device id. It is DES
			// ECB encoded with the application key before posting.
			send.put("token", LTYApplication.userToken);
			send.put("deviceid", LTYApplication.userData.getDevice_id());
			str = send.toString();
			str = DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetHiringAttendInfo", str,false, new HttpLib.httpInterface() {
			
			@Override
			public void httpReturn(JSONObject code) {
				// state is compared as a string, so only the literal "true" counts as success.
				if(code.optString("state").equals("true")){
					// A fresh list is built for every reply, so rows from an earlier load never
					// mix with new ones. Each row copies six reply fields as strings, and
					// optString turns a missing field into an empty string.
					listData = new ArrayList<HashMap<String,String>>();
					JSONArray array = code.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("attendcount", array.optJSONObject(i).optString("attendcount"));
						map.put("hiring_id", array.optJSONObject(i).optString("hiring_id"));
						map.put("hiring_title", array.optJSONObject(i).optString("hiring_title"));
						map.put("manager_id", array.optJSONObject(i).optString("manager_id"));
						map.put("needattendcount", array.optJSONObject(i).optString("needattendcount"));
						map.put("update_time", array.optJSONObject(i).optString("update_time"));
						listData.add(map);
					}
				}else{
					// On failure the server message is toasted, and UPDATE_PAGE is still sent
					// below so the spinner stops.
					handler.sendMessage(ToastHelp.GetHandlerMsg(code.optString("message"), SHOW_TOAST));
				}
				handler.sendEmptyMessage(UPDATE_PAGE);
			}
			
			@Override
			public void httpProgress(int pro) {
				
			}
		});
	}
}
