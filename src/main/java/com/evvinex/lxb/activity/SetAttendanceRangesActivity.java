/*
 * Lets the user draw attendance ranges on an AMap map as a circle or a four-point polygon, saves
 * each one through OKHttpUtils_LXB, and lists, highlights and deletes the saved ones. On create,
 * the ranges already stored are loaded and drawn, and the location client starts moving a position
 * marker. The map's resting camera target becomes the center for a new draft shape. While a draft
 * exists, drag listeners reshape it and only Save or Delete are shown. A successful save moves the
 * draft's shape into `list`, which the adapter shares, so saved and draft shapes are never held in
 * the same fields.
 */
package com.evvinex.lxb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.evvinex.help.MapUtils;
import com.evvinex.help.OKHttpUtils_LXB;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.lxb.adapter.LXBAdapterAttendance;
import com.evvinex.model.PositionObj;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shape fields come in two groups: `circle`/`polygon` and their markers hold the one unsaved
 * draft, while saved shapes live only inside the PositionObj entries of `list`.
 */
public class SetAttendanceRangesActivity extends Activity {
    Activity activity = null;

    private TextView btnCancel = null;

    private ImageView btnIndexImg = null;

    //地图
    private AMap aMap = null;
    private MapView mapView = null;
    /**
     * Position marker added on the first successful fix; it stays null until then, so the
     * re-center button does nothing before a fix arrives.
     */
    private com.amap.api.maps2d.model.Marker marker = null;

    /**
     * Center used for a new draft shape; set by the first location fix and then by every camera
     * stop, so it tracks where the user has panned the map.
     */
    private LatLng latLngCenter = null;

    private RecyclerView recyclerView = null;

    /**
     * Options reused for the position marker; only its position is changed before the single
     * `addMarker` call in the location listener.
     */
    private MarkerOptions markerMyLocation = null;
    //----地图定位----
    private AMapLocationClient locationClient = null;
    //圆
    Circle circle = null;
    /**
     * The center and side markers are draggable handles for the draft circle; the distance between
     * them is the circle's radius.
     */
    private Marker markerCirCenter = null;
    private Marker markerCirSide = null;

    //多边形
    Polygon polygon = null;
    /**
     * Four draggable vertex handles for the draft polygon; the drag listener reads them in order
     * 01 to 04 to rebuild the polygon's points.
     */
    private Marker markerPolygon01 = null;
    private Marker markerPolygon02 = null;
    private Marker markerPolygon03 = null;
    private Marker markerPolygon04 = null;

    /**
     * One client shared by load, save and delete; its callbacks are wrapped in runOnUiThread
     * before touching views, so they may arrive on another thread.
     */
    private OKHttpUtils_LXB okHttpUtils = new OKHttpUtils_LXB();

    //标记是否是第一次定位
    private boolean isLocationOnce = false;

    //----设置打卡范围   start----
    //收起和展开以及设置按钮
    Button btnSetCircle = null;
    Button btnSetPolygon = null;
    Button btnUnfold = null;

    Button btnDeleteSet = null;

    TextView btnSave = null;

    //半径大小
    private double circleRadius = 120;
    /**
     * Request values read from the launching Intent; each stays an empty string when its extra is
     * missing.
     */
    private String type = "";
    private String token = "";
    private String departmentId = "";
    private String companyUuid = "";
    private String userUuid = "";

    //设置按钮
    //0@无选择      1@圆      2@多边形
    int typeAttend = 0;

    /**
     * Set while a save request is in flight; both Save and Delete-draft ignore clicks until the
     * success or failure callback clears it.
     */
    boolean isClickSave = false;

