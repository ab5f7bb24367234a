/*
 * Shows the current state of one job application between a worker and the hiring company, with
 * both of their positions on a map. initData builds the presenter and the AMap map and reads
 * apply_id. loadData asks the presenter for both parties' data, which comes back in
 * onBothLocation. That callback decides whether the logged-in user is the worker or the company,
 * fills the header and action buttons, and starts a driving route search. onDriveRouteSearched
 * then draws the route, both markers and the camera view. initData has to run before setListener,
 * because the route listener is attached to the RouteSearch that initData creates.
 */
package com.evvinex.youyouwork.activity.my_job_state;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.base.ComHandlerListener;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.NotificationUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.WorkBothInfo;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的职位状态（界面）
 */
@ContentView(R.layout.activity_my_job_state)
public class MyJobStateActivity extends BaseActivity implements MyJobStateContract.View {

    /**
     * Assigned only through setPresenter; initData, loadData and the two action buttons all go
     * through it.
     */
    private MyJobStateContract.Presenter presenter;
    //状态标题
    @ViewInject(R.id.job_state_hint_title)
    private TextView hintTitle;
    //地图
    @ViewInject(R.id.job_state_map_view)
    private MapView mapView;
    //头像布局（点击拨打电话）
    @ViewInject(R.id.job_state_hint_head_layout)
    private LinearLayout callPhoneBtn;
    //头像
    @ViewInject(R.id.job_state_hint_head_ico)
    private ImageView headIcon;
    //名称
    @ViewInject(R.id.job_state_hint_name)
    private TextView userName;
    //操作按钮（同意、前往）
    @ViewInject(R.id.job_state_hint_agree_btn)
    private Button agreeBtn;
    //操作按钮（拒绝、无）
    @ViewInject(R.id.job_state_hint_disagree)
    private Button disagreeBtn;
    //职位信息（跳转职位）
    @ViewInject(R.id.job_info_lay)
    private LinearLayout job_info_lay;
    //职位标题
    @ViewInject(R.id.job_info_title)
    private TextView job_info_title;


    /**
     * Null until the first successful onBothLocation; the job-info and phone click handlers do
     * nothing while it is null.
     */
    private WorkBothInfo workBothInfo;
    /**
     * Actions picked from the server's button list by colour: the blue one is sent by agreeBtn and
     * the red one by disagreeBtn. Each keeps its last value until a new list holds a button of the
     * same colour.
     */
    private WorkBothInfo.BtnDispose btnDisposeBlue;
    private WorkBothInfo.BtnDispose btnDisposeRed;


    /**
     * Fetched once from mapView in initData; the aMap.clear() made for each drawn route removes
     * all markers and lines on it.
     */
    private AMap aMap;
    /**
     * startMark is never removed before a new one is added, because the clear in
     * onDriveRouteSearched drops the old one; endMark is removed explicitly in setEndMark.
     */
    private Marker startMark;
    private Marker endMark;
    /**
     * Created in initData, while setListener attaches the result listener to it, so initData must
     * have run first.
     */
    private RouteSearch routeSearch;
    //查看用data
    private String apply_id;

