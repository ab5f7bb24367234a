/*
 * Lets the user edit a job agreement, or publish a new hiring post when the bundle flag is_hiring
 * is set, across two stacked pages that are shown one at a time. The set_salary_type button drives
 * the flow by its own label: the first press swaps to the second page, and the second press
 * validates and submits. Every selection helper writes into requestAgreementInfo and restyles its
 * row of options, and the submit step reads that object back. Images live in img_path as string
 * maps; they are picked from the gallery, resized and saved on a worker thread, and uploaded.
 * Upload callbacks mark each entry finished with progress "101", and submission is refused while
 * any entry lacks that mark. Editing goes through the presenter and returns through
 * onAgreementInfoResult and onUploadAgreementInfoResult, while hiring posts go straight to
 * "AddHiringInfo" and report back through the handler.
 */
package com.evvinex.youyouwork.activity.change_agreement;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityAttendSetting;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.adapter.GridUploadImgAdapter;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.base.MenuBar;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.UserAuthUtils;
import com.evvinex.youyouwork.help.overyWatchHelp.OWatchCode;
import com.evvinex.youyouwork.help.overyWatchHelp.OWatchUtils;
import com.evvinex.youyouwork.javabean.AgreementInfo;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.arraydispose.ArrayDispose;
import com.evvinex.yoyolib.dialogdispose.AttributeChooseDialog;
import com.evvinex.yoyolib.lib.help.BitmapDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//修改协议
@ContentView(R.layout.chanage_agreement_activity)
public class ChangeAgreementActivity extends BaseActivity implements ChangeAgreementContract.View {
    /**
     * Only setPresenter assigns this field, and initData calls presenter.initData right after
     * constructing ChangeAgreementPresenter with this view, so that construction has to end in
     * setPresenter or the next line fails on null.
     */
    private ChangeAgreementContract.Presenter presenter;
    @ViewInject(R.id.title_bar)
    private MenuBar title_bar;

    /**
     * Only one of edit_page_1 and edit_page_2 is visible at a time: initView shows page 1, the
     * set_salary_type button moves to page 2, and the title bar or back_change_agreement returns
     * to page 1.
     */
    @ViewInject(R.id.edit_page_1)
    private LinearLayout edit_page_1;
    @ViewInject(R.id.edit_page_2)
    private LinearLayout edit_page_2;
    /**
     * initData hides this view, but its listener still resets the screen to page 1 in the same way
     * as the title bar.
     */
    @ViewInject(R.id.back_change_agreement)
    private TextView back_change_agreement;
    @ViewInject(R.id.salary_intro)
    private TextView salary_intro;

    @ViewInject(R.id.agreement_work_position)
    private EditText agreement_work_position;
    /**
     * Tapping this label hides it and shows choose_date_lay. changeChooseDate writes the chosen
     * option's text back here and collapses the list again.
     */
    @ViewInject(R.id.agreement_work_date)
    private TextView agreement_work_date;
    @ViewInject(R.id.choose_date_img1)
    private ImageView choose_date_img1;
    @ViewInject(R.id.choose_date_lay1)
    private LinearLayout choose_date_lay1;
    @ViewInject(R.id.choose_date_img3)
    private ImageView choose_date_img3;
    @ViewInject(R.id.choose_date_lay3)
    private LinearLayout choose_date_lay3;
    @ViewInject(R.id.choose_date_tv1)
    private TextView choose_date_tv1;
    @ViewInject(R.id.choose_date_tv3)
    private TextView choose_date_tv3;
    @ViewInject(R.id.choose_date_img2)
    private ImageView choose_date_img2;
    @ViewInject(R.id.choose_date_lay2)
    private LinearLayout choose_date_lay2;
    @ViewInject(R.id.choose_date_tv2)
    private TextView choose_date_tv2;
    @ViewInject(R.id.choose_date_lay)
    private LinearLayout choose_date_lay;

    @ViewInject(R.id.need_attend_img)
    private ImageView need_attend_img;
    /**
     * Visible only while attendance is required (changeAttendType case 1). Tapping it reopens the
     * attendance rule screen with the current rule_id.
     */
    @ViewInject(R.id.set_attend_rang)
    private LinearLayout set_attend_rang;
    @ViewInject(R.id.need_attend_tv)
    private TextView need_attend_tv;
    @ViewInject(R.id.need_attend_lay)
    private LinearLayout need_attend_lay;
    @ViewInject(R.id.unneed_attend_img)
    private ImageView unneed_attend_img;
    @ViewInject(R.id.unneed_attend_tv)
    private TextView unneed_attend_tv;
    @ViewInject(R.id.unneed_attend_lay)
    private LinearLayout unneed_attend_lay;

