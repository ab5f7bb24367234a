/*
 * Builds one ViewPager page per VIP price plan. Each page shows the price, the original-price
 * line, the validity period, a tier badge and perk rows taken from the plan's flags and counts.
 * Pages are inflated on demand in instantiateItem and removed in destroyItem, and upDateList swaps
 * the backing list. The buy button forwards the page position and the plan's shoping_list to the
 * click callback, but only while the agreement toggle is in its accepted state; otherwise it shows
 * a toast.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityAgreementUser;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.util.ArrayList;
import java.util.List;

public class BuyVipViewPagerAdapter extends PagerAdapter {

    /**
     * Used to inflate layouts, start the agreement screen and post toasts, so it must be a live
     * Activity while pages exist.
     */
    private Activity activity;
    /**
     * Holds the pages currently instantiated: instantiateItem adds each page and destroyItem
     * removes it.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * One entry per page, and getCount returns its size. The constructor replaces this default
     * with the caller's list, so passing null makes getCount fail.
     */
    private ArrayList<BuyVipPriceModel> dataList = new ArrayList<>();
    /**
     * Receives purchase requests from the buy button as (position, shoping_list string).
     */
    private mInterFace.AdapterClickItem click_item;

    public BuyVipViewPagerAdapter(Activity activity, ArrayList<BuyVipPriceModel> list, mInterFace.AdapterClickItem click) {
        super();
        this.activity = activity;
        this.dataList = list;
        click_item = click;
    }

    /**
     * Only the list reference changes. getItemPosition is not overridden, so pages already built
     * keep their old content, while later clicks read dataList.get(position) from the new list.
     */
    public void upDateList(ArrayList<BuyVipPriceModel> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewList.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent because the view is attached explicitly with container.addView
        // before it is returned.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_buy_vip, null);

        ImageView vip_tag_img = view.findViewById(R.id.vip_tag_img);
        TextView vip_name = view.findViewById(R.id.vip_name);
        ItAutoLinearlayout vip_promisssion_lay = view.findViewById(R.id.vip_promisssion_lay);
        TextView total_pay_money = view.findViewById(R.id.total_pay_money);
        TextView duration_date = view.findViewById(R.id.duration_date);
        TextView original_price = view.findViewById(R.id.original_price);
        final ImageView agreement_img = view.findViewById(R.id.agreement_img);
        final ImageView unagreement_img = view.findViewById(R.id.unagreement_img);
        LinearLayout agreement_lay = view.findViewById(R.id.agreement_lay);
        TextView user_aggrement_tv = view.findViewById(R.id.user_aggrement_tv);
        Button btn_buy = view.findViewById(R.id.btn_buy);

        BuyVipPriceModel itemData = dataList.get(position);
        total_pay_money.setText(itemData.now_price+"元");
        // Example: original_price 99, promisssion_name A and discount_name B produce
        // "原价99元,开通“A”享[B]优惠。".
        original_price.setText("原价"+itemData.original_price+"元,"+"开通“"+itemData.promisssion_name+"”享["+itemData.discount_name+"]优惠。");
        String date_type = "";
        // date_type codes 1 to 5 each map to a fixed label, and any other value falls back to
        // "未知". For example, 3 gives "有效期1月".
        if (itemData.date_type == 1) {
            date_type = "1天";
        } else if (itemData.date_type == 2) {
            date_type = "1周";
        } else if (itemData.date_type == 3) {
            date_type = "1月";
        } else if (itemData.date_type == 4) {
            date_type = "1季度";
        } else if (itemData.date_type == 5) {
            date_type = "1年";
        } else {
            date_type = "未知";
        }
        duration_date.setText("有效期" + date_type);

        vip_promisssion_lay.setLineCount(2);
        vip_promisssion_lay.setTopMar(13);

        // Perk rows are appended in a fixed order. The boolean perks come first, then the count
        // perks, which are added only when the count is positive. For example, free_set_top 3 adds
        // "免费置顶3次", while 0 adds nothing.
        if (itemData.can_see_browse_history) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_check_browse_img, "查看访问记录");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.can_see_contact_history) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_contact_img, "查看联系记录");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.can_see_recomment) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_recomment_img, "发布专属推荐");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.can_see_worker) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_set_top, "查看工人");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.free_send_broadcast > 0) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_broadcast_img, "免费大喇叭"+itemData.free_send_broadcast+"次");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.free_set_top > 0) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_set_top, "免费置顶"+itemData.free_set_top+"次");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.free_send_work > 0) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_free_send_work_img, "免费发布工作"+itemData.free_send_work+"次");
            vip_promisssion_lay.addView(promisssionContent);
        }
        if (itemData.free_phone_count > 0) {
            View promisssionContent = addPromisssionContent(R.mipmap.vip_contact_img, "联系对方"+itemData.free_phone_count+"次");
            vip_promisssion_lay.addView(promisssionContent);
        }

        // Only vip_level 1, 2 and 3 set a badge and a name. Other levels leave whatever the layout
        // defines.
        switch (dataList.get(position).vip_level) {
            case 1:
                vip_tag_img.setBackgroundResource(R.mipmap.buy_vip_copper_tag);
                vip_name.setText("铜牌会员");
                break;
            case 2:
                vip_tag_img.setBackgroundResource(R.mipmap.buy_vip_silver_tag);
                vip_name.setText("银牌会员");
                break;
            case 3:
                vip_tag_img.setBackgroundResource(R.mipmap.buy_vip_gold_tag);
                vip_name.setText("金牌会员");
                break;
            default:
                break;
        }

        // The agreement is accepted while agreement_img is visible
        unagreement_img.setVisibility(View.GONE);
        // Each click swaps which of the two images is visible. The state lives only in this page's
        // views, so a destroyed and re-created page starts again from the initial state set above.
        agreement_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unagreement_img.getVisibility() == View.GONE) {
                    unagreement_img.setVisibility(View.VISIBLE);
                    agreement_img.setVisibility(View.GONE);
                } else {
                    unagreement_img.setVisibility(View.GONE);
                    agreement_img.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens the user agreement screen; the acceptance toggle is left unchanged.
        user_aggrement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(activity, ActivityAgreementUser.class));
                    }
                });
            }
        });

        // position is captured when the page is built, and the agreement check reads agreement_img
        // visibility at click time.
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreement_img.getVisibility() == View.VISIBLE) {
                    click_item.onclick(position, dataList.get(position).shoping_list.toString());
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请先阅读并同意用户协议！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // The view is attached to the container and returned as the page key that isViewFromObject
        // compares against.
        viewList.add(view);
        container.addView(view);
        return view;
    }

    /**
     * Inflates one perk row and sets its title and icon. The caller must add the returned view to
     * the perk layout.
     */
    private View addPromisssionContent(int img_res_id, String title) {
        View promisssionContent = activity.getLayoutInflater().inflate(R.layout.view_vip_project2, null, false);

        LinearLayout bg = promisssionContent.findViewById(R.id.bg);
        final ImageView img = promisssionContent.findViewById(R.id.img);
        TextView text = promisssionContent.findViewById(R.id.title);
        text.setText(title);

        img.setBackgroundResource(img_res_id);

        return promisssionContent;
    }
}
