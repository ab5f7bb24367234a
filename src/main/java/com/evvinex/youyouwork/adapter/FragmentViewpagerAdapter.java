/*
 * Serves a ViewPager its pages from a list the caller owns: page i is fragments.get(i), and the
 * page count is the list's size, so the two always agree.
 */
package com.evvinex.youyouwork.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments, one page each, in list order.
 */
public class FragmentViewpagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public FragmentViewpagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // With this behavior flag, off-screen pages are told about visibility through
        // setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
