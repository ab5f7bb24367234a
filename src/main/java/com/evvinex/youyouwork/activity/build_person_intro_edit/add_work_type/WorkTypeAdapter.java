/*
 * List adapter for work type search results. Each row map supplies Type as the name, Parent as the
 * second line and Id for the click callback. Rows are drawn through a cached holder, and setData
 * swaps in a new result list and redraws. A row's name turns blue when its Id equals chooseType.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkTypeAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater infl = null;
    private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
    private mInterFace.AdapterClickItem click_item;
    /**
     * Compared with each row's Id to decide the highlight colour.
     */
    private String chooseType = "0";
	
	public WorkTypeAdapter(Context ctx, ArrayList<HashMap<String, String>> list, mInterFace.AdapterClickItem click_item){
        context=ctx;
        this.click_item = click_item;
        data_list=list;
        infl = LayoutInflater.from(ctx) ;

    }
	/**
	 * Replaces the list reference rather than copying it, then asks the list to redraw.
	 */
	public void setData(ArrayList<HashMap<String, String>> list){
		data_list=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data_list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	class addview{
		LinearLayout work_type_lay;
		TextView work_type_name;
		TextView work_type_level;
	}
	


	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		try{
			addview tvs;
			if(view == null){
				tvs = new addview();
				view=infl.inflate(R.layout.adapter_search_worktype_item, null);

				tvs.work_type_lay=(LinearLayout)view.findViewById(R.id.work_type_lay);
				tvs.work_type_name = (TextView)view.findViewById(R.id.work_type_name);
				tvs.work_type_level = (TextView)view.findViewById(R.id.work_type_level);

				view.setTag(tvs);
			}else{
				tvs = (addview)view.getTag();
			}
			try{
				// The colour is reset to grey first because a recycled row may still carry the
				// blue highlight from another position.
				tvs.work_type_name.setTextColor(Color.parseColor("#333333"));
				String ID = data_list.get(position).get("Id");

				if(chooseType.equals(ID)){
					tvs.work_type_name.setTextColor(Color.parseColor("#378ff3"));
				}
				// String concatenation turns a missing Type or Parent into the text "null" instead
				// of throwing.
				tvs.work_type_name.setText(""+data_list.get(position).get("Type"));
				tvs.work_type_level.setText(""+data_list.get(position).get("Parent"));
				tvs.work_type_lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Passes the row index together with that row's Id string; WorkTypeUtils
						// uses both.
						click_item.onclick(position,data_list.get(position).get("Id"));
					}
				});

			}catch(Exception e){
				e.printStackTrace();
			}
			
		}catch(Exception e){
    		e.printStackTrace();
    	}
		
		return view;
	}

}
