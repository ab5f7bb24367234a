/*
 * Lists the user's wallet transactions, grouped under month header rows, with pull-to-refresh, a
 * month filter and a detail page for each row. InitData builds a JSON body (token, device id, page
 * 0 and, when chosen, start_month), passes it through DESHelp.enCodeECB and posts it to
 * GetMemberWalletTransList. The response callback rebuilds listData and inserts a "month" row each
 * time the first seven characters of end_dt change. It then posts CLOSE_SWIP, an optional
 * SHOW_TOAST and UPDATE_PAGE to handler, which updates the views on the main thread. The adapter's
 * click callback either opens the month picker, which sets chooseDateMonth and fetches again, or
 * opens ActivityWalletHistoryDetail.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.adapter.WalletHistoryAdapter;
import com.evvinex.youyouwork.help.DateChooseView;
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
 * 用户钱包=历史
 *
 */
public class ActivityWalletHistory extends Activity implements mInterFace.AppOverWatch {

    private Context context;

    private LinearLayout close_this_page;
    private AtSwipeRefreshLayout SwipeRefresh_wallet_history;
    private ListView listview_wallet_history;
    private TextView none_content_tv;

    private WalletHistoryAdapter adapter;
    /**
     * The three message codes only need to be distinct, because handler switches on them.
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    private final int CLOSE_SWIP = 2;

    /**
     * Holds both header rows (list_type "month") and transaction rows (list_type "list"), so
     * adapter positions index header rows too.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    /**
     * An empty string means no month filter. Once the picker sets it, it stays set for every later
     * refresh until the activity ends.
     */
    private String chooseDateMonth = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(ActivityWalletHistory.this);
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_wallet_history);

        // The request starts before FindId binds the views; the response reaches them only through
        // handler.
        InitData();

        FindId();
    }

    /**
     * 初始化控件
     */
    private void FindId() {

        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);

        SwipeRefresh_wallet_history = (AtSwipeRefreshLayout) findViewById(R.id.SwipeRefresh_wallet_history);
        SwipeRefresh_wallet_history.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        listview_wallet_history = (ListView) findViewById(R.id.listview_wallet_history);

        none_content_tv = (TextView) findViewById(R.id.none_content_tv);
        none_content_tv.setText("亲，正在为您查询...");

        // A click on a header row reports type "month". Any other type is treated as a transaction
        // row and opens its detail page.
        adapter = new WalletHistoryAdapter(context, listData, (position, Type) -> {

            if (Type.equals("month")) {
                DateChooseView.ShowDateChooseWindow(context, "请选择月份", 4, -1, -1, -1, (all1, all2, yymm, all4) -> {
                    Log.e("", "选择的年月:" + all2 + "月：" + yymm);
                    // The second and third picker values are joined with "-" to form the
                    // start_month filter, and the list is fetched again with it.
                    chooseDateMonth = all2 + "-" + yymm;
                    InitData();
                });
                // The return stops a header click from also falling through to the detail page.
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, ActivityWalletHistoryDetail.class);
            Bundle bundle = new Bundle();
            // position indexes the same listData the adapter last received. A missing trans_sn
            // becomes the text "null" through the string concatenation.
            bundle.putString("trans_sn", listData.get(position).get("trans_sn") + "");
            intent.putExtras(bundle);
            startActivity(intent);
        });

        listview_wallet_history.setAdapter(adapter);
        onListener();
    }

    /**
     * 监听
     */
    private void onListener() {

        listview_wallet_history.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        close_this_page.setOnClickListener(view -> finish());

        // Refresh sends the request again with the current chooseDateMonth, so a chosen month
        // filter still applies.
        SwipeRefresh_wallet_history.setOnRefreshListener(() -> InitData());
    }

    /**
     * 请求网络
     */
    private void InitData() {
        try {
            String requestStr = "";
            try {
                JSONObject jsonObject;
                // start_month is sent only when a month has been chosen; otherwise the server gets
                // no month filter.
                if (chooseDateMonth.length() > 0) {
                    jsonObject = new JSONObject()
                            .put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("start_month", chooseDateMonth)
                            .put("page", 0);
                } else {
                    jsonObject = new JSONObject()
                            .put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())
                            .put("page", 0);
                }
                requestStr = jsonObject.toString();
                // If building or encoding throws, the post still goes out with whatever requestStr
                // holds, which is empty if the JSON step failed.
                requestStr = DESHelp.enCodeECB(LTYApplication.bDes_Key, requestStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMemberWalletTransList", requestStr, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject jsonObject) {
                    Log.e("", "" + jsonObject.toString());
                    // CLOSE_SWIP is posted before the outcome is checked, so the spinner stops
                    // either way.
                    handler.sendEmptyMessage(CLOSE_SWIP);
                    // Only the exact string "true" counts as success; otherwise the old listData
                    // is kept and a toast is posted.
                    if (jsonObject.optString("state").equals("true")) {
                        listData = new ArrayList<>();
                        JSONArray list = new JSONArray();
                        list = jsonObject.optJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            HashMap<String, String> map0 = new HashMap<String, String>();
                            // The header row stores only the first seven characters of end_dt.
                            // end_dt must be at least seven characters long, or substring throws.
                            HashMap<String, String> maptemp = new HashMap<String, String>();
                            maptemp.put("list_type", "month");
                            maptemp.put("end_dt", list.optJSONObject(i)
                                    .optString("end_dt").substring(0, 7));
                            map0.put("list_type", "list");
                            map0.put("trans_id", list.optJSONObject(i).optString("trans_id"));
                            map0.put("trans_sn", list.optJSONObject(i).optString("trans_sn"));
                            map0.put("money", list.optJSONObject(i).optString("money"));
                            map0.put("type", list.optJSONObject(i).optString("type"));
                            map0.put("title", list.optJSONObject(i).optString("title"));
                            map0.put("end_dt", list.optJSONObject(i).optString("end_dt"));
                            // insert a month header whenever the month changes
                            if (listData.size() == 0) {
                                // After the first iteration, the last row is always the previous
                                // transaction, since every pass ends by adding map0. Its full
                                // end_dt is tested with startsWith against the new header's
                                // seven-character prefix.
                                listData.add(maptemp);
                            } else if (!listData.get(listData.size() - 1)
                                    .get("end_dt").startsWith(maptemp.get("end_dt"))) {
                                // Worked example: prefixes P, P, Q give header P, row, row, header
                                // Q, row. Because only the neighbouring row is compared, P, Q, P
                                // gives three headers.
                                listData.add(maptemp);
                            }
                            listData.add(map0);
                        }
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("获取失败：" + jsonObject.optString("message"), SHOW_TOAST));
                    }
                    // Posted after both branches, so the list is redrawn even when the request
                    // failed.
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
     * A Handler created with no Looper is tied to the thread that constructs the activity, the
     * main thread, so its cases may update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case CLOSE_SWIP:
                    SwipeRefresh_wallet_history.setRefreshing(false);
                    break;

                case SHOW_TOAST:
                    try {
                        // The toast text comes from the Bundle key "data" in the posted message.
                        Toast.makeText(context, m.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_PAGE:
                    try {
                        // An empty list, including one from an empty data array, shows the
                        // no-transactions message instead of the placeholder.
                        if (listData.size() == 0) {
                            none_content_tv.setText("没有查询到交易信息...");
                            none_content_tv.setVisibility(View.VISIBLE);
                        } else {
                            if (listData.size() > 0) {
                                none_content_tv.setVisibility(View.GONE);
                            }
                        }
                        // Gives the adapter the newly built list object; until this runs, the
                        // adapter still shows the previous one.
                        adapter.setData(listData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