    //打卡范围列表
    LXBAdapterAttendance adapterAttendance = null;
    /**
     * Saved ranges, shared by reference with the adapter, so each change here must be followed by
     * notifyDataSetChanged.
     */
    List<PositionObj> list = new ArrayList<>();
    /**
     * Index in `list` of the highlighted range, or -1 when none is highlighted.
     */
    int positionOld = -1;
    //删除等待框
    ProgressDialog progressDialog = null;
    //控制设置打卡范围列表展开和隐藏
    private boolean isUnfold = true;
    //动画
    private Animation animUnfold = null;
    /**
     * Both slide animations are built lazily on the first toggle click, using the list's measured
     * width at that moment.
     */
    private Animation animHidden = null;
    //----设置打卡范围   end----

    @Override
    protected void onDestroy() {
        // The location client is stopped and destroyed before the map so no late fix reaches a
        // destroyed map; nulling it keeps a second pass from calling it again.
        if (null != locationClient) {
            //停止定位
            locationClient.stopLocation();
            //销毁定位
            locationClient.onDestroy();
            locationClient = null;
        }

        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's own state is saved after the base class has written its part into the same
        // Bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Utils.setStatusBarTheme(this);
        // The order below matters: views must exist before initData uses them, initData creates
        // the location client that setListener attaches to, and location starts only once its
        // listener is in place so the first fix is not lost.
        setContentView(R.layout.activity_set_attendance_ranges);
        //初始化地图控件
        initView();
        //初始化数据
        initData(savedInstanceState);
        //设置按钮监听
        setListener();
        // Location starts whatever the permission request returns; fixes with a nonzero error code
        // are only logged by the listener.
        locationClient.startLocation();

        // Saved ranges are fetched after the map exists, since the response handler draws each one
        // on `aMap`.
        loadData();
    }

    /**
     * Only looks up views and sets the starting button state: Save and Delete hidden, the two
     * shape buttons shown.
     */
    private void initView() {
        recyclerView = findViewById(R.id.set_attend_recycler);
        //左上取消按钮
        btnCancel = findViewById(R.id.set_attend_cancel);
        //右上保存按钮
        btnSave = findViewById(R.id.set_attend_save);
        //地图
        mapView = findViewById(R.id.set_attend_map);
        //回到中心点
        btnIndexImg = findViewById(R.id.set_attend_index_img);
        //设置圆、多边形按钮
        btnSetCircle = findViewById(R.id.setting_circle_btn);
        btnSetPolygon = findViewById(R.id.setting_polygon_btn);
        //打卡范围数据展开收起、删除当前设置按钮
        btnUnfold = findViewById(R.id.set_attend_recView_unfold_btn);
        btnDeleteSet = findViewById(R.id.delete_set_btn);

        //隐藏保存、删除按钮，显示设置按钮
        btnSave.setVisibility(View.GONE);
        btnDeleteSet.setVisibility(View.GONE);
        btnSetCircle.setVisibility(View.VISIBLE);
        btnSetPolygon.setVisibility(View.VISIBLE);
    }

