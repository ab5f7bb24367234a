/*
 * Renders favorited jobs as swipeable rows and reports row actions through an AdapterClickItem.
 * Each row shows a title, VIP badge, top flag, city, salary, work type, company and a strip of
 * benefit tags. Rows reuse their child views through the addview holder stored as the view's tag.
 * The sets collection, owned by the fragment, tracks open swipe rows so that opening one row
 * closes the rest. Click listeners capture the row position at bind time and pass it with "delete"
 * or an empty action.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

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
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;

public class FavoritesListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so the fragment's additions show up after
     * notifyDataSetChanged.
     */
    ArrayList<FavoritesWorkModel> dataList = new ArrayList<>(); //收藏列表数组
    private LayoutInflater infl = null;
    private Set<SwipeListLayout> sets = null;
    private mInterFace.AdapterClickItem click_item;
    private Activity activity;

    public FavoritesListAdapter(Activity act, ArrayList<FavoritesWorkModel> list, Set<SwipeListLayout> stss, mInterFace.AdapterClickItem click_item) {
        this.sets = stss;
        this.activity = act;
        dataList = list;
        infl = LayoutInflater.from(act);
        this.click_item = click_item;
    }

    /**
     * Adopts the caller's list reference and redraws the list.
     */
    public void updateData(ArrayList<FavoritesWorkModel> list) {
        dataList = new ArrayList<>();
        dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the FavoritesWorkModel at that position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final addview holder;
            // The first bind inflates the row and caches its child views in a holder. Recycled
            // rows read the holder back from the tag.
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.item_favorites_work, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.vip_level = (ImageView) convertView.findViewById(R.id.vip_level);
                holder.set_top = (TextView) convertView.findViewById(R.id.set_top);
                holder.city_name = (TextView) convertView.findViewById(R.id.city_name);
                holder.salary_rang = (TextView) convertView.findViewById(R.id.salary_rang);
                holder.work_type = (TextView) convertView.findViewById(R.id.work_type);
                holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                holder.btn_check = (Button) convertView.findViewById(R.id.btn_check);
                holder.benefits_linear_lay = (LinearLayout) convertView.findViewById(R.id.benefits_linear_lay);
                holder.main_swip = (SwipeListLayout) convertView.findViewById(R.id.main_swip);
                holder.delete_btn = (TextView) convertView.findViewById(R.id.delete_btn);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            }
            try {
                // A new status listener is attached on each bind so that it refers to this row's
                // SwipeListLayout.
                holder.main_swip.setOnSwipeStatusListener(new MyOnSlipStatusListener(holder.main_swip));
                holder.title.setText(dataList.get(position).title);
                // VIP levels 1 to 3 choose a badge image. Any other value hides the badge, which
                // also clears a badge left on a recycled view.
                switch (dataList.get(position).getCompany_vip()) {
                    case 1:
                        holder.vip_level.setVisibility(View.VISIBLE);
                        holder.vip_level.setBackgroundResource(R.mipmap.vip_level1);
                        break;
                    case 2:
                        holder.vip_level.setVisibility(View.VISIBLE);
                        holder.vip_level.setBackgroundResource(R.mipmap.vip_level2);
                        break;
                    case 3:
                        holder.vip_level.setVisibility(View.VISIBLE);
                        holder.vip_level.setBackgroundResource(R.mipmap.vip_level3);
                        break;
                    default:
                        holder.vip_level.setVisibility(View.GONE);
                        break;
                }
                if (dataList.get(position).set_top) {
                    holder.set_top.setVisibility(View.VISIBLE);
                } else {
                    holder.set_top.setVisibility(View.GONE);
                }
                // area_id and work_type are turned into strings for the dictionary lookups.
                holder.city_name.setText(YoyoDictDispose.getAreaName(dataList.get(position).area_id + ""));
                // A negotiable salary shows a fixed label. Otherwise the text is start, a dash,
                // end and a currency suffix, so 3000 and 5000 give "3000-5000元".
                if (dataList.get(position).isSalary_negotiable()) {
                    holder.salary_rang.setText("面议");
                } else {
                    holder.salary_rang.setText(dataList.get(position).salary_start + "-" + dataList.get(position).salary_end + "元");
                }
                holder.work_type.setText(YoyoDictDispose.getWorktypeName(dataList.get(position).work_type + ""));
                holder.company_name.setText(dataList.get(position).company_name);

                // The benefit strip is cleared and hidden on every bind so that tags from a
                // recycled row don't carry over. It becomes visible again only when at least one
                // tag is added below.
                holder.benefits_linear_lay.removeAllViews();
                holder.benefits_linear_lay.setVisibility(View.GONE);
                holder.btn_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The empty action makes the fragment open the job's detail screen.
                        click_item.onclick(position, "");
                    }
                });
                holder.delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row, then reports the delete with the position captured at
                        // bind time.
                        holder.main_swip.setStatus(SwipeListLayout.Status.Close, true);
                        click_item.onclick(position, "delete");
                    }
                });
            } catch (Exception e) {
                // If binding fails, the partly bound view is returned and the benefit tags are
                // skipped.
                e.printStackTrace();
                return convertView;
            }

            try {
                // benefits is parsed as a JSON array string, and each entry is looked up for a
                // display name and added as a tag. A parse failure leaves the strip hidden.
                JSONArray jsonArray = new JSONArray(dataList.get(position).benefits);
                for(int i = 0; i < jsonArray.length(); i++){
                    holder.benefits_linear_lay.setVisibility(View.VISIBLE);
                    holder.benefits_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(activity, jsonArray.optString(i))));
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
     * Builds one tag with a leading space before its text, orange text on an orange-bordered
     * background, and a 6dp gap on its right.
     */
    private TextView addAttributeBtn(String msg) {
        TextView btn = new TextView(activity);
        btn.setText(" " + msg);
        btn.setTextColor(Color.parseColor("#f37e37"));//设置字体颜色
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);//设置字体大小
        btn.setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_square));
        btn.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        btn.setLayoutParams(vlp);
        return btn;
    }


    class addview {
        TextView title, set_top, city_name, salary_rang, work_type, company_name, delete_btn;
        ImageView vip_level;
        Button btn_check;
        LinearLayout benefits_linear_lay;
        SwipeListLayout main_swip;
    }

    /**
     * Keeps sets in step with swipe state, so that at most one row of this adapter is recorded as
     * open after each Open event.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            // Opening a row closes and removes every other recorded row, then records this one.
            // Any other status only removes this row from sets.
            if (status == SwipeListLayout.Status.Open) {
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }
        }

        @Override
        public void onStartCloseAnimation() {
        }

        @Override
        public void onStartOpenAnimation() {
        }

    }
}
