/*
 * Binds a list of WorkMessageData entries to ListView rows, one inflated adapter_msg_item row per
 * entry. Each row is reused through a holder stored in the view's tag. setListData swaps the
 * backing list and triggers a redraw, after which getCount and getView read the new list. A row
 * shows an unread marker, a title, a preview text and a date, and a tap on its background reports
 * the row's position to the AdapterClickItem given at construction. Exceptions while binding are
 * printed, and the row is returned as far as it was filled.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.WorkMessageData;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater infl;
	private mInterFace.AdapterClickItem itemClick;

	/**
	 * Held by reference; getCount calls size() on it directly, so it must not be null whenever the
	 * list asks for its count.
	 */
	private ArrayList<WorkMessageData> list_data;

	/**
	 * Replaces the reference and calls notifyDataSetChanged so the attached list asks again for
	 * the count and rows; edits made to the same list object also need this call before they show.
	 */
	public void setListData(ArrayList<WorkMessageData> data)
	{
		list_data=data;
		
		notifyDataSetChanged();
	}
	
	public MessageAdapter(
			Context context,
			ArrayList<WorkMessageData> list_data,mInterFace.AdapterClickItem itemClick) {
		this.context = context;
		this.list_data = list_data;
		this.itemClick=itemClick;
		infl = LayoutInflater.from(context);
			
	}


	@Override
	public int getCount() {

		return list_data.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the WorkMessageData entry.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		try {
			
			// Holder whose child views are looked up once when the row is inflated and then read
			// back from the tag when the list hands the row in again.
			addview adv;
			if (convertView == null) {
				adv = new addview();
				convertView = infl.inflate(R.layout.adapter_msg_item, null);

				adv.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
				adv.msg_content = (TextView) convertView
						.findViewById(R.id.msg_content);
				adv.msg_date = (TextView) convertView.findViewById(R.id.msg_date);
				adv.msg_face = (ImageView) convertView.findViewById(R.id.msg_face);
				adv.msg_bg = (LinearLayout) convertView.findViewById(R.id.msg_bg);
				adv.unread_msg=(ImageView) convertView.findViewById(R.id.unread_msg);
				convertView.setTag(adv);
			} else {
				adv = (addview) convertView.getTag();
			}

			try {
				
				// Both branches set visibility because a recycled row may still show the marker
				// from an earlier entry; INVISIBLE keeps the marker's space so the layout does not
				// shift.
				if(list_data.get(position).UnRead)
				{
					adv.unread_msg.setVisibility(View.VISIBLE);
				}else
				{
					adv.unread_msg.setVisibility(View.INVISIBLE);
				}
				
				WorkMessageData s = list_data.get(position);
				
				// msgType "6" gets a fixed title instead of hiringTitle; a null msgType throws
				// into the inner catch, leaving title, content, date and tap listener as the
				// recycled row had them.
				if(s.msgType.equals("6"))
				{
					adv.msg_title.setText("工作匹配信息");
				}else
				{
					adv.msg_title.setText(s.hiringTitle);
				}
				
				String msgcontent="";
				
				// Falls back to desc when msgContent is null, empty or whitespace only; e.g. "  "
				// trims to length 0, so desc is shown.
				if(s.msgContent!=null && s.msgContent.trim().length()>0)
				{
					msgcontent=s.msgContent;
				}else
				{
					msgcontent=s.desc;
				}

				
				adv.msg_content.setText(msgcontent);

				// Every "/" in addTime becomes "-", so "a/b/c" shows as "a-b-c"; a null addTime
				// throws into the inner catch.
				adv.msg_date.setText(s.addTime.replace("/", "-"));
				
				// A new listener is set on each bind so a recycled row reports the position it now
				// shows; the second argument is always an empty string.
				adv.msg_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						itemClick.onclick(position, "");
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class addview {
		TextView msg_title;
		TextView msg_content, msg_date;
		ImageView msg_face,unread_msg;
		LinearLayout msg_bg;
	}

	/**
	 * Builds a horizontal strip holding an icon from res and the text info with a leading space,
	 * appends it to lay, and returns the TextView. The icon is 14 by 14, the strip is 18 high with
	 * a right margin of 15, all passed through DeviceInfoHelp.dip2px. The text is drawn in a fixed
	 * blue at 13 dip.
	 */
	private TextView addOneType(LinearLayout lay, int res, String info) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				DeviceInfoHelp.dip2px(context, 18.0f));
		lp.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 15.0f), 0);
		layout.setLayoutParams(lp);

		ImageView imgicon = new ImageView(context);
		imgicon.setBackgroundResource(res);
		imgicon.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfoHelp
				.dip2px(context, 14.0f), DeviceInfoHelp.dip2px(context, 14.0f)));

		TextView tv = new TextView(context);
		tv.setText(" " + info);
		tv.setTextColor(Color.parseColor("#37a2f2"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		layout.addView(imgicon);
		layout.addView(tv);

		lay.addView(layout);

		return tv;

	}

}
