/*
 * Shows the companies the signed-in user belongs to. From here the user can open one, pick one for
 * publishing, search for a company to join, or create a new one. A load runs in onCreate, on
 * pull-to-refresh, and whenever a local broadcast with action "com.company.list.update" arrives;
 * each load sends the token, device id and account, DES-encrypted, to the "GetMemberCompanys"
 * endpoint. The HTTP callback only replaces group_array and posts messages to handler, and handler
 * then updates the list, stops the spinner and dialog, and shows toasts. The boolean extra
 * "choose_company" switches between picking mode, where a tap returns the company to the caller,
 * and browse mode, where a tap opens its details.
 */
package com.evvinex.youyouwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.adapter.GroupListAdapter;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.IDCardUtil;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyManagerActivity extends Activity {

    /**
     * Set to this in onCreate and used by the listeners, the adapter callback and the handler to
     * start activities and show toasts.
     */
    Context context;
    private LinearLayout close_this_page;
    private Button add_group_btn;// 搜索加入公司
    private ListView group_list_listview;// 已经存在公司的列表
    private LinearLayout none_group_lay;// 无公司的显示
    private LoadingDialog loading_dialog;// 加载的loading
    private AtSwipeRefreshLayout SwipeRefresh_manage_info;// 刷新layout
    private TextView activity_title_tv;

    private LinearLayout create_new_company;// 创建新公司
    private GroupListAdapter groupadapter;// LIST的适配器
    /**
     * Latest company list from the server. It starts empty so the handler can read its length
     * before any response, and each successful load replaces it wholesale instead of merging.
     */
    private JSONArray group_array = new JSONArray();
    /**
     * True when the caller asked to pick a company. It is read from the intent in onCreate and
     * decides the title, what a row tap does and where close or back lead.
     */
    private boolean choose_company = false;
    /**
     * Footer row holding a second search-and-join button; it is added only once, when the adapter
     * is first built.
     */
    private View foot_view;

    private LocalBroadcastManager localBroadcastManager;// 广播管理器
    private BroadcastReceiver broadcastReceiver;// 广播接收器
    /**
     * Message codes understood by handler; CLOSE_SWIP (111) is also used as the result code
     * returned to the caller in picking mode.
     */
    private final int SHOW_TOAST = 159;
    private final int CLOSE_SWIP = 111;
    private final int UPDATA_PAGE = 1;

    /**
     * Unregisters the receiver registered in onCreate so the local broadcast manager stops
     * delivering reload requests to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // 取消广播的注册
        if (broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView, otherwise Android throws; the
        // status bar colour is applied before super.onCreate.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_groupmanager);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);// 实例化本地广播管理器
        // Any component that posts "com.company.list.update" through LocalBroadcastManager makes
        // this screen reload its list.
        broadcastReceiver = new BroadcastReceiver() {// 实例化本地广播类并且重写接收方法
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.company.list.update".equals(intent.getAction())) {
                    InitData();
                }
            }
        };

        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.company.list.update"));

        // FindId must run before the title is set and before InitData and onListener, because they
        // all use the views it looks up.
        FindId();
        try {
            // A missing extra defaults to false, which is browse mode, and the catch keeps the
            // same default if reading the extra throws.
            choose_company = getIntent().getBooleanExtra("choose_company", false);
        } catch (Exception e) {
            choose_company = false;
        }
        if (choose_company) {
            activity_title_tv.setText("信息发布公司选择");
        }
        InitData();
        onListener();

    }

    /**
     * Looks up the views, sets the refresh spinner colours, and hides both the list and the empty
     * layout until the first response decides which one to show.
     */
    private void FindId() {
        SwipeRefresh_manage_info = (AtSwipeRefreshLayout) findViewById(R.id.SwipeRefresh_manage_info);
        SwipeRefresh_manage_info.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        add_group_btn = (Button) findViewById(R.id.add_group_btn);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        none_group_lay = (LinearLayout) findViewById(R.id.none_group_lay);
        group_list_listview = (ListView) findViewById(R.id.group_list_listview);
        activity_title_tv = (TextView) findViewById(R.id.activity_title_tv);
        create_new_company = (LinearLayout) findViewById(R.id.create_new_company);
        group_list_listview.setVisibility(View.GONE);
        none_group_lay.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void onListener() {
        // Opening the create screen finishes this activity, so pressing back there does not return
        // to this instance.
        create_new_company.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(context, NewCompanyActivity.class);
            startActivity(intent);
            finish();
        });
        // Pull-to-refresh reruns the same load; the CLOSE_SWIP message posted after the response
        // stops the spinner.
        SwipeRefresh_manage_info.setOnRefreshListener(() -> InitData());
        add_group_btn.setOnClickListener(view -> {
            try {
                // Joining needs a non-empty ID card number that passes
                // IDCardUtil.doIDCardValidate. Otherwise a dialog offers the verification screen
                // and the search screen is not opened. If validation throws ParseException, the
                // trace is printed and the code goes on to open the search screen.
                if (StringUtil.isEmpty(LTYApplication.userData.getUser_id_card()) || !IDCardUtil.doIDCardValidate(LTYApplication.userData.getUser_id_card())) {
                    DialogUtils.showTopImgOnlyBtnMsg(context, R.mipmap.dialog_img_verify_login,
                            "　　您需要完善个人实名认证信息才能发布或应招工作！",
                            -1, "去完善", -1, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(context, IntroductionEditActivity.class));// 认证应招界面
                                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                }
                            });
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setClass(context, SearchCompanyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();

        });

        // In picking mode closing returns to the caller without setting a result; in browse mode
        // MainActivity is started before finishing, so the user lands on the main page.
        close_this_page.setOnClickListener(view -> {
            if (choose_company) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
    }

    /**
     * Shows a loading dialog, builds the encrypted request and posts it asynchronously; the
     * callback never touches views directly and only sends messages to handler.
     */
    private void InitData() {
        try {
            // A new dialog is created for every load, and any exception while showing it is
            // ignored so the request is still sent.
            loading_dialog = new LoadingDialog(this);
            loading_dialog.setCanceledOnTouchOutside(false);
            loading_dialog.show();
            loading_dialog.setText("加载中...");
        } catch (Exception e) {

        }
        // If building or encrypting the JSON throws, the trace is printed and whatever data holds
        // at that point is sent.
        String data = "";
        try {
            JSONObject object = new JSONObject();
            object.put("token", LTYApplication.userToken);
            object.put("deviceid", LTYApplication.userData.getDevice_id());
            object.put("account", LTYApplication.userData.getUser_account());
            data = object.toString();
            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same key used for encryption is passed to yyHttpPost together with the endpoint
        // name; the callback receives the response already parsed as JSON.
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "GetMemberCompanys", data, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject object) {
                        Log.e("", "GetMemberCompanys:" + object.toString());
                        // Only the string "true" counts as success. Any other value, including a
                        // missing state, queues a toast with the server message and leaves
                        // group_array unchanged.
                        if (object.optString("state").equals("true")) {
                            // A success response without a data array becomes an empty list, so
                            // the empty layout is shown.
                            group_array = object.optJSONArray("data") != null ? object.optJSONArray("data") : new JSONArray();
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(object.optString("message"), SHOW_TOAST));
                        }
                        // Both messages are sent on either branch, so the list is redrawn and the
                        // dialog and spinner close even when the server reports failure. Messages
                        // run in the order they were sent.
                        handler.sendEmptyMessage(UPDATA_PAGE);
                        handler.sendEmptyMessage(CLOSE_SWIP);
                    }

                    @Override
                    public void httpProgress(int progress) {
                    }
                });

    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread's looper; every view change after a load happens here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_PAGE:
                    // The first non-empty load builds the adapter and the footer, and later loads
                    // only swap the data through setData. If the first load is empty, no adapter
                    // is built, so the next non-empty load still takes this branch.
                    if (groupadapter == null) {
                        if (group_array.length() > 0) {
                            group_list_listview.setVisibility(View.VISIBLE);
                            none_group_lay.setVisibility(View.GONE);
                            groupadapter = new GroupListAdapter(context,
                                    group_array, new mInterFace.AdapterClickItem() {
                                @Override
                                public void onclick(int postion, String data) {
                                    // 是否选择公司
                                    if (choose_company) {
                                        Intent intent = new Intent();
                                        // The tapped row's company_id and company_name go back to
                                        // the caller as extras with result code CLOSE_SWIP (111),
                                        // and this screen closes.
                                        intent.putExtra("company_id", group_array.optJSONObject(postion).optString("company_id"));
                                        intent.putExtra("company_name", group_array.optJSONObject(postion).optString("company_name"));
                                        setResult(CLOSE_SWIP, intent);
                                        finish();
                                    } else {
                                        // 进入公司信息
                                        Intent intent = new Intent();
                                        intent.setClass(context, CompanyInfoActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("company_id", group_array.optJSONObject(postion).optString("company_id"));
                                        // Passes the row's company_id with "type" set to false;
                                        // this screen stays open underneath the details screen.
                                        bundle.putBoolean("type", false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            });
                            addFootView();
                            group_list_listview.setAdapter(groupadapter);
                        } else {
                            group_list_listview.setVisibility(View.GONE);
                            none_group_lay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (group_array.length() > 0) {
                            group_list_listview.setVisibility(View.VISIBLE);
                            none_group_lay.setVisibility(View.GONE);
                            groupadapter.setData(group_array);
                        } else {
                            group_list_listview.setVisibility(View.GONE);
                            none_group_lay.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case CLOSE_SWIP:
                    // Stops the pull-to-refresh spinner and dismisses the dialog created by the
                    // most recent InitData call.
                    SwipeRefresh_manage_info.setRefreshing(false);
                    loading_dialog.dismiss();
                    break;
                case SHOW_TOAST:
                    try {
                        // Toasts are throttled app-wide through LTYApplication.ToastTime. If the
                        // last toast was at 10000 ms, one at 11200 ms (gap 1200) is dropped, while
                        // one at 11600 ms (gap 1600, above 1500) is shown and becomes the new
                        // reference time.
                        if ((System.currentTimeMillis() - LTYApplication.ToastTime) > 1500) {
                            // The message text is read from the bundle key "data".
                            Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the close button: picking mode only finishes, and browse mode opens
        // MainActivity first. The event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (choose_company) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the footer and gives its button the same ID-card check and search navigation as
     * add_group_btn; it is called once, right before setAdapter.
     */
    private void addFootView() {
        foot_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.add_group_item, null);
        Button add_group_item_btn = (Button) foot_view.findViewById(R.id.add_group_btn);
        add_group_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (StringUtil.isEmpty(LTYApplication.userData.getUser_id_card()) || !IDCardUtil.doIDCardValidate(LTYApplication.userData.getUser_id_card())) {
                        DialogUtils.showTopImgOnlyBtnMsg(context, R.mipmap.dialog_img_verify_login,
                                "　　您需要完善个人实名认证信息才能发布或应招工作！",
                                -1, "去完善", -1, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(context, IntroductionEditActivity.class));// 认证应招界面
                                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                    }
                                });
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(context, SearchCompanyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        // The footer is added before the handler calls setAdapter, the order that older ListView
        // versions require for footer views.
        group_list_listview.addFooterView(foot_view);
    }
}