    //开始、结束经纬度
    private LatLng latLngStart;
    /**
     * latLngStart is the worker's position and latLngEnd the company's. setLocationData sets both
     * at once, and they become the polyline ends, the marker positions and the camera bounds.
     */
    private LatLng latLngEnd;
    //开始、结束经纬度（新）
    private LatLonPoint startLatLonPoint;
    /**
     * The same two points as LatLonPoint, which is the type RouteSearch.FromAndTo takes.
     */
    private LatLonPoint endLatLonPoint;
    //工作者头像url
    private String workerIcoUrl;
    //缓存view
    private View workerView;
    //路径规划模式
    private final int ROUTE_TYPE_BUS = 1;
    /**
     * Only ROUTE_TYPE_DRIVE is passed to searchRouteResult in this class.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private final int ROUTE_TYPE_WALK = 3;

    /**
     * Decided in onBothLocation by matching the logged-in user ID against the application's
     * user_id (worker) or company_id (company). If neither matches, the earlier value stays, which
     * is true at first.
     */
    private boolean isWorker = true;//默认是工作者
    /**
     * 设置的展示者presenter
     */
    @Override
    public void setPresenter(MyJobStateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 赋值成员变量
     */
    private void setLocationData(LatLng start, LatLng end) {
        // Both arguments must be non-null, because their coordinates are read at once to build the
        // LatLonPoint copies.
        this.latLngStart = start;
        this.latLngEnd = end;

        startLatLonPoint = new LatLonPoint(latLngStart.latitude,latLngStart.longitude);
        endLatLonPoint = new LatLonPoint(latLngEnd.latitude,latLngEnd.longitude);
    }

    /**
     * 重新应用页面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the activity is reused with a new intent. An empty or null apply_id leaves the
        // shown data unchanged; any other value reloads the screen for that application.
        String reApply_id = intent.getStringExtra("apply_id");
        if (StringUtil.isNotEmptyNull(reApply_id)) {//重新绑定数据
            apply_id = reApply_id;
            // apply_id doubles as the notification id, so it must be numeric; otherwise
            // Integer.valueOf throws NumberFormatException.
            NotificationUtils.doClearWorkNotification(context, Integer.valueOf(apply_id));
            loadData();
        }
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(activity);
        // Binds the @ViewInject fields; every view field is null until this runs.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter field is assigned only by setPresenter, so the MyJobStatePresenter
        // constructor has to call it before presenter.initData on the next line.
        new MyJobStatePresenter(this);
        presenter.initData(activity,savedInstanceState);
        //地图配置
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // getMap is read only after mapView.onCreate. The other MapView lifecycle calls are
        // forwarded in onSaveInstanceState, onResume, onPause and onDestroy.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //路径规划
        routeSearch = new RouteSearch(activity);

        //如果有查看的数据
        if (getIntent().hasExtra("apply_id")) {
            // Without this extra, apply_id stays null and loadData skips the location request.
            apply_id = getIntent().getStringExtra("apply_id");
            // Same numeric requirement as in onNewIntent.
            NotificationUtils.doClearWorkNotification(context, Integer.valueOf(apply_id));
        }
    }

    @Override
    protected void loadData() {
        presenter.loadData();
        //获取双方位置信息
        if (StringUtil.isNotEmptyNull(apply_id)) {
            // The reply arrives in onBothLocation, which fills the screen and starts the route
            // search.
            presenter.doBothLocation(apply_id);
        }
    }

    @Override
    protected void setListener() {
        //点击职位信息
        job_info_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workBothInfo == null) {
                    return;
                }
                // A worker goes to the job's detail page and this screen closes. A company user
                // opens the worker's resume and this screen stays underneath.
                if (isWorker) {
                    //去职位详细界面
                    Intent intent = new Intent();
                    intent.setClass(activity, JobInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // Concatenation with an empty string turns the hiring id into the String this
                    // bundle key holds.
                    bundle.putString("id", "" + workBothInfo.getHiring_id());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    return;
                }
                //公司去简历
                Intent intent = new Intent();
                intent.setClass(context, MyResumeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("watchUserID", workBothInfo.getUser_id());//传用户ID、进入查看简历页面
                bundle.putBoolean("isWatch", true);
                bundle.putInt("watchState",3);//处理点击查看（去更改状态）
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //后去处理，提交响应
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否是进入查看者自己处理任务（否则是按钮提交并做处理的）
                if (agreeBtn.getText().toString().equals("处理工作")) {
                    // When the blue button's server-given title is exactly that label, it opens
                    // the application page straight away without sending the action.
                    new ApplyPageController().jumpPage(activity,"",apply_id);
                } else {
                    // Otherwise the blue action is sent. On success the application page opens and
                    // this screen closes; on error nothing changes.
                    presenter.btnClickRequest(apply_id, btnDisposeBlue, new ComHandlerListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            //返回任务页面，新作为跳转
                            new ApplyPageController().jumpPage(activity,"",apply_id);
                            finish();
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            }
        });
        //拒绝
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the red action the same way as agreeBtn: success opens the application
                // page and closes this screen, and an error changes nothing.
                presenter.btnClickRequest(apply_id, btnDisposeRed, new ComHandlerListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        //返回任务页面，新作为跳转
                        new ApplyPageController().jumpPage(activity,"",apply_id);
                        finish();
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });
        //头像布局（点击拨打电话）
        callPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workBothInfo == null) {
                    return;
                }
                // Each side dials the other: a worker gets the company's manage_phone and a
                // company user gets the worker's user_phone. An empty number only shows a toast.
                if (isWorker) {//工作者（打公司）
                    if (StringUtil.isNotEmpty(workBothInfo.getManage_phone())) {
                        callPhone(workBothInfo.getManage_phone());
                    } else {
                        Toast.makeText(activity, "无电话信息！", Toast.LENGTH_SHORT).show();
                    }
                } else {//公司（打工作者）
                    if (StringUtil.isNotEmpty(workBothInfo.getUser_phone())) {
                        callPhone(workBothInfo.getUser_phone());
                    } else {
                        Toast.makeText(activity, "无电话信息！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //路径规划监听
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int errorCode) {
                if (result != null && result.getPaths() != null && result.getPaths().size() != 0) {
                    BusPath path = result.getPaths().get(0);
                }
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                // Only the first driving path is used. The map is cleared and the step polylines
                // are joined into one line. Both markers are then placed, and the camera is fitted
                // to the two endpoints with 320 px padding.
                if (result != null && result.getPaths() != null && result.getPaths().size() != 0) {
                    //移除全部轨迹
                    aMap.clear();
                    DrivePath path = result.getPaths().get(0);
                    //画路径图
                    float distance = 0f;
                    List<LatLng> latLngs = new ArrayList<>();
                    List<DriveStep> steps = path.getSteps();
                    if (steps != null && steps.size() > 0) {
                        for (DriveStep step : steps) {
                            LatLonPoint latLonPoint = step.getPolyline().get(0);
                            distance += step.getDistance();
                            // Every step's polyline points are appended in step order, so
                            // consecutive steps form one continuous point list.
                            for (LatLonPoint point : step.getPolyline()) {
                                latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
                            }
                        }
                        //沿着线串创建多段线并添加到地图
                        if (latLngs.size() > 0) {
                            //添加头尾自选
                            latLngs.add(0, latLngStart);
                            // Together with the insertion above, this makes the exact worker and
                            // company points the first and last points, so the line meets both
                            // markers even where the route's own ends differ from them.
                            latLngs.add(latLngEnd);
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.addAll(latLngs);
                            polylineOptions.width(16f);
                            polylineOptions.color(activity.getResources().getColor(R.color.main_color_blue));
                            aMap.addPolyline(polylineOptions);
                        }
                    }
                    // Example: 1234.5 m gives 1.2345 km, which 0.0# formats as 1.23; 1500 m gives
                    // 1.5. 999.7 m stays under 1000 and is cut to 999 m. With no steps the
                    // distance is 0 and only the markers are drawn.
                    String distanceString;
                    //路程描述
                    if (1000 <= distance) {
                        distanceString = "路程约" + new DecimalFormat("0.0#").format(distance / 1000) + "公里(km)";
                    } else {
                        distanceString = "路程约" + (int) distance + "米(m)";
                    }
                    // workerView is the face view inflated in onBothLocation, and it becomes the
                    // start marker's icon.
                    setStartMark(latLngStart, workerView);
                    //公司图标
                    setEndMark(latLngEnd, distanceString);

                    //自适应显示最佳虚拟轨迹
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(createBounds(latLngStart, latLngEnd), 320));
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                if (result != null && result.getPaths() != null && result.getPaths().size() != 0) {
                    WalkPath path = result.getPaths().get(0);
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int errorCode) {

            }
        });
    }

    /**
     * 拨打电话
     */
    private void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(call);
    }

