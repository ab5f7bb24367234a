/*
 * ViewPager adapter for advertising banners, with one image page per model. instantiateItem
 * inflates a page, loads its image through ImageLoader into a cache file named by the MD5 of the
 * URL, and adds it to the container. destroyItem removes it from the container. The page View
 * itself is the key object, which is why isViewFromObject compares by identity. A tap reports the
 * page position and that model's click link to the callback.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;

import java.util.ArrayList;
import java.util.List;

public class ViewpagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<View> viewList = new ArrayList<>();
    private ArrayList<advertisingModel> dataList = new ArrayList<>();
    private mInterFace.AdapterClickItem click_item;

    public ViewpagerAdapter(Activity activity, ArrayList<advertisingModel> dataList, mInterFace.AdapterClickItem click_item) {
        this.activity = activity;
        this.dataList = dataList;
        this.click_item = click_item;
    }

    /**
     * An ordinary method with a void return type, not a constructor despite its name; it swaps the
     * list and notifies the pager.
     */
    public void ViewpagerAdapter(ArrayList<advertisingModel> dataList) {
        this.dataList = dataList;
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
        // viewList mirrors the pages currently attached, so each destroyed page is dropped from
        // it.
        viewList.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = LayoutInflater.from(activity).inflate(R.layout.viewpager_main_advertising, null);
        ImageView adv_item_img = v.findViewById(R.id.adv_item_img);
        try {
            String img_url = dataList.get(position).getImg_url();
            ImageLoader.setImageView(img_url, adv_item_img, LTYApplication.savePathImg + DataDispose.getStringMD5(img_url), new SmartMemoryCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so the page stays clickable even when loading the image throws.
        adv_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_item.onclick(position,dataList.get(position).getClick_link());
            }
        });
        viewList.add(v);
        container.addView(v);
        return v;
    }


}
