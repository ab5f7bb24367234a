/*
 * Shows the user's favorited jobs and passes a tapped job to ApplyPageController to open its page.
 * onCreateView makes sure a context exists, inflates the layout, wires the views and the refresh
 * listener, and starts initData. The reply for favorites of type "1" becomes CollectWorkData
 * entries. The handler creates the adapter on the first successful load, updates it on later
 * loads, toggles the empty image, toasts errors and stops the refresh spinner.
 */
package com.evvinex.youyouwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.adapter.CollectWorkAdapter;
import com.evvinex.youyouwork.datamodle.CollectWorkData;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectWorkFragment extends Fragment {
	private View view;
	private ListView collect_work_listview;
	private CollectWorkAdapter adapter;
	private ImageView none_content_img;
	private AtSwipeRefreshLayout SwipeRefresh_work_list;
	private final int SHOW_TOAST = 159;//吐丝
	private final int UPDATE_PAGE = 1;//刷新页面
	private final int CLOSE_SWIP = 2;//关闭刷新控件
	/**
	 * Each successful reply replaces this list. The click callback indexes this field, so it must
	 * stay in step with what the adapter shows.
	 */
	private ArrayList<CollectWorkData> list_data = new ArrayList<CollectWorkData>();
	private Context context;

	public CollectWorkFragment() {
	}

	public CollectWorkFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This covers the no-argument constructor. The context must be an Activity, because the
		// click callback casts it to one.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_collect_work, container, false);
		findviewID();
		initData();
		return view;
	}

	private void findviewID() {
		none_content_img = (ImageView) view.findViewById(R.id.none_content_img);
		collect_work_listview = (ListView) view.findViewById(R.id.collect_work_listview);
		SwipeRefresh_work_list = (AtSwipeRefreshLayout) view.findViewById(R.id.SwipeRefresh_woek_list);
		SwipeRefresh_work_list.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_red_light,android.R.color.holo_green_light,android.R.color.holo_orange_light); 
		// The empty image stays visible until a reply with at least one entry reaches UPDATE_PAGE.
		none_content_img.setVisibility(View.VISIBLE);
		listener();
	}

	/**
	 * 监听方法
	 */
	private void listener() {
		SwipeRefresh_work_list.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				try {
					Toast.makeText(context, msg.getData().getString("data"),Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_PAGE:
				// The first successful load creates and attaches the adapter, and later loads only
				// call setListData. An empty list shows the image either way.
				if (adapter == null) {
					if(list_data.size()<1){
						none_content_img.setVisibility(View.VISIBLE);
					}else{
						none_content_img.setVisibility(View.GONE);
					}
					adapter = new CollectWorkAdapter(context, list_data,LTYApplication.serviceLatLng,new mInterFace.AdapterClickItem() {

						@Override
						public void onclick(int position, String mList) {
							// Passes the host activity, the tapped job's work ID and an empty
							// string to ApplyPageController.jumpPage.
							new ApplyPageController().jumpPage((Activity)context,
									list_data.get(position).getWorkID(),"");
						}
					});
					collect_work_listview.setAdapter(adapter);
				} else {
					if(list_data.size()<1){
						none_content_img.setVisibility(View.VISIBLE);
					}else{
						none_content_img.setVisibility(View.GONE);
					}
					adapter.setListData(list_data);
				}
				break;
			case CLOSE_SWIP:
				SwipeRefresh_work_list.setRefreshing(false);
				break;
			}
		};
	};
	/***
	 * 获取收藏工作列表
	 */
	private void initData() {
		String str = "";
		try {
			
			JSONObject send = new JSONObject();
			send.put("token", LTYApplication.userToken);
			send.put("deviceid", LTYApplication.userData.getDevice_id());
			// Type "1" asks GetFavoritesList for favorited jobs; the people list sends "2" to the
			// same endpoint.
			send.put("type", "1");
			str = send.toString();
			str = DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key,
				LTYApplication.ipAdd_Main, "GetFavoritesList", str, false,
				new HttpLib.httpInterface() {

					@Override
					public void httpReturn(JSONObject code) {
						Log.e("", "GetFavoritesList:" + code.toString());
						if (code.optString("state").equals("true")) {

							list_data = new ArrayList<CollectWorkData>();
							// Each element of the data array becomes one CollectWorkData. Two
							// elements give two rows and hide the empty image.
							for (int i = 0; i < code.optJSONArray("data").length(); i++) {
								list_data.add(new CollectWorkData(code.optJSONArray("data").optJSONObject(i)));
							}
							// UPDATE_PAGE is sent only on success, so a failed reply keeps the
							// previous list and only toasts the server message.
							handler.sendEmptyMessage(UPDATE_PAGE);
						} else {
							handler.sendMessage(ToastHelp.GetHandlerMsg(
									code.optString("message"), SHOW_TOAST));
						}
						// CLOSE_SWIP is sent on both paths, so the refresh spinner stops whether
						// or not the request succeeded.
						handler.sendEmptyMessage(CLOSE_SWIP);// 关闭刷新控件
					}

					@Override
					public void httpProgress(int arg0) {

					}
				});

	}

}
