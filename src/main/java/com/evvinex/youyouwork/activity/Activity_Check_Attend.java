/*
 * Shows the attendance records of one application, whose apply_id comes from the intent, and lets
 * the user select pending records and mark them valid or invalid, unless the page is opened in
 * view-only mode. loadData posts an encrypted request, rebuilds the shared attend_history list in
 * the callback, sets canCheck, and sends UPDATE_PAGE to the handler, which refreshes the list and
 * the empty-state text. The adapter, the select-all button and the edit toggle all read and write
 * the "choose" key of those maps. Records whose audit_state is "2" or "3" are never selected by
 * select-all. setAttendState sends the chosen ids to the server, then always reloads the list.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.adapter.AttendHistoryCheckAdapter;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Check_Attend extends Activity {
    private ProgressDialog progressDialog = null;//进度弹出框

    private Activity activity;

    private String apply_id;
    /**
     * Read once from the intent and false when the extra is missing; it only hides the audit
     * button, so the list is still loaded and shown.
     */
    private boolean isWatch;//是否查看（不可操作），false-审核可操作，true-查看不可操作

    //view
    private LinearLayout close_this_page;//关闭当前页
    private TextView none_content_tv;//加载内容
    private AtSwipeRefreshLayout SwipeRefresh_check_attend;//刷新控件

    private ImageView choose_all_img;//选择所有按钮
    private LinearLayout choose_all_btn;//全选区域
    private TextView choose_edit_btn;//决定是不是编辑状态
    private LinearLayout attend_edit_lay;//编辑区域
    private TextView set_valid_attend;//设置有效考勤
    private TextView set_invalid_attend;//设置无效考勤


    //常量
    private final int UPDATE_PAGE = 1;
    /**
     * Message codes for the handler; SHOW_TOAST messages carry their text in the bundle under
     * "data", as handleMessage reads it.
     */
    private final int SHOW_TOAST = 159;

    //LISTVIEW
    private AttendHistoryCheckAdapter adapter;
    /**
     * Every value is a String, and "choose" holds the text "true" or "false". The same list object
     * is passed to the adapter, so changes here show after notifyDataSetChanged. loadData clears
     * and refills it, which drops all selections.
     */
    private ArrayList<HashMap<String, String>> attend_history = new ArrayList<>();//考勤列表

    //标识符
    private boolean editState = false;//是不是编辑状态
    /**
     * Mirrors the select-all image; the adapter callback recomputes it after each row change, and
     * the select-all button flips it.
     */
    private boolean allChoose = false;//是不是全选

    private TextView page_title;
    /**
     * Set only in the loadData callback: true when at least one record has an audit_state other
     * than "2" or "3". It gates entering edit mode.
     */
    private boolean canCheck;//是否有可以审核的考勤记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//显示窗口之前需要设置
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_check_attend);
        apply_id = getIntent().getStringExtra("apply_id");
        isWatch = getIntent().getBooleanExtra("isWatch", false);
        // initView already starts loadData, so apply_id and isWatch must be read before it runs.
        initView();
        if (isWatch) {
            page_title.setText("查看考勤记录");
        } else {
            page_title.setText("人员考勤核查");
        }
    }

    private void initView() {
        attend_edit_lay = findViewById(R.id.attend_edit_lay);
        choose_all_btn = findViewById(R.id.choose_all_btn);
        set_valid_attend = findViewById(R.id.set_valid_attend);
        set_invalid_attend = findViewById(R.id.set_invalid_attend);
        choose_all_img = findViewById(R.id.choose_all_img);
        choose_edit_btn = findViewById(R.id.choose_edit_btn);
        none_content_tv = findViewById(R.id.none_content_tv);
        page_title = findViewById(R.id.page_title);
        none_content_tv.setText("加载中···");
        none_content_tv.setVisibility(View.VISIBLE);
        close_this_page = findViewById(R.id.close_this_page);
        SwipeRefresh_check_attend = findViewById(R.id.SwipeRefresh_check_attend);
        ListView listView = findViewById(R.id.attend_check_listview);

        if (isWatch) {//查看不可操作
            choose_edit_btn.setVisibility(View.GONE);
        }
        // This label also serves as the state marker: the edit listener treats the text "审核" as
        // "not editing".
        choose_edit_btn.setText("审核");
        attend_edit_lay.setVisibility(View.GONE);

        SwipeRefresh_check_attend.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // Runs when the adapter reports a row change and recomputes allChoose from scratch. Rows
        // with audit_state "2" or "3" are skipped. Example: states "1","2","1" with choose
        // "true","false","true" skip the middle row, so allChoose stays true and the checked image
        // is shown.
        adapter = new AttendHistoryCheckAdapter(activity, attend_history, (position, data) -> {
            adapter.notifyDataSetChanged();
            //选择的加载全选按钮状态
            allChoose = true;
            for (HashMap<String, String> map : attend_history) {
                // String.valueOf turns a missing value into "null", so such a row counts as
                // auditable.
                String state = String.valueOf(map.get("audit_state"));
                boolean is_check = false;
                if ("2".equals(state) || "3".equals(state)) {
                    is_check = true;
                }
                if (!is_check) {//可以审核的
                    if ("false".equals(map.get("choose"))) {//有一条未选择
                        allChoose = false;
                        break;
                    }
                }
            }

            if (allChoose) {//全选状态
                allChoose = true;
                choose_all_img.setBackgroundResource(R.mipmap.choose_check_press);
            } else {
                allChoose = false;
                choose_all_img.setBackgroundResource(R.mipmap.choose_check_normal);
            }
        });

        listView.setAdapter(adapter);
        onListener();

        loadData();
    }

    private void onListener() {

        //编辑事件，点击后进入编辑状态/结束编辑状态
        choose_edit_btn.setOnClickListener((view) -> {
            // Entering edit mode needs canCheck, but when the label reads "取消" the press always
            // passes, so the user can always leave edit mode.
            if (canCheck || !"审核".equals(choose_edit_btn.getText().toString())) {
                editState = !editState;
                adapter.setEditState(editState);
                if (editState) {//进入编辑状态
                    attend_edit_lay.setVisibility(View.VISIBLE);
                    choose_edit_btn.setText("取消");
                    allChoose = false;
                    choose_all_img.setBackgroundResource(R.mipmap.choose_check_normal);
                } else {//结束编辑状态
                    // Leaving edit mode clears every row's selection, locked rows included, so the
                    // next edit session starts with nothing chosen.
                    for (HashMap<String, String> map : attend_history) {
                        map.put("choose", "false");
                    }
                    attend_edit_lay.setVisibility(View.GONE);
                    choose_edit_btn.setText("审核");
                }
            } else {
                Toast.makeText(activity, "暂无需要审核的考勤！", Toast.LENGTH_SHORT).show();
            }
        });

        //选择所有
        choose_all_btn.setOnClickListener((view) -> {
            // Flips the current flag. If a row was unchecked by hand, the callback has already set
            // allChoose to false, so one press selects everything again.
            allChoose = !allChoose;
            for (HashMap<String, String> map : attend_history) {
                //不可反选挑选后不可更改的状态

                String state = String.valueOf(map.get("audit_state"));
                boolean is_check = false;
                if ("2".equals(state) || "3".equals(state)) {
                    is_check = true;
                }
                // Locked rows keep whatever "choose" value they had.
                if (!is_check) {//可以审核的
                    if (allChoose) {//全选状态
                        map.put("choose", "true");
                    } else {
                        map.put("choose", "false");
                    }
                }


            }
            adapter.notifyDataSetChanged();
            if (allChoose) {
                choose_all_img.setBackgroundResource(R.mipmap.choose_check_press);
            } else {
                choose_all_img.setBackgroundResource(R.mipmap.choose_check_normal);
            }
        });


        //设置有效考勤
        set_valid_attend.setOnClickListener((view) -> {
            // "1" and "0" are sent unchanged as attend_status for each chosen row.
            setAttendState("1");
        });

        //设置无效考勤
        set_invalid_attend.setOnClickListener((view) -> {
            setAttendState("0");
        });

        //下拉刷新控件监听器
        SwipeRefresh_check_attend.setOnRefreshListener(Activity_Check_Attend.this::loadData);

        close_this_page.setOnClickListener((view) -> {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });
    }

    //获取并加载考勤记录列表
    private void loadData() {
        // The plain request holds token, device id and apply_id. It is then encrypted with the
        // application's shared key before posting.
        String reStr = "";
        try {
            reStr = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", apply_id).toString();
            reStr = DESHelp.enCodeECB(LTYApplication.bDes_Key, reStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The page is reset to browse mode before the request, because the reload replaces every
        // map and sets each "choose" back to "false".
        choose_edit_btn.setText("审核");
        attend_edit_lay.setVisibility(View.GONE);
        editState = false;
        adapter.setEditState(false);


        HttpDispose dispose = new HttpDispose();
        dispose.yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetAttendLog", reStr, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                Log.i("YoYoWork", "考勤列表加载结束 result = " + result.optString("state"));
                // Reset on every response, including a failed one, so audit stays disabled until a
                // successful load finds a pending record.
                canCheck = false;
                // On failure the list is not cleared, so the previous rows stay on screen and the
                // server's message is shown as a toast.
                if (result.optString("state").equals("true")) {
                    attend_history.clear();
                    try {
                        JSONArray arr = result.optJSONArray("data");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject object = arr.optJSONObject(i);
                                if (object != null) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("attend_id", object.optString("id"));
                                    // Keeps the first ten characters of attend_start, the date
                                    // part of a "yyyy-MM-dd HH:mm:ss" style value. A shorter value
                                    // throws, and the outer catch then stops parsing while keeping
                                    // the rows already added.
                                    map.put("attend_date", object.optString("attend_start").substring(0, 10));
                                    map.put("apply_id", object.optString("apply_id"));//申请ID
                                    map.put("user_id", object.optString("user_id"));//用户ID
                                    map.put("attend_start", object.optString("attend_start"));//上班打卡时间
                                    map.put("attend_end", object.optString("attend_end"));//下班打卡时间
                                    map.put("attend_lng", object.optString("attend_lng"));//打卡经度
                                    map.put("attend_lat", object.optString("attend_lat"));//打卡纬度
                                    map.put("attend_pos", object.optString("attend_pos"));//打卡位置
                                    map.put("attend_rule_id", object.optString("attend_rule_id"));//打卡考勤规则
                                    map.put("audit_state", object.optString("audit_state"));//审核状态，2、3为不可再审核
                                    map.put("attend_status", object.optString("attend_status"));//考勤是否为有效考勤 0无效考勤，1有效考勤
                                    map.put("audit_time", object.optString("audit_time"));
                                    map.put("choose", "false");

                                    attend_history.add(map);

                                    // Uses the same locked-state rule as the UI code, so canCheck
                                    // agrees with what select-all can pick.
                                    String state = String.valueOf(map.get("audit_state"));
                                    boolean is_check = false;
                                    if ("2".equals(state) || "3".equals(state)) {
                                        is_check = true;
                                    }
                                    if (!is_check) {
                                        canCheck = true;
                                    }

                                }
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendMessage(ToastHelp.GetHandlerMsg(result.optString("message"), SHOW_TOAST));

                }
                // Sent on both success and failure, so the refresh spinner always stops and the
                // empty-state text is updated on the handler's thread.
                handler.sendEmptyMessage(UPDATE_PAGE);
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    //设置考勤状态，1有效考勤，0无效考勤
    private void setAttendState(String aState) {

        // Builds one entry per chosen row. Example: two chosen rows with aState "0" give two
        // objects, each with its attend_id, attend_status "0" and this page's apply_id.
        JSONArray jArr = new JSONArray();
        int chooseNum = 0;
        try {
            for (int i = 0; i < attend_history.size(); i++) {
                if ("true".equals(attend_history.get(i).get("choose"))) {

                    JSONObject jObj = new JSONObject();
                    jObj.put("id", attend_history.get(i).get("attend_id"));
                    jObj.put("attend_status", aState);
                    jObj.put("apply_id", apply_id);
                    jArr.put(jObj);

                    chooseNum++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is sent when no row is chosen; the user only gets the toast.
        if (chooseNum == 0) {
            handler.sendMessage(ToastHelp.GetHandlerMsg("请至少选择一条考勤数据进行处理", SHOW_TOAST));
            return;
        }

        String reStr = "";
        try {
            reStr = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("attendList", jArr).toString();
            reStr = DESHelp.enCodeECB(LTYApplication.bDes_Key, reStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is created once and reused. It cannot be cancelled, so the user waits for the
        // server's reply.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        HttpDispose dispose = new HttpDispose();
        dispose.yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
                "AuditApplyAttendLog", reStr, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject result) {
                        Log.i("YoYoWork", "审核结果：" + result.toString());
                        if (result.optString("state").equals("true")) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("审核成功", SHOW_TOAST));
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(result.optString("message"), SHOW_TOAST));
                        }

                        // The dismiss and reload run on the UI thread after success or failure
                        // alike, so the list reflects the server and all selections are cleared.
                        activity.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            loadData();
                        });
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }


    /**
     * Created with the default constructor while the activity is built, so messages are handled on
     * the main thread's looper, where view updates are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    if (attend_history.size() > 0) {
                        none_content_tv.setVisibility(View.GONE);
                    } else {
                        none_content_tv.setVisibility(View.VISIBLE);
                        none_content_tv.setText("暂无考勤记录！");
                    }
                    adapter.notifyDataSetChanged();
                    try {
                        // The refresh spinner is stopped whether the load was started by a
                        // pull-down or by the initial call.
                        SwipeRefresh_check_attend.setRefreshing(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case SHOW_TOAST:
                    try {
                        // Reads the text that ToastHelp.GetHandlerMsg placed in the bundle; any
                        // exception while showing it is only printed.
                        Toast.makeText(activity, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page with the same animation as the close button, and the event
        // is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }


}
