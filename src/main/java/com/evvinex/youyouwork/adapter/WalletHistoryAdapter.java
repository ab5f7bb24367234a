/*
 * Renders a wallet history list in which each HashMap row is either a month header (its
 * "list_type" is "month") or a transaction row. getView inflates one layout that holds both
 * panels, hides both, then shows only the one that matches the row. A tap on either panel reports
 * the row position to the AdapterClickItem callback, tagged "month" or "list". setData swaps the
 * backing list and redraws it.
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

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletHistoryAdapter extends BaseAdapter{
	private Context context;
	private int choose_type;
	private int choose = 0;
	private mInterFace.AdapterClickItem click_item;
	/**
	 * Rows are read by the keys "list_type", "end_dt", "type", "money" and "title". The
	 * constructor replaces this empty list, so the argument must not be null because getCount
	 * reads its size.
	 */
	private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String,String>>();
	public WalletHistoryAdapter(Context context,ArrayList<HashMap<String, String>> data_list, mInterFace.AdapterClickItem click_item) {
		this.context = context;
		this.click_item = click_item;
		this.data_list = data_list;
		infl = LayoutInflater.from(context);
	}
	/**
	 * Keeps the caller's list reference rather than a copy, then asks the list view to redraw
	 * every row.
	 */
	public void setData(ArrayList<HashMap<String, String>> data_list){
		this.data_list = data_list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data_list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row map, so callers must index data_list themselves.
		return position;
	}
	/**
	 * The null initializer runs before the constructor body, so the inflater assigned in the
	 * constructor is kept.
	 */
	private LayoutInflater infl = null;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			addview item;
			// A new row inflates the layout once and caches its child views in the tag, so
			// recycled rows skip the findViewById lookups.
			if (view == null) {
				item = new addview();
				view = infl.inflate(R.layout.adapter_payhistory_item, null);
				
				item.wallet_history_bg = (LinearLayout) view.findViewById(R.id.wallet_history_bg);
				item.wallet_month_bg = (LinearLayout) view.findViewById(R.id.wallet_month_bg);
				item.wallet_type_img = (ImageView) view.findViewById(R.id.wallet_type_img);
				item.wallet_history_type = (TextView) view.findViewById(R.id.wallet_history_type);
				item.wallet_history_amount = (TextView) view.findViewById(R.id.wallet_history_amount);
				item.wallet_history_date = (TextView) view.findViewById(R.id.wallet_history_date);
				item.wallet_month_date = (TextView) view.findViewById(R.id.wallet_month_date);
				item.line = (View)view.findViewById(R.id.line);
				view.setTag(item);
			}else{
				item = (addview) view.getTag();
			}
			try {
				// The divider is shown by default and hidden when the list has exactly one row;
				// month headers hide it again below.
				item.line.setVisibility(View.VISIBLE);
				if(data_list.size()==1)
					item.line.setVisibility(View.GONE);
				// Both panels are hidden first because a recycled view may still show the panel of
				// the other row kind.
				item.wallet_month_bg.setVisibility(View.GONE);
				item.wallet_history_bg.setVisibility(View.GONE);
				if(data_list.get(position).get("list_type").toString().equals("month")){
					item.line.setVisibility(View.GONE);
					item.wallet_month_bg.setVisibility(View.VISIBLE);
					// Every hyphen in "end_dt" becomes 年 and 月 is added at the end, so a
					// year-hyphen-month value reads as a Chinese year-month label.
					String date = data_list.get(position).get("end_dt").toString().replace("-", "年");
					item.wallet_month_date.setText(date+"月");
					// The listener is set again on each bind so that a recycled view reports its
					// current position and not the one it was created for.
					item.wallet_month_bg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								click_item.onclick(position, "month");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					item.line.setVisibility(View.VISIBLE);
					item.wallet_history_bg.setVisibility(View.VISIBLE);
					int img_id = 0;
					String color_id = "#333333";
					// A "type" outside 0 to 8 matches no case and leaves img_id at 0, and
					// setBackgroundResource(0) then clears the icon. Only type 1 changes the text
					// colour from #333333.
					switch(Integer.valueOf(data_list.get(position).get("type").toString())){
					case 1:
						// For type 1 the sign of "money" picks both the icon and the colour. For
						// example, "-20" gives wallet_dis_img with #ff6565, and "15" gives
						// wallet_revenue_img with #3fa0f3.
						if(Double.valueOf(data_list.get(position).get("money").toString())<0)
							img_id = R.mipmap.wallet_dis_img;
						else
							img_id = R.mipmap.wallet_revenue_img;
						if(img_id == R.mipmap.wallet_dis_img)
							color_id = "#ff6565";
						else
							color_id = "#3fa0f3";
						break;
					case 2:img_id = R.mipmap.wallet_balance_detail;break;
					case 0:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:img_id = R.mipmap.wallet_transact_history;break;
					}
					item.wallet_type_img.setBackgroundResource(img_id);
					item.wallet_history_type.setText(""+data_list.get(position).get("title").toString());
					// The raw "money" string is shown unchanged with 元 after it, so a negative
					// amount keeps its minus sign.
					item.wallet_history_amount.setText(data_list.get(position).get("money").toString()+"元");
					item.wallet_history_amount.setTextColor(Color.parseColor(color_id));
					item.wallet_history_date.setText(""+data_list.get(position).get("end_dt").toString());
					item.wallet_history_bg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								click_item.onclick(position, "list");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
			} catch (Exception e) {
				// A failed lookup or parse while binding is only logged, and the view is returned
				// as far as binding got.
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
	/**
	 * Holds the child views of one inflated row. Both panels' views live in this one holder
	 * because every row uses the same layout.
	 */
	class addview{
		LinearLayout wallet_history_bg;
		LinearLayout wallet_month_bg;
		ImageView wallet_type_img;
		TextView wallet_history_type;
		TextView wallet_history_amount;
		TextView wallet_history_date;
		TextView wallet_month_date;
		View line;
	}
}