    @ViewInject(R.id.salary_hours_img)
    private ImageView salary_hours_img;
    @ViewInject(R.id.salary_hours_lay)
    private LinearLayout salary_hours_lay;
    @ViewInject(R.id.salary_hours_tv)
    private TextView salary_hours_tv;
    @ViewInject(R.id.salary_month_img)
    private ImageView salary_month_img;
    @ViewInject(R.id.salary_month_lay)
    private LinearLayout salary_month_lay;
    @ViewInject(R.id.salary_month_tv)
    private TextView salary_month_tv;
    @ViewInject(R.id.salary_all_img)
    private ImageView salary_all_img;
    @ViewInject(R.id.salary_all_lay)
    private LinearLayout salary_all_lay;
    @ViewInject(R.id.salary_all_tv)
    private TextView salary_all_tv;
    @ViewInject(R.id.salary_day_img)
    private ImageView salary_day_img;
    @ViewInject(R.id.salary_day_tv)
    private TextView salary_day_tv;
    @ViewInject(R.id.salary_day_lay)
    private LinearLayout salary_day_lay;
    /**
     * Parsed with Integer.parseInt on submit. An empty or blank field is rejected with a toast
     * before parsing.
     */
    @ViewInject(R.id.pay_salary_money)
    private EditText pay_salary_money;
    @ViewInject(R.id.agreement_work_attribute)
    private TextView agreement_work_attribute;
    /**
     * Its label doubles as the page state: "设置结算方式" means page 1 is showing, and "发布工作" means page
     * 2 is showing and the next press submits.
     */
    @ViewInject(R.id.set_salary_type)
    private Button set_salary_type;
    @ViewInject(R.id.agreement_img_grid)
    private GridView agreement_img_grid;
    @ViewInject(R.id.agreement_work_content)
    private EditText agreement_work_content;

    /**
     * Rebuilt only in initData. Later list changes reach it through handler messages that call
     * setData(img_path).
     */
    private GridUploadImgAdapter adapter;
    /**
     * 动态加载完图片数据
     */
    public static final int UPDATE_ADAPTER = 1;
    /**
     * 打开图库
     */
    public static final int REQUEST_CODE_PHOTO = 113;

