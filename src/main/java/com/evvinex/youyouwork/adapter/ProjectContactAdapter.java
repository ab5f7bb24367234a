/*
 * Lists contacts as contacts_item_lay rows. Each contact is a HashMap read for "phone", "sex" and
 * "user_name". A row shows a gender face and the first character of the name followed by a title
 * chosen by "sex". Tapping a row passes its position and that row's "phone" value to the
 * AdapterClickItem. setData replaces the list and redraws, and rows reuse a holder kept in the
 * view tag.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectContactAdapter extends BaseAdapter {
	private Context context;
	private mInterFace.AdapterClickItem onclick;

	/**
	 * The empty list is replaced by the constructor argument; whichever list is held must be
	 * non-null, because getCount reads its size directly.
	 */
	private ArrayList<HashMap<String, String>> contactsData = new ArrayList<HashMap<String, String>>();
	private LayoutInflater infl = null;

	public ProjectContactAdapter(Context context,
								 ArrayList<HashMap<String, String>> contactsData,
								 mInterFace.AdapterClickItem onclick) {
		this.context = context;
		this.onclick = onclick;
		this.contactsData = contactsData;
		infl = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list reference and redraws; taps bound earlier read from this new list, because
	 * the listener looks the entry up through the field.
	 */
	public void setData(ArrayList<HashMap<String, String>> contactsData) {
		this.contactsData = contactsData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactsData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the contact map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			addview adv;
			if (convertView == null) {
				adv = new addview();

				convertView = infl.inflate(R.layout.contacts_item_lay, null);

				adv.user_contacts_bg = (LinearLayout) convertView
						.findViewById(R.id.user_contacts_bg);
				adv.user_gender_iv = (ImageView) convertView
						.findViewById(R.id.user_gender_iv);
				adv.user_name_tv = (TextView) convertView
						.findViewById(R.id.user_name_tv);

				convertView.setTag(adv);
			} else {
				adv = (addview) convertView.getTag();
			}
			try{
				
				adv.user_contacts_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The phone is looked up when the tap happens, not when the row was bound,
						// so it reflects whatever list the field holds at that moment.
						onclick.onclick(position, contactsData.get(position).get("phone"));
					}
				});
				// "0" selects the male face and title, and any other value selects the female
				// ones. A missing "sex" key throws, and the catch leaves the face and name unset;
				// the tap above is bound first, so it always dials this row's phone.
				if(contactsData.get(position).get("sex").equals("0"))
				{
					//男
					adv.user_gender_iv.setBackgroundResource(R.mipmap.normal_face_man);
					// substring(0, 1) keeps only the first character, e.g. user_name "Lee" with
					// sex "0" shows "L先生"; an empty or missing name throws, and the catch leaves
					// the text unchanged.
					adv.user_name_tv.setText(contactsData.get(position).get("user_name").substring(0, 1)+"先生");
				}else
				{
					//女
					adv.user_gender_iv.setBackgroundResource(R.mipmap.normal_face_women);
					adv.user_name_tv.setText(contactsData.get(position).get("user_name").substring(0, 1)+"女士");
				}
				
			}catch(Exception es)
			{
				es.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holder for one row's views, stored in the view tag.
	 */
	class addview {
		LinearLayout user_contacts_bg;
		TextView user_name_tv;
		ImageView user_gender_iv;
	}

}
