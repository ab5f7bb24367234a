/*
 * Pages a fixed list of prebuilt views: each page is the list's own view, added to the container
 * on instantiate and removed on destroy, and identity comparison maps pages back to views.
 */
package com.evvinex.youyouwork.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MainViewpagerAdapter extends PagerAdapter {
    private List<View> viewList ;

    public MainViewpagerAdapter(List<View> data) {
        viewList = data;
    }

    public void setViewData(List<View> viewList) {
        this.viewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 92% of the pager width, so part of the next page stays visible.
        return (0.92f);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
