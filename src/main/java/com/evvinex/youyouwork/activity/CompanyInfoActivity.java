/*
 * Shows one company's profile, fetched by company id, and lets the user either edit it or link to
 * it through a verification code. onCreate reads the intent, binds the views, starts the first
 * load and wires the listeners. The server calls (InitData, getCompanyPhone, sendCode) build a
 * DES-encoded JSON payload, post it through HttpDispose, and hand results to the shared handler by
 * message code. The handler then fills the views, stops the refresh spinner, opens the link dialog
 * or shows a throttled toast. Fields such as companyData, ManagerPhone, score and evaluate_count
 * carry state from one response to the next action.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import com.evvinex.youyouwork.activity.statistics_activity.ActivityStatistics;
import com.evvinex.youyouwork.datamodle.CompanyInfoData;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import org.json.JSONObject;

public class CompanyInfoActivity extends Activity {

    /**
     * Message codes for the handler; each HTTP callback picks one and handleMessage switches on
     * it, so the values must stay distinct.
     */
    private final int UPDATE_PAGE = 1;
    private final int CLOSE_SWIP = 2;
    private final int CONTACT = 3;
    private final int SHOW_TOAST = 0x9f;

    private LinearLayout close_this_page;
    private RelativeLayout top_right_view;
    private AtSwipeRefreshLayout swipeRefreshLayout;
    private Button show_statistics_btn;

    private TextView binding_tv;
    private ImageView edit_img;

    private LoadingDialog loading_dialog;

    private TextView group_name;
    private TextView group_type;
    private TextView group_telephone;
    private TextView group_company_code;
    private TextView group_manager_phone;
    private TextView group_address;
    private TextView group_intro;

    /**
     * Stays null until a load succeeds with a non-empty data array; sendCode falls back to
     * company_id while it is null.
     */
    private CompanyInfoData companyData;
    private Activity activity;

    /**
     * Id returned by SendVerifyCode, passed on as code_id to the code-input screen.
     */
    private String VerifyCodeID;

    /**
     * Defaults to "" so that the length check in onCreate still works when the intent has no
     * extras.
     */
    String company_id = "";
    /**
     * True means the page is opened for linking to the company; false means for editing it. It is
     * read only from the first intent, so onNewIntent leaves it unchanged.
     */
    private boolean open_type = false;

    /**
     * Rating times ten and the rating count, both kept as strings; they stay "0" until a load
     * answers and are forwarded to the statistics screen.
     */
    private String score = "0";
    private String evaluate_count = "0";

    /**
     * Set by the last GetCompanyManagerPhone reply and read by the dialog and by sendCode.
     */
    private boolean phoneIsEmpty = false;
    private String ManagerPhone = "";

    private DialogDoubleBtn doubleBtnDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_group_info);

        // A missing extras bundle throws here; the catch leaves company_id as "" and open_type
        // false.
        try {
            company_id = this.getIntent().getExtras().getString("company_id", "");
            open_type = this.getIntent().getExtras().getBoolean("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any id shorter than five characters, including the empty default, is treated as no data:
        // a toast is queued and the activity finishes.
        if (company_id.length() < 5) {
            handler.sendMessage(ToastHelp.GetHandlerMsg("没有查找到相关的数据!", SHOW_TOAST));
            this.finish();
        }

        // FindId must run after setContentView and after open_type is read, because it sets
        // visibility by open_type; onListener needs the views FindId has bound.
        FindId();
        InitData();
        onListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the page only when it carries a non-empty id; otherwise the current
        // company stays shown.
        String newId = intent.getExtras().getString("company_id");
        if (StringUtil.isNotEmpty(newId)) {
            company_id = newId;
            InitData();
        }
    }

    private void FindId() {
        show_statistics_btn = (Button) findViewById(R.id.show_statistics_btn);

        swipeRefreshLayout = (AtSwipeRefreshLayout) findViewById(R.id.SwipeRefresh_company_info);
        //设置下拉刷新时的颜色值
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        top_right_view = (RelativeLayout) findViewById(R.id.top_right_view);
        edit_img = (ImageView) findViewById(R.id.edit_img);
        binding_tv = (TextView) findViewById(R.id.binding_tv);
        group_name = (TextView) findViewById(R.id.group_name);
        group_type = (TextView) findViewById(R.id.group_type);
        group_telephone = (TextView) findViewById(R.id.group_telephone);
        group_company_code = (TextView) findViewById(R.id.group_company_code);
        group_manager_phone = (TextView) findViewById(R.id.group_manager_phone);
        group_address = (TextView) findViewById(R.id.group_address);
        group_intro = (TextView) findViewById(R.id.group_intro);

        // Both action views start hidden, and then exactly one of them is shown, chosen by
        // open_type; the top-right container is visible in either case.
        edit_img.setVisibility(View.GONE);
        binding_tv.setVisibility(View.GONE);
        top_right_view.setVisibility(View.INVISIBLE);
        if (open_type) {
            //open_type 为 true 时只能绑定
            binding_tv.setVisibility(View.VISIBLE);
            top_right_view.setVisibility(View.VISIBLE);
        } else {
            //否则可以编辑
            edit_img.setVisibility(View.VISIBLE);
            top_right_view.setVisibility(View.VISIBLE);
        }
    }


    private void onListener() {
        // Opens the statistics screen for this company with the score and count from the last
        // load, or "0" if none has arrived yet.
        show_statistics_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ActivityStatistics.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", company_id);
                bundle.putBoolean("isCompany", true);                   //表示这是公司的
                bundle.putString("score", score);
                bundle.putString("evaluate_count", evaluate_count);
                intent.putExtras(bundle);
                CompanyInfoActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        // Pull-to-refresh simply repeats the full load; the spinner is stopped by the CLOSE_SWIP
        // message once the response arrives.
        swipeRefreshLayout.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In link mode this starts the chain getCompanyPhone, then the CONTACT dialog, then
        // sendCode, then ActivityInputCode; in edit mode it opens the editor for company_id.
        top_right_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open_type) {
                    getCompanyPhone();
                } else {
                    try {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("company_id", company_id);
                        intent.putExtras(bundle);
                        intent.setClass(activity, EditCompanyInfoActivity.class);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        activity.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * 获取Company的管理员手机号
     */
    private void getCompanyPhone() {
        // temp stays "" if building or encoding the payload throws, and the post is still sent
        // with it.
        String temp = "";
        try {
            temp = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", company_id)
                    .toString();
            temp = DESHelp.enCodeECB(LTYApplication.bDes_Key, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same envelope as the other calls: token, device id and a key field, DES-encoded with the
        // application key and posted to the named action.
        new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                "GetCompanyManagerPhone", temp, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject jsonObject) {
                        Log.e("", "GetCompanyManagerPhone:" + jsonObject.toString());
                        // A failed reply clears ManagerPhone, so the dialog then shows the
                        // no-manager-phone text instead of offering to send a code.
                        if (jsonObject.optBoolean("state")) {
                            ManagerPhone = jsonObject.optJSONObject("data").optString("phone");
                        } else {
                            ManagerPhone = "";
                        }
                        handler.sendEmptyMessage(CONTACT);
                    }

                    @Override
                    public void httpProgress(int currPos) {
                    }
                });
    }

    /**
     * Every server callback reports here through a message code, so all view, dialog and toast
     * work happens in handleMessage.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    // Each field is written only when the value is non-empty and is not the
                    // literal text "null"; otherwise the layout's own text stays.
                    if (companyData.getCompanyName().length() > 0 && !companyData.getCompanyName().equals("null")) {//公司名称
                        group_name.setText(companyData.getCompanyName());
                    }
                    //工种
                    if (StringUtil.isNotEmpty(companyData.getCompanyType()) && !"null".equals(companyData.getCompanyType())) {
                        // The company type is stored as a code and shown by the name
                        // DataHelp.queryWorkTypeName gives for it.
                        group_type.setText(DataHelp.queryWorkTypeName(companyData.getCompanyType()));
                    }
                    if (companyData.getCompanyTel().length() > 0 && !companyData.getCompanyTel().equals("null")) {//公司电话
                        group_telephone.setText(companyData.getCompanyTel());
                    }
                    if (companyData.getCompanyCode().length() > 0 && !companyData.getCompanyCode().equals("null")) {//统一社会信用代码
                        group_company_code.setText(companyData.getCompanyCode());
                    }
                    if (companyData.getCompanyManagerPhone().length() > 0 && !companyData.getCompanyManagerPhone().equals("null")) {//管理员电话
                        group_manager_phone.setText(companyData.getCompanyManagerPhone());
                    }
                    if (companyData.getCompanyAddress().length() > 0 && !companyData.getCompanyAddress().equals("null")) {//公司地址
                        group_address.setText(companyData.getCompanyAddress());
                    }
                    if (StringUtil.isNotEmptyNull(companyData.getCompanyIntroduction())) {//公司简介
                        group_intro.setText(companyData.getCompanyIntroduction());
                    }

                    break;
                case CLOSE_SWIP:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case CONTACT:
                    //显示联系管理员的对话框
                    phoneIsEmpty = ManagerPhone.length() < 10;
                    String str = phoneIsEmpty ? "该单位没有设置管理员电话，请与客服联系。"
                            : "确认关联该单位吗？(我们将向管理员电话:" + ManagerPhone + "发送一条验证短信)";
                    /**
                     * 选择关联公司的对话框
                     */
                    doubleBtnDialog = new DialogDoubleBtn(activity, new DialogDoubleBtn.DialogClick() {
                        @Override
                        public void Click(String mClickType) {
                            // "确认" sends the code only when a usable phone exists, so confirming
                            // the no-phone text just closes the dialog, as "取消" does.
                            if (mClickType.equals("确认")) {
                                if (!phoneIsEmpty) {
                                    sendCode();                 //发送验证码
                                }
                            } else if (mClickType.equals("取消")) {
                                Log.e("", "取消");
                            }
                            doubleBtnDialog.dismiss();
                        }
                    });
                    doubleBtnDialog.setCanceledOnTouchOutside(true);
                    doubleBtnDialog.show();
                    // The text is set after show(), once the dialog has been displayed.
                    doubleBtnDialog.setText(str);
                    break;
                case SHOW_TOAST:
                    try {
                        // ToastTime is shared through LTYApplication, so any toast within 1500 ms
                        // of the last one shown is dropped; for example, a second message 800 ms
                        // later never appears.
                        if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                            Toast.makeText(activity, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void InitData() {
        // A new blocking loading dialog is made for each call, including every pull-to-refresh; it
        // is dismissed at the end of the response handling.
        loading_dialog = new LoadingDialog(activity);
        loading_dialog.setCanceledOnTouchOutside(false);
        loading_dialog.show();
        loading_dialog.setText("加载中...");
        String temp = "";
        try {
            temp = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", company_id)
                    .toString();
            temp = DESHelp.enCodeECB(LTYApplication.bDes_Key, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                "GetComnanyInfo", temp, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject jsonObject) {
                        // The spinner is stopped first, so it ends whether or not the data is
                        // usable.
                        handler.sendEmptyMessage(CLOSE_SWIP);
                        Log.e("", "GetComnanyInfo:" + jsonObject.toString());
                        try {
                            // The rating is parsed as a float and scaled by ten; "4.5" gives
                            // 45.0f, stored as "45.0". A missing array or text that is not a
                            // number falls to the catch and gives "0.0".
                            score = "" + Float.valueOf(jsonObject.optJSONArray("data").optJSONObject(0).optString("rating", "0")) * 10;
                        } catch (Exception e) {
                            score = "" + Float.valueOf("0") * 10;
                        }

                        try {
                            // A missing data array throws inside the chain, and the catch resets
                            // the count to "0".
                            evaluate_count = jsonObject.optJSONArray("data").optJSONObject(0).optString("rating_count", "0");
                        } catch (Exception e) {
                            evaluate_count = "0";
                        }

                        // state is compared as text here, while getCompanyPhone reads it with
                        // optBoolean.
                        if (jsonObject.optString("state").equals("true")) {
                            // The JSON text of the data array must be longer than ten characters;
                            // an empty array, "[]" with a length of two, is reported as no data.
                            if ((jsonObject.optJSONArray("data") != null) && (jsonObject.optString("data").length() > 10)) {
                                companyData = new CompanyInfoData(jsonObject.optJSONArray("data").optJSONObject(0));
                                handler.sendEmptyMessage(UPDATE_PAGE);
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("没有查找到相关的数据!", SHOW_TOAST));
                            }
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"), SHOW_TOAST));
                        }
                        // It is reached on every branch, so the loading dialog is always dismissed
                        // once a response has been handled.
                        loading_dialog.dismiss();
                    }

                    @Override
                    public void httpProgress(int currPos) {
                    }
                });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Asks the server to text a verification code to ManagerPhone; it is called only from the
        // dialog, after phoneIsEmpty was found false.
        String temp = "";
        try {
            temp = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("phone", ManagerPhone)
                    .toString();
            temp = DESHelp.enCodeECB(LTYApplication.bDes_Key, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key,
                LTYApplication.ipAdd_Main,
                "SendVerifyCode", temp, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject jsonObject) {
                        Log.e("", "SendVerifyCode:" + jsonObject.toString());
                        // On success the returned id and the phone are passed to
                        // ActivityInputCode, where the user enters the code.
                        if (jsonObject.optString("state").equals("true")) {
                            VerifyCodeID = jsonObject.optString("data");
                            Intent intent = new Intent();
                            intent.setClass(activity, ActivityInputCode.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("code_id", VerifyCodeID);
                            bundle.putString("manage_phone", ManagerPhone);
                            // The loaded company's own id is preferred; company_id is used only
                            // when nothing has loaded yet.
                            bundle.putString("company_id", companyData != null ? companyData.getCompanyId() : company_id);
                            intent.putExtras(bundle);
                            CompanyInfoActivity.this.startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            handler.sendMessage(ToastHelp.GetHandlerMsg("已成功发送验证码", SHOW_TOAST));
                        } else {
                            // A server message containing that code is replaced by a fixed notice
                            // that the phone's daily SMS limit has been reached; any other failure
                            // shows the server's own message.
                            if (jsonObject.optString("message").contains("160040")) {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("该手机号今天短信发送次数已达上限！", SHOW_TOAST));
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"), SHOW_TOAST));
                            }
                        }
                    }

                    @Override
                    public void httpProgress(int currPos) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the page explicitly, and then the key is still passed to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }
}
