/*
 * Hosts a two-page pager, index 0 a work-recommendation fragment and index 1 a
 * person-recommendation fragment, with two tab labels and two underline images kept in step
 * through choosePage. The starting page comes from the launching intent's push_message extra or,
 * without it, from a stored show_red_dot_type flag; onNewIntent repeats that choice and refreshes
 * the fragment on that page. A local broadcast carrying a chosen city is routed to one of the two
 * fragments, and a popup menu on the more button leads to other screens. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.evvinex.youyouwork.activity.recommend_page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityFastFindHistory;
import com.evvinex.youyouwork.activity.MessageActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.adapter.FragmentViewpagerAdapter;
import com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_person.RecommendPersonFragment;
import com.evvinex.youyouwork.fragment.recommend_page_fragment.recommend_work.RecommendWorkFragment;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.NotificationUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.yoyolib.lib.view.ITViewPagerMap;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends FragmentActivity {

    //顶部定位
    private TextView fast_work_tv1;
    private TextView fast_work_tv2;
    //底部定位
    private ImageView fast_work_lineimg1;
    private ImageView fast_work_lineimg2;
    //更多
    private RelativeLayout fast_more_btn;
    //关闭本页
    private LinearLayout close_this_page;
    //页面容器
    private ITViewPagerMap fast_work_viewpager;

    private FragmentViewpagerAdapter viewpagerAdapter;

    private Context context;

    private ArrayList<Fragment> listfragment;

    //推荐工作
    private RecommendWorkFragment recommendWorkFragment;
    //推荐员工
    private RecommendPersonFragment recommendPersonFragment;

    /**
     * Written on every pager scroll as the scrolled fraction of a page in whole percent; a
     * positionOffset of 0.35 becomes 35.
     */
    private int offset;//偏移量
    /**
     * Page index to show first, 0 for work and 1 for person; it must be set before FindId runs,
     * because choosePage and InitViewpager read it there.
     */
    private int firstPage;

    private final int UPDATE_PAGE = 0x01;

    /**
     * Message code the handler turns into a toast of the "data" string in the message bundle.
     */
    private final int SHOW_TOAST = 0x9f;

    /**
     * Built on the first press of the more button, and built again each time it is reopened after
     * being hidden.
     */
    private PopupWindow popupWindow;//弹出框

    private BroadcastReceiver broadcastReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Starts on page 0 with an empty fragment list; InitViewpager later replaces the list.
     */
    public RecommendActivity() {
        listfragment = new ArrayList<Fragment>();
        offset = 0;
        firstPage = 0;
    }

    /**
     * Only SHOW_TOAST messages are acted on; other codes are ignored, and any exception while
     * showing the toast is printed, not thrown.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TOAST) {
                try {
                    Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("push_message")) {
            // Same page choice as onCreate: push_message "7" gives page 1, any other value gives
            // page 0.
            firstPage = "7".equals(intent.getStringExtra("push_message")) ? 1 : 0;
        } else {
            // When there is no extra and the stored flag is not "7", firstPage keeps whatever
            // value it already had from the earlier intent.
            SharedPreferences sp = context.getSharedPreferences("select_work_data", 0);
            if ("7".equals(sp.getString("show_red_dot_type", "6"))) {
                firstPage = 1;
                //先去清空
                SharedPreferences.Editor editor = sp.edit();
                // Writing "6" back consumes the flag, so the next check without push_message no
                // longer picks page 1 from it.
                editor.putString("show_red_dot_type", "6");
                editor.apply();
            }
        }

        // choosePage recolours the tabs at once, and setCurrentItem moves the pager to the same
        // index.
        choosePage(firstPage);
        fast_work_viewpager.setCurrentItem(firstPage);

        // Only the fragment on the chosen page is asked to refresh; a fragment not yet created is
        // skipped.
        if (0 == firstPage) {
            if (null != recommendWorkFragment) {
                recommendWorkFragment.updateData();
            }
        } else if (1 == firstPage) {
            if (null != recommendPersonFragment) {
                recommendPersonFragment.updateData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, which
        // Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_work);
        context = this;

        // Clears recommendation notifications on entry.
        NotificationUtils.doClearRecommendNotification(this);

        // For example, push_message "7" opens the person page, while "3" or an empty value opens
        // the work page.
        if (this.getIntent().hasExtra("push_message")) {
            firstPage = "7".equals(this.getIntent().getStringExtra("push_message")) ? 1 : 0;
        } else {
            SharedPreferences sp = context.getSharedPreferences("select_work_data", 0);
            if ("7".equals(sp.getString("show_red_dot_type", "6"))) {
                firstPage = 1;
                //先去清空
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("show_red_dot_type", "6");
                editor.apply();
            }
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Reads the city as JSON from view_city_data. On a parse failure jo stays an empty object,
        // so both fields read as empty strings and the failure toast is shown.
        // view_city_select_key, which defaults to true, sends the city to the work fragment; false
        // sends it to the person fragment.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.recommend.select.city".equals(intent.getAction())) {
                    boolean view_city_select_key = intent.getBooleanExtra("view_city_select_key", true);
                    JSONObject jo = new JSONObject();
                    try {
                        jo = new JSONObject(intent.getStringExtra("view_city_data"));
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    String señlocated_city_id = jo.optString("city_id");
                    String log = jo.optString("city_name");
                    if (StringUtil.isEmpty(señlocated_city_id) || StringUtil.isEmpty(log)) {
                        // The failure toast is posted to the UI thread, and the method returns
                        // without touching either fragment.
                        RecommendActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecommendActivity.this, "选择失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    if (view_city_select_key) {
                        recommendWorkFragment.setCity(señlocated_city_id, log);
                    } else {
                        recommendPersonFragment.setCity(señlocated_city_id, log);
                    }
                }
            }
        };
        // Registered only for the action that onReceive checks, so every delivered intent passes
        // that check.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.recommend.select.city"));

        // Runs after setContentView and after firstPage is decided, because it looks up views and
        // applies the starting page.
        FindId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private void FindId() {
        //更多
        fast_more_btn = (RelativeLayout) findViewById(R.id.fast_more_btn);
        //关闭本页
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        //上面按钮定位
        fast_work_tv1 = (TextView) findViewById(R.id.fast_work_tv1);
        fast_work_tv2 = (TextView) findViewById(R.id.fast_work_tv2);
        //下面button前阴影
        fast_work_lineimg1 = (ImageView) findViewById(R.id.fast_work_lineimg1);
        fast_work_lineimg2 = (ImageView) findViewById(R.id.fast_work_lineimg2);
        //滑动容器
        fast_work_viewpager = (ITViewPagerMap) findViewById(R.id.fast_work_viewpager);
        //设置滑动缓存页面为3
        fast_work_viewpager.setPageMargin(DeviceInfoHelp.dip2px(context, 0));
        // A limit of 3 is more than the two pages, so ViewPager keeps both fragments alive while
        // the user swipes between them.
        fast_work_viewpager.setOffscreenPageLimit(3);

        ///监听事件
        onListener();
        //按钮颜色切换
        choosePage(firstPage);
        //设置viewpager的adapter
        InitViewpager();
    }

    private void onListener() {
        fast_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button toggles the popup: a press while it is showing dismisses it, and
                // a press with no popup or a hidden one builds and shows a fresh popup.
                if (popupWindow == null) {
                    showPopupWindow(v);
                } else {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        showPopupWindow(v);
                    }
                }
            }
        });

        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same custom in and out animations as the back key and the popup menu
                // entries.
                RecommendActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                RecommendActivity.this.finish();
            }
        });

        fast_work_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps only move the pager; the tab colours change afterwards through
                // onPageSelected calling choosePage.
                fast_work_viewpager.setCurrentItem(0);
            }
        });

        fast_work_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fast_work_viewpager.setCurrentItem(1);
            }
        });

        fast_work_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                offset = (int) (positionOffset * 100);
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab highlight in step with swipes as well as with tab taps.
                choosePage(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The order in which fragments are added fixes indexes 0 and 1, which tab clicks, firstPage
     * and the onNewIntent refresh all rely on. The current item is set after the adapter so the
     * pager has pages to select.
     */
    private void InitViewpager() {
        listfragment = new ArrayList<>();
        recommendWorkFragment = new RecommendWorkFragment();

        recommendPersonFragment = new RecommendPersonFragment();

        listfragment.add(recommendWorkFragment);
        listfragment.add(recommendPersonFragment);
        viewpagerAdapter = new FragmentViewpagerAdapter(getSupportFragmentManager(), listfragment);
        fast_work_viewpager.setAdapter(viewpagerAdapter);
        fast_work_viewpager.setCurrentItem(firstPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same close as the close button, then the key still goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RecommendActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            RecommendActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //改变页面
    private void choosePage(int index) {
        //重置字体颜色
        fast_work_tv1.setTextColor(Color.parseColor("#a3a3a3"));
        fast_work_tv2.setTextColor(Color.parseColor("#a3a3a3"));
        //重置banner蓝色颜色
        fast_work_lineimg1.setBackgroundResource(R.color.main_color_white);
        fast_work_lineimg2.setBackgroundResource(R.color.main_color_white);
        // Both tabs are first reset to the plain colours and then only the chosen one is
        // highlighted, so an index other than 0 or 1 leaves both reset.
        switch (index) {
            case 0:
                //改变字体颜色
                fast_work_tv1.setTextColor(Color.parseColor("#37a2f2"));
                //改变底部蓝色
                fast_work_lineimg1.setBackgroundResource(R.color.main_color_blue);
                break;
            case 1:
                //改变字体颜色
                fast_work_tv2.setTextColor(Color.parseColor("#37a2f2"));
                //改变底部蓝色
                fast_work_lineimg2.setBackgroundResource(R.color.main_color_blue);
                break;
        }
    }

    //点击监听器
    View.OnClickListener popupwindowClickMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击之后去掉背景
            popupWindow.dismiss();
            // The popup is dismissed before any entry is handled. The index and message entries
            // start their screen and finish this activity, while the history entry starts its
            // screen and keeps this one open. Start failures are printed.
            switch (v.getId()) {
                case R.id.window_menubtn_index:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);
                        RecommendActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        RecommendActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.window_menubtn_msg:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context, MessageActivity.class);
                        startActivity(intent);
                        RecommendActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        RecommendActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.window_menubtn_history:
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context, ActivityFastFindHistory.class);
                        startActivity(intent);
                        RecommendActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //弹出框功能
    private void showPopupWindow(View v) {
        //渲染按钮
        View view = LayoutInflater.from(context).inflate(R.layout.fast_work_window, null);
        //初始化控件样式
        LinearLayout menu_index = (LinearLayout) view.findViewById(R.id.window_menubtn_index);
        LinearLayout menu_mes = (LinearLayout) view.findViewById(R.id.window_menubtn_msg);
        LinearLayout menu_history = (LinearLayout) view.findViewById(R.id.window_menubtn_history);
        //设置点击事件
        menu_index.setOnClickListener(popupwindowClickMenu);
        menu_mes.setOnClickListener(popupwindowClickMenu);
        menu_history.setOnClickListener(popupwindowClickMenu);

        // The history entry is hidden, so although it has a click listener, only the index and
        // message entries can be tapped.
        menu_history.setVisibility(View.GONE);

        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup wraps its content and, with this background and outside touches enabled,
        // closes on a tap outside it. It appears below the more button, shifted 20 pixels right
        // and 20 pixels up.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //点击外部popueWindow消失
        popupWindow.setOutsideTouchable(true);
        //弹出popupWindow
        popupWindow.showAsDropDown(v, 20, -20);
    }

}
