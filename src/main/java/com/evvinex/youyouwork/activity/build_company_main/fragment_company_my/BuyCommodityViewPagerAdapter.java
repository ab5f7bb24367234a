/*
 * Shows one purchasable package per ViewPager page, built from BuyVipPriceModel entries. Each page
 * lists the price, an original-price note when discounted, one line per perk the package grants,
 * and a validity note. A tap on the agreement row toggles between agreed and not agreed, restyling
 * the buy button. A buy tap passes the page position and the package's shoping_list JSON text to
 * the AdapterClickItem callback, but only while agreed.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityAgreementUser;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;

import java.util.ArrayList;
import java.util.List;

public class BuyCommodityViewPagerAdapter extends PagerAdapter {
    /**
     * Pages currently attached to the pager: added in instantiateItem and dropped in destroyItem.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Held by reference, not copied; the constructor and upDateList replace it, and getCount and
     * each page read from it.
     */
    private ArrayList<BuyVipPriceModel> dataList = new ArrayList<>();
    private Activity activity;
    private mInterFace.AdapterClickItem click_item;

    public BuyCommodityViewPagerAdapter(Activity activity, ArrayList<BuyVipPriceModel> dataList, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = dataList;
        this.click_item = click_item;
    }
    public void upDateList(ArrayList<BuyVipPriceModel> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        viewList.remove(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_buy_commodity,null);
        TextView vip_name = view.findViewById(R.id.vip_name);
        LinearLayout commodity_content_lay  = view.findViewById(R.id.commodity_content_lay);
        TextView total_pay_money  = view.findViewById(R.id.total_pay_money);
        TextView duration_date  = view.findViewById(R.id.duration_date);
        TextView original_price = view.findViewById(R.id.original_price);
        ImageView agreement_img   = view.findViewById(R.id.agreement_img);
        ImageView unagreement_img   = view.findViewById(R.id.unagreement_img);
        LinearLayout agreement_lay  = view.findViewById(R.id.agreement_lay);
        TextView user_aggrement_tv  = view.findViewById(R.id.user_aggrement_tv);
        final Button btn_buy  = view.findViewById(R.id.btn_buy);
        // position comes from the pager and stays below getCount. When built by BuyVipPriceModel's
        // constructor, discount_name is never null, and only the exact no-discount label hides the
        // original-price line.
        final BuyVipPriceModel item = dataList.get(position);
        //总价格
        total_pay_money.setText(item.now_price+"元");
        //原价格
        if (item.discount_name.equals("无折扣")){
            original_price.setVisibility(View.GONE);
        }else{
            original_price.setText("原价"+item.original_price+"元,开通“"+item.promisssion_name+"”享["+item.discount_name+"]优惠。");
        }
        //有效期
        duration_date.setText("有效期"+(item.date_type==1?"1天":item.date_type==2?"1周":item.date_type==3?"1月":item.date_type==4?"1季度":item.date_type==5?"1年":"未知"));
        // date_type maps 1 to a day, 2 a week, 3 a month, 4 a quarter and 5 a year, any other
        // value to the unknown label, so 3 gives 1月; the line is then hidden, leaving the validity
        // period only in the closing note.
        duration_date.setVisibility(View.GONE);
        commodity_content_lay.removeAllViews();
        // Perk lines are added in this fixed order, only for true flags or counts above zero; a
        // free_send_broadcast of 3 adds a line naming 3 broadcasts, while 0 adds nothing.
        if (item.can_see_browse_history){
            commodity_content_lay.addView(addText("有效期内无限次数查看访问记录。"));
        }
        if (item.can_see_contact_history){
            commodity_content_lay.addView(addText("有效期内无限次数查看联系记录。"));
        }
        if (item.can_see_recomment){
            commodity_content_lay.addView(addText("有效期内可以发布专属推荐。"));
        }
        if (item.can_see_worker){
            commodity_content_lay.addView(addText("有效期内可以不受限制查找工人。"));
        }
        if (item.free_send_broadcast>0){
            commodity_content_lay.addView(addText("有效期内可以免费发布"+item.free_send_broadcast+"次大喇叭。"));
        }
        if (item.free_set_top>0){
            commodity_content_lay.addView(addText("有效期内可以免费置顶"+item.free_set_top+"次。"));
        }
        if (item.free_send_work>0){
            commodity_content_lay.addView(addText("有效期内可以免费发布工作"+item.free_send_work+"次。"));
        }
        if (item.free_phone_count>0){
            commodity_content_lay.addView(addText("有效期内可以联系工人"+item.free_phone_count+"次。"));
        }
        // Always appended last, with the same date_type mapping but month and quarter worded with
        // 个.
        commodity_content_lay.addView(addText("（注：以上内容自购买起，"+(item.date_type==1?"1天":item.date_type == 2?"1周":item.date_type == 3?"1个月":item.date_type == 4?"1个季度":item.date_type == 5?"1年":"未知")+"内有效。）"));
        vip_name.setText(item.promisssion_name);
        //初始不同意
        unagreement_img.setVisibility(View.GONE);
        // Agreement state lives only in which of the two images is visible; unagreement_img starts
        // hidden, and the buy click reads agreement_img.
        agreement_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden unagreement_img means agreed, so this switches to not agreed and dims
                // the button; otherwise it switches back to agreed with white text.
                if (unagreement_img.getVisibility()==View.GONE){
                    unagreement_img.setVisibility(View.VISIBLE);
                    agreement_img.setVisibility(View.GONE);
                    btn_buy.setBackgroundResource(R.drawable.blue_to_blue_btn2);
                    btn_buy.setTextColor(Color.parseColor("#82b9fc"));
                }else{
                    unagreement_img.setVisibility(View.GONE);
                    agreement_img.setVisibility(View.VISIBLE);
                    btn_buy.setBackgroundResource(R.drawable.blue_to_blue_btn1);
                    btn_buy.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        // Opens ActivityAgreementUser from the activity held by the adapter.
        user_aggrement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(activity,ActivityAgreementUser.class));
                    }
                });

            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the agreed state reaches the callback; shoping_list.toString() gives its
                // JSON text, "[]" for the constructor's empty default, while a not-agreed click
                // posts an empty Runnable and has no effect.
                if (agreement_img.getVisibility()==View.VISIBLE){
                    click_item.onclick(position,dataList.get(position).shoping_list.toString());
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
        // Tracked, attached, then returned as the key isViewFromObject compares against.
        viewList.add(view);
        container.addView(view);
        return view;
    }


    /**
     * Builds one perk line: wrap-content size, 12dp left padding and 5dp elsewhere converted by
     * DataDispose.dip2px, black 16sp text.
     */
    private TextView addText(String str){
        TextView tv= new TextView(activity);
        tv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int dp_12 = DataDispose.dip2px(activity,12);
        int dp_5 = DataDispose.dip2px(activity,5);
        tv.setPadding(dp_12,dp_5,dp_5,dp_5);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setTextSize(16f);
        tv.setText(str);
        return tv;
    }
}
