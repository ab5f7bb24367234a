/*
 * Binds each job in a list to a row showing its title, area name, salary text, work type and
 * benefit tags, plus a check image per row in choose mode. The hosting fragment owns the job list
 * and the list of chosen positions and pushes them in through updateData and setChooseList, while
 * setChoose turns the check images on or off. Every tap goes back through the single
 * AdapterClickItem callback: the check image sends id -1 with the row position as a string, and
 * the manage button and the row area send the position itself with an empty string.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_main_page.HotWorkModel;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;

import org.json.JSONArray;

public class WorkManageAdapter extends BaseAdapter {

    private LayoutInflater infl = null;
    /**
     * Held by reference, not copied: the constructor and updateData store the caller's list object
     * itself.
     */
    ArrayList<HotWorkModel> dataList = new ArrayList<>();
    /**
     * Row positions (indices into dataList), not job ids; getView compares each row's position
     * against them.
     */
    ArrayList<Integer> chooseList = new ArrayList<>();
    private Activity activity;
    private mInterFace.AdapterClickItem click_item;
    /**
     * When false the check image is hidden, though chooseList still decides which background it
     * gets.
     */
    private boolean isChoose = false;

    public WorkManageAdapter(Activity activity, ArrayList<HotWorkModel> dataList, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = dataList;
        this.infl = LayoutInflater.from(activity);
        this.click_item = click_item;
    }

    public void setChooseList(ArrayList<Integer> chooseList){
        this.chooseList = chooseList;
        notifyDataSetChanged();
    }

    public void setChoose(boolean isChoose){
        this.isChoose = isChoose;
        notifyDataSetChanged();
    }

    /**
     * Ends up pointing at the passed list itself, then redraws every row.
     */
    public void updateData(ArrayList<HotWorkModel> dataList) {
        this.dataList = new ArrayList<>();
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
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
            addview holder;

            // Inflates and caches child views only for a new row; a recycled row reuses the holder
            // kept in its tag.
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.item_work_manage_list, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
                holder.salary_rang = (TextView) convertView
                        .findViewById(R.id.salary_rang);
                holder.work_type = (TextView) convertView
                        .findViewById(R.id.work_type);
                holder.btn_manage = convertView.findViewById(R.id.btn_manage);
                holder.choose_img = convertView.findViewById(R.id.choose_img);
                holder.benefits_linear_lay = convertView.findViewById(R.id.benefits_linear_lay);
                holder.choose_work = convertView.findViewById(R.id.choose_work);

                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            }

            try{
                // Each bound state is reset first because a recycled row still carries the
                // previous job's check background and benefit tags.
                holder.choose_img.setVisibility(isChoose?View.VISIBLE:View.GONE);
                holder.choose_img.setBackgroundResource(R.mipmap.choose_check_normal);
                // Linear scan of chosen positions, e.g. with chooseList [0, 2] rows 0 and 2 get
                // the pressed image and row 1 keeps the normal one.
                for(int i=0;i<chooseList.size();i++){
                    if(position == chooseList.get(i)){
                        holder.choose_img.setBackgroundResource(R.mipmap.choose_check_press);
                    }
                }

                holder.title.setText(dataList.get(position).title);
                holder.city_name.setText(YoyoDictDispose.getAreaName(""+dataList.get(position).area_id));
                // A negotiable salary shows a fixed label; otherwise start and end are joined, so
                // 3000 and 5000 render as 3000-5000元.
                if(dataList.get(position).isSalary_negotiable()){
                    holder.salary_rang.setText("面议");
                }else{
                    holder.salary_rang.setText(dataList.get(position).salary_start+"-"+dataList.get(position).salary_end+"元");
                }
                holder.work_type.setText(YoyoDictDispose.getWorktypeName(""+dataList.get(position).work_type));

                // Cleared and hidden so a job without benefits shows no strip; it becomes visible
                // only when the parsed array has at least one entry.
                holder.benefits_linear_lay.removeAllViews();
                holder.benefits_linear_lay.setVisibility(View.GONE);

                holder.choose_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 tells the fragment to toggle this position in its selection; the
                        // position travels in the string argument.
                        click_item.onclick(-1,""+position);
                    }
                });

                holder.btn_manage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click_item.onclick(position,"");
                    }
                });

                holder.choose_work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click_item.onclick(position,"");
                    }
                });

                try {
                    // Benefits are parsed as a JSON array of codes, each mapped to a display name;
                    // a parse failure leaves the strip hidden with the rest of the row already
                    // bound.
                    JSONArray benefits = new JSONArray(dataList.get(position).benefits);
                    for(int i=0;i<benefits.length();i++){
                        holder.benefits_linear_lay.setVisibility(View.VISIBLE);
                        holder.benefits_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(activity,benefits.optString(i))));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds one benefit tag: the name after a leading space, 10dip orange text on the orange
     * square background, 6 by 4 dip padding and a 6dip gap on its right.
     */
    private TextView addAttributeBtn(String textStr){
        TextView btn = new TextView(activity);
        btn.setText(" "+textStr);
        btn.setTextColor(Color.parseColor("#f37e37"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        Resources resources=activity.getResources();
        Drawable btnDrawable= resources.getDrawable(R.drawable.btn_orange_square);
        btn.setBackground(btnDrawable);
        btn.setPadding(DeviceInfoHelp.dip2px(activity,6),
                DeviceInfoHelp.dip2px(activity,4),
                DeviceInfoHelp.dip2px(activity,6),
                DeviceInfoHelp.dip2px(activity,4));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,DeviceInfoHelp.dip2px(activity,6),0);
        btn.setLayoutParams(layoutParams);
        return btn;
    }

    /**
     * Holder kept in each row's tag so the findViewById lookups run once per inflated row.
     */
    class addview {
        TextView title;
        TextView city_name;
        TextView salary_rang;
        TextView work_type;
        Button btn_manage;
        ImageView choose_img;
        LinearLayout benefits_linear_lay,choose_work;
    }
}
