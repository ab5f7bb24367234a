/*
 * Shows a list of job history entries, each a HashMap row giving the hiring title, the company
 * name, the update time, the company logo and a status icon. The logo is fetched through
 * ImageLoader and cached under a file named from its URL. The status icon resource comes from
 * WorkStateUtils. A tap on a row reports its position with an empty string to the
 * AdapterClickItem.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.WorkStateUtils;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.HashMap;
import java.util.List;

public class WorkHistoryAdapter extends BaseAdapter{
	private Context context;
	private mInterFace.AdapterClickItem click;
	private List<HashMap<String, String>> list_data;
	public WorkHistoryAdapter(Context context,List<HashMap<String, String>> list_data, mInterFace.AdapterClickItem click) {
		this.context = context;
		this.list_data = list_data;
		this.click = click;
		infl = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list reference and redraws. Later changes to that list show up after the
	 * next notify.
	 */
	public void setData(List<HashMap<String, String>> list_data) {
		this.list_data = list_data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list_data.size();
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
				view = infl.inflate(R.layout.work_history_item, null);
				
				item.work_history_bg = (RelativeLayout) view.findViewById(R.id.work_history_bg);
				item.histroy_state_img = (ImageView) view.findViewById(R.id.histroy_state_img);
				item.histroy_company_face = (ImageView) view.findViewById(R.id.histroy_company_face);
				item.histroy_work_title = (TextView) view.findViewById(R.id.histroy_work_title);
				item.histroy_company_name = (TextView) view.findViewById(R.id.histroy_company_name);
				item.histroy_state_date = (TextView) view.findViewById(R.id.histroy_state_date);
				view.setTag(item);
			}else{
				item = (addview) view.getTag();
			}
			try {
				item.work_history_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the position matters here; the string argument is always empty for
						// this list.
						click.onclick(position, "");
					}
				});
				String company_face = list_data.get(position).get("company_face");
				// Adding to "" turns a missing key into the text "null" instead of throwing.
				item.histroy_work_title.setText(""+list_data.get(position).get("hiring_title"));
				item.histroy_company_name.setText(""+list_data.get(position).get("company_name"));
				// Four spaces and 更新 follow the raw "update_time" value.
				item.histroy_state_date.setText(""+list_data.get(position).get("update_time")+"    更新");
				// A "company_face" of five characters or fewer counts as no logo and shows the
				// company_tag_img placeholder. A missing key throws here, which the catch below
				// logs, skipping the rest of the binding.
				if(company_face.length()>5)
					ImageLoader.setRoundImageView(company_face,item.histroy_company_face, LTYApplication.savePathImg+DataDispose.getStringMD5(company_face),new SmartMemoryCache());
				else
					item.histroy_company_face.setImageResource(R.mipmap.company_tag_img);
				// "action_status_type" is parsed as an integer and passed with 3 to
				// getWorkStateImg. Its string result is parsed again into the drawable resource
				// id.
				item.histroy_state_img.setBackgroundResource(Integer.parseInt(WorkStateUtils.getWorkStateImg(Integer.valueOf(list_data.get(position).get("action_status_type")), 3)));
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
		RelativeLayout work_history_bg;
		ImageView histroy_state_img;
		ImageView histroy_company_face;
		TextView histroy_work_title;
		TextView histroy_company_name;
		TextView histroy_state_date;
	}
}
