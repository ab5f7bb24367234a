/*
 * Shows the attendance map. It tracks the device position with the AMap location client and draws
 * the clock-in areas fetched from the server as circles and polygons. The arrow buttons step the
 * camera through those areas. Server calls run on worker threads and return through the handler or
 * runOnUiThread, so map and view changes happen on the UI thread. The on-duty and off-duty buttons
 * check the current fix against every area unless attendMain.isCanLongClock() is true; confirming
 * then starts FaceClockInActivity and prefetches the gate list. uploadAttend posts the record,
 * success opens the gate dialog when gates exist, and picking a gate sends an open request.
 */
package com.evvinex.zhjs.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.help.HttpUtils;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.model.User;
import com.evvinex.zhjs.activity.FaceClockInActivity;
import com.evvinex.zhjs.activity.FaceClockInByCompanyActivity;
import com.evvinex.zhjs.adapter.AdapterGateway;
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
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡范围地图界面
 */
public class ClockInMapFragment extends Fragment implements AMapLocationListener, View.OnClickListener {
    /**
     * Latest successful fix from onLocationChanged. It is static, so every instance shares it and
     * it outlives this fragment. It is null until the first fix, which makes checkInOrOut return
     * false and leaves clockLatLng unset at confirmation.
     */
    public static LatLng center;    //高德定位GPS定位点
    private MapView mapView;
    private AMapLocationClient locationClient = null;   //声明GPS定位客户端
    private AMap aMap;
    private Marker marker;
    /**
     * Focus point for each drawn area, index-aligned with polygonsOrCircles: a circle's centre or
     * a polygon's vertex average. checkButton reads centers.get(cur - 1), and resetMap removes
     * from both lists at the same index, so the alignment holds.
     */
    private List<LatLng> centers = new ArrayList<>();
    /**
     * Holds Circle and Polygon objects typed as Object. checkInOrOut and resetMap tell them apart
     * with instanceof, and the list size drives the counter text and the arrow images.
     */
    private List<Object> polygonsOrCircles = new ArrayList<>(); //所有的多边形或者圆
    private Context context;
    private TextView textView;
    private TextView titleTop;
    /**
     * Kept so that a title set before onCreateView runs is applied once the view exists.
     */
    private String titleTopStr = "";
    private Button button_left, button_right;
    /**
     * Hidden by cancel, by confirm and by the CLOSE_DIALOG message; shown only after a clock
     * button passes the range rule.
     */
    private RelativeLayout confirm_layout;  //打卡确认按钮布局
    private TextView confirm_layout_text;
    /**
     * Also sent as work_on_off by uploadAttend and as the gate direction by requestOpenGateway. It
     * stays 0 until a clock button is pressed.
     */
    private int attend_type = 0;    //打卡类型，1为上班，2为下班
    /**
     * 1-based position of the area shown in the counter "cur/total", where 0 means no area.
     * resetButton sets it to 0 or 1, and the arrow clicks keep it within 1..centers.size().
     */
    private int cur = 0;
    /**
     * Message codes for the handler. Each value selects one case in handleMessage, so the values
     * must stay distinct.
     */
    private final int RESET_BTN = 1;
    private final int RESET_MAP = 2;
    private final int TIME_OUT = 3;
    private final int UPDATE_OBJ = 4;
    private final int UPDATE_ARR = 5;
    private final int LOCATION_ERR = 6;
    private final int CLOCK_FILD = 7;
    private final int NONE_RANGE = 8;
    private final int CLOCK_FINISH = 9;
    private final int CLOSE_DIALOG = 10;
    /**
     * Copy of center taken when the user confirms, so uploadAttend sends the position from that
     * moment rather than from a later fix. When it was never set, "0 0" is sent instead.
     */
    private LatLng clockLatLng; //打卡的GPS坐标
    /**
     * Filled by loadUserFaceData on the UI thread. Because the fields are static, later instances
     * skip that request once both are set. uploadAttend can also fill user_id through
     * HttpUtils.getUserId when it is empty.
     */
    public static String user_id, user_faceUrl; //打卡的用户的ID和人脸地址
    /**
     * Project whose areas are drawn. loadMapRange compares it with the host's project id to avoid
     * reloading, and uploadAttend sends it as CompanyID.
     */
    private String project_id;  //项目的ID
    /**
     * Host activity that supplies the project id, the user type, the isCanLongClock flag and the
     * context for the NONE_RANGE dialog.
     */
    private FaceClockInByCompanyActivity attendMain;
    /**
     * Sent as the key parameter with every server request in this class.
     */
    private String mKey;
    /**
     * Gate records for the current project. The list is changed only on the UI thread inside
     * loadGatewayListData and is the backing list of adapterGateway.
     */
    private List<JSONObject> listGateway = new ArrayList<>();
    private AdapterGateway adapterGateway;
    /**
     * Project id the gate list was requested for. It is set before the reply arrives, and
     * loadGatewayListData only skips when this id matches and the list is non-empty.
     */
    private String projectIdGateway = "";
    /**
     * Built once by showGatewayDialog and then reused. requestOpenGateway dismisses it before a
     * request and shows it again when the request fails.
     */
    private Dialog dialogGateway;
    private ProgressDialog progressDialog = null;

