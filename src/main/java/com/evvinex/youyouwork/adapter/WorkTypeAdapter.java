/*
 * Shows the top-level categories of the shared LTYApplication.work_type JSON array. Each row shows
 * its "intro" text and an icon downloaded from a fixed host plus the entry's "icon" path. One row
 * keeps a grey background as the current choice. A tap moves that highlight and reports the
 * position and the category's "intro" text, not its "dict_id", to the callback.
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
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

public class WorkTypeAdapter extends BaseAdapter{
	private Context context;
	private int choose = 0;
	private mInterFace.AdapterClickItem click_item;
	public WorkTypeAdapter(Context context, mInterFace.AdapterClickItem click_item) {
		this.context = context;
		this.click_item = click_item;
		infl = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return LTYApplication.work_type.length();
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
				view = infl.inflate(R.layout.select_work_big_item, null);
				
				item.work_type_bg = (LinearLayout) view.findViewById(R.id.work_type_bg);
				item.work_type_img = (ImageView) view.findViewById(R.id.work_type_img);
				item.work_type_name = (TextView) view.findViewById(R.id.work_type_name);
				view.setTag(item);
			}else{
				item = (addview) view.getTag();
			}
			try {
				// The "icon" value is appended straight to the host prefix, so it must begin with
				// the path separator.
				String url_img = "http://app.example"+LTYApplication.work_type.optJSONObject(position).optString("icon");
				item.work_type_name.setText(""+LTYApplication.work_type.optJSONObject(position).optString("intro"));
				// The cache file is named from the MD5 of the full URL, so rows that share an icon
				// reuse one cached file.
				ImageLoader.setImageView(url_img,item.work_type_img, LTYApplication.savePathImg+DataDispose.getStringMD5(url_img),new SmartMemoryCache());
				// Only the background marks the chosen row in this layout. Both branches set it so
				// that recycled views are reset.
				if(choose == position)
					item.work_type_bg.setBackgroundColor(Color.parseColor("#EEEEEE"));
				else
					item.work_type_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
				item.work_type_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// No callback fires at construction, so listeners learn of a choice only
						// after a tap, even though row 0 starts highlighted.
						choose = position;
						notifyDataSetChanged();
						click_item.onclick(position, LTYApplication.work_type.optJSONObject(position).optString("intro"));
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
		LinearLayout work_type_bg;
		TextView work_type_name;
		ImageView work_type_img;
	}
}
