/*
 * Binds a list of string maps to rows of one inflated layout that holds both a job card and a
 * person card. Each row shows one card and hides the other, depending on the entry's searchType.
 * getView reuses row views through an addview holder kept in the view tag, then fills text, chips,
 * images and distance from the entry's keys. It wires row and button clicks to the
 * AdapterClickItem callback with the position and the entry's user_id or hiring_id. setListData
 * and setLocation replace the shared data or the reference point and redraw, while the
 * check-button and isMain flags change what rows show.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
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

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 主页面 gridview Adapter
 */
public class MainListAdapter_New extends BaseAdapter {

    private Context context;
    /**
     * Each map is one result, read by key in getView (searchType, work_type, attribute, ids and
     * display fields); the list is assigned, not copied, so outside changes only show after
     * setListData or a redraw.
     */
    private ArrayList<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();
    private LayoutInflater infl = null;
    /**
     * Reference point for every row's distance; when it is null the distance lookup throws inside
     * its own try and the row keeps the unknown-distance text.
     */
    private LatLng mylatlng;
    /**
     * Read only by job rows: true shows the check button and wires it to the same callback as the
     * row, false makes it INVISIBLE so it still takes its space.
     */
    private boolean isShowCheckBtn = true;
    /**
     * When true, person rows show the join count line.
     */
    private boolean isMain = false;

    private mInterFace.AdapterClickItem itemClick;

