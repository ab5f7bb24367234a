/*
 * Shows the user's joined jobs as attendance cards, where each map's "type" picks the row form.
 * "1" and "2" show only a fixed block, and any other value shows a card with the title, total
 * clock-in days, join time and clock-in/out times. Tapping the card reports the position with "-1"
 * to the callback. A button, visible only when type is "-1", reports "1". setData swaps in a new
 * list and redraws.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendManageJoinAdapter extends BaseAdapter {
    /**
     * This empty list is replaced by the constructor's argument and later by setData.
     */
    private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
    private LayoutInflater infl = null;
    private Context context;
    mInterFace.AdapterClickItem onclick;

    public AttendManageJoinAdapter(Context ctx, ArrayList<HashMap<String, String>> data_list, mInterFace.AdapterClickItem result) {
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

    /**
     * Returns the position rather than the map, so callers must look items up in their own list.
     */
    public Object getItem(int arg0) {
        return arg0;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Row view holder, kept as the row's tag so recycled rows skip findViewById.
     */
    class addview {
        LinearLayout attend_item_bg;
        TextView attend_item_title;
        TextView attend_item_count;
        TextView attend_gotowork_time;
        TextView attend_afterwork_time;
        TextView attend_item_date;
        LinearLayout attend_item_type1;
        LinearLayout attend_item_type2;
        Button attend_item_btn;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            addview holder = null;

            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.adapter_attend_join_item, null);
                holder.attend_item_bg = convertView.findViewById(R.id.attend_item_bg);
                holder.attend_item_title = convertView.findViewById(R.id.attend_item_title);
                holder.attend_item_count = convertView.findViewById(R.id.attend_item_count);
                holder.attend_gotowork_time = convertView.findViewById(R.id.attend_gotowork_time);
                holder.attend_afterwork_time = convertView.findViewById(R.id.attend_afterwork_time);
                holder.attend_item_date = convertView.findViewById(R.id.attend_item_date);
                holder.attend_item_btn = convertView.findViewById(R.id.attend_item_btn);
                holder.attend_item_type1 = convertView.findViewById(R.id.attend_item_type1);
                holder.attend_item_type2 = convertView.findViewById(R.id.attend_item_type2);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            }

            try {
                // Every section and the button start hidden because the row may be recycled. Each
                // branch below then reveals only what its type needs.
                holder.attend_item_type1.setVisibility(View.GONE);
                holder.attend_item_type2.setVisibility(View.GONE);
                holder.attend_item_bg.setVisibility(View.GONE);
                holder.attend_item_btn.setVisibility(View.GONE);
                // If "type" is missing, equals throws. The inner catch prints the error and the
                // row stays with all sections hidden.
                if (data_list.get(position).get("type").equals("1")) {
                    holder.attend_item_type1.setVisibility(View.VISIBLE);
                } else if (data_list.get(position).get("type").equals("2")) {
                    holder.attend_item_type2.setVisibility(View.VISIBLE);
                } else {
                    holder.attend_item_bg.setVisibility(View.VISIBLE);
                    holder.attend_item_title.setText("" + data_list.get(position).get("hiring_title"));
                    holder.attend_item_count.setText("总打卡  " + data_list.get(position).get("attendcount") + "天");
                    // Drops the last 8 characters of pre_accept_time, so a 19-character value
                    // keeps its first 11. A value shorter than 8 characters throws.
                    holder.attend_item_date.setText("参与于  " + data_list.get(position).get("pre_accept_time").substring(0, data_list.get(position).get("pre_accept_time").length() - 8));
                    // The text "null" or an empty value counts as not clocked. Otherwise the text
                    // from index 11 on is shown, so the value must be at least 11 characters long.
                    if (data_list.get(position).get("attend_start").equals("null") || data_list.get(position).get("attend_start").equals("")) {
                        holder.attend_gotowork_time.setText("上班时间  " + "未打卡");
                    } else {
                        holder.attend_gotowork_time.setText("上班时间  " + data_list.get(position).get("attend_start").substring(11, data_list.get(position).get("attend_start").length()));
                    }
                    if (data_list.get(position).get("attend_end").equals("null") || data_list.get(position).get("attend_end").equals("")) {
                        holder.attend_afterwork_time.setText("下班时间  " + "未打卡");
                    } else {
                        holder.attend_afterwork_time.setText("下班时间  " + data_list.get(position).get("attend_end").substring(11, data_list.get(position).get("attend_end").length()));
                    }
                    // Only type "-1" shows the button. Other types outside "1"/"2" show the card
                    // without it.
                    if (data_list.get(position).get("type").equals("-1")) {
                        holder.attend_item_btn.setVisibility(View.VISIBLE);
                    }
                    // Listeners are set on every bind so they capture the current final position,
                    // not one from a previous use of the recycled row.
                    holder.attend_item_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "1" tells the callback that the button was tapped, not the card.
                            onclick.onclick(position, "1");
                        }
                    });
                    holder.attend_item_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "-1" marks a tap on the card itself.
                            onclick.onclick(position, "-1");
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
