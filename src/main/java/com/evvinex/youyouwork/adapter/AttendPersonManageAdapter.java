/*
 * Lists the workers of a job with avatar, name, total clock-in days and today's clock-in/out
 * times. Each map's "type" picks the row form: "1" and "2" show a fixed block only, and anything
 * else shows the worker card. Avatar paths that do not start with "http" get a fixed host prefix
 * and are loaded as a round image. Empty or "null" avatars show the default face. Tapping a card
 * passes the position and the map's "apply_id" to the callback. setData swaps in a new list and
 * redraws.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendPersonManageAdapter extends BaseAdapter {
    /**
     * Package-private, unlike the other fields. The constructor and setData replace this empty
     * list.
     */
    ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
    private LayoutInflater infl = null;
    private Context context;
    mInterFace.AdapterClickItem onclick;

    public AttendPersonManageAdapter(Context ctx, ArrayList<HashMap<String, String>> data_list, mInterFace.AdapterClickItem result) {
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
        // Returns the position, not the map.
        return arg0;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Row view holder, stored as the row's tag.
     */
    class addview {
        LinearLayout attend_person_bg;
        ImageView attend_person_face;
        TextView attend_person_name;
        TextView attend_person_count;
        TextView attend_person_inwork;
        TextView attend_person_outwork;
        LinearLayout attend_item_type1;
        LinearLayout attend_item_type2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

           addview holder = null;

            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.adapter_attend_person_manage, null);
                holder.attend_person_bg = convertView.findViewById(R.id.attend_person_bg);
                holder.attend_person_face = convertView.findViewById(R.id.attend_person_face);
                holder.attend_person_name = convertView.findViewById(R.id.attend_person_name);
                holder.attend_person_count = convertView.findViewById(R.id.attend_person_count);
                holder.attend_person_inwork = convertView.findViewById(R.id.attend_person_inwork);
                holder.attend_person_outwork = convertView.findViewById(R.id.attend_person_outwork);
                holder.attend_item_type1 = convertView.findViewById(R.id.attend_item_type1);
                holder.attend_item_type2 = convertView.findViewById(R.id.attend_item_type2);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            }

            try {
                // All sections start hidden because the row may be recycled. If "type" is missing,
                // the equals call throws, the catch prints it, and the row stays hidden.
                holder.attend_item_type1.setVisibility(View.GONE);
                holder.attend_item_type2.setVisibility(View.GONE);
                holder.attend_person_bg.setVisibility(View.GONE);
                if (data_list.get(position).get("type").equals("1")) {
                    holder.attend_item_type1.setVisibility(View.VISIBLE);
                } else if (data_list.get(position).get("type").equals("2")) {
                    holder.attend_item_type2.setVisibility(View.VISIBLE);
                } else {
                    holder.attend_person_bg.setVisibility(View.VISIBLE);
                    holder.attend_person_name.setText("" + data_list.get(position).get("worker_name"));
                    holder.attend_person_count.setText("总打卡：" + data_list.get(position).get("attendcount") + "天");
                    // The avatar is normalized to either an empty string or a full URL. The
                    // empty-string case is then sent to the default image by the length check
                    // below.
                    String face = data_list.get(position).get("avatar");
                    if (TextUtils.isEmpty(face) || face.equals("null")) {
                        face = "";
                    } else {
                        if (!face.startsWith("http"))
                            face = "http://images.example" + face;
                    }
                    // Anything 10 characters or shorter falls back to the default face. This
                    // covers the empty case, and a relative path always passes once the host
                    // prefix is added.
                    if (face.length() > 10) {
                        // The third argument is built from savePathImg and the MD5 of the full
                        // URL, so a given URL always maps to the same path.
                        ImageLoader.setRoundImageView(face, holder.attend_person_face, LTYApplication.savePathImg + DataDispose.getStringMD5(face), new SmartMemoryCache());
                    } else {
                        // Setting the default image explicitly matters because a recycled row
                        // could otherwise still show the previous worker's face.
                        holder.attend_person_face.setImageResource(R.mipmap.default_face_img);
                    }
                    // "null" text and a value too short to hold a time show as not clocked. Otherwise
                    // the text from index 11 on is shown, which is the time after an 11-char date prefix.
                    if (data_list.get(position).get("attend_start").equals("null") || data_list.get(position).get("attend_start").length() < 11) {
                        holder.attend_person_inwork.setText("上班:（未打卡）");
                    } else {
                        holder.attend_person_inwork.setText("上班:（" + data_list.get(position).get("attend_start").substring(11) + "）");
                    }
                    if (data_list.get(position).get("attend_end").equals("null") || data_list.get(position).get("attend_end").length() < 11) {
                        holder.attend_person_outwork.setText("下班:（未打卡）");
                    } else {
                        holder.attend_person_outwork.setText("下班:（" + data_list.get(position).get("attend_end").substring(11) + "）");
                    }
                    holder.attend_person_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // apply_id is read when the tap happens, from the list the adapter
                            // holds at that moment.
                            onclick.onclick(position, data_list.get(position).get("apply_id"));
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
