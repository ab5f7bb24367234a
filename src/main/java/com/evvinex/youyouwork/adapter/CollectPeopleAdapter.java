/*
 * Shows collected people in the shared main item layout: name, intro, a round avatar, and a strip
 * of small icon-and-text tags for distance from the viewer, gender and credit score. On each bind
 * getView fills the cached holder, clears the tag strip and rebuilds it through addOneType. A tap
 * reports the position to the callback with an empty string. The viewer's location is fixed at
 * construction, while setListData swaps the list and redraws.
 */
package com.evvinex.youyouwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.CollectPeopleData;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

//收藏的人
public class CollectPeopleAdapter extends BaseAdapter {
	private ArrayList<CollectPeopleData> list_data=new ArrayList<CollectPeopleData>();
	private LayoutInflater infl = null;
	private Context context;
	private mInterFace.AdapterClickItem itemClick;
	/**
	 * Viewer location used as one end of every distance. If it is null, the distance tag's own try
	 * catches the exception and that tag is left out.
	 */
	private LatLng mylatlng;
	public CollectPeopleAdapter(Context context,ArrayList<CollectPeopleData> list_data,LatLng mylatlng,mInterFace.AdapterClickItem itemClick) {
		this.context=context;
		this.list_data=list_data;
		this.mylatlng=mylatlng;
		this.itemClick=itemClick;
		infl = LayoutInflater.from(context);
	}
	public void setListData(ArrayList<CollectPeopleData> list_data) {
		this.list_data=list_data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the data object.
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
						R.layout.adapter_main_item,
						null);
				holder.main_list_bg= (LinearLayout) convertView.findViewById(R.id.main_list_bg);
				holder.job_need_type= (LinearLayout) convertView.findViewById(R.id.job_need_type);
				holder.job_title_tv= (TextView) convertView.findViewById(R.id.job_title_tv);
				holder.job_content_tv= (TextView) convertView.findViewById(R.id.job_content_tv);
				holder.job_pay_tv= (TextView) convertView.findViewById(R.id.job_pay_tv);
				holder.job_img_iv= (ImageView) convertView.findViewById(R.id.job_img_iv);
				convertView.setTag(holder);
			} else {
				holder =  (addview) convertView.getTag();
			}
			try {
			// Tags are added anew on every bind, so a recycled row must lose its old tags first or
			// they would pile up.
			holder.job_need_type.removeAllViews();
	        }catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				String socialFace=list_data.get(position).getUserFace();

				holder.job_title_tv.setText(list_data.get(position).getUserName());
				holder.job_content_tv.setText(list_data.get(position).getUserIntro());
				// The layout's pay field is blanked because people rows have no pay.
				holder.job_pay_tv.setText("");
				// A face string longer than 5 characters is treated as a loadable image address,
				// and anything shorter gets the default face. A null face throws here; the
				// exception is caught, so the name and intro are set but the avatar, tags and
				// click listener are not.
				if(socialFace.length()>5)
				{
					// The cache path is savePathImg plus the MD5 of the address, so the same
					// address always maps to the same file.
					ImageLoader.setRoundImageView(socialFace, holder.job_img_iv,  LTYApplication.savePathImg + DataDispose.getStringMD5(socialFace), new SmartMemoryCache());
				}else{
					holder.job_img_iv.setBackgroundResource(R.mipmap.default_face_img);
					holder.job_img_iv.setImageResource(R.mipmap.default_face_img);
				}
				// Each tag has its own try, so a failure in one, such as a missing user location,
				// does not stop the other tags or the click listener.
				try {
					addOneType(holder.job_need_type,R.mipmap.job_distance_blue, DataHelp.getDistanceToString(mylatlng.longitude,mylatlng.latitude,list_data.get(position).getUserLatlng().longitude,list_data.get(position).getUserLatlng().latitude));
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				try {
					addOneType(holder.job_need_type, R.mipmap.job_degree_blue, list_data.get(position).getUserGender());
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				try {
					// The credit gets the suffix "分"; for example, a credit of 85 shows as "85分".
					addOneType(holder.job_need_type,R.mipmap.job_score_blue,list_data.get(position).getUserCredit()+"分");
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				holder.main_list_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						itemClick.onclick(position,"");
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
	//添加一个标签
	private TextView addOneType(LinearLayout lay,int img,String type_label)
	{
		LinearLayout typeLay = new LinearLayout(context);
		typeLay.setOrientation(LinearLayout.HORIZONTAL);
		typeLay.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams pp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceInfoHelp.dip2px(context,18));
		pp.setMargins(0,0,DeviceInfoHelp.dip2px(context,15),0);
		typeLay.setLayoutParams(pp);
		ImageView type_img = new ImageView(context);
		type_img.setBackgroundResource(img);
		type_img.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfoHelp.dip2px(context,14), DeviceInfoHelp.dip2px(context,14)));
		TextView type_name = new TextView(context);
		type_name.setText(" "+type_label);
		type_name.setTextColor(Color.parseColor("#37a2f2"));
		type_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		type_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		typeLay.addView(type_img);
		typeLay.addView(type_name);
		lay.addView(typeLay);
		return type_name;
	}
	/**
	 * Holder kept in each row's tag so later binds skip the view lookups.
	 */
	class addview {
		LinearLayout main_list_bg,job_need_type;
		TextView job_title_tv,job_pay_tv,job_content_tv;
		ImageView job_img_iv;
	}
}
