/*
 * Binds recommended workers to list rows. Each row shows a default avatar by gender, the first
 * character of the name with a title, the worker's photo when a path is given, and one work-type
 * tag. Row views are held in a holder cached in the view's tag. The contact button passes its row
 * position and the worker's user_id back to the activity's click callback.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment.WorkerBasicInfo;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

public class RecommentDetailsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater infl = null;
    /**
     * Shares the activity's list; set in the constructor and again in updateData.
     */
    ArrayList<WorkerBasicInfo> dataList = new ArrayList<>();
    private mInterFace.AdapterClickItem click_item;

    public RecommentDetailsAdapter(Activity activity, ArrayList<WorkerBasicInfo> data, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = data;
        infl = LayoutInflater.from(activity);

        this.click_item = click_item;
    }

    /**
     * Takes the caller's list by reference rather than copying it, then redraws. The rows and the
     * activity's contact handler therefore index the same entries.
     */
    public void updateData(ArrayList<WorkerBasicInfo> data) {
        this.dataList = new ArrayList<>();
        this.dataList = data;
        this.notifyDataSetChanged();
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
            // A new row inflates the layout once and stores its views in an addview holder on the
            // tag. A recycled row reuses them, so every field set below must be reset on each
            // bind.
            if (convertView == null) {
                holder = new addview();

                convertView = infl.inflate(R.layout.item_recomment_user_list, null);
                holder.bg = (LinearLayout) convertView
                        .findViewById(R.id.bg);
                holder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                holder.auth_status_img = (ImageView) convertView.findViewById(R.id.auth_status_img);
                holder.real_name = (TextView) convertView
                        .findViewById(R.id.real_name);
                holder.age = (TextView) convertView
                        .findViewById(R.id.age);
                holder.work_type_lay = (LinearLayout) convertView
                        .findViewById(R.id.work_type_lay);
                holder.btn_contact = (Button) convertView
                        .findViewById(R.id.btn_contact);
                holder.reg_from_img = (ImageView) convertView
                        .findViewById(R.id.reg_from_img);
                holder.bg_img = (ImageView) convertView
                        .findViewById(R.id.bg_img);
                holder.area = (TextView) convertView
                        .findViewById(R.id.area);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            }
            try {
                holder.area.setVisibility(View.GONE);
                // Only the first character of the name is shown, followed by a title. An empty
                // name throws here, and the catch skips the rest of this block; the work-type tag
                // and the button listener are still bound.
                String sl = dataList.get(position).name.substring(0, 1);
                // gender 1 picks the woman's default avatar and title; any other value picks the
                // man's. Setting the default first replaces a recycled row's old photo.
                if (dataList.get(position).gender == 1) {
                    holder.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources()
                            .getDrawable(R.mipmap.default_worker_woman)).getBitmap());
                    holder.real_name.setText(sl + "女士");
                } else {
                    holder.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources()
                            .getDrawable(R.mipmap.default_worker_man)).getBitmap());
                    holder.real_name.setText(sl + "先生");
                }
                // A path of 5 characters or fewer counts as no photo and leaves the default
                // avatar. A relative path gets a fixed host prefix, and the image is cached in a
                // file named by the MD5 of the full URL.
                if (dataList.get(position).avatra.length() > 5) {
                    String path = dataList.get(position).avatra;
                    if (!path.startsWith("http")) {
                        path = "http://img.example" + path;
                    }
                    ImageLoader.setRoundImageView(path,
                            holder.user_avatar, LTYApplication.savePathImg + DataDispose.getStringMD5(path), new SmartMemoryCache());
                }
                // The age label is shown but emptied, so a recycled row keeps no stale text.
                holder.age.setVisibility(View.VISIBLE);
                holder.age.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Cleared first because a recycled row still holds the previous worker's tag.
                holder.work_type_lay.removeAllViews();
                holder.work_type_lay.setVisibility(View.VISIBLE);
                // Experience is passed as the fixed string "1", so each tag reads as the work-type
                // name followed by 1年.
                holder.work_type_lay.addView(addWorkType(dataList.get(position).work_type + "", "1"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set on every bind so that a recycled button reports this row's position, not the one
            // it was first built for.
            holder.btn_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click_item.onclick(position, dataList.get(position).user_id);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Makes one blue tag: the dictionary name for the work-type code, plus the experience with a 年
     * suffix unless it is "0". For example, "3" gives the name followed by 3年.
     */
    private TextView addWorkType(String worker_type, String work_exp) {
        TextView w = new TextView(activity);
        w.setText((YoyoDictDispose.getWorktypeName(worker_type)) + ((work_exp.equals("0") ? "" : work_exp + "年")));
        w.setTextColor(Color.parseColor("#3985ff"));
        w.setTextSize(10);
        w.setBackgroundColor(Color.parseColor("#d4e8ff"));

        w.setPadding(DeviceInfoHelp.dip2px(this.activity, 6), DeviceInfoHelp.dip2px(this.activity, 4), DeviceInfoHelp.dip2px(this.activity, 6), DeviceInfoHelp.dip2px(this.activity, 4));
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(0, 0, DeviceInfoHelp.dip2px(this.activity, 6), 0);
        w.setLayoutParams(lparam);
        return w;
    }

    /**
     * Cached in the row's tag so that findViewById runs only when a row is first inflated.
     */
    class addview {
        LinearLayout bg;
        ImageView user_avatar;//工人头像
        ImageView auth_status_img;
        TextView real_name;//姓名
        TextView age;//年龄
        LinearLayout work_type_lay;
        Button btn_contact;
        ImageView reg_from_img;
        ImageView bg_img;
        TextView area;
    }
}
