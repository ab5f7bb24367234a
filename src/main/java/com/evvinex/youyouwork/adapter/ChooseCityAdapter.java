/*
 * Lists cities with a letter header shown above the first city of each pinyin initial. This relies
 * on cities with the same initial being adjacent in the list. A header appears only at the first
 * index whose initial matches. Tapping a city name passes the position and a JSON string with
 * city_id and city_name to the callback. setData swaps in a new list and redraws.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChooseCityAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
    private LayoutInflater infl = null;
    private Context context;
    private mInterFace.AdapterClickItem result;

    /**
     * The list reference is stored as given. An empty pinyin or a missing one makes the header
     * lookups throw.
     */
    public ChooseCityAdapter(Context ctx, ArrayList<HashMap<String, String>> listdata, mInterFace.AdapterClickItem result) {
        context = ctx;
        this.listdata = listdata;
        this.result = result;
        this.infl = LayoutInflater.from(context);
    }

    public void setData(ArrayList<HashMap<String, String>> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    public int getCount() {
        return listdata.size();
    }

    public Object getItem(int arg0) {
        // Returns the position rather than the map.
        return arg0;
    }

    public long getItemId(int position) {
        return position;
    }

    class addview {
        TextView index_number;
        TextView city_name;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        addview holder;

        if (convertView == null) {
            holder = new addview();
            convertView = infl.inflate(R.layout.adapter_choose_city, null);
            holder.index_number = convertView.findViewById(R.id.index_number);
            holder.city_name = convertView.findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (addview) convertView.getTag();
        }

        try {
            // A header shows when this row is the first index with its initial. For pinyin values
            // starting "b", "b", "c", headers appear at 0 ("B") and 2 ("C"). The comparison scans
            // the list from the start for each row bound.
            if (position == getPositionForSection(getSectionForPosition(position))) {
                holder.index_number.setVisibility(View.VISIBLE);
                holder.index_number.setText(listdata.get(position).get("pinyin").toUpperCase().substring(0, 1));
            } else {
                holder.index_number.setVisibility(View.GONE);
            }
            holder.city_name.setText(listdata.get(position).get("area_name"));
            holder.city_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The JSON is built at tap time. A failing put is ignored, so the callback
                        // still receives whatever fields were added.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("city_id", listdata.get(position).get("area_id"));
                            obj.put("city_name", listdata.get(position).get("area_name"));
                        } catch (Exception e) {
                        }
                        result.onclick(position, obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Returns the character code of the uppercased first pinyin letter, so "beijing" gives 'B',
     * which is 66.
     */
    public int getSectionForPosition(int position) {
        return listdata.get(position).get("pinyin").substring(0, 1).toUpperCase().charAt(0);
    }

    /**
     * Linear scan for the first index whose uppercased initial equals the section code. It returns
     * -1 when none matches, and -1 never equals a row position.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = listdata.get(i).get("pinyin").substring(0, 1).toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        // The first character after trimming, uppercased, is returned if it is A–Z, and "#"
        // otherwise. For example, "1abc" gives "#". An empty or all-space string throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    private char charToUpperCase(char ch) {
        int i = ch;
        // 97–122 are 'a' to 'z' in ASCII, and subtracting 32 gives the capital letter, so 'c' (99)
        // becomes 'C' (67). All other characters come back unchanged.
        if (i <= 122 && i >= 97) {
            i -= 32;
            ch = (char) i;
        }
        return ch;
    }

}