    /**
     * 初始化数据
     */
    private void initDataSet(WorkBothInfo workBothInfo) {
        // The header shows the other side: a worker sees the company's face and name, and a
        // company user sees the worker's. Empty values leave the previous image or text in place.
        hintTitle.setText(workBothInfo.getState_title());
        if (isWorker) {
            //头像
            if (StringUtil.isNotEmpty(workBothInfo.getCompany_face())) {
                ImageUtils.loadRoundImage(headIcon,workBothInfo.getCompany_face());
            }
            //名称
            if (StringUtil.isNotEmpty(workBothInfo.getCompany_name())) {
                userName.setText(workBothInfo.getCompany_name());
            }
        } else {
            //头像
            if (StringUtil.isNotEmpty(workBothInfo.getUser_face())) {
                ImageUtils.loadRoundImage(headIcon,workBothInfo.getUser_face());
            }
            //名称
            if (StringUtil.isNotEmpty(workBothInfo.getUser_name())) {
                userName.setText(workBothInfo.getUser_name());
            }
        }
        //按钮处理
        List<WorkBothInfo.BtnDispose> listBtn = workBothInfo.getListBtn();
        // When the list has entries, both buttons are hidden first, and each reappears only if an
        // entry of its colour is found. A list with only a blue entry therefore leaves disagreeBtn
        // hidden. Colours other than blue and red are ignored, and with two entries of one colour
        // the later one wins. A null or empty list leaves both buttons as they were.
        if (listBtn != null && listBtn.size() != 0) {
            agreeBtn.setVisibility(View.GONE);
            disagreeBtn.setVisibility(View.GONE);
            for (WorkBothInfo.BtnDispose btnDispose : listBtn) {
                if (btnDispose.getBtn_color().equals("blue")) {//蓝色
                    btnDisposeBlue = btnDispose;
                    agreeBtn.setVisibility(View.VISIBLE);
                    agreeBtn.setText(btnDispose.getTitle());
                } else if (btnDispose.getBtn_color().equals("red")) {//红色
                    btnDisposeRed = btnDispose;
                    disagreeBtn.setVisibility(View.VISIBLE);
                    disagreeBtn.setText(btnDispose.getTitle());
                }
            }
        }
    }