    /**
     * Collects the values being edited. It must exist before changeAttendType(0, false) runs in
     * initView, because every change* helper writes into it.
     */
    private AgreementInfo requestAgreementInfo;
    /**
     * The agreement as loaded from the server. It stays null until onAgreementInfoResult succeeds,
     * and the edit submit path refuses to send while it is null.
     */
    private AgreementInfo agreementinfo;
    /**
     * Read from the bundle with "0" as the default. It is used to load the agreement and is passed
     * on to JobDetailActivity after a successful edit.
     */
    private String apply_id = "";
    /**
     * When true, the next tap on the "need attendance" option opens the attendance rule screen
     * automatically. The tap clears it, and returning to page 1 sets it back to true.
     */
    private boolean firstClickAttend = true;
    private AttributeChooseDialog attributeDialog;
    /**
     * Only img_path gets an initial list; attribute_list is filled in initData. Each img_path map
     * holds path_SD, path_NET, id_NET, progress and id_OFFLINEPAY. The entry whose path_SD is
     * "add_img" is the add button, and progress "101" marks a finished upload.
     */
    private ArrayList<HashMap<String, String>> attribute_list,img_path = new ArrayList<>();
    private String choose_img_path;
    LoadingDialog loading_dialog;
    private boolean is_hiring = false;
    /**
     * hiring_str prefills the form in loadData. hiring_json is the base object sent as
     * hiring_info, with its pay and money fields overwritten on submit.
     */
    private String hiring_str = "";
    /**
     * Stays "0" until the attendance rule screen returns result code 934 with a rule_id. It is
     * sent both when reopening that screen and in the hiring contract.
     */
    private String rule_id = "0";
    private String hiring_json = "";
    /**
     * The handler's message code for toasts. ToastHelp.GetHandlerMsg builds the message, and the
     * handler reads the text under the bundle key "data".
     */
    final private int SHOW_TOAST = 159;
    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        // View injection has to run before the visibility calls below, because every @ViewInject
        // field is null until it does.
        x.view().inject(activity);
        edit_page_2.setVisibility(View.GONE);
        edit_page_1.setVisibility(View.VISIBLE);
        // Created before changeAttendType, which calls setAttended on it.
        requestAgreementInfo = new AgreementInfo();
        changeAttendType(0, false);
    }

    @Override
    protected void initData(Bundle bundle) {
        new ChangeAgreementPresenter(this);
        presenter.initData(activity, bundle);
        // The hiring extras are read only when is_hiring is true, so hiring_json and hiring_str
        // stay "" on the edit path.
        apply_id = bundle.getString("apply_id", "0");
        is_hiring = bundle.getBoolean("is_hiring", false);
        if (is_hiring) {
            hiring_json = bundle.getString("hiring_json", "{}");
            hiring_str = bundle.getString("hiring_data", "{}");
        }
        // Dictionary entries carry "attribute_id" and an "ischoose" flag. changeAttributeType and
        // the attribute dialog both depend on these keys.
        attribute_list = YoyoDictDispose.getAttributeList(activity, "1");
        back_change_agreement.setVisibility(View.GONE);
        // Seeds the grid with just the add-button entry, so an empty grid still offers a way to
        // pick an image.
        HashMap<String, String> hm = new HashMap<>();
        hm.put("path_SD", "add_img");
        hm.put("path_NET", "");
        hm.put("id_NET", "");
        hm.put("progress", "0");
        hm.put("id_OFFLINEPAY", "0");
        img_path.add(hm);
        // Grid callback: "add_img" opens the gallery, and "delect" removes the entry at position
        // and re-appends the add-button entry if none is left. Example: six images with no add
        // button, delete one, leaving five images plus a new add button.
        adapter = new GridUploadImgAdapter(context, img_path,false, (position, text) -> {
            if(text.equals("add_img")){
                // The picked image comes back through onActivityResult under REQUEST_CODE_PHOTO.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
            }else if(text.equals("delect")){
                img_path.remove(position);
                boolean has_add = false;
                for (int i = 0; i < img_path.size(); i++) {
                    if("add_img".equals(img_path.get(i).get("path_SD"))){
                        has_add = true;
                        break;
                    }
                }
                if(!has_add){
                    HashMap<String, String> hm1 = new HashMap<>();
                    hm1.put("path_SD", "add_img");
                    hm1.put("path_NET", "");
                    hm1.put("id_NET", "");
                    hm1.put("progress", "0");
                    hm1.put("id_OFFLINEPAY", "0");
                    img_path.add(hm1);
                }
                // The refresh goes through the handler so that adapter.setData runs on the main
                // thread.
                handler.sendEmptyMessage(UPDATE_ADAPTER);
            }
        });
        agreement_img_grid.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // presenter.loadData runs on both paths, before the hiring prefill or the agreement
        // request.
        presenter.loadData();
        if (is_hiring) {
            try {
                JSONObject hiring_object = new JSONObject(hiring_str);
                agreement_work_position.setText(hiring_object.optString("address"));
                agreement_work_content.setText(hiring_object.optString("content"));
                pay_salary_money.setText(hiring_object.optString("money"));
                // A missing or "1" date selects salary type 3 and date option 1; any other value
                // selects type 4 and date option 3.
                if(hiring_object.optString("date","1").equals("1")){
                    changeChooseSalary(3);
                    changeChooseDate(1);
                }else{
                    changeChooseSalary(4);
                    changeChooseDate(3);
                }
                // "attribute" is read as a JSON array string. If it is absent, optString gives ""
                // and JSONArray throws, so attributes stay unset while the fields already filled
                // above keep their values.
                JSONArray temp_arr = new JSONArray(hiring_object.optString("attribute"));
                ArrayList<String> attr = new ArrayList<>();
                for (int i = 0; i < temp_arr.length(); i++) {
                    attr.add(temp_arr.opt(i).toString());
                }
                changeAttributeType(attr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The result arrives asynchronously in onAgreementInfoResult, which fills the form and
            // sets agreementinfo.
            presenter.loadAgreementInfo(apply_id);
        }
    }

    @Override
    protected void setListener() {
        // On page 1 this closes the screen. On page 2 it returns to page 1 and restores the button
        // label and title that set_salary_type uses as its state.
        title_bar.setOnClickLLayoutListener(v -> {
            if (edit_page_2.getVisibility() == View.GONE)
                finish();
            else {
                //回到第一界面
                firstClickAttend = true;
                edit_page_1.setVisibility(View.VISIBLE);
                edit_page_2.setVisibility(View.GONE);
                set_salary_type.setText("设置结算方式");
                title_bar.setMenuTitleText("设置协议");
            }

        });
        // apply_id is always "0" here and hiring is true. Request code 933 is matched in
        // onActivityResult to take back a rule_id.
        set_attend_rang.setOnClickListener(v -> {
            Intent it = new Intent();
            it.setClass(activity, ActivityAttendSetting.class);
            Bundle bl = new Bundle();
            bl.putString("apply_id", "0");
            bl.putBoolean("hiring",true);
            bl.putString("rule_id",rule_id);
            it.putExtras(bl);
            activity.startActivityForResult(it, 933);
        });
        agreement_work_date.setOnClickListener(v -> {
            agreement_work_date.setVisibility(View.INVISIBLE);
            choose_date_lay.setVisibility(View.VISIBLE);
        });
        choose_date_lay1.setOnClickListener(v -> {
            changeChooseDate(1);
        });
        choose_date_lay2.setOnClickListener(v -> {
            changeChooseDate(2);
        });
        choose_date_lay3.setOnClickListener(v -> {
            changeChooseDate(3);
        });
        // The dialog edits a deep copy, so cancelling leaves attribute_list untouched. Status 1
        // adopts the edited list. In both cases the chosen ids are recomputed from entries whose
        // "ischoose" is "1".
        agreement_work_attribute.setOnClickListener(v -> {
            attributeDialog = new AttributeChooseDialog(activity);
            attributeDialog.show();
            attributeDialog.setDialogData(ArrayDispose.deepCopyArray(attribute_list));
            attributeDialog.setChooseResult((status, result) -> {
                if (status == 1) {
                    attribute_list = result;
                }
                ArrayList<String> al = new ArrayList<>();
                for (HashMap<String, String> hm : attribute_list) {
                    if ("1".equals(hm.get("ischoose"))) {
                        al.add(hm.get("attribute_id"));
                    }
                }
                changeAttributeType(al);
            });
        });

        need_attend_lay.setOnClickListener(v -> {
            // click=true lets the first tap open the attendance rule screen. Later taps only
            // restyle the option until the screen returns to page 1.
            changeAttendType(1, true);
        });
        unneed_attend_lay.setOnClickListener(v -> {
            changeAttendType(0, true);
        });
        set_salary_type.setOnClickListener(v -> {
            // The first press only switches pages; nothing is validated until the label reads
            // "发布工作".
            if (set_salary_type.getText().toString().equals("设置结算方式")) {
                edit_page_1.setVisibility(View.GONE);
                edit_page_2.setVisibility(View.VISIBLE);
                set_salary_type.setText("发布工作");
                title_bar.setMenuTitleText("设置结算方式");
            } else if (set_salary_type.getText().toString().equals("发布工作")) {
                //查询实名情况
                if (is_hiring) {
                    // The hiring post is built only when the real-name check passes. With isAuth
                    // false the callback does nothing and no message is shown.
                    new UserAuthUtils().UserAuthState(activity, LTYApplication.userData.getUser_ID(), 2, isAuth -> {
                        if (isAuth) {
                            try {
                                String salary = pay_salary_money.getText().toString().trim();
                                if (salary.length() < 1) {
                                    Toast.makeText(activity, "请输入有效金额", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                requestAgreementInfo.setWork_content(agreement_work_content.getText().toString());
                                requestAgreementInfo.setWork_position(agreement_work_position.getText().toString());
                                // A non-numeric amount throws here. The outer catch then swallows
                                // it, and nothing is sent.
                                requestAgreementInfo.setPay_salary(Integer.parseInt(salary));
                                final JSONArray contrapic = new JSONArray();
                                // The add-button entry is skipped, and any other entry not at
                                // "101" aborts the whole publish. Example: progresses "101" and
                                // "45" produce the "still uploading" toast and no request.
                                for (int i = 0; i < img_path.size(); i++) {
                                    // 跳过添加图片的占位项
                                    if ("add_img".equals(img_path.get(i).get("path_SD"))) {
                                        continue;
                                    }
                                    if ("101".equals(img_path.get(i).get("progress"))) {
                                        try {
                                            contrapic.put(
                                                    new JSONObject()
                                                            .put("file_id", img_path.get(i).get("id_NET"))
                                                            .put("file_path", img_path.get(i).get("path_NET"))
                                            );
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(activity, "还有图片正在上传中.请等待", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                // A bad hiring_json throws into the outer catch before any dialog
                                // is shown.
                                JSONObject hiring_object = new JSONObject(hiring_json);
                                JSONObject contract_object = new JSONObject();
                                JSONObject body = new JSONObject();
                                body.put("intro", requestAgreementInfo.getWork_content());
                                body.put("pay_type", requestAgreementInfo.getPay_type());
                                // pics is sent as the array's string form, not as a nested JSON
                                // array.
                                body.put("pics", contrapic.toString());
                                body.put("work_position", requestAgreementInfo.getWork_position());
                                body.put("date_type", requestAgreementInfo.getDate_type());

                                hiring_object.put("pay",Integer.valueOf(salary));
                                hiring_object.put("money",Integer.valueOf(salary));
                                body.put("pay",Integer.valueOf(salary));


                                // The request carries hiring_info, contract_info, rule_id and
                                // need_attend, plus the session fields added next.
                                contract_object.put("hiring_info",hiring_object);
                                contract_object.put("contract_info",body);
                                contract_object.put("rule_id",rule_id);
                                // need_attend mirrors the last changeAttendType call: 0 or 1.
                                contract_object.put("need_attend",need_attend);

                                contract_object
                                        .put("token", LTYApplication.userToken)
                                        .put("account", LTYApplication.userData.getUser_account())
                                        .put("deviceid", LTYApplication.userData.getDevice_id());

                                // Shown before the request and dismissed in httpReturn whether or
                                // not the request succeeded.
                                loading_dialog = new LoadingDialog(activity);
                                loading_dialog.show();
                                loading_dialog.setCanceledOnTouchOutside(false);
                                loading_dialog.setText("发布中...");

                                // The whole contract JSON passes through DESHelp.enCodeECB with
                                // LTYApplication.bDes_Key before posting.
                                String body1 = DESHelp.enCodeECB(LTYApplication.bDes_Key, contract_object.toString());
                                HttpDispose httpDispose = new HttpDispose();
                                httpDispose.yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "AddHiringInfo", body1, false, new HttpLib.httpInterface() {
                                    @Override
                                    public void httpReturn(JSONObject result) {
                                        Log.i("YoYoWork", "new create job,result = " + result.toString());
                                        if (result.optString("state").equals("true")) {
                                            // The success text is routed through the handler,
                                            // which finishes the screen when it sees this exact
                                            // string, so the handler check must change along with
                                            // this text.
                                            handler.sendMessage(ToastHelp.GetHandlerMsg("已为您发布招工信息", SHOW_TOAST));
                                            // Notifies Watched observers of a new recruitment
                                            // using code OWatchCode.NewRecuitmentActivity.
                                            Watched.OveryWatchData(new OWatchUtils().getOWatchmsg(OWatchCode.NewRecuitmentActivity, 1, null));
                                        } else {
                                            handler.sendMessage(ToastHelp.GetHandlerMsg(result.optString("message"), SHOW_TOAST));
                                        }
                                        loading_dialog.dismiss();
                                    }

                                    @Override
                                    public void httpProgress(int progress) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    });
                    // Keeps the edit-agreement branch below from running on the hiring path.
                    return;
                }

                String salary = pay_salary_money.getText().toString().trim();
                if (salary.length() < 1) {
                    Toast.makeText(activity, "请输入有效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // agreementinfo is still null if the load failed or has not returned yet, and its
                // apply_id is needed below.
                if (agreementinfo == null) {
                    Toast.makeText(activity, "对不起，暂时没有查询到您的协议信息！", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestAgreementInfo.setApply_id(agreementinfo.getApply_id());
                requestAgreementInfo.setWork_content(agreement_work_content.getText().toString());
                requestAgreementInfo.setWork_position(agreement_work_position.getText().toString());
                requestAgreementInfo.setPay_salary(Integer.parseInt(salary));
                // The same upload gate as the hiring path: the add-button entry is skipped, and an
                // unfinished image aborts with a toast.
                final JSONArray contrapic = new JSONArray();
                for (int i = 0; i < img_path.size(); i++) {
                    // 跳过添加图片的占位项
                    if ("add_img".equals(img_path.get(i).get("path_SD"))) {
                        continue;
                    }
                    if ("101".equals(img_path.get(i).get("progress"))) {
                        try {
                            contrapic.put(
                                    new JSONObject()
                                            .put("file_id", img_path.get(i).get("id_NET"))
                                            .put("file_path", img_path.get(i).get("path_NET"))
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, "还有图片正在上传中.请等待", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The presenter sends the edit, and the outcome arrives in
                // onUploadAgreementInfoResult.
                presenter.upLoadAgreement(requestAgreementInfo, contrapic);
            }
        });
        // Mirrors the title bar's second branch. Restoring the label matters because
        // set_salary_type decides its action from that text.
        back_change_agreement.setOnClickListener(v -> {
            firstClickAttend = true;
            edit_page_1.setVisibility(View.VISIBLE);
            edit_page_2.setVisibility(View.GONE);
            set_salary_type.setText("设置结算方式");
            title_bar.setMenuTitleText("设置协议");
        });
        salary_intro.setOnClickListener(v -> {
            DialogUtils.showOnlyBtnMsg(activity,
                    "按小时支付方式:指支付金额等于工时乘以输入的支付单价\n" +
                            "按天支付方式:指支付金额等于工天乘以输入的支付单价\n" +
                            "按月支付方式:指支付金额等于开始打卡的第一天开始每30天支付一次输入的金额\n" +
                            "包干支付方式:指支付金额等于输入金额，和时间、天数没有关系", -1, "我已阅读并了解", -1, true,
                    view -> {
                    });
        });
        // Pay types map in order: 1 for the hours row, 2 for the day row, 3 for the month row and
        // 4 for the lump-sum row.
        salary_hours_lay.setOnClickListener(v -> {
            changeChooseSalary(1);
        });
        salary_day_lay.setOnClickListener(v -> {
            changeChooseSalary(2);
        });
        salary_month_lay.setOnClickListener(v -> {
            changeChooseSalary(3);
        });
        salary_all_lay.setOnClickListener(v -> {
            changeChooseSalary(4);
        });
    }

    /**
     * Stores the ids, joins their display names with "、", and marks matching attribute_list
     * entries with ischoose "1". Example: ids "3" and "7" give "name3、name7", and an empty list
     * gives "". Entries are never cleared here; only the dialog's own list can unmark them.
     */
    private void changeAttributeType(ArrayList<String> al) {
        requestAgreementInfo.setAttribute_list(al);
        String attribute_str = "";
        for (int i = 0; i < al.size(); i++) {
            if (i == al.size() - 1) {
                attribute_str = attribute_str + YoyoDictDispose.getAttributeName(activity, al.get(i));
            } else {
                attribute_str = attribute_str + YoyoDictDispose.getAttributeName(activity, al.get(i)) + "、";
            }
            for (int j = 0; j < attribute_list.size(); j++) {
                if (al.get(i).equals(attribute_list.get(j).get("attribute_id"))) {
                    attribute_list.get(j).put("ischoose", "1");
                }
            }
        }
        agreement_work_attribute.setText(attribute_str);
    }

    /**
     * Read when building the hiring contract. changeAttendType always overwrites it, including the
     * call with 0 from initView.
     */
    private int need_attend = 0;

    /**
     * Resets both options to the unselected style, then highlights the chosen one. tap 1 shows
     * set_attend_rang and tap 0 hides it; any other value leaves both options unselected while
     * still recording it.
     */
    private void changeAttendType(int tap, boolean click) {
        requestAgreementInfo.setAttended(tap);
        need_attend_img.setBackgroundResource(R.mipmap.choose_check_normal);
        unneed_attend_img.setBackgroundResource(R.mipmap.choose_check_normal);
        need_attend_tv.setTextColor(Color.parseColor("#666666"));
        unneed_attend_tv.setTextColor(Color.parseColor("#666666"));
        need_attend = tap;
        switch (tap) {
            case 1:
                set_attend_rang.setVisibility(View.VISIBLE);
                need_attend_img.setBackgroundResource(R.mipmap.valid_attend_img);
                need_attend_tv.setTextColor(Color.parseColor("#37a2f2"));
                // The rule screen opens automatically only on the first user tap since the last
                // return to page 1. Calls from loaded data pass click=false and never open it.
                if (click) {
                    if (firstClickAttend) {
                        //自动进入打卡规则
                        Intent it = new Intent(activity, ActivityAttendSetting.class);
                        Bundle bl = new Bundle();
                        bl.putString("apply_id", "0");
                        bl.putBoolean("hiring",true);
                        bl.putString("rule_id",rule_id);
                        it.putExtras(bl);
                        // Uses the same request code 933 as set_attend_rang, so one branch of
                        // onActivityResult takes the rule_id from either entry.
                        activity.startActivityForResult(it, 933);
                    }
                    firstClickAttend = false;
                }

                break;

            case 0:
                set_attend_rang.setVisibility(View.GONE);
                unneed_attend_img.setBackgroundResource(R.mipmap.valid_attend_img);
                unneed_attend_tv.setTextColor(Color.parseColor("#37a2f2"));
                break;
        }
    }

    /**
     * Records the date type, highlights option 1, 2 or 3, and copies that option's text into
     * agreement_work_date. It always ends with the label shown and the option list hidden, even
     * for an unmatched tap.
     */
    private void changeChooseDate(int tap) {
        requestAgreementInfo.setDate_type(tap);
        choose_date_img1.setBackgroundResource(R.mipmap.choose_check_normal);
        choose_date_img2.setBackgroundResource(R.mipmap.choose_check_normal);
        choose_date_img3.setBackgroundResource(R.mipmap.choose_check_normal);
        choose_date_tv1.setTextColor(Color.parseColor("#666666"));
        choose_date_tv2.setTextColor(Color.parseColor("#666666"));
        choose_date_tv3.setTextColor(Color.parseColor("#666666"));
        switch (tap) {
            case 1:
                choose_date_img1.setBackgroundResource(R.mipmap.valid_attend_img);
                choose_date_tv1.setTextColor(Color.parseColor("#37a2f2"));
                agreement_work_date.setText(choose_date_tv1.getText().toString().trim());
                break;

            case 2:
                choose_date_img2.setBackgroundResource(R.mipmap.valid_attend_img);
                choose_date_tv2.setTextColor(Color.parseColor("#37a2f2"));
                agreement_work_date.setText(choose_date_tv2.getText().toString().trim());
                break;

            case 3:
                choose_date_img3.setBackgroundResource(R.mipmap.valid_attend_img);
                choose_date_tv3.setTextColor(Color.parseColor("#37a2f2"));
                agreement_work_date.setText(choose_date_tv3.getText().toString().trim());
                break;
        }
        agreement_work_date.setVisibility(View.VISIBLE);
        choose_date_lay.setVisibility(View.GONE);

    }

    /**
     * Records the pay type and highlights the matching row. Values outside 1 to 4 leave every row
     * unselected but are still stored.
     */
    private void changeChooseSalary(int tap) {
        requestAgreementInfo.setPay_type(tap);
        salary_hours_img.setBackgroundResource(R.mipmap.choose_check_normal);
        salary_day_img.setBackgroundResource(R.mipmap.choose_check_normal);
        salary_month_img.setBackgroundResource(R.mipmap.choose_check_normal);
        salary_all_img.setBackgroundResource(R.mipmap.choose_check_normal);
        salary_hours_tv.setTextColor(Color.parseColor("#666666"));
        salary_day_tv.setTextColor(Color.parseColor("#666666"));
        salary_month_tv.setTextColor(Color.parseColor("#666666"));
        salary_all_tv.setTextColor(Color.parseColor("#666666"));
        switch (tap) {
            case 1:
                salary_hours_img.setBackgroundResource(R.mipmap.valid_attend_img);
                salary_hours_tv.setTextColor(Color.parseColor("#37a2f2"));
                break;

            case 2:
                salary_day_img.setBackgroundResource(R.mipmap.valid_attend_img);
                salary_day_tv.setTextColor(Color.parseColor("#37a2f2"));
                break;

            case 3:
                salary_month_img.setBackgroundResource(R.mipmap.valid_attend_img);
                salary_month_tv.setTextColor(Color.parseColor("#37a2f2"));
                break;

            case 4:
                salary_all_img.setBackgroundResource(R.mipmap.valid_attend_img);
                salary_all_tv.setTextColor(Color.parseColor("#37a2f2"));
                break;
        }
    }

    /**
     * Switches to the UI thread because the presenter may call back from elsewhere. Server images
     * become entries with progress "101", so they pass the submit gate without uploading again.
     */
    @Override
    public void onAgreementInfoResult(boolean isSuccess, String error, AgreementInfo body) {
        activity.runOnUiThread(() -> {
            if (isSuccess) {
                agreementinfo = body;
                if (body.getPicture_list().size() > 0) {
                    ArrayList<HashMap<String, String>> path = new ArrayList<>();
                    for (int i = 0; i < body.getPic_list().length(); i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("path_SD", "");
                        hm.put("path_NET", body.getPic_list().optJSONObject(i).optString("file_path"));
                        hm.put("id_NET", body.getPic_list().optJSONObject(i).optString("file_id"));
                        hm.put("progress", "101");
                        hm.put("id_OFFLINEPAY", "0");
                        path.add(hm);
                    }
                    // The add-button entry is appended only while there is room. Example: four
                    // server images give five entries, and six give six entries with no add
                    // button.
                    if (path.size() < 6) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("path_SD", "add_img");
                        hm.put("path_NET", "");
                        hm.put("id_NET", "");
                        hm.put("progress", "0");
                        hm.put("id_OFFLINEPAY", "0");
                        path.add(hm);
                    }
                    // img_path is replaced rather than mutated, and the adapter only sees the new
                    // list after the UPDATE_ADAPTER message.
                    img_path = new ArrayList<>();
                    img_path = path;
                    handler.sendEmptyMessage(UPDATE_ADAPTER);
                }

                agreement_work_position.setText(body.getWork_position());
                agreement_work_content.setText(body.getWork_content());
                // A stored zero date type falls back to option 1, just as a zero pay type falls
                // back to type 1 below.
                changeChooseDate(body.getDate_type() == 0 ? 1 : body.getDate_type());
                if (body.getAttended() == 0) {
                    changeAttendType(0, false);
                } else {
                    changeAttendType(1, false);
                }
                changeAttributeType(body.getAttribute_list());
                changeChooseSalary(body.getPay_type() == 0 ? 1 : body.getPay_type());
                String pay = String.valueOf(body.getPay_salary());
                pay_salary_money.setText(pay);
            } else {
                // The server's error text is preferred, with the fixed message as the fallback.
                com.evvinex.youyouwork.help.toast.Toast.makeText(activity, StringUtil.isNotEmpty(error) ? error : "对不起，暂时没有查询到您的协议信息！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success this opens JobDetailActivity for the same apply_id and closes this screen. The
     * server message, if any, replaces the default success text.
     */
    @Override
    public void onUploadAgreementInfoResult(boolean isSuccess, String error) {
        activity.runOnUiThread(() -> {
            if (isSuccess) {
                Intent it = new Intent();
                it.setClass(activity, JobDetailActivity.class);
                Bundle bl = new Bundle();
                bl.putString("apply_id", apply_id);
                it.putExtras(bl);
                activity.startActivity(it);
                finish();
                com.evvinex.youyouwork.help.toast.Toast.makeText(activity, StringUtil.isNotEmpty(error) ? error : "协议已发送给务工人员，请您耐心等候对方回复", Toast.LENGTH_SHORT).show();
            } else {
                com.evvinex.youyouwork.help.toast.Toast.makeText(activity, StringUtil.isNotEmpty(error) ? error : "对不起，修改协议失败了", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setPresenter(ChangeAgreementContract.Presenter presenter) {
        // The only assignment of presenter.
        this.presenter = presenter;
    }
    /**
     * 主线程控件更新
     */
    Handler handler = new Handler() {
        // Runs on the thread that owns this Handler, so image threads and HTTP callbacks post here
        // instead of touching views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADAPTER:
                    adapter.setData(img_path);
                    break;
                case SHOW_TOAST://界面提示信息
                    try {
                        Bundle data = msg.getData();
                        String mymsg = data.getString("data");
                        Toast.makeText(context, mymsg, Toast.LENGTH_SHORT).show();
                        // Only the exact hiring success text closes the screen and asks Watched to
                        // refresh the "RecruitmentManagerActivity" page. Server error texts only
                        // show a toast.
                        if("已为您发布招工信息".equals(msg.getData().getString("data"))){
                            finish();
                            Watched.updataPage("RecruitmentManagerActivity");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Handles two results: a gallery pick under REQUEST_CODE_PHOTO, and the attendance rule screen
     * under 933, which counts only when it returns 934 with data.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK
                && null != data) {
            //获取图片路径
            Uri selectedImage = data.getData();
            choose_img_path = null;
            if (selectedImage != null) {
                // Resolves the picked Uri through the MediaStore DATA column. The loop keeps the
                // last row's value, and the method stops if nothing is found.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        choose_img_path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }

            if (choose_img_path == null) {
                return;
            }
            // The image work runs on a worker thread. It copies every entry except the last (the
            // add button), appends the new image with progress "0", and re-adds the add button
            // while there are fewer than six entries. Example: [img1, add] becomes [img1, new,
            // add].
            final  Thread thread = new Thread(() -> {
                    // The file name is the MD5 of the current time in milliseconds plus ".jpg".
                    // The resulting path_SD is the key that the upload callbacks use to find this
                    // entry.
                    final  String filename = DataDispose.getStringMD5(String.valueOf(System.currentTimeMillis())) + ".jpg";
                    ArrayList<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < img_path.size()-1 ;i++) {
                        path.add(img_path.get(i));
                    }
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("path_SD",LTYApplication.savePathImg+filename);
                    hm.put("path_NET","");
                    hm.put("id_NET","");
                    hm.put("progress", "0");
                    hm.put("id_OFFLINEPAY", "0");
                    path.add(hm);
                    if (path.size() < 6) {
                        hm = new HashMap<String, String>();
                        hm.put("path_SD",  "add_img");
                        hm.put("path_NET", "");
                        hm.put("id_NET", "");
                        hm.put("progress", "0");
                        hm.put("id_OFFLINEPAY", "0");
                        path.add(hm);
                    }
                    // Scales the image by a 1024 width and compresses it before saving, so the
                    // uploaded file is the saved copy, not the original.
                    Bitmap bitmap = BitmapDispose.getBitmapWithWidth(choose_img_path,1024);
                    Bitmap bitmap2 = BitmapDispose.compressImage(bitmap,1024);
                    DataHelp.saveMyBitmap(LTYApplication.savePathImg,filename, bitmap2);
                    img_path = new ArrayList<HashMap<String, String>>();
                    img_path = path;
                    handler.sendEmptyMessage(UPDATE_ADAPTER);
                    // The upload starts from this worker thread after the list swap, so the
                    // progress callbacks can find the new entry by path.
                    upLoadImg(LTYApplication.savePathImg+filename);
            });
            thread.start();
        } else if(requestCode == 933 && resultCode == 934 && data != null){
            Bundle bl = data.getExtras();
            if(bl!=null){
                // rule_id may become null if the extras lack that key, and it is then sent as-is.
                rule_id = bl.getString("rule_id");
            }
        }
    }



    /**
     * Posts the saved file to "UpLoadFile" with a token, device id and filetype "3" body passed
     * through DataHelp.Encode. Progress updates the entry whose path_SD equals path. Success
     * stores the server's upfile and id and sets progress to "101"; on failure the entry keeps its
     * last progress, so submission stays blocked until the image is deleted.
     */
    private void  upLoadImg(final String path){
        String body = "";
        try {
            body = new JSONObject()
                    .put("token",LTYApplication.userToken)
                    .put("deviceid",DeviceInfoHelp.getPhoneImei(context))
                    .put("filetype","3")
                    .toString();
            body = DataHelp.Encode(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, path, body, "UpLoadFile", "image/png", new HttpLib.httpInterface() {
            @Override
            public void httpProgress(int progress) {
                Log.i("YoYoWork", "文件上传进度：" + progress);
                // The match is by path_SD, so an entry deleted mid-upload simply stops receiving
                // updates.
                for (int i = 0 ; i < img_path.size();i++) {
                    if(path.equals(img_path.get(i).get("path_SD"))){
                        img_path.get(i).put("progress", ""+progress);
                        handler.sendEmptyMessage(UPDATE_ADAPTER);
                    }
                }
            }
            @Override
            public void httpReturn(JSONObject httpReturn) {
                if(httpReturn.optString("state").equals("true")){

                    for (int i = 0 ;i < img_path.size();i++) {
                        if(path.equals(img_path.get(i).get("path_SD"))){
                            img_path.get(i).put("path_NET","" + httpReturn.optJSONObject("data").optString("upfile"));
                            img_path.get(i).put("id_NET","" + httpReturn.optJSONObject("data").optString("id"));
                            img_path.get(i).put("progress", "101");
                        }
                    }
                }
                // The refresh is sent on both success and failure, so the grid always shows the
                // final progress state.
                handler.sendEmptyMessage(UPDATE_ADAPTER);
            }
        });
    }

    /**
     * This screen does nothing with these broadcast and lifecycle callbacks.
     */
    @Override
    public void receiverMsg(String message) {

    }

    @Override
    public void OveryWatchData(JSONObject msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String page) {

    }
}
