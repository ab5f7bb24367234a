/*
 * Hosts two fragments in one container: SettingsFragment for picking a project and
 * ClockInMapFragment for location clock-in. Intent extras decide the starting tab. With a
 * projectId, the bottom bar is hidden and the map tab opens with the remote-clock flag from
 * "isLongClock"; without one, the settings tab opens. Each fragment is created on first use and
 * afterwards hidden and shown through onClickTabItem, which opens a shared transaction that
 * hideAllFragment also uses. onActivityResult takes a face clock-in result (222 with 666) and
 * passes the similarity and snapshot to the map fragment for upload. A 233 result refreshes the
 * settings fragment's face data.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.User;
import com.evvinex.zhjs.fragment.ClockInMapFragment;
import com.evvinex.zhjs.fragment.SettingsFragment;

/**
 * 功能：企业打卡主页面
 */
public class FaceClockInByCompanyActivity extends Activity {

    private FaceClockInByCompanyActivity activity;
    private TextView btnCancel, tvTitle;                //顶部区域按钮
    private LinearLayout tabMapClock, tabChooseClock;   //定位打卡、打卡设置
    private LinearLayout bottomBtnBarLayout;            //底部打卡设置按钮栏布局

    private ClockInMapFragment rangeFragment;           //定位打卡Fragment
    private SettingsFragment settingsFragment;          //打卡设置Fragment

