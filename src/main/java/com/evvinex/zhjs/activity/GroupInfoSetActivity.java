/*
 * Collects a group member's work details and posts them to a server: position, insurance flags,
 * contract type and amounts, bank data, and a skill type chosen through up to three linked levels.
 * onCreate binds views, builds the HTTP client and the fixed position list, reads the key, group,
 * user and type extras, starts loading the top-level skill list, then wires the listeners. One
 * overlay with one RecyclerView serves every picker: chooseType records which picker is open, and
 * the shared list is refilled from the matching source list. Skill levels are fetched on demand by
 * getWorkTypeList, whose callback runs on an OkHttp thread and posts its results to the UI thread.
 * doSubmit checks the fields, posts a form, and closes the screen when the server answers with
 * code 200.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.AreaObj;
import com.evvinex.zhjs.adapter.AdapterSelectText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields. The radio listeners write the numeric codes that doSubmit sends,
 * and the picker fields hold the current selections until submission.
 */
public class GroupInfoSetActivity extends Activity {
    private Activity activity;
    /**
     * Base endpoint. Each request appends act, op and the key query parameter, and act is chosen
     * by type.
     */
    private final String urlHead = "https://server.example/mobile/index.php?";
    private String key;
    private String group_id;
    private String user_id;
    /**
     * Taken from the launching intent. A value of 1 selects the contract_new_info endpoints; any
     * other value, including the default 0, selects subcontract_new_info.
     */
    private int type;
    private OkHttpClient okHttpClient;//创建OkHttpClient对象。
    private TextView tv_cancel, tv_name, tv_positionName, tv_contractEndDate, tv_loadHint, tv_dialogTitle,
            tv_workType01, tv_workType02, tv_workType03;
    private RadioGroup rg_progerties, rg_medical, rg_pension, rg_insurance, rg_contract;
    private LinearLayout layoutDayMoney, layoutContract, layout_dialog;
    private EditText edt_dayMoney, edt_bankCard, edt_bankPath, edt_contractMoney, edt_contractAlimony,
            edt_contractContent, edt_proofread;
    private Button bt_submit;
    private RecyclerView recyclerView_dialog;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Passed to the dialog adapter at construction. Each picker refills this list in place and
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<AreaObj> list = new ArrayList<>();
    private List<AreaObj> listWorkName = new ArrayList<>();            //职位名称
    private List<AreaObj> listWorkType = new ArrayList<>();            //工种01列表
    private List<AreaObj> listWorkType02 = new ArrayList<>();        //工种02列表
    private List<AreaObj> listWorkType03 = new ArrayList<>();        //工种03列表
    /**
     * Chosen position. doSubmit refuses to submit while it is null.
     */
    private AreaObj objPosition = null;
    /**
     * Set only when the selected level has no deeper level, and reset to null whenever a deeper
     * level exists, so an unfinished chain of skill picks leaves it empty.
     */
    private AreaObj skillType;                                        //选择的实际工种
    private AdapterSelectText adapterSelectText;
    private String selectDate = "";
    //提交数据
    private int progerties = 0;    //属性
    private int medical = 0;        //城镇职工医疗保险缴纳
    private int pension = 0;        //城镇职工养老保险缴纳
    /**
     * Uses 1 for yes and 2 for no, unlike medical and pension, which use 0 for yes and 1 for no.
     */
    private int insurance = 0;    //是否缴纳工伤保险
    private int contract = 0;        //合同类型
    /**
     * Also lets a picker skip refilling the shared list when the same picker is reopened.
     */
    private int chooseType = 0;    //0 默认  1 职位名称选择   2 工种1   3 工种2   4 工种3

    /**
     * Receives a parsed skill list, or null when the server returns none. It is invoked on the
     * OkHttp callback thread, so an implementation that touches views must post to the UI thread.
     */
    private interface OnChangeListener {
        void onChange(List<AreaObj> list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_set);
        activity = this;
        initView();
        initData();
        loadData();
        setListener();
    }

