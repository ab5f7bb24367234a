/*
 * Builds one job-info page per entry of hiringListData, inflating a fresh view on each
 * instantiateItem and filling title, description, company name, a distance row, pay or join count,
 * and the avatar. Because getItemPosition always returns POSITION_NONE, setData and setMyLatLng
 * make the pager drop and rebuild every page with the new entries or reference point. viewList
 * tracks the pages currently attached. Each filling section has its own try, so a bad field skips
 * only that section.
 */
package com.evvinex.youyouwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页面 viewpager Adapter
 */
public class MainViewpagerAdapter_new extends PagerAdapter {

    private Context context;
    /**
     * Holds the pages currently attached; getCount reads hiringListData, not this list.
     */
    private List<View> viewList = new ArrayList<View>();
    private ArrayList<HashMap<String, String>> hiringListData = new ArrayList<HashMap<String, String>>();
    /**
     * Reference point for the distance row; when null, that row is left out.
     */
    private LatLng mylatlng;

    private LayoutInflater infl = null;

    public MainViewpagerAdapter_new(Context context, ArrayList<HashMap<String, String>> hiringListData, LatLng mylatlng) {
        this.context = context;
        this.hiringListData = hiringListData;
        this.mylatlng = mylatlng;
        infl = LayoutInflater.from(context);
    }

    /**
     * Pages already created are rebuilt, because getItemPosition returns POSITION_NONE.
     */
    public void setData(ArrayList<HashMap<String, String>> hiringListData, LatLng mylatlng) {
        this.hiringListData = hiringListData;
        this.mylatlng = mylatlng;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every page even though only the distance row depends on the location.
     */
    public void setMyLatLng(LatLng mylatlng) {
        this.mylatlng = mylatlng;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hiringListData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // the page view is the object returned by instantiateItem
        container.removeView((View) object);
        viewList.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated anew for every page; pages are never reused across positions.
        View view = infl.inflate(R.layout.adapter_jobinfo_item, null);
        LinearLayout main_job = view.findViewById(R.id.show_job_info);
        LinearLayout job_need_type_linear = view.findViewById(R.id.job_need_type);

        TextView title_tv = view.findViewById(R.id.job_title_tv);
        TextView pay_tv = view.findViewById(R.id.job_pay_tv);
        TextView content_tv = view.findViewById(R.id.job_content_tv);
        TextView bossName_tv = view.findViewById(R.id.job_boss_tv);
        ImageView bossImg_iv = view.findViewById(R.id.job_boss_iv);
        TextView join_count = view.findViewById(R.id.join_count);
        // Hidden by default; only entries whose type is not "work" show it.
        join_count.setVisibility(View.GONE);

        try {

            // title
            String titleString = hiringListData.get(position).get("title");
            String descString = hiringListData.get(position).get("desc");
            // Empty title or desc falls back to the placeholder; a missing key throws and skips
            // the rest of this section, including the company name.
            if (titleString.length() < 1) {
                titleString = "他很懒，什么都没留下";
            }
            if (descString.length() < 1) {
                descString = "他很懒，什么都没留下";
            }
            title_tv.setText(titleString);
            content_tv.setText(descString);
            bossName_tv.setText(hiringListData.get(position).get("company_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //工作详情
        job_need_type_linear.removeAllViews();
        {
            // 距离
            try {
                // Own longitude and latitude go first, then work_lng and work_lat; if mylatlng is
                // null or the coordinates do not parse, no distance row is added.
                String distance = DataHelp.getDistanceToString(mylatlng.longitude, mylatlng.latitude, Double.valueOf(hiringListData.get(position).get("work_lng")), Double.valueOf(hiringListData.get(position).get("work_lat")));
                addOneType(job_need_type_linear, R.mipmap.job_distance_tag, distance);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Type "work" shows pay with the yuan suffix, an experience row only when
                // work_experience is non-empty, and a credit row (credit "80" shows as "80分"); any
                // other type hides pay and shows the join count instead.
                if (hiringListData.get(position).get("type").equals("work")) {
                    pay_tv.setVisibility(View.VISIBLE);
                    // 薪资
                    pay_tv.setText(hiringListData.get(position).get("pay") + "元");
                    //工作经验
                    if (hiringListData.get(position).get("work_experience").length() > 0) {
                        addOneType(job_need_type_linear, R.mipmap.job_degree_tag, hiringListData.get(position).get("work_experience"));
                    }
                    //信用分
                    addOneType(job_need_type_linear, R.mipmap.job_score_tag, hiringListData.get(position).get("credit") + "分");
                    join_count.setVisibility(View.GONE);
                } else {
                    pay_tv.setVisibility(View.GONE);
                    join_count.setVisibility(View.VISIBLE);
                    // A join_count of "0" shows the idle text; otherwise the count is followed by
                    // the part-time suffix.
                    join_count.setText(hiringListData.get(position).get("join_count").equals("0") ? "空闲中" : hiringListData.get(position).get("join_count") + "份兼职中");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //公司头像
        try {
            String url = DataHelp.getHttpUrl(hiringListData.get(position).get("avatar"));
            // Only URLs longer than five characters are loaded, cached under savePathImg plus the
            // URL's MD5; otherwise the layout's default image stays.
            if (url.length() > 5) {
                ImageLoader.setRoundImageView(url, bossImg_iv, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every instantiated page is added to this list, and destroyItem removes it.
        viewList.add(view);
        container.addView(view);
        return view;
    }

    /**
     * 添加 ImageView -- TextView
     */
    private TextView addOneType(LinearLayout parent, int resutld, String text) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceInfoHelp.dip2px(context, 18));
        lp.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 15), 0);
        linearLayout.setLayoutParams(lp);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(resutld);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DeviceInfoHelp.dip2px(context, 14), DeviceInfoHelp.dip2px(context, 14));
        imageView.setLayoutParams(layoutParams);

        TextView infoView = new TextView(context);
        infoView.setText(" " + text);
        infoView.setTextColor(Color.parseColor("#a3a3a3"));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoView.setLayoutParams(lp1);

        linearLayout.addView(imageView);
        linearLayout.addView(infoView);
        parent.addView(linearLayout);
        return infoView;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 92% of the pager width, leaving part of the neighbouring page visible.
        return (0.92f);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, which holds because instantiateItem returns the very view it added.
        return view == object;
    }
}
