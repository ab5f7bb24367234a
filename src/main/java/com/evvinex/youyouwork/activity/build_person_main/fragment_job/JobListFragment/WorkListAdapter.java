/*
 * Binds HotWorkModel rows to list items, showing title, VIP badge, pinned mark, area, salary, work
 * type, company and benefit tags. Rows are reused through ViewHolder, so every field is reset on
 * each bind. The check button reports the row position back through the click callback given by
 * the owner.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobListFragment;

import android.app.Activity;
import android.graphics.Color;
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

public class WorkListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater infl = null;
    ArrayList<HotWorkModel> dataList=new ArrayList<HotWorkModel>();
    private mInterFace.AdapterClickItem click_item;

    public WorkListAdapter(Activity activity, ArrayList<HotWorkModel> dataList, mInterFace.AdapterClickItem click_item){
        this.activity=activity;
        // Holds the caller's list object itself, so rows added to it show after
        // notifyDataSetChanged.
        this.dataList=dataList;
        infl=LayoutInflater.from(activity);
        this.click_item = click_item;
    }

    /**
     * Points at the list it is given, without copying, and redraws.
     */
    public void updateData(ArrayList<HotWorkModel> dataList){
        this.dataList=new ArrayList<HotWorkModel>();
        this.dataList=dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Returns the position as the item, not the model; callers look rows up in their own list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {

        try {
            final ViewHolder mHolder;
            if (convertView == null) {
                mHolder=new ViewHolder();
                convertView = infl.inflate(R.layout.item_work_list, null);
                mHolder.title = (TextView) convertView.findViewById(R.id.title);
                mHolder.vip_level = (ImageView) convertView.findViewById(R.id.vip_level);
                mHolder.set_top = (TextView) convertView.findViewById(R.id.set_top);
                mHolder.city_name = (TextView) convertView.findViewById(R.id.city_name);
                mHolder.salary_rang = (TextView) convertView.findViewById(R.id.salary_rang);
                mHolder.work_type = (TextView) convertView.findViewById(R.id.work_type);
                mHolder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                mHolder.btn_check = (Button) convertView.findViewById(R.id.btn_check);
                mHolder.benefits_linear_lay=(LinearLayout)convertView.findViewById(R.id.benefits_linear_lay);
                convertView.setTag(mHolder);
            } else {
                mHolder=(ViewHolder) convertView.getTag();
            }

            try {
                mHolder.title.setText(dataList.get(position).title);
                int company_vip=dataList.get(position).getCompany_vip();
                // Only levels 1 to 3 have badges; any other value hides the icon so a reused row
                // doesn't keep an old badge.
                switch (company_vip){
                    case 1:
                        mHolder.vip_level.setVisibility(android.view.View.VISIBLE);
                        mHolder.vip_level.setBackgroundResource(R.mipmap.vip_level1);
                        break;
                    case 2:
                        mHolder.vip_level.setVisibility(android.view.View.VISIBLE);
                        mHolder.vip_level.setBackgroundResource(R.mipmap.vip_level2);
                        break;
                    case 3:
                        mHolder.vip_level.setVisibility(android.view.View.VISIBLE);
                        mHolder.vip_level.setBackgroundResource(R.mipmap.vip_level3);
                        break;
                    default:
                        mHolder.vip_level.setVisibility(android.view.View.GONE);
                }
                // Hidden first and then shown only for pinned rows, so recycled rows lose a
                // previous pinned mark.
                mHolder.set_top.setVisibility(android.view.View.GONE);
                if(dataList.get(position).set_top)mHolder.set_top.setVisibility(android.view.View.VISIBLE);
                mHolder.city_name.setText(YoyoDictDispose.getAreaName(dataList.get(position).area_id+""));
                if(dataList.get(position).isSalary_negotiable()){
                    mHolder.salary_rang.setText("面议");
                }else{
                    mHolder.salary_rang.setText(dataList.get(position).salary_start+"-"+dataList.get(position).salary_end+"元");
                }
                mHolder.work_type.setText(YoyoDictDispose.getWorktypeName(dataList.get(position).work_type+""));
                mHolder.company_name.setText(dataList.get(position).company_name);


                //清除阶段内容再加载
                mHolder.benefits_linear_lay.removeAllViews();
                // Benefits are rebuilt on each bind, because a reused row still holds tags from
                // its earlier item; the container shows only if at least one tag is added.
                mHolder.benefits_linear_lay.setVisibility(android.view.View.GONE);

                try {
                    // benefits is parsed as a JSON array of codes; if parsing fails, the container
                    // stays empty and hidden, and the rest of the row still binds.
                    JSONArray jarray=new JSONArray(dataList.get(position).benefits);
                    for(int indexx = 0; indexx <jarray.length() ; indexx++) {
                        mHolder.benefits_linear_lay.setVisibility(android.view.View.VISIBLE);
                        mHolder.benefits_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(activity,jarray.optString(indexx))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set again on each bind so the captured position matches the item now in this
                // reused view.
                mHolder.btn_check.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        click_item.onclick(position,"");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions are caught and printed, so a row that fails to bind comes back partly filled
        // instead of stopping the list.
        return convertView;
    }

    /**
     * 属性生成
     * @param words 对应显示的文字
     * @return
     */
    private TextView addAttributeBtn(String words){
        // Builds one benefit tag with the same padding and right margin as the fragment's footer.
        TextView btn=new TextView(activity);
        btn.setText(" "+words);
        btn.setTextColor(Color.parseColor("#f37e37"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        btn.setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_square));
        btn.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        btn.setLayoutParams(param);
        return btn;
    }

    class ViewHolder {
        TextView title;
        ImageView vip_level;
        TextView set_top;
        TextView city_name;
        TextView salary_rang;
        TextView work_type;
        TextView company_name;
        Button btn_check;
        LinearLayout benefits_linear_lay;
    }

}
