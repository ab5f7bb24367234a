/*
 * Hosts the main page. A map fragment and a list fragment share one container with only one shown,
 * alongside a search box, a city label and a drawer menu whose DrawerData rows each open a preset
 * Intent. Other screens drive it through update_page strings that switch fragments, change the
 * city or refresh the user block, and through a local broadcast that also refreshes that block.
 * Push data arrives in the Bundle given to initData or in a new Intent, and both go through
 * doPushMessage.
 */
package com.evvinex.youyouwork.activity.main_page;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityAttendManager;
import com.evvinex.youyouwork.activity.ActivityChooseCity;
import com.evvinex.youyouwork.activity.ActivityTwoTabs;
import com.evvinex.youyouwork.activity.ActivityWalletManager;
import com.evvinex.youyouwork.activity.AppSettingActivity;
import com.evvinex.youyouwork.activity.BusinessCardActivity;
import com.evvinex.youyouwork.activity.CompanyManagerActivity;
import com.evvinex.youyouwork.activity.MessageActivity;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.RecruitmentManagerActivity;
import com.evvinex.youyouwork.activity.WorkHistoryActivity;
import com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity;
import com.evvinex.youyouwork.activity.login.LoginActivity;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.adapter.MainDrawerAdapter;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.base.HandlerListener;
import com.evvinex.youyouwork.fragment.FragmentMainList;
import com.evvinex.youyouwork.fragment.main_page_filtrate_show.MainMapFiltrateFragment;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 主界面：地图/列表两种找工作（找工人）页面，左侧抽屉菜单
 */
public class MainActivity extends BaseActivity {

    /**
     * 抽屉菜单的一行
     */
    public static class DrawerData {
        /**
         * str is the label, img_ID the icon resource, and intent the Intent that startPage fires
         * when this row is tapped.
         */
        public String str;
        public int img_ID;
        public Intent intent;

        public DrawerData(String str, int img_ID, Intent intent) {
            this.str = str;
            this.img_ID = img_ID;
            this.intent = intent;
        }
    }

    private DrawerLayout main_drawer_layout;
    private LinearLayout main_drawer_menu, main_drawer_user;
    private ImageView main_menu_btn, main_drawer_face;
    private TextView main_city_tv, main_drawer_name;
    private EditText main_search_edit;
    private ListView main_drawer_list;

