/*
 * Wraps one AMap map together with a location client. initMapInfo sets the map up once, initMap
 * styles the location dot and wires the location source and marker clicks, then initLocation
 * builds a repeating high-accuracy client. startLocation stores the callback that receives
 * location fixes and marker clicks, and it needs a client to already exist. The marker helpers
 * turn an inflated face layout, with its image loaded from a URL, into marker icons. Static
 * helpers test points against polygons and circles and build shape options. The lifecycle methods
 * forward to the MapView, and onPause, onResume and onDestroy also stop, restart or destroy the
 * client.
 */
package com.evvinex.youyouwork.amap.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.NearbyHiringListData;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AMapHelp {

    private Context context = null;

    public AMapHelp(Context c) {
        context = c;
    }

    public AMap aMap;

    /**
     * Milliseconds between location fixes; initLocation reads it, so a change must come before
     * that call.
     */
    public long INTERVAL = 2200;
    public boolean NOM_BTN = true;//地图放大缩小按纽
    /**
     * Read by initMapInfo and initMap, so it must be set before initMapInfo.
     */
    public int NOM_LEVEL = 14;//地图默认大小
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Id of the last marker added by addMapMarker with isTrue set; stays "0" until such a call.
     */
    public String MYID = "0";

    /**
     * Receives location fixes and marker clicks from the listeners below; only startLocation sets
     * it.
     */
    private Amapinterface Amapinterface;

    /**
     * Dereferences mLocationClient, which initLocation (reached through initMapInfo) creates.
     */
    public void startLocation(Amapinterface AMap) {
        Amapinterface = AMap;
        mLocationClient.startLocation();
    }

    public interface Amapinterface {
        void Location(AMapLocation location);

        void ClickMark(Marker marker);
    }

    //显示地图
    public void initMapInfo(MapView mapView) {
        // Only the first call sets up the map; later calls do nothing, whatever MapView they pass.
        if (aMap == null) {
            //初始化地图
            aMap = mapView.getMap();
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(NOM_BTN);//是否显示 缩放比例按纽
            // Zooms by NOM_LEVEL relative to the current level; initMap then sets the absolute
            // level with zoomTo.
            aMap.moveCamera(CameraUpdateFactory.zoomBy(NOM_LEVEL));//缩放地图比例

            initMap();
        }
    }

    //初始化定位
    public void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //单位是毫秒，默认30000毫秒，建议超时时间不要低于8000毫秒。
        mLocationOption.setHttpTimeOut(10000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //更新时间
        mLocationOption.setInterval(INTERVAL);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

    }

    public void initMap() {
        aMap.setLocationSource(mLocationSource);// 设置定位监听
        aMap.showBuildings(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(NOM_BTN);// 设置默认定位按钮是否显示
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 自定义系统定位蓝点
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));// 自定义定位蓝点图标
        myLocationStyle.strokeColor(Color.argb(180, 0, 0, 180));// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.argb(150, 0, 0, 150));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位
        aMap.setMyLocationType(1);


        //设置缩放
        aMap.moveCamera(CameraUpdateFactory.zoomTo(NOM_LEVEL));
        aMap.setOnMarkerClickListener(markerClickListener);

        // Runs last and always builds a new client, so any client already made by
        // mLocationSource.activate is replaced by this repeating one, which startLocation, onPause
        // and onResume then act on.
        initLocation();
    }

    class addView {
        ImageView img1;
        ImageView img2;
    }

    /**
     * 添加带淡入动画的覆盖物，isTrue 为 true 时记录其 id 到 MYID
     */
    public Marker addMapMarker(Context context, LatLng latLng, View mp, boolean isTrue) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(true);//设置Marker可拖动
        BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(mp);
        markerOptions.icon(bitmapDes);
        Marker march = aMap.addMarker(markerOptions);
        // Only markers added with isTrue update MYID, so the latest such call wins.
        if (isTrue)
            MYID = march.getId();

        //设置Marker的淡入动画效果
        Animation animation = new AlphaAnimation(0.1f, 1.0f);
        // Together with the alpha range above, the marker fades from 10% to full opacity over one
        // second at a constant rate.
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        march.setAnimation(animation);
        march.startAnimation();
        return march;
    }


    /**
     * Each marker here is drawn from its own inflated view, tagged with its index, and drawn again
     * once its face has loaded. These markers are not added to marks, so addMapMarkers never
     * removes them.
     */
    public void addMapMarkers2(Context context, ArrayList<NearbyHiringListData> datas) {
        // Each of the two phases below is timed and its duration logged in milliseconds.
        long takeTime = System.currentTimeMillis();

        View view_mark = LayoutInflater.from(context).inflate(R.layout.amap_mark_face, null);
        addView addtmp = new addView();
        addtmp.img1 = view_mark.findViewById(R.id.user_face);

        //创建图片缓存
        ArrayList<View> vie = new ArrayList<View>();
        ArrayList<Marker> markers = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            view_mark = LayoutInflater.from(context).inflate(R.layout.amap_mark_face, null);
            // Each view sits in vie at the same index as its marker in markers, so the second loop
            // pairs them by position.
            view_mark.setTag(i);
            vie.add(view_mark);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(datas.get(i).getWorkLatlng());
            markerOptions.draggable(true);//设置Marker可拖动
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(view_mark);
            markerOptions.icon(bitmapDes);
            markers.add(aMap.addMarker(markerOptions));
        }
        long o = (System.currentTimeMillis() - takeTime);
        Log.e("", "准备数据耗时：" + o + "毫秒");

        takeTime = System.currentTimeMillis();
        for (int i = 0; i < vie.size(); i++) {
            try {
                View view = vie.get(i);
                Marker marker = markers.get(i);
                ImageView image = view.findViewById(R.id.user_face);
                // Only URLs longer than five characters are loaded; shorter ones, including an
                // empty one, keep the layout's default image. The image is cached on disk under
                // savePathImg plus the MD5 of the URL.
                if (datas.get(i).getFaceUrl().length() > 5) {
                    ImageLoader.setRoundImageView(datas.get(i).getFaceUrl(), image, LTYApplication.savePathImg + DataDispose.getStringMD5(datas.get(i).getFaceUrl()), new SmartMemoryCache(), new ImageLoader.ImageCallBack() {
                        @Override
                        public void imageLoaded(boolean isSuc, String url, Bitmap bitmap) {
                            // The icon is a picture of the view, so it is taken again with the face.
                            if (isSuc) {
                                marker.setIcon(BitmapDescriptorFactory.fromView(view));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        o = (System.currentTimeMillis() - takeTime);
        Log.e("", "准备数据2耗时：" + o + "毫秒");
    }

    /**
     * Markers from the last addMapMarkers call, removed before the next batch is added.
     */
    ArrayList<Marker> marks = new ArrayList<>();

    /**
     * Unlike addMapMarkers2, no callback redraws the icon afterwards, so each icon shows whatever
     * its view holds at the moment fromView takes its picture.
     */
    public ArrayList<Marker> addMapMarkers(Context context, ArrayList<NearbyHiringListData> datas) {
        ArrayList<MarkerOptions> optionses = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            View view_mark_face = LayoutInflater.from(context)
                    .inflate(R.layout.amap_mark_face, null);
            try {
                ImageView user_face = view_mark_face.findViewById(R.id.user_face);
                // Same rule as addMapMarkers2: a face is loaded only for a URL longer than five
                // characters.
                if (datas.get(i).getFaceUrl().length() > 5) {
                    ImageLoader.setRoundImageView(datas.get(i).getFaceUrl(), user_face, LTYApplication.savePathImg + DataDispose.getStringMD5(datas.get(i).getFaceUrl()), new SmartMemoryCache());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(datas.get(i).getWorkLatlng());
            markerOptions.draggable(true);//设置Marker可拖动
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(view_mark_face);
            markerOptions.icon(bitmapDes);
            optionses.add(markerOptions);
        }

        if (marks == null) marks = new ArrayList<>();
        // Old markers are removed first, so the map keeps only the newest batch from this method;
        // markers from addMapMarker or addMapMarkers2 are left in place.
        for (int i = 0; i < marks.size(); i++)
            if (marks.get(i) != null) marks.get(i).remove();
        // The returned list becomes the new marks and is the same list handed to the caller.
        marks = (ArrayList<Marker>) aMap.addMarkers(optionses, false);
        return marks;
    }


    private PoiSearch mpoisearch = null;
    private PoiSearch.Query mQuery = null;

    //清楚覆盖物
    public void clearMapMarker() {
        // Removes every overlay on the map, including markers added by all three add methods.
        aMap.clear();
    }

    //搜索POI
    public void searchNearby(String searchWord, LatLonPoint latLonPoint, int rad, PoiSearch.OnPoiSearchListener searchListener) {
        //设置搜索条件
        mQuery = new PoiSearch.Query(searchWord,
                "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施");
        //设置每页最多返回多少条poiitem
        mQuery.setPageSize(80);
        //设置查询页码
        mQuery.setPageNum(0);

        //构造 PoiSearch 对象，并设置监听
        mpoisearch = new PoiSearch(context, mQuery);
        // Results are limited to a circle of radius rad around latLonPoint; up to 80 items from
        // the first page are requested, and they arrive asynchronously at searchListener.
        mpoisearch.setBound(
                new PoiSearch.SearchBound(latLonPoint, rad));
        mpoisearch.setOnPoiSearchListener(searchListener);
        //调用异步查询
        mpoisearch.searchPOIAsyn();
    }

    //设置定位的监听
    LocationSource mLocationSource = new LocationSource() {
        //激活定位
        @Override
        public void activate(OnLocationChangedListener listener) {
            //初始化定位
            if (mLocationClient == null) {
                // Only runs when no client exists; this one reports a single fix through the same
                // listener and then stops.
                mLocationClient = new AMapLocationClient(context);
                //初始化AMapLocationClientOption对象
                mLocationOption = new AMapLocationClientOption();
                //设置定位回调监听
                mLocationClient.setLocationListener(mAMapLocationListener);
                //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setOnceLocation(true);
                mLocationClient.setLocationOption(mLocationOption);
                mLocationClient.startLocation();
            }
        }

        //销毁定位
        @Override
        public void deactivate() {
            // Stopping, destroying and clearing the client means onResume will not restart it,
            // while a later activate builds a new one-shot client.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    };

    //定位返回的监听
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Forwards each fix unchanged to the callback set by startLocation.
            Amapinterface.Location(aMapLocation);
        }
    };

    /**
     * 覆盖物单击的监听
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Amapinterface.ClickMark(marker);
            // Returning true marks the click as handled here, leaving the response to the caller's
            // ClickMark.
            return true;
        }
    };


    //点是否在多边形范围内
    public static boolean ptInPolygon(LatLng latLng, List<LatLng> list) {
        boolean isInCurrentArea = false;
        //循环遍历多边形端点
        int size = list.size();
        // An empty list skips the loop, leaving count at 0 and the result false.
        int count = 0;
        // Casts a ray from the point toward larger latitude and counts the edges it crosses; an
        // odd count means inside. For the square (0,0), (0,2), (2,2), (2,0) as (lat, lng) and the
        // point (1,1), only the edge from (2,2) to (2,0) meets the ray, at latitude 2 above 1, so
        // count is 1 and the point is inside.
        for (int i = 0; i < size; i++) {
            LatLng i1 = list.get(i);
            // The modulo joins the last vertex back to the first, closing the polygon.
            LatLng i2 = list.get((i + 1) % size);
            // Edges of constant longitude are skipped, which also keeps the division below from
            // dividing by zero.
            if (i1.longitude == i2.longitude)
                continue;
            if (latLng.longitude < Math.min(i1.longitude, i2.longitude))
                continue;
            // The half-open longitude range counts a vertex shared by two edges only once.
            if (latLng.longitude >= Math.max(i1.longitude, i2.longitude))
                continue;
            // Latitude where the edge crosses the point's longitude, found by linear
            // interpolation.
            double x = ((latLng.longitude - i1.longitude) * (i2.latitude - i1.latitude)) / (i2.longitude - i1.longitude) + i1.latitude;
            if (x > latLng.latitude) {
                count++;
            }
        }

        if (count % 2 == 1) {
            isInCurrentArea = true;
        }
        return isInCurrentArea;
    }


    //点是否在园形区域内
    public static boolean ptInRange(Circle circle, LatLng latLng) {
        // Distance in metres; the strict comparison means a point exactly on the rim counts as
        // outside.
        float dis = AMapUtils.calculateLineDistance(circle.getCenter(), latLng);
        return dis < circle.getRadius();
    }

    //创建园
    public static CircleOptions createCircle(LatLng latLng, Double radius) {
        // Fill and stroke use the same colour value apart from alpha, matching createPolygon.
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(Color.parseColor("#4c3fa0f3"))//填充颜色
                .strokeColor(Color.parseColor("#cc3fa0f3"))//边缘颜色
                .strokeWidth(2);//边缘线宽

        return circleOptions;
    }

    //创建多边形
    public static PolygonOptions createPolygon(List<LatLng> latLngArrayList) {
        // Uses exactly the first four points, so the list needs at least four; any further points
        // are ignored.
        LatLng latLngA = latLngArrayList.get(0);
        LatLng latLngB = latLngArrayList.get(1);
        LatLng latLngC = latLngArrayList.get(2);
        LatLng latLngD = latLngArrayList.get(3);

        PolygonOptions polygonOptions = new PolygonOptions();

        polygonOptions.add(latLngA, latLngB, latLngC, latLngD);
        polygonOptions.strokeWidth(2)
                .strokeColor(Color.parseColor("#cc3fa0f3"))
                .fillColor(Color.parseColor("#4c3fa0f3"));

        return polygonOptions;
    }

    //地图生命框架==========================
    public void onDestroy(MapView mapView) {
        // An exception in either step is printed and not rethrown; if the client throws, the map
        // view is not destroyed.
        try {
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSaveInstanceState(Bundle outState, MapView mapView) {
        try {
            mapView.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPause(MapView mapView) {
        try {
            mapView.onPause();
            // This stops the location client, and onResume starts it again.
            if (mLocationClient != null)
                mLocationClient.stopLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(MapView mapView) {
        // Restarts location only when a client exists and startLocation has set the callback,
        // undoing the stop in onPause.
        mapView.onResume();
        if (mLocationClient != null && Amapinterface != null)
            mLocationClient.startLocation();
    }
}