    /**
     * Looks up every view once. All later methods use these fields directly, so the layout must
     * contain each of these ids.
     */
    private void initView() {
        tv_cancel = findViewById(R.id.rg_group_set_cancel);
        //人员姓名和班组
        tv_name = findViewById(R.id.rg_group_set_user_name_tv);
        //选择属性：非在册 / 在册
        rg_progerties = findViewById(R.id.rg_group_set_properties_radio_group);
        //城镇职工医疗保险缴纳情况
        rg_medical = findViewById(R.id.rg_group_set_medical_radio_group);
        //城镇职工养老保险缴纳情况
        rg_pension = findViewById(R.id.rg_group_set_pension_radio_group);
        //工伤保险缴纳情况
        rg_insurance = findViewById(R.id.rg_group_set_insurance_radio_group);
        //合同方式选择：日工资 / 承包
        rg_contract = findViewById(R.id.rg_group_set_contract_radio_group);
        //职位名称
        tv_positionName = findViewById(R.id.rg_group_set_position);
        //日工资布局
        layoutDayMoney = findViewById(R.id.rg_group_set_day_money_layout);
        //工资
        edt_dayMoney = findViewById(R.id.rg_group_set_day_money_edt);
        //银行卡号
        edt_bankCard = findViewById(R.id.rg_group_set_bank_card_edt);
        //开户行
        edt_bankPath = findViewById(R.id.rg_group_set_bank_path_edt);
        //承包布局
        layoutContract = findViewById(R.id.rg_group_set_by_contract_layout);
        //承包金额
        edt_contractMoney = findViewById(R.id.rg_group_set_by_contract_money_edt);
        //承包生活费
        edt_contractAlimony = findViewById(R.id.rg_group_set_by_contract_alimony_edt);
        //承包到期日期
        tv_contractEndDate = findViewById(R.id.rg_group_set_by_contract_date_tv);
        //承包内容备注
        edt_contractContent = findViewById(R.id.rg_group_set_contract_content_edt);
        //提交按钮
        bt_submit = findViewById(R.id.rg_group_set_submit_btn);

        //加载提示
        tv_loadHint = findViewById(R.id.rg_load_hint_tv);
        //弹出框
        layout_dialog = findViewById(R.id.rg_dialog_layout);
        //弹出框标题
        tv_dialogTitle = findViewById(R.id.rg_dialog_title_tv);
        //弹出框列表
        recyclerView_dialog = findViewById(R.id.rg_dialog_recycler);
        //工种工资核定标准
        edt_proofread = findViewById(R.id.rg_group_set_proofread_money_edt);
        //工种工资核定标准 下拉1 下拉2 下拉3
        tv_workType01 = findViewById(R.id.rg_group_set_work_type_01);
        tv_workType02 = findViewById(R.id.rg_group_set_work_type_02);
        tv_workType03 = findViewById(R.id.rg_group_set_work_type_03);
    }

    /**
     * Builds the shared HTTP client with a 9 second connect timeout and an 18 second read timeout,
     * fills the fixed position list, and attaches the dialog adapter to the shared list.
     */
    private void initData() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(9, TimeUnit.SECONDS)
                .readTimeout(18, TimeUnit.SECONDS)
                .build();
        // Fixed position choices with ids 1 to 13. The id of the chosen entry is sent as
        // position_id.
        listWorkName.add(new AreaObj("1", "项目总监"));
        listWorkName.add(new AreaObj("2", "项目经理"));
        listWorkName.add(new AreaObj("3", "施工员"));
        listWorkName.add(new AreaObj("4", "质量员"));
        listWorkName.add(new AreaObj("5", "材料员"));
        listWorkName.add(new AreaObj("6", "安全员"));
        listWorkName.add(new AreaObj("7", "机械员"));
        listWorkName.add(new AreaObj("8", "驻场监理"));
        listWorkName.add(new AreaObj("9", "监督员"));
        listWorkName.add(new AreaObj("10", "专管员"));
        listWorkName.add(new AreaObj("11", "资料员"));
        listWorkName.add(new AreaObj("12", "标准员"));
        listWorkName.add(new AreaObj("13", "劳务员"));

