/*
 * Shows the signed-in user's wallet change log as a pull-to-refresh list. onCreate starts the
 * request first and binds the views after. InitData builds a JSON body from the token and device
 * id in LTYApplication, passes it through DESHelp.enCodeECB and posts it to GetMemberWalletLog.
 * The response callback never touches views itself: it rebuilds listData, then posts CLOSE_SWIP,
 * an optional SHOW_TOAST and UPDATE_PAGE to handler. handler stops the spinner, switches the
 * empty-state text and gives the new list to the adapter, so listData is the state shared between
 * the callback and handler.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.adapter.WalletDetailAdapter;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户钱包=明细
 *
 */
public class ActivityWalletDetail extends Activity implements mInterFace.AppOverWatch {

    private Context context;

    private LinearLayout close_this_page;
    private AtSwipeRefreshLayout SwipeRefresh_wallet_detail;
    private ListView listview_wallet_detail;
    private TextView none_content_tv;

    private WalletDetailAdapter adapter;
    /**
     * The three message codes only need to differ from one another, because handler switches on
     * them.
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    private final int CLOSE_SWIP = 2;

    /**
     * On each successful response this list is replaced with a new one rather than cleared, so the
     * adapter only sees the new rows once UPDATE_PAGE calls setData.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, which is why it comes ahead
        // of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(ActivityWalletDetail.this);
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_wallet_detail);

        // The request starts before FindId has bound any views; all view work caused by its
        // response goes through handler.
        InitData();

        FindId();
    }

    /**
     * 初始化控件
     */
    private void FindId() {

        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);

        SwipeRefresh_wallet_detail = (AtSwipeRefreshLayout) findViewById(R.id.SwipeRefresh_wallet_detail);
        SwipeRefresh_wallet_detail.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        listview_wallet_detail = (ListView) findViewById(R.id.listview_wallet_detail);

        none_content_tv = (TextView) findViewById(R.id.none_content_tv);
        // Placeholder text stays until the first UPDATE_PAGE either replaces it with the empty
        // message or hides it.
        none_content_tv.setText("亲，正在为您查询...");

        // Row clicks have no effect on this page because the callback body is empty.
        adapter = new WalletDetailAdapter(context, listData, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String Type) {

            }
        });

        listview_wallet_detail.setAdapter(adapter);
        onListener();
    }

    /**
     * 监听
     */
    private void onListener() {

        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwipeRefresh_wallet_detail.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends the same page-0 request again; the CLOSE_SWIP posted by
                // the response stops the spinner.
                InitData();
            }
        });
    }

    /**
     * 请求网络
     */
    private void InitData() {
        try {
            String requestStr = "";
            try {
                JSONObject jsonObject;
                // The page is always the string "0", so this screen fetches only that first page.
                jsonObject = new JSONObject()
                        .put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("page", "0");
                requestStr = jsonObject.toString();
                requestStr = DESHelp.enCodeECB(LTYApplication.bDes_Key, requestStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If building or encoding the body throws, the exception is printed and the post is
            // still sent with whatever requestStr holds, which is empty if the JSON step failed.
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMemberWalletLog", requestStr, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject jsonObject) {
                    // CLOSE_SWIP is posted before the state is checked, so the spinner stops on
                    // both success and failure.
                    handler.sendEmptyMessage(CLOSE_SWIP);
                    // Only the exact string "true" counts as success; any other or missing state
                    // takes the toast branch and leaves the previous listData in place.
                    if (jsonObject.optString("state").equals("true")) {
                        listData = new ArrayList<>();
                        JSONArray list = new JSONArray();
                        list = jsonObject.optJSONArray("data");
                        // Expects data to be an array when state is "true". Each row copies six
                        // fields as strings, and optString gives "" for any missing key.
                        for (int i = 0; i < list.length(); i++) {
                            HashMap<String, String> map0 = new HashMap<String, String>();
                            map0.put("log_id", list.optJSONObject(i).optString("log_id"));
                            map0.put("trans_sn", list.optJSONObject(i).optString("trans_sn"));
                            map0.put("change_money", list.optJSONObject(i).optString("change_money"));
                            map0.put("money", list.optJSONObject(i).optString("money"));
                            map0.put("change_type", list.optJSONObject(i).optString("change_type"));
                            map0.put("log_dt", list.optJSONObject(i).optString("log_dt"));

                            listData.add(map0);
                        }
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("获取失败：" + jsonObject.optString("message"), SHOW_TOAST));
                    }
                    // Posted on both branches, so after a failure the page is redrawn with the old
                    // rows.
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }

                @Override
                public void httpProgress(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置点击后返回按钮可用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The custom transition is applied after finish, and super.onKeyDown still runs for
            // the back key.
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update_page(String type) {

    }

    @Override
    public void receiverMsg(String data) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread, so these cases can safely update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case CLOSE_SWIP:
                    SwipeRefresh_wallet_detail.setRefreshing(false);
                    break;

                case SHOW_TOAST:
                    try {
                        // The toast text is read from the Bundle key "data" of the posted message.
                        Toast.makeText(context, m.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_PAGE:
                    try {
                        // An empty list, whether from an empty array or because nothing has loaded
                        // yet, shows the no-data text.
                        if (listData.size() == 0) {
                            none_content_tv.setText("没有查询到余额明细...");
                            none_content_tv.setVisibility(View.VISIBLE);
                        } else {
                            if (listData.size() >= 1) {
                                none_content_tv.setVisibility(View.GONE);
                            }
                        }
                        adapter.setData(listData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
