/*
 * Lets the user pick a place on a map and returns it to the calling screen as names, coordinates
 * and region ids. The first location fix, the "my location" button, a city picked on another
 * screen and every camera stop all set a center point (nowLatLon). Each then calls changeType,
 * which runs a nearby POI search of the chosen category around that center and refills list_data.
 * Tapping a row sets choose_dot and moves the marker. The confirm button reads
 * list_data[choose_dot], looks up ids in LTYApplication.YOYOAreaDict and finishes with result code
 * 112.
 */
package com.evvinex.youyouwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.SearchLocationAdapter;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChooseLocationActivity extends BaseActivity {
    private Button show_my_location, change_city;
    private RelativeLayout choose_location_btn;
    private LinearLayout close_this_page;

    private MapView choose_location_map;
    private AMapLocation aMapLocation;
    private Context context;
    private ListView search_location_list;
    private SearchLocationAdapter adapter;
    private LinearLayout search_type_lay1, search_type_lay2, search_type_lay3, search_type_lay4;
    private TextView search_type_tv1, search_type_tv2, search_type_tv3, search_type_tv4;
    private View search_type_iv1, search_type_iv2, search_type_iv3, search_type_iv4;
    /**
     * Selected search tab, 1 to 4; changeType maps it to a query string and highlights the
     * matching tab, and the tab listeners only change it when nowLatLon is set.
     */
    private int choose_type = 1;

    /**
     * One map of strings per list row (title, names, lat/lng as text, empty id fields); it is
     * replaced, not cleared, on each search, so code reads the field fresh each time.
     */
    private ArrayList<HashMap<String, String>> list_data = new ArrayList<>();

    /**
     * Center of the most recent search; null until the first fix, a "my location" tap or a camera
     * stop, and the tab listeners do nothing while it is null.
     */
    private LatLng nowLatLon = null;
    /**
     * "-1" until a real address or the map-center label is stored; tab 1 refuses to search while
     * it still holds "-1".
     */
    private String myAddress = "-1";
    /**
     * Index into list_data of the row that confirm and change-city read; every finished search
     * resets it to 0, the synthetic "current position" row.
     */
    private int choose_dot = 0;
    private LatLng chooseLatlon = null;
    /**
     * Cleared after the first successful fix is handled, so later periodic fixes only refresh
     * aMapLocation.
     */
    private boolean isFirst = true;

    private final int SHOW_TOAST = 159;
    /**
     * Handler() binds to the looper of the thread that builds the activity, so the toast is shown
     * on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        // Shows the text stored under the "data" key of the message's bundle; any
                        // failure is only printed, not rethrown.
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it stays ahead of the layout
        // inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue, false);
        super.onCreate(savedInstanceState);
        // context must be set before FindId, which hands it to AMapHelp and the adapter.
        context = this;
        setContentView(R.layout.activity_chooselocation);
        FindId();
        // The MapView gets onCreate after FindId has looked it up; the later lifecycle callbacks
        // forward to it through aMapHelp.
        choose_location_map.onCreate(savedInstanceState);
    }


    private AMapHelp aMapHelp;

    /**
     * Looks up views, sets up the map helper, the list adapter, location updates and the camera
     * listener, then wires the buttons through onListener.
     */
    private void FindId() {
        show_my_location = findViewById(R.id.show_my_location);
        choose_location_btn = findViewById(R.id.choose_location_btn);
        close_this_page = findViewById(R.id.close_this_page);

        choose_location_map = findViewById(R.id.choose_location_map);
        search_location_list = findViewById(R.id.search_location_list);
        search_type_lay1 = findViewById(R.id.search_type_lay1);
        search_type_lay2 = findViewById(R.id.search_type_lay2);
        search_type_lay3 = findViewById(R.id.search_type_lay3);
        search_type_lay4 = findViewById(R.id.search_type_lay4);
        search_type_tv1 = findViewById(R.id.search_type_tv1);
        search_type_tv2 = findViewById(R.id.search_type_tv2);
        search_type_tv3 = findViewById(R.id.search_type_tv3);
        search_type_tv4 = findViewById(R.id.search_type_tv4);

        change_city = findViewById(R.id.change_city);

        search_type_iv1 = findViewById(R.id.search_type_iv1);
        search_type_iv2 = findViewById(R.id.search_type_iv2);
        search_type_iv3 = findViewById(R.id.search_type_iv3);
        search_type_iv4 = findViewById(R.id.search_type_iv4);

        aMapHelp = new AMapHelp(context);
        aMapHelp.INTERVAL = 90000;//90秒更新一次地址
        // NOM_BTN is set before initMapInfo so the helper sees it when it builds the map.
        aMapHelp.NOM_BTN = false;
        aMapHelp.initMapInfo(choose_location_map);
        // Row click: the row's lat/lng strings are parsed back to doubles and the single marker is
        // redrawn there; the camera does not move, so no new search starts and the list keeps its
        // rows.
        adapter = new SearchLocationAdapter(context, list_data, (position, title) -> {
            choose_dot = position;
            chooseLatlon = new LatLng(Double.parseDouble(list_data.get(position).get("lat")), Double.parseDouble(list_data.get(position).get("lng")));
            View mark_icon_view = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);
            // Clearing first keeps at most one marker on the map at a time.
            aMapHelp.clearMapMarker();
            aMapHelp.addMapMarker(context, chooseLatlon, mark_icon_view, true);
        });

        search_location_list.setAdapter(adapter);
        aMapHelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation location) {
                if (null != location) {
                    if (location.getErrorCode() == 0) {
                        aMapLocation = location;
                        Log.i("YoYoWork", "定位成功！" + location.getLatitude() + ":" + location.getLongitude());
                        // The camera, list and marker follow only the first fix; later fixes,
                        // which come every 90 seconds, don't move the map and so don't wipe
                        // out a place the user has picked.
                        if (isFirst) {
                            //改变地图中心点
                            aMapHelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                            aMapHelp.aMap.moveCamera(CameraUpdateFactory.zoomTo(16F));
                            // The first fix fills myAddress with a value other than "-1", which
                            // unlocks tab 1.
                            myAddress = location.getAddress();
                            nowLatLon = new LatLng(location.getLatitude(), location.getLongitude());
                            // Runs the search for the current tab around the fix, filling the list
                            // before the user can confirm.
                            changeType(choose_type, location.getLatitude(), location.getLongitude(), myAddress);
                            View mark_icon_view = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);
                            aMapHelp.clearMapMarker();
                            aMapHelp.addMapMarker(context, nowLatLon, mark_icon_view, true);
                            isFirst = false;
                        }
                    } else {
                        Log.e("YoYoWork", "ErrCode:" + location.getErrorCode() + "errorInfo:" + location.getErrorInfo());
                    }
                }
            }

            @Override
            public void ClickMark(Marker marker) {
            }
        });

        aMapHelp.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Every camera stop re-centers the search on the map center and replaces myAddress
                // with a fixed label, so the list always describes what is under the center.
                myAddress = "当前地图中心位置";
                nowLatLon = cameraPosition.target;
                // Re-running the search resets choose_dot to 0, so a row picked before panning is
                // dropped.
                changeType(choose_type, nowLatLon.latitude, nowLatLon.longitude, "当前地图中心位置");
                View mark_icon_view = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);
                aMapHelp.clearMapMarker();
                aMapHelp.addMapMarker(context, nowLatLon, mark_icon_view, true);
            }
        });
        onListener();
    }

    private void onListener() {
        // Opens the city picker; the chosen city comes back through update_page, not through an
        // activity result.
        change_city.setOnClickListener(v -> {
            // Nothing to read from when no search has returned rows yet, so the tap is ignored.
            if (list_data.isEmpty()) {
                return;
            }
            //切换城市时，要获取当前所在城市的ID和城市名称
            String choose_city_name = list_data.get(choose_dot).get("city_name");
            // Stays "0" when no dictionary name matches the row's city.
            String choose_city_id = "0";
            // Names match when either contains the other, e.g. dictionary "ABC" and row "AB"; the
            // loop does not stop, so the last matching entry's id is the one sent.
            for (int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++) {
                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(list_data.get(choose_dot).get("city_name")) ||
                        list_data.get(choose_dot).get("city_name").contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) ||
                        LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(list_data.get(choose_dot).get("city_name"))) {
                    choose_city_id = LTYApplication.YOYOAreaDict.get(i).get("area_id");
                }
            }
            Intent intent = new Intent(context, ActivityChooseCity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fromPage", "ChooseLocationActivity");
            bundle.putString("city_id", choose_city_id);
            bundle.putString("city_name", choose_city_name);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });

        // Does nothing until a fix has been stored; otherwise it recenters on the last fix and
        // searches there again with its address.
        show_my_location.setOnClickListener(view -> {
            if (aMapLocation == null) {
                return;
            }
            //改变地图中心点
            aMapHelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
            aMapHelp.aMap.moveCamera(CameraUpdateFactory.zoomTo(16F));
            myAddress = aMapLocation.getAddress();
            nowLatLon = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            changeType(choose_type, nowLatLon.latitude, nowLatLon.longitude, myAddress);
            View mark_icon_view = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);
            aMapHelp.clearMapMarker();
            aMapHelp.addMapMarker(context, nowLatLon, mark_icon_view, true);
        });

        search_type_lay1.setOnClickListener(view -> {
            // Tab 1 also needs a real address or the map-center label before it searches.
            if (!myAddress.equals("-1") && nowLatLon != null) {
                choose_type = 1;
                changeType(choose_type, nowLatLon.latitude, nowLatLon.longitude, myAddress);
            }
        });

        search_type_lay2.setOnClickListener(view -> {
            if (nowLatLon == null) {
                return;
            }
            choose_type = 2;
            changeType(choose_type, nowLatLon.latitude, nowLatLon.longitude, myAddress);
        });

        search_type_lay3.setOnClickListener(view -> {
            if (nowLatLon == null) {
                return;
            }
            choose_type = 3;
            changeType(choose_type, nowLatLon.latitude, nowLatLon.longitude, myAddress);
        });

        search_type_lay4.setOnClickListener(view -> {
            if (nowLatLon == null) {
                return;
            }
            choose_type = 4;
            changeType(choose_type, nowLatLon.latitude, nowLatLon.longitude, myAddress);
        });

        // Returns the selected row; with an empty list it shows a toast and stays open instead.
        choose_location_btn.setOnClickListener(view -> {
            if (list_data.size() > 0) {
                Intent data = new Intent();
                data.putExtra("province_name", list_data.get(choose_dot).get("province_name"));
                data.putExtra("city_name", list_data.get(choose_dot).get("city_name"));
                data.putExtra("area_name", list_data.get(choose_dot).get("area_name"));
                data.putExtra("address_name", list_data.get(choose_dot).get("address_name"));
                data.putExtra("lat", list_data.get(choose_dot).get("lat"));
                data.putExtra("lng", list_data.get(choose_dot).get("lng"));

                // Province, city and district ids are matched separately with the same two-way
                // contains test; a level with no match gets no id extra, and for a level with
                // several matches the last one wins.
                for (int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++) {

                    if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(list_data.get(choose_dot).get("province_name")) ||
                            list_data.get(choose_dot).get("province_name").contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) ||
                            LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(list_data.get(choose_dot).get("province_name"))) {
                        data.putExtra("province_id", LTYApplication.YOYOAreaDict.get(i).get("area_id"));
                    }
                    if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(list_data.get(choose_dot).get("city_name")) ||
                            list_data.get(choose_dot).get("city_name").contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) ||
                            LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(list_data.get(choose_dot).get("city_name"))) {
                        data.putExtra("city_id", LTYApplication.YOYOAreaDict.get(i).get("area_id"));
                    }
                    if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(list_data.get(choose_dot).get("area_name")) ||
                            list_data.get(choose_dot).get("area_name").contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) ||
                            LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(list_data.get(choose_dot).get("area_name"))) {
                        data.putExtra("area_id", LTYApplication.YOYOAreaDict.get(i).get("area_id"));
                    }
                }
                // 112 is the result code the caller receives along with the extras above.
                setResult(112, data);
                finish();
            } else {
                // The toast text goes through the handler and is shown by its SHOW_TOAST case.
                handler.sendMessage(ToastHelp.GetHandlerMsg("暂时没有获取到您的位置信息，请稍后", SHOW_TOAST));
            }
        });

        close_this_page.setOnClickListener(view -> finish());
    }

    //选择类型
    private void changeType(int type, double lat, double lon, String address_now) {
        String query = "";

        // All four tabs are first set to the grey look so only the chosen one ends up highlighted.
        search_type_tv1.setTextColor(Color.parseColor("#666666"));
        search_type_iv1.setBackgroundColor(Color.parseColor("#dbdbdb"));

        search_type_tv2.setTextColor(Color.parseColor("#666666"));
        search_type_iv2.setBackgroundColor(Color.parseColor("#dbdbdb"));

        search_type_tv3.setTextColor(Color.parseColor("#666666"));
        search_type_iv3.setBackgroundColor(Color.parseColor("#dbdbdb"));

        search_type_tv4.setTextColor(Color.parseColor("#666666"));
        search_type_iv4.setBackgroundColor(Color.parseColor("#dbdbdb"));

        // Type 1 sends an empty query, the other tabs a category word; a type outside 1 to 4
        // highlights nothing and also searches with an empty query.
        switch (type) {
            case 1:
                search_type_tv1.setTextColor(Color.parseColor("#37a2f2"));
                search_type_iv1.setBackgroundColor(Color.parseColor("#37a2f2"));
                query = "";
                break;
            case 2:
                search_type_tv2.setTextColor(Color.parseColor("#37a2f2"));
                search_type_iv2.setBackgroundColor(Color.parseColor("#37a2f2"));
                query = "写字楼";
                break;
            case 3:
                search_type_tv3.setTextColor(Color.parseColor("#37a2f2"));
                search_type_iv3.setBackgroundColor(Color.parseColor("#37a2f2"));
                query = "小区";
                break;
            case 4:
                search_type_tv4.setTextColor(Color.parseColor("#37a2f2"));
                search_type_iv4.setBackgroundColor(Color.parseColor("#37a2f2"));
                query = "学校";
                break;
        }

        // The 500 and the center are passed to AMapHelp.searchNearby, which delivers results to
        // the listener below.
        aMapHelp.searchNearby(query, new LatLonPoint(lat, lon), 500, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A fresh list is made before any check, so a failed or empty search leaves an
                // empty list in the adapter and confirm shows the toast.
                list_data = new ArrayList<>();
                if (i != AMapException.CODE_AMAP_SUCCESS || poiResult == null || poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
                    choose_dot = 0;
                    adapter.setListData(list_data);
                    return;
                }

                // Row 0 stands for the searched center itself: it takes its coordinates from
                // lat/lon and its region names and title from the first POI; e.g. 3 POIs give 4
                // rows, and choose_dot 0 selects this one.
                HashMap<String, String> data_first = new HashMap<>();
                data_first.put("title", "当前位置");
                data_first.put("province_name", poiResult.getPois().get(0).getProvinceName());
                data_first.put("city_name", poiResult.getPois().get(0).getCityName());
                data_first.put("area_name", poiResult.getPois().get(0).getAdName());
                data_first.put("address_name", poiResult.getPois().get(0).getTitle() + "附近");
                data_first.put("lat", lat + "");
                data_first.put("lng", lon + "");
                // Id fields start empty; confirm fills ids into the result from YOYOAreaDict
                // instead of from these.
                data_first.put("province_id", "");
                data_first.put("city_id", "");
                data_first.put("area_id", "");

                list_data.add(data_first);
                for (int i1 = 0; i1 < poiResult.getPois().size(); i1++) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("title", poiResult.getPois().get(i1).getTitle());
                    data.put("province_name", poiResult.getPois().get(i1).getProvinceName());
                    data.put("city_name", poiResult.getPois().get(i1).getCityName());
                    data.put("area_name", poiResult.getPois().get(i1).getAdName());
                    data.put("address_name", poiResult.getPois().get(i1).getSnippet());
                    // Coordinates are kept as text and parsed back with Double.parseDouble when a
                    // row is tapped.
                    data.put("lat", poiResult.getPois().get(i1).getLatLonPoint().getLatitude() + "");
                    data.put("lng", poiResult.getPois().get(i1).getLatLonPoint().getLongitude() + "");
                    data.put("province_id", "");
                    data.put("city_id", "");
                    data.put("area_id", "");
                    list_data.add(data);
                }
                choose_dot = 0;
                adapter.setListData(list_data);
                // Scrolls back to the top so the reset selection at row 0 is visible.
                search_location_list.smoothScrollToPosition(0);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page with no result set, and the key event still goes on to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets onResume, onPause, onSaveInstanceState and onDestroy through aMapHelp
        // after the activity's own call.
        aMapHelp.onResume(choose_location_map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        aMapHelp.onPause(choose_location_map);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapHelp.onSaveInstanceState(outState, choose_location_map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aMapHelp.onDestroy(choose_location_map);
    }

    @Override
    protected void initView() {

    }

    //城市变了
    @Override
    public void update_page(String message) {
        // Only messages with this page's prefix are handled; the rest of the string must be JSON
        // carrying city_name.
        if (message.startsWith("ChooseLocationActivity.")) {
            try {
                String Message = message.substring("ChooseLocationActivity.".length());
                JSONObject jsonObject = new JSONObject(Message);
                // A missing city_name falls back to the default text, which is then geocoded like
                // any other name.
                getLatlon(jsonObject.optString("city_name", "未知"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receiverMsg(String message) {
    }

    @Override
    public void OveryWatchData(JSONObject otherWatchDevJson) {

    }

    @Override
    public void quit_app() {
    }

    /**
     * Geocodes a city name and moves the camera to the first result at zoom 16; the camera
     * listener's finish callback then searches around the new center.
     */
    private void getLatlon(String city_name) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // A non-success code is ignored with no message; only a success with no addresses
                // shows a toast.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        double lat = address.getLatLonPoint().getLatitude();
                        double lng = address.getLatLonPoint().getLongitude();
                        //改变地图中心点
                        aMapHelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
                        aMapHelp.aMap.moveCamera(CameraUpdateFactory.zoomTo(16F));
                    } else {
                        showToast("城市名称相关的经纬度未找到");
                    }
                }
            }
        });
        // The name is trimmed before the query, and the second argument is left as an empty
        // string.
        GeocodeQuery query = new GeocodeQuery(city_name.trim(), "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
    }
}