        adapterSelectText = new AdapterSelectText(activity, list);
        recyclerView_dialog.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView_dialog.setAdapter(adapterSelectText);
    }

    /**
     * Reads the intent extras. A missing key, group_id or user_id only shows a toast; setup
     * continues and later requests are still built with those values.
     */
    private void loadData() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        if (Utils.isEmpty(key)) {
            Toast.makeText(activity, "获取key失败，请退出后重试！", Toast.LENGTH_SHORT).show();
        }
        group_id = intent.getStringExtra("group_id");
        if (Utils.isEmpty(group_id)) {
            Toast.makeText(activity, "获取GroupId失败，请退出后重试！", Toast.LENGTH_SHORT).show();
        }
        user_id = intent.getStringExtra("user_id");
        if (Utils.isEmpty(user_id)) {
            Toast.makeText(activity, "获取UserId失败，请退出后重试！", Toast.LENGTH_SHORT).show();
        }
        // Defaults to 0 when absent, which routes requests to the subcontract endpoints.
        type = intent.getIntExtra("type", 0);
        String name = intent.getStringExtra("name");
        // The header depends on which extras are present. Both name and group_name show the name
        // plus the group, a name alone shows only the name, a group alone uses a group-name label,
        // and neither hides the view.
        if (Utils.isNotEmpty(name)) {
            String groupName = intent.getStringExtra("group_name");
            if (Utils.isNotEmpty(groupName)) {
                tv_name.setText(new StringBuffer("人员姓名：").append(name).append("\t\t班组：").append(groupName));
            } else {
                tv_name.setText(new StringBuffer("人员姓名：").append(name));
            }
        } else {
            String groupName = intent.getStringExtra("group_name");
            if (Utils.isNotEmpty(groupName)) {
                tv_name.setText(new StringBuffer("班组名称：").append(groupName));
            } else {
                tv_name.setVisibility(View.GONE);
            }
        }

        // Fetches the top-level skill types by sending no parent_id. Results are appended to
        // listWorkType off the UI thread, so the first skill picker shows whatever listWorkType
        // holds at the moment the picker is opened.
        getWorkTypeList("", new OnChangeListener() {
            @Override
            public void onChange(List<AreaObj> list) {
                // null means the server returned no list or an empty one.
                if (null != list) {
                    listWorkType.addAll(list);
                }
            }
        });
    }

    /**
     * Registers every listener, then checks a default button in each radio group so each listener
     * runs once and the stored codes match what is shown.
     */
    private void setListener() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //属性设置：非在册  在册
        rg_progerties.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rg_group_set_properties_1://非在册
                        progerties = 1;
                        break;
                    case R.id.rg_group_set_properties_2://在册
                        progerties = 2;
                        break;
                    default:
                        break;
                }
            }
        });
        // The check happens after the listener is registered, so the listener runs and sets
        // progerties to 1 for an untouched form.
        rg_progerties.check(R.id.rg_group_set_properties_1);

        //城镇职工医疗保险缴纳情况
        rg_medical.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rg_group_set_medical_no://否
                        medical = 1;
                        break;
                    case R.id.rg_group_set_medical_yes://是
                        medical = 0;
                        break;
                    default:
                        break;
                }
            }
        });
        // The default is yes, which stores medical as 0.
        rg_medical.check(R.id.rg_group_set_medical_yes);

        //城镇职工养老保险缴纳情况
        rg_pension.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rg_group_set_pension_no://否
                        pension = 1;
                        break;
                    case R.id.rg_group_set_pension_yes:
                        pension = 0;
                        break;
                    default:
                        break;
                }
            }
        });
        // The default is yes, which stores pension as 0.
        rg_pension.check(R.id.rg_group_set_pension_yes);

        //是否缴纳工伤保险
        rg_insurance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rg_group_set_insurance_no://否
                        insurance = 2;
                        break;
                    case R.id.rg_group_set_insurance_yes:
                        insurance = 1;
                        break;
                    default:
                        break;
                }
            }
        });
        // The default is yes, which stores insurance as 1.
        rg_insurance.check(R.id.rg_group_set_insurance_yes);

        //合同类型选择：日工资  承包
        rg_contract.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the contract type also swaps the visible input block, so only the
                // amounts that doSubmit will check for that type are shown.
                switch (checkedId) {
                    case R.id.rg_group_set_contract_0://日工资
                        contract = 0;
                        layoutDayMoney.setVisibility(View.VISIBLE);
                        layoutContract.setVisibility(View.GONE);
                        break;
                    case R.id.rg_group_set_contract_1://承包
                        contract = 1;
                        layoutDayMoney.setVisibility(View.GONE);
                        layoutContract.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // The default is daily wage: contract becomes 0, the wage block is shown and the contract
        // block is hidden.
        rg_contract.check(R.id.rg_group_set_contract_0);

        // Handles a pick in the shared dialog. position indexes the shared list, which holds the
        // items of the picker named by chooseType. The dialog is hidden after every pick, whatever
        // chooseType is.
        adapterSelectText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (chooseType) {
                    case 1://职位名称选择
                        objPosition = list.get(position);
                        tv_positionName.setText(objPosition.getArea_name());
                        break;
                    case 2://工种1
                        AreaObj item01 = list.get(position);
                        tv_workType01.setText(item01.getArea_name());
                        // Asks the server for the children of the chosen first-level type. A
                        // non-empty answer means a deeper choice is still needed, so skillType is
                        // cleared, the second picker is shown empty and the third is hidden. An
                        // empty or null answer makes this first-level item the final skill type.
                        getWorkTypeList(item01.getArea_id(), new OnChangeListener() {
                            @Override
                            public void onChange(final List<AreaObj> list) {
                                // The callback arrives on an OkHttp thread, so field and view
                                // changes are posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != list && list.size() > 0) {
                                            skillType = null;
                                            listWorkType02.clear();
                                            listWorkType02.addAll(list);
                                            adapterSelectText.notifyDataSetChanged();
                                            tv_workType02.setText("");
                                            tv_workType02.setVisibility(View.VISIBLE);
                                            tv_workType03.setText("");
                                            tv_workType03.setVisibility(View.GONE);
                                        } else {
                                            skillType = item01;
                                            tv_workType02.setText("");
                                            tv_workType02.setVisibility(View.GONE);
                                            tv_workType03.setText("");
                                            tv_workType03.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 3://工种2
                        AreaObj item02 = list.get(position);
                        tv_workType02.setText(item02.getArea_name());
                        // Same pattern one level down. Children of the second-level pick either
                        // reveal the third picker and clear skillType, or make this item the final
                        // skill type.
                        getWorkTypeList(item02.getArea_id(), new OnChangeListener() {
                            @Override
                            public void onChange(final List<AreaObj> list) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_workType03.setText("");
                                        if (null != list && list.size() > 0) {
                                            skillType = null;
                                            listWorkType03.clear();
                                            listWorkType03.addAll(list);
                                            adapterSelectText.notifyDataSetChanged();
                                            tv_workType03.setVisibility(View.VISIBLE);
                                        } else {
                                            skillType = item02;
                                            tv_workType03.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 4://工种3
                        // The third level is the deepest one requested, so a pick here is taken as
                        // final without another request.
                        skillType = list.get(position);
                        tv_workType03.setText(skillType.getArea_name());
                        break;
                    default:
                        break;
                }
                layout_dialog.setVisibility(View.GONE);
            }
        });

        // Tapping the overlay dismisses the dialog without changing any selection.
        layout_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_dialog.setVisibility(View.GONE);
            }
        });

        //职位名称 打开框
        tv_positionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refills the shared list only when switching from another picker; reopening the
                // same picker leaves the list as it is.
                if (1 != chooseType) {
                    tv_dialogTitle.setText("职位名称选择");
                    list.clear();
                    list.addAll(listWorkName);
                    adapterSelectText.notifyDataSetChanged();
                }
                chooseType = 1;
                layout_dialog.setVisibility(View.VISIBLE);
            }
        });

        // Opens at the current date taken from calendar. onDateSet receives a 0-based month, so it
        // adds 1 and zero-pads month and day to two digits. For example, month index 2 and day 7
        // give "-03-07" after the year.
        datePickerDialog = new DatePickerDialog(activity, R.style.Theme_AppCompat_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                int month = i1 + 1;
                selectDate = new StringBuilder().append(i).append("-").append(9 < month ? String.valueOf(month) : "0" + month)
                        .append("-").append(9 < i2 ? String.valueOf(i2) : "0" + i2).toString();
                tv_contractEndDate.setText(selectDate);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCanceledOnTouchOutside(true);
        tv_contractEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSubmit();
            }
        });

        //工种1
        tv_workType01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (2 != chooseType) {
                    tv_dialogTitle.setText("工种类型选择");
                    list.clear();
                    list.addAll(listWorkType);
                    adapterSelectText.notifyDataSetChanged();
                }
                chooseType = 2;
                layout_dialog.setVisibility(View.VISIBLE);
            }
        });
        //工种2
        tv_workType02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (3 != chooseType) {
                    tv_dialogTitle.setText("工种类型选择");
                    list.clear();
                    list.addAll(listWorkType02);
                    adapterSelectText.notifyDataSetChanged();
                }
                chooseType = 3;
                layout_dialog.setVisibility(View.VISIBLE);
            }
        });
        //工种3
        tv_workType03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (4 != chooseType) {
                    tv_dialogTitle.setText("工种类型选择");
                    list.clear();
                    list.addAll(listWorkType03);
                    adapterSelectText.notifyDataSetChanged();
                }
                chooseType = 4;
                layout_dialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: position,
     * amounts for the chosen contract type, wage standard, bank card length, then skill type. Only
     * after all checks pass does it build the form and post it. The loading hint stays visible
     * until a callback hides it.
     */
    private void doSubmit() {
        if (null == objPosition) {
            Toast.makeText(activity, "请选择职位名称", Toast.LENGTH_SHORT).show();
            return;
        }
        String dayMoney = edt_dayMoney.getText().toString();
        String allMoney = edt_contractMoney.getText().toString();
        String money = edt_contractAlimony.getText().toString();
        // Blanks the fields of the contract type that was not chosen, so the server receives only
        // the amounts for that type. Daily wage requires dayMoney and clears both contract
        // amounts; contract requires both amounts and clears dayMoney.
        if (0 == contract) {
            if (Utils.isEmpty(dayMoney)) {
                Toast.makeText(activity, "请填写日工资金额", Toast.LENGTH_SHORT).show();
                return;
            }
            allMoney = "";
            money = "";
        } else if (1 == contract) {
            if (Utils.isEmpty(allMoney)) {
                Toast.makeText(activity, "请填写承包金额", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Utils.isEmpty(money)) {
                Toast.makeText(activity, "请填写承包生活费", Toast.LENGTH_SHORT).show();
                return;
            }
            dayMoney = "";
        }

        // End date and remark are sent only for contract type 1. For daily wage, or when they are
        // empty, they become empty strings.
        String date = tv_contractEndDate.getText().toString();
        if (Utils.isEmpty(date) || 0 == contract) {
            date = "";
        }
        String content = edt_contractContent.getText().toString();
        if (Utils.isEmpty(content) || 0 == contract) {
            content = "";
        }
        // The wage standard is required for both contract types.
        String evidence = edt_proofread.getText().toString();
        if (Utils.isEmpty(evidence)) {
            Toast.makeText(activity, "工种工资核定标准必填项还未填写", Toast.LENGTH_SHORT).show();
            return;
        }

        String bankCard = edt_bankCard.getText().toString();
        // Because && binds tighter than ||, this rejects a non-empty card shorter than 12
        // characters and any card of 20 or more characters. For example, 11 characters fail, 12 to
        // 19 pass, 20 fail, and an empty card passes.
        if (Utils.isNotEmpty(bankCard) && bankCard.length() < 12 || 20 <= bankCard.length()) {
            Toast.makeText(activity, "银行卡号输入有误", Toast.LENGTH_SHORT).show();
            return;
        }
        String bankPath = edt_bankPath.getText().toString();
        if (Utils.isEmpty(bankPath)) bankPath = "";

        // skillType is non-null only after a pick with no deeper level, so this check also catches
        // an unfinished chain of skill picks.
        if (null == skillType || Utils.isEmpty(skillType.getArea_id()) || Utils.isEmpty(skillType.getArea_name())) {
            Toast.makeText(activity, "\"工种类型\"必选项还未选择！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The field names are the server's. Numeric codes come from the radio listeners, and
        // strings come from the checks above, already blanked where they do not apply.
        FormBody formBody = new FormBody.Builder()
                .add("group_id", group_id)
                .add("user_id", user_id)
                .add("properties", String.valueOf(progerties))
                .add("position_id", objPosition.getArea_id())
                .add("is_ctiy_medical", String.valueOf(medical))
                .add("is_ctiy_pension", String.valueOf(pension))
                .add("is_insurance", String.valueOf(insurance))
                .add("contract_type", String.valueOf(contract))
                .add("date_count", dayMoney)
                .add("contract_amount", allMoney)
                .add("living_count", money)
                .add("query_start_time", date)
                .add("contract_remark", content)
                .add("bank_card", Utils.isEmpty(bankCard) ? "" : bankCard)
                .add("bank_address", bankPath)
                .add("wage_standard", evidence)
                .add("skill_type", skillType.getArea_id())
                .add("skill_name", skillType.getArea_name())
                .build();

        String url;
        // A type of 1 posts to contract_new_info and any other value to subcontract_new_info. The
        // key travels in the query string.
        if (1 == type) {
            url = urlHead + "act=contract_new_info&op=group_user_add&key=" + key;
        } else {
            url = urlHead + "act=subcontract_new_info&op=group_user_add&key=" + key;
        }
        Request request = new Request.Builder().url(url).post(formBody).build();
        tv_loadHint.setText("提交中，请稍后···");
        tv_loadHint.setVisibility(View.VISIBLE);
        // Both callbacks run off the UI thread, so every view change and toast is posted through
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Utils.logDebugError(getClass(), "提交上传出错error：" + e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_loadHint.setVisibility(View.GONE);
                        Toast.makeText(activity, "提交上传出错：" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Hides the hint first; body.string() then reads the whole body on this background
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_loadHint.setVisibility(View.GONE);
                    }
                });
                ResponseBody body = response.body();
                if (null != body) {
                    String json = body.string();
                    if (Utils.isNotEmpty(json)) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // Code 200 counts as success even when datas carries an error text.
                            // That text, or a default message, is shown and the screen closes. Any
                            // other code shows the error text and keeps the form open for another
                            // try.
                            if (200 == obj.optInt("code")) {
                                JSONObject datas = obj.optJSONObject("datas");
                                String msg = null == datas ? "" : datas.optString("error");
                                String finalMsg = Utils.isEmpty(msg) ? "添加成功" : msg;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, finalMsg, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            } else {
                                JSONObject datas = obj.optJSONObject("datas");
                                String msg = null == datas ? "" : datas.optString("error");
                                String finalMsg = Utils.isEmpty(msg) ? "提交上传失败！" : msg;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, finalMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (
                                JSONException e) {
                            // Malformed JSON is only printed. The hint is already hidden and no
                            // toast appears.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    //获取工种列表
    private void getWorkTypeList(String area_id, final OnChangeListener onChangeListener) {
        // Posts group_id, plus parent_id when area_id is non-empty, to the getskill operation; an
        // empty area_id asks for the top level. The listener receives a list built from each
        // item's id and name, or null when the list is absent or empty, and it is called on the
        // OkHttp thread.
        FormBody formBody;
        if (Utils.isNotEmpty(area_id)) {
            formBody = new FormBody.Builder().add("group_id", null == group_id ? "" : group_id).add("parent_id", area_id).build();
        } else {
            formBody = new FormBody.Builder().add("group_id", null == group_id ? "" : group_id).build();
        }

        String url;
        if (1 == type) {
            url = urlHead + "act=contract_new_info&op=getskill&key=" + key;
        } else {
            url = urlHead + "act=subcontract_new_info&op=getskill&key=" + key;
        }
        Request request = new Request.Builder().url(url).post(formBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A failure hides the loading hint and shows a toast. The listener is not called,
                // so the pickers keep their current state.
                Utils.logDebugError(getClass(), "获取工种列表出错error：" + e.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_loadHint.setVisibility(View.GONE);
                        Toast.makeText(activity, "获取工种列表出错：" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (null != body) {
                    String json = body.string();
                    if (Utils.isNotEmpty(json)) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            if (200 == obj.optInt("code")) {
                                JSONObject datas = obj.optJSONObject("datas");
                                JSONArray array = null == datas ? null : datas.optJSONArray("list");
                                if (null != array && array.length() > 0) {
                                    List<AreaObj> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.optJSONObject(i);
                                        // optString yields an empty string for a missing id or
                                        // name, so such an item can be picked but fails the
                                        // skillType check in doSubmit if it becomes final.
                                        AreaObj obj1 = new AreaObj(item.optString("id"), item.optString("name"));
                                        list.add(obj1);
                                    }
                                    onChangeListener.onChange(list);
                                } else {
                                    onChangeListener.onChange(null);
                                }
                            } else {
                                // A non-200 code shows the server's error text or a default. The
                                // listener is not called, so the caller's lists and selection stay
                                // unchanged.
                                JSONObject datas = obj.optJSONObject("datas");
                                String msg = null == datas ? "" : datas.optString("error");
                                String finalMsg = Utils.isEmpty(msg) ? "获取工种列表失败" : msg;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, finalMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
