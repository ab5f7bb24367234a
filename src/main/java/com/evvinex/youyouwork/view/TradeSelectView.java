/*
 * A RelativeLayout that lets the user pick a two-level trade category for one of two tabs (0 and
 * 1) or switch to a third tab (2). Tabs 0 and 1 each keep their own list positions, ids, names and
 * confirmed flag. The constructor inflates the layout, builds two adapters over lists of maps, and
 * fills the first list from the top-level entries of LTYApplication.workType and the second from
 * the children of the chosen parent. If workType is still empty, a background thread polls it and
 * posts to a Handler; otherwise saved choices are restored from the "select_work_data"
 * preferences. Confirming, re-choosing and tab changes are reported through OnTradeSelectListener
 * and written back to the same preferences.
 */
package com.evvinex.youyouwork.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.ChooseTypeAdapter;
import com.evvinex.youyouwork.base.ShakeClickUtil;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.mInterFace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tabs 0 and 1 share the two ListViews and both adapters, so every click handler uses
 * selectTopItem at click time to decide which tab's fields to update.
 */
public class TradeSelectView extends RelativeLayout {
    /**
     * May stay null; every call to it in this class is guarded by a null check.
     */
    private OnTradeSelectListener onTradeSelectListener;

    private LinearLayout find_work_lay;     //左侧找工作
    private LinearLayout find_person_lay;   //左侧找个人
    private RelativeLayout find_fast_lay;       //右侧快速找工作/个人
    private LinearLayout layout_trade_choose_body;      //行业列表主体
    private LinearLayout layout_select_after_bar;       //选择完行业后显示的导航栏

    //选择完行业菜单后的导航栏显示
    private TextView choose_bar_person_type;    //导航栏：个人or团体
    private TextView choose_bar_work_type;      //导航栏：叉车

    private Button choose_type_btn;     //选择行业按钮
    private LinearLayout re_choose_lay;    //选择完行业菜单后的“重选”按钮

    //快速找工作
    private LinearLayout choose_person_lay;    //选择个人按钮
    private LinearLayout choose_team_lay;  //选择团体按钮
    private ImageView choose_person_img; //个人icon
    private ImageView choose_team_img; //团体icon
    private TextView choose_person_tv;  //个人text
    private TextView choose_team_tv;  //团体text
    private ImageView find_work_img;
    private ImageView find_person_img;
    private LinearLayout layout_choose_person_type; //快速找个人工作时显示

    private TextView label_person_text; //标签：找工人
    private TextView label_work_text;   //标签：找薪酬

    /**
     * Its visibility mirrors isShowPushRedDot, which is persisted under "show_red_dot".
     */
    private ImageView pushRedDot;       //推送红点

    //是否显示发布工作/人 红点提示
    private boolean isShowPushRedDot = false;
    //工作、个人是否曾选择
    private boolean isSelectWorkType = false, isSelectUserType = false;

    private ListView work_type_list1;   //二级菜单一级，行业
    private ListView work_type_list2;   //二级菜单二级

    private ChooseTypeAdapter adapter01;
    private ChooseTypeAdapter adapter02;

    /**
     * Each map holds the keys "Id", "name" and "level". These lists are cleared and refilled in
     * place rather than reassigned, and notifyDataSetChanged is called afterwards. Index 0 of each
     * list is always a synthetic "all" entry.
     */
    private List<HashMap<String, String>> chooseTypeData01 = null, chooseTypeData02 = null;

    private LoadingDialog loading_dialog;

    private SharedPreferences sharedPreferences = null;
    private Context context;

    /**
     * The level names are read from list 2 at confirm time or restored from preferences, and are
     * shown in the bar after a choice is confirmed.
     */
    private String workTypeName, workTypeLevelName;
    private String userTypeName, userTypeLevelName;
    //选中所有：全部行业，全部叉车，点找人则显示全部行业，点找薪则显示全部行业
    private String workTypeId = "0", workTypeLevelId = "0";
    //快速搜索类型：个人和团队,1是个人，2是团队
    private int searchType = 1;

    //选中的顶部标题项 0：找薪；1：找工人；2：快速找
    private int selectTopItem = 0;

