/*
 * Shows an attendance management screen with two swipeable fragment pages, Attend_Manager_Send at
 * index 0 and Attend_Manager_Join at index 1, under a pair of tab labels with underline images.
 * onCreate reads the starting page from the intent, and FindId then binds views, wires listeners,
 * highlights the starting tab and builds the pager adapter, in that order. Tab taps, swipes and
 * choosePage keep the pager position and the tab highlight in step. A popup menu on the more
 * button, the close button and the back key all navigate to other activities, and most of these
 * paths finish this one.
 */
package com.evvinex.youyouwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.adapter.FragmentViewpagerAdapter;
import com.evvinex.youyouwork.fragment.Attend_Manager_Join;
import com.evvinex.youyouwork.fragment.Attend_Manager_Send;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.yoyolib.lib.view.ITViewPagerMap;

import java.util.ArrayList;

public class ActivityAttendManager extends FragmentActivity {

    private Context context;
    private ITViewPagerMap sgin_manager_viewpager;
    private TextView sgin_manager_tv1, sgin_manager_tv2;
    private ImageView sgin_manager_img1,sgin_manager_img2;
    private LinearLayout close_this_page;
    private FragmentViewpagerAdapter viewpagerAdapter;
    private final int UPDATE_PAGE = 1;
    /**
     * Message code that handler turns into a toast, taking the text from the message bundle's
     * "data" string.
     */
    private final int SHOW_TOAST = 159;
    /**
     * The list order defines the page numbers used by the tabs and choosePage: 0 is the send page
     * and 1 is the join page.
     */
    private ArrayList<Fragment> listfragment = new ArrayList<>();
    /**
     * Null until the first tap on the more button; each later show replaces it with a newly built
     * window.
     */
    private PopupWindow popupWindow;
    private RelativeLayout sgin_more_btn;


