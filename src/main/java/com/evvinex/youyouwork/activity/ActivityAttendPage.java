/*
 * Shows a map screen where the user checks in or out of work, and draws the allowed check-in areas
 * on that map. The screen reads its mode and ids from the launching intent, starts location
 * updates, and asks the server for attendance rules; the server callbacks post messages to the
 * handler, which parses the rules into circle and polygon overlays on the main thread. The
 * location callback fills amaplocation and the handler fills AttendRuleList, and attendData reads
 * both when a punch button is pressed. A punch that succeeds, and every way of closing the screen,
 * goes through finish, which notifies Watched.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 打卡页面
 */
public class ActivityAttendPage extends Activity {
    private Context context;
    private AMapHelp amaphelp;
    private String apply_id;
    private int state;
    /**
     * Message codes the handler switches on; for SHOW_TOAST the handler reads the toast text from
     * the message's data bundle under the key "data".
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    /**
     * Stays true until the first successful fix, so failed fixes keep showing a toast until then
     * and only that first fix places the marker and moves the camera.
     */
    private boolean isfirst = true;

    /**
     * Replaced by the whole server reply only when its state is "true"; otherwise it keeps this
     * empty object, and parsing it then draws nothing.
     */
    private JSONObject AttendRuleResult = new JSONObject();
    /**
     * Each entry holds coordinates as strings plus "attend_rule_id"; attendData always sends the
     * id of entry 0.
     */
    private ArrayList<HashMap<String, String>> AttendRuleList = new ArrayList<HashMap<String, String>>();//打卡规则列表
    /**
     * Circle overlays in the order they were added; ptInRange returns an index into this list.
     */
    ArrayList<Circle> CirclesList = new ArrayList<Circle>();//圆形范围列表
    ArrayList<Polygon> PolygonList = new ArrayList<Polygon>();//多边形范围列表
    private Marker mymark;
    /**
     * View-only mode: the title changes and the whole button row is hidden.
     */
    private boolean is_watch = false;
    /**
     * Picks which rules request InitData sends and whether hiring_id or apply_id goes into it.
     */
    private boolean is_hiring = false;
    private String hiring_id = "";

    /********************************* UI *************************************/
    private TextView page_title;
    private LinearLayout close_this_page;//关闭页面按钮
    private MapView attend_setting_map;
    private LinearLayout btn_lay;
    private Button attend_mylocation_btn;//定位到我的位置
    private Button attend_atwork_btn;//上班
    private Button attend_outwork_btn;//下班

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //绘制背景状态栏
        StatusBarUtils.setWindowStatusBarColor(ActivityAttendPage.this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_attend_page);
        // Each extra falls back to a default, so a missing "state" gives 0, which shows both punch
        // buttons.
        apply_id = getIntent().getExtras().getString("apply_id", "");
        state = getIntent().getExtras().getInt("state", 0);
        is_watch = getIntent().getExtras().getBoolean("is_watch", false);
        hiring_id = getIntent().getExtras().getString("hiring_id", "");
        is_hiring = getIntent().getExtras().getBoolean("is_hiring", false);

        // Must run after setContentView, because FindId looks up views from that layout.
        FindId(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map through the helper after the activity's own teardown.
        amaphelp.onDestroy(attend_setting_map);
    }

