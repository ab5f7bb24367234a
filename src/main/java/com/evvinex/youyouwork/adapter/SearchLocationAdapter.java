/*
 * Shows search results, each a map with a title and an address, with one row marked as chosen by
 * index. choose_dot holds the chosen position, and getView colours that row and shows its dot. A
 * row click stores the new position, notifies the listener and redraws. setListData swaps in a new
 * list and resets the choice to the first row.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchLocationAdapter extends BaseAdapter{

    private ArrayList<HashMap<String,String>> list_data = new ArrayList<>();
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem clickItem;
    /**
     * Index of the chosen row; at 0 the first row is marked even before any click, until the user
     * picks another.
     */
    private int choose_dot = 0;
    private Context context;
    public SearchLocationAdapter(Context context,ArrayList<HashMap<String,String>> list_data,mInterFace.AdapterClickItem clickItem) {
        this.context = context;
        this.clickItem = clickItem;
        this.list_data = list_data;
        infl = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and moves the choice back to row 0 so an index from
     * the old results is not carried over to the new ones.
     */
    public void setListData(ArrayList<HashMap<String,String>> list_data){
        this.list_data = list_data;
        choose_dot = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class addview {
        ImageView choose_this_dot;
        TextView search_location_address;
        TextView search_location_name;
        RelativeLayout search_location_bg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            addview holder;
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.search_location_item,null);
                holder.search_location_bg = (RelativeLayout) convertView.findViewById(R.id.search_location_bg);
                holder.search_location_name = (TextView) convertView.findViewById(R.id.search_location_name);
                holder.search_location_address = (TextView) convertView.findViewById(R.id.search_location_address);
                holder.choose_this_dot = (ImageView) convertView.findViewById(R.id.choose_this_dot);
                convertView.setTag(holder);
            }else {
                holder = (addview) convertView.getTag();
            }
            // A row map without "title" or "address_name" returns null from get, which the
            // concatenation shows as the text "null".
            holder.search_location_name.setText(""+list_data.get(position).get("title"));
            holder.search_location_address.setText(""+list_data.get(position).get("address_name"));

            // Both branches set every colour and the dot, because a recycled row may still carry
            // the chosen styling from another position.
            if (choose_dot == position) {
                holder.search_location_name.setTextColor(Color.parseColor("#37a2f2"));
                holder.search_location_address.setTextColor(Color.parseColor("#37a2f2"));
                holder.choose_this_dot.setVisibility(View.VISIBLE);
            }else {
                holder.search_location_name.setTextColor(Color.parseColor("#333333"));
                holder.search_location_address.setTextColor(Color.parseColor("#666666"));
                holder.choose_this_dot.setVisibility(View.INVISIBLE);
            }
            holder.search_location_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before redrawing so the next getView pass marks this
                    // row; the listener receives the position and an empty string.
                    choose_dot = position;
                    clickItem.onclick(position,"");
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
