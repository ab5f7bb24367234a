/*
 * Runs the map screen for face clock-in: it shows the user's live position, draws the allowed
 * clock-in fences and decides whether a clock-in or clock-out may start. onCreate runs initView,
 * initData, setListener and loadData in that order, so views, map and location client exist before
 * the listeners and the network calls use them. The attendance rule request fills the phone and
 * remote flags and the fence list, while location fixes place and move a single marker. A
 * permitted press saves the marker position, opens LXBFaceClockInActivity with request 888, and
 * onActivityResult sends the returned similarity and image to the server with that position.
 */
package com.evvinex.lxb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.help.MapUtils;
import com.evvinex.help.OKHttpUtils_LXB;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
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
 *
 * 人脸打卡--地图打卡页
 */
public class ClockInMapActivity extends Activity {

    /**
     * Set to this screen in onCreate and used as the context inside listeners and network
     * callbacks.
     */
    private Activity activity = null;

    /**
     * Taken from mapView in initData; every overlay (marker, circles, polygons) is added through
     * it.
     */
    private AMap aMap = null;
    private MapView mapView;

    /**
     * Created and configured in initData, given its listener and started in setListener, then
     * stopped and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Stays null until the first successful fix; isCanClock and jumpClockPage both refuse to
     * continue while it is null, and its position is the one used for clock-in.
     */
    private Marker marker;
    /**
     * Options built once in initData; the first fix sets their position and they are then turned
     * into the marker.
     */
    private MarkerOptions markerMyLocation;

    private OKHttpUtils_LXB okHttpUtils = new OKHttpUtils_LXB();

    /**
     * Flipped to true on the first successful fix, so later fixes move the existing marker instead
     * of adding another one.
     */
    private boolean isLocationOnce = false;

    private TextView btnCancel;

    /*添加/更换头像*/
    private TextView btnUpdateFace;

    /*定位到中心按钮*/
    private ImageView btnIndexImg;

    /*签到/签退*/
    private Button btnWorkOn, btnWorkOff;

    private TextView tvTopHint;

    /**
     * Preferences file "clockPosition" keeps the last position used to start a clock-in; initData
     * reads it to center the camera on the next launch.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Start empty and are filled only from the intent extras that are present; departmentId is
     * also cleared when type is "1" and later replaced by the value in the rule response.
     */
    private String type = "", token = "", departmentId = "", companyUuid = "", userUuid = "";
    /**
     * Both stay false until the rule response arrives, so isCanClock rejects any press made before
     * loading finishes.
     */
    private boolean isPhoneAttend = false, isRemoteAttend = false;

    /**
     * iconUrl stays empty until getUserIcon returns a value, and an empty iconUrl blocks both the
     * checks and the jump to the face page.
     */
    private String userName = "打卡人", iconUrl = "";

    //0：无打卡、1：签到、2：签退
    private int workOnOff = 0;

    //当前打卡位置
    private LatLng latLngClock = null;

    //打卡位置围栏
    private List<PositionObj> list = new ArrayList<>();

    /**
     * Shown at the start of loadData and dismissed in both rule callbacks.
     */
    private ProgressDialog loadDialog = null;


