/*
 * Shows the workers of one project, optionally narrowed to one work type, and lets the user either
 * open a worker's resume or start inviting them. onCreate reads project_id and work_type from the
 * launching Intent, sends the GetProjectWorkersInfo request, then builds the list and its adapter.
 * The HTTP callback rebuilds contactsData and posts UPDATE_PAGE (plus SHOW_TOAST on failure) to
 * handler, which pushes the new list into the adapter. Row clicks branch on the row's in_yoyo
 * value: "0" opens MyResumeActivity, and anything else shows a confirm dialog that leads to
 * RecruitmentManagerActivity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.ProjectContactAdapter;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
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

public class ActivityProjectContact extends Activity {
    private Context context;
    private LinearLayout close_this_page;
    private ListView listview_project_contact;
    private ProjectContactAdapter adapter;
    /**
     * Rows keyed by the field names copied from each server record (id, user_id, phone, in_yoyo
     * and so on); the whole list is replaced on each response, so the adapter only sees new data
     * through setData.
     */
    private ArrayList<HashMap<String, String>> contactsData;

    /**
     * Message codes for handler: UPDATE_PAGE refreshes the list, and SHOW_TOAST shows the text
     * carried in the message's data bundle.
     */
    private final int UPDATE_PAGE = 0x0001;
    private final int INVITE_JOIN_WORK = 0x0002;
    private final int SHOW_TOAST = 0x009f;
    private String project_id = "";
    private String work_type = "";

    /**
     * Taken from the clicked row just before the invite dialog opens, because the dialog callback
     * reads these fields later instead of the row.
     */
    private String user_id = "";
    private String user_phone = "";

    DialogDoubleBtn doubleBtnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes ahead of
        // super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉功能栏
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_project_contact);
        // ActivityProjectInfo builds work_type with "" + tag, so a missing tag arrives here as the
        // string "null".
        Bundle bundle = getIntent().getExtras();
        work_type = bundle.getString("work_type");
        project_id = bundle.getString("project_id");
        contactsData = new ArrayList<HashMap<String, String>>();
        // Only sends the request; results reach the list later through handler, not through a
        // return value.
        InitData();
        FindId();
    }

    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        listview_project_contact = (ListView) findViewById(R.id.listview_project_contact);
        // Row clicks come back as a row index, which is used to look the row up again in the
        // current contactsData.
        adapter = new ProjectContactAdapter(context, contactsData, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int postion, String obj) {
                // in_yoyo is compared as a string: "0" opens the worker's resume, and any other
                // value, including the empty string optString gives for a missing key, goes to the
                // invite branch.
                if (contactsData.get(postion).get("in_yoyo").equals("0")) {//进入对方的简历页面
                    try {
                        Intent i = new Intent();
                        i.setClass(context, MyResumeActivity.class);
                        Bundle bun = new Bundle();
                        // The row's user_id goes out as watchUserID, with isWatch true and
                        // watchState -1, for MyResumeActivity to read.
                        bun.putString("watchUserID", contactsData.get(postion).get("user_id"));
                        bun.putBoolean("isWatch", true);
                        bun.putInt("watchState", -1);
                        i.putExtras(bun);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//弹出邀请对方加入的选择框
                    user_id = contactsData.get(postion).get("user_id");
                    user_phone = contactsData.get(postion).get("phone");
                    // The dialog reports the pressed button by its label text, so the branches
                    // match the exact strings 确认 (confirm) and 取消 (cancel); any other value only
                    // dismisses the dialog.
                    doubleBtnDialog = new DialogDoubleBtn(context, new DialogDoubleBtn.DialogClick() {
                        @Override
                        public void Click(String s) {
                            if (s.equals("确认")) {
                                Intent i = new Intent();
                                i.setClass(ActivityProjectContact.this.context, RecruitmentManagerActivity.class);
                                Bundle bun = new Bundle();
                                // The invite screen gets the saved user_id and phone, while
                                // user_name is sent as the fixed label 用户 instead of the row's
                                // user_name.
                                bun.putString("title", "邀请加入悠悠打工");
                                bun.putString("user_id", user_id);
                                bun.putString("user_name", "用户");
                                bun.putString("user_phone", user_phone);
                                i.putExtras(bun);
                                startActivity(i);
                            } else if (s.equals("取消")) {
                                Log.e("", "取消");
                            }
                            // Dismissed after either choice; doubleBtnDialog is the field assigned
                            // just above, so it refers to the dialog now showing.
                            doubleBtnDialog.dismiss();
                        }
                    });
                    doubleBtnDialog.setCanceledOnTouchOutside(true);
                    doubleBtnDialog.show();
                    // The text is set after show(); it tells the user the contact is not
                    // registered and can be invited with a job.
                    doubleBtnDialog.setText("对方暂时没有注册悠悠打工，您可以选择一个工作来邀请对方加入悠悠打工！对方下载悠悠打工后会看到您的务工邀请。");
                }
            }
        });
        listview_project_contact.setAdapter(adapter);
        // Runs after the views are found, so close_this_page is already bound.
        onListener();
    }

    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void InitData() {
        String json = "";
        try {
            // An empty work_type, or the literal "null" that "" + null produces in the caller,
            // becomes "-1"; for example, a tag-less row from ActivityProjectInfo sends work_type
            // "-1".
            if (work_type.equals("") || work_type.equals("null")) {
                work_type = "-1";
            }
            // The request body holds token, device id, project_id and work_type; it is serialised
            // and then encoded with DESHelp.enCodeECB under bDes_Key before posting.
            JSONObject object = new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("project_id", project_id).put("work_type", "" + work_type);
            json = object.toString();
            json = DESHelp.enCodeECB(LTYApplication.bDes_Key, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose dispose = new HttpDispose();
        dispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetProjectWorkersInfo", json, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject re) {
                Log.e("", "re=" + re.toString());
                // A fresh list is built on every response, so on failure the page is reset to
                // empty while the toast explains why.
                contactsData = new ArrayList<HashMap<String, String>>();
                if (re.optString("state").equals("true")) {
                    JSONArray arr = re.optJSONArray("data");
                    // Each field is copied with optString, so a missing key becomes an empty
                    // string instead of throwing.
                    for (int i = 0; i < arr.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", arr.optJSONObject(i).optString("id"));
                        map.put("project_id", arr.optJSONObject(i).optString("project_id"));
                        map.put("user_id", arr.optJSONObject(i).optString("user_id"));
                        map.put("user_name", arr.optJSONObject(i).optString("user_name"));
                        map.put("sex", arr.optJSONObject(i).optString("sex"));
                        map.put("phone", arr.optJSONObject(i).optString("phone"));
                        map.put("user_state", arr.optJSONObject(i).optString("user_state"));
                        map.put("update_time", arr.optJSONObject(i).optString("update_time"));
                        map.put("work_type", arr.optJSONObject(i).optString("work_type"));
                        map.put("post_time", arr.optJSONObject(i).optString("post_time"));
                        map.put("in_yoyo", arr.optJSONObject(i).optString("in_yoyo"));
                        contactsData.add(map);
                    }
                } else {
                    handler.sendMessage(ToastHelp.GetHandlerMsg(re.optString("message"), SHOW_TOAST));
                }
                // Sent in both branches, so the adapter always gets the current list, which is
                // empty on failure.
                handler.sendEmptyMessage(UPDATE_PAGE);
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }


    /**
     * Created while the activity is constructed on the main thread, so Handler() binds to the main
     * looper and the adapter and Toast work runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    adapter.setData(contactsData);
                    break;
                case SHOW_TOAST:
                    try {
                        // Reads the data key of the message bundle, which pairs with how
                        // ToastHelp.GetHandlerMsg is called above.
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the custom animation, and the event is still passed on to the default
        // handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