    /**
     * Both fragments stay in main_fragment_lay at once; showFragment changes which one is visible
     * rather than replacing either.
     */
    private Fragment mapFragment, listFragment;
    private ArrayList<DrawerData> drawerList = new ArrayList<>();
    /**
     * Empty until the first city update through showCity; until then, the city picker receives an
     * empty id and a fallback name.
     */
    private String city_id = "", city_name = "";
    /**
     * The Bundle given to initData, held until loadData passes it to doPushMessage.
     */
    private Bundle pushBundle;
    private MainModel mainModel;
    private BroadcastReceiver leftMenuReceiver;

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_main_page);
        main_drawer_layout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        main_drawer_menu = (LinearLayout) findViewById(R.id.main_drawer_menu);
        main_drawer_user = (LinearLayout) findViewById(R.id.main_drawer_user);
        main_menu_btn = (ImageView) findViewById(R.id.main_menu_btn);
        main_drawer_face = (ImageView) findViewById(R.id.main_drawer_face);
        main_city_tv = (TextView) findViewById(R.id.main_city_tv);
        main_drawer_name = (TextView) findViewById(R.id.main_drawer_name);
        main_search_edit = (EditText) findViewById(R.id.main_search_edit);
        main_drawer_list = (ListView) findViewById(R.id.main_drawer_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pushBundle = savedInstanceState;
        mainModel = new MainModel(context);
        drawerList.add(new DrawerData("余  额", R.mipmap.wallet_revenue_img, new Intent(context, ActivityWalletManager.class)));
        drawerList.add(new DrawerData("应聘记录", R.mipmap.work_wait_state, new Intent(context, WorkHistoryActivity.class)));
        drawerList.add(new DrawerData("招聘管理", R.mipmap.main_manage_work_normal, new Intent(context, RecruitmentManagerActivity.class)));
        drawerList.add(new DrawerData("考勤管理", R.mipmap.attend_normal, new Intent(context, ActivityAttendManager.class)));
        drawerList.add(new DrawerData("我的单位", R.mipmap.company_tag_img, new Intent(context, CompanyManagerActivity.class)));
        // Both ActivityTwoTabs rows open the same screen; the page extra selects favourites or
        // reviews there.
        drawerList.add(new DrawerData("我的收藏", R.mipmap.collect_tag_normal, new Intent(context, ActivityTwoTabs.class).putExtra("page", "collect")));
        drawerList.add(new DrawerData("我的评价", R.mipmap.star_normal, new Intent(context, ActivityTwoTabs.class).putExtra("page", "evaluate")));
        drawerList.add(new DrawerData("我的名片", R.mipmap.person_tag_img, new Intent(context, BusinessCardActivity.class)));
        drawerList.add(new DrawerData("我的消息", R.mipmap.first_msg, new Intent(context, MessageActivity.class)));
        drawerList.add(new DrawerData("设  置", R.mipmap.set_normal, new Intent(context, AppSettingActivity.class)));
        // The click listener indexes drawerList by row position, so the adapter rows and the click
        // targets share this list's order.
        main_drawer_list.setAdapter(new MainDrawerAdapter(context, drawerList));

        mapFragment = new MainMapFiltrateFragment(context);
        listFragment = new FragmentMainList(activity);
        // Both fragments are added in one transaction with the list hidden, so the map shows
        // first.
        getFragmentManager().beginTransaction()
                .add(R.id.main_fragment_lay, mapFragment)
                .add(R.id.main_fragment_lay, listFragment)
                .hide(listFragment)
                .commit();

        //头像、资料修改后刷新菜单
        leftMenuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUserInfo();
            }
        };
        // Registered here and unregistered in onDestroy; every local broadcast with this action
        // refreshes the drawer's user block.
        LocalBroadcastManager.getInstance(context).registerReceiver(leftMenuReceiver, new IntentFilter("com.main.left.menu"));
    }

    @Override
    protected void loadData() {
        showUserInfo();
        // Handles push data that came with the Bundle given to initData; later pushes come through
        // onNewIntent.
        doPushMessage(pushBundle);
    }

    @Override
    protected void setListener() {
        main_menu_btn.setOnClickListener(v -> main_drawer_layout.openDrawer(main_drawer_menu));
        main_drawer_user.setOnClickListener(v -> {
            // A non-empty token counts as logged in: the user block then opens the résumé, and
            // otherwise opens the login screen.
            if (StringUtil.isNotEmpty(LTYApplication.userToken)) {
                startPage(new Intent(context, MyResumeActivity.class));
            } else {
                startPage(new Intent(context, LoginActivity.class));
            }
        });
        main_drawer_list.setOnItemClickListener((parent, view, position, id) -> startPage(drawerList.get(position).intent));
        main_city_tv.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivityChooseCity.class);
            intent.putExtra("city_id", city_id);
            // The picker gets 未知位置 as the name while no city has been set.
            intent.putExtra("city_name", StringUtil.isNotEmpty(city_name) ? city_name : "未知位置");
            intent.putExtra("fromPage", "MainActivity");
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });
        main_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the trimmed text after the main.search.tv. prefix; for example,
                // typing " abc " sends main.search.tv.abc.
                Watched.updataPage("main.search.tv." + s.toString().trim());
            }
        });
        main_search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search switches to the list first and then sends the trimmed query with the
                // main.search.go. prefix; returning true marks the search action as consumed.
                showFragment(false);
                Watched.updataPage("main.search.go." + v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends main.map.unattend.update on every resume, not only the first one.
        Watched.updataPage("main.map.unattend.update");
        //登录后检查实名认证
        if (LTYApplication.isVerifyLogin) {
            // Cleared before the request, so the check runs once per login even if this screen
            // resumes again while the request is pending.
            LTYApplication.isVerifyLogin = false;
            mainModel.checkUserIsVerify(new HandlerListener<String>() {
                @Override
                public void onSuccess(String authState) {
                    // Any auth state other than "2", an empty one included, shows the dialog,
                    // whose button opens IntroductionEditActivity; an error reply is ignored, so
                    // the prompt is simply skipped.
                    if (!"2".equals(authState)) {
                        runOnUiThread(() -> DialogUtils.showTopImgOnlyBtnMsg(context, R.mipmap.dialog_img_verify_login,
                                "　　您需要完善个人实名认证信息才能发布或应招工作！",
                                -1, "去完善", -1, v -> startPage(new Intent(context, IntroductionEditActivity.class))));
                    }
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest launch before its extras are handled.
        setIntent(intent);
        doPushMessage(intent.getExtras());
    }

    /**
     * 推送消息进入：4/5 报名状态 → 对应的报名页面；6/7 推荐 → 推荐页面
     */
    private void doPushMessage(Bundle bundle) {
        // No Bundle means no push, and a push_message outside 4 to 7 also does nothing.
        if (bundle == null) {
            return;
        }
        String push_message = bundle.getString("push_message", "");
        if ("4".equals(push_message) || "5".equals(push_message)) {
            new ApplyPageController().jumpPage(activity, "", bundle.getString("apply_id", ""));
        } else if ("6".equals(push_message) || "7".equals(push_message)) {
            Intent intent = new Intent(context, RecommendActivity.class);
            intent.putExtra("push_message", push_message);
            startPage(intent);
        }
    }

    private void startPage(Intent intent) {
        // Every launch from here closes the drawer first, so coming back shows the page with the
        // menu shut.
        main_drawer_layout.closeDrawer(main_drawer_menu);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * 切换地图/列表
     */
    private void showFragment(boolean isMap) {
        if (isMap) {
            // commit schedules the transaction, so the visibility change happens after the current
            // call returns.
            getFragmentManager().beginTransaction().show(mapFragment).hide(listFragment).commit();
        } else {
            getFragmentManager().beginTransaction().show(listFragment).hide(mapFragment).commit();
        }
    }

    /**
     * 抽屉菜单中的用户信息
     */
    private void showUserInfo() {
        // Treated as logged in only when both the token and userData are present; the name falls
        // back to the phone number when the real name is empty.
        if (StringUtil.isNotEmpty(LTYApplication.userToken) && null != LTYApplication.userData) {
            String name = LTYApplication.userData.getUser_real_name();
            main_drawer_name.setText(StringUtil.isNotEmpty(name) ? name : LTYApplication.userData.getUser_phone());
            if (StringUtil.isNotEmpty(LTYApplication.userData.getUser_face())) {
                ImageUtils.loadRoundImage(main_drawer_face, LTYApplication.userData.getUser_face());
            } else {
                main_drawer_face.setImageResource(R.mipmap.default_face_img);
            }
        } else {
            main_drawer_name.setText("未登录，点击登录");
            main_drawer_face.setImageResource(R.mipmap.default_face_img);
        }
    }

    /**
     * json is the text after the message prefix; a string that fails to parse is caught and
     * printed, leaving the previous city untouched.
     */
    private void showCity(String json) {
        try {
            JSONObject city = new JSONObject(json);
            city_id = city.optString("city_id");
            city_name = city.optString("city_name");
            main_city_tv.setText(city_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // shut.
        if (main_drawer_layout.isDrawerOpen(main_drawer_menu)) {
            main_drawer_layout.closeDrawer(main_drawer_menu);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(leftMenuReceiver);
        super.onDestroy();
    }

    @Override
    public void update_page(String msg) {
        // Messages match as exact strings or as prefixes. For the two city prefixes, the rest of
        // the message, such as {"city_id":"5","city_name":"A"}, goes to showCity; main.change.city
        // has no trailing dot, so its payload starts right after "city".
        if (msg.equals("mainpage.onclick.showmap")) {
            showFragment(true);
        } else if (msg.equals("mainpage.onclick.showlist")) {
            showFragment(false);
        } else if (msg.startsWith("main.change.city")) {
            showCity(msg.substring("main.change.city".length()));
        } else if (msg.startsWith("main.list.choosecity.")) {
            showCity(msg.substring("main.list.choosecity.".length()));
        } else if (msg.equals("MainActivity") || msg.equals("com.update.userlogin.state.")) {
            showUserInfo();
        }
    }

    @Override
    public void quit_app() {
        finish();
    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void OveryWatchData(JSONObject obj) {

    }
}
