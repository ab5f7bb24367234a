/*
 * Fills the main screen's drawer menu from a list of MainActivity.DrawerData. Each entry's str
 * goes into one label, and its img_ID becomes the icon's background. The caller's list is stored
 * as given, not copied, and a second label is hidden on every row.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import java.util.List;

public class MainDrawerAdapter extends BaseAdapter {
    private LayoutInflater infl;
    private Context context;
    private List<MainActivity.DrawerData> list_data;

    public MainDrawerAdapter(Context context, List<MainActivity.DrawerData> data) {
        this.list_data = data;
        this.context = context;
        infl = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // The three views are looked up only for a new inflate; recycled rows get them back
            // from the holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = infl.inflate(R.layout.adapter_drawer_item, null);
                holder.imgview = (ImageView) convertView.findViewById(R.id.imgview);
                holder.textv = (TextView) convertView.findViewById(R.id.textv);
                holder.textv1 = (TextView) convertView.findViewById(R.id.textv1);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();


            try {
                // Made invisible on each bind, so a recycled row never shows text from another
                // entry.
                holder.textv1.setVisibility(View.INVISIBLE);
                holder.textv.setText(list_data.get(position).str);
                holder.imgview.setBackgroundResource(list_data.get(position).img_ID);

                // Only the entry whose text equals this fixed label gets a fixed value in the
                // second label; equals is called on str, so a null str throws and is caught below.
                if (list_data.get(position).str.equals("\u4f59  \u989d"))
                    holder.textv1.setText("0.0\u5143");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView textv, textv1;
        ImageView imgview;
    }
}
