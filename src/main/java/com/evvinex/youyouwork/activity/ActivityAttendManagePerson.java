/*
 * HR attendance overview for one hiring post, chosen by the hiringId extra. Loading is a chain:
 * initData posts GetHiringApplyAttendInfo and rebuilds listdata with header row "1" followed by
 * rows "-1". Its callback always calls initDataFinished, which posts
 * GetHiringApplyAttendInfoFinished, appends header "2" and rows "-2", then sends UPDATE_PAGE so
 * the handler stops the spinner and hands the list to the adapter. Pull-to-refresh reruns the
 * whole chain, and tapping a row opens a choice dialog whose "查看考勤" entry starts
 * Activity_Check_Attend for that row's apply id.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.evvinex.youyouwork.Constants;
import com.evvinex.youyouwork.adapter.AttendPersonManageAdapter;
import com.evvinex.youyouwork.help.DialogListChoose;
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
 * @Description 企业HR考勤管理界面
 */
public class ActivityAttendManagePerson extends Activity {
    /**
     * Handler message codes: UPDATE_PAGE refreshes the list, SHOW_TOAST shows the text carried in
     * the message.
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;

    private AtSwipeRefreshLayout SwipeRefresh_attend_person;
    private LinearLayout close_this_page;
    private TextView none_content_tv;
    private ListView attend_person_listview;
    private AttendPersonManageAdapter adapter;
    DialogListChoose choosedialog;

    /**
     * Sent as hiring_id in both requests; it is "" only until onCreate reads the extra.
     */
    private String hiringId = "";//招聘id
    /**
     * Rows for the adapter, where each map's "type" marks a header ("1" or "2") or a data row
     * ("-1" or "-2"). For example, 3 rows from the first request and 2 from the finished one give
     * 7 entries typed 1, -1, -1, -1, 2, -2, -2.
     */
    private ArrayList<HashMap<String, String>> listdata = new ArrayList<>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_attend_person_manage);
        // getExtras() returns null when the starting intent carries no extras, so callers must
        // always pass hiringId or this line throws.
        hiringId = getIntent().getExtras().getString("hiringId");
        FindId();
    }

    private void FindId() {
        none_content_tv = (TextView) findViewById(R.id.none_content_tv);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        attend_person_listview = (ListView) findViewById(R.id.attend_person_listview);

        SwipeRefresh_attend_person = (AtSwipeRefreshLayout) findViewById(R.id.SwipeRefresh_attend_person);
        SwipeRefresh_attend_person.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // The callback gets the position into listdata at the time of the tap; paras is not used
        // here.
        adapter = new AttendPersonManageAdapter(context, listdata, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String paras) {
                final ArrayList<String> ls = new ArrayList<>();
                if (listdata.get(position).get("type").equals("-1")) {
                    ls.add("查看考勤");
                    ls.add("取消");
                } else {
                    ls.add("查看考勤");
                    ls.add("取消");
                }
                // The dialog reports an index into ls and the branch below matches on the label
                // text, so renaming a label means changing it in both places.
                choosedialog = new DialogListChoose(context, ls, new DialogListChoose.DialogChoose() {
                    @Override
                    public void Click(int positions) {
                        if (ls.get(positions).equals("查看考勤")) {
                            try {
                                Intent intent = new Intent();
                                intent.setClass(context, Activity_Check_Attend.class);
                                Bundle bd = new Bundle();
                                // The apply id travels under the shared key
                                // Constants.Push.APPLY_ID, with isWatch set to false.
                                bd.putString(Constants.Push.APPLY_ID, listdata.get(position).get("apply_id"));
                                bd.putBoolean("isWatch", false);
                                intent.putExtras(bd);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                        // Runs for every choice, "取消" included, so the dialog always closes after
                        // a tap.
                        try {
                            choosedialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                choosedialog.show();
            }
        });
        attend_person_listview.setAdapter(adapter);
        onListener();
        initData();
    }

    private void onListener() {
        SwipeRefresh_attend_person.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reruns both requests; the spinner stops only when UPDATE_PAGE is handled at the
                // end of the chain.
                initData();
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    finish();
                    // Must follow finish() directly for this exit animation to apply to the
                    // transition.
                    ActivityAttendManagePerson.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // Request body is token, device id and hiring_id as JSON, then passed through
        // DESHelp.enCodeECB with LTYApplication.bDes_Key. An exception here is only logged, and
        // the post below is still sent.
        String paras = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("hiring_id", hiringId);
            paras = jsonObject.toString();
            paras = DESHelp.enCodeECB(LTYApplication.bDes_Key, paras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "GetHiringApplyAttendInfo" names the call for this post, and the callback receives the
        // reply as a JSONObject.
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetHiringApplyAttendInfo", paras, false, new HttpLib.httpInterface() {

            @Override
            public void httpReturn(JSONObject obj) {

                // The field is replaced, not cleared; the adapter only receives the new list
                // through setData when UPDATE_PAGE is handled.
                listdata = new ArrayList<>();

                HashMap<String, String> ntype = new HashMap<>();
                // The header row is added before the state check, so it is present even when the
                // request fails.
                ntype.put("type", "1");
                listdata.add(ntype);

                // state is compared as the string "true"; a missing field gives "" from optString
                // and counts as failure.
                if (obj.optString("state").equals("true")) {
                    JSONArray objarr = obj.optJSONArray("data");

                    for (int i = 0; i < objarr.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        // "-1" marks rows from this first request; every other field is copied as
                        // a string, and optString gives "" for any absent key.
                        map.put("type", "-1");
                        map.put("apply_id", objarr.optJSONObject(i).optString("apply_id"));
                        map.put("attend_end", objarr.optJSONObject(i).optString("attend_end"));
                        map.put("attend_start", objarr.optJSONObject(i).optString("attend_start"));
                        map.put("attendcount", objarr.optJSONObject(i).optString("attendcount"));
                        map.put("avatar", objarr.optJSONObject(i).optString("avatar"));
                        map.put("hascontract", objarr.optJSONObject(i).optString("hascontract"));
                        map.put("hiring_id", objarr.optJSONObject(i).optString("hiring_id"));
                        map.put("hiring_title", objarr.optJSONObject(i).optString("hiring_title"));
                        map.put("manager_id", objarr.optJSONObject(i).optString("manager_id"));
                        map.put("worker_id", objarr.optJSONObject(i).optString("worker_id"));
                        map.put("worker_name", objarr.optJSONObject(i).optString("worker_name"));
                        listdata.add(map);
                    }
                } else {
                    // The error text is shown through the handler, and the chain still continues
                    // below.
                    handler.sendMessage(ToastHelp.GetHandlerMsg(obj.optString("message"), SHOW_TOAST));//这里用toast提示错误
                }

                // Called on success and failure alike, so the second request is always made, and
                // it is the only place that sends UPDATE_PAGE.
                initDataFinished();
            }

            @Override
            public void httpProgress(int i) {
            }
        });
    }

    /**
     * Builds the same body as initData, but for the finished call, and appends to the list
     * initData just built instead of replacing it.
     */
    private void initDataFinished() {
        String paras = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", LTYApplication.userToken);
            jsonObject.put("deviceid", LTYApplication.userData.getDevice_id());
            jsonObject.put("hiring_id", hiringId);
            paras = jsonObject.toString();
            paras = DESHelp.enCodeECB(LTYApplication.bDes_Key, paras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetHiringApplyAttendInfoFinished", paras, false, new HttpLib.httpInterface() {

            @Override
            public void httpReturn(JSONObject obj) {
                // The second header "2" is appended after all "-1" rows and separates the two
                // groups.
                HashMap<String, String> ntype = new HashMap<>();
                ntype.put("type", "2");
                listdata.add(ntype);

                if (obj.optString("state").equals("true")) {
                    JSONArray objarr = obj.optJSONArray("data");

                    for (int i = 0; i < objarr.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        // "-2" marks rows from the finished request.
                        map.put("type", "-2");
                        map.put("apply_id", objarr.optJSONObject(i).optString("apply_id"));
                        map.put("attend_end", objarr.optJSONObject(i).optString("attend_end"));
                        map.put("attend_start", objarr.optJSONObject(i).optString("attend_start"));
                        map.put("attendcount", objarr.optJSONObject(i).optString("attendcount"));
                        map.put("avatar", objarr.optJSONObject(i).optString("avatar"));
                        map.put("hascontract", objarr.optJSONObject(i).optString("hascontract"));
                        map.put("hiring_id", objarr.optJSONObject(i).optString("hiring_id"));
                        map.put("hiring_title", objarr.optJSONObject(i).optString("hiring_title"));
                        map.put("manager_id", objarr.optJSONObject(i).optString("manager_id"));
                        map.put("worker_id", objarr.optJSONObject(i).optString("worker_id"));
                        map.put("worker_name", objarr.optJSONObject(i).optString("worker_name"));
                        listdata.add(map);
                    }
                } else {
                    // A failure here still falls through to UPDATE_PAGE, so the spinner stops
                    // either way.
                    handler.sendMessage(ToastHelp.GetHandlerMsg(obj.optString("message"), SHOW_TOAST));//这里用toast提示错误
                }
                //关闭下拉刷新

                handler.sendEmptyMessage(UPDATE_PAGE);
            }

            @Override
            public void httpProgress(int i) {
            }
        });
    }

    /**
     * Default-constructed on the main thread, so toasts and list updates run on the main looper
     * whatever thread the HTTP callbacks use.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_PAGE:
                    try {
                        // Stops the pull-to-refresh spinner; any exception is ignored.
                        SwipeRefresh_attend_person.setRefreshing(false);
                    } catch (Exception e) {
                    }
                    // Both callbacks add a header row before UPDATE_PAGE is sent, so the size is
                    // at least 2 here and the empty hint is hidden after every completed load.
                    if (listdata.size() > 0) {
                        none_content_tv.setVisibility(View.GONE);
                    } else {
                        none_content_tv.setVisibility(View.VISIBLE);
                    }
                    // Hands the adapter the list built by the two callbacks.
                    adapter.setData(listdata);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The back key uses the same exit animation as the close button.
            ActivityAttendManagePerson.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
