/*
 * Lists the children of one category in the shared LTYApplication.work_type JSON array, the
 * "childs" array of entry choose_type, labelled by each child's "intro". One row at a time is
 * highlighted. The constructor at once reports child 0's "dict_id" to the callback, so the
 * listener knows the default choice before any tap. A tap moves the highlight, redraws and reports
 * the tapped child's "dict_id".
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
import com.evvinex.youyouwork.mInterFace;

public class WorkContentAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Index of the highlighted child. It starts at 0, which matches the selection reported from
	 * the constructor.
	 */
	private int choose = 0;
	private int choose_type;
	private mInterFace.AdapterClickItem click_item;
	public WorkContentAdapter(Context context, int choose_type, mInterFace.AdapterClickItem click_item) {
		this.context = context;
		this.click_item = click_item;
		this.choose_type = choose_type;
		infl = LayoutInflater.from(context);
		// work_type must already be loaded, and choose_type must index an entry with a non-empty
		// "childs" array. This call is not wrapped in a try block.
		if(click_item!=null)
			click_item.onclick(choose, LTYApplication.work_type.optJSONObject(choose_type).optJSONArray("childs").optJSONObject(choose).optString("dict_id"));
	}

	@Override
	public int getCount() {
		// The count is read from the shared JSON each time, so it follows whatever work_type holds
		// when the list asks.
		return LTYApplication.work_type.optJSONObject(choose_type).optJSONArray("childs").length();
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
				item.work_contnet_name.setText(""+LTYApplication.work_type.optJSONObject(choose_type).optJSONArray("childs").optJSONObject(position).optString("intro"));
				// Both branches set the background, the dot and the text colour, so a recycled
				// view never keeps the highlight of the row it last showed.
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
						// choose is updated before notifyDataSetChanged so that the redraw moves
						// the highlight. The callback then gets the dict_id of the newly chosen
						// child.
						choose = position;
						notifyDataSetChanged();
						click_item.onclick(position, LTYApplication.work_type.optJSONObject(choose_type).optJSONArray("childs").optJSONObject(choose).optString("dict_id"));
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