    /**
     * Binds views, sets up the map helper and location updates, then registers listeners and
     * requests the rules; initMapInfo has to run before aMap is used below.
     */
    private void FindId(Bundle savedInstanceState) {
        attend_mylocation_btn = (Button) findViewById(R.id.attend_mylocation_btn);

        attend_atwork_btn = (Button) findViewById(R.id.attend_atwork_btn);
        attend_outwork_btn = (Button) findViewById(R.id.attend_outwork_btn);
        // Both buttons start hidden and the switch reveals them: state 1 shows only check-in, 2
        // only check-out, and 0 or any other value shows both.
        attend_atwork_btn.setVisibility(View.INVISIBLE);
        attend_outwork_btn.setVisibility(View.INVISIBLE);
        //根据状态显示上班、下班按钮
        switch (state) {
            case 0:
                attend_atwork_btn.setVisibility(View.VISIBLE);
                attend_outwork_btn.setVisibility(View.VISIBLE);
                break;
            case 1:
                attend_atwork_btn.setVisibility(View.VISIBLE);
                break;
            case 2:
                attend_outwork_btn.setVisibility(View.VISIBLE);
                break;
            default:
                attend_atwork_btn.setVisibility(View.VISIBLE);
                attend_outwork_btn.setVisibility(View.VISIBLE);
                break;
        }

        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        attend_setting_map = (MapView) findViewById(R.id.attend_page_map);

        btn_lay = (LinearLayout) findViewById(R.id.btn_lay);
        page_title = (TextView) findViewById(R.id.page_title);

        if (is_watch) {
            page_title.setText("查看打卡范围");
            btn_lay.setVisibility(View.GONE);
        } else {
            page_title.setText("签到打卡");
            btn_lay.setVisibility(View.VISIBLE);
        }
        amaphelp = new AMapHelp(context);
        // These helper fields are set before initMapInfo and startLocation are called.
        amaphelp.INTERVAL = 10000;
        amaphelp.NOM_LEVEL = 12;
        amaphelp.NOM_BTN = false;
        amaphelp.initMapInfo(attend_setting_map);
        amaphelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void ClickMark(Marker marker) {

            }

            @Override
            public void Location(AMapLocation amapLocation) {
                // Only the first successful fix is stored, so amaplocation keeps that fix and
                // later updates change nothing on screen.
                if (amapLocation != null && amapLocation.getErrorCode() == 0 && isfirst) {
                    amaplocation = amapLocation;
                    //初始化标注自己位置
                    View myloc_marker = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);

                    try {
                        // Removes the previous own-position marker so only one is shown; a failed
                        // removal is logged and ignored.
                        if (mymark != null) {
                            mymark.remove();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mymark = amaphelp.addMapMarker(context,
                            new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()),
                            myloc_marker, true);

                    if (isfirst) {
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amaplocation.getLatitude(),
                                amaplocation.getLongitude())));
                        // The first fix zooms to 15, closer than the level 12 used by the
                        // my-location button.
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                        isfirst = false;
                    }
                } else {
                    // Failures go through the handler so the toast is shown from the handler's
                    // thread, and only while no fix has succeeded yet.
                    if (isfirst)
                        handler.sendMessage(ToastHelp.GetHandlerMsg("定位失败，请稍等!", SHOW_TOAST));
                }
            }
        });
        // The MapView needs this lifecycle call with the saved state to restore and draw itself.
        attend_setting_map.onCreate(savedInstanceState);
        //地图点击监听
        amaphelp.aMap.setOnMapClickListener(mapClick);
        //地图长按监听
        amaphelp.aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
            }
        });
        // Listeners are attached before the rules request starts, so buttons work while the rules
        // load.
        Listener();
        //初始化数据
        InitData();
    }

    private void Listener() {
        //定位到我的位置
        attend_mylocation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without a stored successful fix the button does nothing.
                    if (amaplocation != null && amaplocation.getErrorCode() == 0) {
                        View myloc_marker = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);
                        try {
                            if (mymark != null) {
                                mymark.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mymark = amaphelp.addMapMarker(context,
                                new LatLng(amaplocation.getLatitude(), amaplocation.getLongitude()),
                                myloc_marker, true);

                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amaplocation.getLatitude(),
                                amaplocation.getLongitude())));
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //上班按钮[1,代表签到]
        attend_atwork_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Type 1 is check-in and 2 is check-out, passed straight into the request's
                    // "type" field.
                    attendData(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //下班按钮[2,代表签退]
        attend_outwork_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    attendData(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //关闭页面按钮
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The overridden finish also notifies Watched before closing.
                    finish();
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the punch request from the stored fix, the first rule's id and apply_id, encrypts it,
     * and posts it to "ApplyWorkAttend"; the reply decides between closing the screen and toasting
     * the server message.
     */
    private void attendData(int type) {
        String data = "";
        try {
            data = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("type", type + "")//1为签到 2为签退
                    .put("lng", amaplocation.getLongitude() + "")
                    .put("lat", amaplocation.getLatitude() + "")
                    .put("pos", amaplocation.getAddress() + "")
                    .put("attend_rule_id", AttendRuleList.get(0).get("attend_rule_id"))
                    .put("apply_id", apply_id)
                    .toString();
            // The JSON text is encrypted with the same key that is then passed to yyHttpPost.
            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "ApplyWorkAttend", data, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject json) {
                // Success is the string "true" in "state"; any other value, or a missing one,
                // counts as failure and shows "message".
                if (json.optString("state").equals("true")) {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("打卡成功", SHOW_TOAST));
                    finish();
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                }
            }

            @Override
            public void httpProgress(int Progress) {

            }
        });
    }


    /**
     * Both branches send token and device id, and differ only in the id field and endpoint:
     * hiring_id to "GetHiringAttendRule" or apply_id to "GetApplyAttendRule".
     */
    private void InitData() {
        String data;
        if (is_hiring) {
            data = "";
            try {
                data = new JSONObject()
                        .put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("hiring_id", hiring_id)
                        .toString();
                data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetHiringAttendRule", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject json) {
                    Log.e("", "GetHiringAttendRule:" + json.toString());
                    if (json.optString("state").equals("true")) {
                        AttendRuleResult = json;
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                    }
                    // UPDATE_PAGE is sent whether or not the request succeeded, so the handler
                    // always runs once per request.
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }

                @Override
                public void httpProgress(int Progress) {

                }
            });

        } else {
            data = "";
            try {
                data = new JSONObject()
                        .put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("apply_id", apply_id)
                        .toString();
                data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetApplyAttendRule", data, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject json) {
                    Log.e("", "GetApplyAttendRule:" + json.toString());
                    if (json.optString("state").equals("true")) {
                        AttendRuleResult = json;
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg(json.optString("message"), SHOW_TOAST));
                    }
                    // As in the hiring branch, the page update runs after both success and
                    // failure.
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }

                @Override
                public void httpProgress(int Progress) {

                }
            });
        }
    }

    /**
     * Network and location callbacks post here, so parsing rules, adding overlays and toasts run
     * in handleMessage instead of inside those callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONArray tem_arr;
            switch (msg.what) {
                case UPDATE_PAGE:
                    try {
                        AttendRuleResult.optString("data");
                        // If the reply has no "data" array, arr is null and the exception from
                        // arr.length() is caught, so no overlays are drawn.
                        JSONArray arr = AttendRuleResult.optJSONArray("data");
                        AttendRuleList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < arr.length(); i++) {
                            // Rules whose "attend_area" text is 10 characters or shorter are
                            // skipped, e.g. "{}" (2 characters).
                            if (arr.optJSONObject(i).optString("attend_area").length() > 10) {//跳过过短的范围数据
                                // Type "1" holds a JSON object with lat, lng and radius; any other
                                // type is read as a JSON array of points.
                                if (arr.optJSONObject(i).optString("type").equals("1")) {//圆形
                                    JSONObject obj = new JSONObject(arr.optJSONObject(i).optString("attend_area"));
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("type", "1");
                                    item.put("lat", obj.optString("lat"));
                                    item.put("lng", obj.optString("lng"));
                                    item.put("radius", obj.optString("radius"));
                                    item.put("attend_rule_id", arr.optJSONObject(i).optString("id"));
                                    AttendRuleList.add(item);
                                } else {//多边形
                                    // Only the first four points are read, so extra points are
                                    // dropped; fewer than four makes optJSONObject return null,
                                    // the exception is caught, and the rules after it are not
                                    // parsed.
                                    tem_arr = new JSONArray(arr.optJSONObject(i).optString("attend_area"));
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("type", "2");
                                    item.put("lat1", tem_arr.optJSONObject(0).optString("lat"));
                                    item.put("lng1", tem_arr.optJSONObject(0).optString("lng"));
                                    item.put("lat2", tem_arr.optJSONObject(1).optString("lat"));
                                    item.put("lng2", tem_arr.optJSONObject(1).optString("lng"));
                                    item.put("lat3", tem_arr.optJSONObject(2).optString("lat"));
                                    item.put("lng3", tem_arr.optJSONObject(2).optString("lng"));
                                    item.put("lat4", tem_arr.optJSONObject(3).optString("lat"));
                                    item.put("lng4", tem_arr.optJSONObject(3).optString("lng"));
                                    item.put("attend_rule_id", arr.optJSONObject(i).optString("id"));
                                    AttendRuleList.add(item);
                                }
                            }
                        }
                        // The second pass turns the stored strings into doubles and adds one
                        // overlay per rule; the lists are appended to, and InitData is called once
                        // from FindId.
                        ArrayList<LatLng> tem_latlng;

                        for (int i = 0; i < AttendRuleList.size(); i++) {
                            if (AttendRuleList.get(i).get("type").equals("1")) {
                                LatLng tem = new LatLng(Double.valueOf(AttendRuleList.get(i).get("lat")), Double.valueOf(AttendRuleList.get(i).get("lng")));
                                CirclesList.add(amaphelp.aMap.addCircle(AMapHelp.createCircle(tem, Double.valueOf(AttendRuleList.get(i).get("radius")))));
                            } else {
                                tem_latlng = new ArrayList<>();
                                tem_latlng.add(new LatLng(Double.valueOf(AttendRuleList.get(i).get("lat1")), Double.valueOf(AttendRuleList.get(i).get("lng1"))));
                                tem_latlng.add(new LatLng(Double.valueOf(AttendRuleList.get(i).get("lat2")), Double.valueOf(AttendRuleList.get(i).get("lng2"))));
                                tem_latlng.add(new LatLng(Double.valueOf(AttendRuleList.get(i).get("lat3")), Double.valueOf(AttendRuleList.get(i).get("lng3"))));
                                tem_latlng.add(new LatLng(Double.valueOf(AttendRuleList.get(i).get("lat4")), Double.valueOf(AttendRuleList.get(i).get("lng4"))));
                                PolygonList.add(amaphelp.aMap.addPolygon(AMapHelp.createPolygon(tem_latlng)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows the text that ToastHelp put in the message bundle; errors while showing
                // are logged.
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Null until the first successful fix; the my-location button and attendData both read it.
     */
    AMapLocation amaplocation = null;

    ////地图点击监听
    AMap.OnMapClickListener mapClick = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng mapLatLng) {
            int tem = ptInRange(mapLatLng);
            if (tem != -1) {
                Log.e("", "点击了范围内");
            } else {
                Log.e("", "点击地图不在范围内");
            }
        }
    };

    ////计算某点是否在圆形区域内部
    private int ptInRange(LatLng wlatlng) {
        // Searches from the last circle added back to the first and returns the index of the first
        // one whose centre is strictly closer than its radius, so a point exactly on the edge
        // counts as outside; for example a point 150 m from a 200 m circle returns that circle's
        // index. Returns -1 when there are no circles or none match; polygons are not tested here.
        if (CirclesList.size() > 0) {
            for (int i = CirclesList.size() - 1; i >= 0; i--) {
                float dis = AMapUtils.calculateLineDistance(CirclesList.get(i).getCenter(), wlatlng);
                if (dis < CirclesList.get(i).getRadius()) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 计算点是否在多边形内
     *
     * @param point
     * @param polygon
     * @return
     */
    public static boolean ptInPolygon(LatLng point, List<LatLng> polygon) {
        boolean bReturn = false;
        try {
            //顶点数
            int vertexCount = polygon.size();
            int nCross = 0;
            for (int i = 0; i < vertexCount; i++) {
                LatLng p1 = polygon.get(i);
                // The modulo wraps the last vertex back to the first, so the polygon is closed.
                LatLng p2 = polygon.get((i + 1) % vertexCount);
                // 求解经过该点的扫描线与 p1p2 的交点
                // p1p2 与扫描线平行
                if (p1.longitude == p2.longitude) {
                    continue;
                }
                // 交点在p1p2延长线上
                if (point.longitude < Math.min(p1.longitude, p2.longitude)) {
                    continue;
                }
                // 交点在p1p2延长线上
                if (point.longitude >= Math.max(p1.longitude, p2.longitude)) {
                    continue;
                }
                // 求交点的纬度 --------------------------------------------------------------
                double x = (point.longitude - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;
                // 只统计单边交点
                if (x > point.latitude) {
                    nCross++;
                }
            }
            // 单边交点为偶数，点在多边形之外 ---
            bReturn = (nCross % 2 == 1);
        } catch (Exception ex) {
        }
        return bReturn;
    }

    /**
     * Every close path (close button, successful punch, back key) calls this, so Watched is told
     * to refresh "Attend_Manager_Join" before the activity ends.
     */
    @Override
    public void finish() {
        Watched.updataPage("Attend_Manager_Join");
        super.finish();
    }

    /******************************* 系统级 *****************************/
    //关闭onBack
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key uses the same finish and exit transition as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