    /**
     * 获得位置信息回调
     */
    @Override
    public void onBothLocation(boolean isSuccess, final String msg, WorkBothInfo data) {
        // Everything below touches views, so it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {//成功
                    workBothInfo = data;
                    // The start marker always shows the worker's face, whichever side is viewing.
                    workerIcoUrl = workBothInfo.getUser_face();
                    //判断
                    if (LTYApplication.userData.getUser_ID().equals(workBothInfo.getUser_id())) {
                        // The link label names the job for a worker and the worker's profile for a
                        // company user; with no match the label is left as it was.
                        isWorker = true;
                        job_info_title.setText("查看“" + workBothInfo.getHiring_title() + "”");
                    } else if (LTYApplication.userData.getUser_ID().equals(workBothInfo.getCompany_id())) {
                        isWorker = false;
                        job_info_title.setText("查看“" + workBothInfo.getUser_name() + "”的个人资料");
                    }
                    //初始化展示样式
                    initDataSet(workBothInfo);
                    //加载地图标志
                    workerView = LayoutInflater.from(activity).inflate(R.layout.amap_mark_face, null);
                    if (StringUtil.isNotEmpty(workerIcoUrl)) {
                        ImageUtils.loadRoundImage((ImageView) workerView.findViewById(R.id.user_face),workerIcoUrl);
                    }

                    // The worker's position is the route start and the company's position is its
                    // end.
                    setLocationData(new LatLng(workBothInfo.getWorker_lat(), workBothInfo.getWorker_lng()),
                            new LatLng(workBothInfo.getCompany_lat(), workBothInfo.getCompany_lng()));

                    //默认配置
                    searchRouteResult(ROUTE_TYPE_DRIVE, startLatLonPoint, endLatLonPoint);
                } else {
                    // On failure only msg is shown, and the screen keeps what it showed before.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved with the activity and comes back through mapView.onCreate in
        // initData.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//销毁地图
    }

