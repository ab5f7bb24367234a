/*
 * List adapter that shows each string in its list as a year count with 年 appended, reusing row
 * views through a tag holder. A tap reports the parsed number from the row, not the row index, to
 * the click callback.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

public class WorkAgeAdapter extends BaseAdapter{
	private LayoutInflater infl = null;
    private ArrayList<String> listData = new ArrayList<String>();
    private Context context;
    private mInterFace.AdapterClickItem click_item;
	
	public WorkAgeAdapter(Context ctx, ArrayList<String> list, mInterFace.AdapterClickItem click_item){
        context=ctx;
        this.click_item = click_item;
        listData=list;
        infl = LayoutInflater.from(ctx) ;
    }

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself rather than the row's string; callers get the data through
		// the click callback instead.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	class addview{
		TextView work_age;
	}
	


	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		try{
			addview tvs;
			// Inflates and caches the holder only when there is no recycled view; otherwise the
			// holder comes back from the tag.
			if(view == null){
				tvs = new addview();
				view=infl.inflate(R.layout.adapter_work_age_item, null);

				tvs.work_age = (TextView)view.findViewById(R.id.work_age);

				view.setTag(tvs);
			}else{
				tvs = (addview)view.getTag();
			}
			try{

				// The listener is set again on every bind, so a recycled row always reports its
				// current position's value.
				tvs.work_age.setText(listData.get(position) + "年");
                tvs.work_age.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For the row at index 2 holding "3", this calls onclick(3, ""), so the
                        // receiver gets the year value.
                        click_item.onclick(Integer.valueOf(listData.get(position)),"");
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
