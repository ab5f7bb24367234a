/*
 * Shows a two-tab pager whose title, tab labels and pair of fragments depend on the "page" extra.
 * "evaluate" gives the review tabs, and any other value, including none, gives the favourites
 * tabs. Tapping a label moves the pager, and every page change recolours the labels through
 * choosePage, so the highlighted label follows the pager whether the user taps or swipes.
 */
package com.evvinex.youyouwork.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.FragmentViewpagerAdapter;
import com.evvinex.youyouwork.fragment.CollectPeopleFragment;
import com.evvinex.youyouwork.fragment.CollectWorkFragment;
import com.evvinex.youyouwork.fragment.EvaluateFinishFragment;
import com.evvinex.youyouwork.fragment.EvaluateWatingFragment;
import com.evvinex.youyouwork.help.StatusBarUtils;

import java.util.ArrayList;

/**
 * 两个页签的列表页：extra page = "collect"（我的收藏：工作/工人）或 "evaluate"（我的评价：待评价/已评价）
 */
public class ActivityTwoTabs extends FragmentActivity {
    private ViewPager two_tabs_viewpager;
    private TextView two_tabs_tv1, two_tabs_tv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before setContentView, because adding content first
        // makes the window feature request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_tabs);
        TextView two_tabs_title = (TextView) findViewById(R.id.two_tabs_title);
        two_tabs_tv1 = (TextView) findViewById(R.id.two_tabs_tv1);
        two_tabs_tv2 = (TextView) findViewById(R.id.two_tabs_tv2);
        two_tabs_viewpager = (ViewPager) findViewById(R.id.two_tabs_viewpager);

        ArrayList<Fragment> listfragment = new ArrayList<>();
        // Comparing from the literal side means a missing extra (null) simply falls into the
        // favourites branch.
        if ("evaluate".equals(getIntent().getStringExtra("page"))) {
            two_tabs_title.setText("我的评价");
            two_tabs_tv1.setText("待评价");
            two_tabs_tv2.setText("已评价");
            listfragment.add(new EvaluateWatingFragment(this));
            listfragment.add(new EvaluateFinishFragment(this));
        } else {
            two_tabs_title.setText("我的收藏");
            two_tabs_tv1.setText("工作");
            two_tabs_tv2.setText("工人");
            listfragment.add(new CollectWorkFragment(this));
            listfragment.add(new CollectPeopleFragment(this));
        }
        two_tabs_viewpager.setAdapter(new FragmentViewpagerAdapter(getSupportFragmentManager(), listfragment));
        // Highlights the first label to match the pager's starting page; later changes come
        // through the page-change listener below.
        choosePage(0);

        ((LinearLayout) findViewById(R.id.close_this_page)).setOnClickListener(v -> finish());
        two_tabs_tv1.setOnClickListener(v -> two_tabs_viewpager.setCurrentItem(0));
        two_tabs_tv2.setOnClickListener(v -> two_tabs_viewpager.setCurrentItem(1));
        two_tabs_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                choosePage(position);
            }
        });
    }

    /**
     * Colours the label of the given page blue and the other one grey; a page other than 0 or 1
     * leaves both labels grey.
     */
    private void choosePage(int page) {
        two_tabs_tv1.setTextColor(Color.parseColor(page == 0 ? "#37a2f2" : "#a3a3a3"));
        two_tabs_tv2.setTextColor(Color.parseColor(page == 1 ? "#37a2f2" : "#a3a3a3"));
    }
}
