/*
 * Shows one level of an area picker as a list, one row per area map holding area_name and area_id.
 * The row whose area_id equals the current selection gets a larger, darker label and a visible
 * mark. A row tap records that id as the selection, reports the position and the level key to the
 * click callback, then redraws the list.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCityAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> chooseCityData = new ArrayList<HashMap<String, String>>();
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;
    public ChooseCityAdapter(Activity _activity,
                             ArrayList<HashMap<String, String>> _chooseCityData,
                             mInterFace.AdapterClickItem click) {
        this.activity = _activity;
        chooseCityData = _chooseCityData;
        infl = LayoutInflater.from(activity);
        this.click_item = click;
    }
    /**
     * Replaces the rows, the level key reported on taps and the selected id together, then
     * redraws; CityChooseUtils passes an empty string when nothing at that level is picked.
     */
    public void setData(ArrayList<HashMap<String, String>> _chooseCityData,String type,String cho){
        chooseCityData = new ArrayList<HashMap<String, String>>();
        this.chooseCityData = _chooseCityData;
        cityType  = type;
        Choose = cho;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chooseCityData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map; callers read rows from the list
        // they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Level key handed back on taps and the selected area_id; both start empty until setData sets
     * them.
     */
    private String cityType = "";
    private String Choose = "";
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        addview view = null;
        try {
            if (convertView == null) {
                view = new addview();
                convertView = infl.inflate(R.layout.item_city_choose, null);
                view.choose_img = (ImageView) convertView.findViewById(R.id.choose_img);
                view.city_name = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(view);
            } else {
                view = (addview) convertView.getTag();
            }

            try {


                // Rows are recycled, so every row first gets the unselected look and only the
                // selected one is restyled below.
                view.city_name.setTextSize(16);
                view.city_name.setTextColor(Color.parseColor("#666666"));
                // A row without area_name shows the text null through the string concatenation.
                view.city_name.setText(""+(String) chooseCityData.get(position).get("area_name"));
                view.choose_img.setVisibility(View.GONE);
                if(Choose.equals(chooseCityData.get(position).get("area_id"))){
                    view.choose_img.setVisibility(View.VISIBLE);
                    view.city_name.setTextColor(Color.parseColor("#333333"));
                    view.city_name.setTextSize(18);
                }


                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the tapped row before calling back, since the callback may swap in
                        // the next level's rows through setData.
                        Choose = chooseCityData.get(position).get("area_id");
                        click_item.onclick(position,cityType);
                        notifyDataSetChanged();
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
    // 内部类
    class addview {
        TextView city_name;
        ImageView choose_img;
    }
}
