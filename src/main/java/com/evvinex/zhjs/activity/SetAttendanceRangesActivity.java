/*
 * Lets a user view, draw, save and delete attendance check-in ranges (circles or four-point
 * polygons) on an AMap 2D map for one project. onCreate finds the views, reads the intent extras,
 * builds the HTTP and location clients and attaches the listeners. Only after runtime permissions
 * are granted does it create the map, start location and call loadData, which draws the stored
 * ranges and fills list for the RecyclerView. The user draws one unsaved shape at a time at the
 * map centre, reshapes it by dragging its anchor markers and saves it; on success the shape moves
 * into list as a PositionObj and the anchors are removed. isLabor picks the backend: a subcontract
 * API under urlHead with JSON bodies and an X-Token header, or a form endpoint driven by act/op
 * fields.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.help.HttpUtils;
import com.evvinex.help.MapUtils;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.PositionObj;
import com.evvinex.zhjs.adapter.AdapterAttendance;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetAttendanceRangesActivity extends Activity {

    private String urlHead;
    private Button btnDeleteSet;
    private TextView btnSave;
    private Activity activity=null;
    private AMap aMap = null;
    /**
     * Anchor point for new shapes. It is set from the first location fix and then replaced by the
     * camera target each time a camera move finishes, so a new circle or polygon appears at the
     * current map centre.
     */
    LatLng latLngCenter = null;
    private AMapLocationClient locationClient=null;
    private ImageView btnIndexImg;
    /**
     * Options for the single current-position marker; its position is filled in on the first
     * location fix, just before addMarker.
     */
    private MarkerOptions markerMyLocation;
    /**
     * The circle being drawn and not yet saved; null when no circle is in progress. After a
     * successful save it is handed to a PositionObj and this field is cleared, so the
     * delete-setting button only removes unsaved shapes.
     */
    private Circle circle=null;
    private Marker markerCirCenter=null;//圆心
    private Marker markerCirSide=null;//圆边一点


    /**
     * The polygon being drawn and not yet saved, with the same ownership rule as circle: it is
     * cleared once it is saved into list.
     */
    private Polygon polygon=null;
    /**
     * The four vertex anchors start at the south-west, north-west, north-east and south-east
     * corners of the initial square; onMarkerDrag rebuilds the polygon points in this 01..04
     * order.
     */
    private Marker markerPolygon01=null;
    private Marker markerPolygon02=null;
    private Marker markerPolygon03=null;
    private Marker markerPolygon04=null;

    private RecyclerView recyclerView;
    private MapView mapView;
    /**
     * Current-position marker, created on the first successful fix and moved on later fixes; the
     * index-image button recentres the camera on it.
     */
    private Marker marker;
    private boolean isLocationOnce = false;//是否已定位一次到当前位置
    /**
     * This value also sets how far north of the centre the side anchor is placed when a circle is
     * started.
     */
    private double circleRadius=120;//初始化圆半径120米

    private String type="",key="",projectId="";
    /**
     * 0 means no shape is in progress. The value selects the branch in onMarkerDrag, the JSON
     * shape of the save payload and the type sent to the server.
     */
    private int typeAttend = 0;//区域类型，1：圆形，2：多边形
    private Button btnSetCircle,btnSetPolygon;
    private OkHttpClient okHttpClient;
    /**
     * Blocks overlapping saves and also blocks the delete-setting button while a save is in
     * flight; each save callback path sets it back to false.
     */
    private boolean isClickSave=false;
    /**
     * Saved ranges shown by adapterAttendance. Each item owns its Circle or Polygon on the map,
     * and an item's index matches its adapter position.
     */
    private List<PositionObj> list=new ArrayList<>();
    private AdapterAttendance adapterAttendance;
    /**
     * Index in list of the highlighted range, or -1 for none; reset to -1 after a delete because
     * the indices shift.
     */
    private int positionOld=-1;
    private ProgressDialog progressDialog=null;

    private Button btnUnfold;
    /**
     * True while the range list is slid into view; the unfold button toggles it.
     */
    private boolean isUnfold=true;
    private Animation animUnfold=null;
    private Animation animHidden=null;
    private String contract_id="0";
    /**
     * Makes the drag hint dialog appear at most once per activity instance, whether a circle or a
     * polygon is started first.
     */
    private boolean hintsOnce=false;
    private AMap.OnMarkerDragListener markerDragListener;
    /**
     * True when the type extra is "subcontract"; selects the backend for load, save and delete,
     * and the id field name read from loaded ranges.
     */
    private boolean isLabor = false;
    private SetAttendanceRangesModel model = new SetAttendanceRangesModel();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        mapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        Utils.setStatusBarTheme(activity);
        setContentView(R.layout.activity_set_attendance_ranges);
        initView();
        initData(savedInstanceState);
        setListener();
    }

    /**
     * The screen starts with no shape in progress: save and delete-setting are hidden and both
     * draw buttons are shown.
     */
    private void initView() {
        btnCancel=findViewById(R.id.set_attend_cancel);
        btnSave=findViewById(R.id.set_attend_save);
        mapView=findViewById(R.id.set_attend_map);
        btnIndexImg=findViewById(R.id.set_attend_index_img);
        btnSetCircle=findViewById(R.id.setting_circle_btn);
        btnSetPolygon=findViewById(R.id.setting_polygon_btn);
        btnUnfold=findViewById(R.id.set_attend_recView_unfold_btn);
        btnDeleteSet=findViewById(R.id.delete_set_btn);


        recyclerView=findViewById(R.id.set_attend_recycler);

        btnSave.setVisibility(View.GONE);
        btnDeleteSet.setVisibility(View.GONE);
        btnSetCircle.setVisibility(View.VISIBLE);
        btnSetPolygon.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the HTTP client, reads the intent extras, sets up the list adapter and location
     * client, and asks for permissions. Map creation and data loading happen later, in the
     * permission callback.
     */
    private void initData(Bundle savedInstanceState) {
        // Connect timeout of 9 s and read timeout of 18 s apply to the OkHttp calls made in
        // loadData and deletePosition.
        okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(9, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(18, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        Intent intent=activity.getIntent();
        // Extras that are missing leave key, projectId and type as empty strings, and those empty
        // values are then sent in the requests.
        if (intent.hasExtra("key")){
            key=intent.getStringExtra("key");
        }
        if (intent.hasExtra("projectId")){
            projectId=intent.getStringExtra("projectId");
        }

        if (intent.hasExtra("type")){
            type=intent.getStringExtra("type");

            // isLabor and urlHead are set here; contract_id is set on a background thread. Until
            // that finishes, the save button sees "0".
            if ("subcontract".equals(type)){
                isLabor = true;
                urlHead = intent.getStringExtra("urlHead");
            }
            else{
                new Thread(()->{
                    contract_id= HttpUtils.getUserId("https://www.range-service.example/attendance/index.php","contract",key);
                }).start();
            }
        }

        // The location marker uses a fixed GPS-point icon and cannot be dragged, so the drag
        // listener never sees it as a shape anchor.
        markerMyLocation=new MarkerOptions();
        markerMyLocation.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        markerMyLocation.draggable(false);//设置Marker不可拖动
        markerMyLocation.visible(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapterAttendance=new AdapterAttendance(activity,list);
        recyclerView.setAdapter(adapterAttendance);

        // High-accuracy fixes every 3 s. The listener is attached in setListener, and
        // startLocation runs only after permission is granted and the map exists.
        locationClient=new AMapLocationClient(activity);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        locationOption.setInterval(3*1000);//设置定位间隔,单位毫秒
        locationClient.setLocationOption(locationOption);//给定位客户端对象设置定位参数
        // Everything that needs the map lives in onGranted. If permission is denied, aMap stays
        // null, so the draw buttons show their not-ready toast and no ranges are loaded.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.ACCESS_COARSE_LOCATION")//多个权限一起申请
                .onGranted(permissions -> {
                    //授权成功后可操作
                    if (!MapUtils.isLocationEnabled(activity)) {
                        Toast.makeText(activity,"检测到您未开启定位功能，开启后可定位到您当前的位置",Toast.LENGTH_LONG).show();
                    }
                    // The map view is created here instead of in onCreate, so it only exists once
                    // permission has been granted.
                    mapView.onCreate(savedInstanceState);//创建地图视图需调用onCreate
                    // This guard means a repeated grant callback does not register the listeners
                    // again or reload the ranges.
                    if (aMap == null) {
                        aMap = mapView.getMap();
                        UiSettings uiSettings = aMap.getUiSettings();
                        uiSettings.setZoomControlsEnabled(false);//设置隐藏缩放控件
                        uiSettings.setMyLocationButtonEnabled(true);//显示默认的定位按钮
                        uiSettings.setCompassEnabled(true);//显示指南针
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));//设置地图到目标缩放程度

                        aMap.setMyLocationEnabled(false);//false，不显示定位图层

                        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition position) {
                                //监听地图拖动位置
                            }

                            @Override
                            public void onCameraChangeFinish(CameraPosition position) {
                                // Each finished pan or zoom moves the point where the next shape
                                // will be drawn.
                                latLngCenter = position.target;
                            }
                        });

                        // Registers whatever markerDragListener holds when this callback runs;
                        // that field is assigned at the end of setListener.
                        aMap.setOnMarkerDragListener(markerDragListener);

                        //启动定位
                        locationClient.startLocation();

                        // Called only after aMap is set, because the response handler draws the
                        // stored shapes with aMap.
                        loadData();

                    }
                })
                .onDenied(permissions -> {
                    activity.runOnUiThread(()->{
                        Toast.makeText(activity,"权限请求失败，界面功能无法正常使用，请允许请求的权限！",Toast.LENGTH_LONG).show();
                    });
                })
                .start();


    }

    private TextView btnCancel;

    /**
     * Attaches every click, location, adapter and marker-drag handler. No network or drawing
     * happens until the user or a location fix triggers them.
     */
    private void setListener() {
        // Discards only the unsaved shape and its anchors. It returns while a save is in flight so
        // that the shape the pending save will hand to the list is not removed first.
        btnDeleteSet.setOnClickListener(v -> {
            if (isClickSave){
                return;
            }
            if (circle!=null){
                circle.remove();
                circle=null;
            }
            if (polygon!=null){
                polygon.remove();
                polygon=null;
            }
            removeAllMarker();//移除所有绘制点

            //设置按钮
            btnSave.setVisibility(View.GONE);
            btnDeleteSet.setVisibility(View.GONE);
            btnSetCircle.setVisibility(View.VISIBLE);
            btnSetPolygon.setVisibility(View.VISIBLE);
        });
        btnUnfold.setOnClickListener(v -> {
            // With no saved ranges there is nothing to slide in or out.
            if (list.size()==0){
                return;
            }
            // The animations are built lazily on the first click, when recyclerView has been
            // measured, and the width is captured once. For example, with a width of 300 px the
            // hide animation moves the list from 0 to -300 px, and setFillAfter keeps it drawn
            // there.
            if (animUnfold==null) {
                animUnfold = new TranslateAnimation(
                        -recyclerView.getMeasuredWidth(), 0, 0, 0
                );
                animUnfold.setDuration(600);//设置动画持续时间
                animUnfold.setFillAfter(true);//动画终止时停留在最后一帧
                animUnfold.setFillBefore(true);//动画开始后，开始时就放第一帧
                animUnfold.setInterpolator(new DecelerateInterpolator());
            }
            if (animHidden==null) {
                animHidden = new TranslateAnimation(
                        0, -recyclerView.getMeasuredWidth(), 0, 0
                );
                animHidden.setDuration(600);//设置动画持续时间
                animHidden.setFillAfter(true);//动画终止时停留在最后一帧
                animHidden.setFillBefore(true);//动画开始后，开始时就放第一帧
                animHidden.setInterpolator(new DecelerateInterpolator());
            }

            // Toggles between the two animations and relabels the button; the view's real layout
            // position does not change, only where it is drawn.
            if (isUnfold){
                isUnfold=false;
                recyclerView.startAnimation(animHidden);
                btnUnfold.setText("展开▷");
            }
            else{
                isUnfold=true;
                recyclerView.startAnimation(animUnfold);
                btnUnfold.setText("收起◁");
            }
        });

        btnCancel.setOnClickListener(view -> {
            activity.finish();
        });

        btnIndexImg.setOnClickListener(view -> {
            if (aMap!=null && marker!=null) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
            }
        });
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes that arrive before the map exists are ignored, and that includes the first
                // fix.
                if (aMapLocation!=null && aMap!=null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // The first fix centres the camera, creates the marker and seeds
                        // latLngCenter. Later fixes only move the marker, so the camera follows
                        // the user just once.
                        if (!isLocationOnce) {
                            isLocationOnce = true;
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

                            markerMyLocation.position(latLng);
                            marker = aMap.addMarker(markerMyLocation);
                            latLngCenter = latLng;
                        } else {
                            marker.setPosition(latLng);
                        }
                    } else {
                        //如果接收回调，错误码不为0，说明定位失败，日志返回错误信息
                        Utils.logDebugError(this.getClass(),"location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });
        // Needs both the map and a centre point. It sets typeAttend to 1, swaps the draw buttons
        // for save and delete-setting, then draws the circle plus two draggable anchors.
        btnSetCircle.setOnClickListener(view -> {
            if (aMap!=null && latLngCenter!=null) {
                typeAttend=1;
                btnSave.setVisibility(View.VISIBLE);//保存设置
                btnDeleteSet.setVisibility(View.VISIBLE);//删除设置按钮出现
                btnSetCircle.setVisibility(View.GONE);
                btnSetPolygon.setVisibility(View.GONE);
                //绘制圆形区域及圆心、圆边锚点
                circle = aMap.addCircle(MapUtils.createCircle(latLngCenter, circleRadius));
                markerCirCenter = aMap.addMarker(new MarkerOptions().position(latLngCenter));
                // The side anchor goes due north by the radius, converted at about 111110 m per
                // degree of latitude: 120 / 111110 ≈ 0.00108° north of the centre.
                markerCirSide = aMap.addMarker(new MarkerOptions().position(new LatLng(latLngCenter.latitude+circleRadius/111110,latLngCenter.longitude)));
                //设置锚点可拖动
                markerCirCenter.setDraggable(true);//圆心
                markerCirSide.setDraggable(true);//圆的一点

                if (!hintsOnce)
                {
                    hintsOnce=true;
                    new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle("操作提示")
                            .setMessage("        点击长按锚点，可对锚点进行拖动来设置打卡范围！")
                            .setPositiveButton("确认", (dialog, which) -> {
                                dialog.dismiss();
                            }).create().show();
                }
            }
            else{
                Toast.makeText(activity,"获取地图操作对象中，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });

        // Same gating and button swap as the circle, with typeAttend set to 2. It draws a square
        // spanning ±0.001° around the centre with a draggable anchor on each corner.
        btnSetPolygon.setOnClickListener(view -> {
            if (aMap!=null && latLngCenter!=null) {
                typeAttend=2;
                btnSave.setVisibility(View.VISIBLE);//保存设置
                btnDeleteSet.setVisibility(View.VISIBLE);//删除设置按钮出现
                btnSetCircle.setVisibility(View.GONE);
                btnSetPolygon.setVisibility(View.GONE);

                List<LatLng> listLatLng=new ArrayList<>();
                // The corners are added in the order south-west, north-west, north-east,
                // south-east. In latitude, 0.001° is about 111 m, so the square starts about 222 m
                // tall, and its width narrows away from the equator.
                listLatLng.add(new LatLng(latLngCenter.latitude-0.001,latLngCenter.longitude-0.001));
                listLatLng.add(new LatLng(latLngCenter.latitude+0.001,latLngCenter.longitude-0.001));
                listLatLng.add(new LatLng(latLngCenter.latitude+0.001,latLngCenter.longitude+0.001));
                listLatLng.add(new LatLng(latLngCenter.latitude-0.001,latLngCenter.longitude+0.001));
                //绘制四个顶点锚点
                markerPolygon01 = aMap.addMarker(new MarkerOptions().position(listLatLng.get(0)));
                markerPolygon01.setDraggable(true);
                markerPolygon02 = aMap.addMarker(new MarkerOptions().position(listLatLng.get(1)));
                markerPolygon02.setDraggable(true);
                markerPolygon03 = aMap.addMarker(new MarkerOptions().position(listLatLng.get(2)));
                markerPolygon03.setDraggable(true);
                markerPolygon04 = aMap.addMarker(new MarkerOptions().position(listLatLng.get(3)));
                markerPolygon04.setDraggable(true);

                // The polygon is built from the same list as the anchors, so vertex i starts under
                // anchor i.
                polygon = aMap.addPolygon(MapUtils.createPolygon(listLatLng));

                if (!hintsOnce)
                {
                    hintsOnce=true;
                    new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle("操作提示")
                            .setMessage("        点击长按锚点，可对锚点进行拖动来设置打卡范围！")
                            .setPositiveButton("确认", (dialog, which) -> {
                                dialog.dismiss();
                            }).create().show();
                }
            }
            else{
                Toast.makeText(activity,"获取地图操作对象中，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });

        // Selecting an item restores the previous highlight, moves the camera to the new range and
        // highlights it. Deleting an item asks for confirmation through deletePosition.
        adapterAttendance.setListener(new AdapterAttendance.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                //将上次选中区域的颜色还原
                if (-1!=positionOld){
                    PositionObj info=list.get(positionOld);
                    if (1==info.getType()){
                        Circle circle=info.getCircle();
                        if (circle==null) return;
                        circle.setFillColor(MapUtils.colorCover);
                        circle.setStrokeColor(MapUtils.colorStroke);
                    }
                    else if (2==info.getType()){
                        Polygon polygon=info.getPolygon();
                        if (polygon==null) return;
                        polygon.setFillColor(MapUtils.colorCover);
                        polygon.setStrokeColor(MapUtils.colorStroke);
                    }
                }
                positionOld=position;

                //要将该区域突出显示
                PositionObj info=list.get(position);
                // A circle is centred by moving the camera to its own centre.
                if (1==info.getType()){
                    Circle circle=info.getCircle();
                    if (circle==null) return;
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(circle.getCenter()));
                    circle.setFillColor(MapUtils.colorCoverChoose);
                    circle.setStrokeColor(MapUtils.colorStrokeChoose);
                }
                else if (2==info.getType()){
                    Polygon polygon=info.getPolygon();
                    if (polygon==null || polygon.getPoints()==null) return;
                    // The camera target is the midpoint of vertices 1 and 2, since
                    // latA-(latA-latB)/2 equals (latA+latB)/2. For a square drawn here those are
                    // the north-west and north-east corners: latitudes 30.001 and 30.001 with
                    // longitudes 120.000 and 120.002 give (30.001, 120.001), the middle of the
                    // northern edge.
                    LatLng pointA = polygon.getPoints().get(1);
                    LatLng pointB = polygon.getPoints().get(2);
                    double latA=pointA.latitude;
                    double latB=pointB.latitude;
                    double lngA=pointA.longitude;
                    double lngB=pointB.longitude;
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latA-((latA-latB)/2),lngA-((lngA-lngB)/2))));
                    polygon.setFillColor(MapUtils.colorCoverChoose);
                    polygon.setStrokeColor(MapUtils.colorStrokeChoose);
                }
            }

            @Override
            public void onDelete(int position) {
                // Zero matches no case in onMarkerDrag; it is set only when no unsaved shape is
                // being drawn, so a shape in progress can still be reshaped and saved.
                if (circle==null && polygon==null) typeAttend=0;
                deletePosition(position);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a save is pending does nothing.
                if (isClickSave){
                    return;
                }
                isClickSave=true;
                String position="";
                // The circle payload is one object, for example
                // {"lat":30.0,"lng":120.0,"radius":120.0}, with the radius in metres. If
                // typeAttend is 0 or no circle exists, position stays an empty string.
                if (1==typeAttend && circle!=null){
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("lat",circle.getCenter().latitude);
                        jsonObject.put("lng",circle.getCenter().longitude);
                        jsonObject.put("radius",circle.getRadius());
                        position=jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (2==typeAttend){
                        // The polygon payload is an array of {lat,lng} objects in the polygon's
                        // vertex order: four entries for a shape drawn here.
                        JSONArray jsonArray=new JSONArray();
                        try {
                            for (LatLng latLng : polygon.getPoints()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("lat",latLng.latitude);
                                jsonObject.put("lng",latLng.longitude);
                                jsonArray.put(jsonObject);
                            }
                            position=jsonArray.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
                // The subcontract backend is reached through SetAttendanceRangesModel, which
                // reports back with the new range id or an error message.
                if (isLabor){
                    model.saveAttendanceRangesLW(
                            urlHead,
                            key,
                            projectId,
                            typeAttend,
                            position,
                            new SetAttendanceRangesModel.OnModelListener(){
                                @Override
                                public void onSuccess(String productId) {
                                    // saveAttendanceRangesOK posts its work to the UI thread, so
                                    // isClickSave is already false by the time the list updates.
                                    saveAttendanceRangesOK(productId);
                                    isClickSave = false;
                                }

                                @Override
                                public void onFailed(String error) {
                                    isClickSave = false;
                                    activity.runOnUiThread(()->{
                                        Toast.makeText(activity,error, Toast.LENGTH_LONG).show();
                                    });
                                }
                            }
                            );

                }
                else {
                    // The range fields are nested under the "range" key of the request.
                    // subcontract_id is always "0" on this path.
                    Map<String, String> map = new HashMap<>();
                    map.put("project_id", projectId);
                    map.put("subcontract_id", "0");
                    map.put("contract_id", contract_id);
                    map.put("type", String.valueOf(typeAttend));
                    map.put("position", position);

                    Map<String, Object> requestMap = new HashMap<>();
                    requestMap.put("act", "attendance_range");
                    requestMap.put("op", "set_range");
                    requestMap.put("key", key);
                    requestMap.put("type", type);
                    requestMap.put("range", map);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // submitPostData is a blocking call, so it runs on its own thread; its
                            // result is expected to be a JSON object with either an "error" string
                            // or a "data" object.
                            String result = HttpUtils.submitPostData("https://www.range-service.example/attendance/index.php", requestMap);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String error = jsonObject.optString("error");
                                if (Utils.isNotEmpty(error)) {
                                    Utils.logDebugError(this.getClass(), "保存设置失败：" + error);
                                    activity.runOnUiThread(() -> {
                                        Toast.makeText(activity, "保存设置失败", Toast.LENGTH_LONG).show();
                                    });
                                    isClickSave = false;
                                    return;
                                }
                                // When "data" is missing, no success or failure toast is shown;
                                // the flag is still cleared below and the unsaved shape stays on
                                // the map.
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    String range_id = data.optString("range_id");
                                    saveAttendanceRangesOK(range_id);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            isClickSave = false;

                        }
                    }).start();
                }

            }
        });
        // Only onMarkerDrag does any work, so the shape follows the anchors live during the drag
        // instead of updating when the drag ends.
        markerDragListener=new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                return;
            }

            @Override
            public void onMarkerDrag(Marker iMarker) {
                switch (typeAttend){
                    case 1://圆形
                        // The circle's centre follows the centre anchor, and its radius is the
                        // straight-line distance in metres between the two anchors. Dragging the
                        // centre therefore changes the radius too: with the side anchor 120 m
                        // north, dragging the centre 30 m further south gives 150 m.
                        if (iMarker.equals(markerCirCenter) || iMarker.equals(markerCirSide)){
                            circle.setCenter(markerCirCenter.getPosition());
                            circle.setRadius(AMapUtils.calculateLineDistance(markerCirCenter.getPosition(),markerCirSide.getPosition()));
                        }
                        break;
                    case 2://多边形
                        // On every drag event all four points are rebuilt from the anchors in
                        // 01..04 order, so each vertex always matches its anchor.
                        if (iMarker.equals(markerPolygon01)
                                || iMarker.equals(markerPolygon02)
                                || iMarker.equals(markerPolygon03)
                                || iMarker.equals(markerPolygon04))
                        {
                            List<LatLng> listLatLng=new ArrayList<>();
                            listLatLng.add(markerPolygon01.getPosition());
                            listLatLng.add(markerPolygon02.getPosition());
                            listLatLng.add(markerPolygon03.getPosition());
                            listLatLng.add(markerPolygon04.getPosition());
                            polygon.setPoints(listLatLng);
                        }
                        break;
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                return;
            }
        };
    }
    /**
     * Fetches the stored ranges for projectId from the backend chosen by isLabor. Each range with
     * a usable position is drawn on aMap and appended to list.
     */
    private void loadData() {
        Request request=null;
        if (isLabor){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("projectId",projectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The subcontract API takes a JSON body with the media type defined in the model and
            // authenticates with key in the X-Token header.
            RequestBody body = FormBody.create(model.mediaType, jsonObject.toString());
            request = new Request.Builder()
                    .url(urlHead + "/subcontract/clockIn/viewRange")
                    .addHeader("X-Token",key)
                    .post(body)
                    .build();
        }
        else{
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "attendance_range")
                    .add("op", "view_range")
                    .add("key", key)
                    .add("type", type)
                    .add("project_id", projectId)
                    .build();
            request = new Request.Builder()
                    .url("https://www.range-service.example/attendance/index.php")
                    .post(formBody)//传递请求体
                    .build();//创建Request 对象

        }

        // Runs asynchronously. The callbacks run off the main thread, so every view and map change
        // below goes through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Utils.logDebugError(this.getClass(),"初始化获取打卡范围出错："+e.toString());
            }

            @Override
            public void onResponse( Call call,  Response response) {
                ResponseBody responseBody = response.body();//获得返回体
                if (responseBody==null) return;
                String result = null;
                try {
                    result = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty body is treated as no ranges set: a toast is shown and both draw
                // buttons are made visible.
                if (Utils.isNotEmpty(result)){
                    JSONObject jsonObject=null;
                    String error=null;
                    try {
                        jsonObject=new JSONObject(result);
                        error=jsonObject.optString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unparseable JSON or a non-empty error string shows the error and re-shows
                    // the draw buttons. The one error text compared here is treated as having
                    // nothing stored and returns silently.
                    if (jsonObject==null || Utils.isNotEmpty(error)){
                        Utils.logD(this.getClass(),"初始化获取打卡范围："+error);
                        if ("未找到数据!!".equals(error)){
                            return;
                        }
                        String finalError = error;
                        activity.runOnUiThread(()->{
                            Toast.makeText(activity,"初始化考勤范围："+ finalError,Toast.LENGTH_LONG).show();
                            btnSetCircle.setVisibility(View.VISIBLE);
                            btnSetPolygon.setVisibility(View.VISIBLE);
                        });
                        return;
                    }
                    Utils.logD(this.getClass(),"初始化获取到打卡范围数据："+jsonObject.toString());
                    // The ranges must arrive as a "data" array; any other shape ends the load
                    // quietly with an empty list.
                    JSONArray jsonArray=jsonObject.optJSONArray("data");
                    if (jsonArray==null){
                        return;
                    }
                    activity.runOnUiThread(()->{
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            JSONObject object=jsonArray.optJSONObject(i);
                            // A missing type reads as 0 and matches neither branch, so that range
                            // is skipped.
                            int type=object.optInt("type");
                            // The two backends name the range id differently; this id is what
                            // deletePosition later sends back.
                            String id=object.optString(isLabor?"rangeId":"range_id");
                            String position=object.optString("position");

                            // Ranges with an empty position are never drawn or added to list.
                            if (Utils.isNotEmpty(position)){
                                PositionObj info=new PositionObj();
                                info.setId(id);
                                info.setType(type);

                                if (1==type){//圆形
                                    try {
                                        JSONObject jsonObject1=new JSONObject(position);
                                        // optDouble returns NaN for missing fields, and those
                                        // values are passed straight to createCircle.
                                        double lat = jsonObject1.optDouble("lat");
                                        double lng = jsonObject1.optDouble("lng");
                                        double radius= jsonObject1.optDouble("radius");
                                        Circle circleOld = aMap.addCircle(MapUtils.createCircle(
                                                new LatLng(lat,lng),
                                                radius));
                                        info.setCircle(circleOld);
                                        list.add(info);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else if (2==type){//多边形
                                    JSONArray jsonArray1=null;
                                    try {
                                        jsonArray1=new JSONArray(position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonArray1!=null){
                                        // Polygon vertices are kept in stored order, and onClick
                                        // later reads vertices 1 and 2 of this polygon to centre
                                        // the camera.
                                        List<LatLng> listLatLng=new ArrayList<>();
                                        for (int j = 0; j <jsonArray1.length() ; j++) {
                                            JSONObject object1=jsonArray1.optJSONObject(j);
                                            double lat = object1.optDouble("lat");
                                            double lng = object1.optDouble("lng");
                                            listLatLng.add(new LatLng(lat,lng));
                                        }
                                        Polygon polygonOld = aMap.addPolygon(MapUtils.createPolygon(listLatLng));
                                        info.setPolygon(polygonOld);
                                        list.add(info);
                                    }
                                }
                            }
                        }
                        adapterAttendance.notifyDataSetChanged();
                        // If nothing was loaded, the unfold button is hidden because there is no
                        // list to slide.
                        if (list.size()==0){
                            btnUnfold.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                else{
                    activity.runOnUiThread(()->{
                        Toast.makeText(activity,"未设置考勤范围",Toast.LENGTH_LONG).show();
                        btnSetCircle.setVisibility(View.VISIBLE);
                        btnSetPolygon.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
    }

    /**
     * Removes and nulls each drag anchor, so onMarkerDrag's equals checks can no longer match an
     * old marker. Shapes and the current-location marker are left alone.
     */
    private void removeAllMarker() {
        if (markerCirCenter!=null){
            markerCirCenter.remove();
            markerCirCenter=null;
        }

        if (markerCirSide!=null){
            markerCirSide.remove();
            markerCirSide=null;
        }

        if (markerPolygon01!=null){
            markerPolygon01.remove();
            markerPolygon01=null;
        }

        if (markerPolygon02!=null){
            markerPolygon02.remove();
            markerPolygon02=null;
        }

        if (markerPolygon03!=null){
            markerPolygon03.remove();
            markerPolygon03=null;
        }

        if (markerPolygon04!=null){
            markerPolygon04.remove();
            markerPolygon04=null;
        }
    }

    /**
     * Asks for confirmation, then sends the delete for list[position] to the backend chosen by
     * isLabor. Only after the server confirms are the shape and the list entry removed.
     */
    private void deletePosition(int position) {
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle("删除提示")
                .setMessage("您确认要删除该考勤范围吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A single progress dialog is created lazily and reused for later deletes;
                        // it cannot be cancelled, so the user waits for the response.
                        if (progressDialog==null){
                            progressDialog=new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setTitle("删除等待");
                            progressDialog.setMessage("删除中...");
                        }
                        progressDialog.show();

                        // The item is read when the user confirms, using the index that was
                        // captured when the delete icon was tapped.
                        PositionObj info=list.get(position);
                        Request request=null;
                        // The subcontract API takes the id as rangeId in a JSON body; the form API
                        // also needs project_id and type.
                        if (isLabor){
                            JSONObject jsonObject=new JSONObject();
                            try {
                                jsonObject.put("rangeId",info.getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RequestBody body = FormBody.create(model.mediaType, jsonObject.toString());
                            request = new Request.Builder()
                                    .url(urlHead + "/subcontract/clockIn/delRange")
                                    .addHeader("X-Token",key)
                                    .post(body)
                                    .build();
                        }
                        else {
                            RequestBody formBody = new FormBody.Builder()
                                    .add("act", "attendance_range")
                                    .add("op", "del_range")
                                    .add("key", key)
                                    .add("type", type)
                                    .add("project_id", projectId)
                                    .add("range_id", info.getId())
                                    .build();
                            request = new Request.Builder()
                                    .url("https://www.range-service.example/attendance/index.php")
                                    .post(formBody)//传递请求体
                                    .build();//创建Request 对象
                        }

                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure shows the exception text and keeps the range
                                // in place.
                                activity.runOnUiThread(()-> {
                                    if (progressDialog!=null) progressDialog.dismiss();
                                    Toast.makeText(activity,"删除出错："+e.toString(),Toast.LENGTH_LONG).show();
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The progress dialog is dismissed for any response, before the
                                // body is checked.
                                activity.runOnUiThread(()-> {
                                    if (progressDialog!=null) progressDialog.dismiss();
                                });
                                ResponseBody responseBody = response.body();//获得返回体
                                if (responseBody==null) return;
                                String result = responseBody.string();
                                if (Utils.isNotEmpty(result)){
                                    JSONObject jsonObject=null;
                                    String error=null;
                                    try {
                                        jsonObject=new JSONObject(result);
                                        error=jsonObject.optString("error");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // An unparseable body or a non-empty error leaves the range on
                                    // the map and in the list.
                                    if (jsonObject==null || Utils.isNotEmpty(error)){
                                        Utils.logDebugError(this.getClass(),"删除失败："+error);
                                        activity.runOnUiThread(()->{
                                            Toast.makeText(activity,"删除失败",Toast.LENGTH_LONG).show();
                                        });
                                        return;
                                    }
                                    // The subcontract API also has to report result equal to 1;
                                    // otherwise its errMsg is logged and the delete is treated as
                                    // failed.
                                    if (isLabor && 1 != jsonObject.optInt("result")){
                                        Utils.logDebugError(this.getClass(),"删除失败："+jsonObject.optString("errMsg"));
                                        activity.runOnUiThread(()->{
                                            Toast.makeText(activity,"删除失败",Toast.LENGTH_LONG).show();
                                        });
                                        return;
                                    }
                                    activity.runOnUiThread(()->{
                                        // positionOld is reset because removing an item shifts
                                        // later indices; the loop below also clears every
                                        // highlight.
                                        positionOld=-1;
                                        Toast.makeText(activity,"删除成功",Toast.LENGTH_LONG).show();

                                        // The shape is taken off the map before its item leaves
                                        // list. Any type other than 1 goes to the polygon branch.
                                        if (1==info.getType()){
                                            info.getCircle().remove();
                                        }
                                        else{
                                            info.getPolygon().remove();
                                        }
                                        list.remove(position);//从集合中删除此项
                                        adapterAttendance.notifyDataSetChanged();//重载适配器
                                        //去掉所有选中框框的颜色
                                        for (PositionObj info : list) {
                                            if (1==info.getType()){
                                                Circle circle=info.getCircle();
                                                circle.setFillColor(MapUtils.colorCover);
                                                circle.setStrokeColor(MapUtils.colorStroke);
                                            }
                                            else if (2==info.getType()){
                                                Polygon polygon=info.getPolygon();
                                                polygon.setFillColor(MapUtils.colorCover);
                                                polygon.setStrokeColor(MapUtils.colorStroke);
                                            }
                                        }
                                        // After the last range is deleted, the unfold button is
                                        // hidden.
                                        if (list.size()==0){
                                            btnUnfold.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        });

                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }
    /**
     * Called from network threads, so all the work is posted to the UI thread. An empty id counts
     * as a failed save and leaves the unsaved shape and its anchors in place for another try.
     */
    private void saveAttendanceRangesOK(String productId) {
        activity.runOnUiThread(()->{
            if (Utils.isEmpty(productId)){
                Toast.makeText(activity,"保存设置失败",Toast.LENGTH_LONG).show();
                return;
            }

            // The new item takes ownership of the shape just saved, and typeAttend decides whether
            // it is stored as a circle or a polygon.
            PositionObj info=new PositionObj();
            info.setId(productId);
            info.setType(typeAttend);

            if (1==typeAttend){
                info.setCircle(circle);
            }
            else if (2==typeAttend){
                info.setPolygon(polygon);
            }
            list.add(info);
            // Clearing these fields stops the delete-setting button and the next drawing from
            // touching the shape that has just been saved.
            circle=null;
            polygon=null;
            adapterAttendance.notifyDataSetChanged();//重载适配器

            // The anchors are removed so drags no longer reshape the saved range, and the buttons
            // go back to the no-shape-in-progress state.
            removeAllMarker();//移除所有绘制点
            Toast.makeText(activity,"保存设置成功",Toast.LENGTH_LONG).show();
            //设置按钮
            btnSave.setVisibility(View.GONE);
            btnDeleteSet.setVisibility(View.GONE);
            btnSetCircle.setVisibility(View.VISIBLE);
            btnSetPolygon.setVisibility(View.VISIBLE);
            // The unfold button is shown again because list now has at least one item.
            btnUnfold.setVisibility(View.VISIBLE);


        });
    }

}
