/*
 * Drives a two-step job-posting screen: the user first picks one work type from a searchable list,
 * then fills a form of title, content, salary, benefits, experience, region and address. The
 * activity is the View side of AddNewWorkContract, and both send buttons validate the form into
 * one shared SendWorkModel and hand it to the presenter. The presenter's replies come back through
 * the on... callbacks, which move their work onto the UI thread. A broadcast send opens a
 * region-and-payment dialog and submits at once, while a normal send first fetches commodity pay
 * info and then offers payment choices. After a submit, pay_type selects the Alipay helper, the
 * WeChat call or the success dialog.
 */
package com.evvinex.youyouwork.activity.build_company_main.build_add_new_work;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusAdapter;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusModel;
import com.evvinex.youyouwork.activity.build_focus_workType.FocusUtils;
import com.evvinex.youyouwork.activity.build_focus_workType.SearchWorkTypeUtils;
import com.evvinex.youyouwork.activity.build_person_intro_edit.CityChooseUtils;
import com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type.WorkTypeUtils;
import com.evvinex.youyouwork.activity.build_work_details_manage.BuildJobDetailsManageActivity;
import com.evvinex.youyouwork.alipay.AlipayHelp;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogDefault;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.arraydispose.ArrayDispose;
import com.evvinex.yoyolib.dialogdispose.AttributeChooseDialog;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;
import com.evvinex.yoyolib.lib.view.SearchEdittext;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_new_work)
public class AddNewWorkActivity extends BaseActivity implements AddNewWorkContract.View {
    @ViewInject(R.id.send_page)
    private LinearLayout send_page;
    @ViewInject(R.id.edit_title)
    private EditText edit_title;
    @ViewInject(R.id.edit_work_type)
    private TextView edit_work_type;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.salary_start)
    private EditText salary_start;
    @ViewInject(R.id.salary_end)
    private EditText salary_end;
    @ViewInject(R.id.user_recomment)
    private Button user_recomment;
    @ViewInject(R.id.unuser_recomment)
    private Button unuser_recomment;
    @ViewInject(R.id.choose_city_lay)
    private LinearLayout choose_city_lay;
    @ViewInject(R.id.bg_view)
    private View bg_view;
    @ViewInject(R.id.choose_exp)
    private TextView choose_exp;
    @ViewInject(R.id.province_tv)
    private TextView province_tv;
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.area_tv)
    private TextView area_tv;
    @ViewInject(R.id.broadcast_send)
    private Button broadcast_send;
    @ViewInject(R.id.normal_send)
    private Button normal_send;
    private AttributeChooseDialog attributeDialog;
    /**
     * Benefit rows from the dictionary. Each map has attribute_id, attribute_name and ischoose,
     * where "1" marks a picked row. The benefits dialog edits a deep copy, and this field is
     * replaced by that copy only when the dialog confirms.
     */
    private ArrayList<HashMap<String, String>> attribute_list;
    /**
     * The one model that both send paths fill and the payment callbacks read. Fields written by an
     * earlier or aborted send stay set until something overwrites them.
     */
    private SendWorkModel newWorkModel;
    @ViewInject(R.id.address_tv)
    private EditText address_tv;
    @ViewInject(R.id.edit_benefits)
    private TextView edit_benefits;
    @ViewInject(R.id.btn_negotiable)
    private Button btn_negotiable;
    /*
     * 选择行业列表
     *
     * */
    @ViewInject(R.id.search_page)
    private LinearLayout search_page;
    @ViewInject(R.id.btn_lay)
    private LinearLayout btn_lay;
    @ViewInject(R.id.choose_work_type)
    private ItAutoLinearlayout choose_work_type;
    @ViewInject(R.id.rechoose_work)
    private Button rechoose_work;
    @ViewInject(R.id.title_page_title)
    private TextView title_page_title;
    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;
    @ViewInject(R.id.choose_city_bg)
    private LinearLayout choose_city_bg;
    /**
     * focusAdapter shows sear_result_list. searchStr refreshes both in the same UI-thread step, so
     * a tapped index refers to the row on screen.
     */
    private FocusAdapter focusAdapter;
    private SearchWorkTypeUtils searchWorkTypeUtils;
    private ArrayList<HashMap<String, String>> sear_result_list;
    /**
     * Holds the chosen work types. Every pick and every chip removal replaces the whole list, so
     * it holds at most one FocusModel.
     */
    private ArrayList<FocusModel> focusList;
    @ViewInject(R.id.cancel_search_btn)
    private Button cancel_search_btn;
    @ViewInject(R.id.search_result_listview)
    private ListView search_result_listview;
    @ViewInject(R.id.search_work_edit)
    private SearchEdittext search_work_edit;
    @ViewInject(R.id.btn_sure)
    private Button btn_sure;
    /**
     * Assigned only through setPresenter, never directly in this class.
     */
    private AddNewWorkContract.Presenter presenter;
    /**
     * Region ids stored as strings, with "0" standing for not chosen. The map is seeded in
     * initData and passed to CityChooseUtils.initChooseView. Both send handlers stop while any
     * level is still "0".
     */
    private HashMap<String, String> chooseCity;
    /**
     * Latest pay_info string from a submit reply with pay_type 2, read by the payment runnable.
     * Because it is static, every instance of this activity shares it.
     */
    private static String aPayInfo = "";
    /**
     * Latest pay_info object for the pay_type 3 path; this field is static as well.
     */
    private static JSONObject wechatpayInfo = new JSONObject();
    @ViewInject(R.id.free_count)
    private TextView free_count;
    @ViewInject(R.id.line_end)
    private View line_end;
    @ViewInject(R.id.line_start)
    private View line_start;
    /**
     * Both dialogs are kept in fields so their option callbacks can dismiss them after submitting.
     */
    private YoYoDialogDefault payChoose;
    private YoYoDialogDefault BroadcastChoose;

    /**
     * The model, the pick list and the region map exist from construction, before initData or any
     * listener touches them.
     */
    public AddNewWorkActivity() {
        newWorkModel = new SendWorkModel();
        focusList = new ArrayList<>();
        chooseCity = new HashMap<>();
    }


    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }

    @Override
    protected void initView() {
        // Fills every @ViewInject field. Everything initData does afterwards relies on these
        // views.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // presenter is set only in setPresenter, so the AddNewWorkPresenter constructor has to
        // call it with this activity before the next line uses presenter.
        new AddNewWorkPresenter(this);
        presenter.initData(activity, savedInstanceState);
        // Salary starts as negotiable. The block below therefore disables and greys both salary
        // fields and shows line_start and line_end, which is the same rule the btn_negotiable
        // toggle applies.
        newWorkModel.negotiable = true;
        btn_negotiable.setBackgroundResource(newWorkModel.negotiable ?
                R.mipmap.choose_check_press :
                R.mipmap.choose_check_normal
        );
        //设置是否可编辑薪资
        if (newWorkModel.negotiable == true) {
            salary_start.setEnabled(false);
            salary_end.setEnabled(false);
            salary_start.setTextColor(Color.parseColor("#999999"));
            salary_end.setTextColor(Color.parseColor("#999999"));
            line_end.setVisibility(View.VISIBLE);
            line_start.setVisibility(View.VISIBLE);
        } else {
            salary_start.setEnabled(true);
            salary_end.setEnabled(true);
            salary_start.setTextColor(Color.parseColor("#333333"));
            salary_end.setTextColor(Color.parseColor("#333333"));
            line_end.setVisibility(View.GONE);
            line_start.setVisibility(View.GONE);
        }

        // pay_type 0 matches no case in onAddRecruitmentInfo. A payment dialog option sets 2, 3 or
        // 4 before the model is submitted.
        newWorkModel.pay_type = 0;
        // attribute_list feeds both the benefits dialog and the benefits array that each send
        // builds.
        attribute_list = YoyoDictDispose.getAttributeList(context, "1");
        line_end.setVisibility(View.VISIBLE);
        line_start.setVisibility(View.VISIBLE);
        // Every level starts at "0", so a send made before a region is picked is rejected with a
        // toast.
        chooseCity.put("provinceId", "0");
        chooseCity.put("cityId", "0");
        chooseCity.put("areaId", "0");
        // user_recomment and unuser_recomment act as a pair whose backgrounds alone change.
        // unuser_recomment starts out pressed.
        user_recomment.setBackgroundResource(R.mipmap.choose_check_normal);
        unuser_recomment.setBackgroundResource(R.mipmap.choose_check_press);
        // Opens on the work-type search step; the form appears only after btn_sure accepts a pick.
        changePage(1);
        // This has to exist before the first searchStr call below.
        searchWorkTypeUtils = new SearchWorkTypeUtils();
        // The "12" passed here is the same id that the pick handler below uses as the default
        // work_type1 and compares ParentId against.
        searchWorkTypeUtils.initAllList("12", "建筑业", true);
        sear_result_list = new ArrayList<>();
        // Maps a tapped row to three levels using its ParentId. "0" makes the row a top-level
        // type, "12" makes it a second-level type under 12, and anything else makes it a third
        // level. Example: a row with ParentId "35" tapped with result "120" gives work_type1 12,
        // work_type2 35 and work_type3 120.
        focusAdapter = new FocusAdapter(context, sear_result_list, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int index, String result) {
                // A fresh list on each tap keeps only the latest pick.
                focusList = new ArrayList<>();
                int work_type1 = 12;
                int work_type2 = 0;
                int work_type3 = 0;
                if (sear_result_list.get(index).get("ParentId").equals("0")) {
                    work_type1 = Integer.valueOf(result);
                } else if (sear_result_list.get(index).get("ParentId").equals("12")) {
                    work_type2 = Integer.valueOf(result);
                } else {
                    work_type2 = Integer.valueOf(sear_result_list.get(index).get("ParentId"));
                    work_type3 = Integer.valueOf(result);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("work_type1", work_type1);
                    jsonObject.put("work_type2", work_type2);
                    jsonObject.put("work_type3", work_type3);
                    jsonObject.put("postitionId", result);
                } catch (Exception e) {
                }
                // FocusModel is built from this JSON and read back through getWork_type1..3.
                // initFocusList then redraws the chip row and the adapter's marks.
                FocusModel model = new FocusModel(jsonObject);
                focusList.add(model);
                initFocusList();
            }
        });
        // The adapter is attached before the first searchStr, so the first result has a list to
        // fill.
        search_result_listview.setAdapter(focusAdapter);
        // An empty keyword loads the starting list of work types.
        searchStr("");
        // The watcher is added only after the initial load, so each later keystroke reruns the
        // search.
        search_work_edit.addTextChangedListener(watcher);
        // The reply arrives in onGetFreeBroadCastCount, which fills free_count.
        presenter.getFreeBroadCastCount();
    }

    @Override
    public void setPresenter(AddNewWorkContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String message) {

    }

    @Override
    public void update_page(String result) {

    }

    @Override
    protected void setListener() {
        // Validates the form in a fixed order: title, work type, content, salary, benefits,
        // experience, region, then address. Each value is written into newWorkModel before the
        // next check. A failed check returns with a toast but leaves the fields already written in
        // the model. When every check passes, it opens the broadcast dialog for the chosen
        // province and city.
        broadcast_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newWorkModel.title = edit_title.getText().toString().trim();
                // The work type comes from the first focusList entry, the only one kept.
                newWorkModel.work_type1 = focusList.get(0).getWork_type1();
                newWorkModel.work_type2 = focusList.get(0).getWork_type2();
                newWorkModel.work_type3 = focusList.get(0).getWork_type3();
                newWorkModel.content = edit_content.getText().toString().trim();
                // A negotiable salary is stored as 0 and 0, and the salary fields are not read.
                if (newWorkModel.negotiable == true) {
                    newWorkModel.salary_start = 0;
                    newWorkModel.salary_end = 0;
                } else {
                    // Both fields must be non-empty, and the end must be strictly greater than the
                    // start. For example, 3000 to 3000 is refused while 3000 to 5000 passes.
                    if (salary_start.getText().toString().length() < 1 || salary_end.getText().toString().length() < 1) {
                        showToast("请正确输入薪资");
                        return;
                    }
                    newWorkModel.salary_start = Integer.valueOf(salary_start.getText().toString());
                    newWorkModel.salary_end = Integer.valueOf(salary_end.getText().toString());
                    if (newWorkModel.salary_end <= newWorkModel.salary_start) {
                        showToast("起始薪资应该小于最大薪资");
                        return;
                    }
                }
                // Collects the attribute_id of every row whose ischoose is "1". With rows 3 and 7
                // picked, the array is [3,7].
                JSONArray app = new JSONArray();
                for (int i = 0; i < attribute_list.size(); i++) {
                    if (attribute_list.get(i).get("ischoose").equals("1")) {
                        app.put(Integer.valueOf(attribute_list.get(i).get("attribute_id")));
                    }
                }
                newWorkModel.benefits = app;
                // Text longer than one character, such as "3年", loses "年" and parses to 3. An
                // empty label gives 1.
                newWorkModel.exp_demand = choose_exp.getText().toString().trim().length() > 1 ?
                        Integer.valueOf(choose_exp.getText().toString().trim().replace("年", "")) : 1;
                // Each region level must be picked; "0" at any level stops the send.
                if (chooseCity.get("provinceId").equals("0")
                        || chooseCity.get("cityId").equals("0")
                        || chooseCity.get("areaId").equals("0")) {
                    showToast("请选择发布的地区");
                    return;
                }
                newWorkModel.province = chooseCity.get("provinceId");
                newWorkModel.city = chooseCity.get("cityId");
                newWorkModel.area = chooseCity.get("areaId");
                // The trimmed address needs at least two characters.
                if (address_tv.getText().toString().trim().length() < 2) {
                    showToast("请填写详细地址");
                    return;
                }
                newWorkModel.address = address_tv.getText().toString().trim();
                // Options 1, 2 and 3 set pay_type to 4, 2 and 3. Each option parses result as the
                // broadcast city array, submits the model and dismisses the dialog. If the parse
                // fails, the error is printed, BroadcastCity keeps its previous value and the
                // submit still goes ahead.
                BroadcastChoose = DialogUtils.buyBroadcastSend(activity, newWorkModel.province, newWorkModel.city, new mInterFace.AdapterClickItem() {
                    @Override
                    public void onclick(int index, String result) {
                        // This is set before the switch, so any option index marks the model as a
                        // broadcast send.
                        newWorkModel.useBroadcast = true;
                        switch (index) {
                            case 1:
                                newWorkModel.pay_type = 4;
                                try {
                                    newWorkModel.BroadcastCity = new JSONArray(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                presenter.addRecruitmentInfo(newWorkModel);
                                BroadcastChoose.dismiss();
                                break;
                            case 2:
                                //支付宝支付
                                newWorkModel.pay_type = 2;
                                try {
                                    newWorkModel.BroadcastCity = new JSONArray(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                presenter.addRecruitmentInfo(newWorkModel);
                                BroadcastChoose.dismiss();
                                break;
                            case 3:
                                //微信支付
                                newWorkModel.pay_type = 3;
                                try {
                                    newWorkModel.BroadcastCity = new JSONArray(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                presenter.addRecruitmentInfo(newWorkModel);
                                BroadcastChoose.dismiss();
                                break;
                        }
                    }
                });
            }
        });
        // Runs the same checks and model writes as broadcast_send. Instead of opening a dialog, it
        // asks the presenter for pay info on a one-item shopping list, and onGetCommodityPayInfo
        // then shows the payment choice.
        normal_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newWorkModel.title = edit_title.getText().toString().trim();
                newWorkModel.work_type1 = focusList.get(0).getWork_type1();
                newWorkModel.work_type2 = focusList.get(0).getWork_type2();
                newWorkModel.work_type3 = focusList.get(0).getWork_type3();
                newWorkModel.content = edit_content.getText().toString().trim();
                if (newWorkModel.negotiable == true) {
                    newWorkModel.salary_start = 0;
                    newWorkModel.salary_end = 0;
                } else {
                    if (salary_start.getText().toString().length() < 1 || salary_end.getText().toString().length() < 1) {
                        showToast("请正确输入薪资");
                        return;
                    }
                    newWorkModel.salary_start = Integer.valueOf(salary_start.getText().toString());
                    newWorkModel.salary_end = Integer.valueOf(salary_end.getText().toString());
                    if (newWorkModel.salary_end <= newWorkModel.salary_start) {
                        showToast("起始薪资应该小于最大薪资");
                        return;
                    }
                }
                JSONArray app = new JSONArray();
                for (int i = 0; i < attribute_list.size(); i++) {
                    if (attribute_list.get(i).get("ischoose").equals("1")) {
                        app.put(Integer.valueOf(attribute_list.get(i).get("attribute_id")));
                    }
                }
                newWorkModel.benefits = app;
                newWorkModel.exp_demand = choose_exp.getText().toString().trim().length() > 1 ?
                        Integer.valueOf(choose_exp.getText().toString().trim().replace("年", "")) : 1;
                // Same region rule as the broadcast path: a "0" at any level stops here.
                if (chooseCity.get("provinceId").equals("0")
                        || chooseCity.get("cityId").equals("0")
                        || chooseCity.get("areaId").equals("0")) {
                    showToast("请选择发布的地区");
                    return;
                }
                newWorkModel.province = chooseCity.get("provinceId");
                newWorkModel.city = chooseCity.get("cityId");
                newWorkModel.area = chooseCity.get("areaId");
                if (address_tv.getText().toString().trim().length() < 2) {
                    showToast("请填写详细地址");
                    return;
                }
                newWorkModel.address = address_tv.getText().toString().trim();
                // Builds [{"type":8,"count":1}]. The 8 matches the shoping_id that
                // onAddRecruitmentInfo searches for to read work_id.
                JSONArray shoping_list = new JSONArray();
                JSONObject shoping_object = new JSONObject();
                try {
                    shoping_object.put("type", 8);
                    shoping_object.put("count", 1);
                    shoping_list.put(shoping_object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No model is submitted here; addRecruitmentInfo runs only after a payment option
                // is picked in onGetCommodityPayInfo.
                presenter.getCommodityPayInfo(shoping_list);
            }
        });
        // Tapping either button shows it pressed and the other released.
        user_recomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_recomment.setBackgroundResource(R.mipmap.choose_check_press);
                unuser_recomment.setBackgroundResource(R.mipmap.choose_check_normal);
            }
        });
        unuser_recomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_recomment.setBackgroundResource(R.mipmap.choose_check_normal);
                unuser_recomment.setBackgroundResource(R.mipmap.choose_check_press);
            }
        });
        // An empty listener still makes bg_view clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        choose_exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WorkTypeUtils fills the chooser container with age options. The picked index is
                // shown as "index年" and stored in exp_demand, but the send handlers derive
                // exp_demand again from this label.
                WorkTypeUtils utils = new WorkTypeUtils(activity,
                        context
                );
                utils.initWorkAge(choose_city_bg, choose_city_lay, new mInterFace.onClickItm() {
                    @Override
                    public void onclick(int index, HashMap<String, String> item) {
                        choose_exp.setText(index + "年");
                        newWorkModel.exp_demand = index;
                    }
                });
            }
        });
        // All three region labels open the same chooser.
        province_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        area_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });

        edit_benefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and works on a deep copy. Toggles made in it
                // reach attribute_list only when the callback reports index 1. Any other index
                // keeps the old list and just redraws the label.
                attributeDialog = new AttributeChooseDialog(context);
                attributeDialog.show();
                attributeDialog.setDialogData(ArrayDispose.deepCopyArray(attribute_list));
                attributeDialog.setChooseResult(new com.evvinex.yoyolib.minterface.mInterFace.AdapterClick() {
                    @Override
                    public void onclick(int index, ArrayList<HashMap<String, String>> result) {
                        if (index == 1) {
                            attribute_list = result;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //展示已选属性，以顿号分隔
                                String attend_str = "";
                                for (HashMap<String, String> obj : attribute_list) {
                                    if (obj.get("ischoose").equals("1")) {
                                        attend_str += obj.get("attribute_name") + "、";
                                    }
                                }
                                // "A、B、" becomes "A、B". With nothing picked, the string stays
                                // empty and the label is cleared.
                                if (attend_str.length() > 1) {
                                    String result = attend_str.substring(0, attend_str.length() - 1);
                                    edit_benefits.setText(result);
                                } else {
                                    edit_benefits.setText("");
                                }
                            }
                        });
                    }
                });
            }
        });
        btn_negotiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips negotiable and applies the same enable, colour and line rules that
                // initData uses.
                newWorkModel.negotiable = !newWorkModel.negotiable;
                btn_negotiable.setBackgroundResource(newWorkModel.negotiable ?
                        R.mipmap.choose_check_press :
                        R.mipmap.choose_check_normal
                );
                //设置是否可编辑薪资
                if (newWorkModel.negotiable == true) {
                    salary_start.setEnabled(false);
                    salary_end.setEnabled(false);
                    salary_start.setTextColor(Color.parseColor("#999999"));
                    salary_end.setTextColor(Color.parseColor("#999999"));
                    line_end.setVisibility(View.VISIBLE);
                    line_start.setVisibility(View.VISIBLE);
                } else {
                    salary_start.setEnabled(true);
                    salary_end.setEnabled(true);
                    salary_start.setTextColor(Color.parseColor("#333333"));
                    salary_end.setTextColor(Color.parseColor("#333333"));
                    line_end.setVisibility(View.GONE);
                    line_start.setVisibility(View.GONE);
                }
            }
        });
        rechoose_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the search step. focusList is kept, so btn_sure can go straight back
                // to the form.
                changePage(1);
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which reruns searchStr with an empty
                // keyword and reloads the starting list.
                search_work_edit.setText("");
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step two needs a pick. The deepest non-zero level names the type: with
                // work_type3 0 and work_type2 35, 35 is used. The title ("招聘" plus the type name),
                // the type label and the content are refilled from the dictionary each time,
                // replacing earlier edits.
                if (focusList.size() == 0) {
                    showToast("请选择您想招聘的岗位");
                } else {
                    changePage(2);
                    int workType = 0;
                    if (focusList.get(0).getWork_type3() != 0) {
                        workType = focusList.get(0).getWork_type3();
                    } else if (focusList.get(0).getWork_type2() != 0) {
                        workType = focusList.get(0).getWork_type2();
                    } else {
                        workType = focusList.get(0).getWork_type1();
                    }
                    edit_title.setText("招聘" + YoyoDictDispose.getWorktypeName(workType + ""));
                    edit_work_type.setText(YoyoDictDispose.getWorktypeName(workType + ""));
                    edit_content.setText(YoyoDictDispose.getWorkContent(workType + ""));
                }
            }
        });
    }

    /**
     * Reruns the search with the whole current text on every change.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchStr(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The search callback is moved onto the UI thread before anything is touched. There, the
     * adapter data and sear_result_list are swapped together, keeping tap indexes in line with the
     * rows shown.
     */
    private void searchStr(String keywords) {
        searchWorkTypeUtils.SearchworkType(keywords, new JSONArray(), new mInterFace.AdapterClickAttend() {
            @Override
            public void onclick(int index, final ArrayList<HashMap<String, String>> result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        focusAdapter.setData(result);
                        sear_result_list = result;
                    }
                });
            }
        });
    }

    /**
     * Redraws the chosen-type chips into choose_work_type on the UI thread. Tapping any chip
     * empties focusList entirely and calls this method again, so the recursion happens only on a
     * tap.
     */
    private void initFocusList() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FocusUtils focusUtils = new FocusUtils();
                    focusUtils.initFocusList(context, focusList, choose_work_type, new mInterFace.ClickWorkTypeItem() {
                        @Override
                        public void onclick(int index, ArrayList<String> removeList, String title) {
                            focusList = new ArrayList<>();
                            initFocusList();
                        }
                    });
                    // setChoose runs after the chips are drawn, so the list marks match focusList,
                    // including an empty list after a removal.
                    focusAdapter.setChoose(focusList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 1 shows the search step and hides the form and send buttons; 2 does the reverse. Other
     * values change nothing. The btn_sure label is set only for 1.
     */
    private void changePage(int index) {
        switch (index) {
            case 1:
                btn_sure.setText("下一步");//选择工种
                btn_lay.setVisibility(View.GONE);
                send_page.setVisibility(View.GONE);
                search_page.setVisibility(View.VISIBLE);
                title_page_title.setText("选择工种");
                break;
            case 2:
                btn_lay.setVisibility(View.VISIBLE);
                send_page.setVisibility(View.VISIBLE);
                search_page.setVisibility(View.GONE);//发布工作
                title_page_title.setText("发布工作");
                break;
        }
    }

    /**
     * Builds a new chooser on each tap, seeded with chooseCity. The callback copies the three ids
     * into newWorkModel. For each level that is not "0", it shows the level's name and stores the
     * id in chooseCity. A "0" level resets the label text but leaves chooseCity's earlier id in
     * place.
     */
    private void initChooseCity() {
        CityChooseUtils cityChooseUtils = new CityChooseUtils(activity, context, new mInterFace.onClickItm() {
            @Override
            public void onclick(int index, HashMap<String, String> item) {
                newWorkModel.province = item.get("provinceId");
                newWorkModel.city = item.get("cityId");
                newWorkModel.area = item.get("areaId");

                //省地区
                if (!newWorkModel.province.equals("0")) {
                    province_tv.setVisibility(View.VISIBLE);
                    province_tv.setText(YoyoDictDispose.getAreaName(newWorkModel.province + ""));
                    chooseCity.put("provinceId", newWorkModel.province + "");
                } else {
                    province_tv.setText("选择省");
                }
                //市地区
                if (!newWorkModel.city.equals("0")) {
                    city_tv.setVisibility(View.VISIBLE);
                    city_tv.setText(YoyoDictDispose.getAreaName(newWorkModel.city + ""));
                    chooseCity.put("cityId", newWorkModel.city + "");
                } else {
                    city_tv.setText("选择市");
                }
                //区县地区
                if (!newWorkModel.area.equals("0")) {
                    area_tv.setVisibility(View.VISIBLE);
                    area_tv.setText(YoyoDictDispose.getAreaName(newWorkModel.area + ""));
                    chooseCity.put("areaId", newWorkModel.area + "");
                } else {
                    area_tv.setText("选择区县");
                }
                // Hiding choose_city_bg closes the chooser once a pick is reported.
                choose_city_bg.setVisibility(View.GONE);
            }
        });
        cityChooseUtils.initChooseView(choose_city_bg, choose_city_lay, chooseCity);
    }

    /**
     * Handles the submit reply on the UI thread. A failed call toasts msg. Otherwise, work_id is
     * read from the shoping_list entry with shoping_id 8, and pay_type selects the next step.
     * pay_type 0, or any value other than 2, 3 and 4, does nothing further.
     */
    @Override
    public void onAddRecruitmentInfo(boolean isSuccess, String msg, final JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    if (result.optString("state").equals("true")) {
                        try {
                            // If data or shoping_list is missing, the exception is printed and
                            // work_id keeps whatever value the model already held.
                            JSONArray shoping_list = result.optJSONObject("data").optJSONArray("shoping_list");
                            for (int i = 0; i < shoping_list.length(); i++) {
                                JSONObject object = shoping_list.optJSONObject(i);
                                if (object.optInt("shoping_id") == 8) {
                                    newWorkModel.work_id = object.optJSONArray("ids").optInt(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (newWorkModel.pay_type) {
                            case 2:
                                //支付宝支付
                                final JSONObject addResult = result;
                                aPayInfo = result.optJSONObject("data").optString("pay_info");
                                // This handler already runs on the UI thread, so runOnUiThread
                                // runs this block at once.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AlipayHelp alipayHelp = new AlipayHelp(context, aPayInfo);
                                            alipayHelp.aliPay(new mInterFace.AliPayResult() {
                                                @Override
                                                public void AliResult(final Map<String, String> res) {
                                                    // The payment result is brought back to the UI
                                                    // thread, and only a resultStatus of "9000" counts
                                                    // as success here.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (res.get("resultStatus").equals("9000")) {
                                                                showToast("支付成功");
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Unlike the pay_type 4 dialog, option 1 here does
                                                                        // not open the set-top screen; it only keeps this
                                                                        // screen open.
                                                                        DialogUtils.showSendWorkResult(activity, true, "成功支付，您可以选择置顶工作", new mInterFace.AdapterClickItem() {
                                                                            @Override
                                                                            public void onclick(int index, String result) {
                                                                                // Option 1 keeps the screen open; any other option
                                                                                // closes it.
                                                                                switch (index) {
                                                                                    case 1:
                                                                                        break;
                                                                                    case 2:
                                                                                        finish();
                                                                                        break;
                                                                                    case 3:
                                                                                        finish();
                                                                                        break;
                                                                                    default:
                                                                                        finish();
                                                                                        break;
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            } else {
                                                                showToast("支付失败");
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        DialogUtils.showSendWorkResult(activity, false, "支付失败，请您重试！", new mInterFace.AdapterClickItem() {
                                                                            @Override
                                                                            public void onclick(int index, String result) {
                                                                                // Options 2 and 3 keep the screen open, and an
                                                                                // unlisted index closes it.
                                                                                switch (index) {
                                                                                    case 1:
                                                                                        // Retrying handles this reply again, so the same
                                                                                        // pay info is paid for the post already created.
                                                                                        onAddRecruitmentInfo(true, msg, addResult);
                                                                                        break;
                                                                                    case 2:
                                                                                        break;
                                                                                    case 3:
                                                                                        break;
                                                                                    default:
                                                                                        finish();
                                                                                        break;
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            case 3:
                                //微信支付
                                wechatpayInfo = result.optJSONObject("data").optJSONObject("pay_info");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareDispose dispose = new ShareDispose();
                                        dispose.regToWx(context, LTYApplication.WxAppId);
                                        dispose.payForWechat(wechatpayInfo);
                                    }
                                });
                                break;
                            // No payment SDK runs for pay_type 4; the post is reported as
                            // published straight away.
                            case 4:
                                showToast("发布成功");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showSendWorkResult(activity, true, "已发布成功，您可以选择置顶工作", new mInterFace.AdapterClickItem() {
                                            @Override
                                            public void onclick(int index, String result) {
                                                switch (index) {
                                                    // Option 1 opens the job's management screen with
                                                    // job_id set to work_id and set_top set to true,
                                                    // then closes this screen. Every other option just
                                                    // closes it.
                                                    case 1:
                                                        //设置置顶
                                                        Intent intent = new Intent();
                                                        intent.setClass(activity, BuildJobDetailsManageActivity.class);
                                                        Bundle mbundle = new Bundle();
                                                        mbundle.putInt("job_id", newWorkModel.work_id);
                                                        mbundle.putBoolean("set_top", true);
                                                        intent.putExtras(mbundle);
                                                        // The transition override follows startActivity so
                                                        // that it applies to this launch.
                                                        startActivity(intent);
                                                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                                        finish();
                                                        break;
                                                    case 2:
                                                        finish();
                                                        break;
                                                    case 3:
                                                        finish();
                                                        break;
                                                    default:
                                                        finish();
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                    } else {
                        // Any state other than "true" shows the reply's own message, and nothing
                        // is paid.
                        showToast(result.optString("message"));
                    }
                } else {
                    showToast("" + msg);
                }
            }
        });
    }

    /**
     * On success, the reply's data object feeds the payment chooser. Options 1, 2 and 3 set
     * pay_type to 4, 2 and 3, mark the send as not broadcast, submit the model and dismiss the
     * dialog. On failure, only msg is toasted.
     */
    @Override
    public void onGetCommodityPayInfo(boolean isSuccess, String msg, final JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    /*支付方式选择*/
                    payChoose = DialogUtils.showBuyWorkSned(activity, result.optJSONObject("data"), new mInterFace.AdapterClickItem() {
                        @Override
                        public void onclick(int index, String result) {
                            // This is cleared before the switch, so the model goes out as a normal
                            // post even after an earlier broadcast attempt.
                            newWorkModel.useBroadcast = false;
                            switch (index) {
                                case 1:
                                    newWorkModel.pay_type = 4;
                                    presenter.addRecruitmentInfo(newWorkModel);
                                    payChoose.dismiss();
                                    break;
                                case 2:
                                    //支付宝支付
                                    newWorkModel.pay_type = 2;
                                    presenter.addRecruitmentInfo(newWorkModel);
                                    payChoose.dismiss();
                                    break;
                                case 3:
                                    //微信支付
                                    newWorkModel.pay_type = 3;
                                    presenter.addRecruitmentInfo(newWorkModel);
                                    payChoose.dismiss();
                                    break;
                            }
                        }
                    });
                } else {
                    showToast("" + msg);
                }
            }
        });
    }


    /**
     * Shows the free count from data.shoping_list[0].vip_count, defaulting to "0", as "免费剩余N次". A
     * missing level throws inside the try, which prints the error and leaves the label as it was.
     */
    @Override
    public void onGetFreeBroadCastCount(boolean isSuccess, String msg, JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    try {
                        free_count.setText("免费剩余"+result.optJSONObject("data").optJSONArray("shoping_list").optJSONObject(0).optString("vip_count","0")+"次");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("" + msg);
                }
            }
        });
    }
}
