/*
 * Screen with three swipeable tabs (to confirm, ongoing, finished), each a
 * WorkPersonManageFragment built from the hiring id and work content in the launching Intent plus
 * a status code "1", "2" or "3". onCreate reads the extras and calls FindId, which looks up the
 * views and then runs InitViewpager, onListener and InitData in that order. Tapping a tab title
 * switches the ViewPager page, and the page-change listener then recolours the titles and shows
 * the matching underline.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.FragmentViewpagerAdapter;
import com.evvinex.youyouwork.amap.help.MarkerDataContent;
import com.evvinex.youyouwork.fragment.WorkPersonManageFragment;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作人员管理页面，分待确认、进行中、完成三个标签页
 */
public class WorkManagePersonActivity extends FragmentActivity{
    private Activity context;
    private TextView work_wait_tv;//待确认
    private TextView work_ongoing_tv;//进行中
    private TextView work_finish_tv;//完成人
    private ImageView work_line_img1,collect_line_img2,work_line_img3;//标签下划线
    private ViewPager work_main_viewpagre;//标签页
    private FragmentViewpagerAdapter viewpagerAdapter;
    private LinearLayout close_this_page;
    //tab列表
    private List<View> viewList;
    private ArrayList<MarkerDataContent> latarr = new ArrayList<>();
    /**
     * Percentage of the current page drag, written by onPageScrolled.
     */
    private int offset = 0;
    private int line_witdh = 0;//下划线宽度

    private ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
    private String hiringId="";
    private String workContent="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so the no-title
        // request comes first; the status bar then gets main_color_blue.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_person_manage);
        Bundle bundle = getIntent().getExtras();
        // Expects the extras "ID" and "workContent"; both go unchanged to every tab fragment.
        hiringId=bundle.getString("ID");
        workContent=bundle.getString("workContent");
        FindId();
    }

    private void FindId() {
        close_this_page=(LinearLayout)findViewById(R.id.close_this_page);
        work_wait_tv=(TextView) findViewById(R.id.work_wait_tv);
        work_ongoing_tv=(TextView) findViewById(R.id.work_ongoing_tv);
        work_finish_tv=(TextView) findViewById(R.id.work_finish_tv);
        work_main_viewpagre = (ViewPager)findViewById(R.id.work_main_viewpagre);
        // Pages sit edge to edge with a 0 dip margin. An off-screen limit of 3 covers more than
        // the two neighbours a three-page pager can have, so all three fragments stay in memory
        // instead of being rebuilt when swiped away.
        work_main_viewpagre.setPageMargin(DeviceInfoHelp.dip2px(context,0));
        work_main_viewpagre.setOffscreenPageLimit(3);
        work_line_img1=(ImageView) findViewById(R.id.work_line_img1);
        collect_line_img2=(ImageView) findViewById(R.id.work_line_img2);
        work_line_img3=(ImageView) findViewById(R.id.work_line_img3);
        InitViewpager();
        onListener();
        InitData();
    }
    private void InitData() {
    }

    /**
     * 初始化 ViewPager 以及对应的 Fragment
     */
    private void InitViewpager() {
        // List order fixes the index mapping used by the tab clicks and onPageSelected: index 0 is
        // status "1", index 1 is "2", index 2 is "3".
        listfragment=new ArrayList<Fragment>();
        WorkPersonManageFragment fragmnet1= new WorkPersonManageFragment(context,hiringId,"1",workContent);
        WorkPersonManageFragment fragmnet2= new WorkPersonManageFragment(context,hiringId,"2",workContent);
        WorkPersonManageFragment fragmnet3= new WorkPersonManageFragment(context,hiringId,"3",workContent);
        listfragment.add(fragmnet1);
        listfragment.add(fragmnet2);
        listfragment.add(fragmnet3);
        viewpagerAdapter = new FragmentViewpagerAdapter(getSupportFragmentManager(), listfragment);
        work_main_viewpagre.setAdapter(viewpagerAdapter);
        // Page 0 is selected before onListener registers the page-change listener, so
        // onPageSelected does not run for the initial page.
        work_main_viewpagre.setCurrentItem(0);
    }

    private void onListener(){
        // Each title jumps straight to its page index; the highlight itself is changed in
        // onPageSelected, not here.
        work_wait_tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                work_main_viewpagre.setCurrentItem(0);
            }
        });
        work_ongoing_tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                work_main_viewpagre.setCurrentItem(1);
            }
        });
        work_finish_tv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                work_main_viewpagre.setCurrentItem(2);
            }
        });
        work_main_viewpagre.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                work_main_viewpagre.setCurrentItem(0);
            }
        });
        work_main_viewpagre.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                work_main_viewpagre.setCurrentItem(1);
            }
        });
        work_main_viewpagre.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
                // The offset runs from 0 to 1 during a drag and is scaled to a percentage, so 0.25
                // becomes 25; here the value is only logged.
                offset = (int)(v * 100);
                Log.e("",""+offset);
            }

            @Override
            public void onPageSelected(int i) {
                // All three titles are reset to black first, so afterwards only the selected one
                // is blue; the switch also makes only that tab's underline visible.
                work_wait_tv.setTextColor(Color.parseColor("#000000"));
                work_ongoing_tv.setTextColor(Color.parseColor("#000000"));
                work_finish_tv.setTextColor(Color.parseColor("#000000"));
                switch (i){
                    case 0:
                        work_line_img1.setVisibility(View.VISIBLE);
                        collect_line_img2.setVisibility(View.INVISIBLE);
                        work_line_img3.setVisibility(View.INVISIBLE);
                        work_wait_tv.setTextColor(Color.parseColor("#37a2f2"));
                        break;
                    case 1:
                        work_line_img1.setVisibility(View.INVISIBLE);
                        collect_line_img2.setVisibility(View.VISIBLE);
                        work_line_img3.setVisibility(View.INVISIBLE);
                        work_ongoing_tv.setTextColor(Color.parseColor("#37a2f2"));
                        break;
                    case 2:
                        work_line_img1.setVisibility(View.INVISIBLE);
                        collect_line_img2.setVisibility(View.INVISIBLE);
                        work_line_img3.setVisibility(View.VISIBLE);
                        work_finish_tv.setTextColor(Color.parseColor("#37a2f2"));

                        break;
                }
            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });

        //关闭页面
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page, and the event is still passed on to the superclass
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }

}
