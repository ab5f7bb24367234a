/*
 * Renders each BuildManagerInfoModel as a row with a name, phone, avatar and remove button. The
 * activity supplies the list and an admin flag through updateData. The button shows only when that
 * flag is set and the row is not the logged-in user, and pressing it reports the row position
 * through click_item. A row's avatar loads from the network when its value is long enough;
 * otherwise a default image by gender is shown.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

public class ManagerAdapter extends BaseAdapter {

    private ArrayList<BuildManagerInfoModel> managerList = new ArrayList<>();
    private LayoutInflater infl = null;
    private Activity activity;

    private mInterFace.AdapterClickItem click_item;

    /**
     * Changed only by updateData; while it is false, no row shows the remove button.
     */
    private boolean isAdmin = false;
    /**
     * 构造参数
     * @param activity
     * @param managerList
     */
    public ManagerAdapter(Activity activity, ArrayList<BuildManagerInfoModel> managerList, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.managerList = managerList;
        this.infl = LayoutInflater.from(activity);
        this.click_item = click_item;
    }
    /**
     * Keeps the given list itself, so the caller and the adapter share one list object afterward.
     */
    public void updateData(ArrayList<BuildManagerInfoModel> managerList, boolean isAdmin) {
        this.managerList = new ArrayList<>();
        this.managerList = managerList;
        this.isAdmin = isAdmin;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return managerList.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        addview holder = null;
        try {
            if (convertView == null) {
                holder = new addview();
                convertView = infl.inflate(R.layout.item_manager_view, null);
                holder.real_name = (TextView) convertView.findViewById(R.id.real_name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.btn_contact = (Button) convertView.findViewById(R.id.btn_contact);
                holder.user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                convertView.setTag(holder);
            } else {
                holder = (addview) convertView.getTag();
            } // 设置资源
            try {
                holder.phone.setText(managerList.get(position).user_phone);
                holder.real_name.setText(managerList.get(position).user_name);
                // A value of five characters or fewer counts as no avatar. A value not starting
                // with "http" gets a fixed host prefix. The MD5 of the final URL names the cached
                // file under LTYApplication.savePathImg, so the same URL always maps to the same
                // file.
                if (managerList.get(position).user_avatar.length() > 5) {
                    String avatar_url = managerList.get(position).user_avatar;
                    if (!avatar_url.startsWith("http")) {
                        avatar_url = "http://host.example" + avatar_url;
                    }
                    ImageLoader.setRoundImageView(avatar_url, holder.user_avatar, LTYApplication.savePathImg + DataDispose.getStringMD5(avatar_url), new SmartMemoryCache());
                } else {
                    // Gender 0 gets the male default, and any other value gets the female default.
                    if (managerList.get(position).gender == 0) {
                        holder.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_man)).getBitmap());
                    } else {
                        holder.user_avatar.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.mipmap.default_worker_woman)).getBitmap());
                    }
                }

                // Hidden at the start of each bind because recycled rows may carry another row's
                // state. Admins then see it on every row except their own. For example, with
                // isAdmin true, the button stays hidden on the row whose user_id matches the
                // current user.
                holder.btn_contact.setVisibility(View.GONE);

                if (isAdmin) {
                    holder.btn_contact.setVisibility(View.VISIBLE);
                }
                if (LTYApplication.userData.getUser_ID().equals(managerList.get(position).user_id)) {
                    holder.btn_contact.setVisibility(View.GONE);
                }
                holder.btn_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the position is passed. The activity looks the manager up in its
                        // own managerList, which is the same list object this adapter holds.
                        click_item.onclick(position,"");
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

    class addview {
        TextView real_name,phone;
        Button btn_contact;
        ImageView user_avatar;
    }

}
