/*
 * Shows a worker's resume, either the signed-in user's own (editable) or another user's when the
 * "isWatch" extra is true, in which case it also offers a favorite toggle and application-state
 * action buttons. onCreate reads the extras, FindId binds the views and starts InitData and
 * onListener, and InitData posts an encrypted GetMemberInfo request whose callback fills userDate.
 * For a watched user that callback also starts is_collect and getNowState, which update isCollect,
 * watchState and isME. Every screen change is sent as a message to the handler field
 * (CHANGE_STATE, UPDATA_INFO, INIT_BTN, CLOSE_DIALOG, SHOW_TOAST). The action buttons read
 * operationBtn, which only INIT_BTN fills, so those clicks depend on INIT_BTN having run first.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity;
import com.evvinex.youyouwork.activity.job_evaluate_page.JobEvaluateActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.activity.statistics_activity.ActivityStatistics;
import com.evvinex.youyouwork.datamodle.ClientInfoData;
import com.evvinex.youyouwork.datamodle.CollectPeopleData;
import com.evvinex.youyouwork.datamodle.WorkExperienceData;
import com.evvinex.youyouwork.datamodle.WorkHistoryAddViewData;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.WorkStateUtils;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyResumeActivity extends Activity {
    private final int SHOW_TOAST = 0x9f;//弹出toast
    private final int INIT_BTN = 99;//初始化按钮
    /**
     * Message id that makes the handler apply the current loadState to the loading and content
     * pages.
     */
    private final int CHANGE_STATE = 3;

    private final int UPDATA_INFO = 1;//更新资料
    private final int CLOSE_DIALOG = 2;//关闭滚动条

    private RelativeLayout main_page;
    private LinearLayout loading_page;

    private AtSwipeRefreshLayout SwipeRefresh_userinfo;
    private Button edit_resyme_btn;//编辑、收藏按钮
    private TextView user_base_info;
    private TextView resume_phone;
    private TextView resume_address;
    private TextView resume_email;
    private TextView resume_birthday;
    private TextView resume_idcard;
    private TextView resume_intro;
    private TextView resume_work_type;

    private LinearLayout my_work_history;

    private Context context;
    private ClientInfoData userDate;//用户资料

    /**
     * Holds one row holder per work-experience entry, indexed by the entry's position; UPDATA_INFO
     * appends placeholders so that addOneWorkHistory can index into it.
     */
    private ArrayList<WorkHistoryAddViewData> work_history_list = new ArrayList<>();

    private LinearLayout close_this_page;

    private Button edit_statistics_btn;
    private RelativeLayout work_menu_lay;

    private Button agree_btn;//同意、处理按钮
    private Button turn_down_btn;//拒绝按钮

    /**
     * True when another user's resume is shown; this switches the request body, the role of
     * edit_resyme_btn, the close behaviour and the button setup in INIT_BTN.
     */
    private boolean isWatch = false;
    /**
     * Starts at -1 and is then replaced by the "watchState" extra (0 when the bundle lacks that
     * key), by a code the server accepted, or by the first time-line status from GetApplyInfo.
     */
    private int watchState = -1;
    private String watchUserID = "";
    private String hiringId = "", applyId = "";
    /**
     * Each map carries "state_name", "state_code" and "action"; entry 0 drives agree_btn and entry
     * 1 drives turn_down_btn, and INIT_BTN rebuilds the list from watchState and isME.
     */
    private ArrayList<HashMap<String, String>> operationBtn = new ArrayList<>();
    private ArrayList<CollectPeopleData> collect_list_data = new ArrayList<>();
    /**
     * The favorites entry that matches watchUserID; add_collect uses its collect id, not the user
     * id, when it removes the favorite.
     */
    private CollectPeopleData thisCollect = null;
    private boolean isCollect = false;//是否已收藏该人
    boolean isME = false;//是否是我自己指派的状态
    /**
     * score holds the rating times ten as text and evaluate_count holds the rating count; both
     * stay "0" until GetMemberInfo succeeds and are passed to the statistics page.
     */
    private String score = "0", evaluate_count = "0";
    private ImageView user_face;//头像
    private DialogDoubleBtn delect_dialog;//选择对话框

    /**
     * 0 and 2 both show the loading page, and 1 shows the content page; the handler reads this
     * field when CHANGE_STATE is handled.
     */
    private int loadState = 0;//默认加载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);

        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_my_resume);
        Bundle bundle = getIntent().getExtras();
        try {
            if (bundle != null) {
                // A missing key yields false for getBoolean, 0 for getInt and null for getString;
                // the nulls are changed to empty strings below.
                isWatch = bundle.getBoolean("isWatch");
                watchUserID = bundle.getString("watchUserID");
                watchState = bundle.getInt("watchState");
            } else {
                watchUserID = "";
                isWatch = false;
            }
        } catch (Exception e) {
            watchUserID = "";
            isWatch = false;
            e.printStackTrace();
        }

        try {
            if (bundle != null) {
                hiringId = bundle.getString("hiringId");
                // The key is "applyID", spelled with a capital D, unlike the "apply_id" field sent
                // to the server.
                applyId = bundle.getString("applyID");
            } else {
                hiringId = "";
                applyId = "";
            }
        } catch (Exception e) {
            hiringId = "";
            applyId = "";
            e.printStackTrace();
        }

        // Empty strings instead of null let the later equals calls and JSON puts run without null
        // checks.
        if (applyId == null) {
            applyId = "";
        }
        if (hiringId == null) {
            hiringId = "";
        }

        if (watchUserID == null) {
            watchUserID = "";
        }

        FindId();
    }

    /**
     * 绑定控件
     */
    private void FindId() {
        edit_statistics_btn = findViewById(R.id.edit_statistics_btn);
        loading_page = findViewById(R.id.loading_page);
        main_page = findViewById(R.id.main_page);
        // Shows the loading page until the first GetMemberInfo response changes loadState to 1.
        changeLoadState(0);

        SwipeRefresh_userinfo = findViewById(R.id.SwipeRefresh_userinfo);
        SwipeRefresh_userinfo.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        work_menu_lay = findViewById(R.id.work_menu_lay);

        agree_btn = findViewById(R.id.agree_btn);
        turn_down_btn = findViewById(R.id.turn_down_btn);

        close_this_page = findViewById(R.id.close_this_page);
        my_work_history = findViewById(R.id.my_work_history);

        user_face = findViewById(R.id.user_face);
        edit_resyme_btn = findViewById(R.id.edit_resyme_btn);
        user_base_info = findViewById(R.id.user_base_info);
        resume_phone = findViewById(R.id.resume_phone);
        resume_address = findViewById(R.id.resume_address);
        resume_email = findViewById(R.id.resume_email);
        resume_birthday = findViewById(R.id.resume_birthday);
        resume_idcard = findViewById(R.id.resume_idcard);
        resume_intro = findViewById(R.id.resume_intro);
        resume_work_type = findViewById(R.id.resume_work_type);
        edit_resyme_btn.setBackgroundResource(R.mipmap.editpen_img_tag);

        // Status code 3 hides agree_btn at first; INIT_BTN later sets both buttons' visibility
        // from operationBtn.
        if (watchState == 3) {
            agree_btn.setVisibility(View.GONE);
        }

        // InitData runs before the listeners are attached, but its result arrives later through
        // the handler.
        InitData();//初始化数据

        onListener();//监听事件
    }

    /**
     * The handler reads loadState only when it handles CHANGE_STATE, so if two calls are queued,
     * both messages apply the value set last.
     */
    private void changeLoadState(int state) {
        loadState = state;
        handler.sendEmptyMessage(CHANGE_STATE);
    }

    /**
     * 监听事件
     */
    private void onListener() {

        // Opens the statistics page for the watched user or for the signed-in user, with the
        // latest score and rating count.
        edit_statistics_btn.setOnClickListener(v -> {

            Intent intent1 = new Intent();
            intent1.setClass(context, ActivityStatistics.class);

            Bundle bundle1 = new Bundle();
            if (isWatch) {
                bundle1.putString("user_id", watchUserID);
            } else {
                bundle1.putString("user_id", LTYApplication.userData.getUser_ID());
            }
            bundle1.putBoolean("isCompany", false);

            bundle1.putString("score", score);
            bundle1.putString("evaluate_count", evaluate_count);

            intent1.putExtras(bundle1);
            startActivity(intent1);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });

        // Three cases: state code "1" with no applyId asks the user to pick one of their own jobs
        // and send an invitation; the evaluate label opens JobEvaluateActivity for applyId; any
        // other label asks for confirmation and then calls applyStateChange.
        agree_btn.setOnClickListener(view -> {
            if ("1".equals(operationBtn.get(0).get("state_code")) && applyId.equals("")) {
                // delect_dialog is replaced on each click, and the callback dismisses it through
                // the field, so the callback closes the dialog created most recently.
                delect_dialog = new DialogDoubleBtn(context, btnStr -> {
                    if (btnStr.equals("确认")) {
                        Intent intent1 = new Intent();
                        intent1.setClass(context, RecruitmentManagerActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("title", "选择邀请工作");
                        bundle1.putString("user_id", watchUserID);
                        bundle1.putString("user_name", userDate.getUserName());
                        intent1.putExtras(bundle1);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        startActivity(intent1);
                    } else if (btnStr.equals("取消")) {
                        Log.e("", "取消");
                    }
                    // Dismiss runs for both buttons, so the dialog closes whether the user
                    // confirmed or cancelled.
                    delect_dialog.dismiss();
                });
                delect_dialog.setCanceledOnTouchOutside(true);
                delect_dialog.show();
                delect_dialog.setText("向该用户发送一个工作邀请，您需要先选择一个您已发布的工作！");
            } else if ("立即评价".equals(operationBtn.get(0).get("state_name"))) {
                Intent intent = new Intent();
                intent.setClass(context, JobEvaluateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id", applyId);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                String tipsStr = "确认" + operationBtn.get(0).get("state_name") + "？";
                delect_dialog = new DialogDoubleBtn(context, btnStr -> {
                    if (btnStr.equals("确认")) {
                        // Sends entry 0's action and state code for hiringId and applyId; on
                        // success watchState takes the new code right away, and getNowState then
                        // replaces it with the server's time-line status.
                        WorkStateUtils.applyStateChange(context, operationBtn.get(0).get("action"),
                                operationBtn.get(0).get("state_code"), hiringId, applyId, "", json -> {
                                    Log.e("", "ApplyStart:" + json.toString());
                                    if (json.optString("state").equals("true")) {
                                        watchState = Integer.parseInt(operationBtn.get(0).get("state_code"));
                                        getNowState();
                                        // The toast goes through the handler because this callback
                                        // may not run on the main thread, and Toast is shown from
                                        // the handler.
                                        handler.sendMessage(ToastHelp.GetHandlerMsg("操作成功", SHOW_TOAST));
                                        // Reloads the profile so that the favorite and state flow
                                        // runs again and the buttons show the new state.
                                        InitData();
                                    } else {
                                        handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                                    }
                                });
                    } else if (btnStr.equals("取消")) {
                        Log.e("", "取消");
                    }
                    delect_dialog.dismiss();
                });
                delect_dialog.setCanceledOnTouchOutside(true);
                delect_dialog.show();
                delect_dialog.setText(tipsStr);
            }
        });
        // Acts only when entry 1's state code is not "1"; otherwise the click does nothing.
        turn_down_btn.setOnClickListener(view -> {
            if (!"1".equals(operationBtn.get(1).get("state_code"))) {
                String tipsStr = "确认" + operationBtn.get(1).get("state_name") + "？";
                delect_dialog = new DialogDoubleBtn(context, btnStr -> {
                    if (btnStr.equals("确认")) {
                        WorkStateUtils.applyStateChange(context, operationBtn.get(1).get("action"),
                                operationBtn.get(1).get("state_code"), hiringId, applyId, "", json -> {
                                    Log.e("", "ApplyStart:" + json.toString());
                                    if (json.optString("state").equals("true")) {
                                        handler.sendMessage(ToastHelp.GetHandlerMsg("操作成功", SHOW_TOAST));
                                        // Same sequence as agree_btn, but with the second
                                        // operationBtn entry.
                                        watchState = Integer.parseInt(operationBtn.get(1).get("state_code"));

                                        getNowState();
                                        InitData();
                                    } else {
                                        handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                                    }
                                });
                    } else if (btnStr.equals("取消")) {
                        Log.e("", "取消");
                    }
                    delect_dialog.dismiss();
                });
                delect_dialog.setCanceledOnTouchOutside(true);
                delect_dialog.show();
                delect_dialog.setText(tipsStr);
            }
        });

        // A pull-to-refresh reloads the profile, and CLOSE_DIALOG stops the spinner when the
        // response arrives.
        SwipeRefresh_userinfo.setOnRefreshListener(this::InitData);

        // For a watched user this toggles the favorite; for the user's own resume it opens the
        // editor and closes this page.
        edit_resyme_btn.setOnClickListener(view -> {
            if (isWatch) {
                add_collect(watchUserID);
            } else {
                Intent intent1 = new Intent();
                intent1.setClass(context, IntroductionEditActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        // Same behaviour as the back key: a watched page just closes, and the user's own page goes
        // back to MainActivity.
        close_this_page.setOnClickListener(view -> {
            if (isWatch) {
                finish();
            } else {
                Intent intent1 = new Intent();
                intent1.setClass(context, MainActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

    }

    /**
     * 获取用户资料
     */

    private void InitData() {
        // The body is JSON encrypted with bDes_Key; user_id is added only for a watched user, and
        // without it the request uses only the token and device id.
        String str_data = "";
        try {
            if (isWatch) {
                str_data = new JSONObject().put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("user_id", watchUserID).toString();
            } else {
                str_data = new JSONObject().put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id()).toString();
            }
            str_data = DESHelp.enCodeECB(LTYApplication.bDes_Key, str_data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is sent through HttpDispose.yyHttpPost, and the reply arrives in httpReturn
        // below.
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "GetMemberInfo",
                str_data, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpProgress(int progress) {
                    }

                    @Override
                    public void httpReturn(JSONObject json) {
                        // This has its own try so that a missing data object or a rating that is
                        // not a number leaves score unchanged and does not stop the state check;
                        // for example, rating "4.5" gives 45.0 and score "45.0".
                        try {
                            score = ((Float.parseFloat(json.optJSONObject("data").optString("rating", "0"))) * 10) + "";
                            evaluate_count = json.optJSONObject("data").optString("rating_count", "0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 返回正常读取
                        if (json.optString("state").equals("true")) {
                            try {
                                // userDate is set before any message that reads it, because
                                // UPDATA_INFO reads every field from it.
                                userDate = new ClientInfoData(json.optJSONObject("data"));
                                if (!isWatch) {
                                    try {
                                        JSONObject b_json = json.optJSONObject("data");
                                        // Removes "00:00:00" from the birthday in the response
                                        // data before that object is written back to the cached
                                        // login record.
                                        b_json.put("birthday", b_json.optString("birthday").replace("00:00:00", ""));
                                        // Reads the cached login record, decrypts it with
                                        // mDes_Key, and writes it back only when its state is
                                        // "true", keeping the stored userid and token but
                                        // replacing userdata with the new profile.
                                        String registerJsonSrc = SharedPreferencesHelp.OpenDataString(getApplicationContext(), "User_Login_Info", "Login_Info", "");
                                        String str_register_data = DESHelp.deCodeECB(LTYApplication.mDes_Key, registerJsonSrc);
                                        JSONObject registerJson = new JSONObject(str_register_data);

                                        if (registerJson.optString("state").equals("true")) {
                                            JSONObject registerDataJsonTar = new JSONObject(registerJson.optString("data"));
                                            JSONObject l_json = new JSONObject();
                                            JSONObject userdata_json = new JSONObject();

                                            userdata_json.put("userid", registerDataJsonTar.optString("userid"));
                                            userdata_json.put("token", registerDataJsonTar.optString("token"));
                                            userdata_json.put("userdata", b_json);

                                            l_json.put("state", "true");
                                            l_json.put("data", userdata_json);

                                            SharedPreferencesHelp.saveDataString(context, "User_Login_Info", "Login_Info",
                                                    DESHelp.enCodeECB(LTYApplication.mDes_Key, l_json.toString()));

                                            // Keeps the application-wide user data in line with
                                            // the name that was just loaded.
                                            LTYApplication.userData.setUser_real_name(b_json.optString("real_name"));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Both requests are asynchronous; is_collect sends UPDATA_INFO
                                    // again once the favorites are known, and getNowState sends
                                    // INIT_BTN once the apply state is known.
                                    is_collect();
                                    getNowState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent even if building the data or the cache above threw an
                            // exception, because each failure is caught.
                            handler.sendEmptyMessage(UPDATA_INFO);
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                        }
                        // Always sent, on success or failure, so that a pull-to-refresh spinner
                        // stops.
                        handler.sendEmptyMessage(CLOSE_DIALOG);
                    }
                });
    }

    /**
     * 添加一条工作经历记录
     */
    private void addOneWorkHistory(int num) {
        // Needs work_history_list to have an entry at num and userDate to have a work-experience
        // entry at num; UPDATA_INFO makes sure of both.
        View v = LayoutInflater.from(context).inflate(R.layout.view_show_workhistory, null);
        TextView editText = v.findViewById(R.id.work_history_content);
        TextView textView_title = v.findViewById(R.id.work_history_title);
        Button delect = v.findViewById(R.id.work_history_delect);
        // The title shows the start and end dates with " 00:00:00" removed, for example
        // "2019-03-01 00:00:00" becomes "2019-03-01".
        textView_title.setText("工作经历("
                + ((WorkExperienceData) userDate.getWorkExper().get(num)).getHistoryStatdate().replace(" 00:00:00", "")
                + " 到 "
                + ((WorkExperienceData) userDate.getWorkExper().get(num)).getHistoryEnddate().replace(" 00:00:00", "")
                + ")");
        editText.setText(((WorkExperienceData) userDate.getWorkExper().get(num)).getHistoryContent());

        // getLineCount is only reliable after layout, so the check waits on the view's queue; text
        // longer than two lines is cut to two lines and the toggle button is shown.
        editText.post(() -> {
            int lines = editText.getLineCount();
            if (lines > 2) {
                editText.setMaxLines(2);
                delect.setVisibility(View.VISIBLE);
            } else {
                delect.setVisibility(View.GONE);
            }
        });

        delect.setOnClickListener(v1 -> {
            // The expand label sets the line limit to 99 and changes the label to collapse; any
            // other label counts as expanded, so the click collapses the text back to two lines.
            if (delect.getText().toString().trim().equals("详情")) {
                editText.setMaxLines(99);
                delect.setText("收起");
            } else {
                editText.setMaxLines(2);
                delect.setText("详情");
            }
        });

        // Tapping anywhere on the row works like the toggle button.
        v.setOnClickListener(view -> {
            if (delect.getText().toString().trim().equals("详情")) {
                editText.setMaxLines(99);
                delect.setText("收起");
            } else {
                editText.setMaxLines(2);
                delect.setText("详情");
            }
        });

        // Stores the row's views in its holder, and the row is then added to the history
        // container.
        work_history_list.get(num).setDelect(delect);
        work_history_list.get(num).setEditText(editText);
        work_history_list.get(num).setTitle(textView_title);
        work_history_list.get(num).setView(v);
        my_work_history.addView(work_history_list.get(num).getView());
    }

    /**
     * 更新已填写信息
     */
    Handler handler = new Handler() {
        // Created as a field while the activity is built on the main thread, so every message runs
        // on that thread and can touch views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_STATE:
                    try {
                        if (loadState == 0) {
                            main_page.setVisibility(View.INVISIBLE);
                            loading_page.setVisibility(View.VISIBLE);
                        } else if (loadState == 1) {
                            main_page.setVisibility(View.VISIBLE);
                            loading_page.setVisibility(View.INVISIBLE);
                        } else if (loadState == 2) {
                            main_page.setVisibility(View.INVISIBLE);
                            loading_page.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows the content page and queues INIT_BTN, then fills each field from userDate.
                case UPDATA_INFO:
                    changeLoadState(1);
                    handler.sendEmptyMessage(INIT_BTN);
                    // Builds "name  |  gender  |  N年工龄"; a part whose value is the text "null" is
                    // left blank, and the separators stay.
                    user_base_info.setText((("null".equals(userDate.getUserName()) ? "" : userDate.getUserName()) + "  |  "
                            + (("null".equals(userDate.getUserGender()) ? "" : userDate.getUserGender()) + "  |  "
                            + ("null".equals(userDate.getUserWorkAge()) ? "" : userDate.getUserWorkAge() + "年工龄"))));
                    resume_phone.setText(userDate.getUserPhone().trim());

                    String addTmp = userDate.getUserAddress().trim();
                    if (StringUtil.isNotEmpty(addTmp) && !"null".equals(addTmp)) {
                        resume_address.setText(addTmp);
                    }

                    String emailTmp = userDate.getUserEmail().trim();
                    if (StringUtil.isNotEmpty(emailTmp) && !"null".equals(emailTmp)) {
                        resume_email.setText(emailTmp);
                    }

                    // Shows only the date part when the value is longer than 14 characters, for
                    // example "1990-01-01 00:00:00" shows as "1990-01-01"; shorter values show
                    // nothing.
                    if (userDate.getUserBirthady().length() > 14) {
                        resume_birthday.setText(userDate.getUserBirthady().subSequence(0, 10));
                    } else {
                        resume_birthday.setText("");
                    }
                    // For 18 or more characters, characters 0 to 11 are kept, "****" replaces 12
                    // to 15, and 16 to 17 follow, so an 18-character number still shows 18
                    // characters; shorter values are shown in full.
                    if (userDate.getUserIdCard().length() > 17) {
                        resume_idcard.setText(userDate.getUserIdCard().subSequence(0, 12) + "****" + userDate.getUserIdCard().subSequence(16, 18));
                    } else {
                        resume_idcard.setText(userDate.getUserIdCard());
                    }

                    String introTmp = userDate.getUserIntro().trim();
                    if (StringUtil.isNotEmpty(introTmp) && !"null".equals(introTmp)) {
                        resume_intro.setText(introTmp);
                    }

                    // Maps each work-type code to a name and joins the names with "、", so two
                    // codes become "nameA、nameB".
                    List list_workType = userDate.getWorkType();
                    if (list_workType == null || list_workType.size() == 0) {
                        resume_work_type.setText("");
                    } else {
                        StringBuilder workTypeStr = new StringBuilder();
                        for (int j = 0; j < list_workType.size(); j++) {
                            workTypeStr.append(DataHelp.queryWorkTypeName((String) list_workType.get(j)));
                            if (j != list_workType.size() - 1) {//分割线
                                workTypeStr.append("、");
                            }
                        }
                        resume_work_type.setText(workTypeStr.toString());
                    }

                    try {
                        // Removes the old rows first so that a refresh does not show them twice;
                        // the placeholder loop must finish before addOneWorkHistory indexes into
                        // the list.
                        my_work_history.removeAllViews();
                        for (int i = 0; i < userDate.getWorkExper().size(); i++) {//添加需要添加的数量
                            work_history_list.add(new WorkHistoryAddViewData(null, null, null, null));
                        }
                        for (int i = 0; i < userDate.getWorkExper().size(); i++) {//添加需要添加的数量
                            addOneWorkHistory(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Loads the avatar only when the value is longer than 6 characters, caching it
                    // under savePathImg plus the MD5 of the image address.
                    if (userDate.getUserFace().length() > 6) {
                        ImageLoader.setRoundImageView(userDate.getUserFace(), user_face,
                                LTYApplication.savePathImg +
                                        DataDispose.getStringMD5(userDate.getUserFace()), null);
                    }

                    break;
                case CLOSE_DIALOG:
                    SwipeRefresh_userinfo.setRefreshing(false);
                    break;
                case INIT_BTN:
                    //编辑完成按钮处理
                    if (isWatch) {
                        if (isCollect) {
                            edit_resyme_btn.setBackgroundResource(R.mipmap.collect_tag_press);
                        } else {
                            edit_resyme_btn.setBackgroundResource(R.mipmap.collect_tag_normal);
                        }

                        operationBtn = WorkStateUtils.getWorkBut(watchState, true, isME);

                        work_menu_lay.setVisibility(View.VISIBLE);

                        agree_btn.setVisibility(View.VISIBLE);
                        turn_down_btn.setVisibility(View.VISIBLE);

                        // One operation shows only agree_btn, two or more show both buttons with
                        // the first two labels, and none hides the whole menu.
                        if (operationBtn.size() > 0) {
                            if (operationBtn.size() == 1) {
                                agree_btn.setVisibility(View.VISIBLE);
                                turn_down_btn.setVisibility(View.GONE);

                                agree_btn.setText(operationBtn.get(0).get("state_name"));
                            } else {
                                agree_btn.setVisibility(View.VISIBLE);
                                turn_down_btn.setVisibility(View.VISIBLE);
                                agree_btn.setText(operationBtn.get(0).get("state_name"));
                                turn_down_btn.setText(operationBtn.get(1).get("state_name"));
                            }
                        } else {
                            work_menu_lay.setVisibility(View.GONE);
                        }
                    } else {//编辑信息
                        edit_resyme_btn.setVisibility(View.VISIBLE);
                        work_menu_lay.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_TOAST:
                    try {
                        // The text comes from the "data" entry of the message's bundle, which
                        // ToastHelp.GetHandlerMsg builds.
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
    public void finish() {
        // Every exit goes through here, including the back key and opening the editor, so
        // MainActivity is always told to refresh.
        Watched.updataPage("MainActivity");
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like close_this_page; after that the event is still passed to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWatch) {
                finish();
            } else {
                Intent intent1 = new Intent();
                intent1.setClass(context, MainActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加收藏
     *
     * @param id 用户id
     */
    private void add_collect(String id) {
        // Already a favorite: FavoritesDelete is sent with thisCollect's collect id. Not yet a
        // favorite: FavoritesAdd is sent with the user id. Type "2" is used in both cases and in
        // is_collect.
        String str_data = "";
        String url = "FavoritesAdd";
        try {
            if (isCollect) {
                str_data = new JSONObject().put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("type", "2")
                        .put("id", thisCollect.getCollectID()).toString();
                url = "FavoritesDelete";
            } else {
                str_data = new JSONObject().put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("type", "2")
                        .put("id", id).toString();
            }
            str_data = DESHelp.enCodeECB(LTYApplication.bDes_Key, str_data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, url,
                str_data, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpProgress(int progress) {
                    }

                    @Override
                    public void httpReturn(JSONObject json) {
                        Log.e("", "FavoritesAdd:" + json.toString());
                        // 返回正常读取
                        if (json.optString("state").equals("true")) {
                            if (isCollect) {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("已取消收藏", SHOW_TOAST));
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("已为您加入收藏，您可点击收藏查看", SHOW_TOAST));
                            }
                            // Reloading runs is_collect again, which resets isCollect and
                            // thisCollect and changes the icon through INIT_BTN.
                            InitData();
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                        }
                    }
                });
    }

    /**
     * 获取收藏列表，并判断该用户是否已收藏
     */
    private void is_collect() {
        // Fetches the user's type-"2" favorites and checks whether watchUserID is among them.
        String strData = "";
        try {
            strData = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("type", "2").toString();
            strData = DESHelp.enCodeECB(LTYApplication.bDes_Key, strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "GetFavoritesList",
                strData, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpProgress(int progress) {
                    }

                    @Override
                    public void httpReturn(JSONObject json) {
                        // Stops the refresh spinner before parsing, whatever the outcome.
                        handler.sendEmptyMessage(CLOSE_DIALOG);
                        Log.e("", "GetFavoritesList:" + json.toString());
                        // 返回正常读取
                        if (json.optString("state").equals("true")) {
                            // The list is replaced only when the call succeeds; after a failure
                            // the previous list is searched again.
                            collect_list_data.clear();
                            for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                                collect_list_data.add(new CollectPeopleData(json.optJSONArray("data").optJSONObject(i)));
                            }
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                        }
                        // isCollect is reset and then found again by matching user ids; when there
                        // are several matches, the last one becomes thisCollect.
                        isCollect = false;
                        for (int i = 0; i < collect_list_data.size(); i++) {
                            if (collect_list_data.get(i).getUserID().equals(watchUserID)) {
                                thisCollect = collect_list_data.get(i);
                                isCollect = true;
                            }
                        }
                        // Renders again, so the favorite icon and the other fields reflect the new
                        // isCollect.
                        handler.sendEmptyMessage(UPDATA_INFO);
                    }
                });
    }

    /**
     * 查看工作状态
     */
    private void getNowState() {
        // Asks for the application given by applyId and takes its newest state from the first
        // time-line entry.
        String strData = "";
        try {
            strData = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("apply_id", applyId).toString();
            strData = DESHelp.enCodeECB(LTYApplication.bDes_Key, strData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main, "GetApplyInfo", strData, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpProgress(int progress) {
                    }

                    @Override
                    public void httpReturn(JSONObject json) {
                        Log.e("", "GetApplyInfo:" + json.toString());
                        if (json.optString("state").equals("true")) {
                            try {
                                // The first time-line status becomes watchState, and isME is true
                                // when the signed-in user caused that entry; getWorkBut uses both
                                // to choose the buttons.
                                watchState = Integer.parseInt(json.optJSONObject("data").optJSONArray("time_line").optJSONObject(0).optString("status"));
                                isME = LTYApplication.userData.getUser_ID().equals(
                                        json.optJSONObject("data").optJSONArray("time_line").optJSONObject(0).optString("trigger_user_id"));

                                // Sent only after both values parse; a missing array or a status
                                // that is not a number is caught, and the previous state is kept.
                                handler.sendEmptyMessage(INIT_BTN);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
