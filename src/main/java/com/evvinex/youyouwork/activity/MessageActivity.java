/*
 * Lists the stored work messages of the signed-in user and opens the page that a tapped message
 * points to. initView finds the views, initData builds the adapter over list_data, loadData
 * refills it from the local database through MySqlDispose, and receiverMsg reruns loadData on the
 * UI thread when a push arrives. Opening a message first clears its unread flag and saves it, then
 * dispatches on msgType. Both the close button and the back key go to MainActivity instead of just
 * finishing.
 */
package com.evvinex.youyouwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.adapter.MessageAdapter;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.database.MySqlDispose;
import com.evvinex.youyouwork.datamodle.WorkMessageData;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息列表（本地保存的推送消息，每个报名只显示最新一条）
 */
public class MessageActivity extends BaseActivity {
    private LinearLayout close_this_page;
    private ListView msg_listview;
    private TextView none_content_tv;
    private MessageAdapter adapter;
    private MySqlDispose mySqlDispose;
    private ArrayList<WorkMessageData> list_data = new ArrayList<>();

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_message);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        msg_listview = (ListView) findViewById(R.id.msg_listview);
        none_content_tv = (TextView) findViewById(R.id.none_content_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mySqlDispose = new MySqlDispose(context);
        // The click callback reads the list_data field at click time, so it sees the list that
        // loadData last stored rather than the empty one it started with.
        adapter = new MessageAdapter(context, list_data, (position, paras) -> openMessage(list_data.get(position)));
        msg_listview.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The list from findAllWorkMsg replaces list_data and is handed to the adapter with
        // setListData, so the adapter and the click callback work on the same rows; the empty-text
        // label shows only when there are none.
        list_data = mySqlDispose.findAllWorkMsg(LTYApplication.userData.getUser_ID());
        none_content_tv.setVisibility(list_data.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.setListData(list_data);
    }

    @Override
    protected void setListener() {
        close_this_page.setOnClickListener(v -> backMainPage());
    }

    /**
     * 标记已读后按消息类型打开：4/5 报名状态 → 报名页面；6 工作匹配 → 匹配工作列表；7 → 推荐工人
     */
    private void openMessage(WorkMessageData msg) {
        // Only an unread message is written back, so reopening a read one causes no database write
        // and no list refresh.
        if (msg.UnRead) {
            msg.UnRead = false;
            mySqlDispose.updateWorkMsg(msg);
            adapter.notifyDataSetChanged();
        }
        Intent intent = null;
        // Types 4 and 5 navigate through ApplyPageController with only the application id and
        // leave intent null; a type outside 4 to 7 opens nothing.
        switch (msg.msgType) {
            case "4":
            case "5":
                new ApplyPageController().jumpPage(activity, "", msg.applyId);
                break;
            case "6":
                intent = new Intent(context, ActivityMatchingWork.class);
                break;
            case "7":
                intent = new Intent(context, RecommendActivity.class);
                intent.putExtra("push_message", msg.msgType);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    /**
     * Starts MainActivity and then finishes this page, so leaving the message list always lands on
     * the main page.
     */
    private void backMainPage() {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it goes through backMainPage instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backMainPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void receiverMsg(String msg) {
        //收到新推送（已存入数据库）后刷新列表
        runOnUiThread(this::loadData);
    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void OveryWatchData(JSONObject obj) {

    }
}