    public MainListAdapter_New(Context context, boolean isMain, ArrayList<HashMap<String, String>> list_data, LatLng mylatlng, mInterFace.AdapterClickItem itemClick) {
        this.context = context;
        this.list_data = list_data;
        this.mylatlng = mylatlng;
        this.itemClick = itemClick;
        this.isMain = isMain;
        infl = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged, so only rows bound after the call see the new value.
     */
    public void setShowCheckBtn(boolean isShowCheckBtn) {
        this.isShowCheckBtn = isShowCheckBtn;
    }

    public void setListData(ArrayList<HashMap<String, String>> list_data) {
        this.list_data = list_data;
        notifyDataSetChanged();
    }

    public void setLocation(LatLng mylatlng) {
        this.mylatlng = mylatlng;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so callers index list_data with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            addview v;
            // A non-null convertView was built by this method earlier and carries its holder in
            // the tag, so the child lookups below are skipped.
            if (convertView != null) {
                v = (addview) convertView.getTag();
            } else {
                v = new addview();
                convertView = infl.inflate(R.layout.adapter_main_item_new,null);
                v.main_list_bg = convertView.findViewById(R.id.main_list_bg);
                v.list_item_work = convertView.findViewById(R.id.list_item_work);
                v.attribute_linear_lay = convertView.findViewById(R.id.attribute_linear_lay);
                v.job_title_tv = convertView.findViewById(R.id.job_title_tv);
                v.job_companyname_tv = convertView.findViewById(R.id.job_companyname_tv);
                v.job_worktype_tv = convertView.findViewById(R.id.job_worktype_tv);
                v.job_pay_tv = convertView.findViewById(R.id.job_pay_tv);
                v.job_distance_tv = convertView.findViewById(R.id.job_distance_tv);
                v.job_address_tv = convertView.findViewById(R.id.job_address_tv);
                v.job_company_img = convertView.findViewById(R.id.job_company_img);
                v.job_check_btn = convertView.findViewById(R.id.job_check_btn);
                v.person_gender_lay = convertView.findViewById(R.id.person_gender_lay);
                v.work_type_linear = convertView.findViewById(R.id.work_type_linear);
                v.list_item_person = convertView.findViewById(R.id.list_item_person);
                v.person_face_img = convertView.findViewById(R.id.person_face_img);
                v.person_gender_img = convertView.findViewById(R.id.person_gender_img);
                v.person_user_name = convertView.findViewById(R.id.person_user_name);
                v.join_count = convertView.findViewById(R.id.join_count);
                v.person_gender_tv = convertView.findViewById(R.id.person_gender_tv);
                v.person_address_tv = convertView.findViewById(R.id.person_address_tv);
                v.person_distance_tv = convertView.findViewById(R.id.person_distance_tv);
                v.person_will_tv = convertView.findViewById(R.id.person_will_tv);
                v.person_intro_tv = convertView.findViewById(R.id.person_intro_tv);
                convertView.setTag(v);
            }

            // Only the exact value "person" selects the person card and any other value the job
            // card; a missing searchType throws here and the outer catch skips the rest of the
            // binding.
            if (list_data.get(position).get("searchType").equals("person")) {
                //Person
                v.list_item_work.setVisibility(View.GONE);
                v.list_item_person.setVisibility(View.VISIBLE);

                if (isMain){
                    v.join_count.setVisibility(View.VISIBLE);
                    // A join_count of "0" shows the idle text; any other value, for example "3",
                    // shows that number followed by the part-time suffix.
                    v.join_count.setText(list_data.get(position).get("join_count").equals("0")?"空闲中":list_data.get(position).get("join_count")+"份兼职中");
                }

            } else {
                //Work
                v.list_item_person.setVisibility(View.GONE);
                v.list_item_work.setVisibility(View.VISIBLE);

                String company_type = list_data.get(position).get("company_type");
                // An empty company_type counts as "0" and gets the company tag; every other value
                // gets the person tag.
                if (company_type.length() < 1) {
                    company_type = "0";
                }
                if (company_type.equals("0")) {
                    v.job_company_img.setBackgroundResource(R.mipmap.company_tag_img);
                } else {
                    v.job_company_img.setBackgroundResource(R.mipmap.person_tag_img);
                }
            }

            // Default kept when coordinates are missing or not numeric, or no location is set,
            // because the parse and lookup below swallow their exceptions.
            String distance = "距离未知";
            if (list_data.get(position).get("searchType").equals("person")) {

                //人物头像
                try {
                    String url = DataHelp.getHttpUrl(list_data.get(position).get("user_avatar"));
                    // URLs of five characters or fewer get the default face; longer ones load as a
                    // round image cached on disk under savePathImg plus the URL's MD5, so each URL
                    // maps to one file name.
                    if (url.length() > 5) {
                        ImageLoader.setRoundImageView(url, v.person_face_img, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache());
                    } else {
                        v.person_face_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.normal_face_man));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //性别
                v.person_gender_lay.setBackgroundResource(R.drawable.gender_bg_man);
                v.person_gender_img.setBackgroundResource(R.mipmap.gender_man_img);
                v.person_gender_tv.setText("男");
                if (list_data.get(position).get("user_sex").equals("1")) {
                    v.person_gender_lay.setBackgroundResource(R.drawable.gender_bg_woman);
                    v.person_gender_img.setBackgroundResource(R.mipmap.gender_woman_img);
                    v.person_gender_tv.setText("女");
                }
                //姓名
                v.person_user_name.setText(list_data.get(position).get("real_name") + "");

                //距离
                try {
                    // Arguments go as entry longitude, entry latitude, then own longitude and
                    // latitude.
                    distance = DataHelp.getDistanceToString(Double.valueOf(list_data.get(position).get("user_lng")), Double.valueOf(list_data.get(position).get("user_lat")), mylatlng.longitude, mylatlng.latitude);
                } catch (Exception e) {
                }
                // One catch guards all remaining person fields, so a failure such as work_type
                // that is not a JSON array leaves the later steps, including the click listener,
                // undone for this bind.
                try {
                    v.person_distance_tv.setText(distance + "");

                    //地址
                    v.person_address_tv.setText(YoyoDictDispose.getAreaName(list_data.get(position).get("user_area")));

                    //意向工作名称
                    String willStr = DataHelp.disposeNullData(list_data.get(position).get("job_title"));
                    // Empty job_title and job_content both fall back to the same placeholder text.
                    if (willStr.length() < 1) {
                        willStr = "他很懒，什么都没留下";
                    }
                    //自我介绍
                    String introStr = DataHelp.disposeNullData(list_data.get(position).get("job_content"));
                    if (introStr.length() < 1) {
                        introStr = "他很懒，什么都没留下";
                    }
                    v.person_will_tv.setText(willStr);
                    v.person_intro_tv.setText(introStr);

                    //工作类型
                    v.work_type_linear.removeAllViews();
                    // work_type must be a JSON array string; each element is looked up as a work
                    // type code and becomes one chip.
                    JSONArray typearr = new JSONArray(list_data.get(position).get("work_type"));
                    for (int i = 0; i < typearr.length(); i++) {
                        v.work_type_linear.addView(addAttributeBtn(YoyoDictDispose.getWorktypeName(typearr.optString(i))));
                    }

                    // item 点击事件
                    v.main_list_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            itemClick.onclick(position, list_data.get(position).get("user_id"));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //距离
                try {
                    // Job rows use work_lng and work_lat in the same argument order as person
                    // rows.
                    distance = DataHelp.getDistanceToString(Double.valueOf(list_data.get(position).get("work_lng")), Double.valueOf(list_data.get(position).get("work_lat")), mylatlng.longitude, mylatlng.latitude);
                } catch (Exception e) {

                }

                //职位种类
                String worktype="";
                // Unlike the person branch, a parse error here is caught only by the outer catch,
                // which skips the rest of the job binding.
                JSONArray typearr = new JSONArray(list_data.get(position).get("work_type"));
                for (int i = 0; i < typearr.length(); i++) {
                    worktype += YoyoDictDispose.getWorktypeName(typearr.opt(i).toString())+"   ";
                }
                //便签
                v.attribute_linear_lay.removeAllViews();
                JSONArray array = new JSONArray(list_data.get(position).get("attribute"));
                for (int i = 0; i < array.length(); i++) {
                    v.attribute_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(context, array.optString(i))));
                }

                v.job_title_tv.setText(list_data.get(position).get("title"));
                v.job_companyname_tv.setText(list_data.get(position).get("company_name"));
                v.job_worktype_tv.setText(worktype);
                v.job_pay_tv.setText(list_data.get(position).get("pay") + "元");
                v.job_distance_tv.setText(distance);
                v.job_address_tv.setText(YoyoDictDispose.getAreaName(list_data.get(position).get("area")));

                    // item 点击事件
                    v.main_list_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Row click and check button both pass the hiring_id.
                            itemClick.onclick(position, list_data.get(position).get("hiring_id"));
                        }
                    });

                    //立即抢购按钮
                    if (isShowCheckBtn) {
                        v.job_check_btn.setVisibility(View.VISIBLE);
                        v.job_check_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                itemClick.onclick(position, list_data.get(position).get("hiring_id"));
                            }
                        });
                    } else {
                        v.job_check_btn.setVisibility(View.INVISIBLE);
                    }
            }
        } catch (Exception e) {
            // Any exception is printed and the view is still returned, so once inflation has
            // succeeded the list gets a row even if binding stopped partway.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds one chip: a leading space before the text, 10dip blue text on a light blue fill, 6dp
     * by 4dp padding and a 6dp right margin in the LinearLayout it is added to.
     */
    private TextView addAttributeBtn(String infoStr) {
        TextView infoView = new TextView(context);
        infoView.setText(" " + infoStr);
        infoView.setTextColor(Color.parseColor("#39a2f5"));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        infoView.setBackgroundColor(Color.parseColor("#e4eef7"));
        infoView.setPadding(DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4), DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 6), 0);
        infoView.setLayoutParams(lp);
        return infoView;
    }

    /**
     * Holder caching every child view of one row so recycled rows skip findViewById; the job and
     * person groups belong to the two cards, and join_count is written only for person rows.
     */
    class addview {
        LinearLayout main_list_bg;

        LinearLayout list_item_work;
        LinearLayout attribute_linear_lay;
        TextView job_title_tv;
        TextView job_companyname_tv;
        TextView job_worktype_tv;
        TextView job_pay_tv;
        TextView job_distance_tv;
        TextView job_address_tv;
        ImageView job_company_img;
        Button job_check_btn;

        LinearLayout person_gender_lay;
        LinearLayout work_type_linear;

        LinearLayout list_item_person;
        ImageView person_face_img;
        ImageView person_gender_img;
        TextView person_gender_tv;
        TextView person_user_name;
        TextView person_address_tv;
        TextView person_distance_tv;
        TextView person_will_tv;
        TextView person_intro_tv;

        TextView join_count;
    }
}
