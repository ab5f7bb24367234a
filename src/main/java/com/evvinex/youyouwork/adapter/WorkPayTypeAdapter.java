/*
 * Lists the entries of the shared LTYApplication.work_days_type JSON array as selectable rows.
 * Each row's label comes from DataHelp, which maps the entry's "dict_id". The constructor
 * preselects the row whose "dict_id" equals the given choose_type. A tap moves the highlight,
 * redraws and reports that row's "dict_id". Unlike WorkContentAdapter, nothing is reported until
 * the user taps.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.mInterFace;

public class WorkPayTypeAdapter extends BaseAdapter{
	private Context context;
	private int choose = 0;
	private mInterFace.AdapterClickItem click_item;
	private String choose_type;
	public WorkPayTypeAdapter(Context context,String choose_type, mInterFace.AdapterClickItem click_item) {
		this.context = context;
		this.click_item = click_item;
		this.choose_type = choose_type;
		infl = LayoutInflater.from(context);
		// Scans every entry so that the last matching one wins. If choose_type matches nothing,
		// including when it is null, choose stays 0.
		for(int i=0;i<LTYApplication.work_days_type.length();i++){
			if(LTYApplication.work_days_type.optJSONObject(i).optString("dict_id").equals(choose_type))
				choose = i;
		}
	}

	@Override
	public int getCount() {
		return LTYApplication.work_days_type.length();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	private LayoutInflater infl = null;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			addview item;
			if (view == null) {
				item = new addview();
				view = infl.inflate(R.layout.select_work_contnet_item, null);
				
				item.work_contnet_bg = (LinearLayout) view.findViewById(R.id.work_contnet_bg);
				item.work_contnet_dot = (ImageView) view.findViewById(R.id.work_contnet_dot);
				item.work_contnet_name = (TextView) view.findViewById(R.id.work_contnet_name);
				view.setTag(item);
			}else{
				item = (addview) view.getTag();
			}
			try {
				// The raw "dict_id" goes through disposeNullData and then queryPayTypeToString to
				// give the label, so the text depends on DataHelp's mapping and not on a field of
				// the JSON.
				item.work_contnet_name.setText(""+DataHelp.queryPayTypeToString(DataHelp.disposeNullData(LTYApplication.work_days_type.optJSONObject(position).optString("dict_id"))));
				// All three visual properties are set in both branches so that recycled views drop
				// any earlier highlight.
				if(choose == position){
					item.work_contnet_bg.setBackgroundColor(Color.parseColor("#EEEEEE"));
					item.work_contnet_dot.setVisibility(View.VISIBLE);
					item.work_contnet_name.setTextColor(Color.parseColor("#37a2f2"));
				}else{
					item.work_contnet_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
					item.work_contnet_dot.setVisibility(View.INVISIBLE);
					item.work_contnet_name.setTextColor(Color.parseColor("#333333"));
				}
				item.work_contnet_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Setting choose before the redraw moves the highlight. The callback gets
						// the tapped entry's "dict_id".
						choose = position;
						notifyDataSetChanged();
						click_item.onclick(position, LTYApplication.work_days_type.optJSONObject(position).optString("dict_id"));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class addview{
		LinearLayout work_contnet_bg;
		TextView work_contnet_name;
		ImageView work_contnet_dot;
	}
}
