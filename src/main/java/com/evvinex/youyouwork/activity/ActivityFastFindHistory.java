/*
 * Lists the user's one-key request history. On create it finds the views, attaches a
 * FastFindHistoryAdapter to an empty list, and posts an encrypted request for page 1 of
 * GetOneKeyRequestList. The callback turns each entry of "data" into a FastFindHistory. The
 * handler then hands the new list to the adapter, or shows the server message when state is not
 * "true". Closing, by button or back key, finishes with the activity_in and activity_out
 * transition.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.FastFindHistoryAdapter;
import com.evvinex.youyouwork.datamodle.FastFindHistory;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFastFindHistory extends Activity{
    private Context context;
    private RelativeLayout history_more_btn;
    private LinearLayout close_this_page;
    private ListView find_history_list;
    private FastFindHistoryAdapter adapter;
    /**
     * Handler message codes; they only need to differ from each other.
     */
    private final int UPDATE_PAGE = 1,SHOW_TOAST = 159;
    private ArrayList<FastFindHistory> list_data = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why it precedes
        // super.onCreate and the layout call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_fast_find_history);
        FindId();
    }

    private void FindId(){
        history_more_btn = (RelativeLayout) findViewById(R.id.history_more_btn);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        find_history_list = (ListView) findViewById(R.id.find_history_list);
        adapter = new FastFindHistoryAdapter(context, list_data, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int i, String s) {

            }
        });
        find_history_list.setAdapter(adapter);
        onListener();
        // Called last, so the adapter already exists when the response's UPDATE_PAGE message calls
        // setListData.
        InitData();
    }

    private void onListener(){
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    private void InitData(){
        try {
            String strJson = "";
            // A failure while building or encrypting the body is only logged; the post below still
            // goes out with strJson as initialized.
            try {
                JSONObject j = new JSONObject();
                j.put("token", LTYApplication.userToken)
                        .put("deviceid",LTYApplication.userData.getDevice_id())
                        .put("pageno","1");
                strJson = DESHelp.enCodeECB(LTYApplication.bDes_Key, j.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(context, true,
                    LTYApplication.bDes_Key, LTYApplication.ipAdd_Main
                    , "GetOneKeyRequestList", strJson, false, new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject json) {
                            if (json.optString("state").equals("true")) {
                                // A new list replaces list_data, so the adapter, which still holds
                                // the old one, only sees the results through setListData in the
                                // handler.
                                list_data = new ArrayList<>();
                                for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                                    FastFindHistory item = new FastFindHistory();
                                    item.add_time = json.optJSONArray("data").optJSONObject(i).optString("add_time");
                                    item.dist = json.optJSONArray("data").optJSONObject(i).optString("dist");
                                    item.id = json.optJSONArray("data").optJSONObject(i).optString("id");
                                    item.pay = json.optJSONArray("data").optJSONObject(i).optString("pay");
                                    item.status = json.optJSONArray("data").optJSONObject(i).optString("status");
                                    item.statusdesc = json.optJSONArray("data").optJSONObject(i).optString("statusdesc");
                                    try {
                                        // work_type arrives as text holding a JSON array and is
                                        // parsed separately. A parse error is logged and the item
                                        // is still added with the types collected so far.
                                        JSONArray a = new JSONArray(json.optJSONArray("data").optJSONObject(i).optString("work_type"));
                                        for (int j = 0; j < a.length(); j++) {
                                            item.work_type.add(""+a.optString(j));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    list_data.add(item);
                                }
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                            }
                            // Sent on both branches, so after a failure the adapter is given the
                            // unchanged list_data.
                            handler.sendEmptyMessage(UPDATE_PAGE);
                        }

                        @Override
                        public void httpProgress(int progress) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    try {
                        adapter.setListData(list_data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST://吐司框
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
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
        if (keyCode == KeyEvent.KEYCODE_BACK ) {//按下的如果是BACK
            // finish followed by overridePendingTransition applies the exit animation to this
            // close.
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
