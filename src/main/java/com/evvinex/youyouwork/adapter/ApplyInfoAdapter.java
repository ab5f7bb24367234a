/*
 * Lists the applicants for a job in a BaseAdapter-backed list. getView reuses rows through a
 * ViewHolder tag and fills in the name, the avatar and a status line whose text colour comes from
 * WorkStateUtils for the applicant's state. It wires two taps: the call button opens the dialer
 * with the applicant's phone number, and tapping the row passes its position to the
 * AdapterClickItem callback. setData swaps the backing list and refreshes the rows.
 */
package com.evvinex.youyouwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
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
import com.evvinex.youyouwork.datamodle.ApplyUserData;
import com.evvinex.youyouwork.help.WorkStateUtils;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;

//申请人列表
@SuppressLint("InflateParams")
public class ApplyInfoAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument; getCount reads its size, so the list passed in must
     * not be null.
     */
    private ArrayList<ApplyUserData> data_list = new ArrayList<>();
    private LayoutInflater infl = null;
    private Context context;
    private mInterFace.AdapterClickItem click_item;
    private int choose_type;
    private int choose = 0;

    public ApplyInfoAdapter(Context context, ArrayList<ApplyUserData> data_list, mInterFace.AdapterClickItem click_item) {
        this.context = context;
        this.click_item = click_item;
        this.data_list = data_list;
        infl = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference and refreshes, so the click handlers below read from the new list
     * when tapped.
     */
    public void setData(ArrayList<ApplyUserData> data_list) {
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup arg2) {
        try {
            ViewHolder holder = null;
            // Inflates a row and caches its five views in a ViewHolder tag only when no recycled
            // view is given; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = infl.inflate(R.layout.adapter_applyinfo_item, null);
                holder.now_apply_info = (LinearLayout) convertView.findViewById(R.id.now_apply_info);
                holder.apply_user_face = (ImageView) convertView.findViewById(R.id.apply_user_face);
                holder.apply_user_name = (TextView) convertView.findViewById(R.id.apply_user_name);
                holder.call_phone_btn = (Button) convertView.findViewById(R.id.call_phone_btn);
                holder.apply_now_state = (TextView) convertView.findViewById(R.id.apply_now_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Nested tries separate failures. A state that isn't numeric makes Integer.valueOf
            // throw, and that skips every field below. A failure in the status block doesn't stop
            // the name, avatar and click handlers from being set.
            try {
                int state = Integer.valueOf(data_list.get(pos).getApplyState());
                Log.e("", pos + "当前状态:" + state);
                try {
                    holder.apply_now_state.setText("" + data_list.get(pos).getUserPhone());
                    // WorkStateUtils returns a colour string for the state, and Color.parseColor
                    // throws IllegalArgumentException on an unparsable one; the inner catch
                    // contains that.
                    holder.apply_now_state.setTextColor(Color.parseColor(WorkStateUtils.getWorkStateToImg(state, true)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    holder.apply_user_name.setText(data_list.get(pos).getUserName());
                    // Only a face URL longer than five characters is loaded, as a rounded image
                    // cached under savePathImg plus the URL's MD5, so the same URL always maps to
                    // the same cache file. Shorter values get the default face.
                    if (data_list.get(pos).getUserFace().length() > 5) {
                        ImageLoader.setRoundImageView(data_list.get(pos).getUserFace(), holder.apply_user_face, LTYApplication.savePathImg + DataDispose.getStringMD5(data_list.get(pos).getUserFace()), new SmartMemoryCache());
                    } else {
                        holder.apply_user_face.setBackgroundResource(R.mipmap.default_face_img);
                    }
                    holder.call_phone_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // ACTION_DIAL opens the dialer with the number filled in and doesn't
                            // place the call itself. The number is read from data_list at tap time
                            // using the row's position.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + data_list.get(pos).getUserPhone()));
                            context.startActivity(intent);
                        }
                    });
                    holder.now_apply_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the position is reported; the second argument is always an
                            // empty string.
                            click_item.onclick(pos, "");
                        }
                    });
                } catch (Exception e) {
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

    class ViewHolder {
        Button call_phone_btn;
        LinearLayout now_apply_info;
        ImageView apply_user_face;
        TextView apply_user_name;
        TextView apply_now_state;
    }

}