    /**
     * Handles two results: 888 is the face page launched by jumpClockPage and 123 is the upload
     * page launched by jumpUpdateFacePage, each accepted only with result code 666.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((888 == requestCode)&&(666 == resultCode)){
            // The similarity comes from the result intent, and the image comes from a static field
            // on LXBFaceClockInActivity; latLngClock and workOnOff were both set before that page
            // opened, so the request carries the position and direction chosen at the press.
            if(data != null){
                //匹配到的相似度
                float similar = data.getFloatExtra("similarDegree", 0f);
                //目标图片的base64
                String targetBase64 = LXBFaceClockInActivity.stringIconBase64;
                //doClockIn
                okHttpUtils.doClockIn(token, companyUuid, userUuid, similar, targetBase64, latLngClock, workOnOff, new OKHttpUtils_LXB.OnAttendListener() {
                    @Override
                    public void onSuccess(String succeed) {
                        activity.runOnUiThread(() -> {
                            // Only the dialog depends on this check, so a success that arrives
                            // while the screen is closing still clears the stored image.
                            if(!activity.isFinishing() && !activity.isDestroyed())
                            new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog).setTitle("打卡成功").setIcon(R.mipmap.successed).setNegativeButton("确认",
                                                                                                                                                                                     (dialog, which) -> {
                                                                                                                                                                                         dialog.dismiss();
                                                                                                                                                                                     }).create().show();
                            // The static image is cleared after each attempt, success here and
                            // failure below, so a later clock-in cannot resend the same picture.
                            LXBFaceClockInActivity.stringIconBase64 = null;
                        });
                    }

                    @Override
                    public void onFailed(String fail) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, fail, Toast.LENGTH_LONG).show();
                            LXBFaceClockInActivity.stringIconBase64 = null;
                        });
                    }
                });
            }else{
                // With no result data there is nothing to send, so the user only gets a toast.
                if(null != activity && !activity.isDestroyed()){
                    activity.runOnUiThread(() -> Toast.makeText(activity, "识别数据获取失败", Toast.LENGTH_LONG).show());
                }
            }
        }else if((123 == requestCode)&&(666 == resultCode)){
            //如果需重新获取iconUrl
            getClockIcon();
        }
    }

    /**
     * Location updates are stopped and the client released before the map is destroyed; nulling
     * the field keeps a repeated call from touching a released client.
     */
    @Override
    protected void onDestroy() {
        if(null != locationClient){
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        mapView.onDestroy();

        super.onDestroy();
    }

    /**
     * MapView needs each Activity lifecycle event forwarded to it; onPause, onSaveInstanceState
     * and onDestroy follow the same pattern.
     */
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
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The order matters: initData needs mapView from initView, setListener needs locationClient
     * from initData, and loadData draws fences on aMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = ClockInMapActivity.this;

        Utils.setStatusBarTheme(this);
        setContentView(R.layout.activity_clock_in_map);

        initView();

        initData(savedInstanceState);

        setListener();

        loadData();
    }

    /**
     * Both clock buttons start hidden and loadData shows them only once the rule request has
     * returned successfully.
     */
    private void initView(){
        btnCancel = findViewById(R.id.clock_map_cancel);

        btnUpdateFace = findViewById(R.id.clock_map_update_face_btn);

        mapView = findViewById(R.id.clock_map_view);

        btnWorkOn = findViewById(R.id.clock_map_work_on);
        btnWorkOff = findViewById(R.id.clock_map_work_off);

        tvTopHint = findViewById(R.id.clock_map_top_hint);

        btnIndexImg = findViewById(R.id.clock_map_index_img);

        //隐藏上班，下班
        btnWorkOn.setVisibility(View.GONE);
        btnWorkOff.setVisibility(View.GONE);
    }

    /**
     * Extras that are absent leave the empty defaults, so a missing token or user id reaches the
     * server as an empty string.
     */
    private void initData(Bundle savedInstanceState){
        Intent intent = activity.getIntent();
        if(intent.hasExtra("type")){
            type = intent.getStringExtra("type");
        }
        if(intent.hasExtra("token")){
            token = intent.getStringExtra("token");
        }
        if(intent.hasExtra("companyUuid")){
            companyUuid = intent.getStringExtra("companyUuid");
        }
        if(intent.hasExtra("departmentId")){
            departmentId = intent.getStringExtra("departmentId");
        }
        if(intent.hasExtra("userUuid")){
            userUuid = intent.getStringExtra("userUuid");
        }

        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)
        mapView.onCreate(savedInstanceState);
        // A single reusable marker style with the custom GPS icon; the map's own location layer is
        // disabled below, so this marker is the only position shown.
        markerMyLocation = new MarkerOptions();
        markerMyLocation.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        markerMyLocation.draggable(false);//设置Marker不可拖动
        markerMyLocation.visible(true);//设置Marker可见

        //初始化定位
        locationClient = new AMapLocationClient(activity);
        // High accuracy mode lets the location client combine GPS and network sources for the fix.
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(option);

        //初始化地图控制器对象
        aMap = mapView.getMap();
        // Built-in zoom and locate buttons are turned off because the screen has its own locate
        // button, btnIndexImg.
        UiSettings uiSettings = aMap.getUiSettings();
        //普通地图
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        uiSettings.setZoomControlsEnabled(false);//不允许显示控制缩放按钮
        uiSettings.setMyLocationButtonEnabled(false); //不显示默认定位按钮
        uiSettings.setCompassEnabled(true);//显示指南针
        aMap.setMyLocationEnabled(false);// 关闭默认定位层

