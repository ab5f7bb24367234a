/*
 * Lists work-type search results held as maps, showing each entry's "Type" and "Parent" values. A
 * row click hands the row position and its "Id" value to the AdapterClickItem callback. setData
 * replaces the list and redraws, and no selection is kept between clicks.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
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

public class SearchWorkTypeResultAdapter extends BaseAdapter{
    private ArrayList<HashMap<String,String>> data_list = new ArrayList<>();
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;
    private int choose_type;
    private int choose = 0;
    private Context context;
    public SearchWorkTypeResultAdapter(Context context,ArrayList<HashMap<String,String>> data_list,mInterFace.AdapterClickItem click_item) {
        this.context = context;
        this.click_item = click_item;
        this.data_list = data_list;
        infl = LayoutInflater.from(context);
    }

    /**
     * Stores the given list itself rather than a copy; later changes to it show only after the
     * next notify.
     */
    public void setData(ArrayList<HashMap<String,String>> data_list){
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_list.size();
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
        TextView work_type_name;
        TextView work_type_level;
        LinearLayout work_type_lay;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            addview holder;
            // Holder pattern: a new row is inflated and its views are cached in the tag, while a
            // recycled row reuses that holder.
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.adapter_search_worktype_item,null);
                holder.work_type_lay = (LinearLayout)convertView.findViewById(R.id.work_type_lay);
                holder.work_type_name = (TextView) convertView.findViewById(R.id.work_type_name);
                holder.work_type_level = (TextView) convertView.findViewById(R.id.work_type_level);
                convertView.setTag(holder);
            }else {
                holder = (addview) convertView.getTag();
            }

            try {
                // Missing keys show as the text "null" because of the empty-string concatenation.
                holder.work_type_name.setText(""+data_list.get(position).get("Type"));
                holder.work_type_level.setText(""+data_list.get(position).get("Parent"));
                holder.work_type_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Id" is read when the click happens, from whatever list the field holds
                        // at that moment, at this row's position.
                        click_item.onclick(position,data_list.get(position).get("Id"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
