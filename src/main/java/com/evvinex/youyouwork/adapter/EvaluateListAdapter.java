/*
 * Lists evaluation entries. Each row shows a hiring title, a line with the finish date and an
 * avatar. The avatar source depends on the entry's myIsCompany flag: the client's face when it is
 * true, showFace otherwise. getView fills a cached holder on each bind, and a tap reports the
 * position to the callback with an empty string. setListData swaps the list and redraws.
 */
package com.evvinex.youyouwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.EvaluateListData;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListAdapter extends BaseAdapter {

	private mInterFace.AdapterClickItem click;
	private LayoutInflater infl = null;
	private Context context;
	private List<EvaluateListData> list_data = new ArrayList<>();
	private boolean now_state=false;
	public EvaluateListAdapter(Context context,List<EvaluateListData> list_data,mInterFace.AdapterClickItem click) {
		this.context=context;
		this.list_data=list_data;
		this.click=click;
		infl = LayoutInflater.from(context);
	}
	/**
	 * Replaces the list reference and redraws every visible row.
	 */
	public void setListData(List<EvaluateListData> list_data) {
		this.list_data=list_data;
		this.notifyDataSetChanged();
	}
	public void setNowState(boolean now_state){
		this.now_state=now_state;
	}
	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView( final  int  position, View convertView, ViewGroup parent) {
		addview holder;
		try {
			if (convertView == null) {
				holder = new addview();
				convertView = infl.inflate(
						R.layout.listview_evaluate_item,
						null);
				holder.evaluate_lay_bg=(LinearLayout)convertView.findViewById(R.id.evaluate_lay_bg);
				holder.work_title=(TextView)convertView.findViewById(R.id.work_title);
				holder.work_finish_time=(TextView)convertView.findViewById(R.id.work_finish_time);
				holder.evaluate_choose_state=(ImageView) convertView.findViewById(R.id.evaluate_choose_state);
				holder.evaluate_boss_face=(ImageView) convertView.findViewById(R.id.evaluate_boss_face);
				holder.start_lay=(LinearLayout)convertView.findViewById(R.id.start_lay);
				holder.work_evaluate_content=(TextView) convertView.findViewById(R.id.work_evaluate_content);
				holder.line= (View)convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (addview) convertView.getTag();
			}

			try
			{

				// The divider is reset to visible on every bind, because a recycled row may have
				// hidden it. It is hidden only when the list has exactly one entry.
				holder.line.setVisibility(View.VISIBLE);
				if(list_data.size()==1)
				{
					holder.line.setVisibility(View.GONE);
				}

				// The finish-time and star views are hidden on every bind. The date is written
				// into the content text instead, as "完工日期:" followed by finishTime.
				holder.work_finish_time.setVisibility(View.GONE);
				holder.start_lay.setVisibility(View.GONE);
				holder.work_title.setText(list_data.get(position).hiringTitle);
				holder.work_evaluate_content.setText("完工日期:"+list_data.get(position).finishTime);
				// The avatar is reset to the default background with no image before a source is
				// chosen. This keeps a recycled row from showing the previous face while loading
				// or when there is no address.
				holder.evaluate_boss_face.setBackgroundResource(R.mipmap.default_face_img);
				holder.evaluate_boss_face.setImageDrawable(null);
				// When myIsCompany is true, the face comes from clientData. A null clientData
				// throws here, and the inner catch then leaves the click listener unset for this
				// bind.
				if(list_data.get(position).myIsCompany)
				{
					// Only a non-null address longer than 5 characters is loaded; the cache file
					// is savePathImg plus the address's MD5.
					if(list_data.get(position).clientData.getUserFace()!=null &&list_data.get(position).clientData.getUserFace().length()>5) {
						ImageLoader.setRoundImageView(list_data.get(position).clientData.getUserFace(), holder.evaluate_boss_face, LTYApplication.savePathImg + DataDispose.getStringMD5(list_data.get(position).clientData.getUserFace()), new SmartMemoryCache());
					}else{
						holder.evaluate_boss_face.setBackgroundResource(R.mipmap.default_face_img);
					}
				}else{
					if(list_data.get(position).showFace!=null && list_data.get(position).showFace.length()>5) {
						ImageLoader.setRoundImageView(list_data.get(position).showFace, holder.evaluate_boss_face, LTYApplication.savePathImg + DataDispose.getStringMD5(list_data.get(position).showFace), new SmartMemoryCache());
					}else{
						holder.evaluate_boss_face.setBackgroundResource(R.mipmap.default_face_img);
					}
				}
				// A new listener is set on every bind so the captured position follows the
				// recycled view's current entry.
				holder.evaluate_lay_bg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						click.onclick(position,"");
					}
				});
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
	 * Holder kept in each row's tag so later binds skip the view lookups.
	 */
	class addview {
		LinearLayout evaluate_lay_bg,start_lay;
		ImageView evaluate_boss_face,evaluate_choose_state;
		TextView work_finish_time,work_title,work_evaluate_content;
		View line;
	}
}