    /**
     * 开始路径规划搜索
     */
    private void searchRouteResult(int tag, LatLonPoint startLatlng, LatLonPoint endLatlng) {
        // Both ends are required; a missing one is logged and no search is started.
        if (startLatlng == null) {
            LogUtil.e("*****************起点未设置");
            return;
        } else if (endLatlng == null) {
            LogUtil.e("*****************终点未设置");
            return;
        }
        //创建路径对象
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatlng, endLatlng);
        if (tag == ROUTE_TYPE_DRIVE) {// 驾车路径规划
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null,
                    null, "");
            // The search runs asynchronously, and its result comes back through the listener's
            // onDriveRouteSearched.
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (tag == ROUTE_TYPE_BUS) {// 公交路径规划
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BusDefault, "0852", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        } else if (tag == ROUTE_TYPE_WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    /**
     * view转bitmap
     */
    public Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * 设置开始标志
     */
    private void setStartMark(LatLng latLng, View view) {
        MarkerOptions markerOptions = new MarkerOptions();
        //设置marker经纬度
        markerOptions.position(latLng);
        //不可拖动
        markerOptions.draggable(false);
        //可见
        markerOptions.visible(true);
        //设置图标
        markerOptions.icon(BitmapDescriptorFactory.fromView(view));

        startMark = aMap.addMarker(markerOptions);
    }

    /**
     * 设置终点标志
     */
    private void setEndMark(LatLng latLng, String distanceString) {
        // Removes the previous end marker, so each call leaves at most one end marker from this
        // method.
        if (endMark != null) {
            endMark.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        //设置marker经纬度
        markerOptions.position(latLng);
        //不可拖动
        markerOptions.draggable(false);
        //可见
        markerOptions.visible(true);
        //设置图标
        View company = LayoutInflater.from(activity).inflate(R.layout.amap_mark_company, null);
        ((TextView) company.findViewById(R.id.aMap_mark_company_text)).setText(distanceString);
        // The icon is the inflated company view carrying the distance text, rendered by fromView.
        markerOptions.icon(BitmapDescriptorFactory.fromView(company));

        endMark = aMap.addMarker(markerOptions);
    }

    /**
     * 跟随路径摆放（由两点求出包含两点的范围）
     *
     * @param southwest
     *            其中一个点的位置
     * @param northeast
     *            另一个点的位置
     */
    private LatLngBounds createBounds(LatLng southwest, LatLng northeast) {
        // Sorts the two points by coordinate, so the returned northeast corner has the larger
        // latitude and longitude and the southwest corner the smaller ones. Example: (30.1, 120.5)
        // and (30.3, 120.2) give southwest (30.1, 120.2) and northeast (30.3, 120.5).
        Double zuoX = southwest.latitude;
        Double zuoY = southwest.longitude;
        Double youX = northeast.latitude;
        Double youY = northeast.longitude;
        if (!(zuoX >= youX)) {
            zuoX = youX;
            youX = southwest.latitude;
        }
        if (!(zuoY >= youY)) {
            zuoY = youY;
            youY = southwest.longitude;
        }
        northeast = new LatLng(zuoX, zuoY);
        southwest = new LatLng(youX, youY);
        return new LatLngBounds(southwest, northeast);
    }

    @Override
    public void receiverMsg(String jpush_json) {
        try {
            //true为与当前展示应用相同
            if (DataHelp.isForeground(activity, this) == true) {
                // Acts only while this screen is in the foreground. The push's extras field holds
                // a JSON string that is parsed a second time.
                JSONObject json = new JSONObject(jpush_json);
                JSONObject jsonStr = new JSONObject(json.optString("extras"));

                // Types 4 and 5 reopen the application page for the current apply_id and close
                // this screen; other types are ignored. Any parse failure is caught and dropped.
                if (jsonStr.optString("type").equals("5")||jsonStr.optString("type").equals("4")) {
                    //重刷数据
                    new ApplyPageController().jumpPage(activity,"",apply_id);
                    finish();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * These BaseView callbacks have no work to do on this screen.
     */
    @Override
    public void OveryWatchData(JSONObject jsonData) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String type) {

    }
}
