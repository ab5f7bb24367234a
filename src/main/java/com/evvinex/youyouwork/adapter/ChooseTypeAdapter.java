/*
 * Adapts a list of string maps into rows, each drawn in one of two styles depending on the row's
 * "level" value, with one row at a time marked as chosen. The chosen index lives in a single field
 * that getView reads. A tap on a row, setChooseIndex and setChoose all write that field and call
 * notifyDataSetChanged, so every visible row is redrawn against the new index. Taps and setChoose
 * also pass the position and the row's "Id" value to the callback given at construction.
 */
package com.evvinex.youyouwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.HashMap;
import java.util.List;

public class ChooseTypeAdapter extends BaseAdapter {

	private mInterFace.AdapterClickItem click_item;
	private LayoutInflater infl = null;
	private List<HashMap<String,String>> data_list;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is drawn as chosen before any
	 * tap. A value outside 0..count-1 highlights no row.
	 */
	private int choose=0;
	public ChooseTypeAdapter(Context context,List<HashMap<String,String>> list_data, mInterFace.AdapterClickItem click_item) {
		this.click_item=click_item;
		data_list=list_data;
		infl = LayoutInflater.from(context);
	}
	/**
	 * Moves the highlight and redraws without reporting to the callback, unlike setChoose.
	 */
	public void setChooseIndex(int i){
		choose=i;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data_list.size();
	}

	@Override
	public Object getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView( final  int  pos, View convertView, ViewGroup parent) {
		addview holder;
		try {
			// Inflation and view lookups happen only for a new row; a recycled view reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new addview();
				convertView = infl.inflate(
						R.layout.adapter_choose_type,
						null);
				holder.work_type_bg= (LinearLayout) convertView
						.findViewById(R.id.work_type_bg);
				holder.work_type_name= (TextView) convertView
						.findViewById(R.id.work_type_name);
				holder.choose_item_img= (View) convertView
						.findViewById(R.id.choose_item_img);
				holder.work_type_bg2= (LinearLayout) convertView
						.findViewById(R.id.work_type_bg2);
				holder.work_type_name2= (Button) convertView
						.findViewById(R.id.work_type_name2);
				convertView.setTag(holder);
			} else {
				holder = (addview) convertView.getTag();
			}
			try
			{
				// Only a "level" equal to the string "1" selects the first style; any other value,
				// including a missing key, selects the button style. Both groups are set
				// explicitly, because a recycled view may have last shown the other style.
				if("1".equals(data_list.get(pos).get("level"))){
					holder.work_type_bg2.setVisibility(View.GONE);
					holder.work_type_bg.setVisibility(View.VISIBLE);
					// The row is first reset to its unchosen look so a recycled view that was
					// highlighted earlier loses it; the choose == pos check then overrides.
					holder.choose_item_img.setVisibility(View.INVISIBLE);
					holder.work_type_name.setText(""+data_list.get(pos).get("name"));
					holder.work_type_name.setTextColor(Color.parseColor("#999999"));

					if(choose == pos)
					{
						holder.choose_item_img.setVisibility(View.VISIBLE);
						holder.work_type_name.setTextColor(Color.parseColor("#333333"));
					}
					// A new listener is set on every bind so the captured pos matches the row the
					// recycled view now shows.
					holder.work_type_bg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index is stored before notifying so the redraw highlights the
							// tapped row; the callback runs last.
							choose=pos;
							notifyDataSetChanged();
							click_item.onclick(pos,data_list.get(pos).get("Id"));
						}
					});
				}else{
					holder.work_type_bg2.setVisibility(View.VISIBLE);
					holder.work_type_bg.setVisibility(View.GONE);
					holder.work_type_name2.setText(""+data_list.get(pos).get("name"));
					holder.work_type_name2.setTextColor(Color.parseColor("#999999"));
					// The background is reset as well as the color, for the same recycling reason.
					holder.work_type_name2.setBackgroundResource(R.drawable.bg_choose_type_btn1);
					if(choose == pos)
					{
						holder.work_type_name2.setTextColor(Color.parseColor("#399ff1"));
						holder.work_type_name2.setBackgroundResource(R.drawable.bg_choose_type_btn11);
					}
					holder.work_type_name2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							choose=pos;
							notifyDataSetChanged();
							click_item.onclick(pos,data_list.get(pos).get("Id"));
						}
					});
				}

			}catch (Exception e)
			{
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * Stores the index and redraws before looking up the row, so an index outside the list throws
	 * from data_list.get(i) only after the highlight has already moved.
	 */
	public void setChoose(int i){
		choose=i;
		notifyDataSetChanged();
		click_item.onclick(i,data_list.get(i).get("Id"));
    }

	/**
	 * Holder kept in each row's tag. It holds both style groups, since either may be shown on a
	 * recycled view.
	 */
	class addview {
		LinearLayout work_type_bg,work_type_bg2;
		TextView work_type_name;
		View choose_item_img;
		Button work_type_name2;
	}
}
