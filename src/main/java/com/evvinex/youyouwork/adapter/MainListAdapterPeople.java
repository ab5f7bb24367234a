/*
 * Binds nearby people into the same row layout the job list uses, filling in the name, the intro,
 * a round face image and a strip of icon-and-text tags. The list and the viewer's LatLng come from
 * the constructor; setListData replaces only the list reference and redraws. getView first empties
 * the reused row's tag strip, then sets the text and image and calls addOneType for distance, for
 * work age when it is present, and for gender. Row taps reach the AdapterClickItem callback with
 * the position and an empty string.
 */
package com.evvinex.youyouwork.adapter;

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
import com.evvinex.youyouwork.datamodle.ClientInfoData;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/**
 * 主界面找人列表适配器
 */
public class MainListAdapterPeople extends BaseAdapter {
    private Context context;
    private LayoutInflater infl = null;
    /**
     * Kept as the caller's own list, not copied.
     */
    private ArrayList<ClientInfoData> clientListData = new ArrayList<>();
    private mInterFace.AdapterClickItem itemClick;
    private LatLng mylatlng;

    public MainListAdapterPeople(Context context, ArrayList<ClientInfoData> data, LatLng mylocation,
                                 mInterFace.AdapterClickItem itemClick) {
        this.context = context;
        this.clientListData = data;
        this.mylatlng = mylocation;
        this.itemClick = itemClick;
        infl = LayoutInflater.from(context);
    }

    public void setListData(ArrayList<ClientInfoData> list_data) {
        this.clientListData = list_data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clientListData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class addview {
        LinearLayout main_list_bg, job_need_type;
        TextView job_title_tv, job_content_tv, job_pay_tv;
        ImageView job_img_iv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            addview view;
            // The views are found only after a new inflate; reused rows take the holder from their
            // tag.
            if (convertView == null) {
                view = new addview();
                convertView = infl.inflate(R.layout.adapter_main_item, null);

                view.main_list_bg = (LinearLayout) convertView.findViewById(R.id.main_list_bg);
                view.job_need_type = (LinearLayout) convertView.findViewById(R.id.job_need_type);//需要的技能类型的容器

                view.job_title_tv = (TextView) convertView.findViewById(R.id.job_title_tv);
                view.job_content_tv = (TextView) convertView.findViewById(R.id.job_content_tv);
                view.job_pay_tv = (TextView) convertView.findViewById(R.id.job_pay_tv);

                view.job_img_iv = (ImageView) convertView.findViewById(R.id.job_img_iv);

                convertView.setTag(view);
            } else
                view = (addview) convertView.getTag();

            /**
             * 要先 清除 LinearLayout 里面的数据 要不id 会混
             */
            try {
                // Reused rows still carry the tags of the person shown before, so the strip is
                // emptied first, in a try of its own so this runs even if the binding below fails.
                view.job_need_type.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The first step that throws, for example on a null face string or location, skips all
            // later steps. The distance tag takes longitude before latitude, viewer first; the
            // work-age tag with its fixed suffix appears only for a non-empty getUserWorkAge;
            // gender is drawn with the score icon.
            try {
                view.job_title_tv.setText(clientListData.get(position).getUserName());
                view.job_content_tv.setText(clientListData.get(position).getUserIntro());
                // The shared layout has a pay field that people rows do not use, so it is blanked,
                // which also wipes any pay a recycled job row carried.
                view.job_pay_tv.setText("");

                // A face string of five characters or fewer shows the default face. A longer one
                // loads round and is cached under its MD5 in the app's image folder.
                if (clientListData.get(position).getUserFace().length() > 5)
                    ImageLoader.setRoundImageView(
                            clientListData.get(position).getUserFace(),
                            view.job_img_iv,
                            LTYApplication.savePathImg + DataDispose.getStringMD5(clientListData.get(position).getUserFace()), new SmartMemoryCache());
                else
                    view.job_img_iv.setImageResource(R.mipmap.default_face_img);

                /**
                 * position 是在 方法里面中 所以要罪 put final 和 全局变量
                 */
                //代表距离
                addOneType(view.job_need_type, R.mipmap.job_distance_blue,
                        DataHelp.getDistanceToString(
                                mylatlng.longitude,
                                mylatlng.latitude,
                                clientListData.get(position).getUserLocation().longitude,
                                clientListData.get(position).getUserLocation().latitude));
                //代表 工龄
                if (clientListData.get(position).getUserWorkAge().length() > 0)//如果有工龄 则要显示
                    addOneType(view.job_need_type, R.mipmap.job_degree_blue, clientListData.get(position).getUserWorkAge() + "\u5e74\u5de5\u9f84");
                //代表 性别
                addOneType(view.job_need_type, R.mipmap.job_score_blue, clientListData.get(position).getUserGender());
                // Set again on each bind, so a recycled row reports its current position.
                view.main_list_bg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        itemClick.onclick(position, "");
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

    /**
     * Makes one tag: a horizontal LinearLayout 18dp tall with a 15dp right margin, a 14dp square
     * icon set as background, and a blue 13sp label with a space in front. A work age of "3"
     * therefore reads " 3" followed by its suffix. The tag is appended to the strip, and the label
     * is returned.
     */
    private TextView addOneType(LinearLayout linearLayout, int id, String str) {
        LinearLayout layout;
        ImageView img;
        TextView textView;

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams needLayoutParams;
        needLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DeviceInfoHelp.dip2px(context, 18));
        needLayoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 15), 0);
        layout.setLayoutParams(needLayoutParams);
        //
        img = new ImageView(context);
        img.setBackgroundResource(id);
        img.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfoHelp.dip2px(context, 14), DeviceInfoHelp.dip2px(context, 14)));
        //
        textView = new TextView(context);
        textView.setText(" " + str);
        textView.setTextColor(Color.parseColor("#37a2f2"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(img);
        layout.addView(textView);
        linearLayout.addView(layout);

        return textView;
    }
}