    /**
     * Reads Intent extras, then configures the list, location client, map and permissions;
     * `mapView.onCreate` must run before `getMap` so the map object is ready.
     */
    private void initData(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (intent.hasExtra("token")) {
            token = intent.getStringExtra("token");
        }
        if (intent.hasExtra("companyUuid")) {
            companyUuid = intent.getStringExtra("companyUuid");
        }
        if (intent.hasExtra("departmentId")) {
            departmentId = intent.getStringExtra("departmentId");
        }
        if (intent.hasExtra("userUuid")) {
            userUuid = intent.getStringExtra("userUuid");
        }

        //地标
        markerMyLocation = new MarkerOptions();
        // The position marker uses its own icon and is not draggable, so the marker drag listener
        // never gets drags for it.
        markerMyLocation.icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.gps_point));
        markerMyLocation.draggable(false);
        markerMyLocation.visible(true);

        //打卡范围列表
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the same `list` instance, not a copy of its items.
        adapterAttendance = new LXBAdapterAttendance(activity, list);
        recyclerView.setAdapter(adapterAttendance);

        //定位参数配置
        locationClient = new AMapLocationClient(activity);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔
        mOption.setInterval(2200);
        // Fixes come in high accuracy mode every 2200 ms; only the first one moves the camera.
        locationClient.setLocationOption(mOption);

        //检测GPS定位是否打开
        if (!MapUtils.isLocationEnabled(activity)) {
            Toast.makeText(activity, "检测到您未开启定位功能，开启后可定位到您当前的位置", Toast.LENGTH_LONG).show();
        }

        //    地图参数配置
        mapView.onCreate(savedInstanceState);
        //获取地图操作对象
        aMap = mapView.getMap();
        // The system location dot is turned off below; the position is shown through `marker`
        // instead.
        UiSettings uiSettings = aMap.getUiSettings();
        //隐藏地图缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        //显示右下角默认定位显示按钮
        uiSettings.setMyLocationButtonEnabled(true);
        //显示指南针
        uiSettings.setCompassEnabled(true);
        //设置地图放大比例
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        //不显示系统默认定位点
        aMap.setMyLocationEnabled(false);
        //地图中心发生变化的监听 -- 移动后，在设置圆或者多边形时，设置中心点
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            //地图已经停止移动时，设置圆或者多边形中心点
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the final camera position counts: a draft shape drawn later is centered on
                // where the map came to rest.
                latLngCenter = cameraPosition.target;
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        });

        //定位权限
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted(permissions -> {
                })
                .onDenied(permissions -> {
                    // Denial only shows a toast, posted to the UI thread; granting does nothing
                    // extra.
                    activity.runOnUiThread(() -> Toast.makeText(activity, "权限请求失败，界面功能无法正常使用，请允许请求的权限！", Toast.LENGTH_LONG).show());
                }).start();
    }

    /**
     * Wires every click, location, list and drag listener; it reads `locationClient` and
     * `adapterAttendance`, so it must run after initData.
     */
    private void setListener() {
        // Discards the unsaved draft and its handles and brings back the shape buttons; saved
        // ranges in `list` are left alone.
        btnDeleteSet.setOnClickListener(v -> {
            if (isClickSave) {
                return;
            }
            if (null != circle) {
                circle.remove();
                circle = null;
            }
            if (null != polygon) {
                polygon.remove();
                polygon = null;
            }
            removeAllMarker();
            btnSave.setVisibility(View.GONE);
            btnDeleteSet.setVisibility(View.GONE);
            btnSetCircle.setVisibility(View.VISIBLE);
            btnSetPolygon.setVisibility(View.VISIBLE);
        });

        //收起和展开列表
        btnUnfold.setOnClickListener(v -> {
            // With no saved ranges there is nothing to slide, so the toggle does nothing.
            if (0 == list.size()) {
                return;
            }

            // The slide offset is the negative list width, moving the list fully off to the left;
            // fill-after keeps it there once the animation ends.
            if (null == animUnfold) {
                animUnfold = new TranslateAnimation(-recyclerView.getMeasuredWidth(), 0, 0, 0);
                animUnfold.setDuration(600);
                animUnfold.setFillAfter(true);
                animUnfold.setFillBefore(true);
                animUnfold.setInterpolator(new DecelerateInterpolator());
            }
            if (null == animHidden) {
                animHidden = new TranslateAnimation(0, -recyclerView.getMeasuredWidth(), 0, 0);
                animHidden.setDuration(600);
                animHidden.setFillAfter(true);
                animHidden.setFillBefore(true);
                animHidden.setInterpolator(new DecelerateInterpolator());
            }
            // `isUnfold` flips before the animation starts, and the button text then offers the
            // opposite action.
            if (isUnfold) {
                isUnfold = false;
                recyclerView.startAnimation(animHidden);
                btnUnfold.setText("展开▷");
            } else {
                isUnfold = true;
                recyclerView.startAnimation(animUnfold);
                btnUnfold.setText("收起◁");
            }
        });

        //左上角返回按钮
        btnCancel.setOnClickListener(v -> {
            activity.finish();
        });

        //回到中心点
        btnIndexImg.setOnClickListener(v -> {
            // Animates back to the last reported position; needs the first fix to have created
            // `marker`.
            if (null != aMap && null != marker) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
            }
        });

        //地图定位-监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null == aMapLocation ||
                        null == aMap) {
                    return;
                }

                // Error code 0 means a usable fix; any other code is only logged and the marker
                // stays where it was.
                if (aMapLocation.getErrorCode() == 0) {
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    // The first fix moves the camera, creates the marker and seeds `latLngCenter`;
                    // later fixes only move the marker, so panning is not undone every 2200 ms.
                    if (!isLocationOnce) {
                        isLocationOnce = true;

                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                        markerMyLocation.position(latLng);
                        marker = aMap.addMarker(markerMyLocation);

                        latLngCenter = latLng;
                        Utils.logDebug(getClass(), "设置考勤范围----初始化定位成功latLng = " + latLng.toString());
                    } else {
                        //设置标记地标位置
                        marker.setPosition(latLng);
                        Utils.logDebug(getClass(), "设置考勤范围----定位成功latLng = " + latLng.toString());
                    }
                } else {
                    Utils.logError(getClass(),
                            "设置考勤范围----location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                }
            }
        });

        //设置圆  按钮
        btnSetCircle.setOnClickListener(v -> {
            //更改按钮、显示保存按钮
            if (null == aMap || null == latLngCenter) {
                // Drawing needs a center, which is null until the first fix or the first camera
                // stop.
                Toast.makeText(activity, "获取地图操作对象中，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Switching to drawing mode hides both shape buttons, so at most one draft exists at a
            // time until it is saved or deleted.
            typeAttend = 1;
            btnSave.setVisibility(View.VISIBLE);
            btnDeleteSet.setVisibility(View.VISIBLE);
            btnSetCircle.setVisibility(View.GONE);
            btnSetPolygon.setVisibility(View.GONE);

            //------设置中心点以及半径
            //添加圆
            circle = aMap.addCircle(MapUtils.createCircle(latLngCenter, circleRadius));

            //中心点添加标记
            MarkerOptions markerOptions = new MarkerOptions().position(latLngCenter);
            markerCirCenter = aMap.addMarker(markerOptions);

            //半径标记
            markerOptions = new MarkerOptions()
                    .position(new LatLng(latLngCenter.latitude + (circleRadius / 111110d), latLngCenter.longitude));
            // The side handle sits `circleRadius` metres due north, using about 111110 m per
            // degree of latitude: 120 / 111110 ≈ 0.00108 degrees added to the center's latitude.
            markerCirSide = aMap.addMarker(markerOptions);

            // Both handles are made draggable only after they exist; the drag listener reshapes
            // the circle from their positions.
            markerCirCenter.setDraggable(true);
            markerCirSide.setDraggable(true);
        });

        //设置多边形
        btnSetPolygon.setOnClickListener(v -> {
            //更改按钮、显示保存按钮
            if (null == aMap || null == latLngCenter) {
                Toast.makeText(activity, "获取地图操作对象中，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            typeAttend = 2;
            btnSave.setVisibility(View.VISIBLE);
            btnDeleteSet.setVisibility(View.VISIBLE);
            btnSetCircle.setVisibility(View.GONE);
            btnSetPolygon.setVisibility(View.GONE);

            // Default polygon is a square of ±0.001 degrees around the center, about 111 m of
            // latitude each way; its vertices run lower-left, upper-left, upper-right,
            // lower-right.
            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(new LatLng(latLngCenter.latitude - 0.001, latLngCenter.longitude - 0.001));
            latLngList.add(new LatLng(latLngCenter.latitude + 0.001, latLngCenter.longitude - 0.001));
            latLngList.add(new LatLng(latLngCenter.latitude + 0.001, latLngCenter.longitude + 0.001));
            latLngList.add(new LatLng(latLngCenter.latitude - 0.001, latLngCenter.longitude + 0.001));
            //新增四个顶点marker
            MarkerOptions options = new MarkerOptions().position(latLngList.get(0));
            markerPolygon01 = aMap.addMarker(options);
            markerPolygon01.setDraggable(true);

            options = new MarkerOptions().position(latLngList.get(1));
            markerPolygon02 = aMap.addMarker(options);
            markerPolygon02.setDraggable(true);

            options = new MarkerOptions().position(latLngList.get(2));
            markerPolygon03 = aMap.addMarker(options);
            markerPolygon03.setDraggable(true);

            options = new MarkerOptions().position(latLngList.get(3));
            markerPolygon04 = aMap.addMarker(options);
            markerPolygon04.setDraggable(true);

            // The polygon is added after its handles, from the same list, so handle N starts on
            // vertex N.
            polygon = aMap.addPolygon(MapUtils.createPolygon(latLngList));
        });

        //列表item监听
        adapterAttendance.setListener(new LXBAdapterAttendance.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                //将前一个选中的变成非选中
                if (-1 != positionOld) {
                    // The previous selection goes back to normal colors before the new one is
                    // highlighted; `positionOld` must be a valid index in `list` here.
                    PositionObj obj = list.get(positionOld);
                    if (1 == obj.getType()) {
                        Circle circle = obj.getCircle();
                        circle.setFillColor(MapUtils.colorCover);
                        circle.setStrokeColor(MapUtils.colorStroke);
                    } else if (2 == obj.getType()) {
                        Polygon polygon = obj.getPolygon();
                        polygon.setFillColor(MapUtils.colorCover);
                        polygon.setStrokeColor(MapUtils.colorStroke);
                    }
                }

                // Circles center the camera on their center; polygons center it on the midpoint of
                // their second and third points.
                positionOld = position;
                PositionObj obj = list.get(position);
                if (1 == obj.getType()) {
                    Circle circle = obj.getCircle();
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(circle.getCenter()));
                    circle.setFillColor(MapUtils.colorCoverChoose);
                    circle.setStrokeColor(MapUtils.colorStrokeChoose);
                } else if (2 == obj.getType()) {
                    Polygon polygon = obj.getPolygon();
                    // The midpoint is lat1 - (lat1 - lat2) / 2 = (lat1 + lat2) / 2; for points at
                    // lat 30.001 and 30.001 and lng 120.000 and 120.002 the camera goes to
                    // (30.001, 120.001).
                    LatLng latLng1 = polygon.getPoints().get(1);
                    LatLng latLng2 = polygon.getPoints().get(2);
                    aMap.animateCamera(CameraUpdateFactory
                            .changeLatLng(new LatLng(latLng1.latitude - ((latLng1.latitude - latLng2.latitude) / 2),
                                    latLng1.longitude - ((latLng1.longitude - latLng2.longitude) / 2))));
                    polygon.setFillColor(MapUtils.colorCoverChoose);
                    polygon.setStrokeColor(MapUtils.colorStrokeChoose);
                }
            }

            @Override
            public void onDelete(int position) {
                // The edit mode is cleared when deletion is requested while no draft is being
                // drawn. A draft in progress keeps its edit mode.
                if (null == circle && null == polygon) {
                    typeAttend = 0;
                }
                // The server delete happens only after the user confirms in the dialog shown by
                // deletePosition.
                deletePosition(position);
            }
        });

        //右上角保存按钮
        btnSave.setOnClickListener(v -> {
            // A second tap while a save is in flight is dropped, so one draft is not sent twice.
            if (isClickSave) {
                return;
            }
            isClickSave = true;

            String posInfo = "";
            JSONObject json;
            // Circle payload is {"type":1,"lat","lng","radius"}, taken from the live circle, so
            // any dragging before Save is included.
            if (1 == typeAttend &&
                    null != circle) {
                json = new JSONObject();
                try {
                    json.put("type", typeAttend);
                    json.put("lat", circle.getCenter().latitude);
                    json.put("lng", circle.getCenter().longitude);
                    json.put("radius", circle.getRadius());
                    posInfo = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (2 == typeAttend) {
                // Polygon payload is {"type":2,"polygon":[{"lat","lng"},...]}, with points in the
                // same order as the handles.
                json = new JSONObject();
                try {
                    json.put("type", typeAttend);
                    JSONArray array = new JSONArray();
                    JSONObject object;
                    for (LatLng latLng : polygon.getPoints()) {
                        object = new JSONObject();
                        object.put("lat", latLng.latitude);
                        object.put("lng", latLng.longitude);
                        array.put(object);
                    }
                    json.put("polygon", array);
                    posInfo = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // `posInfo` stays an empty string if neither branch builds JSON; the request is sent
            // either way.
            okHttpUtils.setAttendPosition(token, type, companyUuid, departmentId, userUuid,
                    posInfo, new OKHttpUtils_LXB.OnAttendListener() {
                        @Override
                        public void onSuccess(String positionId) {
                            activity.runOnUiThread(() -> {
                                // On success the draft's shape object becomes the saved entry,
                                // keeping the same map overlay with the server's position id.
                                PositionObj obj = new PositionObj();
                                obj.setId(positionId);
                                obj.setType(typeAttend);
                                if (1 == typeAttend) {
                                    obj.setCircle(circle);
                                } else if (2 == typeAttend) {
                                    obj.setPolygon(polygon);
                                }
                                list.add(obj);
                                // Clearing the draft fields leaves the saved overlay on the map
                                // while making sure Delete-draft and the next draft cannot remove
                                // it.
                                circle = null;
                                polygon = null;

                                adapterAttendance.notifyDataSetChanged();
                                removeAllMarker();

                                Toast.makeText(activity, "保存设置成功", Toast.LENGTH_LONG).show();

                                btnSave.setVisibility(View.GONE);
                                btnDeleteSet.setVisibility(View.GONE);
                                btnSetCircle.setVisibility(View.VISIBLE);
                                btnSetPolygon.setVisibility(View.VISIBLE);
                                btnUnfold.setVisibility(View.VISIBLE);

                                // Clearing the flag last, after the UI is reset, allows the next
                                // save.
                                isClickSave = false;
                            });
                        }

                        @Override
                        public void onFailed(String msg) {
                            activity.runOnUiThread(() -> {
                                if (Utils.isEmpty(msg)) {
                                    Toast.makeText(activity, "设置失败！", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                }
                                // On failure the draft and its handles stay on the map, so Save
                                // can be tried again.
                                isClickSave = false;
                            });
                        }
                    });
        });

        AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                // `typeAttend` picks which handles count; drags of any other marker change
                // nothing.
                switch (typeAttend) {
                    //圆
                    case 1: {
                        if (marker.equals(markerCirCenter) || marker.equals(markerCirSide)) {
                            // The center follows the center handle, but the side handle stays put,
                            // so moving either handle changes the radius.
                            circle.setCenter(markerCirCenter.getPosition());
                            // Radius is the straight distance in metres between the two handles,
                            // e.g. handles 0.00108 degrees of latitude apart give about 120 m.
                            circle.setRadius(AMapUtils.calculateLineDistance(markerCirCenter.getPosition(), markerCirSide.getPosition()));
                        }
                        break;
                    }
                    //多边形
                    case 2: {
                        // Any vertex drag rebuilds all four points from the handles, keeping the
                        // order 01, 02, 03, 04.
                        if (marker.equals(markerPolygon01) || marker.equals(markerPolygon02) ||
                                marker.equals(markerPolygon03) || marker.equals(markerPolygon04)) {
                            List<LatLng> latLngList = new ArrayList<>();
                            latLngList.add(markerPolygon01.getPosition());
                            latLngList.add(markerPolygon02.getPosition());
                            latLngList.add(markerPolygon03.getPosition());
                            latLngList.add(markerPolygon04.getPosition());
                            polygon.setPoints(latLngList);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }
        };

        // The drag listener is bound only when a map object exists; otherwise no drag events reach
        // it.
        if (null != aMap) {
            // 绑定 Marker 拖拽事件
            aMap.setOnMarkerDragListener(markerDragListener);
        }
    }

    private void loadData() {
        // With type "1" the department id is emptied before loading, and since it is the field,
        // later save and delete requests also send it empty.
        if ("1".equals(type)) {
            departmentId = "";
        }
        okHttpUtils.getAttendPosition(token, companyUuid, departmentId, userUuid,
                new OKHttpUtils_LXB.OnAttendListener() {
                    @Override
                    public void onSuccess(String msg) {
                        // Null replies and replies of six characters or fewer end here before
                        // parsing, so the list stays empty and the toggle stays visible.
                        if (null == msg ||
                                6 >= msg.length()) {
                            return;
                        }

                        activity.runOnUiThread(() -> {
                            JSONArray array = null;
                            try {
                                // A reply that is not a JSON array is only printed and drops the
                                // whole load.
                                array = new JSONArray(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (null == array) {
                                return;
                            }

                            int len = array.length();
                            JSONObject object;
                            int type;
                            String positionId;
                            double lat;
                            double lng;
                            double radius;
                            String polygonStr;
                            JSONArray polygonArray;
                            PositionObj obj;
                            // Each entry becomes a PositionObj whose overlay is drawn on the map
                            // right away; entries whose type is neither 1 nor 2 are skipped.
                            for (int i = 0; i < len; i++) {
                                object = array.optJSONObject(i);
                                type = object.optInt("type");
                                positionId = object.optString("positionId");

                                obj = new PositionObj();
                                obj.setId(positionId);
                                obj.setType(type);

                                if (1 == type) {
                                    lat = object.optDouble("lat");
                                    lng = object.optDouble("lng");
                                    radius = object.optDouble("radius");
                                    // A missing lat, lng or radius reads as NaN through optDouble
                                    // and is passed to createCircle as it is.
                                    obj.setCircle(aMap.addCircle(MapUtils.createCircle(new LatLng(lat, lng), radius)));
                                    list.add(obj);
                                } else if (2 == type) {
                                    polygonStr = object.optString("polygon");
                                    polygonArray = null;
                                    try {
                                        polygonArray = new JSONArray(polygonStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (null == polygonArray) {
                                        return;
                                    }
                                    // A polygon's points arrive as a JSON string that must itself
                                    // parse as an array of lat/lng objects.
                                    List<LatLng> latLngs = new ArrayList<>();
                                    for (int j = 0; j < polygonArray.length(); j++) {
                                        object = polygonArray.optJSONObject(j);
                                        lat = object.optDouble("lat");
                                        lng = object.optDouble("lng");
                                        latLngs.add(new LatLng(lat, lng));
                                    }
                                    obj.setPolygon(aMap.addPolygon(MapUtils.createPolygon(latLngs)));
                                    list.add(obj);
                                }
                            }
                            // One adapter refresh after the loop covers every entry added.
                            adapterAttendance.notifyDataSetChanged();

                            // An empty result hides the toggle but keeps its space in the layout.
                            if (0 == list.size()) {
                                btnUnfold.setVisibility(View.INVISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onFailed(String msg) {
                        activity.runOnUiThread(() -> {
                            if (Utils.isEmpty(msg)) {
                                Toast.makeText(activity, "初始化数据失败", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                            btnSetCircle.setVisibility(View.VISIBLE);
                            btnSetPolygon.setVisibility(View.VISIBLE);
                        });
                    }
                });
    }

    /**
     * Removes only draft handles and nulls each one, so repeat calls do nothing; the draft shapes
     * and the position marker are left alone.
     */
    final void removeAllMarker() {
        if (null != markerCirCenter) {
            markerCirCenter.remove();
            markerCirCenter = null;
        }
        if (null != markerCirSide) {
            markerCirSide.remove();
            markerCirSide = null;
        }

        if (null != markerPolygon01) {
            markerPolygon01.remove();
            markerPolygon01 = null;
        }
        if (null != markerPolygon02) {
            markerPolygon02.remove();
            markerPolygon02 = null;
        }
        if (null != markerPolygon03) {
            markerPolygon03.remove();
            markerPolygon03 = null;
        }
        if (null != markerPolygon04) {
            markerPolygon04.remove();
            markerPolygon04 = null;
        }
    }

    //删除指定设置的打卡范围
    private void deletePosition(int position) {
        // Nothing is sent until the user taps confirm; cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle("删除提示")
                .setMessage("您确认要删除该考勤范围吗？")
                .setPositiveButton("确定", (dialog1, which) -> {
                    dialog1.dismiss();

                    // The progress dialog is built once and reused; it cannot be cancelled, so it
                    // stays up until a reply dismisses it.
                    if (null == progressDialog) {
                        progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("删除等待");
                        progressDialog.setMessage("删除中...");
                    }
                    progressDialog.show();

                    // The entry is read when the user confirms, and the same `obj` is used in the
                    // reply to remove its overlay.
                    PositionObj obj = list.get(position);
                    okHttpUtils.doDeleteAttendPosition(token, type, companyUuid, departmentId, userUuid,
                            obj.getId(),
                            new OKHttpUtils_LXB.OnAttendListener() {
                                @Override
                                public void onSuccess(String msg) {
                                    activity.runOnUiThread(() -> {
                                        // The highlight index is reset because removing an entry
                                        // shifts the indexes after it.
                                        positionOld = -1;
                                        if (null != progressDialog) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(activity, "删除成功", Toast.LENGTH_LONG).show();
                                        // Any type other than 1 is treated as a polygon here.
                                        if (1 == obj.getType()) {
                                            obj.getCircle().remove();
                                        } else {
                                            obj.getPolygon().remove();
                                        }

                                        // The overlay is removed from the map before its entry
                                        // leaves `list`, since the list entry is the only
                                        // reference to it.
                                        list.remove(position);
                                        adapterAttendance.notifyDataSetChanged();

                                        PositionObj positionObj;
                                        // Every remaining range goes back to normal colors, to
                                        // match the reset highlight index.
                                        for (int i = 0; i < list.size(); i++) {
                                            positionObj = list.get(i);
                                            if (1 == positionObj.getType()) {
                                                Circle circle = positionObj.getCircle();
                                                circle.setFillColor(MapUtils.colorCover);
                                                circle.setStrokeColor(MapUtils.colorStroke);
                                            } else if (2 == positionObj.getType()) {
                                                Polygon polygon = positionObj.getPolygon();
                                                polygon.setFillColor(MapUtils.colorCover);
                                                polygon.setStrokeColor(MapUtils.colorStroke);
                                            }
                                        }
                                        // When the last range is removed, the toggle hides as it
                                        // does after an empty load.
                                        if (0 == list.size()) {
                                            btnUnfold.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(String msg) {
                                    activity.runOnUiThread(() -> {
                                        // On failure the entry and its overlay stay; the server's
                                        // message is shown when there is one, otherwise a generic
                                        // one.
                                        if (null != progressDialog) {
                                            progressDialog.dismiss();
                                        }
                                        if (Utils.isEmpty(msg)) {
                                            Toast.makeText(activity, "删除失败！", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                })
                .setNegativeButton("取消", (dialog1, which) -> {
                    dialog1.dismiss();
                }).create();
        dialog.show();
    }
}