    private String mKey;
    private String userType;                            //用户类型
    public String project_id;                           //项目ID
    private boolean canLongClock = false;               //是否可远程打卡

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //人脸打卡成功，去提交服务端
        if (222 == requestCode && 666 == resultCode && intent != null){
            User user = (User) intent.getSerializableExtra("clock_person");
            if (rangeFragment != null && user != null){
                rangeFragment.uploadAttend(user.getSimilarDegree(), user.getFace_base64());       //上传至服务端&打卡
            }
        }
        //刷新用户人脸数据
        if (233 == requestCode && 666 == resultCode){
            settingsFragment.initUserFaceData();
        }
    }

    @Override
    protected void onDestroy() {
        // These are static fields on ClockInMapFragment, so they outlive this activity unless
        // cleared here.
        ClockInMapFragment.user_id = null;
        ClockInMapFragment.user_faceUrl = null;
        super.onDestroy();
    }

    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the FragmentManager from
        // restoring old fragment instances. onClickTabItem then creates fresh ones, so
        // rangeFragment and settingsFragment always match what is attached.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:fragments", null);
        }
        this.activity = FaceClockInByCompanyActivity.this;
        super.onCreate(savedInstanceState);
        Utils.setStatusBarTheme(activity);
        setContentView(R.layout.activity_face_clock_by_company);

        // finish() only schedules the close, so the rest of onCreate still runs when there is no
        // network.
        if (!isNetworkConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "无网络连接！", Toast.LENGTH_SHORT).show();
            finish();
        }
        initView();
        initData();
        setListener();
    }

    private void initView(){
        btnCancel = findViewById(R.id.cancel);
        tvTitle = findViewById(R.id.barTitle);
        tabMapClock = findViewById(R.id.bottom_range);
        tabChooseClock = findViewById(R.id.bottom_settings);
        bottomBtnBarLayout = findViewById(R.id.bottom_btn_bar_layout);
    }

    private void initData(){
        mKey = getIntent().getStringExtra("key");
        userType = getIntent().getStringExtra("userType");
        project_id = getIntent().getStringExtra("projectId");

        // A missing key becomes "" so both fragments receive a non-null value.
        if (Utils.isEmpty(mKey)) mKey = "";

        // Tab 0 is the settings (project selection) tab and tab 1 is the map tab; the bottom tabs
        // are wired the same way in setListener.
        if (Utils.isEmpty(project_id)) {
            onClickTabItem(0);
        } else {
            bottomBtnBarLayout.setVisibility(View.GONE);
            // "isLongClock" is an int flag: 1 means remote clock-in is enabled, and any other
            // value or an absent extra means disabled.
            canLongClock = 1 == getIntent().getIntExtra("isLongClock", 0);
            onClickTabItem(1);
        }
    }

    private void setListener(){
        btnCancel.setOnClickListener(view -> finish());
        tabMapClock.setOnClickListener(view -> onClickTabItem(1));
        tabChooseClock.setOnClickListener(view -> onClickTabItem(0));
    }

    /**
     * @param context
     * @return 判断网路连接状态
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context, a missing ConnectivityManager, or no active network;
        // otherwise it returns NetworkInfo.isAvailable().
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = null;
            if (mConnectivityManager != null) {
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            }
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    //底部按钮切换
    public void onClickTabItem(int which) {
        // Each case must begin the transaction before calling hideAllFragment, because that method
        // adds its hide operations to the same transaction field.
        switch (which) {
            case 0:     //打卡设置
                transaction = getFragmentManager().beginTransaction();
                hideAllFragment();
                tvTitle.setText("打卡项目选择");

                if (settingsFragment != null) {
                    transaction.show(settingsFragment);
                } else {
                    settingsFragment = new SettingsFragment(activity, mKey, userType);
                    transaction.add(R.id.frame_container, settingsFragment);
                }

                ImageView attend_image = findViewById(R.id.bottom_settings_image);
                attend_image.setImageResource(R.mipmap.set_press);

                TextView attend_text = findViewById(R.id.bottom_settings_text);
                attend_text.setTextColor(Color.parseColor("#3fa0f3"));

                tabMapClock.setBackgroundColor(Color.parseColor("#E7E7E7"));
                tabChooseClock.setBackgroundColor(Color.parseColor("#FFFFFF"));

                // commitAllowingStateLoss avoids the exception a plain commit throws once the
                // activity state has been saved.
                transaction.commitAllowingStateLoss();
                break;
            case 1:     //定位打卡
                // The map tab needs a project. project_id is public and has a setter, so it can be
                // filled after the activity is created.
                if (Utils.isEmpty(project_id)) {
                    Toast.makeText(getApplicationContext(), "请先选择项目！", Toast.LENGTH_SHORT).show();
                    return;
                }
                transaction = getFragmentManager().beginTransaction();
                hideAllFragment();
                tvTitle.setText("定位打卡");

                if (rangeFragment != null) {
                    // An existing map fragment reloads its range every time it is shown again.
                    rangeFragment.loadMapRange();
                    transaction.show(rangeFragment);
                } else {
                    rangeFragment = new ClockInMapFragment(activity, mKey);
                    transaction.add(R.id.frame_container, rangeFragment);
                }
                // The title is set on every switch, so it follows later changes made through
                // setCanLongClock.
                rangeFragment.setTitleOfTop(canLongClock ? "远程打卡开关：已开启" : "远程打卡开关：已关闭");

                ImageView range_image = findViewById(R.id.bottom_range_image);
                range_image.setImageResource(R.mipmap.attend_press);

                TextView range_text = findViewById(R.id.bottom_range_text);
                range_text.setTextColor(Color.parseColor("#3fa0f3"));

                tabMapClock.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tabChooseClock.setBackgroundColor(Color.parseColor("#E7E7E7"));
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Hides both fragments inside the current transaction and resets both tab icons and labels to
     * grey. The caller then highlights the selected tab.
     */
    private void hideAllFragment() {
        if (rangeFragment != null) transaction.hide(rangeFragment);
        if (settingsFragment != null) transaction.hide(settingsFragment);

        ImageView range_image = findViewById(R.id.bottom_range_image);
        range_image.setImageResource(R.mipmap.attend_normal);

        TextView range_text = findViewById(R.id.bottom_range_text);
        range_text.setTextColor(Color.parseColor("#bcbcbc"));

        ImageView attend_image = findViewById(R.id.bottom_settings_image);
        attend_image.setImageResource(R.mipmap.set_normal);

        TextView attend_text = findViewById(R.id.bottom_settings_text);
        attend_text.setTextColor(Color.parseColor("#bcbcbc"));
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public boolean isCanLongClock() {
        return canLongClock;
    }

    /**
     * Only takes effect on screen the next time the map tab is selected, when onClickTabItem
     * rewrites the title.
     */
    public void setCanLongClock(boolean canLongClock) {
        this.canLongClock = canLongClock;
    }

    public String getUserType(){
        return userType;
    }
}