    /**
     * Stores the host activity and the session key; both are needed before onCreateView runs,
     * because the loads started there read them.
     */
    public ClockInMapFragment(FaceClockInByCompanyActivity attendMain, String mKey) {
        this.attendMain = attendMain;
        this.mKey = mKey;
    }
    //结束
    @Override
    public void onDestroy() {
        // Stopping and destroying the client ends the repeating updates started in initMap, so no
        // location callback reaches this fragment afterwards. Nulling the field makes a repeated
        // call skip this block.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        // The AMap MapView has to receive the fragment's lifecycle calls (onCreate, onResume,
        // onDestroy) to manage its own resources.
        mapView.onDestroy();
        super.onDestroy();
    }
    //恢复
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * Wires every button to onClick and creates the map. It then starts three independent loads:
     * location updates, the areas for the host's project, and the user's face data. The permission
     * request comes after these and only reports problems through toasts, so location is started
     * before the permissions are granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // permitAll turns off StrictMode's checks for this thread, including the
        // network-on-main-thread check. The loads below still do their requests on worker threads.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  //避免url访问异常
        StrictMode.setThreadPolicy(policy);
        View view = inflater.inflate(R.layout.fragment_range, container, false);
        textView = view.findViewById(R.id.attend_arrow_text);
        titleTop = view.findViewById(R.id.content_title);
        titleTop.setText(titleTopStr);
        button_left = view.findViewById(R.id.attend_arrow_left);
        button_right = view.findViewById(R.id.attend_arrow_right);
        Button map_focus = view.findViewById(R.id.map_focus);
        Button attend_up = view.findViewById(R.id.attend_up);
        Button attend_down = view.findViewById(R.id.attend_down);
        confirm_layout = view.findViewById(R.id.confirm_layout);
        Button confirm_button_confirm = view.findViewById(R.id.confirm_layout_button_confirm);
        Button confirm_button_cancel = view.findViewById(R.id.confirm_layout_button_cancel);
        confirm_layout_text = view.findViewById(R.id.confirm_layout_text);
        textView.setOnClickListener(this);
        button_left.setOnClickListener(this);
        button_right.setOnClickListener(this);
        map_focus.setOnClickListener(this);
        attend_up.setOnClickListener(this);
        attend_down.setOnClickListener(this);
        confirm_button_cancel.setOnClickListener(this);
        confirm_button_confirm.setOnClickListener(this);

