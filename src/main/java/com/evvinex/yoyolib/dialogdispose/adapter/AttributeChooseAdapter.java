/*
 * Backs a grid of toggleable attributes. Each row is a HashMap whose "attribute_name" is the cell
 * text and whose "ischoose" value "1" marks the row selected. A tap flips that value in the
 * adapter's list, reports the position and the whole list through clickListener, and redraws. The
 * cell views are cached in an addview holder stored as the view's tag.
 */
package com.evvinex.yoyolib.dialogdispose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.minterface.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeChooseAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();
	private Context context;
	private mInterFace.AdapterClick clickListener;

	public AttributeChooseAdapter(Context context,
			ArrayList<HashMap<String, String>> list,
			mInterFace.AdapterClick clickListener) {
		this.context = context;
		this.list_data = list;
		this.clickListener = clickListener;
	}

	/**
	 * 监听事件反映到动态加载数据
	 * **/
	public void setData(ArrayList<HashMap<String, String>> list) {
		// ArrayList.clone is shallow: the list is new, but its row maps are the caller's, so
		// toggles here also change the caller's maps.
		this.list_data = (ArrayList<HashMap<String, String>>) list.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list_data.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			addview sv = new addview();
			if (view == null) {
				view = inflater.inflate(R.layout.dialog_attribute_item, null);
				sv.attribute_item_bg = (LinearLayout) view
						.findViewById(R.id.attribute_item_bg);
				sv.attribute_item_tv = (TextView) view
						.findViewById(R.id.attribute_item_tv);
			} else {
				// A recycled view reuses the holder that was saved with setTag when the view was
				// first bound.
				sv = (addview) view.getTag();
			}
			try {
				final String  attribute = list_data.get(position).get(
						"attribute_name");
				// Only "1" counts as selected, so "-1", "0" or any other value draws the gray
				// style.
				final boolean ischoose = list_data.get(position).get(
						"ischoose").equals("1");
				if(ischoose){
					sv.attribute_item_bg.setBackgroundResource(R.drawable.blue_circle_radius);
					sv.attribute_item_tv.setTextColor(Color.parseColor("#38a0f5"));
				}else{
					sv.attribute_item_tv.setTextColor(Color.parseColor("#c3c3c3"));
					sv.attribute_item_bg.setBackgroundResource(R.drawable.gray_circle_radius);
				}
				sv.attribute_item_tv.setText(attribute);
				sv.attribute_item_bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ischoose was captured when the cell was bound. The value flips "1" to
						// "-1", and anything else to "1". notifyDataSetChanged rebinds the cell,
						// so the next tap sees the new value.
						list_data.get(position).put("ischoose", ischoose?"-1":"1");
						clickListener.onclick(position, list_data);
						notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setTag(sv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * A holder for one cell's background container and label, kept in the view tag so findViewById
	 * runs only on inflation.
	 */
	class addview {
		LinearLayout attribute_item_bg;
		TextView attribute_item_tv;
	}

}
