/*
 * Shows one salary clearing record, identified by apply_id, and drives a two-sided exchange. The
 * employer edits and sends the pay amount with a reason, and the worker then agrees or refuses.
 * initData builds the presenter, which registers itself through setPresenter and then builds its
 * model. loadData requests the record, and onClearingInfoResult stores it in clearing_info and
 * sets labels and button visibility from agree_state and my_is_boss. Each click listener reads
 * clearing_info again when tapped, so it acts on the most recently loaded state. Every result
 * callback posts its work to the UI thread and closes the screen on success.
 */
package com.evvinex.youyouwork.activity.change_salary_clearing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.Activity_Check_Attend;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.toast.Toast;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.chanage_clearing_activity)
public class ChangeClearingActivity extends BaseActivity implements ChangeClearingContract.View {


    @ViewInject(R.id.clearing_salary_type)
    private TextView clearing_salary_type;
    @ViewInject(R.id.clearing_work_position)
    private TextView clearing_work_position;
    @ViewInject(R.id.clearing_work_content)
    private TextView clearing_work_content;
    @ViewInject(R.id.clearing_work_date)
    private TextView clearing_work_date;
    @ViewInject(R.id.clearing_pay_edtv)
    private EditText clearing_pay_edtv;
    @ViewInject(R.id.clearing_original_pay)
    private TextView clearing_original_pay;
    @ViewInject(R.id.clearing_btn_refuse)
    private Button clearing_btn_refuse;
    @ViewInject(R.id.clearing_btn_agree)
    private Button clearing_btn_agree;
    @ViewInject(R.id.small_tv)
    private TextView small_tv;
    @ViewInject(R.id.check_attend_tv)
    private TextView check_attend_tv;
    @ViewInject(R.id.check_attend_info)
    private LinearLayout check_attend_info;
    @ViewInject(R.id.click_change_edit)
    private LinearLayout click_change_edit;
    @ViewInject(R.id.clearing_reason_lay)
    private LinearLayout clearing_reason_lay;
    @ViewInject(R.id.clearing_reason_tv)
    TextView clearing_reason_tv;

