/*
 * Lists evaluation records; each row shows a work title, finish date, intro text, an avatar and a
 * star rating. getView picks the avatar URL from either the user field or the company field. It
 * loads that URL through ImageLoader into a cache file named by the URL's MD5, and turns the
 * record's evaluate level into lit stars. A row click passes its position to the AdapterClickItem
 * callback. setListData replaces the records and redraws, while setNowState only stores a flag.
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

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.statistics_evaluate_activity.StruApplyEvaluateList;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

public class StatisticsEvaluateListAdapter extends BaseAdapter{

    private ArrayList<StruApplyEvaluateList> list_data = new ArrayList<>();
    private mInterFace.AdapterClickItem click;
    private LayoutInflater infl = null;
    private boolean now_state = false;
    private Context context;
    public StatisticsEvaluateListAdapter(Context context,ArrayList<StruApplyEvaluateList> list_data,mInterFace.AdapterClickItem click) {
        this.context = context;
        this.list_data = list_data;
        this.click = click;
        infl = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and redraws.
     */
    public void setListData(ArrayList<StruApplyEvaluateList> list_data){
        this.list_data = list_data;
        notifyDataSetChanged();
    }

    public void setNowState(boolean state){
        now_state = state;
    }

    @Override
    public int getCount() {
        return list_data.size();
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
        LinearLayout evaluate_lay_bg;
        TextView work_title;
        TextView work_finish_time;
        ImageView evaluate_choose_state;
        ImageView evaluate_boss_face;
        LinearLayout start_lay;
        ImageView star_btn_1;
        ImageView star_btn_2;
        ImageView star_btn_3;
        ImageView star_btn_4;
        ImageView star_btn_5;
        ImageView evaluate_detailed_content;
        TextView work_evaluate_content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            addview holder;
            // A new row is inflated and its views cached in the tag; a recycled row reuses the
            // cached holder.
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.listview_evaluate_item,null);
                holder.evaluate_lay_bg = (LinearLayout)convertView.findViewById(R.id.evaluate_lay_bg);
                holder.work_title = (TextView) convertView.findViewById(R.id.work_title);
                holder.work_finish_time = (TextView) convertView.findViewById(R.id.work_finish_time);
                holder.evaluate_choose_state = (ImageView) convertView.findViewById(R.id.evaluate_choose_state);
                holder.evaluate_boss_face = (ImageView) convertView.findViewById(R.id.evaluate_boss_face);
                holder.start_lay = (LinearLayout) convertView.findViewById(R.id.start_lay);
                holder.star_btn_1 = (ImageView) convertView.findViewById(R.id.star_btn_1);
                holder.star_btn_2 = (ImageView) convertView.findViewById(R.id.star_btn_2);
                holder.star_btn_3 = (ImageView) convertView.findViewById(R.id.star_btn_3);
                holder.star_btn_4 = (ImageView) convertView.findViewById(R.id.star_btn_4);
                holder.star_btn_5 = (ImageView) convertView.findViewById(R.id.star_btn_5);
                holder.work_evaluate_content = (TextView) convertView.findViewById(R.id.work_evaluate_content);
                convertView.setTag(holder);
            }else {
                holder = (addview) convertView.getTag();
            }

            holder.start_lay.setVisibility(View.VISIBLE);
            holder.work_title.setText(list_data.get(position).getWork_title());
            holder.work_finish_time.setText(list_data.get(position).getFinish_date());
            // The default face is set first so the row has a background image whichever branch the
            // avatar check below takes.
            holder.evaluate_boss_face.setBackgroundResource(R.mipmap.default_face_img);
            holder.work_evaluate_content.setText(""+list_data.get(position).getWork_intro());

            String url = "";
            // isShow_user decides whose avatar is displayed: true uses the user's URL, false the
            // company's.
            if (list_data.get(position).isShow_user()) {
                url = list_data.get(position).getUser_avatar();
            }else {
                url = list_data.get(position).getCompany_avatar();
            }
            // URLs of five characters or fewer are treated as absent. The cache file is
            // savePathImg plus the MD5 of the URL, so one URL always maps to one file name.
            if (url.length()>5) {
                ImageLoader.setRoundImageView(url, holder.evaluate_boss_face, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache());
            }else {
                holder.evaluate_boss_face.setBackgroundResource(R.mipmap.default_face_img);
                // Clearing the drawable stops a recycled row from keeping an image that was loaded
                // for an earlier position.
                holder.evaluate_boss_face.setImageDrawable(null);
            }

            try {
                ArrayList<ImageView> start_list = new ArrayList<>();
                start_list.add(holder.star_btn_1);
                start_list.add(holder.star_btn_2);
                start_list.add(holder.star_btn_3);
                start_list.add(holder.star_btn_4);
                start_list.add(holder.star_btn_5);
                // All five stars are reset to the normal image first, because recycled rows may
                // still show lit stars from another record.
                for (int i = 0; i < start_list.size(); i++) {
                    start_list.get(i).setBackgroundResource(R.mipmap.star_normal);
                }
                // The level is halved with integer division: "7" gives 3 lit stars and "10" gives
                // 5. A non-numeric level throws before any star is lit, leaving all five normal,
                // and a negative level lights none. A level of 12 or more asks for a sixth star;
                // that lookup throws after the first five are lit. The empty catch swallows both
                // cases.
                int star_count = Integer.valueOf(list_data.get(position).getEvaluate_level())/2;
                for (int k = 0; k < star_count; k++) {
                    start_list.get(k).setBackgroundResource(R.mipmap.star_press);
                }
            } catch (Exception e) {
            }

            try {
                holder.evaluate_lay_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives only the row position and an empty string.
                        click.onclick(position,"");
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
