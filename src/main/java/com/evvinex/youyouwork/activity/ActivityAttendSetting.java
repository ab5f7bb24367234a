/*
 * Lets a user view, add and delete attendance check-in areas on an AMap map, either for a hiring
 * rule or for a job application, chosen by the "hiring" intent extra. onCreate reads the extras,
 * then FindId binds views, starts location updates, registers map listeners and calls InitData,
 * which posts an encrypted request for the saved rules. Each HTTP reply is stored in
 * AttendRuleResult and UPDATE_PAGE is sent to handler, which rebuilds AttendRuleList and draws one
 * circle or four-point polygon per rule, selecting the first one. The circle and polygon buttons
 * place a draggable draft shape at the camera target, the drag listener reshapes it, and the
 * confirm button has setAttendRang serialise and upload it before the rules are reloaded. On every
 * exit through finish, hiring mode hands the current rule_id back to the caller with result code
 * 934.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作考勤打卡设置
 */
public class ActivityAttendSetting extends Activity {
    /**
     * Holds this activity so that lambdas, anonymous listeners and HTTP callbacks can show toasts
     * and post to the UI thread.
     */
    private Activity activity;

    private MapView mapView;

    private AMapHelp amaphelp;

    /**
     * Message code sent after every rule load or delete; handler acts only on this value.
     */
    private final int UPDATE_PAGE = 1;

    /**
     * Confirm/cancel bar, visible only while a draft circle or polygon is on the map.
     */
    private LinearLayout setting_setbtn_lay;

    private LinearLayout close_this_page;

    private Button change_city;

    /**
     * Shows the selected rule as "current/total", for example "2/5", or "0/0" when no rule is
     * loaded.
     */
    private TextView rang_page_tv;
    private Button setting_circle_btn;
    private Button setting_polygon_btn;
    private Button setting_sure_btn;
    private Button setting_cancel_btn;
    private Button delete_rang_btn;
    private Button rang_page_top;
    private Button rang_page_next;
    private TextView sure_save_btn;

    /**
     * Intent extra sent with the apply-mode requests; the hiring-mode requests never use it.
     */
    private String apply_id;

    /**
     * JSON text of the draft shape, built by setAttendRang: an object with lat, lng and radius for
     * a circle, or an array of four lat/lng objects for a polygon.
     */
    private String attend_area = "";

    /**
     * Last successful location fix; it stays null until the first one, and while it is null both
     * draft buttons only show a toast.
     */
    private AMapLocation amapLocation;

    /**
     * Only the first successful fix moves the camera and records the city, so later fixes every
     * INTERVAL don't pull the map away from where the user panned it.
     */
    private boolean isfirst = true;

    /**
     * Last reply whose "state" was "true"; handler parses its "data" array, and replies with any
     * other state leave it unchanged.
     */
    private JSONObject AttendRuleResult = new JSONObject();

    /**
     * One entry per saved rule, in server order; its indexes drive the previous/next buttons and
     * the counter text.
     */
    private ArrayList<RangCircleRuleData> AttendRuleList = new ArrayList<>();

    /**
     * Draft circle handles: the circle's centre follows circleCenter and its radius is the
     * distance from circleCenter to circleSide.
     */
    Marker circleCenter;
    Marker circleSide;
    /**
     * Starting radius of a new draft circle, in metres, as AMap circles use.
     */
    double circleRadius = 200;
    Circle circleRang = null;

    /**
     * Corners of the draft polygon, always read in the order 1 to 4 when the outline is rebuilt,
     * so that order keeps the shape from crossing itself.
     */
    Marker PolygonControl1;
    Marker PolygonControl2;
    Marker PolygonControl3;
    Marker PolygonControl4;
    Polygon polygon = null;

    /**
     * The draft buttons set it to 1 or 2, and that value is uploaded as "type"; setAttendRang
     * builds attend_area only for those two values.
     */
    private int RangType = -1;//圆-1，多边形-2

    /**
     * Selects the Hiring endpoints when true and the Apply endpoints otherwise; rule_id holds "0"
     * while no hiring rule exists and is sent back to the caller in finish.
     */
    private boolean is_hiring = false;
    private String rule_id = "";

    /**
     * Starts as the first location fix and is then overwritten with the camera target after each
     * camera move, so new drafts appear at the centre of the current view.
     */
    private LatLng myLocation;