        // context is kept for the handler's toasts, which use its application context.
        context = this.getActivity();
        mapView = view.findViewById(R.id.map);
        // mapView.onCreate must run before getMap, so that the returned AMap is usable by initMap
        // and by the handler.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initMap();
        // Only attendMain's project id is read on this thread; the request itself runs on a worker
        // thread.
        loadMapRange();
        loadUserFaceData();
        // The permission request needs a live activity. When the activity is gone or destroyed,
        // nothing is requested.
        if (getActivity() == null || getActivity().isDestroyed()) {

        } else {
            AndPermission.with(getActivity())
                    .runtime()
                    .permission(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CAMERA)   //判断所用到的权限
                    .onGranted(permissions -> {
                        if (getActivity() == null || getActivity().isDestroyed()) {

                        } else {
                            // Granted permissions are not enough on their own. With the system
                            // location setting off no fix arrives, so the user is told to turn it
                            // on.
                            if (!isLocationEnabled(getActivity())) {  //GPS未开启
                                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "检测到您未开启定位服务(GPS)，请开启后可定位到您当前的位置", Toast.LENGTH_LONG).show());
                            }
                        }
                    })
                    .onDenied(permissions -> {
                        if (getActivity() == null || getActivity().isDestroyed()) {

                        } else {
                            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "权限请求失败，界面功能无法正常使用，请允许请求的权限！", Toast.LENGTH_LONG).show());
                        }
                    }).start();
        }
        //门禁列表适配器，点击某个门禁时请求开门
        adapterGateway = new AdapterGateway(getActivity(), listGateway);
        // Each row tap opens one gate by its gate_id, with attend_type used as the direction.
        adapterGateway.setListener((position, gate) -> requestOpenGateway(gate.optString("gate_id")));
        return view;
    }
    //定位服务是否开启
    public static boolean isLocationEnabled(Activity activity) {
        // Starts at OFF, so a missing LOCATION_MODE setting is reported as disabled. From API 19
        // the mode setting decides; earlier versions treat any non-empty allowed-providers list as
        // enabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !Utils.isEmpty(locationProviders);
        }
    }
    //点击事件
    @Override
    public void onClick(View v) {
        // Arrow clicks change cur and refresh the counter before checkButton recentres the map.
        // The clock buttons only set attend_type and the prompt text and decide whether to show
        // the confirm layout. The face check and the upload happen after confirmation.
        switch (v.getId()) {
            case R.id.attend_arrow_left:
                // Left stops at 1, so cur never drops below 1 while areas exist. With no areas cur
                // is 0 and only checkButton runs.
                if (cur > 1) {
                    --cur;
                    textView.setText(cur + "/" + centers.size());
                }
                checkButton();
                break;
            case R.id.attend_arrow_right:
                // Right stops at the number of areas, and the inner clamp repeats that bound.
                // Example: with 3 areas and cur at 3, nothing changes and the counter stays at
                // 3/3.
                if (cur < centers.size()) {
                    ++cur;
                    if (cur > centers.size()) {
                        cur = centers.size();
                    }
                    textView.setText(cur + "/" + centers.size());
                }
                checkButton();
                break;
            case R.id.attend_up: {
                attend_type = 1;
                confirm_layout_text.setText("确认现在打上班考勤？");
                // When isCanLongClock() is true the range check is skipped. Otherwise the current
                // fix must lie inside some area, or the NONE_RANGE dialog is shown.
                if (attendMain.isCanLongClock()) {
                    confirm_layout.setVisibility(View.VISIBLE);
                } else if (checkInOrOut()) {
                    confirm_layout.setVisibility(View.VISIBLE);
                } else {
                    handler.sendEmptyMessage(NONE_RANGE);
                }
                break;
            }
            case R.id.attend_down: {
                attend_type = 2;
                confirm_layout_text.setText("确认现在打下班考勤？");
                if (attendMain.isCanLongClock()) {
                    confirm_layout.setVisibility(View.VISIBLE);
                } else if (checkInOrOut()) {
                    confirm_layout.setVisibility(View.VISIBLE);
                } else {
                    handler.sendEmptyMessage(NONE_RANGE);
                }
                break;
            }
            case R.id.map_focus:
                // Recentres on the latest fix and leaves the zoom level unchanged.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
                break;
            case R.id.confirm_layout_button_cancel:
                confirm_layout.setVisibility(View.GONE);
                break;
            case R.id.confirm_layout_button_confirm:
                confirm_layout.setVisibility(View.GONE);
                // Both values come from loadUserFaceData. If that request has not finished, or
                // returned no face, the user is asked to reopen the screen.
                if (Utils.isNotEmpty(user_id) && Utils.isNotEmpty(user_faceUrl)) {
                    if (center != null) {
                        // Snapshot of the fix at confirmation, so later location updates do not
                        // change what uploadAttend sends.
                        clockLatLng = new LatLng(center.latitude, center.longitude);
                    }
                    Intent intent = new Intent(getActivity(), FaceClockInActivity.class);
                    User user = new User();
                    user.setUser_id(user_id);
                    user.setUser_name("自己");
                    user.setFace_url(user_faceUrl);
                    intent.putExtra("clock_person", user);
                    // The host activity starts the intent, so the result for request code 222 goes
                    // to that activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 222);
                    // Fetched at this point so the gate list is usually loaded by the time
                    // CLOCK_FINISH checks it.
                    loadGatewayListData();
                } else {
                    Toast.makeText(getActivity(), "打卡信息缺失，请重新进入再试！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 实现定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Called repeatedly at the 2200 ms interval set in initMap. Only the first successful fix
        // moves the camera, because marker is still null then. Later fixes only replace the
        // marker, so a map the user has panned stays where it is.
        if(amapLocation == null || aMap == null){
            return ;
        }
        if (amapLocation.getErrorCode() == 0) {
            //定位成功回调信息，设置相关消息
            double latitude = amapLocation.getLatitude();       //获取纬度
            double longitude = amapLocation.getLongitude();     //获取经度
            center = new LatLng(latitude, longitude);
            // Removing the old marker before adding the new one leaves one position marker on the
            // map, and the marker field always refers to it.
            if (marker != null) {
                marker.remove();
            } else {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
            }
            marker = aMap.addMarker(new MarkerOptions()
                    .position(center)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point)));
        } else if (getActivity() == null) {

        } else {
            // A nonzero error code only produces a toast. center keeps its previous value, so
            // range checks use the last good fix.
            Utils.toastOnTime(3000, getActivity(), "定位失败！请确认是否已经开启定位功能后再试");
        }
    }

    //地图属性设置
    private void initMap() {
        // Exceptions are only printed. A failure while creating the client leaves locationClient
        // null, and then no position updates arrive.
        try {
            UiSettings mUiSettings = aMap.getUiSettings();
            mUiSettings.setLogoPosition(2);//修改Logo位置
            mUiSettings.setZoomControlsEnabled(false); //隐藏地图上的缩放按钮
            // Zoom 18 is set before any fix, so the first changeLatLng in onLocationChanged pans
            // the map at this zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));

            AMapLocationClientOption option = new AMapLocationClientOption();   //定位到当前位置
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // High-accuracy mode with a 2200 ms interval keeps onLocationChanged firing
            // repeatedly. setMockEnable(false) turns off mock locations for this client.
            option.setInterval(2200);
            option.setMockEnable(false);
            locationClient = new AMapLocationClient(getActivity());
            locationClient.setLocationListener(this);   //设置定位回调监听
            locationClient.setLocationOption(option);   //设置定位参数
            locationClient.startLocation();             //启动定位
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*从服务器加载打卡范围*/
    private String pro_id1 = "";
    /**
     * Reads the host's project id on the calling thread. On a worker thread it then skips work if
     * that id is empty or already loaded. Otherwise it clears the old areas and posts one
     * UPDATE_OBJ (circle) or UPDATE_ARR (polygon) message per entry, followed by RESET_BTN. The
     * handler processes messages in order, so the counter is reset only after every area is drawn.
     * Example: entries of type 1 and 2 give one circle, one polygon and the counter "1/2".
     */
    public void loadMapRange() {
        pro_id1 = attendMain.getProject_id();
        try {
            new Thread(() -> {
                try {
                    if (Utils.isEmpty(pro_id1) || pro_id1.equals(project_id)) {

                    } else {
                        resetMap();
                        // Set before the request is sent, so any later call for the same project
                        // is skipped, whatever this request returns.
                        project_id = pro_id1;
                        Map<String, String> params = new HashMap<>();
                        params.put("act", "attendance_range");
                        params.put("op", "view_range");
                        params.put("type", "worker");
                        params.put("project_id", project_id);
                        params.put("key", mKey);
                        final String url = "https://www.attendance.example/attendance/index.php";
                        String data = HttpUtils.submitPostData(url, params);
                        JSONObject obj = new JSONObject(data);
                        // getString throws when data is absent. That lands in the catch, which
                        // resets the counter and clears the map.
                        String  msg= obj.getString("data");
                        if (msg == null && Utils.isNotEmpty(obj.optString("errMsg"))) {
                            if (getActivity() == null || getActivity().isDestroyed()) {

                            } else {
                                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "获取打卡范围信息出错：" + obj.optString("errMsg"), Toast.LENGTH_SHORT).show());
                            }
                            return;
                        }
                        // data holds a JSON array as a string. Each element carries a position and
                        // a type, and entries whose trimmed type is neither "1" nor "2" are
                        // ignored.
                        JSONArray userArr = new JSONArray(msg);
                        for (int i = 0; i < userArr.length(); ++i) {
                            String user_str = userArr.get(i).toString();
                            JSONObject targetObj = new JSONObject(user_str);
                            String position = targetObj.getString("position");
                            String type = targetObj.getString("type");
                            //如果是定位点
                            if ("1".equals(type.trim())) {
                                handler.obtainMessage(UPDATE_OBJ, new JSONObject(position)).sendToTarget();
                            } else if ("2".equals(type.trim())) {   //如果是围栏
                                handler.obtainMessage(UPDATE_ARR, new JSONArray(position)).sendToTarget();
                            }
                        }
                        handler.sendEmptyMessage(RESET_BTN);
                    }
                } catch (Exception e) {
                    // On any failure, the counter is reset and the drawn areas are removed through
                    // the handler.
                    handler.sendEmptyMessage(RESET_BTN);
                    handler.sendEmptyMessage(RESET_MAP);
                }
            }).start();
        } catch (Exception e) {
            // Reached only if the thread itself cannot be started; request failures are handled
            // inside the thread.
            handler.sendEmptyMessage(LOCATION_ERR);
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment. Worker threads post here to change the map and the views. Every case except
     * CLOCK_FINISH catches and prints its own exceptions.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_BTN:
                    try {
                        resetButton();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RESET_MAP:
                    try {
                        resetMap();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TIME_OUT:
                    try {
                        // TIME_OUT is posted 6 s after uploadAttend starts and is removed once the
                        // request returns. It therefore shows only when no reply arrived within
                        // those 6 s.
                        Toast.makeText(context.getApplicationContext(), "操作超时，请您重试！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_OBJ:
                    try {
                        JSONObject positionObj = (JSONObject) msg.obj; //定位点
                        double lat = positionObj.optDouble("lat"); //纬度
                        double lng = positionObj.optDouble("lng"); //经度
                        // The radius is in metres. optDouble yields NaN for a missing key, and
                        // that value is passed to the circle unchanged.
                        float range = (float) positionObj.optDouble("radius"); //半径
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(lat, lng))   //经纬度
                                .radius(range)    //半径--米
                                .fillColor(Color.parseColor("#4c3fa0f3"))   //填充颜色
                                .strokeColor(Color.parseColor("#cc3fa0f3")) //边框颜色
                                .strokeWidth(5));   //边框宽度
                        // The circle's own centre becomes its focus point. It is added together
                        // with the shape, so the two lists stay aligned.
                        centers.add(new LatLng(lat, lng));
                        polygonsOrCircles.add(circle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_ARR:
                    try {
                        JSONArray positionArr = (JSONArray) msg.obj;   //区域范围数组
                        PolygonOptions options = new PolygonOptions();
                        double all_lat = 0, all_lng = 0;    //经纬度之和
                        int i = 0;
                        for (; i < positionArr.length(); ++i) {
                            String pointStr = positionArr.get(i).toString();
                            JSONObject pointJson = new JSONObject(pointStr);
                            double lat = pointJson.optDouble("lat");
                            double lng = pointJson.optDouble("lng");
                            all_lat += lat;
                            all_lng += lng;
                            options.add(new LatLng(lat, lng));
                        }
                        // The focus point is the plain average of the vertices. Example: vertices
                        // (0,0), (0,2), (2,2) and (2,0) give (1,1). An empty array leaves i at 0,
                        // and both averages become NaN through double division.
                        double center_lat = all_lat / i;
                        double center_lng = all_lng / i;
                        centers.add(new LatLng(center_lat, center_lng));
                        options.strokeWidth(5).fillColor(Color.parseColor("#4c3fa0f3")).strokeColor(Color.parseColor("#cc3fa0f3"));
                        Polygon polygon = aMap.addPolygon(options);
                        polygonsOrCircles.add(polygon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOCATION_ERR:
                    try {
                        Toast.makeText(context.getApplicationContext(), "环境异常，请检查网络设置或者稍后重试。谢谢", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOCK_FILD:
                    try {
                        Toast.makeText(context.getApplicationContext(), "打卡失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case NONE_RANGE:    //不在围栏内，无法打卡
                    try {
                        // Uses attendMain as the dialog context rather than getActivity().
                        new AlertDialog.Builder(attendMain, R.style.Theme_AppCompat_Light_Dialog)
                                .setTitle("提示")
                                .setMessage("未在打卡区域内不能打卡！")
                                .setNegativeButton("确认", (dialog, which) -> dialog.dismiss()).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOCK_FINISH:
                    if (getActivity() == null || getActivity().isDestroyed()) {

                    } else {
                        // The gate list was requested when the user confirmed. If it has entries,
                        // the gate dialog replaces the success dialog.
                        if (listGateway.size() > 0) {
                            showGatewayDialog();    //有门禁时就直接弹出开门窗口
                        } else {
                            new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog).setTitle("打卡成功").setIcon(R.mipmap.successed)
                                    .setNegativeButton("确认", (dialog, which) -> dialog.dismiss()).create().show();
                        }
                    }
                    break;
                case CLOSE_DIALOG:
                    try {
                        // Sent at the start of every upload thread to hide the confirm layout.
                        confirm_layout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 射线法判断点是否在多边形内部
     *
     * @param point 待判断的点
     * @param pts   多边形的顶点列表
     */
    private boolean PtInPolygon(LatLng point, List<LatLng> pts) {
        boolean inside = false;
        try {
            // An edge counts only when the point's longitude lies in the half-open range [min,
            // max) of the edge's longitudes, so edges along a meridian are skipped. The edge's
            // latitude at that longitude is compared with the point's, and only crossings north of
            // the point toggle inside. Example: for the square with (lat,lng) corners (0,0),
            // (2,0), (2,2), (0,2) and the point (1,1), edge (0,0)-(0,2) crosses at latitude 0,
            // which is not above. Edge (2,0)-(2,2) crosses at 2, so inside ends true.
            int pointCount = pts.size();    //获取围栏内的点的数量
            //最后一个点和第一个点作为第一条边，之后是第一个点与第二个点，第二个点与第三个点...
            for (int i = 0, j = pointCount - 1; i < pointCount; j = i++) {
                //S[i]表示第一个点
                LatLng p_i = pts.get(i);
                //S[j]表示第二个点
                LatLng p_j = pts.get(j);
                // 统计从该点出发的射线与多边形各边的交点个数，奇数个时该点在多边形内
                if ((p_i.longitude != p_j.longitude) && (point.longitude >= Math.min(p_i.longitude, p_j.longitude))
                        && (point.longitude < Math.max(p_i.longitude, p_j.longitude))) {
                    // 求该边在该点经度处的纬度
                    double intersectX = (point.longitude - p_i.longitude) * (p_j.latitude - p_i.latitude)
                            / (p_j.longitude - p_i.longitude) + p_i.latitude;
                    if (intersectX > point.latitude) {
                        inside = !inside;
                    }
                }
            }
            if (inside) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as from a null vertex, posts LOCATION_ERR and reports the point
            // as outside.
            handler.sendEmptyMessage(LOCATION_ERR);
            return false;
        }
    }
    /**
     * 是否处于范围内
     * @return  true/false
     */
    private boolean checkInOrOut(){
        // Walks the areas from last to first and stops at the first one containing center. For a
        // circle, the straight-line distance in metres from AMapUtils must be strictly below the
        // radius. With no fix or no areas the result is false. After an exception it is also
        // false, because isIn only becomes true right before a break.
        boolean isIn = false;
        try{
            if (center == null || polygonsOrCircles.size() <= 0) {
                //无点
            }else {
                for(int i = polygonsOrCircles.size() - 1;i >= 0;--i){
                    if(polygonsOrCircles.get(i) instanceof Polygon){        //多边形
                        List<LatLng> longitudeAndLatList = ((Polygon)polygonsOrCircles.get(i)).getPoints();
                        isIn = PtInPolygon(center, longitudeAndLatList);
                        if(isIn){
                            break;
                        }
                    }else if(polygonsOrCircles.get(i) instanceof Circle){   //圆
                        //获得圆心坐标
                        if(center != null){
                            Circle circle = (Circle)polygonsOrCircles.get(i);
                            if(AMapUtils.calculateLineDistance(circle.getCenter(),center) < circle.getRadius()){
                                isIn = true;
                            }else{
                                isIn = false;
                            }
                            if (isIn) {
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            handler.sendEmptyMessage(LOCATION_ERR);
        }
        return isIn;
    }
    //清除所有的点
    private void resetMap(){
        // Removes each shape from the map and drops the matching entry from both lists. Walking
        // backwards means removal by index does not shift the entries still to be visited. It is
        // called from loadMapRange's worker thread and from RESET_MAP.
        try {
            if(polygonsOrCircles == null || polygonsOrCircles.size() <= 0){
                //无点
            }else{
                for(int i = polygonsOrCircles.size() - 1;i >= 0;--i){
                    if(polygonsOrCircles.get(i) instanceof Circle){
                        ((Circle)polygonsOrCircles.get(i)).remove();
                    }else if(polygonsOrCircles.get(i) instanceof Polygon){
                        ((Polygon)polygonsOrCircles.get(i)).remove();
                    }
                    polygonsOrCircles.remove(i);
                    centers.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the counter and arrow images from the number of areas. None gives a grey "0" with both
     * arrows plain, one gives "1/1", and more give "1/n" with only the right arrow clickable. cur
     * follows the counter, as 0 or 1.
     */
    private void resetButton(){
        try {
            if(polygonsOrCircles.size() <= 0){
                textView.setText("0");
                cur = 0;
                textView.setTextColor(Color.parseColor("#d1cfca"));
                button_left.setBackgroundResource(R.mipmap.arrow_left);
                button_right.setBackgroundResource(R.mipmap.arrow_right);
            }else if(polygonsOrCircles.size() == 1){
                textView.setText(1+"/"+1);
                cur = 1;
                textView.setTextColor(Color.parseColor("#41a1f2"));
                button_left.setBackgroundResource(R.mipmap.arrow_left);
                button_right.setBackgroundResource(R.mipmap.arrow_right);
            }else{
                textView.setText(1+"/"+polygonsOrCircles.size());
                cur = 1;
                textView.setTextColor(Color.parseColor("#41a1f2"));
                button_left.setBackgroundResource(R.mipmap.arrow_left);
                button_right.setBackgroundResource(R.mipmap.arrow_right_clickable);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(LOCATION_ERR);
        }
    }

    /**
     * Only with more than one area does it recentre on centers.get(cur - 1) and switch the arrow
     * images. At the first area only the right arrow looks clickable, at the last only the left
     * one, and otherwise both. Example: with 3 areas and cur at 2, the camera moves to the second
     * focus point and both arrows look clickable.
     */
    private void checkButton(){
        try {
            if(polygonsOrCircles.size() > 1){
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(centers.get(cur - 1)));
                if(cur == 1){
                    button_left.setBackgroundResource(R.mipmap.arrow_left);
                    button_right.setBackgroundResource(R.mipmap.arrow_right_clickable);
                }else if(cur == polygonsOrCircles.size()){
                    button_left.setBackgroundResource(R.mipmap.arrow_left_clickable);
                    button_right.setBackgroundResource(R.mipmap.arrow_right);
                }else {
                    button_left.setBackgroundResource(R.mipmap.arrow_left_clickable);
                    button_right.setBackgroundResource(R.mipmap.arrow_right_clickable);
                }
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(LOCATION_ERR);
        }
    }
    //执行打卡，上传考勤到服务器
    public void uploadAttend(float sim_range ,String firmImgUrl) {
        // Arms the TIME_OUT toast 6 s ahead. On a worker thread it then hides the confirm layout,
        // resolves user_id if needed, and posts the record with the similarity and photo URL. A
        // non-empty data field in the reply counts as success (CLOCK_FINISH). Otherwise the
        // server's errMsg is shown, or CLOCK_FILD when there is none or the activity is gone.
        handler.sendEmptyMessageDelayed(TIME_OUT,6000); //6秒就超时
        try {
            new Thread(() -> {
                handler.sendEmptyMessage(CLOSE_DIALOG);
                if (user_id == null || "".equals(user_id)) {
                    // user_id is static, so an id found here is kept for later uploads and
                    // instances.
                    user_id = HttpUtils.getUserId("https://www.attendance.example/attendance/index.php","worker",mKey);
                }
                if (user_id == null || "".equals(user_id)) {
                    handler.removeMessages(TIME_OUT);   //取消超时
                    handler.sendEmptyMessage(CLOCK_FILD);   //打卡失败
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("EmployeeID", user_id);
                    params.put("CompanyID", project_id);
                    params.put("DeviceID", "9990000000001");
                    // Holds 1 or 2 as set by the clock buttons. It is still 0 if neither button
                    // was pressed.
                    params.put("work_on_off", String.valueOf(attend_type)); //字符1或2
                    if (clockLatLng != null) {
                        // Latitude, then longitude, separated by a single space.
                        params.put("position", clockLatLng.latitude + " " + clockLatLng.longitude);
                    } else {
                        params.put("position", "0 0");
                    }
                    Map<String, Object> fileParams = new HashMap<>();
                    fileParams.put("act","attendance_upload");
                    fileParams.put("op","upload");
                    fileParams.put("type","worker");
                    fileParams.put("key",mKey);
                    // The attendance fields and the face data are passed as nested maps to
                    // HttpUtils.submitPostData, alongside plain string values.
                    fileParams.put("attendance",params);
                    //相似度及照片地址
                    Map<String, Object> face_file_list = new HashMap<>();
                    face_file_list.put("similar_degree",String.valueOf(sim_range));
                    face_file_list.put("face_file",firmImgUrl);
                    //表示需要提交的文件
                    fileParams.put("face_file_list",face_file_list);
                    final String url = "https://www.attendance.example/attendance/index.php";
                    try {
                        String data = HttpUtils.submitPostData(url, fileParams);
                        // Removed as soon as the request returns, so a late timeout toast cannot
                        // follow a finished upload.
                        handler.removeMessages(TIME_OUT);   //取消超时
                        JSONObject obj = new JSONObject(data);
                        String msg = obj.optString("data");
                        if(msg != null && msg.length() > 0){
                            handler.sendEmptyMessage(CLOCK_FINISH);
                        }else{
                            if (getActivity() != null && !getActivity().isDestroyed()
                                    && Utils.isNotEmpty(obj.optString("errMsg"))) {
                                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "打卡出错：" + obj.optString("errMsg"), Toast.LENGTH_SHORT).show());
                            } else {
                                handler.sendEmptyMessage(CLOCK_FILD);
                            }
                        }
                    } catch (Exception e) {
                        handler.removeMessages(TIME_OUT);   //取消超时
                        handler.sendEmptyMessage(CLOCK_FILD);
                    }
                }
            }).start();
        } catch (Exception e) {
            handler.sendEmptyMessage(LOCATION_ERR);
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取用户的人脸信息：头像URL
     */
    private void loadUserFaceData() {
        // Skipped when the static id and face URL are already known. Otherwise a worker thread
        // requests the user's info by key, and the UI thread stores the id and face URL. A
        // face_file without "http" gets the image host prefixed. An empty data field, or a
        // face_file that is empty or the text "null", leaves both fields unset and shows a toast,
        // and a later confirm then reports missing information.
        if (Utils.isNotEmpty(user_id) && Utils.isNotEmpty(user_faceUrl)) {

        } else {
            new Thread(() -> {
                Map<String, String> params = new HashMap<>();
                params.put("act","attendance_login");
                params.put("op","get_info_from_key");
                params.put("type",attendMain.getUserType());
                params.put("key",mKey);
                String result = HttpUtils.submitPostData("https://www.attendance.example/attendance/index.php", params);     //服务器操作查询获得返回结果
                try {
                    JSONObject jobj = new JSONObject(result);   //以字符串的形式暂存获取到的数据
                    String data = jobj.optString("data");   //获取到的data内容
                    if (Utils.isEmpty(data)) {
                        if (getActivity() == null || getActivity().isDestroyed()) {

                        } else {
                            getActivity().runOnUiThread(() -> {
                                if (Utils.isNotEmpty(jobj.optString("error"))) {
                                    Toast.makeText(getActivity(), "获取打卡人脸信息失败：" + jobj.optString("error"), Toast.LENGTH_LONG).show();
                                } else if (Utils.isNotEmpty(jobj.optString("errMsg"))) {
                                    Toast.makeText(getActivity(), "获取打卡人脸信息失败：" + jobj.optString("errMsg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "获取打卡人脸信息失败，请确定是否上传人脸图片后再试！", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        JSONObject dataJson = new JSONObject(data);
                        String face_url = dataJson.optString("face_file");
                        String[] face_urls = new String[]{ face_url }; //因为需要在匿名类中赋值，因此需要使用final数组或集合
                        if (getActivity() == null || getActivity().isDestroyed()) {

                        } else {
                            getActivity().runOnUiThread(() -> {
                                if (Utils.isEmpty(face_url) || "null".equals(face_url)) {
                                    Toast.makeText(getActivity(), "打卡人脸信息为空，请确定是否上传人脸图片后再试！", Toast.LENGTH_LONG).show();
                                } else {
                                    if (!face_urls[0].contains("http")) {
                                        face_urls[0] = "http://img.attendance.example/" + face_urls[0]; //拼凑图片URL地址
                                    }
                                    user_id = dataJson.optString("id");
                                    user_faceUrl = face_urls[0];
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() == null || getActivity().isDestroyed()) {

                    } else {
                        // A reply that is not valid JSON lands here, and the parse error text is
                        // shown to the user.
                        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "获取打卡信息出错：" + e.toString(), Toast.LENGTH_LONG).show());
                    }
                }
            }).start();
        }
    }

    /**
     * 设置及更新标题
     * @param title 标题字符串
     */
    public void setTitleOfTop(String title){
        // Stores the title so onCreateView can apply it if the view is not built yet; otherwise
        // the view is updated at once.
        this.titleTopStr = title;
        if(titleTop != null){
            titleTop.setText(titleTopStr);
        }
    }

    /*加载门禁列表数据*/
    private void loadGatewayListData() {
        // Returns early when a non-empty list for the same project is already held. The reply is
        // handled on the UI thread: the list is cleared first. Replies containing "errMsg" or
        // "error" show a toast, and otherwise each element of the data array is added. An empty
        // reply leaves the list empty. The adapter is notified by showGatewayDialog, not here.
        if (projectIdGateway != null && projectIdGateway.equals(project_id) && listGateway.size() > 0) return;   //如果获取过，就不要再获取了。
        Map<String, String> params = new HashMap<>();
        params.put("act","network_gate_info");
        params.put("op","getNetworkGateInfo");
        params.put("key",mKey);
        params.put("type","worker");
        params.put("project_id",project_id);
        // Recorded before the request. requestOpenGateway sends this id, which ties gate requests
        // to the project the list came from.
        projectIdGateway = project_id;
        new Thread(() -> {
            String data = HttpUtils.submitPostData("https://www.attendance.example/attendance/index.php", params);
            if (getActivity() == null || getActivity().isDestroyed()) {

            } else {
                getActivity().runOnUiThread(() -> {
                    listGateway.clear();
                    if (Utils.isEmpty(data)) {

                    } else {
                        // The test is on the raw reply text, so any reply containing either word
                        // takes the error branch.
                        if (data.contains("errMsg") || data.contains("error")) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                if (Utils.isNotEmpty(obj.optString("errMsg"))) {
                                    Toast.makeText(getActivity(), "获取闸道信息失败：" + obj.optString("errMsg"), Toast.LENGTH_LONG).show();
                                } else if (Utils.isNotEmpty(obj.optString("error"))) {
                                    Toast.makeText(getActivity(), "获取闸道信息失败：" + obj.optString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "获取闸道信息失败：" + data, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject jobj = new JSONObject(data);   //以字符串的形式暂存获取到的数据
                                JSONArray dataJson = jobj.optJSONArray("data");
                                if (dataJson == null || dataJson.length() <= 0) {

                                } else {
                                    for (int i = 0; i < dataJson.length(); ++i) {
                                        JSONObject gateObj = dataJson.optJSONObject(i);
                                        listGateway.add(gateObj);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "获取闸道信息出错：" + e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }
    //门禁界面
    private void showGatewayDialog() {
        // The dialog and its RecyclerView are built on the first call only, and later calls show
        // the same dialog. Touches outside do not close it; only the close icon or a gate tap
        // does. notifyDataSetChanged after show makes the rows reflect the list's current
        // contents.
        if (dialogGateway == null) {
            dialogGateway = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
            dialogGateway.setCanceledOnTouchOutside(false);
            dialogGateway.setContentView(R.layout.dialog_gateway);
            RecyclerView recyclerView = dialogGateway.findViewById(R.id.dialog_gateway_recycler_view);
            ImageView dialog_gateway_close = dialogGateway.findViewById(R.id.dialog_gateway_close);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapterGateway);
            dialog_gateway_close.setOnClickListener(v -> dialogGateway.dismiss()); //关闭对话框
        }
        dialogGateway.show();
        adapterGateway.notifyDataSetChanged();
    }
    /*发送打开某个门的请求*/
    private void requestOpenGateway(String gate_id) {
        // Hides the gate dialog and shows a non-cancelable progress dialog while a worker thread
        // sends the open request. On the UI thread, a data object with code "0" means success. A
        // missing data object, or any other code, shows the gate dialog again with the server's
        // message or the code in brackets. An empty reply only closes the progress dialog.
        // Example: code "3" without a message shows "操作失败(3)".
        dialogGateway.dismiss();
        Map<String, String> params = new HashMap<>();
        params.put("act", "network_gate_info");
        params.put("op", "openGatePost");
        params.put("key", mKey);
        params.put("type", "worker");
        params.put("gate_id", gate_id);
        params.put("project_id", projectIdGateway);
        params.put("direction", String.valueOf(attend_type));    //方向：1进，2出
        // Created once and reused; only its message is set again on each request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
            progressDialog.setIndeterminate(true);  //用循环显示
            progressDialog.setCancelable(false);    //进度框不能取消
        }
        progressDialog.setMessage("请求中···");
        progressDialog.show();
        new Thread(() -> {
            String result = HttpUtils.submitPostData("https://www.attendance.example/attendance/index.php", params);
            if (getActivity() == null || getActivity().isDestroyed()) {

            } else {
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                    if (Utils.isNotEmpty(result)) {
                        try {
                            JSONObject jobj = new JSONObject(result);   //以字符串的形式暂存获取到的数据
                            JSONObject dataJson = jobj.optJSONObject("data");
                            if (dataJson == null) {
                                dialogGateway.show();   //继续显示
                                if (result.contains("error")) {
                                    Toast.makeText(getActivity(), "操作失败：" + jobj.optString("error"), Toast.LENGTH_LONG).show();
                                } else if (result.contains("errMsg")) {
                                    Toast.makeText(getActivity(), "操作失败：" + jobj.optString("errMsg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "操作失败：" + result, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                String code = dataJson.optString("code");
                                if ("0".equals(code)) {
                                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                                } else {
                                    dialogGateway.show();   //继续显示
                                    String msg;
                                    if (Utils.isEmpty(dataJson.optString("message"))) {
                                        msg = "操作失败(" + code + ")";
                                    } else {
                                        msg = dataJson.optString("message") + "(" + code + ")";
                                    }
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
