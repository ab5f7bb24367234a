/*
 * Shows the current user's job applications in one status, chosen by the "status" int extra of the
 * starting intent. FindId creates the adapter over the shared list_data, wires the close button
 * and immediately requests the list from the server. The network callback appends parsed records
 * to list_data and posts UPDATE_PAGE to the handler, which refreshes the adapter and the count
 * line. Tapping a row opens the page for that row's apply_id.
 */
package com.evvinex.youyouwork.activity.statistics_status_activity;

import android.app.Activity;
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
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityStatisticsStatus extends Activity {
    /**
     * Handler message codes: UPDATE_PAGE refreshes the list and the count, and SHOW_TOAST shows
     * the string stored under "data" in the message bundle.
     */
    final private int UPDATE_PAGE = 0x01;
    final private int SHOW_TOAST = 0x9f;
    private LinearLayout close_this_page;
    private ApplyInfoAdapter adapter;
    private Activity context;
    private ListView statistics_stauts_listview;
    private TextView statistics_stauts_count;
    /**
     * Status code from the intent; the values 1 to 4 pick the title, and the code is sent as
     * "type" in the request.
     */
    private int status_type = -1;
    private TextView this_page_title;
    /**
     * The same list object is handed to the adapter, so records appended here are what the adapter
     * renders once it is notified.
     */
    private ArrayList<StruApplyListDetails> list_data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarUtils.setStatusBarColor(this);

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_statisics_status);
        // getInt yields 0 when the extra is absent, which matches no case below and leaves the
        // layout's own title text.
        status_type = getIntent().getExtras().getInt("status");
        // FindId sends the request before the title is set here, but the count text reads the
        // title only when the queued UPDATE_PAGE is handled, after onCreate returns.
        FindId();
        // Maps 1 to preparing, 2 to in progress, 3 to completed and 4 to cancelled.
        switch (status_type) {
            case 1:
                this_page_title.setText("准备中");
                break;
            case 2:
                this_page_title.setText("进行中");
                break;
            case 3:
                this_page_title.setText("已完成");
                break;
            case 4:
                this_page_title.setText("已取消");
                break;
        }
    }

    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        adapter = new ApplyInfoAdapter(
                context,
                list_data,
                new LatLng(0, 0),
                new mInterFace.AdapterClickItem() {
                    @Override
                    public void onclick(int id, String name) {
                        // id is the row position reported by the adapter; the apply_id at that
                        // position is passed as a string, with an empty second argument.
                        new ApplyPageController().jumpPage(context, "", list_data.get(id).getApply_id() + "");
                    }
                }
        );
        statistics_stauts_count = (TextView) findViewById(R.id.statistics_stauts_count);
        this_page_title = (TextView) findViewById(R.id.this_page_title);
        statistics_stauts_listview = (ListView) findViewById(R.id.statistics_stauts_listview);
        statistics_stauts_listview.setAdapter(adapter);
        onListener();
        InitData();
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and runs the UI updates there, whatever thread the network callback uses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    adapter.setListData(list_data);
                    // With three records in progress this builds "总共有3个进行中的工作" from the list size
                    // and the trimmed title.
                    statistics_stauts_count.setText("总共有" + list_data.size() + "个" +
                            this_page_title.getText().toString().trim() +
                            "的工作");
                    break;
                case SHOW_TOAST:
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

    private void InitData() {
        try {
            // The request body holds token, device id, status type and user id; it is serialized
            // and then encrypted with DESHelp.enCodeECB under the application key before being
            // posted to GetMemberHiringListInStatusType.
            JSONObject mjs = new JSONObject();
            mjs.put("token", LTYApplication.userToken);
            mjs.put("deviceid", LTYApplication.userData.getDevice_id());
            mjs.put("type", status_type);
            mjs.put("user_id", LTYApplication.userData.getUser_ID());
            String send_str = mjs.toString();
            send_str = DESHelp.enCodeECB(LTYApplication.bDes_Key, send_str);
            new HttpDispose().yyHttpPost(context,
                    true,
                    LTYApplication.bDes_Key,
                    LTYApplication.ipAdd_Main,
                    "GetMemberHiringListInStatusType",
                    send_str,
                    false,
                    new HttpLib.httpInterface() {
                        @Override
                        public void httpProgress(int progress) {

                        }

                        @Override
                        public void httpReturn(JSONObject json) {
                            // When state is "true", each element of the "data" array becomes one
                            // StruApplyListDetails appended to list_data; otherwise the server's
                            // message is shown as a toast.
                            if (json.optString("state").equals("true")) {
                                for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                                    StruApplyListDetails struapplylistdetails = new StruApplyListDetails(json.optJSONArray("data").optJSONObject(i));
                                    list_data.add(struapplylistdetails);
                                }
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                            }
                            // Sent on both branches, so the count line is refreshed even after a
                            // failure, showing the current list size.
                            handler.sendEmptyMessage(UPDATE_PAGE);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so that the exit uses the activity_in and activity_out
                // animations; onKeyDown does the same for the back key.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

}