    //二级菜单选中的位置，全部行业：position = 0
    private int workPosition01 = 0, workPosition02 = 0;
    private int userPosition01 = 0, userPosition02 = 0;

    //初次选中的类型：全部行业：0
    private String userTypeId = "0";
    private String userTypeLevelId = "0";

    /**
     * The order is required. initView must find the ListViews before initData attaches adapters.
     * initData opens preferences and creates the lists that loadData fills. Listeners are attached
     * last.
     */
    public TradeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_trade_choose, this, true);

        initView();
        initData();
        loadData();
        setListener();
    }

    //设置是否显示发布红点
    public void setShowPushRedDot(boolean isShowPushRedDot) {
        // An unchanged value returns early, so no preference write happens.
        if (this.isShowPushRedDot == isShowPushRedDot) {
            return;
        }
        this.isShowPushRedDot = isShowPushRedDot;
        // Mode 0 is the private mode, and it opens the same file that initData uses.
        if(sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("select_work_data",0);
        }
        if (this.isShowPushRedDot) {
            pushRedDot.setVisibility(View.VISIBLE);
        } else {
            pushRedDot.setVisibility(View.INVISIBLE);
        }
        // commit writes synchronously; loadData reads this flag back the next time the view is
        // constructed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_red_dot", this.isShowPushRedDot);
        editor.commit();
    }

    public void setOnTradeSelectListener(OnTradeSelectListener onTradeSelectListener) {
        this.onTradeSelectListener = onTradeSelectListener;
    }

    /**
     * Built with no Looper argument, so messages run on the thread that constructed the view. what
     * 1 means category data arrived and the lists are rebuilt; what 0 means the poll timed out. In
     * both cases the dialog is dismissed and the current tab is redrawn.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                updateSelectData();
                loading_dialog.dismiss();
            }
            //超时未加载成功，则放弃加载
            if (msg.what == 0) {
                loading_dialog.dismiss();
            }
            doSelectTopItem(selectTopItem);
        }
    };

    private void initView() {
        label_work_text = (TextView) findViewById(R.id.select_work_text);
        label_person_text = (TextView) findViewById(R.id.select_person_text);
        find_work_lay = findViewById(R.id.find_work_lay);
        find_person_lay = findViewById(R.id.find_person_lay);
        find_fast_lay = findViewById(R.id.find_fast_lay);

        layout_select_after_bar = findViewById(R.id.layout_select_after_bar);
        work_type_list1 = findViewById(R.id.work_type_list1);
        work_type_list2 = findViewById(R.id.work_type_list2);
        choose_bar_person_type = findViewById(R.id.choose_bar_person_type);
        choose_bar_work_type = findViewById(R.id.choose_bar_work_type);
        choose_type_btn = findViewById(R.id.choose_type_btn);

        re_choose_lay = findViewById(R.id.re_choose_lay);

        layout_choose_person_type = findViewById(R.id.layout_choose_person_type);
        choose_person_lay = findViewById(R.id.choose_person_lay);
        choose_team_lay = findViewById(R.id.choose_team_lay);
        choose_person_img = findViewById(R.id.choose_person_img);
        choose_team_img = findViewById(R.id.choose_team_img);
        choose_person_tv = findViewById(R.id.choose_person_tv);
        choose_team_tv = findViewById(R.id.choose_team_tv);
        find_work_img = findViewById(R.id.find_work_img);
        find_person_img = findViewById(R.id.find_person_img);

        layout_trade_choose_body = findViewById(R.id.layout_trade_choose_body);
        pushRedDot = findViewById(R.id.push_work_or_worker_red_dot);
    }

    //重新加载选择行业数据
    private void updateSelectData() {
        initTradeSelectData01();
        String typeId = chooseTypeData01.get(0).get("Id");
        loadTradeSelectData02(typeId, chooseTypeData01.get(0).get("name"));
        adapter01.notifyDataSetChanged();
        adapter02.notifyDataSetChanged();

        adapter02.setChoose(0);
    }

    private void initData() {
        sharedPreferences = context.getSharedPreferences("select_work_data",0);

        chooseTypeData01 = new ArrayList<>();
        chooseTypeData02 = new ArrayList<>();

        // A level-1 click records the position, id and name for the current tab, then rebuilds
        // list 2 for the clicked parent. On tab 2 nothing is recorded, but list 2 is still
        // rebuilt.
        adapter01 = new ChooseTypeAdapter(context, chooseTypeData01, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String typeId) {

                switch (selectTopItem) {
                    case 0://工作
                        // The child position goes back to 0 only while this tab's confirmed flag
                        // is true; otherwise the earlier child index is kept.
                        if (isSelectWorkType) {
                            workPosition02 = 0;
                        }
                        workPosition01 = position;
                        workTypeId = typeId;
                        workTypeName = chooseTypeData01.get(position).get("name");
                        break;
                    case 1://个人
                        if (isSelectUserType) {
                            userPosition02 = 0;
                        }
                        userPosition01 = position;
                        userTypeId = typeId;
                        userTypeName = chooseTypeData01.get(position).get("name");
                        break;
                }

                // For example, clicking parent Id "5" named X fills list 2 with "全部X" (Id "5")
                // followed by X's children. workTypeLevelId is not changed here, only the parent
                // id.
                loadTradeSelectData02(typeId, chooseTypeData01.get(position).get("name"));
                adapter02.notifyDataSetChanged();
                adapter02.setChoose(0);
            }
        });

        // A level-2 click stores only the position and id; the display name is read from list 2
        // later, when the user confirms.
        adapter02 = new ChooseTypeAdapter(context, chooseTypeData02, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String typeId) {
                switch (selectTopItem) {
                    case 0://工作
                        workPosition02 = position;
                        workTypeLevelId = typeId;
                        break;
                    case 1://个人
                        userPosition02 = position;
                        userTypeLevelId = typeId;
                        break;
                }
            }
        });
        work_type_list1.setAdapter(adapter01);
        work_type_list2.setAdapter(adapter02);
    }

    /**
     * Restores the red dot, builds the initial lists and shows the current tab. It then either
     * waits for category data or restores the saved selections.
     */
    private void loadData() {
        isShowPushRedDot = sharedPreferences.getBoolean("show_red_dot",false);
        if(isShowPushRedDot){
            pushRedDot.setVisibility(View.VISIBLE);
        }else{
            pushRedDot.setVisibility(View.INVISIBLE);
        }
        initTradeSelectData01();
        String typeId = chooseTypeData01.get(0).get("Id");
        loadTradeSelectData02(typeId, chooseTypeData01.get(0).get("name"));

        doSelectTopItem(selectTopItem);

        //行业数据尚未加载时，等待加载完成
        if (LTYApplication.workType.size() == 0) {
            if (loading_dialog == null) {
                loading_dialog = new LoadingDialog(context);
            }
            loading_dialog.setCanceledOnTouchOutside(false);
            loading_dialog.show();
            loading_dialog.setText("加载中...");
            // The thread waits 800 ms, then checks up to 9 times at 600 ms intervals, about 6.2 s
            // at most. If data appears at check k (1 to 9), the loop breaks with count = k and
            // message 1 is sent. If all checks fail, the last ++count makes count 10 and message 0
            // is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(800);
                        int count = 0;
                        while (++count <= 9) {
                            Thread.sleep(600);
                            if (LTYApplication.workType.size() != 0) {
                                break;
                            }
                        }
                        if (count > 9) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // The data is already present, so the saved choices can be applied right away.
            initSelectedData();
        }
    }

    private void setListener() {
        find_work_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tabs 0 and 1 switch only when ShakeClickUtil allows a click on that view; the
                // tab 2 click below has no such gate.
                if(ShakeClickUtil.getInstance().isAllowClick(find_work_lay)){
                    doSelectTopItem(0);
                }
            }
        });

        find_person_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ShakeClickUtil.getInstance().isAllowClick(find_person_lay)){
                    doSelectTopItem(1);
                }
            }
        });

        find_fast_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSelectTopItem(2);
            }
        });

        // Reopens the list body and clears the current tab's confirmed flag. It restores the
        // highlights and scroll positions from the remembered indexes and blanks the saved keys.
        // initSelectedData treats an empty child name as "nothing saved", so the next construction
        // starts unconfirmed. On tab 2 no case matches, but the body is still shown and reelect
        // still fires.
        re_choose_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_trade_choose_body.setVisibility(View.VISIBLE);
                switch (selectTopItem) {
                    case 0:
                        isSelectWorkType = false;
                        adapter01.setChoose(workPosition01);
                        work_type_list1.setSelection(workPosition01);
                        adapter02.setChoose(workPosition02);
                        work_type_list2.setSelection(workPosition02);
                        SharedPreferences.Editor editor0 = sharedPreferences.edit();
                        //清空已选择的工作类型
                        editor0.putString("work_selected_parent_id","");
                        editor0.putString("work_selected_child_id","");
                        editor0.putString("work_selected_child_name","");
                        editor0.commit();
                        break;
                    case 1:
                        isSelectUserType = false;
                        adapter01.setChoose(userPosition01);
                        work_type_list1.setSelection(userPosition01);
                        adapter02.setChoose(userPosition02);
                        work_type_list2.setSelection(userPosition02);
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        //清空已选择的个人类型
                        editor1.putInt("worker_if_team",1);
                        editor1.putString("worker_selected_parent_id","");
                        editor1.putString("worker_selected_child_id","");
                        editor1.putString("worker_selected_child_name","");
                        editor1.commit();
                        break;
                }

                if (null != onTradeSelectListener) {
                    onTradeSelectListener.reelect();
                }
            }
        });

        //快速搜索：个人
        choose_person_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_person_img.setBackgroundResource(R.mipmap.choose_person_blue);
                choose_team_img.setBackgroundResource(R.mipmap.choose_team_gray);
                choose_person_tv.setTextColor(Color.parseColor("#37a2f4"));
                choose_team_tv.setTextColor(Color.parseColor("#666666"));
                searchType = 1;
            }
        });

        //快速搜索：团队
        choose_team_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_person_img.setBackgroundResource(R.mipmap.choose_person_gray);
                choose_team_img.setBackgroundResource(R.mipmap.choose_team_blue);
                choose_person_tv.setTextColor(Color.parseColor("#666666"));
                choose_team_tv.setTextColor(Color.parseColor("#37a2f4"));
                searchType = 2;
            }
        });

        // Confirm hides the list body, shows the bar and reads the child name from list 2 at the
        // remembered position for the current tab.
        choose_type_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_trade_choose_body.setVisibility(View.GONE);
                layout_select_after_bar.setVisibility(View.VISIBLE);
                switch (selectTopItem) {
                    case 0:
                        isSelectWorkType = true;
                        workTypeLevelName = chooseTypeData02.get(workPosition02).get("name");
                        choose_bar_work_type.setText(workTypeLevelName);
                        break;
                    case 1:
                        isSelectUserType = true;
                        userTypeLevelName = chooseTypeData02.get(userPosition02).get("name");
                        choose_bar_work_type.setText(userTypeLevelName);

                        // The bar label on tab 1 reflects searchType: 1 gives "招个人", anything else
                        // gives "招团体".
                        if (searchType == 1) {//个人
                            choose_bar_person_type.setText("招个人");
                        } else {
                            choose_bar_person_type.setText("招团体");
                        }
                        break;
                }


                //选择行业后（二级菜单），触发事件并保存选择
                if (null != onTradeSelectListener) {
                    // The ids are parsed to ints. On tab 2 the ternaries pick the tab 1 ids. For
                    // example, confirming tab 0 with no picks reports selectTrade(0, 0, 0,
                    // searchType).
                    onTradeSelectListener.selectTrade(selectTopItem, Integer.valueOf(selectTopItem == 0 ? workTypeId : userTypeId), Integer.valueOf(selectTopItem == 0 ? workTypeLevelId : userTypeLevelId), searchType);

                    // Preferences are written only when a listener is registered, because this
                    // block sits inside the null check.
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // On tab 2 neither branch runs, so commit writes an empty edit.
                    if(selectTopItem == 0){//工作
                        editor.putString("work_selected_parent_id",workTypeId);
                        editor.putString("work_selected_child_id",workTypeLevelId);
                        editor.putString("work_selected_child_name",workTypeLevelName);
                    }else if(1 == selectTopItem){//个人
                        editor.putInt("worker_if_team",searchType);
                        editor.putString("worker_selected_parent_id",userTypeId);
                        editor.putString("worker_selected_child_id",userTypeLevelId);
                        editor.putString("worker_selected_child_name",userTypeLevelName);
                    }
                    editor.commit();
                }
            }
        });

    }

    //选中顶部标签：type:0 找薪，1 找工人，2 快速找
    private void doSelectTopItem(int type) {
        switch (type){
            case 0:
                selectTopItem = 0;
                find_work_img.setVisibility(View.VISIBLE);
                find_person_img.setVisibility(View.INVISIBLE);
                choose_bar_person_type.setVisibility(View.GONE);
                layout_choose_person_type.setVisibility(View.GONE);

                label_work_text.setTextColor(Color.parseColor("#37a2f2"));
                label_person_text.setTextColor(Color.parseColor("#444444"));

                if (isSelectWorkType) {
                    layout_select_after_bar.setVisibility(View.VISIBLE);
                    choose_bar_work_type.setText(workTypeLevelName);
                    layout_trade_choose_body.setVisibility(View.GONE);
                } else {
                    layout_select_after_bar.setVisibility(View.GONE);
                    layout_trade_choose_body.setVisibility(View.VISIBLE);
                    adapter01.setChoose(workPosition01);
                    work_type_list1.setSelection(workPosition01);
                    adapter02.setChoose(workPosition02);
                    work_type_list2.setSelection(workPosition02);
                }

                if (null != onTradeSelectListener) {
                    onTradeSelectListener.selectTopItem(selectTopItem, isSelectWorkType);
                }
                break;
            case 1:
                selectTopItem = 1;
                find_work_img.setVisibility(View.INVISIBLE);
                find_person_img.setVisibility(View.VISIBLE);
                choose_bar_person_type.setVisibility(View.VISIBLE);
                layout_choose_person_type.setVisibility(View.VISIBLE);

                label_work_text.setTextColor(Color.parseColor("#444444"));
                label_person_text.setTextColor(Color.parseColor("#37a2f2"));

                if (isSelectUserType) {
                    layout_select_after_bar.setVisibility(View.VISIBLE);
                    choose_bar_work_type.setText(userTypeLevelName);
                    layout_trade_choose_body.setVisibility(View.GONE);
                } else {
                    layout_select_after_bar.setVisibility(View.GONE);
                    layout_trade_choose_body.setVisibility(View.VISIBLE);
                    adapter01.setChoose(userPosition01);
                    work_type_list1.setSelection(userPosition01);
                    adapter02.setChoose(userPosition02);
                    work_type_list2.setSelection(userPosition02);
                }
                if (null != onTradeSelectListener) {
                    onTradeSelectListener.selectTopItem(selectTopItem, isSelectUserType);
                }
                break;
            case 2:
                selectTopItem = 2;
                if (null != onTradeSelectListener) {
                    onTradeSelectListener.selectTopItem(2,false);
                }
                break;
        }
    }
    
    /**
     * Index 0 is always "全部行业" with Id "0". When workType is empty, the list holds just that
     * entry, so callers' get(0) always succeeds.
     */
    private void initTradeSelectData01() {
        if (chooseTypeData01 == null) {
            chooseTypeData01 = new ArrayList<HashMap<String, String>>();
        } else {
            chooseTypeData01.clear();
        }
        HashMap<String, String> default_type = new HashMap<>();

        default_type.put("Id", "0");
        default_type.put("name", "全部行业");
        default_type.put("level", "1");
        chooseTypeData01.add(default_type);

        for (int i = 0; i < LTYApplication.workType.size(); i++) {
            // Entries whose parent id is "0" are treated as level-1 categories; all others are
            // skipped here.
            if (LTYApplication.workType.get(i).getParentId().equals("0")) {
                HashMap<String, String> default_type_sel = new HashMap<>();
                default_type_sel.put("Id", LTYApplication.workType.get(i).getTypeId());
                default_type_sel.put("name", LTYApplication.workType.get(i).getType());
                default_type_sel.put("level", "1");
                chooseTypeData01.add(default_type_sel);
            }
        }
    }

    /**
     * Always clears list 2, then adds one leading entry, and adds children only when id is not
     * "0".
     */
    private void loadTradeSelectData02(String id, String name) {
        if (chooseTypeData02 == null) {
            chooseTypeData02 = new ArrayList<HashMap<String, String>>();
        }
        if (chooseTypeData02.size() > 0) {
            chooseTypeData02.clear();
        }
        HashMap<String, String> default_type_sel = new HashMap<>();
        // The "all trades" parent has no children to scan, so list 2 holds exactly one entry and
        // the method returns.
        if (id.equals("0")) {
            default_type_sel.put("Id", "0");
            default_type_sel.put("name", "所有行业类型");
            default_type_sel.put("level", "2");
            chooseTypeData02.add(default_type_sel);
            return;
        }
        default_type_sel.put("Id", id);
        // The leading entry reuses the parent's id. Picking it reports the parent id as the child
        // id, for example "全部X" with Id "5".
        default_type_sel.put("name", "全部" + name);
        default_type_sel.put("level", "2");
        chooseTypeData02.add(default_type_sel);

        for (int i = 0; i < LTYApplication.workType.size(); i++) {
            if (LTYApplication.workType.get(i).getParentId().equals(id)) {
                default_type_sel = new HashMap<>();
                default_type_sel.put("Id", LTYApplication.workType.get(i).getTypeId());
                default_type_sel.put("name", LTYApplication.workType.get(i).getType());
                default_type_sel.put("level", "2");
                chooseTypeData02.add(default_type_sel);
            }
        }
    }

    /**
     * A non-empty saved child name marks a saved choice, because re-choose blanks it. The callback
     * is posted to a Handler of the current thread. Since this runs inside the constructor, a
     * listener set right after construction still receives it.
     */
    private void initSelectedData(){//初始化选中的类型
        SharedPreferences pre = sharedPreferences;
        String work_child_name = pre.getString("work_selected_child_name","");
        if(StringUtil.isNotEmpty(work_child_name)){
            workTypeId = pre.getString("work_selected_parent_id","");
            workTypeLevelId = pre.getString("work_selected_child_id","");
            workTypeLevelName = work_child_name;
            isSelectWorkType = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != onTradeSelectListener) {
                        // selectTopItem is read when the runnable fires, after 800 ms. If the user
                        // has switched to tab 1 by then, the tab 1 ids are reported.
                        onTradeSelectListener.selectTrade(selectTopItem, Integer.valueOf(selectTopItem == 0 ? workTypeId : userTypeId), Integer.valueOf(selectTopItem == 0 ? workTypeLevelId : userTypeLevelId), searchType);
                    }
                }
            },800);

        }else{
            // With no saved tab 0 choice, reelect is posted after 600 ms instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != onTradeSelectListener) {
                        onTradeSelectListener.reelect();
                    }
                }
            },600);
        }

        String worker_child_name = pre.getString("worker_selected_child_name","");
        // The tab 1 choice is restored on its own, independently of the tab 0 result, including
        // the saved person/team type (default 1).
        if(StringUtil.isNotEmpty(worker_child_name)){
            isSelectUserType = true;
            userTypeId = pre.getString("worker_selected_parent_id","");
            userTypeLevelId = pre.getString("worker_selected_child_id","");
            userTypeLevelName = worker_child_name;
            searchType = pre.getInt("worker_if_team", 1);
        }
        // Redraws the current tab so restored choices show as the confirmed bar instead of the
        // list body.
        doSelectTopItem(selectTopItem);
    }

    /**
     * selectTrade receives the tab, parent id, child id and search type. selectTopItem receives
     * the tab and whether that tab has a confirmed choice. reelect fires when the list is
     * reopened, or at startup when no tab 0 choice is saved.
     */
    public interface OnTradeSelectListener {
        void selectTrade(int selectType, int parentId, int childId, int search_type);  //点击行业回调：参数 选择的是工还是人

        void selectTopItem(int topType, boolean isSelectType);  //点击顶部item：参数 选择的是工还是人，快速找

        void reelect();
    }
}