    /**
     * Replaced in initData from the bundle and sent with every request. It is also passed on to
     * the attendance screen.
     */
    private String apply_id = "";
    private ChangeClearingContract.Presenter presenter;
    /**
     * Starts empty, so before a load succeeds agree_state reads as 0 and my_is_boss as false in
     * every listener. A successful load replaces the whole object.
     */
    private JSONObject clearing_info = new JSONObject();

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        x.view().inject(activity);
        // Stays disabled until the employer taps click_change_edit while agree_state is 0.
        clearing_pay_edtv.setEnabled(false); // 初始化不需要修改编辑框
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The constructor calls setPresenter on this view, which fills the presenter field, so the
        // next line depends on this construction running first.
        new ChangeClearingPresenter(this);
        // Creates the model inside the presenter. This must run before loadData, whose requests go
        // through that model.
        presenter.initData(activity, savedInstanceState);
        // Falls back to "0" when the bundle holds no apply_id.
        apply_id = savedInstanceState.getString("apply_id", "0");
    }

    @Override
    protected void loadData() {
        // The shown presenter's loadData is empty, so the record is actually fetched by
        // loadClearingInfo.
        presenter.loadData();
        presenter.loadClearingInfo(apply_id);
    }

    @Override
    protected void setListener() {
        /*******查看考勤信息**********/
        check_attend_info.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, Activity_Check_Attend.class);
            Bundle bundle = new Bundle();
            bundle.putString("apply_id", apply_id);
            // isWatch is the inverse of my_is_boss: false for the employer, and true for the
            // worker or when no record has loaded yet.
            bundle.putBoolean("isWatch", !clearing_info.optBoolean("my_is_boss"));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        /***********点击修改金额的编辑组件*********/
        click_change_edit.setOnClickListener(v -> {
            // Editing opens only for the employer while the record is still unsent (state 0). For
            // a worker, or in any later state, the tap does nothing.
            if (clearing_info.optInt("agree_state") == 0 && clearing_info.optBoolean("my_is_boss")) {  // 雇主编辑结算工资的情况下才可修改
                clearing_pay_edtv.setEnabled(true); // 允许修改编辑框
                // Clears the loaded total so a new amount is typed from scratch. The original pay
                // stays visible in clearing_original_pay.
                clearing_pay_edtv.setText(""); // 清空编辑框
                clearing_pay_edtv.setFocusable(true);
                clearing_pay_edtv.setFocusableInTouchMode(true);
                clearing_pay_edtv.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Called after requestFocus so the soft keyboard opens on the now-focused amount
                // field.
                inputManager.showSoftInput(clearing_pay_edtv, 0);  // 设置弹出键盘
                // Shows the reason row even if onClearingInfoResult hid it for a short or empty
                // pay_reason, so a changed amount can carry a reason.
                clearing_reason_lay.setVisibility(View.VISIBLE);
            }

        });
        /**********点击填写原因************/
        clearing_reason_lay.setOnClickListener(v -> DialogUtils.showEditAndEnterDialog(
                activity, "",
                "", clearing_reason_tv.getText().toString(), "", new DialogUtils.OnEditListener() {
                    @Override
                    public void enter(String editContent) {
                        // Posts the text change to the UI thread, whichever thread the dialog
                        // callback runs on.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearing_reason_tv.setText(editContent);
                            }
                        });
                    }
                }));
        /************同意************/
        clearing_btn_agree.setOnClickListener(v -> {
            // The action depends on the last loaded agree_state, and within a state also on
            // my_is_boss.
            switch (clearing_info.optInt("agree_state")) {
                case 0: // 雇主给工人发送结算信息
                    // Blank or whitespace-only input is rejected before parsing.
                    if (clearing_pay_edtv.getText().toString().trim().length() < 1) {
                        Toast.makeText(activity, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Only whole numbers parse. "0" or "-5" gets the minimum-amount toast, and
                        // "12.5" or "abc" throws and gets the same toast. "150" passes and is sent
                        // as the string "150".
                        if (Integer.parseInt(clearing_pay_edtv.getText().toString().trim()) < 1) {
                            Toast.makeText(activity, "最低支付1元。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "最低支付1元。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the employer sends. A worker in state 0 falls through to break and
                    // nothing is sent; that button is hidden for workers in state 0 anyway.
                    if (clearing_info.optBoolean("my_is_boss")) { // 判断是不是老板，避免误操作
                        presenter.upLoadClearingInfo(apply_id, clearing_pay_edtv.getText().toString().trim(), clearing_reason_tv.getText().toString());
                        return;
                    }
                    break;
                case 1: // 雇员同意
                    if (clearing_info.optBoolean("my_is_boss")) {  // 等待工人回复，雇主只能等待
                        return;
                    }
                    // The worker's agreement is sent to disposeApply with status code "132". The
                    // employer returns earlier because in this state they can only wait.
                    presenter.agreeOrRefuse(apply_id, "132");
                    break;
                case 2: // 雇员拒绝本次结算

                    break;
            }
        });
        /********老板邀请雇员同意拒绝************/
        clearing_btn_refuse.setOnClickListener(v -> {
            // Refusing applies only in state 1 and only for the worker, who sends status code
            // "133".
            if (clearing_info.optInt("agree_state") == 1) { // 判断工人状态等待同意还是拒绝
                if (clearing_info.optBoolean("my_is_boss")) // 判断是否为老板消息
                    return;
                presenter.agreeOrRefuse(apply_id, "133");
            }
        });

    }

    @Override
    public void onUpLoadClearingInfoResult(boolean isSuccess, String msg, JSONObject data) {
        // Views and finish are touched on the UI thread because the result comes from a network
        // callback. The server msg is not shown; fixed texts are used instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    Toast.makeText(activity, "已将结算信息发送给务工人员，请等待!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(activity, "对不起，操作失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAgreeOrRefuse(boolean isSuccess, String msg, JSONObject data) {
        // Shared by agree and refuse. On success the screen closes, so a fresh state is only seen
        // when the screen is opened again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    Toast.makeText(activity, "操作成功!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(activity, "对不起，操作失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setPresenter(ChangeClearingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void update_page(String json) {

    }

    @Override
    public void OveryWatchData(JSONObject json) {

    }

    @Override
    public void receiverMsg(String receiverMsg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void onClearingInfoResult(boolean isSuccess, String msg, JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    // All later click handlers read this inner "data" object, so it decides what
                    // each button does from here on.
                    clearing_info = data.optJSONObject("data");
                    clearing_work_position.setText(clearing_info.optString("work_position"));
                    clearing_work_content.setText(clearing_info.optString("work_content"));
                    clearing_work_date.setText(clearing_info.optString("create_time"));
                    // optInt truncates, so a salary_totle of 150.5 shows as "150". This is also
                    // the value the employer sends unless they edit it.
                    clearing_pay_edtv.setText(String.valueOf(clearing_info.optInt("salary_totle")));
                    // salary_type picks the unit suffix shown after salary_money. For example,
                    // type 2 with money 200 shows "200/天". Type 4 and any unknown type both get
                    // the "/包干" suffix.
                    switch (clearing_info.optInt("salary_type")) {
                        case 1: // 小时工
                            clearing_salary_type.setText(clearing_info.optInt("salary_money") + "/小时");
                            break;
                        case 2: // 日工
                            clearing_salary_type.setText(clearing_info.optInt("salary_money") + "/天");
                            break;
                        case 3:// 月工
                            clearing_salary_type.setText(clearing_info.optInt("salary_money") + "/月");
                            break;
                        case 4:// 包干工
                            clearing_salary_type.setText(clearing_info.optInt("salary_money") + "/包干");
                            break;
                        default:// 包干工

                            clearing_salary_type.setText(clearing_info.optInt("salary_money") + "/包干");
                            break;
                    }
                    // Only plain spaces are removed before the check. A reason such as " a "
                    // becomes "a" with length 1 and hides the row, while "ab" shows it.
                    if (clearing_info.optString("pay_reason").replace(" ", "").length() < 2) {
                        clearing_reason_lay.setVisibility(View.GONE);
                    } else {
                        clearing_reason_lay.setVisibility(View.VISIBLE);
                    }
                    clearing_reason_tv.setText(clearing_info.optString("pay_reason"));
                    clearing_original_pay.setText(clearing_info.optString("original_pay") + "元");
                    // This default label is overridden below for the employer in state 0, where
                    // the amount can be changed.
                    small_tv.setText("实际获得金额");
                    if (clearing_info.optBoolean("my_is_boss")) {
                        check_attend_tv.setText("查看和审核考勤信息");
                    } else {
                        check_attend_tv.setText("查看我的考勤数据");
                    }
                    // Visibility rules: in state 0 the employer sees only the send button; in
                    // state 1 the worker sees refuse and agree. Every other combination hides both
                    // buttons.
                    switch (clearing_info.optInt("agree_state")) {
                        case 0:  // 雇主发送给工人，但是未收到工人的消息
                            if (clearing_info.optBoolean("my_is_boss")) {
                                clearing_btn_agree.setVisibility(View.VISIBLE);
                                clearing_btn_agree.setText("发送给工人");
                                clearing_btn_refuse.setVisibility(View.GONE);
                                small_tv.setText("点击修改金额");
                            } else {
                                clearing_btn_refuse.setVisibility(View.GONE);
                                clearing_btn_agree.setVisibility(View.GONE);
                            }
                            break;
                        case 1: // 工人收到结算信息
                            if (clearing_info.optBoolean("my_is_boss")) {
                                clearing_btn_refuse.setVisibility(View.GONE);
                                clearing_btn_agree.setVisibility(View.GONE);
                            } else {
                                clearing_btn_refuse.setVisibility(View.VISIBLE);
                                clearing_btn_refuse.setText("拒绝");
                                clearing_btn_agree.setVisibility(View.VISIBLE);
                                clearing_btn_agree.setText("同意");
                            }
                            break;
                        case 2: // 工人不同意
                            clearing_btn_refuse.setVisibility(View.GONE);
                            clearing_btn_agree.setVisibility(View.GONE);
                            break;
                        default:
                            clearing_btn_refuse.setVisibility(View.GONE);
                            clearing_btn_agree.setVisibility(View.GONE);
                            break;
                    }

                } else {
                    // On failure the presenter passes null data, so nothing is read from it here
                    // and the old fields stay as they were.
                    Toast.makeText(activity, "对不起，操作失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