        sharedPreferences = getSharedPreferences("clockPosition", Context.MODE_PRIVATE);

        // Both keys default to "0", so the read does not give null before any position has been
        // saved.
        String lat = sharedPreferences.getString("lat","0");
        String lng = sharedPreferences.getString("lng","0");

        // Centers the camera at zoom 18 on the last saved clock-in position before the first live
        // fix arrives.
        if(Utils.isNotEmpty(lat) && Utils.isNotEmpty(lng)){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)),18f));
        }
    }

    private void setListener(){
        btnCancel.setOnClickListener(v -> activity.finish());

        btnUpdateFace.setOnClickListener(v -> jumpUpdateFacePage());

        //点击定位到当前位置
        btnIndexImg.setOnClickListener(v -> {
            // Does nothing until the first fix has created the marker.
            if(null != aMap && null != marker){
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),18f));
            }
        });

        // Error code 0 means a usable fix; any other code is only logged and leaves the marker
        // where it was.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if(null != aMapLocation && null != aMap){
                    if (aMapLocation.getErrorCode() == 0) {
                        //获取经纬度
                        LatLng   latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // The first fix creates the marker and moves the camera to it; later fixes
                        // only move the marker, so the camera follows the user just once.
                        if(!isLocationOnce){
                            isLocationOnce = !isLocationOnce;
                            markerMyLocation.position(latLng);
                            marker = aMap.addMarker(markerMyLocation);
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,18f));
                            Utils.logDebug(getClass(), "人脸打卡MapPage----初始化定位成功" + "latLng = " + latLng.toString());
                        }else{
                            marker.setPosition(latLng);
                            Utils.logDebug(getClass(), "人脸打卡MapPage----定位成功" + "latLng = " + latLng.toString());
                        }
                    }else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                        Utils.logError(getClass(),"人脸打卡MapPage----location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });
        //开始定位
        locationClient.startLocation();


        // workOnOff is set before jumpClockPage so the value passed to doClockIn in
        // onActivityResult matches the button pressed (1 on, 2 off).
        btnWorkOn.setOnClickListener(v -> {
            if(isCanClock()){
                workOnOff = 1;
                jumpClockPage();
            }
        });

        btnWorkOff.setOnClickListener(v -> {
            if(isCanClock()){
                workOnOff = 2;
                jumpClockPage();
            }
        });

        //权限申请
        AndPermission.with(activity).runtime().permission(
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.CAMERA
        ).onGranted(permissions -> {
            // After permissions are granted this only warns when system location is off; it does
            // not restart the location client.
            if(null != activity && !activity.isDestroyed()){
                //判断定位是否开启
                if (!MapUtils.isLocationEnabled(activity)) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "检测到您未开启定位服务(GPS)，请开启后可定位到您当前的位置", Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    //加载数据
    private void loadData(){
        // With type "1" no department id is sent, so the rule is looked up by company and user.
        if("1".equals(type)){
            //type为1时，清空departmentId
            departmentId = "";
        }

        // Not cancelable, so the screen stays blocked until one of the two callbacks dismisses it.
        loadDialog = new ProgressDialog(activity,androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
        loadDialog.setIndeterminate(true);
        loadDialog.setCancelable(false);
        loadDialog.setTitle("提示");
        loadDialog.setMessage("数据加载中···");
        loadDialog.show();

        okHttpUtils.getWorkerAttendRule(token, companyUuid, departmentId, userUuid, new OKHttpUtils_LXB.OnAttendListener() {
            @Override
            public void onSuccess(String succeed) {
                //如果成功关闭进度窗口
                activity.runOnUiThread(() -> {
                    // The buttons become visible before the payload is checked, so they still
                    // appear when the payload is rejected below.
                    loadDialog.dismiss();
                    //显示底部按钮
                    btnWorkOn.setVisibility(View.VISIBLE);
                    btnWorkOff.setVisibility(View.VISIBLE);
                });

                // Any body of six characters or fewer is treated as invalid; for example "{}"
                // (length 2) or "null" (length 4) shows the retry toast and draws no fences.
                if((null == succeed)||(6 >= succeed.length())){
                    //初始化数据有误
                    activity.runOnUiThread(() -> Toast.makeText(activity, "初始化数据有误，退出后重试！", Toast.LENGTH_LONG).show());
                    return;
                }

                // Parsing runs on the UI thread because it writes views and adds circles and
                // polygons to aMap.
                activity.runOnUiThread(() -> {
                    JSONObject resObj = null;
                    try {
                        resObj = new JSONObject(succeed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(null == resObj){
                        return;
                    }

                    // The server's departmentId replaces the one sent in the request.
                    departmentId = resObj.optString("departmentId");
                    isPhoneAttend = 1 == resObj.optInt("isPhoneAttend");
                    isRemoteAttend = 1 == resObj.optInt("isRemoteAttend");

                    String hint = "";
                    hint = isPhoneAttend? "手机打卡：已开启":"手机打卡：已关闭";
                    hint += isRemoteAttend?"，远程打卡：已开启":"，远程打卡：已关闭";
                    tvTopHint.setText(hint);

                    JSONArray jsonArray = null;
                    String array = resObj.optString("phoneAttendPosition");
                    // The literal text "null" is treated the same as a missing field: no fences.
                    if((null != array)&&(!"null".equals(array))){
                        try {
                            jsonArray = new JSONArray(array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With no fences, only remote clock-in can pass isCanClock; otherwise every
                    // press reports being out of range.
                    if((null == jsonArray)||(0 == jsonArray.length())){
                        //无打卡围栏数据
                        return;
                    }


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // This local type hides the field of the same name, which the loop leaves
                        // unchanged.
                        int type = obj.optInt("type");
                        PositionObj positionObj = new PositionObj();
                        //1：圆形，2：多边形
                        positionObj.setType(type);

                        if(1 == type){
                            //圆形的话
                            double lat = obj.optDouble("lat");
                            double lng = obj.optDouble("lng");
                            double radius = obj.optDouble("radius");
                            // The drawn Circle is kept in the list because isCanClock later reads
                            // its center and radius.
                            Circle circle = aMap.addCircle(MapUtils.createCircle(new LatLng(lat, lng), radius));
                            positionObj.setCircle(circle);
                            list.add(positionObj);
                        }else if(2 == type){
                            //多边形的话
                            String polygon = obj.optString("polygon");
                            // A malformed polygon string skips only that fence; the loop goes on
                            // with the remaining entries.
                            try {
                                JSONArray latLngArray = new JSONArray(polygon);
                                List<LatLng> latLngList = new ArrayList<>();
                                for (int j = 0; j < latLngArray.length(); j++) {
                                    JSONObject latLngJson = latLngArray.optJSONObject(j);
                                    double lat = latLngJson.optDouble("lat");
                                    double lng = latLngJson.optDouble("lng");
                                    latLngList.add(new LatLng(lat, lng));
                                }
                                //多边形Polygon
                                Polygon polygonObj = aMap.addPolygon(MapUtils.createPolygon(latLngList));
                                positionObj.setPolygon(polygonObj);
                                list.add(positionObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // A failure leaves both buttons hidden and the flags false, so clocking stays
            // impossible until the screen is reopened.
            @Override
            public void onFailed(String fail) {
                activity.runOnUiThread(() -> {
                    loadDialog.dismiss();
                    if (Utils.isEmpty(fail)) {
                        Toast.makeText(activity, "初始化数据失败,请重试！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, fail, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        //获取打卡头像
        getClockIcon();
    }

    //获取打卡用的头像
    private void getClockIcon(){
        // Also called again after the upload page returns with result 666, so a newly uploaded
        // face replaces iconUrl.
        okHttpUtils.getUserIcon(token, new OKHttpUtils_LXB.OnAttendListener() {
            @Override
            public void onSuccess(String succeed) {
                if(Utils.isNotEmpty(succeed)){
                    // A value that already starts with http is used as is; any other value is
                    // treated as a relative path and prefixed with a fixed base address.
                    iconUrl = succeed.startsWith("http")?succeed:"http://img.assets.example/" + succeed;
                }else{
                    //如果头像获取失败
                    activity.runOnUiThread(() -> showUpdateHint());
                }

                Utils.logDebug(getClass(), "获取打卡头像，判断前faceUrl 01 = " + succeed + "\n判断后faceUrl 02 = " + iconUrl);
            }

            @Override
            public void onFailed(String fail) {
                // An empty error message is replaced with a generic toast text.
                activity.runOnUiThread(() -> {
                    if (Utils.isEmpty(fail)) {
                        Toast.makeText(activity, "获取人脸识别头像失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, fail, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    //点击上班/下班跳转打卡页
    private void jumpClockPage(){
        //如果用户没有头像
        if(Utils.isEmpty(iconUrl)){
            // Checked again here because a press can come before getClockIcon has set iconUrl.
            Toast.makeText(activity, "无打卡识别头像，不能进行打卡！", Toast.LENGTH_LONG).show();
            return;
        }

        //远程打卡时定位可能尚未完成
        if(null == marker){
            // Remote clock-in skips the marker check in isCanClock, so this guard is the one that
            // stops a jump before the first fix.
            Toast.makeText(activity, "等待定位中！", Toast.LENGTH_LONG).show();
            return;
        }

        // The clock-in position is fixed at the press, so fixes that arrive while the face page is
        // open do not change what is sent.
        latLngClock = marker.getPosition();

        // apply writes in the background; the saved position only recenters the camera on the next
        // launch.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("lat",String.valueOf(latLngClock.latitude));
        edit.putString("lng",String.valueOf(latLngClock.longitude));
        edit.apply();

        // The face page gets the icon and name for matching; its result comes back to
        // onActivityResult under request code 888.
        Intent intent = new Intent(activity, LXBFaceClockInActivity.class);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("userName", userName);
        activity.startActivityForResult(intent, 888);
    }

    /**
     * Checks run in a fixed order: icon present, phone clock-in enabled, remote clock-in (which
     * skips the fences), a known position, then the fences; each failure shows its own message.
     */
    private boolean isCanClock(){
        boolean canClock = false;
        if(Utils.isEmpty(iconUrl)){
            showUpdateHint();
            return false;
        }
        //假如不支持手机打卡
        if(!isPhoneAttend){
            Toast.makeText(activity, "未开启手机打卡", Toast.LENGTH_LONG).show();
            return canClock;
        }
        //如果支持远程打卡，不做围栏判断
        if(isRemoteAttend){
            canClock = true;
            return canClock;
        }
        if(null == marker){
            Toast.makeText(activity, "等待定位中！", Toast.LENGTH_LONG).show();
            return canClock;
        }
        //围栏判断
        for (PositionObj PositionObj : list) {
            // The first fence that contains the marker ends the loop; overlapping fences make no
            // difference.
            boolean b = false;
            if(1 == PositionObj.getType()){
                Circle circle = PositionObj.getCircle();
                // Distance is in meters, so a fence of radius 100 accepts a marker 80 m from its
                // center and rejects one 120 m away.
                float v = AMapUtils.calculateLineDistance(circle.getCenter(), marker.getPosition());
                if(v <= circle.getRadius()){
                    b = true;
                }
            }else if(2 == PositionObj.getType()){
                // The polygon test uses the map polygon built when loading, so only fences that
                // were drawn can pass.
                boolean contains = PositionObj.getPolygon().contains(marker.getPosition());
                if(contains){
                    b = true;
                }
            }
            if(b){
                canClock = true;
                break;
            }
        }

        // Reached when no fence matched, and also when the list is empty.
        if(!canClock){
            Toast.makeText(activity, "未在打卡范围内", Toast.LENGTH_LONG).show();
        }

        return canClock;
    }

    /**
     * Offered whenever no face icon is known; the confirm button goes straight to the upload page.
     */
    private void showUpdateHint(){
        new androidx.appcompat.app.AlertDialog.Builder(activity,androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)
                .setTitle("打卡提示")
                .setMessage("未获取到您的人脸头像，是否去上传人脸头像？")
                .setPositiveButton("去上传",(dialog, which) -> {
                    dialog.dismiss();
                    jumpUpdateFacePage();
                })
                .setNegativeButton("取消",(dialog, which) -> dialog.dismiss())
                .create().show();
    }

    //跳转上传头像页
    private void jumpUpdateFacePage(){
        // The upload page gets the user id, name, token and current icon; its result comes back
        // under request code 123 and makes onActivityResult fetch the icon again.
        Intent intent = new Intent(activity, LXBUploadFaceFileActivity.class);
        intent.putExtra("id", userUuid);
        intent.putExtra("name", userName);
        intent.putExtra("token", token);
        intent.putExtra("iconUrl", iconUrl);
        startActivityForResult(intent, 123);

    }
}
