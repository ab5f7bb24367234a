/*
 * Shows a project's name and, for each work type in it, how many people are in work; tapping a
 * type opens ActivityProjectContact. onCreate reads project_id, project_name and an optional
 * work_type with fallbacks. FindId then binds the views, wires the close button and sends
 * GetProjectWorkTypeCount. The response fills list_data and posts UPDATE_PAGE to handler, which
 * inflates one project_type_item row per entry into project_work_type and tags each row with its
 * work_type for WorkTypeClick.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.ProjectWorkTypeCount;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityProjectInfo extends Activity {

    private Context context;
    private LinearLayout close_this_page;
    private LinearLayout project_work_type;
    private TextView project_name_tv;

    private final int UPDATE_PAGE = 0x0001;
    private final int SHOW_TOAST = 0x009f;
    /**
     * One entry per work type from the server, holding the raw work_type code and the inwork
     * count, both as strings.
     */
    private ArrayList<ProjectWorkTypeCount> list_data = new ArrayList<>();
    private String project_id = "";
    private String project_name = "";
    private String work_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉功能栏
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_project_info);
        Bundle bundle = getIntent().getExtras();
        // Defaults apply when the extras omit a key: project id "0", the generic title 项目名称, and
        // an empty work_type, which means no filter.
        project_id = bundle.getString("project_id", "0");
        project_name = bundle.getString("project_name", "项目名称");
        work_type = bundle.getString("work_type", "");
        FindId();
    }

    private void FindId() {
        project_name_tv = (TextView) findViewById(R.id.project_name_tv);
        project_name_tv.setText("" + project_name);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        project_work_type = (LinearLayout) findViewById(R.id.project_work_type);
        onListener();
        // Runs once per onCreate; the rows it produces are appended to project_work_type by
        // handler.
        InitData();
    }

    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

            }
        });
    }

    private void InitData() {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            // work_type is sent only when it is non-empty; with the default "" the body has just
            // token, deviceid and project_id.
            if (work_type.length() > 0) {
                object.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id()).put("project_id", project_id)
                        .put("work_type", "" + work_type);
                json = object.toString();
            } else {
                object.put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id()).put("project_id", project_id);
                json = object.toString();
            }
            // Both body shapes are encoded with DESHelp.enCodeECB under bDes_Key before posting.
            json = DESHelp.enCodeECB(LTYApplication.bDes_Key, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose dispose = new HttpDispose();
        dispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetProjectWorkTypeCount", json, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject re) {
                        Log.e("", "GetProjectWorkTypeCount:" + re.toString());
                        if (re.optString("state").equals("true")) {
                            // list_data is replaced only on success; on failure it keeps its
                            // previous contents (empty on the first load) and a toast is queued.
                            list_data = new ArrayList<ProjectWorkTypeCount>();
                            for (int i = 0; i < re.optJSONArray("data").length(); i++) {
                                ProjectWorkTypeCount lll = new ProjectWorkTypeCount();
                                // The server field is named inwork and is stored in in_work.
                                lll.in_work = re.optJSONArray("data").optJSONObject(i).optString("inwork");
                                lll.work_type = re.optJSONArray("data").optJSONObject(i).optString("work_type");
                                list_data.add(lll);
                            }
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(re.optString("message"), SHOW_TOAST));
                        }
                        // Posted in both branches, so handler renders whatever list_data holds
                        // once the response arrives.
                        handler.sendEmptyMessage(UPDATE_PAGE);
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    try {
                        // Each entry becomes one row: DataHelp.queryWorkType turns the code into
                        // display text, and the count gets the suffix 人, so in_work "3" shows as
                        // 3人.
                        for (int i = 0; i < list_data.size(); i++) {
                            View item = LayoutInflater.from(context).inflate(R.layout.project_type_item, null);
                            TextView tv_work = (TextView) item.findViewById(R.id.project_item_work);
                            TextView tv_count = (TextView) item.findViewById(R.id.project_item_count);
                            tv_work.setText("" + DataHelp.queryWorkType(list_data.get(i).work_type));
                            tv_count.setText(list_data.get(i).in_work + "人");
                            // The work_type code is kept as the view tag, so WorkTypeClick knows
                            // which type was tapped without indexing list_data.
                            item.setTag(list_data.get(i).work_type);
                            item.setOnClickListener(WorkTypeClick);
                            // Rows are appended and never cleared, so each UPDATE_PAGE adds to the
                            // rows already there.
                            project_work_type.addView(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    View.OnClickListener WorkTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, ActivityProjectContact.class);
            Bundle bundle = new Bundle();
            bundle.putString("project_id", "" + project_id);
            // The tag is joined to "", so a null tag reaches ActivityProjectContact as "null",
            // which that screen turns into "-1".
            bundle.putString("work_type", "" + v.getTag());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the custom animation and then still passes the event to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