    /**
     * Scroll fraction of the current page scaled to 0..100, so a half-swiped page gives 50.
     */
    private int offset = 0;// 动画图片偏移量
    private int showPage = 0;//默认为0 跳转指定页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, because window features cannot be requested
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_sgin_manager);
        // getExtras() returns null when the intent carries no extras, and the call then throws, so
        // the catch falls back to page 0; an extras bundle without the key also yields 0. For
        // example, an intent with showPage = 1 opens on the join page.
        try {
            showPage = getIntent().getExtras().getInt("showPage");
        } catch (Exception e) {
            showPage = 0;
        }
        FindId();
    }

    private void FindId() {
        sgin_more_btn= (RelativeLayout) findViewById(R.id.sgin_more_btn);
        close_this_page=(LinearLayout)findViewById(R.id.close_this_page);
        sgin_manager_tv1 = (TextView) findViewById(R.id.sgin_manager_tv1);
        sgin_manager_tv2 = (TextView) findViewById(R.id.sgin_manager_tv2);
        sgin_manager_img1 = (ImageView) findViewById(R.id.sgin_manager_img1);
        sgin_manager_img2 = (ImageView) findViewById(R.id.sgin_manager_img2);

        sgin_manager_viewpager = (ITViewPagerMap) findViewById(R.id.sgin_manager_viewpager);
        // A margin of 0 dp gives 0 px, so pages sit edge to edge.
        sgin_manager_viewpager.setPageMargin(DeviceInfoHelp.dip2px(context, 0));
        // With only two pages, a limit of 3 keeps both fragments alive while swiping between them.
        sgin_manager_viewpager.setOffscreenPageLimit(3);
        // Listeners are attached before the adapter is set, so a page change made by InitViewpager
        // reaches choosePage.
        onListener();
        // Highlights the starting tab directly, because staying on page 0 fires no selection
        // event.
        choosePage(showPage);
        InitViewpager();

    }

    private void onListener() {
        sgin_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A first tap builds and shows the menu; later taps close it if it is open, or
                // otherwise build a fresh one.
                if (popupWindow == null) {
                    showPopupWindow(view);
                } else {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        showPopupWindow(view);
                    }
                }
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns by starting MainActivity and finishing this screen, rather than popping
                // the back stack.
                Intent intent=new Intent();
                intent.setClass(context,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                finish();
            }
        });

        sgin_manager_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sgin_manager_viewpager.setCurrentItem(0);
            }
        });
        sgin_manager_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sgin_manager_viewpager.setCurrentItem(1);
            }
        });
        sgin_manager_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // For example, v = 0.37 stores 37 and logs it.
                offset = (int) (v * 100);
                Log.e("", "" + offset);
            }

            @Override
            public void onPageSelected(int i) {
                // Swipes and tab taps both end here, so the tab highlight follows whichever page
                // the pager settles on.
                choosePage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    //初始化viewpager
    private void InitViewpager(){
        // Built anew on each call, so the field always matches the adapter created below.
        listfragment = new ArrayList<>();
        Attend_Manager_Send attend_Manager_Send = new Attend_Manager_Send(context);
        Attend_Manager_Join attend_Manager_Join = new Attend_Manager_Join(context);
        listfragment.add(attend_Manager_Send);
        listfragment.add(attend_Manager_Join);
        FragmentManager fm = getSupportFragmentManager();
        viewpagerAdapter = new FragmentViewpagerAdapter(fm, listfragment);
        sgin_manager_viewpager.setAdapter(viewpagerAdapter);
        // Applies the page read from the intent once the adapter exists; setting an item before
        // that would have no pages to select.
        sgin_manager_viewpager.setCurrentItem(showPage);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as the close button, reopening MainActivity before
        // finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent=new Intent();
            intent.setClass(context,MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets both tabs to grey text and a white underline, then highlights only the chosen one in
     * blue. With pa = 1, only sgin_manager_tv2 and sgin_manager_img2 turn blue; any value other
     * than 0 or 1 leaves both tabs grey.
     */
    private void choosePage(int pa) {
        sgin_manager_tv1.setTextColor(Color.parseColor("#a3a3a3"));
        sgin_manager_tv2.setTextColor(Color.parseColor("#a3a3a3"));
        sgin_manager_img1.setBackgroundResource(R.color.main_color_white);
        sgin_manager_img2.setBackgroundResource(R.color.main_color_white);
        switch (pa) {
            case 0:
                sgin_manager_tv1.setTextColor(Color.parseColor("#37a2f2"));
                sgin_manager_img1.setBackgroundResource(R.color.main_color_blue);
                break;
            case 1:
                sgin_manager_tv2.setTextColor(Color.parseColor("#37a2f2"));
                sgin_manager_img2.setBackgroundResource(R.color.main_color_blue);

                break;
        }
    }

    /**
     * Runs on the main thread's looper and shows a short toast for SHOW_TOAST messages; any
     * failure, such as a message with no bundle string, is printed rather than thrown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SHOW_TOAST:
                        Bundle b = msg.getData();
                        Toast.makeText(context, b.getString("data"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };

    //点击事件
    View.OnClickListener popupwindowClickMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the menu before routing on the tapped item's id, so it does not stay on
            // screen over the next activity.
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.window_menubtn_index:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.window_menubtn_msg:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context, MessageActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Unlike the other two items, this one does not finish the screen, so the user can
                // come back to it.
                case R.id.window_menubtn_history:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context, ActivityFastFindHistory.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.fast_work_window, null);
        // Shared listener popupwindowClickMenu tells these buttons apart by their view ids.
        LinearLayout window_menubtn_index = (LinearLayout) contentView.findViewById(R.id.window_menubtn_index);//首页按钮
        LinearLayout window_menubtn_msg = (LinearLayout) contentView.findViewById(R.id.window_menubtn_msg);//消息按钮
        LinearLayout window_menubtn_history = (LinearLayout) contentView.findViewById(R.id.window_menubtn_history);//历史按钮

        window_menubtn_index.setOnClickListener(popupwindowClickMenu);
        window_menubtn_msg.setOnClickListener(popupwindowClickMenu);
        window_menubtn_history.setOnClickListener(popupwindowClickMenu);

        // Sized to its inflated content in both directions.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets touches outside the window dismiss it, together with
        // setOutsideTouchable, on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Anchored below the more button, shifted 20 px right and 20 px up.
        popupWindow.showAsDropDown(view, 20, -20);

    }
}
