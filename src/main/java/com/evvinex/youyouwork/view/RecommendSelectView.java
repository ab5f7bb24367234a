/*
 * A RelativeLayout that lets the user build a job subscription filter: up to five work types, plus
 * either a wage range or a sex preference, and either a city or "nearby". It switches between two
 * panels. One is a summary bar of chosen labels, filled by setListShowWorkType. The other is an
 * editing panel, opened by the reset image, which copies the fields of selectData into the working
 * fields (listWorkType, subscribe_type, city_id, wage fields, sex). The enter button writes those
 * working fields back into selectData and passes it to clickEnter. The context must be an
 * Activity, because initWorkSelectListener casts it to one.
 */
package com.evvinex.youyouwork.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ActivityChooseCity;
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ChooseWorkType;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ViewDispose;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.RecommendSelect;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSelectView extends RelativeLayout {
    public void setOnSelectListener(OnRecommendSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private OnRecommendSelectListener onSelectListener;

    /**
     * Each method that takes an int receives 0 in recommend-work mode and 1 otherwise.
     */
    public interface OnRecommendSelectListener {
        void clickEnter(RecommendSelect recommendSelect);

        void clearReset(int type);

        void resetSelected(int type);
    }

    private LinearLayout selected_label_bar_layout;
    private LinearLayout label_linear_layout;
    private ImageView label_bar_reset_img;
    private LinearLayout select_recommend_layout;
    private TextView add_select_label_hint;
    private ImageView add_select_label;
    private ItAutoLinearlayout add_label_layout;
    private TextView select_money_show_text;
    private TextView select_show_city_or_nearby_text;
    private LinearLayout select_sex_layout;
    private LinearLayout select_money_layout;
    private RadioGroup select_sex_radio_group;
    private LinearLayout enter_btn;
    private Button clear_recommend;
    private Button select_money_btn;
    private Button select_city_or_nearby_btn;
    private RadioButton radio_01;
    private RadioButton radio_02;
    private RadioButton radio_03;
    private TextView enter_btn_text;
    /**
     * Restored on the enter button after a confirm that follows a reset, and in clearDataInitUI;
     * it stays null until setEnterBtnText gets a non-null text.
     */
    private String enter_btn_content = null;
    /**
     * -1 means no preference (radio_01), 0 maps to radio_02 and 1 to radio_03; the radio group's
     * change listener keeps it in step.
     */
    private int sex = -1;
    /**
     * Each entry holds a "work_type" code and, when added here, a "work_type_level";
     * initWorkSelectListener caps the list at five entries.
     */
    private List<JSONObject> listWorkType = new ArrayList<>();
    //1附近，0=城市
    private int subscribe_type = 1;
    private String city_id = "";
    /**
     * -1 means no wage limit, paired with wages_from and wages_to both 0.
     */
    private int wages_range_id = -1;
    private int wages_from = 0;
    private int wages_to = 0;
    /**
     * Put into the city chooser's extras as the isRecommendWork flag.
     */
    public static final String CITY_SELECT_KEY = "view_city_select_key";
    public static final String CITY_DATA = "view_city_data";
    private ViewDispose viewdispose;
    private Context context;

    public RecommendSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with attachToRoot true must come before initView, because findViewById
        // searches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_select_recommend, this, true);
        initView();
        initData();
        loadData();
        setListener();
    }

    private void loadData() {
    }

    /**
     * Set when the reset image opens editing; the enter button then hides the clear button,
     * restores its text and search icon, and resets this flag.
     */
    private boolean isClickResetImg = false;

    /**
     * The object edited in place and handed to clickEnter; clearDataInitUI swaps in a fresh
     * RecommendSelect.
     */
    private RecommendSelect selectData;
    private boolean isRecommendWork = true;

    /**
     * 设置显示的UI内容\n
     * true 薪资和公里数（默认）\n
     * false 公里数和性别
     *
     * @param isRecommendWork
     */
    public void setRecommendWork(boolean isRecommendWork) {
        this.isRecommendWork = isRecommendWork;
        // Hides the panel the mode does not use: sex in recommend-work mode, wages otherwise.
        if (isRecommendWork) {
            select_sex_layout.setVisibility(GONE);
        } else {
            select_money_layout.setVisibility(GONE);
        }
    }

    /**
     * 初始化时需要把数据List传入集合
     *
     * @param data
     */
    public void setListShowWorkType(RecommendSelect data) {
        List<JSONObject> list = null;
        if (data != null) {
            list = data.getWork_type_list();
            selectData = data;
        }
        // A null data or an empty list shows the editing panel with every field reset; otherwise
        // the summary bar shows one label per work type.
        if (list == null || list.size() == 0) {
            selected_label_bar_layout.setVisibility(GONE);
            select_recommend_layout.setVisibility(VISIBLE);
            clearDataInitUI();
            if (listWorkType != null) {
                listWorkType.clear();
            }
        } else {
            // Adopts the list from data, so later adds and removals act on that list object.
            listWorkType = list;
            selected_label_bar_layout.setVisibility(VISIBLE);
            select_recommend_layout.setVisibility(GONE);
            // Cleared first so that repeated calls do not stack labels.
            label_linear_layout.removeAllViews();
            for (JSONObject obj : list) {
                // The stored value is a code; DataHelp turns it into a display name.
                String workType = DataHelp.queryWorkTypeName(obj.optString("work_type"));
                label_linear_layout.addView(addWorkType(workType));
            }
        }
    }

    public void setEnterBtnText(String text) {
        // A null text is ignored and the current text is kept.
        if (text != null) {
            enter_btn_content = text;
            enter_btn_text.setText(text);
        }
    }


    /**
     * 添加按钮的hint内容
     *
     * @param hintText
     */
    public void setAddWorkTypeHintText(String hintText) {
        if (hintText == null) {
            return;
        }
        add_select_label_hint.setText(hintText);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        selected_label_bar_layout = (LinearLayout) findViewById(R.id.selected_label_bar_layout);
        label_linear_layout = (LinearLayout) findViewById(R.id.label_linear_layout);
        label_bar_reset_img = (ImageView) findViewById(R.id.label_bar_reset_img);
        select_recommend_layout = (LinearLayout) findViewById(R.id.select_recommend_layout);
        add_select_label_hint = (TextView) findViewById(R.id.add_select_label_hint);
        add_select_label = (ImageView) findViewById(R.id.add_select_label);
        add_label_layout = (ItAutoLinearlayout) findViewById(R.id.add_label_layout);
        select_money_layout = (LinearLayout) findViewById(R.id.select_money_layout);
        select_money_show_text = (TextView) findViewById(R.id.select_money_show_text);
        select_money_btn = (Button) findViewById(R.id.select_money_btn);
        select_show_city_or_nearby_text = (TextView) findViewById(R.id.select_show_city_or_nearby_text);
        select_city_or_nearby_btn = (Button) findViewById(R.id.select_city_or_nearby_btn);
        select_sex_layout = (LinearLayout) findViewById(R.id.select_sex_layout);
        select_sex_radio_group = (RadioGroup) findViewById(R.id.select_sex_radio_group);
        radio_01 = (RadioButton) findViewById(R.id.radio_01);
        radio_02 = (RadioButton) findViewById(R.id.radio_02);
        radio_03 = (RadioButton) findViewById(R.id.radio_03);
        enter_btn = (LinearLayout) findViewById(R.id.enter_btn_layout);
        enter_btn_text = (TextView) findViewById(R.id.enter_btn_text);
        clear_recommend = (Button) findViewById(R.id.clear_recommend);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        viewdispose = new ViewDispose();
        // At construction listWorkType is always empty, so both panels end up hidden until
        // setListShowWorkType chooses one.
        if (listWorkType == null || listWorkType.size() == 0) {
            selected_label_bar_layout.setVisibility(GONE);
        }
        select_recommend_layout.setVisibility(GONE);
    }

    private void setListener() {
        clear_recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    // Only reports the request to the host; no local field is reset here.
                    onSelectListener.clearReset(isRecommendWork ? 0 : 1);
                }
            }
        });
        label_bar_reset_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the working fields from selectData, so confirming without edits writes the
                // same values back.
                isClickResetImg = true;
                selected_label_bar_layout.setVisibility(GONE);
                select_recommend_layout.setVisibility(VISIBLE);
                clear_recommend.setVisibility(VISIBLE);
                initShowWorkLabel();
                wages_range_id = selectData.getWages_range_id();
                // For any id other than -1, the dictionary lookup yields "start", "end" and
                // "intro" strings. Integer.valueOf throws NumberFormatException if start or end is
                // not numeric.
                if (-1 != selectData.getWages_range_id()) {
                    HashMap<String, String> item = YoyoDictDispose.queryPayFromId(context, selectData.getWages_range_id());
                    selectData.setWages_from(Integer.valueOf(item.get("start")));
                    selectData.setWages_to(Integer.valueOf(item.get("end")));
                    wages_from = Integer.valueOf(item.get("start"));
                    wages_to = Integer.valueOf(item.get("end"));
                    select_money_show_text.setText(item.get("intro"));
                } else {
                    wages_from = 0;
                    wages_to = 0;
                    select_money_show_text.setText("不限薪资");
                }

                subscribe_type = selectData.getSubscribe_type();
                // Nearby mode keeps city_id as it was; city mode copies the stored work city as a
                // string.
                if (selectData.getSubscribe_type() != 0)
                    select_show_city_or_nearby_text.setText("附近5公里");
                else {
                    city_id = String.valueOf(selectData.getWork_city());
                    select_show_city_or_nearby_text.setText(YoyoDictDispose.getAreaName(String.valueOf(selectData.getWork_city())));
                }
                RadioButton radioButton;
                // Unknown sex values fall back to radio_01; checking a button fires the group
                // listener, which sets sex to match.
                switch (selectData.getSex()) {
                    case -1:
                        radioButton = radio_01;
                        break;
                    case 0:
                        radioButton = radio_02;
                        break;
                    case 1:
                        radioButton = radio_03;
                        break;
                    default:
                        radioButton = radio_01;
                        break;
                }
                select_sex_radio_group.check(radioButton.getId());
                // While editing, the button shows "确定" with no icon; a confirm or clearDataInitUI
                // puts the search icon back.
                enter_btn_text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                enter_btn_text.setText("确定");
                if (onSelectListener != null) {
                    onSelectListener.resetSelected(isRecommendWork ? 0 : 1);
                }

            }
        });

        enter_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener nothing is written into selectData.
                if (onSelectListener == null) {
                    return;
                }
                // At least one work type is required before anything is stored.
                if (listWorkType == null || listWorkType.size() == 0) {
                    Toast.makeText(context, "请选择要订阅的类型条件", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectData.setWork_type_list(listWorkType);
                selectData.setSubscribe_type(subscribe_type);
                // The city is written only in city mode, so nearby mode leaves selectData's
                // previous work city in place.
                if (subscribe_type == 0)
                    selectData.setWork_city(city_id);
                // Only the fields of the current mode are written: wages in recommend-work mode,
                // sex otherwise.
                if (isRecommendWork) {
                    selectData.setWages_range_id(wages_range_id);
                    selectData.setWages_from(wages_from);
                    selectData.setWages_to(wages_to);
                } else {
                    selectData.setSex(sex);
                }
                // Coordinates are read from LTYApplication.serviceLatLng at the moment of
                // confirming, in both modes.
                selectData.setWork_lat(LTYApplication.serviceLatLng.latitude);
                selectData.setWork_lng(LTYApplication.serviceLatLng.longitude);

                onSelectListener.clickEnter(selectData);

                // Returns the button to its summary look only when editing was opened through the
                // reset image; the panels' visibility is not changed here.
                if (isClickResetImg) {
                    isClickResetImg = false;
                    clear_recommend.setVisibility(GONE);
                    enter_btn_text.setText(enter_btn_content);
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.search_white_img);
                    enter_btn_text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });

        add_select_label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initWorkSelectListener();
            }
        });

        select_sex_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id; an id outside the three buttons leaves sex
                // unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_01:
                        sex = -1;
                        break;
                    case R.id.radio_02:
                        sex = 0;
                        break;
                    case R.id.radio_03:
                        sex = 1;
                        break;
                }
            }
        });

        select_money_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewdispose.showPayToChoose(context, "薪资选择", new OnListener.OnItemClickListener<HashMap<String, String>>() {
                    @Override
                    public void onItemClick(int item, HashMap<String, String> content) {
                        // The picked map holds "id", "start", "end" and "name"; the id and bounds
                        // are parsed to ints and replace the wage fields together.
                        wages_range_id = Integer.valueOf(content.get("id"));
                        wages_from = Integer.valueOf(content.get("start"));
                        wages_to = Integer.valueOf(content.get("end"));
                        select_money_show_text.setText(content.get("name"));
                    }
                });
            }
        });

        select_city_or_nearby_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showSelectCityNearby(context, new DialogUtils.OnCityNearbySelectListener() {
                    @Override
                    public void clickCity() {
                        // Pre-fills the chooser with the last saved location from
                        // "location_table": an empty id is sent as "" and an empty name as "未知位置".
                        // The chosen city comes back through setCity, not through this listener.
                        SharedPreferences local_sp = context.getSharedPreferences("location_table", Activity.MODE_PRIVATE);
                        String city_id = local_sp.getString("location_city_id", "");
                        String f_location_city = local_sp.getString("location_city_name", "");
                        Intent intent = new Intent(context, ActivityChooseCity.class);//跳转到选择城市界面
                        Bundle bundle = new Bundle();
                        bundle.putString("fromPage", "RecommendSelectView");
                        bundle.putString("city_id", StringUtil.isNotEmpty(city_id) ? city_id : "");
                        bundle.putString("city_name", StringUtil.isNotEmpty(f_location_city) ? f_location_city : "未知位置");
                        bundle.putBoolean(CITY_SELECT_KEY, isRecommendWork);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                    @Override
                    public void clickNearby() {
                        // Sets only the mode; city_id stays as it is, but the enter button ignores
                        // it while subscribe_type is 1.
                        subscribe_type = 1;
                        select_show_city_or_nearby_text.setText("附近5公里");
                    }
                });
            }
        });

    }

    /**
     * 用于从选择城市界面返回后，设置主界面选择的城市/附近
     *
     * @param city
     * @param showText
     */
    public void setCity(String city, String showText) {
        // An empty city changes only the text. For example, setCity("", "x") shows "x" but keeps
        // the previous mode and city_id.
        if (StringUtil.isNotEmpty(city)) {
            city_id = city;
            subscribe_type = 0;
        }
        select_show_city_or_nearby_text.setText(showText);
    }

    private void initWorkSelectListener() {
        // A size of 5 blocks adding; with 2 types already chosen, selectCount is 5 - 2 = 3 more.
        if (listWorkType.size() > 4) {
            Toast.makeText(context, "您最多只能设置5个工种", Toast.LENGTH_SHORT).show();
            return;
        } else {
            int selectCount = 5 - listWorkType.size();
            new ChooseWorkType().chooseWorkType((Activity) context, "选择订阅工作类型", selectCount, new mInterFace.ClickWorkTypeItem() {
                @Override
                public void onclick(int item, ArrayList<String> select_item, String level) {

                    // Codes already in the list are skipped. Each new entry gets the single level
                    // returned by this pick.
                    for (String s : select_item) {
                        boolean isAdd = false;
                        for (JSONObject object : listWorkType) {
                            if (s.equals(object.optString("work_type"))) {
                                isAdd = true;
                                break;
                            }
                        }
                        if (!isAdd) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("work_type", s);
                                object.put("work_type_level", level);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listWorkType.add(object);
                        }
                    }
                    // Redraws the editable labels so that new picks appear in add_label_layout.
                    initShowWorkLabel();
                }
            });
        }
    }

    private void initShowWorkLabel() {
        // Collects the current codes, which viewdispose renders into add_label_layout; its
        // callback returns the codes still selected.
        ArrayList<String> worktype = new ArrayList<>();
        if (listWorkType.size() != 0) {
            for (JSONObject obj : listWorkType) {
                worktype.add(obj.optString("work_type"));
            }
        }
        viewdispose.chooseWorkType(context, worktype, add_label_layout, new mInterFace.ClickWorkTypeItem() {
            @Override
            public void onclick(int item, ArrayList<String> select_item, String level) {
                // Walks backwards so that removals do not shift the indices still to visit. For
                // example, with [A,B,C] and select_item [A,C]: index 2 (C) is kept, index 1 (B) is
                // removed, index 0 (A) is kept.
                for (int i = listWorkType.size() - 1; i >= 0; i--) {
                    String workType = listWorkType.get(i).optString("work_type");
                    boolean isAdd = false;
                    for (String s : select_item) {
                        if (workType.equals(s)) {
                            isAdd = true;
                        }
                    }
                    if (!isAdd)
                        listWorkType.remove(i);
                }
                // Re-renders with the reduced list and a fresh callback of the same kind.
                initShowWorkLabel();
            }
        });
    }

    /**
     * Builds one summary label: white 14dp text centred on the light blue rounded shape, with
     * 6dp/4dp horizontal/vertical padding and a 6dp right margin.
     */
    private TextView addWorkType(String workname) {
        TextView workView = new TextView(context);
        workView.setText("" + workname);
        workView.setTextColor(Color.WHITE);
        workView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        workView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_light_blue_small_fillet));
        workView.setPadding(DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4), DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(context, 6), 0);
        workView.setLayoutParams(layoutParams);
        workView.setGravity(Gravity.CENTER);
        return workView;
    }

    /**
     * Returns to the defaults: no sex preference, nearby mode, no wage limit, no work types and
     * empty display texts.
     */
    private void clearDataInitUI() {
        clear_recommend.setVisibility(GONE);
        sex = -1;
        subscribe_type = 1;
        city_id = "";
        wages_range_id = -1;
        wages_from = 0;
        wages_to = 0;
        if (listWorkType != null)
            listWorkType.clear();
        add_label_layout.removeAllViews();
        select_show_city_or_nearby_text.setText("");
        select_money_show_text.setText("");
        selectData = null;
        // A new RecommendSelect takes the place of the old one, so the object the host passed in
        // is no longer edited or sent to clickEnter.
        selectData = new RecommendSelect();
        // Checking radio_01 fires the group listener, which keeps sex at -1.
        select_sex_radio_group.check(radio_01.getId());
        enter_btn_text.setText(enter_btn_content);
        Drawable drawable = context.getResources().getDrawable(R.mipmap.search_white_img);
        enter_btn_text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
