/*
 * Lists the user's posted jobs with a summary of today's attendance. Each map supplies the title,
 * update time, and the counts of needed and actual clock-ins. Every row shows the card, and the
 * two type blocks are always hidden, whatever the map holds. Tapping a card passes the position
 * and that map's "hiring_id" to the callback. setData swaps in a new list and redraws.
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

public class AttendManageSendAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
    private LayoutInflater infl = null;
    private Context context;
    mInterFace.AdapterClickItem onclick;

    public AttendManageSendAdapter(Context ctx, ArrayList<HashMap<String, String>> data_list, mInterFace.AdapterClickItem result) {
        context = ctx;
        onclick = result;
        this.data_list = data_list;
        this.infl = LayoutInflater.from(context);
    }

    public void setData(ArrayList<HashMap<String, String>> data_list) {
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return data_list.size();
    }

    public Object getItem(int arg0) {
        // Returns the position itself rather than the map.
        return arg0;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Row view holder, stored as the row's tag for reuse by recycled rows.
     */
    class addview {
        LinearLayout attend_item_bg;
        TextView attend_item_title;
        TextView attend_item_count;
        TextView attend_item_date;
        LinearLayout attend_item_type1;
        LinearLayout attend_item_type2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            addview holder = null;

            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.adapter_attend_manage_item, null);
                holder.attend_item_bg = convertView.findViewById(R.id.attend_item_bg);
                holder.attend_item_title = convertView.findViewById(R.id.attend_item_title);
                holder.attend_item_count = convertView.findViewById(R.id.attend_item_count);
                holder.attend_item_date = convertView.findViewById(R.id.attend_item_date);
                holder.attend_item_type1 = convertView.findViewById(R.id.attend_item_type1);
                holder.attend_item_type2 = convertView.findViewById(R.id.attend_item_type2);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            }

            try {
                // The card is hidden and then shown again, so every row ends with the card visible
                // and both type blocks hidden.
                holder.attend_item_type1.setVisibility(View.GONE);
                holder.attend_item_type2.setVisibility(View.GONE);
                holder.attend_item_bg.setVisibility(View.GONE);
                holder.attend_item_bg.setVisibility(View.VISIBLE);
                // String concatenation turns a missing key into the text "null" instead of
                // throwing.
                holder.attend_item_date.setText("更新时间：" + data_list.get(position).get("update_time"));
                holder.attend_item_title.setText("" + data_list.get(position).get("hiring_title"));
                // For example, needattendcount "5" and attendcount "3" produce "今日应打卡5人    已打卡3人".
                holder.attend_item_count.setText("今日应打卡" + data_list.get(position).get("needattendcount") + "人    已打卡" + data_list.get(position).get("attendcount") + "人");
                holder.attend_item_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hiring_id is read when the tap happens, from whatever list the field
                        // holds at that moment, so it reflects any setData since the bind.
                        onclick.onclick(position, data_list.get(position).get("hiring_id"));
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
