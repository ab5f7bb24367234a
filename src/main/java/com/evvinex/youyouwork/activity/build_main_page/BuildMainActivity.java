/*
 * The app's home screen. It shows the chosen city, a carousel of ads, a list of hot jobs, a
 * two-row scrolling ticker of broadcasts and a banner with a popup for unfinished work. On each
 * resume, initLocation restores the cached ads and the saved city, then asks AMap for the current
 * position and matches it against LTYApplication.YOYOAreaDict. A city choice, whether saved,
 * located or confirmed, goes out through Watched as a "main.list.choosecity." message that
 * update_page receives; update_page then asks the presenter for ads, hot work and broadcasts. The
 * presenter's onLoadX callbacks rebuild the lists on the UI thread. The shared handler drives the
 * ticker (RUN_BC) and the popup timeout (CLOSE_POP). Most clicks need a logged-in user; otherwise
 * a dialog is shown whose confirm button finishes this activity.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityChooseCity;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_create_company.CreateCompanyActivity;
import com.evvinex.youyouwork.activity.build_main_web_view.ActivityMainWebView;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.youyouwork.activity.build_person_main.gragment_my.UserManageCompany;
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogDefault;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;
import com.evvinex.yoyolib.lib.windowpopup.ITWinPopupText;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 悠悠打工 - 新首页
 * 步骤1.设置（选择）城市
 * 步骤2.加载广告，加载热门工作，加载首页广播
 * 3.加载未完成待处理工作，加载可管理的职位
 */

@ContentView(R.layout.activity_build_main)
public class BuildMainActivity extends BaseActivity implements BuildMainContract.View {

    @ViewInject(R.id.city_name)
    private TextView city_name;                 //城市名
    @ViewInject(R.id.adv_viewpager)
    private ViewPager adv_viewpager;            //广告视图
    @ViewInject(R.id.dot_group)
    private LinearLayout dot_group;             //广告点

    /**
     * Opens the company flow only after CheckAuthStatus reports true; it then loads the companies
     * the user can manage.
     */
    @ViewInject(R.id.btn_build_company)
    private RelativeLayout btn_build_company;    //公司：创建公司
    @ViewInject(R.id.btn_build_preson)
    private RelativeLayout btn_build_preson;     //个人：报名
    /**
     * When logged in, opens MainActivity with an empty bundle.
     */
    @ViewInject(R.id.btn_temp)
    private RelativeLayout btn_temp;

    @ViewInject(R.id.hot_work_list)
    private LinearLayout hot_work_list;        //热门工作列表
    /**
     * Placeholder shown instead of hot_work_list while hotWorkList is empty; initHowWork switches
     * between the two.
     */
    @ViewInject(R.id.none_data)
    private TextView none_data;

    @ViewInject(R.id.unfinish_work_lay)
    private RelativeLayout unfinish_work_lay;  //未完成待处理的工作布局（未登录是隐藏）
    @ViewInject(R.id.unfinish_work_red)
    private ImageView unfinish_work_red;       //未完成待处理的工作红点（未登录是隐藏）

    /**
     * The two ticker rows. Their TextViews carry the current broadcast's work_id as a tag, which
     * the row click listeners parse into a job_id.
     */
    @ViewInject(R.id.broadcast_ly1)
    private LinearLayout broadcast_ly1;
    @ViewInject(R.id.broadcast_ly2)
    private LinearLayout broadcast_ly2;
    @ViewInject(R.id.broadcast_tv1)
    private TextView broadcast_tv1;
    @ViewInject(R.id.broadcast_tv2)
    private TextView broadcast_tv2;
    /**
     * Visible only while broadCastList is non-empty.
     */
    @ViewInject(R.id.bc_dot1)
    private ImageView bc_dot1;

    @ViewInject(R.id.btn_city_choose)
    private LinearLayout btn_city_choose;  //城市选择

    @ViewInject(R.id.img_back_lty)
    private ImageView img_back_lty;     //后退按钮

    /**
     * Shown only to logged-out users; a click finishes the activity, just like the back button.
     */
    @ViewInject(R.id.login_btn)
    private RelativeLayout login_btn;

    /**
     * Assigned only through setPresenter; initData and update_page call it directly, so it must be
     * set before they run.
     */
    private BuildMainContract.Presenter presenter;

    private AMapHelp aMapHelp;                              //高德地图定位帮助类
    /**
     * Recreated on every initAdvPage call; the page-change listener reads whichever instance is
     * current.
     */
    private DotGroupUtils dotUtils;