    /**
     * City of the first fix, passed to the city picker as its preselected name.
     */
    private String chooseCityName = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (666 == requestCode && -1 == resultCode && data != null) {
            String cityName = data.getStringExtra("city_name");
            if (!cityName.isEmpty()) {
                //按城市名搜索，移动地图到第一个结果
                PoiSearch.Query query = new PoiSearch.Query(cityName, "");
                // Only the first hit of the first page is used to position the map.
                query.setPageSize(10);
                query.setPageNum(1);
                PoiSearch poiSearch = new PoiSearch(activity, query);
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int rCode) {
                        if (poiResult != null) {
                            ArrayList<PoiItem> pois = poiResult.getPois();
                            if (pois != null && pois.size() > 0) {
                                LatLonPoint point = pois.get(0).getLatLonPoint();
                                // The camera is moved through runOnUiThread so the map is touched
                                // on the UI thread whatever thread delivers the search result.
                                ActivityAttendSetting.this.activity.runOnUiThread(() -> {
                                    // Zoom and centre are applied as two separate camera updates,
                                    // zoom to 15 first and then the recentring.
                                    mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(15));

                                    CameraUpdate update = CameraUpdateFactory.changeLatLng(new LatLng(
                                            point.getLatitude(),
                                            point.getLongitude()
                                    ));

                                    mapView.getMap().moveCamera(update);
                                });
                            } else {
                                ActivityAttendSetting.this.activity.runOnUiThread(() -> {
                                    Toast.makeText(ActivityAttendSetting.this.activity, "操作失败(103)！", Toast.LENGTH_SHORT).show();
                                });
                            }
                        } else {
                            ActivityAttendSetting.this.activity.runOnUiThread(() -> {
                                Toast.makeText(ActivityAttendSetting.this.activity, "操作失败(102)！", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

                    }
                });
                poiSearch.searchPOIAsyn();
            } else {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "操作失败(101)！", Toast.LENGTH_SHORT).show();
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map lifecycle is forwarded to AMapHelp so the MapView pauses, resumes and is
        // released together with the activity.
        amaphelp.onDestroy(mapView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        amaphelp.onResume(mapView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        amaphelp.onPause(mapView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView adds content, so this runs
        // first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_attend_setting);

        apply_id = getIntent().getStringExtra("apply_id");
        is_hiring = getIntent().getBooleanExtra("hiring", false);
        rule_id = getIntent().getStringExtra("rule_id");
        // A missing rule_id becomes "0", which InitData reads as "no hiring rule yet": it then
        // shows a toast and sends no request.
        if (rule_id == null) {
            rule_id = "0";
        }

        FindId(savedInstanceState);

    }

    /**
     * Binds the views, configures and starts AMapHelp, registers the camera, click and drag
     * listeners and the button handlers, and finally loads the saved rules through InitData.
     */
    private void FindId(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.attend_setting_map);

        setting_setbtn_lay = (LinearLayout) findViewById(R.id.setting_setbtn_lay);

        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);

        change_city = (Button) findViewById(R.id.change_city);

        rang_page_tv = (TextView) findViewById(R.id.rang_page_tv);
        setting_circle_btn = (Button) findViewById(R.id.setting_circle_btn);
        setting_polygon_btn = (Button) findViewById(R.id.setting_polygon_btn);
        setting_sure_btn = (Button) findViewById(R.id.setting_sure_btn);
        setting_cancel_btn = (Button) findViewById(R.id.setting_cancel_btn);
        delete_rang_btn = (Button) findViewById(R.id.delete_rang_btn);
        rang_page_top = (Button) findViewById(R.id.rang_page_top);
        rang_page_next = (Button) findViewById(R.id.rang_page_next);
        sure_save_btn = (TextView) findViewById(R.id.sure_save_btn);

        // Both stay hidden until a rule is selected or a draft is started.
        delete_rang_btn.setVisibility(View.GONE);
        setting_setbtn_lay.setVisibility(View.GONE);

        amaphelp = new AMapHelp(activity);
        amaphelp.INTERVAL = 10000L;//多久定位一次
        amaphelp.NOM_BTN = false;
        // The AMapHelp fields are set before initMapInfo so they apply when the map is set up.
        amaphelp.NOM_LEVEL = 12;
        amaphelp.initMapInfo(mapView);
        amaphelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation location) {
                // An AMapLocation error code of 0 marks a usable fix; failed fixes only show a
                // toast, and only until the first success.
                if (location != null && location.getErrorCode() == 0) {
                    amapLocation = location;
                    if (isfirst) {
                        ActivityAttendSetting.this.myLocation = new LatLng(
                                location.getLatitude(),
                                location.getLongitude()
                        );
                        // Centre first, then zoom 15, giving the same view as the city search
                        // uses.
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                location.getLatitude(),
                                location.getLongitude()
                        )));
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                        isfirst = false;

                        ActivityAttendSetting.this.chooseCityName = location.getCity();
                    }
                } else {
                    if (isfirst) {
                        ActivityAttendSetting.this.activity.runOnUiThread(() -> Toast.makeText(ActivityAttendSetting.this.activity, "定位失败，请稍等", Toast.LENGTH_SHORT).show());
                    }
                }
            }

            @Override
            public void ClickMark(Marker marker) {

            }
        });

        // Any camera movement hides the delete button, and the target of the finished move becomes
        // myLocation, the anchor for new drafts.
        amaphelp.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                delete_rang_btn.setVisibility(View.GONE);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                myLocation = cameraPosition.target;
            }
        });

        // MapView must receive the saved state in onCreate before it renders.
        mapView.onCreate(savedInstanceState);
        amaphelp.aMap.setOnMapClickListener(mapClick);
        //添加拖拽监听
        amaphelp.aMap.setOnMarkerDragListener(mapMarkDragClick);

        onListener();

        InitData();
    }

    /**
     * A tap clears every selection and then selects only the first rule whose shape contains the
     * point; type "1" is tested as a circle and anything else as a polygon. A tap outside all
     * rules leaves nothing selected, so the previous/next buttons do nothing until a rule is
     * selected again.
     */
    AMap.OnMapClickListener mapClick = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {

            for (int i = 0; i < AttendRuleList.size(); i++) {
                AttendRuleList.get(i).isclick = false;
            }

            for (int i = 0; i < AttendRuleList.size(); i++) {
                if ("1".equals(AttendRuleList.get(i).AttendRuleList.get("type"))) {
                    if (AMapHelp.ptInRange(AttendRuleList.get(i).circle, latLng)) {
                        AttendRuleList.get(i).isclick = true;
                        break;
                    }
                } else {
                    if (AMapHelp.ptInPolygon(latLng, AttendRuleList.get(i).polygon.getPoints())) {
                        AttendRuleList.get(i).isclick = true;
                        break;
                    }
                }
            }

            // The delete button ends up visible only when the tap hit a rule.
            delete_rang_btn.setVisibility(View.GONE);
            for (int i = 0; i < AttendRuleList.size(); i++) {
                if (AttendRuleList.get(i).isclick) {
                    Log.i("", "点击了范围内");
                    delete_rang_btn.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Only onMarkerDrag reshapes the draft, and it does so on every move so the shape follows the
     * finger; the start and end callbacks only log.
     */
    AMap.OnMarkerDragListener mapMarkDragClick = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDrag(Marker marker) {
            Log.i("YoYoWork", "onMarkerDrag");

            //圆要素
            if (marker.equals(circleCenter) || marker.equals(circleSide)) {
                // Dragging the centre marker does not move the side marker, so the radius changes
                // as well: with the side 200 m north, moving the centre 100 m toward it gives a
                // radius of about 100 m.
                circleRang.setCenter(circleCenter.getPosition());
                circleRang.setRadius(AMapUtils.calculateLineDistance(
                        circleCenter.getPosition(),
                        circleSide.getPosition()
                ));

                //多边形要素
            } else if (marker.equals(PolygonControl1) || marker.equals(PolygonControl2) || marker.equals(PolygonControl3) || marker.equals(PolygonControl4)) {
                // The outline is rebuilt from all four markers in their fixed order, whichever one
                // moved.
                List<LatLng> points = new ArrayList<LatLng>();
                points.add(PolygonControl1.getPosition());
                points.add(PolygonControl2.getPosition());
                points.add(PolygonControl3.getPosition());
                points.add(PolygonControl4.getPosition());
                polygon.setPoints(points);
            }
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            Log.i("YoYoWork", "onMarkerDragEnd");
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            Log.i("YoYoWork", "onMarkerDragStart");
        }

    };

    /**
     * Wires the buttons. The previous/next buttons act only when some rule is selected, and the
     * draft buttons act only after a location fix.
     */
    private void onListener() {

        // Opens the city picker with request code 666; onActivityResult handles the returned
        // "city_name".
        change_city.setOnClickListener(view -> {
            Intent intent = new Intent(activity, ActivityChooseCity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fromPage", "other");
            bundle.putString("city_id", "");
            bundle.putString("city_name", chooseCityName);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 666);
        });
        
        // Save only closes the page, because each shape is uploaded as soon as it is confirmed;
        // finish still returns rule_id in hiring mode.
        sure_save_btn.setOnClickListener(view -> {
            finish();
        });

        // Moves the selection from entry i to i-1 and centres the camera on the circle centre, or
        // on the corner average for a polygon; the first entry is left alone. The counter shows i
        // because the new 1-based position is (i-1)+1: with index 2 of 5 selected, index 1 becomes
        // selected and the text reads "2/5".
        rang_page_top.setOnClickListener(view -> {
            for (int i = 0; i < AttendRuleList.size(); i++) {
                if (AttendRuleList.get(i).isclick && i != 0) {
                    AttendRuleList.get(i).isclick = false;
                    AttendRuleList.get(i - 1).isclick = true;
                    if ("1".equals(AttendRuleList.get(i - 1).AttendRuleList.get("type"))) {
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lat")),
                                Double.valueOf(AttendRuleList.get(i - 1).AttendRuleList.get("lng"))
                        )));
                    } else {
                        List<LatLng> points = new ArrayList<LatLng>();
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lat1")),
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lng1"))));
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lat2")),
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lng2"))));
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lat3")),
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lng3"))));
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lat4")),
                                Double.parseDouble(AttendRuleList.get(i - 1).AttendRuleList.get("lng4"))));
                        // The camera goes to the average of the four corners; for the square drawn
                        // by the polygon button, corners at ±0.003 around (30, 120) average back
                        // to exactly (30, 120).
                        double moveLat = 0;
                        double moveLng = 0;
                        for (int j = 0; j < points.size(); j++) {
                            moveLat += points.get(j).latitude;
                            moveLng += points.get(j).longitude;
                        }
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(moveLat / 4, moveLng / 4)));
                    }
                    if (AttendRuleList.size() > 0) {
                        rang_page_tv.setText(i + "/" + AttendRuleList.size());
                    } else {
                        rang_page_tv.setText("0/0");
                    }
                    break;
                }
            }
        });

        // Moves the selection from entry i to i+1, and the last entry is left alone; the counter
        // shows i+2, the 1-based position of i+1, so index 0 of 3 becomes "2/3".
        rang_page_next.setOnClickListener(view -> {
            for (int i = 0; i < AttendRuleList.size(); i++) {
                if (AttendRuleList.get(i).isclick && i != AttendRuleList.size() - 1) {
                    AttendRuleList.get(i).isclick = false;
                    AttendRuleList.get(i + 1).isclick = true;
                    if ("1".equals(AttendRuleList.get(i + 1).AttendRuleList.get("type"))) {
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lat")),
                                Double.valueOf(AttendRuleList.get(i + 1).AttendRuleList.get("lng"))
                        )));
                    } else {
                        List<LatLng> points = new ArrayList<LatLng>();
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lat1")),
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lng1"))));
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lat2")),
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lng2"))));
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lat3")),
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lng3"))));
                        points.add(new LatLng(
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lat4")),
                                Double.parseDouble(AttendRuleList.get(i + 1).AttendRuleList.get("lng4"))));
                        double moveLat = 0;
                        double moveLng = 0;
                        for (int j = 0; j < points.size(); j++) {
                            moveLat += points.get(j).latitude;
                            moveLng += points.get(j).longitude;
                        }
                        amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(moveLat / 4, moveLng / 4)));
                    }
                    if (AttendRuleList.size() > 0) {
                        rang_page_tv.setText((i + 2) + "/" + AttendRuleList.size());
                    } else {
                        rang_page_tv.setText("0/0");
                    }
                    break;
                }
            }
        });

        // Sends a delete for each selected entry, of which mapClick leaves at most one; in apply
        // mode deleteAttendRule sends nothing.
        delete_rang_btn.setOnClickListener(view -> {
            for (int i = 0; i < AttendRuleList.size(); i++) {
                if (AttendRuleList.get(i).isclick) {
                    deleteAttendRule(AttendRuleList.get(i).AttendRuleList.get("id"));
                }
            }
        });

        setting_sure_btn.setOnClickListener(view -> {
            setAttendRang();
        });

        // Removes only the draft shape and its markers; saved rules stay on the map because they
        // are tracked in AttendRuleList, not in these fields.
        setting_cancel_btn.setOnClickListener(view -> {
            //取消所有多边形
            clearAllpolygon();
            setting_setbtn_lay.setVisibility(View.GONE);
        });

        setting_circle_btn.setOnClickListener(view -> {
            delete_rang_btn.setVisibility(View.GONE);
            if (amapLocation == null) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "定位失败，请稍等", Toast.LENGTH_SHORT).show();
                });
            } else {
                // Type 1 is set before the draft is drawn so that setAttendRang later serialises
                // it as a circle.
                this.RangType = 1;
                // Any earlier draft, circle or polygon, is removed so only one draft exists at a
                // time.
                clearAllpolygon();
                setting_setbtn_lay.setVisibility(View.VISIBLE);

                LatLng center = myLocation;
                circleRang = amaphelp.aMap.addCircle(AMapHelp.createCircle(center, circleRadius));

                circleCenter = amaphelp.aMap.addMarker(new MarkerOptions().position(center));
                // The side marker goes circleRadius / 111110 degrees north of the centre: 200 /
                // 111110 ≈ 0.0018 degrees, about matching the drawn radius so the first drag
                // doesn't make the circle jump.
                circleSide = amaphelp.aMap.addMarker(new MarkerOptions().position(new LatLng(center.latitude + (circleRadius / 111110), center.longitude)));
                circleCenter.setDraggable(true);
                circleSide.setDraggable(true);
            }
        });

        setting_polygon_btn.setOnClickListener(view -> {
            delete_rang_btn.setVisibility(View.GONE);
            if (amapLocation == null) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "定位失败，请稍等", Toast.LENGTH_SHORT).show();
                });
            } else {
                this.RangType = 2;
                clearAllpolygon();
                setting_setbtn_lay.setVisibility(View.VISIBLE);

                List<LatLng> points = new ArrayList<LatLng>();
                // A square of ±0.003 degrees around the view centre, with corners in the order
                // south-west, north-west, north-east, south-east; the markers are created in that
                // same order, so rebuilding from them keeps a simple outline.
                points.add(new LatLng(myLocation.latitude - 0.003, myLocation.longitude - 0.003));
                points.add(new LatLng(myLocation.latitude + 0.003, myLocation.longitude - 0.003));
                points.add(new LatLng(myLocation.latitude + 0.003, myLocation.longitude + 0.003));
                points.add(new LatLng(myLocation.latitude - 0.003, myLocation.longitude + 0.003));

                PolygonControl1 = amaphelp.aMap.addMarker(new MarkerOptions().position(points.get(0)));
                PolygonControl1.setDraggable(true);
                PolygonControl2 = amaphelp.aMap.addMarker(new MarkerOptions().position(points.get(1)));
                PolygonControl2.setDraggable(true);
                PolygonControl3 = amaphelp.aMap.addMarker(new MarkerOptions().position(points.get(2)));
                PolygonControl3.setDraggable(true);
                PolygonControl4 = amaphelp.aMap.addMarker(new MarkerOptions().position(points.get(3)));
                PolygonControl4.setDraggable(true);

                polygon = amaphelp.aMap.addPolygon(AMapHelp.createPolygon(points));
            }
        });

        close_this_page.setOnClickListener(view -> {
            try {
                finish();
                // The exit animation is set right after finish so it applies to this transition.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);//点击按钮切换页面缩放效果
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Loads the saved rules: hiring mode posts GetHiringAttendRule by rule_id, apply mode posts
     * GetApplyAttendRule by apply_id, each with token and device id in a JSON object encrypted
     * with DESHelp.enCodeECB. Hiring mode with rule_id "0" only shows a toast and sends no
     * UPDATE_PAGE, so the map keeps whatever it shows.
     */
    private void InitData() {
        if (is_hiring) {
            //雇佣
            if (!rule_id.equals("0")) {
                String httpParams = "";
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("token", LTYApplication.userToken);
                    jo.put("deviceid", LTYApplication.userData.getDevice_id());
                    jo.put("rule_id", rule_id);
                    httpParams = jo.toString();
                    httpParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, httpParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetHiringAttendRule", httpParams, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject httpResult) {
                        // On a failed reply AttendRuleResult keeps its previous value, yet
                        // UPDATE_PAGE is still sent, so the map is redrawn from the last
                        // successful reply.
                        if (httpResult.optString("state").equals("true")) {
                            AttendRuleResult = httpResult;
                        } else {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, httpResult.optString("message"), Toast.LENGTH_SHORT).show();
                            });
                        }
                        // Drawing is handed to handler instead of being done in this callback, so
                        // it runs on the handler's thread.
                        handler.sendEmptyMessage(UPDATE_PAGE);
                    }

                    @Override
                    public void httpProgress(int p) {

                    }
                });
            } else {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "请设置考勤范围", Toast.LENGTH_SHORT).show();
                });
            }
        } else {
            //求职
            String httpParams = "";
            try {
                JSONObject jo = new JSONObject();
                jo.put("token", LTYApplication.userToken);
                jo.put("deviceid", LTYApplication.userData.getDevice_id());
                jo.put("apply_id", apply_id);
                httpParams = jo.toString();
                httpParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, httpParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetApplyAttendRule", httpParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject httpResult) {
                    if (httpResult.optString("state").equals("true")) {
                        AttendRuleResult = httpResult;
                    } else {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, httpResult.optString("message"), Toast.LENGTH_SHORT).show();
                        });
                    }
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }

                @Override
                public void httpProgress(int p) {

                }
            });
        }
    }

    /**
     * Deletes one hiring rule by its server id. On success it empties AttendRuleResult, resets
     * rule_id to "0" and reruns InitData, which with "0" sends no request; the UPDATE_PAGE sent
     * afterwards then redraws from the emptied result.
     */
    private void deleteAttendRule(String id) {
        //雇佣
        if (is_hiring) {
            String httpParams = "";
            try {
                JSONObject jo = new JSONObject();
                jo.put("token", LTYApplication.userToken);
                jo.put("deviceid", LTYApplication.userData.getDevice_id());
                jo.put("id", id);
                httpParams = jo.toString();
                httpParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, httpParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "DeleteHiringAttendRule", httpParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject httpResult) {
                    Log.e("", "DeleteHiringAttendRule:" + httpResult.toString());
                    if (httpResult.optString("state").equals("true")) {
                        AttendRuleResult = new JSONObject();
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "删除考勤范围成功", Toast.LENGTH_SHORT).show();
                        });
                        rule_id = "0";
                        // Clearing drafts and reloading touch the map, so they are posted to the
                        // UI thread.
                        runOnUiThread(() -> {
                            clearAllpolygon();
                            InitData();
                        });
                        handler.sendEmptyMessage(UPDATE_PAGE);
                    } else {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "操作失败：" + httpResult.optString("message"), Toast.LENGTH_SHORT).show();
                        });
                    }
                }

                @Override
                public void httpProgress(int p) {

                }
            });
        }
    }

    /**
     * Uploads the current draft. It returns early when there is no draft circle or polygon; hiring
     * mode posts SetHiringAttendRule and keeps the returned "data" as the new rule_id, and apply
     * mode posts SetApplyAttendRule with apply_id. Both reload the rules afterwards.
     */
    private void setAttendRang() {
        if (circleRang == null && polygon == null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "请您先设定一个范围", Toast.LENGTH_SHORT).show());
            return;
        }

        try {
            if (RangType == 1) {
                //圆
                JSONObject mj = new JSONObject();
                // Example result: {"lat":30.0,"lng":120.0,"radius":200.0}, with the radius being
                // the last dragged distance.
                mj.put("lat", circleRang.getCenter().latitude);
                mj.put("lng", circleRang.getCenter().longitude);
                mj.put("radius", circleRang.getRadius());
                attend_area = mj.toString();
            } else if (RangType == 2) {
                //多边形
                JSONArray ja = new JSONArray();
                // Exactly the first four points are sent, in control-marker order; handler reads
                // them back as lat1..lng4.
                for (int i = 0; i < 4; i++) {
                    JSONObject mj = new JSONObject();
                    mj.put("lat", polygon.getPoints().get(i).latitude);
                    mj.put("lng", polygon.getPoints().get(i).longitude);
                    ja.put(mj);
                }
                attend_area = ja.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (is_hiring) {
            String httpParams = "";
            try {
                JSONObject jo = new JSONObject();
                jo.put("token", LTYApplication.userToken);
                jo.put("deviceid", LTYApplication.userData.getDevice_id());
                jo.put("attend_pos", "工作考勤打卡设置");
                jo.put("type", RangType);
                jo.put("attend_area", attend_area);
                httpParams = jo.toString();
                httpParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, httpParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SetHiringAttendRule", httpParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject httpResult) {
                    Log.e("", "SetHiringAttendRule:" + httpResult.toString());
                    if (httpResult.optString("state").equals("true")) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "设置打卡范围成功!", Toast.LENGTH_SHORT).show();
                        });
                        // The returned id becomes rule_id, so the InitData below fetches the rule
                        // just saved, and finish returns it to the caller.
                        rule_id = httpResult.optString("data");
                        runOnUiThread(() -> {
                            clearAllpolygon();
                            InitData();
                        });
                    } else {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "操作失败：" + httpResult.optString("message"), Toast.LENGTH_SHORT).show();
                        });
                    }
                }

                @Override
                public void httpProgress(int p) {

                }
            });
        } else {
            String httpParams = "";
            try {
                JSONObject jo = new JSONObject();
                jo.put("token", LTYApplication.userToken);
                jo.put("deviceid", LTYApplication.userData.getDevice_id());
                jo.put("apply_id", apply_id);
                jo.put("attend_pos", "打卡范围");
                jo.put("type", RangType);
                jo.put("attend_area", attend_area);
                httpParams = jo.toString();
                httpParams = DESHelp.enCodeECB(LTYApplication.bDes_Key, httpParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "SetApplyAttendRule", httpParams, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject httpResult) {
                    if (httpResult.optString("state").equals("true")) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "设置打卡范围成功!", Toast.LENGTH_SHORT).show();
                        });
                        clearAllpolygon();
                        InitData();
                    } else {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "操作失败：" + httpResult.optString("message"), Toast.LENGTH_SHORT).show();
                        });
                    }
                    InitData();
                }

                @Override
                public void httpProgress(int p) {

                }
            });
        }
    }

    /**
     * One saved rule: the shape drawn for it (circle for type "1", otherwise polygon, the other
     * left null), its parsed fields as strings (type, id, and either lat/lng/radius or
     * lat1..lng4), and whether it is selected. The inner map shares its name with the outer list.
     */
    class RangCircleRuleData {
        public Circle circle;
        public Polygon polygon;
        public HashMap<String, String> AttendRuleList = new HashMap<>();
        public boolean isclick = false;
    }

    //把所有多边形取消
    private void clearAllpolygon() {
        try {
            if (circleRang != null) {
                circleRang.remove();
                circleRang = null;
            }
            if (polygon != null) {
                polygon.remove();
                polygon = null;
            }
            if (circleCenter != null) {
                circleCenter.remove();
            }
            if (circleSide != null) {
                circleSide.remove();
            }
            if (PolygonControl1 != null) {
                PolygonControl1.remove();
            }
            if (PolygonControl2 != null) {
                PolygonControl2.remove();
            }
            if (PolygonControl3 != null) {
                PolygonControl3.remove();
            }
            if (PolygonControl4 != null) {
                PolygonControl4.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's Looper and all redrawing runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_PAGE) {
                try {
                    // The rebuild starts by hiding both bars and removing any draft, so a fresh
                    // list never sits beside a stale draft.
                    setting_setbtn_lay.setVisibility(View.GONE);
                    delete_rang_btn.setVisibility(View.GONE);
                    //取消所有多边形
                    clearAllpolygon();
                    // The old rule shapes are removed one by one, each in its own try, so one
                    // missing shape doesn't stop the rest.
                    for (int i = 0; i < AttendRuleList.size(); i++) {
                        try {
                            if ("1".equals(AttendRuleList.get(i).AttendRuleList.get("type"))) {
                                AttendRuleList.get(i).circle.remove();
                            } else {
                                AttendRuleList.get(i).polygon.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    JSONObject resultAll = AttendRuleResult;
                    String Result = resultAll.optString("data");
                    // If AttendRuleResult has no "data" array, as after a delete, resultList is
                    // null; the loop below then throws and the outer catch ends the rebuild with
                    // the old shapes already removed and the counter unchanged.
                    JSONArray resultList = resultAll.optJSONArray("data");
                    AttendRuleList = new ArrayList<>();
                    for (int i = 0; i < resultList.length(); i++) {
                        // Entries whose attend_area text is 10 characters or less, such as "" or
                        // "[]", are skipped and get no list entry.
                        if (resultList.optJSONObject(i).optString("attend_area").length() > 10) {
                            if (resultList.optJSONObject(i).optString("type").equals("1")) {
                                //圆
                                JSONObject item = new JSONObject(resultList.optJSONObject(i).optString("attend_area"));
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("type", "1");
                                hashMap.put("lat", item.optString("lat"));
                                hashMap.put("lng", item.optString("lng"));
                                hashMap.put("radius", item.optString("radius"));
                                hashMap.put("id", resultList.optJSONObject(i).optString("id"));
                                RangCircleRuleData rangCircleRuleData = new RangCircleRuleData();
                                rangCircleRuleData.AttendRuleList = hashMap;
                                AttendRuleList.add(rangCircleRuleData);
                            } else {
                                //多边形
                                JSONArray item = new JSONArray(resultList.optJSONObject(i).optString("attend_area"));
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("type", "2");
                                hashMap.put("lat1", item.optJSONObject(0).optString("lat"));
                                hashMap.put("lng1", item.optJSONObject(0).optString("lng"));
                                hashMap.put("lat2", item.optJSONObject(1).optString("lat"));
                                hashMap.put("lng2", item.optJSONObject(1).optString("lng"));
                                hashMap.put("lat3", item.optJSONObject(2).optString("lat"));
                                hashMap.put("lng3", item.optJSONObject(2).optString("lng"));
                                hashMap.put("lat4", item.optJSONObject(3).optString("lat"));
                                hashMap.put("lng4", item.optJSONObject(3).optString("lng"));
                                hashMap.put("id", resultList.optJSONObject(i).optString("id"));
                                RangCircleRuleData rangCircleRuleData = new RangCircleRuleData();
                                rangCircleRuleData.AttendRuleList = hashMap;
                                AttendRuleList.add(rangCircleRuleData);
                            }
                        }
                    }

                    //只选中第一个范围
                    boolean istouch = true;
                    for (int i = 0; i < AttendRuleList.size(); i++) {
                        AttendRuleList.get(i).isclick = false;
                        //圆形
                        if ("1".equals(AttendRuleList.get(i).AttendRuleList.get("type"))) {
                            LatLng latLng = new LatLng(
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lat")),
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lng")));

                            // The added circle is stored on the entry so mapClick can test taps
                            // against it and the next rebuild can remove it.
                            AttendRuleList.get(i).circle = amaphelp.aMap.addCircle(AMapHelp.createCircle(
                                    latLng,
                                    Double.valueOf(AttendRuleList.get(i).AttendRuleList.get("radius"))
                            ));

                            if (istouch) {
                                rang_page_tv.setText((i + 1) + "/" + AttendRuleList.size());
                                AttendRuleList.get(i).isclick = true;
                                amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                        Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lat")),
                                        Double.valueOf(AttendRuleList.get(i).AttendRuleList.get("lng"))
                                )));
                            }
                            //多边形
                        } else {
                            List<LatLng> points = new ArrayList<LatLng>();
                            points.add(new LatLng(
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lat1")),
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lng1"))));
                            points.add(new LatLng(
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lat2")),
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lng2"))));
                            points.add(new LatLng(
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lat3")),
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lng3"))));
                            points.add(new LatLng(
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lat4")),
                                    Double.parseDouble(AttendRuleList.get(i).AttendRuleList.get("lng4"))));

                            // The added polygon is stored on the entry for the same tap test and
                            // removal.
                            AttendRuleList.get(i).polygon = amaphelp.aMap.addPolygon(AMapHelp.createPolygon(points));

                            if (istouch) {
                                rang_page_tv.setText((i + 1) + "/" + AttendRuleList.size());
                                AttendRuleList.get(i).isclick = true;
                                double moveLat = 0;
                                double moveLng = 0;
                                for (int j = 0; j < points.size(); j++) {
                                    moveLat += points.get(j).latitude;
                                    moveLng += points.get(j).longitude;
                                }
                                amaphelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(moveLat / 4, moveLng / 4)));
                            }
                        }
                        istouch = false;
                    }

                    // With no rules the counter reads "0/0", since no pass of the loop set it.
                    if (AttendRuleList.size() == 0) {
                        rang_page_tv.setText("0/0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page with the same animation as the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every exit path, whether back key, close or save, comes through here; only in hiring mode is
     * rule_id returned, under result code 934, so the caller learns about a rule created or
     * deleted on this page.
     */
    @Override
    public void finish() {
        if (is_hiring) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("rule_id", rule_id);
            intent.putExtras(bundle);
            setResult(934, intent);
        }
        super.finish();
    }

}
