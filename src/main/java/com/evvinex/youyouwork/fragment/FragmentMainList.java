/*
 * Shows a paged, filterable list of job postings or of people, chosen by the global
 * LTYApplication.isShowWork flag, for the area around the device's location. Setup in onCreateView
 * binds the views, seeds the searchData filter map and starts a location request; the first good
 * fix fills in the city fields and loads page 0. Filter panels built by changeSearchCriteria,
 * scroll paging, pull-to-refresh and strings arriving through update_page all edit searchData and
 * then call reLoadData or initData. initData posts an encoded request and adds the parsed rows to
 * listData. Views are refreshed through the Handler, while canLoad, requestPage, loadfinish and
 * requestSeq together keep paging in order and drop stale replies.
 */
package com.evvinex.youyouwork.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.adapter.MainListAdapter_New;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainList extends Fragment implements mInterFace.AppOverWatch {

    /**
     * Set only by the one-argument constructor; otherwise it stays null until onCreateView fills
     * it from getActivity(), so anything that uses it must run after view creation.
     */
    private Activity context =null;
    private View view;//获取的view
    private LinearLayout change_criteria_lay,change_area_lay,change_salary_lay,change_worktype_lay;//条件选择布局
    private ListView change_criteria_list;//条件列表
    private TextView change_area_tv,change_salary_tv,change_worktype_tv;//滚动条中展示用户选择的条件
    private ImageView change_area_triangle,change_salary_triangle,change_worktype_triangle;//点击搜索关键条件后改变箭头颜色
    private TextView none_content_tv;//未搜索到内容提示
    private Button show_map_btn;//切换面板
    private TextView footView;//listview 底部提示信息
    /**
     * Handler message codes: UPDATE_PAGE redraws the list from listData, UPDATE_SEARCH reloads
     * from page 0, RESET_PAGE clears the filters back to the located city, and SHOW_TOAST shows a
     * text.
     */
    private final int UPDATE_PAGE =1;
    /**
     * The handler and update_page refer to this code by the literal 2 rather than by name, so the
     * delayed search only works while this value stays 2.
     */
    private final int UPDATE_SEARCH =2;
    private final int RESET_PAGE = 3;
    private final int SHOW_TOAST = 159;

    private ArrayList<HashMap<String, String>> workTypeList = new ArrayList<HashMap<String, String>>();//默认工种列表
    private ListView main_fragment_listview;
    private MainListAdapter_New adapter;
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();//列表数据
    private ArrayList<HashMap<String, String>> myCriteriaData = new ArrayList<>();//条件列表数据
    /**
     * Single map of filter and location state shared by every part of the fragment; initData reads
     * keys such as choose_area_id, salary_start, salary_end, gender, worktype, search and
     * position_lat when it builds each request.
     */
    private HashMap<String, String> searchData = new HashMap<>();
    private AtSwipeRefreshLayout SwipeRefresh_main_list;
    /**
     * Registered in onCreateView and removed in onDestroy; while registered, strings sent through
     * Watched.updataPage reach update_page.
     */
    private final Watched watcher = new Watched();
    /**
     * False while a request is outstanding, and initData refuses to start another one until the
     * reply resets it, so repeated scrolling to the bottom fetches one page at a time; reLoadData
     * forces it back to true.
     */
    private boolean canLoad = true;
    /**
     * Set when a reply carries an empty-looking array; it stops onScroll from asking for more
     * pages until reLoadData clears it.
     */
    private boolean loadfinish = false;
    /**
     * Zero-based page number sent to the server; a reply for page 0 replaces listData instead of
     * adding to it.
     */
    private int requestPage = 0;//分页请求
    private int pageType = 0;//分页类型
    /**
     * Incremented for each request and captured by its reply, so only the newest request's reply
     * is applied. Example: the page 2 request holds seq 5, the user changes a filter and
     * reLoadData sends seq 6; when seq 5's reply arrives later it is ignored.
     */
    private int requestSeq = 0;//请求序号

    /**
     * Type of the filter panel currently open, or -1 when none is open; it lets a second tap on
     * the same header close the panel.
     */
    private int oldCriType = -1;//记录条件窗口ID
    private CriteriaAdapter criAdapter;//条件窗口适配
    private long oldEditSearchTime =0 ;//记录修改搜索框操作
    private AMapHelp aMapHelp;

    public FragmentMainList() {
    }

    public FragmentMainList(Activity context) {
        this.context = context;
    }
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; network replies post here instead of touching views directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    try{
                        SwipeRefresh_main_list.setRefreshing(false);
                        // Shows the empty-result text when there are no rows, and the footer
                        // otherwise.
                        if (listData.size() > 0) {
                            none_content_tv.setVisibility(View.GONE);
                            footView.setVisibility(View.VISIBLE);
                        } else {
                            none_content_tv.setVisibility(View.VISIBLE);
                            footView.setVisibility(View.GONE);
                        }
                        // initData swaps in a new list object for page 0, so the adapter has to be
                        // handed the current reference on every redraw rather than keeping the old
                        // one.
                        adapter.setListData(listData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        SwipeRefresh_main_list.setRefreshing(false);
                    }catch (Exception e){
                    }
                    break;
                case UPDATE_SEARCH://搜索
                    // Drops any other pending search message, so a burst of typing ends in a
                    // single reload.
                    handler.removeMessages(2);
                    reLoadData();
                    break;
                case RESET_PAGE:
                    // Both branches relabel the three headers, broadcast the located city as
                    // "main.change.city" followed by JSON, point choose_area_id back at the
                    // located city id and clear worktype and search; work mode resets the salary
                    // range to 0..0, and person mode sets gender to "-1".
                    if (LTYApplication.isShowWork) {
                        change_salary_tv.setText("薪资");
                        change_area_tv.setText("地区");
                        change_worktype_tv.setText("工种");
                        JSONObject in = new JSONObject();
                        try {
                            in.put("city_name", searchData.get("position_city_name"));
                            in.put("city_id", searchData.get("position_city_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Watched.updataPage("main.change.city" + in.toString());
                        searchData.put("choose_area_id", searchData.get("position_city_id"));
                        searchData.put("salary_start", "0");
                        searchData.put("salary_end", "0");
                        searchData.put("worktype", "0");
                        searchData.put("search", "");
                    } else {
                        change_salary_tv.setText("性别");
                        change_worktype_tv.setText("工种");
                        change_area_tv.setText("地区");
                        JSONObject in = new JSONObject();
                        try {
                            in.put("city_name", searchData.get("position_city_name"));
                            in.put("city_id", searchData.get("position_city_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Watched.updataPage("main.change.city" + in.toString());
                        searchData.put("choose_area_id", searchData.get("position_city_id"));
                        searchData.put("gender", "-1");
                        searchData.put("worktype", "0");
                        searchData.put("search", "");
                    }
                    // The first RESET_PAGE is queued during setup while position_city_name still
                    // holds the placeholder written in findviewID, so no request goes out then and
                    // the location callback makes the first load; later resets reload at once.
                    if(!searchData.get("position_city_name").equals("定位中")){
                        reLoadData();
                    }
                    break;
                case SHOW_TOAST:
                    try {
                        // The toast text is read from the message bundle under the key "data".
                        Toast.makeText(context,msg.getData().getString("data"),Toast.LENGTH_SHORT).show();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 加载布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the host activity when the no-argument constructor was used.
        if (context == null) {
            context = getActivity();
        }
        view=inflater.inflate(R.layout.fragment_main_list, container, false);
        findviewID(view);
        // Starts receiving update_page broadcasts; removeOverWatch in onDestroy balances this
        // call.
        watcher.addOverWatch(this);
        return view;
    }

    /**
     * Besides binding views, this builds both adapters and the footer, seeds searchData, queues
     * RESET_PAGE, loads workTypeList, wires the listeners and starts location. searchData has to
     * be seeded before the queued RESET_PAGE is handled, and that happens only after this method
     * returns.
     */
    private void findviewID(View view) {
        change_criteria_lay=(LinearLayout) view.findViewById(R.id.change_criteria_lay);
        change_criteria_lay.setVisibility(View.GONE);
        change_criteria_list=(ListView) view.findViewById(R.id.change_criteria_list);
        change_area_lay=(LinearLayout) view.findViewById(R.id.change_area_lay);
        change_salary_lay=(LinearLayout) view.findViewById(R.id.change_salary_lay);
        change_worktype_lay=(LinearLayout) view.findViewById(R.id.change_worktype_lay);

        change_area_tv=(TextView) view.findViewById(R.id.change_area_tv);
        change_salary_tv=(TextView) view.findViewById(R.id.change_salary_tv);
        change_worktype_tv=(TextView) view.findViewById(R.id.change_worktype_tv);

        change_area_triangle=(ImageView) view.findViewById(R.id.change_area_triangle);
        change_salary_triangle=(ImageView) view.findViewById(R.id.change_salary_triangle);
        change_worktype_triangle=(ImageView) view.findViewById(R.id.change_worktype_triangle);

        none_content_tv=(TextView) view.findViewById(R.id.none_content_tv);
        show_map_btn = (Button) view.findViewById(R.id.show_map_btn);
        main_fragment_listview = (ListView) view.findViewById(R.id.main_fragment_listview);
        SwipeRefresh_main_list = (AtSwipeRefreshLayout) view.findViewById(R.id.SwipeRefresh_main_list);
        SwipeRefresh_main_list.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // The adapter starts at LatLng(0, 0) until a fix replaces it through setLocation. In work
        // mode a row click opens the apply page; in person mode it opens MyResumeActivity, plainly
        // for the user's own id and in watch mode with the viewed id for anyone else.
        adapter = new MainListAdapter_New(context, true, listData, new LatLng(0, 0), new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int type, String user_id) {
                try {
                    if (LTYApplication.isShowWork) {
                        ApplyPageController applyPageController = new ApplyPageController();
                        applyPageController.jumpPage(context, user_id, "");
                    } else {
                        if (user_id.equals(LTYApplication.userData.getUser_ID())) {
                            Intent intent = new Intent();
                            intent.setClass(context, MyResumeActivity.class);
                            intent.putExtras(new Bundle());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, MyResumeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("watchUserID", user_id);//被查看简历的人的ID
                            bundle.putBoolean("isWatch", true);
                            bundle.putInt("watchState", -1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        main_fragment_listview.setAdapter(adapter);

        // The footer is built in code; onScroll switches its text between loading and end of list,
        // and UPDATE_PAGE hides it when there are no rows.
        footView = new TextView(context);
        footView.setText("正在加载...");
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.parseColor("#b1b1b1"));
        footView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setPadding(DeviceInfoHelp.dip2px(context, 6),
                DeviceInfoHelp.dip2px(context, 4), DeviceInfoHelp.dip2px(context, 6), DeviceInfoHelp.dip2px(context, 4));
        AbsListView.LayoutParams layoutPar = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(layoutPar);

        main_fragment_listview.addFooterView(footView);
        //条件管理器
        criAdapter = new CriteriaAdapter();
        change_criteria_list.setAdapter(criAdapter);

        // Defaults: a 0..0 salary range is the same "no limit" that salary row "-1" sets, worktype
        // "0" is the root work type, and an empty search text means no keyword.
        searchData.put("salary_start", "0");
        searchData.put("salary_end", "0");
        searchData.put("salary_name", "不限薪资");
        searchData.put("search", "");
        searchData.put("worktype", "0");
        searchData.put("position_city_name", "定位中");
        if (LTYApplication.isShowWork) {
            searchData.put("searchType", "work");
        } else {
            searchData.put("searchType", "person");
        }
        // Queued rather than run now, so it is handled after the rest of setup has finished.
        handler.sendEmptyMessage(RESET_PAGE);//刷新页面并获取数据
        // Fetched with key "-1"; the work-type panel scans the parent_id values in this list to
        // decide whether a picked type has children.
        workTypeList = YoyoDictDispose.getWorktypeList("-1");
        listener();
        initLocation();
    }
    private void initLocation()
    {
        // Only the first successful fix is used, because the callback destroys the location client
        // before it loads page 0.
        aMapHelp = new AMapHelp(context);
        aMapHelp.initLocation();
        aMapHelp.INTERVAL =10000;//定位刷新时间
        aMapHelp.mLocationOption.setOnceLocationLatest(true);
        aMapHelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation location) {
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        try {
                            searchData.put("position_lat", location.getLatitude() + "");
                            searchData.put("position_lng", location.getLongitude() + "");
                            searchData.put("position_address_name", location.getAddress());
                            searchData.put("position_city_name", location.getCity());
                            // A dictionary entry matches when either name contains the other, or
                            // when they are equal, so located "Abc City" matches entry "Abc". The
                            // loop never breaks, so the last matching entry sets position_city_id;
                            // with no match the key keeps its earlier value, which is null on the
                            // first fix.
                            for (int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++) {
                                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(location.getCity()) ||
                                        location.getCity().contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) ||
                                        LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(location.getCity()))
                                    searchData.put("position_city_id", LTYApplication.YOYOAreaDict.get(i).get("area_id"));
                            }
                            // The located city becomes both the chosen city and the chosen area,
                            // which resets any area the user picked before the fix arrived.
                            String city_id = searchData.get("position_city_id");
                            String city_name = location.getCity();
                            searchData.put("choose_city_name", city_name);
                            searchData.put("choose_city_id", city_id);
                            searchData.put("choose_area_name", city_name);
                            searchData.put("choose_area_id", city_id);
                            JSONObject in = new JSONObject();
                            in.put("city_name", city_name);
                            in.put("city_id", city_id);
                            Watched.updataPage("main.change.city" + in.toString());

                            // Saves the city in the private preferences file "location_table";
                            // commit writes synchronously before continuing.
                            SharedPreferences.Editor spe = getActivity().getSharedPreferences("location_table", Activity.MODE_PRIVATE).edit();
                            spe.putString("location_city_id", city_id);
                            spe.putString("location_city_name", city_name);
                            spe.commit();

                            // Destroying the client after a good fix keeps later periodic fixes
                            // from reloading the list again.
                            if (aMapHelp.mLocationClient != null) {
                                aMapHelp.mLocationClient.onDestroy();
                            }
                            // Gives the adapter the device position, then requests page 0 for the
                            // located area.
                            adapter.setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                            requestPage = 0;
                            initData();
                        } catch (Exception e) {

                        }
                    } else {
                        // Failed fixes are only logged, and the client is left running.
                        Log.e("", "locerror:" + location.getErrorCode() + "errorInfo:" + location.getErrorInfo());
                    }
                }
            }

            @Override
            public void ClickMark(Marker marker) {

            }
        });
    }

    private void listener()
    {
        change_criteria_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 4 with ischange true closes the panel, either by the toggle when type 4 was
                // last recorded or through the default branch.
                changeSearchCriteria(4, true, "","");//点击阴影部分隐藏
            }
        });

        change_area_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area panel lists children of choose_city_id, which exists only after a
                // location fix or a city choice; until then a toast is shown instead.
                if(searchData.get("choose_city_id")==null){
                    handler.sendMessage(ToastHelp.GetHandlerMsg("没有获取到定位信息！",SHOW_TOAST));
                }else {
                    changeSearchCriteria(0, true, searchData.get("choose_city_id"), "不限区域");
                }
            }
        });

        change_salary_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The middle header is salary in work mode, where "-1" is the id of its "no limit"
                // row, and gender in person mode.
                if (LTYApplication.isShowWork) {
                    changeSearchCriteria(1, true, "-1",
                            "不限薪资");
                } else {
                    changeSearchCriteria(3, true, "","");
                }
            }
        });
        change_worktype_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The work-type panel opens at root id "0", with a "no limit" first row.
                changeSearchCriteria(2, true, "0",
                        "不限行业"
                );
            }
        });
        show_map_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map toggle is only broadcast; this fragment takes no other action here.
                Watched.updataPage("mainpage.onclick.showmap");
            }
        });

        SwipeRefresh_main_list.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadData();
            }
        });
        main_fragment_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listData.size() > 0) {
                    // A full last page means more rows may exist. With a page size of 20, 40 rows
                    // gives 40 % 20 == 0, so paging goes on; 37 rows shows the end text.
                    if (listData.size() % LTYApplication.pageSize == 0 && !loadfinish) {
                        footView.setText("正在加载...");
                        // totalItemCount includes the footer, so a difference under 1 means the
                        // footer row itself is on screen.
                        if (totalItemCount - (firstVisibleItem + visibleItemCount) < 1 && canLoad)//在最底部时
                        {
                            // The page number is advanced before the request, so the reply takes
                            // the append branch of initData.
                            requestPage++;
                            initData();
                        }
                    } else {
                        footView.setText("已经到底了...");
                    }
                }
            }
        });
    }
    /**
     * Does nothing while canLoad is false; otherwise it claims the flag, and the reply frees it
     * again on both the success and the failure path.
     */
    private void initData()
    {
        try{
            if(canLoad){
                canLoad = false;
                // Each request captures its own sequence number so its reply can recognise whether
                // it is still the newest.
                final int seq = ++requestSeq;

                JSONObject in = null;
                String url = "";//请求地址
                // The mode picks the endpoint and fields: work sends a salary range and person
                // sends gender. Both send area, worktype, page, coordinates ("0" before any fix)
                // and the search text.
                if (LTYApplication.isShowWork) {
                    url = "GetAreaHiringList";//工作列表
                    in = new JSONObject().put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())//设备号
                            .put("areaid", searchData.get("choose_area_id"))//区域ID
                            .put("salary_start", searchData.get("salary_start"))//薪资条件
                            .put("salary_end", searchData.get("salary_end"))//薪资条件
                            .put("worktype", searchData.get("worktype"))
                            .put("page", requestPage)
                            .put("lng",searchData.get("position_lat") ==null?"0":searchData.get("position_lat"))//纬度
                            .put("lat", searchData.get("position_lng") ==null?"0":searchData.get("position_lng"))//经度
                            .put("search", searchData.get("search"));
                } else {
                    url = "SearchMemberList";//人员列表
                    in = new JSONObject().put("token", LTYApplication.userToken)
                            .put("deviceid", LTYApplication.userData.getDevice_id())//设备号
                            .put("areaid", searchData.get("choose_area_id"))//区域ID
                            .put("gender", searchData.get("gender"))//性别条件
                            .put("worktype", searchData.get("worktype"))
                            .put("page", requestPage)
                            .put("lng",searchData.get("position_lat") ==null?"0":searchData.get("position_lat"))//纬度
                            .put("lat", searchData.get("position_lng") ==null?"0":searchData.get("position_lng"))//经度
                            .put("search", searchData.get("search"));
                }
                // The request JSON is serialised, then DES-ECB encoded with the shared key before
                // it is posted.
                String in_Data = DESHelp.enCodeECB(LTYApplication.bDes_Key, in.toString());
                HttpDispose httpDispose = new HttpDispose();
                httpDispose.yyHttpPost(context, true,
                        LTYApplication.bDes_Key,
                        LTYApplication.ipAdd_Main,
                        url,
                        in_Data, false, new HttpLib.httpInterface() {
                            @Override
                            public void httpProgress(int progress) {

                            }

                            @Override
                            public void httpReturn(JSONObject back) {
                                // A stale reply returns before it resets canLoad; the newer
                                // request already owns that flag and frees it itself.
                                if(seq != requestSeq){
                                    return;
                                }
                                if(back.optString("state").equals("true")){
                                    // Page 0 starts a new list object, so earlier rows are
                                    // dropped; UPDATE_PAGE hands the new list to the adapter.
                                    if(requestPage==0){
                                        listData = new ArrayList<>();
                                    }
                                    JSONArray data = back.optJSONArray("data");
                                    // End-of-data test on the serialised array: "[]" is 2
                                    // characters, under 10, so loadfinish is set. Any rows in the
                                    // reply are still added.
                                    if(data.toString().length()<10)
                                        loadfinish = true;
                                    // Each row is flattened into a string map tagged with
                                    // searchType, "work" or "person", matching the current mode.
                                    if(LTYApplication.isShowWork){//如果显示工作
                                        for(int i=0;i<data.length();i++){
                                            HashMap<String,String> datailMap = new HashMap<String, String>();
                                            datailMap.put("hiring_id", data.optJSONObject(i).optString("hiring_id"));
                                            datailMap.put("work_type",data.optJSONObject(i).optString("work_type"));
                                            datailMap.put("attribute", data.optJSONObject(i).optString("attribute"));
                                            datailMap.put("title", data.optJSONObject(i).optString("title"));
                                            datailMap.put("area", data.optJSONObject(i).optString("area"));
                                            datailMap.put("add_time", data.optJSONObject(i).optString("add_time"));//发布时间
                                            datailMap.put("company_name", data.optJSONObject(i).optString("company_name"));
                                            datailMap.put("pay", data.optJSONObject(i).optString("pay"));
                                            datailMap.put("work_lat", data.optJSONObject(i).optString("work_lat"));//纬度
                                            datailMap.put("work_lng", data.optJSONObject(i).optString("work_lng"));//经度
                                            datailMap.put("company_type", data.optJSONObject(i).optString("company_type"));
                                            datailMap.put("searchType", "work");//work or person
                                            listData.add(datailMap);
                                        }
                                    }else{
                                        for(int i=0;i<data.length();i++){
                                            HashMap<String,String> datailMap = new HashMap<String, String>();
                                            datailMap.put("work_type", data.optJSONObject(i).optString("work_type"));
                                            datailMap.put("user_id", data.optJSONObject(i).optString("user_id"));
                                            datailMap.put("real_name",data.optJSONObject(i).optString("real_name"));
                                            datailMap.put("user_avatar", data.optJSONObject(i).optString("user_avatar"));
                                            datailMap.put("user_area", data.optJSONObject(i).optString("user_area"));
                                            datailMap.put("user_lat", data.optJSONObject(i).optString("user_lat"));
                                            datailMap.put("user_lng", data.optJSONObject(i).optString("user_lng"));
                                            datailMap.put("user_sex", data.optJSONObject(i).optString("user_sex"));
                                            datailMap.put("job_title",data.optJSONObject(i).optString("job_title"));
                                            datailMap.put("job_content",data.optJSONObject(i).optString("job_content"));
                                            datailMap.put("join_count",data.optJSONObject(i).optString("join_count"));
                                            datailMap.put("searchType", "person");//work or person
                                            listData.add(datailMap);
                                        }
                                    }
                                }else{
                                    // On failure the server's message is shown, and the list is
                                    // still redrawn and canLoad restored, so the user can retry.
                                    handler.sendMessage(ToastHelp.GetHandlerMsg(back.optString("message"),SHOW_TOAST));
                                }
                                handler.sendEmptyMessage(UPDATE_PAGE);
                                canLoad = true;
                            }
                        }

                );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 改变或更新条件
     * @param type 0 地域 1薪资 2工种 3性别 4不显示
     * @param ischange 是否改变
     */
    private void changeSearchCriteria(int type,boolean ischange,String id,String name){
        change_area_triangle.setBackgroundResource(R.mipmap.choose_triangle_gray);
        change_salary_triangle.setBackgroundResource(R.mipmap.choose_triangle_gray);
        change_worktype_triangle.setBackgroundResource(R.mipmap.choose_triangle_gray);

        // Example: tapping the area header twice calls type 0 twice; the first call opens the
        // panel and records 0, and the second matches and closes it, resetting the record to -1.
        if(type==oldCriType && ischange){
            oldCriType=-1;
            change_criteria_lay.setVisibility(View.GONE);
        }else{
            oldCriType=type;
            change_criteria_lay.setVisibility(View.VISIBLE);
            switch (type) {
                case 0:
                    try {
                        change_area_triangle.setBackgroundResource(R.mipmap.choose_triangle_blue);
                        myCriteriaData = new ArrayList<>();
                        HashMap<String, String> firstArea = new HashMap<>();
                        firstArea.put("name", name);
                        firstArea.put("id", id);
                        myCriteriaData.add(firstArea);

                        // Lists the dictionary entries whose area_parent_id equals searchData's
                        // choose_city_id.
                        for (int s = 0; s < LTYApplication.YOYOAreaDict.size(); s++) {
                            if (LTYApplication.YOYOAreaDict.get(s).get("area_parent_id").equals(searchData.get("choose_city_id"))) {
                                {
                                    HashMap<String, String> zhu = new HashMap<>();
                                    zhu.put("name", LTYApplication.YOYOAreaDict.get(s).get("area_name"));
                                    zhu.put("id", LTYApplication.YOYOAreaDict.get(s).get("area_id"));
                                    myCriteriaData.add(zhu);
                                }
                            }
                        }
                        criAdapter.setData(myCriteriaData, new mInterFace.onClickItm() {
                            @Override
                            public void onclick(int i, HashMap<String, String> data) {
                                // The chosen area is stored at once, before deciding whether to
                                // drill down or to reload.
                                searchData.put("choose_area_name", data.get("name"));
                                searchData.put("choose_area_id", data.get("id"));

                                // Row 0 carries the parent id passed in, so picking it selects the
                                // whole parent area.
                                if (!data.get("id").equals(id)) {//id不等于父级id
                                    boolean haveChild = false;
                                    // Looks for any dictionary entry whose parent is the picked
                                    // id; one is enough to reopen the panel with that area as the
                                    // parent.
                                    for(int id = 0;id<LTYApplication.YOYOAreaDict.size();id++)
                                    {
                                        if(LTYApplication.YOYOAreaDict.get(id).get("area_parent_id").equals(data.get("id"))){
                                            haveChild = true;
                                            break;
                                        }
                                    }
                                    if (haveChild) {
                                        changeSearchCriteria(0, false, data.get("id"),
                                                data.get("name"));
                                    } else {
                                        reLoadData();
                                        changeSearchCriteria(4, false, "","");
                                        change_area_tv.setText(searchData.get("choose_area_name") + "");
                                    }
                                }else {
                                    reLoadData();
                                    changeSearchCriteria(4, false, "","");
                                    change_area_tv.setText(searchData.get("choose_area_name"));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    change_salary_triangle.setBackgroundResource(R.mipmap.choose_triangle_blue);
                    try {
                        myCriteriaData = new ArrayList<>();
                        HashMap<String, String> firstSalary = new HashMap<>();
                        firstSalary.put("name", name);
                        firstSalary.put("id", id);
                        myCriteriaData.add(firstSalary);
                        myCriteriaData.addAll(YoyoDictDispose.getSalaryDict(context, "1"));
                        criAdapter.setData(myCriteriaData, new mInterFace.onClickItm() {
                            @Override
                            public void onclick(int i, HashMap<String, String> data) {
                                // "-1" is the id given to the first row by the salary header and
                                // maps to the 0..0 "no limit" range.
                                if(data.get("id").equals("-1")){
                                    searchData.put("salary_start", "0");
                                    searchData.put("salary_end", "0");
                                    searchData.put("salary_name", data.get("name"));
                                }else{
                                    // Looks up the start, end and name of the picked salary id in
                                    // a fresh copy of the salary dictionary.
                                    ArrayList<HashMap<String, String>> salaryList = new ArrayList<HashMap<String, String>>();
                                    salaryList.addAll(YoyoDictDispose.getSalaryDict(context, "1"));
                                    for (int s = 0; s < salaryList.size(); s++) {
                                        if (salaryList.get(s).get("id").equals(data.get("id"))) {
                                            searchData.put("salary_start", salaryList.get(s).get("start"));
                                            searchData.put("salary_end", salaryList.get(s).get("end"));
                                            searchData.put("salary_name", salaryList.get(s).get("name"));
                                        }
                                    }
                                }

                                // Sets the header label and closes the panel before reloading with
                                // the new range.
                                change_salary_tv.setText(searchData.get("salary_name") + "");
                                changeSearchCriteria(4, false, "","");
                                reLoadData();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    change_worktype_triangle.setBackgroundResource(R.mipmap.choose_triangle_blue);
                    //工种
                    myCriteriaData = new ArrayList<>();
                    HashMap<String, String> firstWorktype = new HashMap<>();
                    firstWorktype.put("name", name);
                    firstWorktype.put("id", id);
                    myCriteriaData.add(firstWorktype);

                    ArrayList<HashMap<String, String>> secondWorkType = new ArrayList<HashMap<String, String>>();
                    // Rows after the first are the children of the passed id, starting from root
                    // "0".
                    secondWorkType = YoyoDictDispose.getWorktypeList(id);
                    myCriteriaData.addAll(secondWorkType);

                    criAdapter.setData(myCriteriaData, new mInterFace.onClickItm() {
                        @Override
                        public void onclick(int i, HashMap<String, String> data) {
                            // worktype is set even when the pick only drills down, so a later
                            // reload filters by that parent type.
                            searchData.put("worktype", data.get("id"));
                            searchData.put("worktypename", data.get("name"));

                            if (!data.get("id").equals(id)) {
                                boolean haveChild = false;
                                for(int z=0;z<workTypeList.size();z++)
                                {
                                    if(data.get("id").equals(workTypeList.get(z).get("parent_id") )){
                                        haveChild = true;
                                        break;
                                    }
                                }
                                // A picked type with children reopens the panel one level down,
                                // with "全-" plus its name as row 0.
                                if(haveChild){
                                    //继续选择下级
                                    changeSearchCriteria(2, false, data.get("id"),
                                            "全-" + data.get("name"));
                                }else{
                                    reLoadData();
                                    changeSearchCriteria(4, false, "","");
                                    change_worktype_tv.setText(searchData.get("worktypename"));
                                }
                            }else{
                                reLoadData();
                                changeSearchCriteria(4, false, "","");
                                change_worktype_tv.setText(searchData.get("worktypename"));
                            }
                        }
                    });
                    break;
                case 3:
                    change_salary_triangle.setBackgroundResource(R.mipmap.choose_triangle_blue);
                    //性别
                    try {
                        myCriteriaData = new ArrayList<>();
                        // Gender ids are "0" and "1" with no "no limit" row; the "-1" that
                        // RESET_PAGE writes can only come back through a reset.
                        HashMap<String, String> Gender1 = new HashMap<>();
                        Gender1.put("name", "男");
                        Gender1.put("id", "0");
                        HashMap<String, String> Gender2 = new HashMap<>();
                        Gender2.put("name", "女");
                        Gender2.put("id", "1");

                        myCriteriaData.add(Gender1);
                        myCriteriaData.add(Gender2);

                        criAdapter.setData(myCriteriaData, new mInterFace.onClickItm() {
                            @Override
                            public void onclick(int i, HashMap<String, String> data) {
                                searchData.put("gender", data.get("id"));
                                change_salary_tv.setText("" + data.get("name"));
                                changeSearchCriteria(4, false, "","");
                                reLoadData();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Type 4 ends up here: the panel made visible just above is hidden again, and
                    // oldCriType stays 4.
                    change_criteria_lay.setVisibility(View.GONE);
                    break;
            }

        }
    }
    //重新请求数据加载页面
    private void reLoadData(){
        loadfinish = false;
        requestPage = 0;
        canLoad = true;
        initData();
    }
    /**
     * Adapter for the filter panel; as an inner class it inflates through the fragment's context,
     * and setData swaps the rows and the click callback together.
     */
    public class CriteriaAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> criListData = new ArrayList<HashMap<String, String>>();
        private mInterFace.onClickItm onClick = null;
        private LayoutInflater infl = null;

        public CriteriaAdapter() {
            infl = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list object itself, then asks the list view to redraw.
         */
        public void setData(ArrayList<HashMap<String, String>> data, mInterFace.onClickItm onClick) {
            this.criListData = data;
            this.onClick = onClick;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return criListData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; row data reaches callers through the
            // click callback.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder vh;
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = infl.inflate(R.layout.adapter_criteria_item, null);
                    vh.criteria_item_bg = (LinearLayout) convertView.findViewById(R.id.criteria_item_bg);
                    vh.criteria_item_tv = (TextView) convertView.findViewById(R.id.criteria_item_tv);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                vh.criteria_item_tv.setText(criListData.get(position).get("name"));
                // The listener is reattached on every bind because a recycled row can show a
                // different position; the callback receives that position and its map.
                vh.criteria_item_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.onclick(position,criListData.get(position));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        //条目控件缓存
        class ViewHolder {
            TextView criteria_item_tv;
            LinearLayout criteria_item_bg;

        }
    }
    @Override
    public void onDestroy() {
        Log.e("","Attend_Manager_Join_onDestroy");
        // Stops the location client that no located city has stopped yet.
        if (null != aMapHelp) {
            aMapHelp.onDestroy(null);
        }
        super.onDestroy();
        watcher.removeOverWatch(this);
    }
    /**
     * Receives broadcast strings and dispatches on their prefix; the payload is whatever follows
     * the prefix, whose lengths are 21 for "main.list.choosecity.", 15 for both search prefixes
     * and 17 for "main.list.delete.".
     */
    @Override
    public void update_page(String val) {
        if (val.startsWith("main.list.choosecity.")) {
            try {
                // The chosen city also becomes the chosen area, and the salary and work-type
                // filters and their labels go back to "no limit" before the reload.
                JSONObject data = new JSONObject(val.substring(21));
                searchData.put("choose_city_name", data.optString("city_name", "未知"));
                searchData.put("choose_city_id", data.optString("city_id", "0"));
                searchData.put("choose_area_name", data.optString("city_name", "未知"));
                searchData.put("choose_area_id", data.optString("city_id", "0"));
                searchData.put("salary_start", "0");
                searchData.put("salary_end", "0");
                searchData.put("salary_name", "不限薪资");
                searchData.put("worktype", "0");
                searchData.put("worktypename", "不限行业");
                change_worktype_tv.setText("不限行业");
                change_salary_tv.setText("薪资不限");
                change_area_tv.setText("不限区域");

                reLoadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each keystroke stores the text and restarts a 1000 ms timer, so typing three characters
        // 300 ms apart gives one reload about a second after the last one.
        if (val.startsWith("main.search.tv.")) {
            String _val = val.substring(15);
            searchData.put("search", _val);
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 1000);
        }

        // Explicit search: stores the text and reloads at once, without the delay.
        if (val.startsWith("main.search.go.")) {
            String _val = val.substring(15);
            searchData.put("search", _val);
            reLoadData();
        }
        // Removes the rows whose hiring_id equals the payload, then redraws.
        if (val.startsWith("main.list.delete.")) {
            String _val = val.substring(17);
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i).get("hiring_id").equals(_val)) {
                    listData.remove(i);
                }
            }
            handler.sendEmptyMessage(UPDATE_PAGE);
        }

        // An exact match, trailing dot included, resets all filters to the located city.
        if(val.equals("main.change.showmap.")){
            handler.sendEmptyMessage(RESET_PAGE);
        }
    }
    @Override
    public void quit_app() {

    }
    @Override
    public void receiverMsg(String msg) {

    }
    @Override
    public void OveryWatchData(JSONObject contentData) {

    }
}