    /**
     * Filled both from the cached JSON in initLocation and from onLoadAdvInfo; it is cleared first
     * each time, so entries never pile up. Ad clicks look items up by pager position.
     */
    private ArrayList<advertisingModel> advList = new ArrayList<advertisingModel>();         //轮播广告
    /**
     * Replaced by a new list on every successful load; the hot-work click handler indexes it by
     * row position.
     */
    private ArrayList<HotWorkModel> hotWorkList = new ArrayList<HotWorkModel>();             //热门工作
    /**
     * Replaced on every successful broadcast load; the RUN_BC handler reads it by
     * broadCastProgress.
     */
    private ArrayList<BroadCastModel> broadCastList = new ArrayList<BroadCastModel>();       //广播数据

    private HotWorkUtils hotWorkAdapter;       //热门工作
    /**
     * Holds only two keys, "city_name" and "city_id", both set in update_page.
     */
    private HashMap<String,String> chooseLocation = new HashMap<String,String>();   //选择的城市
    /**
     * Limits the "switch city" prompt to the first location result of this activity instance;
     * every location callback also sets it to false.
     */
    private boolean is_first = true;
    /**
     * Replaced by a new list on each successful load. The banner click and the popup hand this
     * list to DialogUtils.
     */
    ArrayList<UnfinishWorkModel> unfinishList = new ArrayList<UnfinishWorkModel>();
    /**
     * Blocks repeat requests from the company button while one is in flight;
     * onLoadUserManageCompany sets it back to true.
     */
    private boolean canLoadCompany = true;
    ITWinPopupText textPop = null;
    /**
     * Index into broadCastList of the item the next RUN_BC tick puts in the first ticker row.
     */
    private int broadCastProgress = 0;
    private final int RUN_BC = 7;
    private final int CLOSE_POP = 9;
    /**
     * Time in milliseconds when the unfinished-work popup was shown; CLOSE_POP compares the clock
     * against it and resets it to 0 on close.
     */
    private  long popTime = 0;
    YoYoDialogDefault companyChooseDialog;
    /**
     * Created while the activity is constructed, so it runs on the main thread and may touch views
     * directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RUN_BC:
                    try {
                        // Drops any pending tick so only one ticker loop is scheduled, even if
                        // initBroadCast restarts it.
                        handler.removeMessages(RUN_BC);
                        int broadcastSize = broadCastList.size();
                        // Wraps the index before reading. Example with 3 items and progress 2: row
                        // 1 shows item 2, progress becomes 3 and wraps to 0, and row 2 shows item
                        // 0. On the next tick row 1 shows item 0, so the rows move up by one. With
                        // 1 item, both rows show item 0.
                        if(broadcastSize == broadCastProgress){
                            broadCastProgress = 0;
                        }
                        broadcast_tv1.setText(broadCastList.get(broadCastProgress).bc_title);
                        broadcast_tv1.setTag(broadCastList.get(broadCastProgress).work_id);
                        broadCastProgress++;
                        if(broadcastSize == broadCastProgress){
                            broadCastProgress = 0;
                        }
                        broadcast_tv2.setText(broadCastList.get(broadCastProgress).bc_title);
                        broadcast_tv2.setTag(broadCastList.get(broadCastProgress).work_id);
                        // Reschedules itself every 3 seconds. If anything above throws, this line
                        // is skipped and the ticker stops until initBroadCast posts RUN_BC again.
                        handler.sendEmptyMessageDelayed(RUN_BC, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOSE_POP:
                    try {
                        handler.removeMessages(CLOSE_POP);
                        // Polls once a second while the popup is up. Example: shown at time t, the
                        // checks at t+1 s through t+5 s keep it open; the check at t+6 s sees 6000
                        // > 5000, stops polling and dismisses it.
                        handler.sendEmptyMessageDelayed(CLOSE_POP, 1000);
                        long nowTime = System.currentTimeMillis();
                        long timeVal = nowTime - popTime;
                        if(timeVal > 5 * 1000)
                        {
                            handler.removeMessages(CLOSE_POP);
                            popTime = 0l;
                            textPop.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };

    /**
     * Receives messages from Watched. Only the city-choice prefix is handled; the rest of the
     * string must be JSON, e.g. "main.list.choosecity.{"city_name":"X","city_id":"12"}". A missing
     * field falls back to "未知" or "0".
     */
    @Override
    public void update_page(String msg) {
        //步骤1.设置（选择）城市
        if(msg.startsWith("main.list.choosecity.")){
            try {
                JSONObject city_com = new JSONObject(msg.substring("main.list.choosecity.".length()));
                chooseLocation.put("city_name",city_com.optString("city_name","未知"));
                chooseLocation.put("city_id",city_com.optString("city_id","0"));

                // Saves the choice under the "choose_city" preferences, which initLocation reads
                // on the next resume to restore the city without locating again.
                SharedPreferencesHelp.saveDataString(activity,"choose_city","choose_city",city_com.optString("city_id","0"));
                SharedPreferencesHelp.saveDataString(activity,"choose_city","choose_city_name",city_com.optString("city_name","未知"));

                city_name.setText(chooseLocation.get("city_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //步骤2 加载广告，加载热门工作 加载首页广播
            try {
                // Kept in a separate try so the three loads still run if parsing failed, using
                // whatever chooseLocation held before. The city id is also published globally in
                // LTYApplication.chooseCityId.
                LTYApplication.chooseCityId = chooseLocation.get("city_id");
                presenter.loadAdvInfo(LTYApplication.chooseCityId);
                presenter.loadHotWork(LTYApplication.chooseCityId);
                presenter.loadBroadcast(LTYApplication.chooseCityId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        // Must run before setListener and initData touch any injected view.
        x.view().inject(activity);
    }

    @Override
    protected void setListener() {
        //后退按钮
        img_back_lty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and the login button share doFinishAction, which closes open
                // popups before finishing.
                doFinishAction();
            }
        });
        //醒目栏点击
        unfinish_work_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未完成工作
                DialogUtils.showUnfinishWorkDialog(activity,unfinishList);
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            doFinishAction();
            }
        });
        broadcast_ly2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //广播
                if (LTYApplication.userData != null && LTYApplication.userData.isLogin_state()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(activity, BuildJobDetailsActivity.class);
                    bundle.putInt("job_id", Integer.parseInt(broadcast_tv2.getTag().toString()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    // The login prompt's confirm callback finishes this screen, the same as the
                    // login button.
                    DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                            "去登录",
                            result->doFinishAction());
                }
            }
        });

        broadcast_ly1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //广播
                if (LTYApplication.userData != null && LTYApplication.userData.isLogin_state()) {
                    // When the list is empty, initBroadCast shows "暂无内容" in row 1 and sets no tag,
                    // so a click on that placeholder does nothing.
                    if(!"暂无内容".equals(broadcast_tv1.getText().toString())){
                        Intent intent = new Intent(activity, BuildJobDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("job_id", Integer.parseInt(broadcast_tv1.getTag().toString()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                }else{
                    DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                            "去登录",
                            result->doFinishAction());
                }
            }
        });
        //临时-联创主界面
        btn_temp.setOnClickListener(view -> {
            if (LTYApplication.userData != null && LTYApplication.userData.isLogin_state()) {
                Intent intent = new Intent(activity, MainActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }else{
                DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                        "去登录"
                        ,
                        result->doFinishAction());
            }
        });
        //创建个人
        btn_build_preson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LTYApplication.userData != null && LTYApplication.userData.isLogin_state()) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PersonMainActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }else{
                    DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                            "去登录",
                            result->doFinishAction());
                }
            }
        });
        //创建公司
        btn_build_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LTYApplication.userData != null && LTYApplication.userData.isLogin_state()) {
                    // The company list is requested only when the auth check passes and no earlier
                    // request is still waiting for its callback.
                    new CheckAuthStatus().CheckUserState(activity, new CheckAuthStatus.CheckAuthState() {
                        @Override
                        public void onCheckAuthState(boolean CheckResult) {
                            if(CheckResult){
                                //加载可管理的公司
                                if(canLoadCompany){
                                    canLoadCompany = false;
                                    presenter.loadUserManageCompany();
                                }
                            }
                        }
                    });

                }else{
                    DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                            "去登录",
                            result->doFinishAction());
                }

            }
        });

        //城市选择
        btn_city_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the located city ("now_city"), which is saved only when a first location
                // succeeds with no city chosen yet; this is not the chosen city.
                String city_id = SharedPreferencesHelp.OpenDataString(activity,"choose_city","now_city","");
                String city_name = SharedPreferencesHelp.OpenDataString(activity,"choose_city","now_city_name","未知位置");

                Intent intent = new Intent(context, ActivityChooseCity.class);
                Bundle bundle = new Bundle();
                // Empty or missing values become "" and "未知位置" so ActivityChooseCity always
                // receives both keys.
                bundle.putString("city_id",StringUtil.isNotEmpty(city_id) ? city_id:"");
                bundle.putString("city_name",StringUtil.isNotEmpty(city_name) ? city_name:"未知位置");
                bundle.putString("fromPage","BuildMainActivity");
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });

        //广告事件处理
        adv_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {


            }

            @Override
            public void onPageSelected(int i) {
                dotUtils.setChoose(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    protected void loadData() {

    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The new presenter is not stored here; the field is filled through setPresenter, so the
        // next line relies on that callback having already run.
        new BuildMainPresenter(this);
        presenter.initData(activity,savedInstanceState);
        // Initial state before any data arrives: the unfinished-work banner is hidden and the "no
        // data" text is shown in place of the hot-work list.
        unfinish_work_lay.setVisibility(View.GONE);
        none_data.setVisibility(View.VISIBLE);
        hot_work_list.setVisibility(View.GONE);
        // Created once; initHowWork reuses it for every hot-work reload.
        hotWorkAdapter = new HotWorkUtils(activity,hot_work_list);
        // 检测是否登录，已登录的隐藏底部登录按钮，未登录的提示去登录
        if(LTYApplication.userData != null && LTYApplication.userData.isLogin_state()){
            login_btn.setVisibility(View.GONE);
        }else{
            login_btn.setVisibility(View.VISIBLE);
            DialogUtils.showDefaultDialog(activity,"提示","您当前尚未登录，是否去登录？",
                    "去登录",
                    result->doFinishAction());
        }
    }

    /**
     * 初始化定位
     * 1.加载缓存的广告
     * 2.已选择了城市，刷新城市（加载广告，热门工作，广播）
     * 3.使用高德地图定位当前城市
     */
    private void initLocation() {
        //加入广告
        try {
            // Restores the ads saved by onLoadAdvInfo so the carousel appears before the network
            // answers; an empty string means nothing is cached.
            String  result = SharedPreferencesHelp.OpenDataString(activity,"choose_city","advertisingList","");
            if(!(result.equals(""))){
                JSONArray data = new JSONArray(result);
                advList.clear();
                for(int i = 0; i < data.length();i++){
                    JSONObject data_com = data.optJSONObject(i);
                    advertisingModel advMoeld = new advertisingModel(data_com);
                    advList.add(advMoeld);
                }
                initAdvPage();
            }
            //选择城市
            city_name.setText(SharedPreferencesHelp.OpenDataString(activity,
                    "choose_city","choose_city_name",
                    "定位中"));
            //加入热门工作
            JSONObject city_com = new JSONObject();
            // If a city was saved earlier, the choice is replayed through Watched so update_page
            // reloads everything. Because onResume calls this method, the reload happens on every
            // return to the screen.
            String city_id = SharedPreferencesHelp.OpenDataString(activity,"choose_city","choose_city","");
            city_com.put("city_name",SharedPreferencesHelp.OpenDataString(activity,"choose_city","choose_city_name",""));
            city_com.put("city_id",city_id);
            if(!city_id.equals("")){
                Watched.updataPage("main.list.choosecity."+city_com.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new helper and location client are created on every call; the callback below stops and
        // destroys the client after one result.
        aMapHelp = new AMapHelp(activity);
        aMapHelp.initLocation();
        aMapHelp.INTERVAL = 6000;
        // 设置单次定位时获取最新的定位结果
        aMapHelp.mLocationOption.setOnceLocationLatest(true);
        aMapHelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation location) {
                if (location != null) {
                    if (location.getErrorCode() == 0) {
//解析定位结果
                        Log.i("悠悠打工-首页", "定位成功！");
                        // Published globally so other screens can use the last successful
                        // position.
                        LTYApplication.serviceLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                        try {
                            String city_name = location.getCity();
                            String city_id = "0";
                            // Takes the first dictionary entry whose name contains the located
                            // name or is contained in it. Example: located "杭州市" and area "杭州"
                            // match because "杭州市" contains "杭州". With no match, city_id stays "0".
                            for(int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++){
                                HashMap<String, String> item = LTYApplication.YOYOAreaDict.get(i);
                                String area_name = item.get("area_name");
                                if(area_name != null && (area_name.contains(city_name) || city_name.contains(area_name) || area_name.equals(city_name))){
                                    city_id = item.get("area_id");
                                    break;
                                }
                            }
                            JSONObject city_com = new JSONObject();
                            city_com.put("city_name",city_name);
                            city_com.put("city_id",city_id);

                            // With no saved city: a matched location is adopted, and an unmatched
                            // one asks the user to choose by hand. With a saved city: the same
                            // city just reloads, and a different city prompts once to switch.
                            String lastCheckCityId = SharedPreferencesHelp.OpenDataString(activity,"choose_city","choose_city","");
                            if(Utils.isEmpty(lastCheckCityId)){
                                if(!"0".equals(city_id)) {
                                    // "now_city" is written only in this branch; the city button
                                    // later reads it as the suggested city.
                                    SharedPreferencesHelp.saveDataString(activity, "choose_city", "now_city", city_id);
                                    SharedPreferencesHelp.saveDataString(activity, "choose_city", "now_city_name", city_name);
                                    Watched.updataPage("main.list.choosecity." + city_com.toString());
                                }else {
                                    // Location callbacks may come off the main thread, so dialogs
                                    // are posted with runOnUiThread.
                                    activity.runOnUiThread(() -> {
                                        DialogUtils.showDefaultDialog(activity,"位置匹配失败","定位位置匹配失败，请手动选择！", "去选择",
                                                result -> {
                                                    String city_id1 = "";
                                                    String city_name1 = "未知位置";

                                                    Intent intent = new Intent(context, ActivityChooseCity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("city_id",city_id1);
                                                    bundle.putString("city_name",city_name1);
                                                    bundle.putString("fromPage","未知位置");
                                                    intent.putExtras(bundle);

                                                    activity.startActivity(intent);
                                                });
                                    });
                                }
                            }else {
                                // A saved choice is compared only when the location matched the
                                // dictionary and the city name is not blank; otherwise nothing
                                // happens.
                                if(!"0".equals(city_id) && city_name.trim().length() > 0) {
                                    if(lastCheckCityId.equals(city_id)){
                                        Watched.updataPage("main.list.choosecity." + city_com.toString());
                                    }else {
                                        // Because the final block of this callback sets is_first
                                        // to false, this prompt can appear only on the first
                                        // location result in the life of this activity.
                                        if(is_first) {
                                            is_first = false;
                                            activity.runOnUiThread(() -> {
                                                DialogUtils.showDoubleBtnDialog(activity, "城市切换", "定位到您当前所在\"" + city_name + "\"\n是否切换到\"" + city_name + "\"？", "切换", "取消", res -> {
                                                    if (res.equals("切换")) {
                                                        // Only "切换" replays the located city; cancelling
                                                        // keeps the saved one.
                                                        Watched.updataPage("main.list.choosecity." + city_com.toString());
                                                    }
                                                });
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
//定位失败
                        Log.e("悠悠打工-首页", "定位失败:Code=" + location.getErrorCode()+" ErrorInfo="+location.getErrorInfo());
                        // On failure, a user with no saved city is sent to pick one by hand; one
                        // with a saved city is only told that the last city is used.
                        String allChooseCityId = SharedPreferencesHelp.OpenDataString(activity,"choose_city","choose_city","");
                        if(Utils.isEmpty(allChooseCityId)) {
                            activity.runOnUiThread(() -> {
                                DialogUtils.showDefaultDialog(activity,"定位失败","没有定位到您所在的城市，请手动选择！", "去选择",
                                        result -> {
                                            String city_id = "";
                                            String city_name = "未知位置";

                                            Intent intent = new Intent(context, ActivityChooseCity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("city_id",city_id);
                                            bundle.putString("city_name",city_name);
                                            bundle.putString("fromPage","BuildMainActivity");
                                            intent.putExtras(bundle);

                                            activity.startActivity(intent);
                                        });
                            });
                        }else{
                            activity.runOnUiThread(() -> {
                                DialogUtils.showDefaultDialog(activity,"定位失败","使用上次的城市！", "确定",
                                        result -> {

                                        });
                            });
                        }
                    }
                } else {
                    Log.e("悠悠打工-首页", "定位信息为空！");
                }
                // Runs after every outcome, including a null location, so each initLocation call
                // gets at most one result before the client is destroyed.
                activity.runOnUiThread(()->{
                    is_first = false;
                    if(null != aMapHelp.mLocationClient) {
                        aMapHelp.mLocationClient.stopLocation();
                        aMapHelp.mLocationClient.onDestroy();
                    }
                });
            }

            @Override
            public void ClickMark(Marker marker) {

            }
        });
    }

    /**
     * payload:{"message":"","state":"false/true","data":[
     */
    @Override
    public void onLoadAdvInfo(boolean sucess, String message, JSONObject payload_data) {
        // The UI work is posted to the main thread. The server signals success with the string
        // "true" in "state"; otherwise its "message" is shown.
        activity.runOnUiThread(()->{
            if(sucess)
            {
                if(payload_data.optString("state").equals("true"))
                {
                    JSONArray data = payload_data.optJSONArray("data");
                    advList.clear();
                    for(int i = 0; i < data.length();i++){
                        JSONObject data_com = data.optJSONObject(i);
                        advertisingModel advMoeld = new advertisingModel(data_com);
                        advList.add(advMoeld);
                    }
                    initAdvPage();
                    // Caches the raw array under "advertisingList" for initLocation to restore
                    // next time.
                    SharedPreferencesHelp.saveDataString(activity,"choose_city","advertisingList",data.toString());
                }else{
                    showToast(payload_data.optString("message"));
                }
            }
            else
            {
                showToast(message);
            }
        });

    }

    @Override
    public void onLoadInfo(boolean sucess, String message, JSONObject payload_data) {

    }

    /**
     * Dismisses the popup and the company dialog before finishing, so neither window is left open
     * over a finished activity.
     */
    private void doFinishAction(){
        if(textPop != null){
            textPop.dismiss();
        }
        if(companyChooseDialog != null){
            companyChooseDialog.dismiss();
        }
        finish();
    }

    private void initAdvPage(){
        // With no ads only the pager is hidden; the adapter and dots are still rebuilt, with zero
        // pages.
        if(advList.size() == 0)
        {
            adv_viewpager.setVisibility(View.GONE);
        }
        else
        {
            adv_viewpager.setVisibility(View.VISIBLE);
        }
        adv_viewpager.setPageMargin(DataDispose.dip2px(activity, 5));
        // Clicks look up the ad by position. Jump type 0 opens the URL in a web view titled with
        // the ad name; type 1 treats the URL as a numeric job id. Any other type does nothing.
        ViewpagerAdapter adapter = new ViewpagerAdapter(activity, advList,(position, url)->{
            //点击跳转
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if(LTYApplication.userData != null && LTYApplication.userData.isLogin_state()){
                int jump_type = advList.get(position).getJump_type();
                switch (jump_type)
                {
                    case 0:
                        intent.setClass(activity,ActivityMainWebView.class);
                        bundle.putString("url",url);
                        bundle.putString("title",""+advList.get(position).getAdv_name());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        break;
                    case 1:
                        intent.setClass(activity, BuildJobDetailsActivity.class);
                        bundle.putInt("job_id", Integer.parseInt(url));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        break;
                }
            }else{
                DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                        "去登录",
                        result->doFinishAction());
            }
        });
        adv_viewpager.setAdapter(adapter);
        // A limit equal to the ad count keeps every page alive offscreen.
        adv_viewpager.setOffscreenPageLimit(advList.size());
        dotUtils = new DotGroupUtils(activity,R.drawable.shape_dot_white,R.drawable.shape_dot_blue);
        dotUtils.setPadding(DataDispose.dip2px(activity, 5));
        // All sizes are given in dp and converted to pixels for the current screen density.
        dotUtils.setImgWidthHeight(DataDispose.dip2px(activity, 8),
                DataDispose.dip2px(activity, 8),
                DataDispose.dip2px(activity, 20),
                DataDispose.dip2px(activity, 8));
        dotUtils.initSet(dot_group,advList.size());
        // Page 0 is shown first after a new adapter is set, so its dot starts selected.
        dotUtils.setChoose(0);
    }

    /**
     * Hides both views first, then shows exactly one of them, depending on whether hotWorkList is
     * empty.
     */
    private void initHowWork() {
        none_data.setVisibility(View.GONE);
        hot_work_list.setVisibility(View.GONE);
        if(hotWorkList.size() == 0){
            none_data.setVisibility(View.VISIBLE);
        }else{
            hot_work_list.setVisibility(View.VISIBLE);
            hotWorkAdapter.initView(hotWorkList,(position, id) -> {
                if(LTYApplication.userData != null && LTYApplication.userData.isLogin_state()){
                    //跳转工作详情页面
                    Intent intent = new Intent();
                    intent.setClass(activity,BuildJobDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The job id comes from the list at click time, by row position.
                    bundle.putInt("job_id",hotWorkList.get(position).id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }else{
                    DialogUtils.showDefaultDialog(activity,"请登录","您未登录，登录后体验更多功能！",
                            "去登录"
                            ,
                            result->doFinishAction());
                }
            });
        }
    }

    /**
     * 初始化 未完成待处理的事件
     *
     */
    private void initUnfinishWork() {
        activity.runOnUiThread(()->{
            // The red dot is made visible on every call, even when the list is empty and the
            // banner stays hidden.
            unfinish_work_red.setVisibility(View.VISIBLE);
            if(unfinishList.size() > 0){   //待处理申请
                //需要显示 待批审批
                if(textPop != null && textPop.isShowing()){
                    textPop.dismiss();
                    textPop = null;
                }
                unfinish_work_red.setVisibility(View.VISIBLE);
                unfinish_work_lay.setVisibility(View.VISIBLE);
                // Skips the popup when the activity is already destroyed, since it anchors to a
                // view of this activity.
                if(!isDestroyed()) {
                    textPop = new ITWinPopupText(activity, unfinish_work_lay, "您当前还有" + unfinishList.size() + "条工作未处理，请赶紧处理！", (index, text) -> {
                        activity.runOnUiThread(() -> {
                            textPop.dismiss();
                            DialogUtils.showUnfinishWorkDialog(activity, unfinishList);
                        });
                    });
                    // Records the show time, then starts the one-second CLOSE_POP polling that
                    // closes the popup after 5 seconds.
                    popTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(CLOSE_POP);
                }
            }
        });
    }

    @Override
    public void setPresenter(BuildMainContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    protected void onDestroy() {
        if(textPop != null){
            textPop.dismiss();
        }
        if(companyChooseDialog != null){
            companyChooseDialog.dismiss();
        }
        handler.removeMessages(RUN_BC);
        super.onDestroy();
    }

    /**
     * "state":"true","message":"",data:[{"dismissal_id":"","work_id":"","work_job":"","work_state":"1.工作中/2.请假中/3.离职/4.缺勤/
     * 5.报名/6.未报名/7.面试成功/8.面试失败/9.无面试安排/10:缺勤","dismissal_time":"离职时间戳""timestamp":"","send_dismissal":"申请的辞职/被辞退","work_enroll"工作报名时间,"work_inter_status",""}]}
     * @param sucess
     * @param message
     * @param payload
     */
    @Override
    public void onLoadUnfinishWork(boolean sucess, String message, JSONObject payload) {
     // The list rebuild is posted to the UI thread first and initUnfinishWork posts its own work
     // afterwards. Both run in that order on the main thread, so the popup always sees the new
     // list.
     try{
         activity.runOnUiThread(()->{
                 if(sucess){  //加载成功
                     // A new list replaces the old one instead of clearing it, so a dialog that
                     // already holds the old list keeps its contents.
                     unfinishList = new ArrayList<UnfinishWorkModel>();
                     try {
                         JSONArray data = payload.optJSONArray("data");
                         for(int i = 0; i < data.length(); i++){
                             JSONObject comm = data.optJSONObject(i);
                             UnfinishWorkModel item = new UnfinishWorkModel(comm);
                             unfinishList.add(item);
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }else{ //加载失败
                     // On failure the previous list is kept, and initUnfinishWork still runs with
                     // it.
                     showToast(message);
                 }
         });

         initUnfinishWork();
         } catch (Exception e) {
         e.printStackTrace();
         }
    }


    @Override
    public void OveryWatchData(JSONObject data) {

    }

    /**
     * Restarts the ticker from the first item. An empty list shows only the placeholder row;
     * otherwise both rows appear and RUN_BC fills them after a 1 ms delay.
     */
    private void initBroadCast() {
        handler.removeMessages(RUN_BC);
        broadCastProgress = 0;
        //默认--暂无内容
        broadcast_ly1.setVisibility(View.GONE);
        broadcast_ly2.setVisibility(View.GONE);
        bc_dot1.setVisibility(View.GONE);
        if(broadCastList.size() == 0){
            broadcast_ly1.setVisibility(View.VISIBLE);
            broadcast_tv1.setText("暂无内容");
        }else{
            bc_dot1.setVisibility(View.VISIBLE);
            broadcast_ly1.setVisibility(View.VISIBLE);
            broadcast_ly2.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(RUN_BC,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with code 1058 are handled. The returned "pathList" opens in
        // PicturePreviewActivity at index 0, with "" as the path when the list is empty.
        if (resultCode == 1058) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                ArrayList<String> pathList = extra.getStringArrayList("pathList");
                Intent intent = new Intent();
                intent.setClass(activity, PicturePreviewActivity.class);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("img_arr", pathList);
                bundle.putInt("position", 0);
                bundle.putString("path", pathList != null && pathList.size() > 0 ? pathList.get(0) : "");

                intent.putExtras(bundle);

                startActivity(intent);
            } else {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "操作失败，数据为空！",Toast.LENGTH_LONG).show();
                });
            }
        }
    }

    @Override
    public void quit_app() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the cached data, the saved city and a fresh location lookup are
        // all applied each time the screen comes back.
        initLocation();
        //加载 未完成待处理工作
        if(LTYApplication.userData != null && LTYApplication.userData.isLogin_state()) {
            login_btn.setVisibility(View.GONE);
            // Unfinished work is loaded only for logged-in users; the login button's visibility is
            // refreshed here in case the login state changed while away.
            presenter.loadUnfinishWork();
        }else{
            login_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadBroadcast(boolean sucess, String message, JSONObject payload) {
        activity.runOnUiThread(()->{
            if(sucess){
                if(payload.optString("state").equals("true")){
                    JSONArray data = payload.optJSONArray("data");
                    broadCastList = new ArrayList<BroadCastModel>();
                    // A missing "data" array gives an empty list, which initBroadCast shows as the
                    // placeholder.
                    for(int i =0; data != null && i < data.length(); i++){
                        JSONObject comm = data.optJSONObject(i);
                        BroadCastModel broadCastModel = new BroadCastModel(comm);
                        broadCastList.add(broadCastModel);
                    }
                    initBroadCast();
                }else{
                    showToast(payload.optString("message"));
                }
            }else{
                showToast(message);
            }
        });
    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void onLoadMsgInfo(boolean success, String msg, JSONObject payload){
    }

    @Override
    public void onLoadHotWork(boolean sucess, String message, JSONObject payload) {
        activity.runOnUiThread(()->{
            if(sucess){
                if(payload.optString("state").equals("true")){
                    JSONArray data = payload.optJSONArray("data");
                    // A new list replaces the old one before initHowWork redraws the rows.
                    hotWorkList = new ArrayList<HotWorkModel>();
                    for(int i = 0; i < data.length(); i++){
                        JSONObject comm = data.optJSONObject(i);
                        HotWorkModel hotWorkModel = new HotWorkModel(comm);
                        hotWorkList.add(hotWorkModel);
                    }
                    initHowWork();
                }else{
                    showToast(payload.optString("message"));
                }
            }else{
                showToast(message);
            }
        });
    }

    //加载可管理公司的回调

    @Override
    public void onLoadUserManageCompany(boolean sucess, String message, JSONObject payload) {
        // Set back before the UI work is posted, so the company button works again once this
        // callback runs, whatever the result.
        canLoadCompany = true;
        activity.runOnUiThread(()->{
            if(sucess){
                JSONObject result = payload;
                if(result.optString("state").equals("true")){
                    ArrayList<UserManageCompany> manageCompanyList = new ArrayList<UserManageCompany>();
                    JSONArray data = result.optJSONArray("data");
                    for(int i =0; i < data.length(); i++){
                        JSONObject comm = data.optJSONObject(i);
                        UserManageCompany userManageCompany = new UserManageCompany(comm);
                        manageCompanyList.add(userManageCompany);
                    }
                    // Dialog callback codes: 0 opens company creation; 1 confirms the selected
                    // company and opens its main page; 2 marks the row at index text as the only
                    // selected one.
                    companyChooseDialog =    DialogUtils.showCompanyChoose(activity,manageCompanyList, (which, text) -> {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        switch (which)
                        {
                            case 0: //创建公司
                                intent.setClass(activity, CreateCompanyActivity.class);
                                bundle.putString("","");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                companyChooseDialog.dismiss();
                                break;
                            case 1: //选择公司
                                Boolean isChoose = false;
                                // The first selected company becomes the global
                                // LTYApplication.chooseCompanyId before CompanyMainActivity opens.
                                for(int i = 0; i < manageCompanyList.size(); i++){
                                    if(manageCompanyList.get(i).isChoose()){
                                        isChoose = true;
                                        LTYApplication.chooseCompanyId = manageCompanyList.get(i).company_id;
                                        break;
                                    }
                                }
                                if(isChoose){
                                    companyChooseDialog.dismiss();
                                    intent.setClass(activity, CompanyMainActivity.class);
                                    bundle.putString("","");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                }else{
                                    showToast("您还没有选择任何公司");
                                }
                                break;
                            case 2:
                                // Clears every mark so exactly one stays. Example: text "2" leaves
                                // only the third company selected.
                                for(int i = 0; i < manageCompanyList.size(); i++){
                                    manageCompanyList.get(i).setChoose(false);
                                }
                                manageCompanyList.get(Integer.parseInt(text)).setChoose(true);
                                break;
                        }

                    });
                }else{
                    showToast("获取可管理的公司失败"+result.optString("message"));
                }
            }else{
                showToast("获取可管理的公司失败"+message);
            }
        });
    }
}
