/*
 * Binds a list of StruApplyListDetails records to ListView rows and reports row taps through an
 * AdapterClickItem callback. It holds the caller's list reference directly. setListData swaps that
 * reference and calls notifyDataSetChanged, so the ListView queries getCount and getView again.
 * Each row is inflated once and its child views are cached in a ViewHolder tag for reuse.
 * addOneType separately builds a small icon-and-label item inside a container it is given.
 */
package com.evvinex.youyouwork.activity.statistics_status_activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

public class ApplyInfoAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument; getCount and getView index straight into it.
     */
    private ArrayList<StruApplyListDetails> list_data = new ArrayList<>();
    private mInterFace.AdapterClickItem itemClick;
    private LatLng mylatlng;
    private LayoutInflater infl = null;
    private Context context;

    public ApplyInfoAdapter(Context context, ArrayList<StruApplyListDetails> list_data, LatLng mylatlng,
                            mInterFace.AdapterClickItem itemClick) {
        this.context = context;
        this.list_data = list_data;
        this.mylatlng = mylatlng;
        this.itemClick = itemClick;
        infl = LayoutInflater.from(context);
    }

    class ViewHolder {
        LinearLayout main_list_bg;
        TextView company_name;
        TextView job_title_tv;
        TextView job_content_tv;
        TextView job_pay_tv;
        ImageView job_img_iv;
    }

    /**
     * Passing the list that is already held still triggers a redraw, which is how the activity
     * shows records it appended to its own list.
     */
    public void setListData(ArrayList<StruApplyListDetails> list_data) {
        this.list_data = list_data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a record; the record is reached through list_data by
        // position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder;
            // A null view means there is no row to recycle, so one is inflated with no parent and
            // a ViewHolder is stored as its tag; otherwise the cached views are reused.
            if (view == null) {
                holder = new ViewHolder();
                view = infl.inflate(R.layout.adapter_apply_list_item, null);
                holder.main_list_bg = (LinearLayout) view.findViewById(R.id.main_list_bg);
                holder.company_name = (TextView) view.findViewById(R.id.company_name);
                holder.job_title_tv = (TextView) view.findViewById(R.id.job_title_tv);
                holder.job_content_tv = (TextView) view.findViewById(R.id.job_content_tv);
                holder.job_pay_tv = (TextView) view.findViewById(R.id.job_pay_tv);
                holder.job_img_iv = (ImageView) view.findViewById(R.id.job_img_iv);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            // Errors while filling a row are printed and skipped, and the view is still returned,
            // so the list keeps drawing.
            try {
                holder.job_title_tv.setText(list_data.get(position).getWork_title());
                final String content = list_data.get(position).getWork_intro();
                holder.job_content_tv.setText(content);
                // Pay is shown as the raw string with a yuan suffix, so "150" becomes "150元".
                holder.job_pay_tv.setText(list_data.get(position).getWork_monery() + "元");
                holder.company_name.setText(list_data.get(position).getCompany_name());
                // An avatar longer than five characters is treated as an image URL and loaded as a
                // round image, cached on disk under savePathImg plus the MD5 of the URL. An empty
                // value, which optString gives for a missing key, has length 0 and gets the
                // default company image.
                if (list_data.get(position).getCompany_avatar().length() > 5) {
                    ImageLoader.setRoundImageView(
                            list_data.get(position).getCompany_avatar(),
                            holder.job_img_iv,
                            LTYApplication.savePathImg + DataDispose.getStringMD5(list_data.get(position).getCompany_avatar()),
                            new SmartMemoryCache()
                    );
                } else {
                    holder.job_img_iv.setImageResource(R.mipmap.company_tag_img);
                }
                // The listener is set on every bind, so a recycled row reports its current
                // position and not the one it was first inflated for.
                holder.main_list_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClick.onclick(position, "");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Appends to worktype_lay a horizontal, centered row 18dp high with a 15dp right margin. The
     * row holds a 14dp square icon from res and the tag text in blue at 13dp. The TextView is
     * returned so the caller can change the label later.
     */
    private TextView addOneType(LinearLayout worktype_lay, int res, String tag) {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layparms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DeviceInfoHelp.dip2px(context, 18));
        layparms.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 15), 0);
        lay.setLayoutParams(layparms);

        ImageView img = new ImageView(context);
        img.setBackgroundResource(res);
        ViewGroup.LayoutParams msparam = new ViewGroup.LayoutParams(
                DeviceInfoHelp.dip2px(context, 14), DeviceInfoHelp.dip2px(context, 14));
        img.setLayoutParams(msparam);

        TextView title = new TextView(context);
        // The leading space keeps the label apart from the icon.
        title.setText(" " + tag);
        title.setTextColor(Color.parseColor("#37a2f2"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        title.setLayoutParams(param);
        lay.addView(img);
        lay.addView(title);
        worktype_lay.addView(lay);
        return title;
    }
}
