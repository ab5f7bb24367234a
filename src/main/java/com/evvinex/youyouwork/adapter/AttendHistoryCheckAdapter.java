/*
 * Binds a list of string-keyed maps, one per attendance day, to rows showing the date, the
 * clock-in and clock-out times, and an audit indicator. Rows whose audit_state is "2" or "3" show
 * a valid or invalid badge, chosen by whether attend_status is "1". Every other row shows the
 * unknown badge and, while edit mode is on, a checkbox. In edit mode, tapping the checkbox or the
 * row flips that map's "choose" value inside the shared list and passes the position and the whole
 * list to the callback. setEditState switches the mode and forces a redraw.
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

public class AttendHistoryCheckAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Decides whether pending rows show the checkbox and react to taps; it stays false until
     * setEditState is called.
     */
    boolean canEdit = false;
    /**
     * The constructor stores the caller's list reference itself. The click handlers write "choose"
     * into these same maps, so the caller sees selection changes through its own list.
     */
    ArrayList<HashMap<String, String>> data_list;
    mInterFace.AdapterClickAttend onclick;

    public AttendHistoryCheckAdapter(Context context, ArrayList<HashMap<String, String>> data_list, mInterFace.AdapterClickAttend result) {
        this.onclick = result;
        this.data_list = data_list;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Storing the flag alone would leave the visible rows stale. notifyDataSetChanged makes the
     * list call getView again, so checkboxes appear or disappear right away.
     */
    public void setEditState(boolean canEdit) {
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's map itself, unlike the other adapters here, which return the position.
        return data_list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the views that findViewById finds once per inflated row. It is stored as the row's
     * tag, so recycled rows skip the lookups.
     */
    static class ViewHolder {
        LinearLayout check_item_valid;
        LinearLayout check_item_invalid;
        LinearLayout check_item_unknown;
        ImageView check_item_choose;
        TextView check_item_date;
        TextView check_item_inwork;
        TextView check_item_outwork;
        LinearLayout check_item_bg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_attend_check_item, null);
                holder.check_item_valid = convertView.findViewById(R.id.check_item_valid);
                holder.check_item_invalid = convertView.findViewById(R.id.check_item_invalid);
                holder.check_item_unknown = convertView.findViewById(R.id.check_item_unknown);
                holder.check_item_choose = convertView.findViewById(R.id.check_item_choose);
                holder.check_item_date = convertView.findViewById(R.id.check_item_date);
                holder.check_item_inwork = convertView.findViewById(R.id.check_item_inwork);
                holder.check_item_outwork = convertView.findViewById(R.id.check_item_outwork);
                holder.check_item_bg = convertView.findViewById(R.id.check_item_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                HashMap<String, String> mHashMap = data_list.get(position);
                //当前为已审核
                boolean isCurrCheck = ("2".equals(mHashMap.get("audit_state")) || "3".equals(mHashMap.get("audit_state")));
                //已审核有效还是无效
                boolean is_valid = "1".equals(mHashMap.get("attend_status"));

                // Drops a trailing " 0:00:00" and turns slashes into dashes, so a slash-separated
                // date with a midnight time shows as a dashed date only. A missing value shows
                // "--".
                String day = mHashMap.get("attend_date");
                if (day != null) {
                    holder.check_item_date.setText(day.replace(" 0:00:00", "").replace("/", "-") + "考勤");
                } else {
                    holder.check_item_date.setText("--" + "考勤");
                }

                String attend_begin_date = mHashMap.get("attend_start");
                // Shows everything from index 11 on. A null value, or one shorter than 11
                // characters, shows as not clocked. A value exactly 11 characters long shows an
                // empty time after the label.
                if (attend_begin_date != null && 11 <= attend_begin_date.length()) {
                    holder.check_item_inwork.setText(("上班打卡:") + attend_begin_date.substring(11));
                } else {
                    holder.check_item_inwork.setText(("上班打卡:") + ("未打卡"));
                }
                String attend_end = mHashMap.get("attend_end");
                if (attend_end != null && 11 <= attend_end.length()) {
                    holder.check_item_outwork.setText(("下班打卡:") + attend_end.substring(11));
                } else {
                    holder.check_item_outwork.setText(("下班打卡:") + ("未打卡"));
                }


                // All four indicators are hidden first because rows are recycled. Without this, a
                // reused row could keep a badge or checkbox from the item it showed before.
                holder.check_item_valid.setVisibility(View.GONE);
                holder.check_item_invalid.setVisibility(View.GONE);
                holder.check_item_unknown.setVisibility(View.GONE);
                holder.check_item_choose.setVisibility(View.GONE);
                if (isCurrCheck) {
                    if (is_valid) {
                        holder.check_item_valid.setVisibility(View.VISIBLE);
                    } else {
                        holder.check_item_invalid.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The checkbox image follows "choose": exactly "true" gives the pressed image,
                    // and any other value, including a missing one, gives the normal image.
                    if (canEdit) {
                        if ("true".equals(mHashMap.get("choose"))) {
                            holder.check_item_choose.setBackgroundResource(R.mipmap.choose_check_press);
                        } else {
                            holder.check_item_choose.setBackgroundResource(R.mipmap.choose_check_normal);
                        }
                        holder.check_item_choose.setVisibility(View.VISIBLE);
                    }
                    holder.check_item_unknown.setVisibility(View.VISIBLE);
                }


                // Each bind replaces the listener with one that captures this row's map, position
                // and isCurrCheck, so a recycled row never acts on its old item. Only an exact
                // "false" becomes "true"; any other value, including null, becomes "false".
                holder.check_item_choose.setOnClickListener(v->{
                    if(!isCurrCheck && canEdit){
                        if ("false".equals(mHashMap.get("choose"))) {
                            mHashMap.put("choose","true");
                        } else {
                            mHashMap.put("choose","false");
                        }
                        // The row's image is not changed here. It only updates when getView runs
                        // again for this position.
                        onclick.onclick(position, data_list);
                    }
                });

                // The row background applies the same toggle as the checkbox, so tapping anywhere
                // on a pending row in edit mode selects it.
                holder.check_item_bg.setOnClickListener(v->{
                    if(!isCurrCheck && canEdit) {
                        if ("false".equals(mHashMap.get("choose"))) {
                            mHashMap.put("choose","true");
                        } else {
                            mHashMap.put("choose","false");
                        }
                        onclick.onclick(position, data_list);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions thrown while binding are printed, and the row is returned as far as it got
        // bound.
        return convertView;
    }
}
