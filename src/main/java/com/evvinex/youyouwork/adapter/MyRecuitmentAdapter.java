/*
 * Binds JobInfoDatacontent entries to recuitment_item rows. Each row shows a round company face
 * from ImageLoader or a default image, the job title, the company name and a line with the
 * creation time, and its state icon is always hidden. Rows are reused through a holder kept in the
 * view tag, and setListData swaps the list and triggers a redraw. A tap on the row background
 * passes the row's position to the AdapterClickItem. Each group of bindings has its own try block,
 * so an exception such as a null company only skips the rest of that group.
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
import com.evvinex.youyouwork.datamodle.JobInfoDatacontent;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

public class MyRecuitmentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private mInterFace.AdapterClickItem clickItem;
	
	/**
	 * Held by reference; getCount reads its size directly, so it must be non-null while the
	 * adapter is attached.
	 */
	private  ArrayList<JobInfoDatacontent> list_data;
	
	
	public void setListData(ArrayList<JobInfoDatacontent> data)
	{
		this.list_data=data;
		notifyDataSetChanged();
	}
	
	public MyRecuitmentAdapter(Context context,ArrayList<JobInfoDatacontent> list_data,mInterFace.AdapterClickItem clickItem)
	{
		this.context=context;
		
		this.list_data=list_data;
		
		this.clickItem=clickItem;
		
		inflater=LayoutInflater.from(context);
		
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		addview adv;
		try {
			if(convertView==null)
			{
				adv=new addview();

				convertView=inflater.inflate(R.layout.recuitment_item, null);

				adv.layout_bg_big=(RelativeLayout) convertView.findViewById(R.id.layout_bg_big);
				adv.recuitment_state_img=(ImageView) convertView.findViewById(R.id.recuitment_state_img);
				adv.recuitment_face=(ImageView) convertView.findViewById(R.id.recuitment_face);
				adv.recuitment_work_title=(TextView) convertView.findViewById(R.id.recuitment_work_title);
				adv.recuitment_group_name=(TextView)convertView.findViewById(R.id.recuitment_group_name);
				adv.recuitment_work_date=(TextView)convertView.findViewById(R.id.recuitment_work_date);
				
				convertView.setTag(adv);
			}else
			{
				adv=(addview) convertView.getTag();
			}
			// Read outside the inner try blocks: a bad position or null list goes to the outer
			// catch, and the row is returned without any new data bound.
			JobInfoDatacontent s=list_data.get(position);
			
			//加载团队头像
			try{
				
				String imgurl=s.getCompanyData().getCompanyFace();
				
				// Null URLs and URLs of five characters or fewer are treated as having no image.
				// Otherwise the image goes through a cache path made from savePathImg plus
				// DataDispose.getStringMD5 of the URL, with a new SmartMemoryCache on each bind.
				if(imgurl!=null && 5<imgurl.length())
				{
					ImageLoader.setRoundImageView(imgurl, adv.recuitment_face, LTYApplication.savePathImg+ DataDispose.getStringMD5(imgurl), new SmartMemoryCache());
					
				}else
				{
					// The default is applied as the view's background.
					adv.recuitment_face.setBackgroundResource(R.mipmap.default_face_img);
				}
				
			}catch(Exception eimg)
			{
				eimg.printStackTrace();
			}
			
			//设置状态
			try{
				// Hidden for every row, whatever the entry holds.
				adv.recuitment_state_img.setVisibility(View.GONE);
			}catch(Exception es)
			{
				es.printStackTrace();
			}
			
			
			try{
				
				// The title is set before the company name, so a null company data still leaves
				// this row's title shown while the name, listener and date are skipped.
				adv.recuitment_work_title.setText(s.getWorkTitle());
				
				adv.recuitment_group_name.setText(s.getCompanyData().getCompanyName());
				
				// Rebound on each call so a recycled row reports the position it currently shows,
				// with an empty string as the second argument.
				adv.layout_bg_big.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickItem.onclick(position, "");
					}
				});
				
				// The creation time is shown after a fixed label and two spaces.
				adv.recuitment_work_date.setText("发布日期:  "+s.getCreateTime());
				
			}catch(Exception ewt)
			{
				ewt.printStackTrace();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}

	
	/**
	 * Row holder filled once per inflated row and read back from the view tag.
	 */
	class addview
	{
		 RelativeLayout layout_bg_big;
		 TextView recuitment_work_title,recuitment_group_name,recuitment_work_date;
		 ImageView recuitment_face;
		 ImageView recuitment_state_img;
	}
}
