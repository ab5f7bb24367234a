/*
 * Shows the user's application history as a pull-to-refresh list. initData requests page 0 with an
 * encrypted body. The callback turns each returned entry into a string map in a new list_data. It
 * then posts CLOSE_SWIP and UPDATE_PAGE, so handler stops the refresh spinner and either hands
 * list_data to the adapter or shows an empty-state text. Tapping a row passes its hiring_id and
 * apply_id to ApplyPageController, which picks the next page. The close button and Back both go to
 * MainActivity and finish this one.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.adapter.WorkHistoryAdapter;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 工作记录页面（应聘记录）
 */
public class WorkHistoryActivity extends Activity {
    /**
     * Toast message code; handler reads the text under the bundle key "data".
     */
    private final int SHOW_TOAST = 0x9f;
    private ListView history_listview;//工作记录listView
    private Activity context;
    private LinearLayout close_this_page;//回到上一页面
    private AtSwipeRefreshLayout SwipeRefresh_woek_history;
    private LinearLayout linear;
    private TextView loading_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**去除标题*/
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This runs before setContentView, since the no-title request above must precede adding
        // content.
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_work_history);
        FindId();
    }

    /**
     * 初始化View
     */
    private void FindId() {
        history_listview = (ListView) findViewById(R.id.history_listview);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        linear = (LinearLayout) findViewById(R.id.linear111);
        loading_text = (TextView) findViewById(R.id.loading_text);
        SwipeRefresh_woek_history = (AtSwipeRefreshLayout) findViewById(R.id.SwipeRefresh_woek_history);
        //设置刷新时动画的颜色
        SwipeRefresh_woek_history.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // The loading text stays visible until the first UPDATE_PAGE either hides it or swaps in
        // the empty-state message.
        loading_text.setVisibility(View.VISIBLE);
        list_data = new ArrayList<>();
        // The adapter starts on an empty list. The click callback looks the row up in the
        // list_data field at tap time, which is the same list UPDATE_PAGE last handed to setData.
        adapter = new WorkHistoryAdapter(context, list_data, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int item, String type) {
                try {
                    ApplyPageController controller = new ApplyPageController();
                    controller.jumpPage(context, list_data.get(item).get("hiring_id"), list_data.get(item).get("apply_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        history_listview.setAdapter(adapter);
        /**
         * 加载工作记录数据
         */
        initData();
        onListener();
    }

    /**
     * 监听事件
     */
    private void onListener() {
        SwipeRefresh_woek_history.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page 0 and replaces the whole list rather than appending to it.
                initData();
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                // context is this activity, so this finishes the history page after MainActivity
                // starts.
                context.finish();
            }
        });
    }

    private ArrayList<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();

    /**
     * UPDATE_PAGE redraws from list_data; CLOSE_SWIP stops the refresh animation.
     */
    private final int UPDATE_PAGE = 0x01;
    private final int CLOSE_SWIP = 0x02;
    private WorkHistoryAdapter adapter = null;

    /**
     * 加载工作记录
     */
    private void initData() {
        loading_text.setText("正在为您加载中...");
        String resultMessage = "";
        try {
            JSONObject params = new JSONObject();
            params.put("token", LTYApplication.userToken);
            // Only page 0 is ever requested, so the list shows just that first page.
            params.put("pageno", 0);
            params.put("deviceid", LTYApplication.userData.getDevice_id());
            resultMessage = params.toString();
            resultMessage = DESHelp.enCodeECB(LTYApplication.bDes_Key, resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetWorkerApplyList", resultMessage, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject msgReturn) {
                Log.e("", "GetWorkerApplyList:" + msgReturn.toString());
                /**http请求成功的回调*/
                if (msgReturn.optString("state").equals("true")) {
                    //http请求成功，state:"true":返回成功;"false":返回失败
                    list_data = new ArrayList<HashMap<String, String>>();
                    // Every entry in data.datas becomes one map keyed by the names that the
                    // adapter and the click callback read, such as apply_id and hiring_id.
                    for (int i = 0; i < msgReturn.optJSONObject("data").optJSONArray("datas").length(); i++) {
                        JSONObject tempJson = msgReturn.optJSONObject("data").optJSONArray("datas").optJSONObject(i);
                        HashMap<String, String> tempData = new HashMap<>();
                        tempData.put("apply_id", tempJson.optString("apply_id"));
                        tempData.put("hiring_id", tempJson.optString("hiring_id"));
                        tempData.put("hiring_title", tempJson.optString("hiring_title"));
                        tempData.put("action_status_type", tempJson.optString("action_status_type"));
                        String headUrl = tempJson.optString("company_face");
                        // An empty company_face or the literal text "null" becomes "". A value not
                        // starting with "http" is treated as a path and prefixed with the server
                        // base, so the adapter always gets either a full URL or "".
                        if (TextUtils.isEmpty(headUrl) || headUrl.equals("null")) {
                            headUrl = "";
                        } else if (!headUrl.startsWith("http")) {
                            headUrl = "http://server.example" + headUrl;
                        }
                        tempData.put("company_face", headUrl);
                        tempData.put("company_name", tempJson.optString("name"));
                        // If update_time is absent, the fixed default "1970-01-01 00:00" is stored
                        // instead.
                        tempData.put("update_time", tempJson.optString("update_time", "1970-01-01 00:00"));
                        tempData.put("", "");
                        list_data.add(tempData);
                    }
                } else {
                    /**http请求不成功，TOAST提示错误信息*/
                    handler.sendMessage(ToastHelp.GetHandlerMsg(msgReturn.optString("message"), SHOW_TOAST));
                }
                // Both messages are posted on success and on failure. On failure list_data keeps
                // its previous contents, so UPDATE_PAGE shows the old rows again, or the empty
                // text if there were none.
                handler.sendEmptyMessage(CLOSE_SWIP);
                handler.sendEmptyMessage(UPDATE_PAGE);
            }

            @Override
            public void httpProgress(int writeOrRead) {

            }
        });
    }


    /**
     * The Handler binds to the thread that creates the activity, so spinner, adapter and text
     * changes from the network callback run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST://toast提示
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOSE_SWIP:
                    // Stops the pull-to-refresh spinner. This runs on both the first load and
                    // every later refresh.
                    SwipeRefresh_woek_history.setRefreshing(false);
                    break;
                case UPDATE_PAGE:
                    // With zero rows the adapter is left unchanged and only the "no data" text is
                    // shown.
                    if (list_data.size() > 0) {
                        loading_text.setVisibility(View.GONE);
                        adapter.setData(list_data);
                    } else {
                        loading_text.setText("暂时没有查询到数据...");
                        loading_text.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }; // end handler

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like close_this_page: it opens MainActivity and finishes this page, and
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            context.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
