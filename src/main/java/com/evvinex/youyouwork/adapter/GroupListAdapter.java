/*
 * Shows company rows from a JSON array, each with a name, a phone and a round avatar, and passes
 * row taps back to the caller. The constructor and setData both copy the given array entry by
 * entry into a private array. getView reads each field from that copy by position with optString.
 * setUserFace turns the raw avatar value into a loadable URL before getView chooses between
 * loading it and showing a fixed tag image. Tapping the phone text opens the dialer, and tapping
 * the row background calls the AdapterClickItem callback with the position.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import org.json.JSONArray;

public class GroupListAdapter extends BaseAdapter {
    /**
     * Private copy of the rows, replaced whole by setData, so getCount and getView always read the
     * same array.
     */
    private JSONArray list_data = new JSONArray();
    private Context context;
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem groupManageitem;

    public GroupListAdapter(Context context, JSONArray list_dat, mInterFace.AdapterClickItem groupManageitem) {
        this.context = context;
        this.groupManageitem = groupManageitem;
        infl = LayoutInflater.from(context);

        // Copies entries one at a time into a new array, so adding or removing entries in the
        // caller's array later does not change this adapter's row count.
        for (int i = 0; i < list_dat.length(); i++)
            list_data.put(list_dat.optJSONObject(i));
    }

    public void setData(JSONArray list_dat) {
        this.list_data = new JSONArray();
        for (int i = 0; i < list_dat.length(); i++)
            list_data.put(list_dat.optJSONObject(i));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_data.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class addview {
        LinearLayout group_item_bg;
        TextView group_name;
        TextView group_phone;
        ImageView group_img;//头像
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final addview view;
            // A recycled row already carries its holder in its tag, so findViewById runs only once
            // per inflated view.
            if (convertView == null) {
                view = new addview();
                convertView = infl.inflate(R.layout.adapter_company_item, null);
                view.group_item_bg = (LinearLayout) convertView.findViewById(R.id.group_item_bg);
                view.group_img = (ImageView) convertView.findViewById(R.id.group_img);
                view.group_name = (TextView) convertView.findViewById(R.id.group_name);
                view.group_phone = (TextView) convertView.findViewById(R.id.group_phone);
                convertView.setTag(view);
            } else
                view = (addview) convertView.getTag();
            try{

            // If a value is one character or shorter, or is the text "null" that optString gives
            // for JSON null, the view's text is cleared.
            if (list_data.optJSONObject(position).optString("company_name").length() > 1 && !list_data.optJSONObject(position).optString("company_name").equals("null")) {
                view.group_name.setText(list_data.optJSONObject(position).optString("company_name"));
            } else {
                view.group_name.setText("");
            }
            if (list_data.optJSONObject(position).optString("phone").length() > 1 && !list_data.optJSONObject(position).optString("phone").equals("null")) {
                view.group_phone.setText(list_data.optJSONObject(position).optString("phone"));
            } else {
                view.group_phone.setText("");
            }

            // An avatar of "/a.png" becomes the fixed host followed by "/a.png"; an empty or
            // "null" value becomes "", which the check below sends to the fallback image.
            String url = setUserFace(list_data.optJSONObject(position).optString("avatar"));

            // The cache file path is the app's image folder plus the MD5 of the URL, so one URL
            // always maps to one file.
            if (url.length() > 1 && !url.equals("null"))
                ImageLoader.setRoundImageView(url, view.group_img, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache());
            else
                view.group_img.setImageResource(R.mipmap.company_tag_img);


            // Set again on every bind, replacing a recycled view's old listener, so the captured
            // position belongs to the row now shown.
            view.group_phone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number is read when the tap happens, so an empty phone still opens the
                    // dialer with a bare tel: URI.
                    intent.setData(Uri.parse("tel:" + list_data.optJSONObject(position).optString("phone")));
                    context.startActivity(intent);
                }
            });

            view.group_item_bg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    groupManageitem.onclick(position, null);
                }
            });
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Returns "" for an empty or "null" value, keeps any value that starts with "http" (https
     * included), and otherwise puts a fixed host in front of the path.
     */
    public String setUserFace(String str) {
        if (TextUtils.isEmpty(str) || str.equals("null"))
            str = "";
        else {
            if (!str.startsWith("http"))
                str = "http://app.example" + str;
        }

        return str;
    }
}
