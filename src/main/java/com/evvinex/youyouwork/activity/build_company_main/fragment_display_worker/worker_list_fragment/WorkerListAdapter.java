/*
 * Binds a list of WorkerBasicInfo records to item_worker_list rows and reuses rows through a
 * holder kept in each row's tag. Each row shows the first character of the name with a gender
 * title and image, and an avatar loaded from a URL. It also shows an age worked out from an
 * 18-character ID number, an authorization badge, a source badge, the area name, and one tag per
 * work type. The contact button passes the row position and user_id to the AdapterClickItem
 * callback given at construction, and updateData swaps in a new list and redraws.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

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
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.IDCardUtil;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkerListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Set to the constructor argument by reference. Changes the caller later makes to that list
     * appear after the next notifyDataSetChanged.
     */
    ArrayList<WorkerBasicInfo> dataList = new ArrayList<WorkerBasicInfo>();
    private LayoutInflater infl = null;
    private mInterFace.AdapterClickItem click_item;
    public WorkerListAdapter(Activity act,
                             ArrayList<WorkerBasicInfo> data,mInterFace.AdapterClickItem click) {
        super();
        activity = act;
        dataList = data;
        infl = LayoutInflater.from(act);
        click_item=click;
    }

    public void updateData(ArrayList<WorkerBasicInfo> data) {
        dataList=new ArrayList<WorkerBasicInfo>();
        // dataList ends as the caller's own list object; the empty list made on the line above is
        // replaced straight away.
        dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the WorkerBasicInfo; code that needs the
        // record reads dataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        addview holder;

        try {
            // A null convertView means a new row: inflate it and look up its children once. A
            // recycled row brings back its holder from the tag and keeps whatever it showed last
            // until a value is set again below.
            if (v == null) {

                holder = new addview();
                v = infl.inflate(R.layout.item_worker_list, null);

                holder.bg =  (LinearLayout)v.findViewById(R.id.bg);
                holder.user_avatar =  (ImageView)v.findViewById(R.id.user_avatar);
                holder.auth_status_img =  (ImageView)v.findViewById(R.id.auth_status_img);
                holder.real_name =  (TextView)v.findViewById(R.id.real_name);
                holder.age= (TextView)v.findViewById(R.id.age);
                holder.work_type_lay= (LinearLayout)v.findViewById(R.id.work_type_lay);
                holder.btn_contact= (Button)v.findViewById(R.id.btn_contact);
                holder.reg_from_img= (ImageView)v.findViewById(R.id.reg_from_img);
                holder.bg_img= (ImageView)v.findViewById(R.id.bg_img);
                holder.area= (TextView)v.findViewById(R.id.area);

                v.setTag(holder);
            } else {

                holder = (addview) v.getTag();
            }
            try {
                // Shows only the first character of the name plus a title picked by gender. gender
                // 1 gets the female image and title; any other value gets the male ones. An empty
                // name throws here, and the catch below skips the rest of this block; the work
                // tags and the contact button are still bound.
                String sname=dataList.get(position).name.substring(0,1);
                if(dataList.get(position).gender==1) {
                    holder.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_woman)).getBitmap());
                    holder.real_name.setText(sname+"女士");
                }
                else {
                    holder.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_man)).getBitmap());
                    holder.real_name.setText(sname+"先生");
                }

                // Only avatra values longer than 5 characters are loaded. A relative path gets the
                // host prefixed. The loader stores the image at savePathImg plus getStringMD5 of
                // the full URL, and the default gender image set above stays until it replaces it.
                if(dataList.get(position).avatra.length()>5) {
                    String logoURL=dataList.get(position).avatra;
                    if(!logoURL.startsWith("http"))
                    {
                        logoURL="http://app.example" + logoURL;
                    }
                    ImageLoader.setRoundImageView(
                            logoURL,
                            holder.user_avatar,

                            LTYApplication.savePathImg
                                    + DataDispose.getStringMD5(logoURL),
                            new SmartMemoryCache());
                }

                // The age is reset first because the row may be recycled. Only an 18-character
                // idcard_no goes to IdNOToAge; any other length, such as 15 characters or empty,
                // hides the age view.
                holder.age.setVisibility(View.VISIBLE);
                holder.age.setText("");
                if (dataList.get(position).idcard_no.length() == 18) {
                    holder.age.setText(IDCardUtil.IdNOToAge(dataList.get(position).idcard_no) + "岁");
                } else {
                    holder.age.setVisibility(View.GONE);
                }


                // Status 2 or 101 shows the succeeded badge and 1 the waiting badge; 0, 3, 4 and
                // every other value show the not-authorized badge.
                switch (dataList.get(position).auth_state){
                    case 0:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                        break;
                    case 1:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                        break;
                    case 2:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                        break;
                    case 3:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                        break;
                    case 4:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                        break;
                    case 101:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                        break;
                    default:
                        holder.auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                        break;

                }

                // reg_from 0 and 1 each pick a source badge. Any other value sets nothing, so a
                // recycled row keeps the badge it had before.
                switch (dataList.get(position).reg_from){
                    case 0:
                        holder.reg_from_img.setBackgroundResource(R.mipmap.zhjs_tag);
                        break;
                    case 1:
                        holder.reg_from_img.setBackgroundResource(R.mipmap.yoyo_tag);
                        break;
                    default:

                        break;

                }

                // The long area code becomes a String key for the dictionary lookup.
                holder.area.setText(""+YoyoDictDispose.getAreaName(dataList.get(position).area+""));

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // Tags are removed before adding so a recycled row does not pile up old ones. A null
            // work_type_json throws on length() and is caught, which leaves the layout empty.
            try {
                JSONArray w_tp=dataList.get(position).work_type_json;
                holder.work_type_lay.removeAllViews();
                for (int i = 0; i < w_tp.length(); i++) {
                    JSONObject item = w_tp.optJSONObject(i);
                    holder.work_type_lay.setVisibility(View.VISIBLE);
                    holder.work_type_lay.addView(addWorkType(item.optString("work_type"),item.optString("age")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



            try {
                // A new listener is set on every bind so it captures this row's position and not
                // the position of an earlier use of the row.
                holder.btn_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dataList is read when the click happens, so after updateData it looks up
                        // that position in the new list.
                        click_item.onclick(position, dataList.get(position).user_id);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Builds one small blue-on-light-blue tag from the work type's dictionary name and its years;
     * for example age "2" adds "2年" after the name. Padding and the right-hand margin are
     * converted from dp so tags keep the same spacing on any screen density.
     */
    private TextView addWorkType(String wt,String age)
    {

        TextView worktype = new TextView(activity);
        // years of experience, left out when "0"
        String age_str=age.equals("0")?"":age+"年";

        worktype.setText(YoyoDictDispose.getWorktypeName(wt)+""+age_str);
        worktype.setTextColor(Color.parseColor("#3985ff"));
        worktype.setTextSize(10);
        worktype.setBackgroundColor(Color.parseColor("#d4e8ff"));
        worktype.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        worktype.setLayoutParams(layoutParams);

        return worktype;


    }






    /**
     * Holds a row's child views in its tag so recycled rows skip findViewById.
     */
    class addview {

        LinearLayout bg;
        ImageView bg_img;
        ImageView user_avatar;
        ImageView auth_status_img;
        ImageView reg_from_img;
        TextView real_name;
        TextView age;
        TextView area;
        LinearLayout work_type_lay;
        Button btn_contact;
    }

}
