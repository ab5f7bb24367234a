/*
 * Backs an adapter-view list of salary filter choices. The constructor builds the list once: first
 * an entry with id -1 and start and end 0 that represents the no-limit choice, then the entries
 * returned by YoyoDictDispose.getSalaryDict for key "1". getView reuses rows through the
 * ViewHolder stored as the view tag. It sends taps on a row's background to the optional listener
 * with the position and that choice's HashMap.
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
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.youyouwork.dict.YoyoDictDispose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterPayToChoose extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> list;

    private OnListener.OnItemClickListener<HashMap<String, String>> onItemClickListener;

    public void setOnItemClickListener(OnListener.OnItemClickListener<HashMap<String, String>> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterPayToChoose(Context context) {
        this.context = context;
        list = new ArrayList<>();

        HashMap<String, String> hashMap = new HashMap<>();
        // Sentinel at position 0, so dictionary entries start at position 1; a listener can
        // recognise it by id "-1". Its bounds are both "0".
        hashMap.put("id", "-1");
        hashMap.put("start", "0");
        hashMap.put("end", "0");
        hashMap.put("name", "不限薪资");
        list.add(hashMap);
        list.addAll(YoyoDictDispose.getSalaryDict(context, "1"));

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Uses the position as the id; the list is not changed after construction in this class.
        return arg0;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while filling the row is printed, and the view is returned as it stands.
        try {
            ViewHolder holder = null;
            // Inflates a row and caches its two views in a ViewHolder tag only when no recycled
            // view is supplied; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_criteria_item, null);
                holder.criteria_item_bg = convertView.findViewById(R.id.criteria_item_bg);
                holder.criteria_item_tv = convertView.findViewById(R.id.criteria_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.criteria_item_tv.setText(list.get(position).get("name"));
            // Reads the listener when the tap happens, so a listener set after rows are displayed
            // still receives clicks.
            holder.criteria_item_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(position, list.get(position));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout criteria_item_bg;
        TextView criteria_item_tv;
    }
}
