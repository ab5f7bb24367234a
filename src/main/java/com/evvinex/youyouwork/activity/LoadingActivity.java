/*
 * Startup screen that makes sure the area and work-content dictionaries are in memory before
 * handing off to BuildMainActivity. Every time it resumes it checks connectivity. Without a
 * network it offers a dialog to quit or open the wireless settings, and with one it runs
 * loadSystemData. That method tries the in-memory area list first, then the locally read
 * dictionaries. Only after both does it fetch all dictionaries from the server, store them in
 * SharedPreferences and rebuild the in-memory copies. Push-message extras captured in loadData are
 * forwarded to the home screen, and any failure shows a toast and closes the page after a short
 * delay.
 */
package com.evvinex.youyouwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.NetworkUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    private TextView loadingText;

    private ImageView imageViewBG;

    /**
     * Both stay null unless the launching intent carries a push_message extra; intoYoYoHome
     * forwards them only when they are set.
     */
    private String push_msg_type = null;
    private String apply_id = null;

    @Override
    protected void initView() {
        //去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        setContentView(R.layout.loadingactivity);

        imageViewBG = (ImageView) findViewById(R.id.loading_img_bg);
        loadingText = (TextView) findViewById(R.id.loading_hint_text);
        // Kept hidden until a server fetch starts, so starts served from memory or local data show
        // no hint text.
        loadingText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LTYApplication.initDataYouYouWork(activity);

    }

    @Override
    protected void loadData() {
        // apply_id is read only when push_message is present, so an intent carrying apply_id alone
        // leaves both fields null.
        if (this.getIntent().hasExtra("push_message")) {
            push_msg_type = this.getIntent().getStringExtra("push_message");
            apply_id = this.getIntent().getStringExtra("apply_id");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both connectivity checks must pass. Because this runs in onResume, coming back from the
        // settings screen repeats the check and loads data if the network is now up.
        boolean isAvailable = NetworkUtils.isConnected(activity) && NetworkUtils.isAvailable(activity) ? true : false;
        if (isAvailable) {
            loadSystemData();
        } else {
            DialogUtils.showCommonDialog(activity, false, true, "网络不可用，是否前往设置？",
                    -1, null, -1, null, -1, "前往设置", -1, new DialogUtils.DialogHintBtnClickListener() {
                        @Override
                        public void leftBtnClick() {
                            // The left button gives up and closes the startup screen instead of
                            // waiting for a network.
                            finish();
                        }

                        @Override
                        public void rightBtnClick() {
                            NetworkUtils.openWirelessSettings(activity);
                        }
                    });
        }
    }

    /**
     * 跳转至首页
     */
    private void intoYoYoHome() {
        Intent intent = new Intent(activity, BuildMainActivity.class);
        // apply_id is forwarded only together with a non-empty push_message, matching how loadData
        // reads the pair.
        if (StringUtil.isNotEmpty(push_msg_type)) {
            intent.putExtra("push_message", push_msg_type);
            if (StringUtil.isNotEmpty(apply_id)) {
                intent.putExtra("apply_id", apply_id);
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        // finish removes the loading screen from the back stack, so pressing back on the home
        // screen does not come back here.
        finish();
    }

    /**
     * 加载系统数据
     */
    private void loadSystemData() {
        /**
         * 进入加载页面活动，检查数据字典
         * 1.内存中已有地区字典时直接进入首页
         * 2.否则读取本地字典，本地没有数据后网络获取
        */
        String postData = "";
        // More than six entries counts as already loaded: with seven entries the app goes straight
        // home, while with six or fewer it reloads.
        if (LTYApplication.YOYOAreaDict.size() > 6) {
            intoYoYoHome();
            return;
        }
        // Clearing first keeps leftover entries from mixing with the freshly read list. Work
        // content is loaded only when the locally read area list passes the same threshold.
        LTYApplication.YOYOAreaDict.clear();
        LTYApplication.YOYOAreaDict.addAll(YoyoDictDispose.getAreaArray(activity, "-1"));
        if (LTYApplication.YOYOAreaDict.size() > 6) {
            LTYApplication.YOYOWorkContentDict = YoyoDictDispose.initWorkContent(activity);
            intoYoYoHome();
            return;
        }
        try {
            postData = new JSONObject()
                    .put("", "").toString();
            // The body is encrypted with the shared application key. If building or encrypting
            // throws, the error is only logged and the request still goes out with whatever
            // postData holds.
            postData = DESHelp.enCodeECB(LTYApplication.bDes_Key, postData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //显示提示文字
        loadingText.setVisibility(View.VISIBLE);
        //网络获取字典
        new HttpDispose().yyHttpPost(activity, false, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetAllDict", postData, false, new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {

            }

            @Override
            public void httpReturn(JSONObject httpReturnJson) {

                if (httpReturnJson.optString("state").equals("true")) {
                    try {

                        // Each dictionary goes to its own preferences file and key, and for
                        // worktype_dict only the array under key "1" is kept. A missing data
                        // object or array throws here and lands in the catch below, which closes
                        // the page instead of going home.
                        SharedPreferencesHelp.saveDataString(activity, "DictArea", "DictArea", httpReturnJson.optJSONObject("data").optJSONArray("area_dict").toString());
                        SharedPreferencesHelp.saveDataString(activity, "DictRang", "DictRang", httpReturnJson.optJSONObject("data").optJSONArray("range_dict").toString());
                        SharedPreferencesHelp.saveDataString(activity, "DictAttribute", "DictAttribute", httpReturnJson.optJSONObject("data").optJSONArray("attribute_dict").toString());
                        SharedPreferencesHelp.saveDataString(activity, "DictWorkContent", "DictWorkContent", httpReturnJson.optJSONObject("data").optJSONArray("workcontent_dict").toString());
                        SharedPreferencesHelp.saveDataString(activity, "DictWorkType", "DictWorkType", httpReturnJson.optJSONObject("data").optJSONObject("worktype_dict").optJSONArray("1").toString());

                        LTYApplication.syncSystemConfig(activity);
                        Log.i("劳务调配", "获取字典数据成功");
                        // The in-memory dictionaries are rebuilt on the UI thread from the data
                        // just stored, and only then does the home screen open.
                        activity.runOnUiThread(() -> {
                            //初始化地区字典
                            loadingText.setVisibility(View.INVISIBLE);
                            LTYApplication.YOYOAreaDict.clear();
                            LTYApplication.YOYOAreaDict.addAll(YoyoDictDispose.getAreaArray(activity, "-1"));
                            //加载工作内容
                            LTYApplication.YOYOWorkContentDict = YoyoDictDispose.initWorkContent(activity);
                            intoYoYoHome();
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(()->{
                            Toast.makeText(activity, "初始化数据失败(s)，请重试！", Toast.LENGTH_LONG).show();
                            // The exception text replaces the hint so it stays visible during the
                            // 1600 ms before the page closes.
                            loadingText.setText(e.toString());
                            imageViewBG.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1600);
                        });
                    }
                } else {
                    Log.i("劳务调配", "获取字典数据失败！-finish");
                    activity.runOnUiThread(()->{
                        Toast.makeText(activity, "初始化数据失败，请重试！", Toast.LENGTH_LONG).show();
                        // When state is not "true", the raw response JSON is shown and the page
                        // closes after 1600 ms, so the user has to start the app again.
                        loadingText.setText(httpReturnJson.toString());
                        imageViewBG.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1600);
                    });

                }
            }
        });
    }

    /**
     * These remaining BaseActivity callbacks have no role during startup and are left empty.
     */
    @Override
    public void OveryWatchData(JSONObject var) {

    }

    @Override
    public void update_page(String type) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String message) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
