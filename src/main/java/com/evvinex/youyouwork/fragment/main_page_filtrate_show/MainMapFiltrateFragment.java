/*
 * Shows nearby job or team-hiring entries as avatar markers on an AMap map, with a swipeable card
 * pager that stays in step with the markers. onCreateView builds the views and creates the
 * presenter, which must call setPresenter back before the presenter is first used. It then starts
 * location, registers local broadcasts and wires the listeners. Location fixes and camera moves
 * set moveLatlng and range, and updateNetData asks the presenter for rows. onShowUpdateMapData
 * fills pageListData and posts UPDATE_PAGE, which rebuilds the markers and the pager. Each row
 * keeps "markerId" and "chooseMarker" keys that tie it to its marker, and selecting a card swaps
 * that marker for a larger blue one.
 */
package com.evvinex.youyouwork.fragment.main_page_filtrate_show;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.ActivityAttendManager;
import com.evvinex.youyouwork.activity.ActivityTeamProjectInfo;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.build_main_page.UnfinishWorkModel;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.adapter.MainViewpagerAdapter_new;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.amap.help.AmapZoomLeve;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.BadgeUtil;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.youyouwork.view.TradeSelectView;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ITViewPager;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMapFiltrateFragment extends Fragment implements mInterFace.AppOverWatch, View.OnClickListener, MainMapFiltrateContract.View {

    /**
     * Message codes handled by the handler below. Only their distinctness matters, since
     * handleMessage switches on them.
     */
    private final int SHOW_NOT_LIST_DATA_HINT = 555;
    private MapView main_map;
    private final int SHOW_TOAST = 159;
    private final int UPDATE_PAGE = 1;
    private final int UPDATE_UNATTEND = 2;
    private final int CLOSE_UNATTEND = 3;
    private final int SET_ADAPTER = 4;
    /**
     * Shares its name with the updateNetData() method. Inside the handler switch this name means
     * the int code, which is used to debounce reloads after camera moves.
     */
    private final int updateNetData = 5;
    /**
     * Observer registration added in onCreateView and removed in onDestroy. Through it,
     * update_page receives page names broadcast with Watched.updataPage.
     */
    private final Watched watcher = new Watched();

    private Button show_my_location, show_list_btn;
    private ITViewPager job_info_viewpager;
    private MainViewpagerAdapter_new adapterViewPager;

    private Context context;
    private LinearLayout unattend_lay;
    private TextView unattend_count_tv;
    private View view;

    private LinearLayout msgLayout;
    private ImageView msgIcon;
    private TextView msgContent;
    /**
     * Replaced as a whole by each successful onUnfinishedWorkMsgHint. It is handed to the dialog
     * when the hint bar is tapped.
     */
    ArrayList<UnfinishWorkModel> unfinishList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private TradeSelectView tradeSelectView;

    /**
     * Keeps an explicit context. The no-argument constructor leaves it null, and onCreateView then
     * falls back to the host activity.
     */
    public MainMapFiltrateFragment(Context context) {
        this.context = context;
    }

    public MainMapFiltrateFragment() {
        super();
    }

    /**
     * mylatlng is the latest fix; it starts at 0,0, so any real first fix differs from it.
     * moveLatlng is the centre of the last data query, and camera stops are measured against it
     * for the 150 m reload threshold.
     */
    private LatLng mylatlng = new LatLng(0, 0), moveLatlng = new LatLng(0, 0);
    /**
     * Only the first successful fix moves the camera. Later fixes only move the own-position
     * marker.
     */
    private boolean isfirst = true;
    /**
     * The single own-position marker. It is removed and re-added whenever the fix changes.
     */
    private Marker mymark = null;

    /**
     * Rows from the presenter as string maps. The keys read here are hiring_id, work_lat,
     * work_lng, avatar and inwork, and the fragment adds markerId and chooseMarker. The same list
     * object is given to the pager adapter, and indexes into it are used by marker clicks, card
     * clicks and SET_ADAPTER.
     */
    private ArrayList<HashMap<String, String>> pageListData = new ArrayList<>();

    /**
     * Query radius sent to the presenter. It starts at 2000 and is replaced by
     * AmapZoomLeve.LevelToDistance(zoom) when the camera settles far enough away.
     */
    private int range = 2000;

    /**
     * Data markers only; the own-position marker is kept apart in mymark. UPDATE_PAGE rebuilds it,
     * and highlight swaps remove and re-append entries, so its order does not follow pageListData.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Query filter in job mode (isShowWork true). userType replaces it in team mode; see
     * updateNetData.
     */
    private int workType = 0;
    /**
     * A value of 2 while in team mode switches markers to count badges, hides the pager and sends
     * marker taps straight to the project page.
     */
    private int searchType = 1;
    private int userType = 0;
    private int userTypeLevel = 1;
    /**
     * Epoch seconds of the last successful location upload. Starting at 0 lets the first fix
     * upload right away.
     */
    private long uploadTime = 0;
    /**
     * Set when the user picks a job trade, and cleared by the first empty result. The "nothing
     * nearby" hint therefore shows at most once per selection, not on every empty camera reload.
     */
    private boolean isClickSearchWork = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fallback for the no-argument constructor. Later code casts context to Activity, so it
        // must be an activity.
        if (null == context) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_main_map, container, false);
        initView(view);

        // The presenter field is only assigned in setPresenter. The next line therefore relies on
        // this constructor having called it.
        new MainMapFiltratePresenter(this);
        presenter.initData(context, savedInstanceState);
        presenter.loadData();

        // Runs after the presenter exists, because the broadcast receiver registered here and the
        // location callbacks call into the presenter.
        initData();

        setListener();

        // MapView needs the host's lifecycle calls forwarded. Its onDestroy is forwarded in
        // onDestroyView.
        main_map.onCreate(savedInstanceState);
        watcher.addOverWatch(this);

        return view;
    }

    private MainMapFiltrateContract.Presenter presenter;

    @Override
    public void setPresenter(MainMapFiltrateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initView(View view) {
        main_map = view.findViewById(R.id.main_map);
        job_info_viewpager = view.findViewById(R.id.job_info_viewpager);
        job_info_viewpager.setNestedpParent((ViewGroup) job_info_viewpager.getParent());
        job_info_viewpager.setPageMargin(0);
        // Keeps up to three cards on each side of the current one built, so swiping between nearby
        // cards does not re-create them.
        job_info_viewpager.setOffscreenPageLimit(3);

        show_my_location = view.findViewById(R.id.show_my_location);
        show_list_btn = view.findViewById(R.id.show_list_btn);
        tradeSelectView = view.findViewById(R.id.trade_select_view);

        unattend_lay = view.findViewById(R.id.unattend_lay);
        unattend_count_tv = view.findViewById(R.id.unattend_count_tv);

        msgLayout = view.findViewById(R.id.msg_hint_right_layout);
        msgIcon = view.findViewById(R.id.msg_hint_right_head_img);
        msgContent = view.findViewById(R.id.msg_hint_right_content);
    }

    private void initData() {
        // Preferences file holding the "main_not_list_hint" flag that SHOW_NOT_LIST_DATA_HINT
        // reads. Its default is true.
        sharedPreferences = getActivity().getSharedPreferences("dialog_show_set_table", Context.MODE_PRIVATE);
        msgLayout.setVisibility(View.GONE);
        show_my_location.setOnClickListener(this);
        show_list_btn.setOnClickListener(this);
        // Returns at once when there is no login token. Otherwise its result comes back through
        // UPDATE_UNATTEND.
        updateUnAttend();//未打卡工作
        initViewData();
        if (null != getActivity()) {
            // One receiver serves two actions, each registered with its own filter. A single
            // unregisterReceiver in onDestroyView drops both registrations.
            this.localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.work.both.msg".equals(intent.getAction())) {
                        //刷新
                        presenter.requestUnfinishedWorkMsgHint();
                    }
                    // Only raises the red dot on the trade selector. Item 2 of the selector clears
                    // it and opens the recommend page.
                    if ("com.push.work.worker.msg".equals(intent.getAction())) {
                        //刷新
                        tradeSelectView.setShowPushRedDot(true);
                    }
                }
            };
            this.localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.work.both.msg"));
            this.localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.push.work.worker.msg"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint is hidden on every return to the page. It reappears only if a fresh request
        // finds unfinished work, and that request is made only for a logged-in user.
        msgLayout.setVisibility(View.GONE);
        if (null != LTYApplication.userData && StringUtil.isNotEmpty(LTYApplication.userToken)) {
            presenter.requestUnfinishedWorkMsgHint();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Guarded because initData only registers the receiver when an activity was present.
            // Exceptions from unregistering are swallowed so the map still gets destroyed.
            if (null != this.broadcastReceiver && null != this.localBroadcastManager) {
                this.localBroadcastManager.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != main_map) {
            main_map.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onUnfinishedWorkMsgHint(boolean isSuccess, String msg, ArrayList<UnfinishWorkModel> unfinishList) {
        // The result may arrive off the main thread, so all view work is posted to the UI thread.
        // With no activity attached the result is dropped.
        if (null != getActivity()) {
            getActivity().runOnUiThread(() -> {
                // Hidden first, so a failed request leaves the bar hidden and the previous list in
                // place.
                this.msgLayout.setVisibility(View.GONE);
                if (isSuccess) {
                    this.unfinishList = new ArrayList<>();
                    // The field now refers to the presenter's list, which the dialog later reads.
                    this.unfinishList = unfinishList;
                    if (unfinishList.size() > 0) {
                        this.msgLayout.setVisibility(View.VISIBLE);
                        // Only the first entry's avatar and state text are shown. The app badge is
                        // set to 1 whatever the list size, and an empty list clears it.
                        if (StringUtil.isNotEmpty(unfinishList.get(0).getShow_avatar())) {
                            ImageUtils.loadRoundImage(msgIcon, unfinishList.get(0).getShow_avatar());
                        }
                        this.msgContent.setText(unfinishList.get(0).getState());//状态文本提示
                        BadgeUtil.setBadgeCount(getActivity(), 1);//icon右上角显示铃铛或小圆点仅是为了提示用户即可
                    } else {
                        BadgeUtil.resetBadgeCount(getActivity());//清除icon右上角的铃铛或小圆点
                        this.msgLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private AMapHelp aMapHelp;

    private void initViewData() {
        // The interval and button flag are set before the map is set up and location starts.
        aMapHelp = new AMapHelp(context);
        aMapHelp.INTERVAL = 1000 * 10;
        aMapHelp.NOM_BTN = false;
        aMapHelp.initMapInfo(main_map);
        aMapHelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation amp) {
                try {
                    // Error code 0 means a usable fix. Every such fix tries an upload, and
                    // uploadlocation itself throttles to once per five minutes.
                    if (amp.getErrorCode() == 0) {
                        uploadlocation(amp);
                        // Exact double comparison, so any change in the reported coordinates
                        // redraws the own marker. An identical repeat fix does nothing beyond the
                        // upload attempt.
                        if (mylatlng.latitude != amp.getLatitude() || mylatlng.longitude != amp.getLongitude()) {
                            mylatlng = new LatLng(amp.getLatitude(), amp.getLongitude());
                            if (isfirst) {
                                aMapHelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(mylatlng));
                                // Setting moveLatlng to the first fix makes later camera-stop
                                // distances measure from the user's position, not from 0,0.
                                moveLatlng = mylatlng;
                                isfirst = false;
                            }
                            View view = LayoutInflater.from(context).inflate(R.layout.amap_mark_mylocation, null);
                            if (null != mymark) {
                                mymark.remove();
                            }
                            mymark = aMapHelp.addMapMarker(context, mylatlng, view, true);
                        }
                    } else {
                        Log.i("YoYoWork", "Location error:" + amp.getErrorCode() + "\nerrorInfo:" + amp.getErrorInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ClickMark(Marker marker) {
                // Taps on the own-position marker are ignored. Data markers are found by comparing
                // the tapped marker's id with each row's stored markerId.
                if (marker.getId().equals(aMapHelp.MYID)) {

                } else {
                    // Team rows in count-badge mode skip the pager. hiring_id is passed as
                    // project_id and the selected userType as work_type.
                    if (searchType == 2 && !LTYApplication.isShowWork) {
                        for (int i = 0; i < pageListData.size(); i++) {
                            if (marker.getId().equals(pageListData.get(i).get("markerId"))) {
                                Intent it = new Intent();
                                it.setClass(context, ActivityTeamProjectInfo.class);
                                Bundle bund = new Bundle();
                                bund.putString("project_id", pageListData.get(i).get("hiring_id"));
                                bund.putString("work_type", String.valueOf(userType));
                                it.putExtras(bund);
                                context.startActivity(it);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < pageListData.size(); i++) {
                            if (marker.getId().equals(pageListData.get(i).get("markerId"))) {
                                // The index goes through the adapterCount field because the
                                // handler case that uses it has no argument.
                                adapterCount = i;
                                handler.sendEmptyMessage(SET_ADAPTER);
                                break;
                            }
                        }
                    }
                }
            }
        });
        aMapHelp.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //地图放大、缩小 和 拖动地图
                LatLng latLng = cameraPosition.target;
                // The zoom is truncated, so 15.7 becomes level 15 before being turned into a query
                // radius.
                int level = (int) cameraPosition.zoom;

                double distance = DataHelp.getDistanceToM(moveLatlng.latitude, moveLatlng.longitude, latLng.latitude, latLng.longitude);
                if (distance > 150) {//如果距离大于150米,重新加载数据
                    // Moving the reference point right away means the next threshold check starts
                    // from the new centre. Several drags of 100 m each therefore never trigger a
                    // reload on their own.
                    moveLatlng = latLng;
                    range = AmapZoomLeve.LevelToDistance(level);
                    // Dropping any pending reload and posting a new one 1.3 s later means a burst
                    // of camera stops sends only one request, for the last position.
                    handler.removeMessages(updateNetData);
                    handler.sendEmptyMessageDelayed(updateNetData, 1300);
                }
            }
        });

    }

    /**
     * Highlights the marker of card site. The first pass turns any row flagged chooseMarker "true"
     * back into a small white marker. The second pass swaps the site's marker for a large blue
     * one. Markers are replaced rather than restyled, so each new marker's id is written back into
     * its row; without that, later taps and swaps could no longer find the row.
     */
    private void changedViewpager(int site) {
        for (int i = 0; i < pageListData.size(); i++) {
            if ((DataHelp.disposeNullData(pageListData.get(i).get("chooseMarker"))).equals("true")) {
                for (int j = 0; j < markers.size(); j++) {
                    if (markers.get(j).getId().equals(pageListData.get(i).get("markerId"))) {
                        markers.get(j).remove();
                        markers.remove(j);
                        LatLng item = new LatLng(Double.parseDouble(pageListData.get(i).get("work_lat")),
                                Double.parseDouble(pageListData.get(i).get("work_lng")));
                        Marker mark = aMapHelp.addMapMarker(context, item, getMarkerView(0, DataHelp.getHttpUrl(pageListData.get(i).get("avatar")), pageListData.get(i).get("hiring_id")), false);
                        markers.add(mark);
                        pageListData.get(i).put("markerId", mark.getId());
                        pageListData.get(i).put("chooseMarker", "false");
                        break;
                    }
                }
            }
        }
        // If no marker carries the row's markerId, the loop ends without highlighting anything.
        // Rows without coordinates never get a marker in UPDATE_PAGE.
        int j1 = 0;
        for (j1 = 0; j1 < markers.size(); j1++) {
            if (markers.get(j1).getId().equals(DataHelp.disposeNullData(pageListData.get(site).get("markerId")))) {
                markers.get(j1).remove();
                markers.remove(j1);
                LatLng item = new LatLng(Double.parseDouble(pageListData.get(site).get("work_lat")),
                        Double.parseDouble(pageListData.get(site).get("work_lng")));
                Marker mark = aMapHelp.addMapMarker(context, item, getMarkerView(1, DataHelp.getHttpUrl(pageListData.get(site).get("avatar")), pageListData.get(site).get("hiring_id")), false);
                markers.add(mark);
                pageListData.get(site).put("markerId", mark.getId());
                pageListData.get(site).put("chooseMarker", "true");
                break;
            }
        }
    }


    /**
     * Builds a marker view. Type 0 is the small white-ringed face; type 1 is the selected one,
     * with a blue ring at 75 dp and a 57 dp face. The avatar loads in the background into a file
     * named by the MD5 of its URL under savePathImg.
     */
    private View getMarkerView(int type, String headurl, final String userid) {
        View view = LayoutInflater.from(context).inflate(R.layout.amap_mark_face, null);
        final ImageView face_view = view.findViewById(R.id.user_face);
        final ImageView bg = view.findViewById(R.id.face_bg);
        // URLs of five characters or fewer are treated as absent and get the default face.
        if (headurl.length() > 5) {
            final String url = headurl;
            ImageLoader.setRoundImageView(url, face_view, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache(), new ImageLoader.ImageCallBack() {
                        @Override
                        public void imageLoaded(boolean isInCache, String filePath, Bitmap bitmap) {
                            // The callback may fire after the fragment has detached. It then
                            // stops, because it needs the activity to reach the UI thread.
                            Activity activity = getActivity();
                            if (null == activity) return;
                            activity.runOnUiThread(() -> {
                                ImageLoader.setRoundImageView(url, face_view, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache());
                                // check_id holds ids each wrapped in pipes, such as "|7||12|".
                                // Searching for "|12|" avoids matching id 1 or 2 inside 12. Listed
                                // users' faces are drawn in grey.
                                if (SharedPreferencesHelp.OpenDataString(context, "check_id", "check_id", "").contains("|" + userid + "|")) {
                                    ColorMatrix cm = new ColorMatrix();
                                    cm.setSaturation(0);
                                    face_view.setColorFilter(new ColorMatrixColorFilter(cm));
                                }
                            });
                        }
                    }
            );
        } else {
            face_view.setBackgroundResource(R.mipmap.default_face_img);
        }
        // Set to white first and overridden for the selected type, so both types share one layout.
        bg.setBackgroundResource(R.mipmap.white_bg);
        if (type == 1) {
            bg.setBackgroundResource(R.mipmap.blue_bg);
            ViewGroup.LayoutParams para1;
            para1 = bg.getLayoutParams();
            para1.width = DeviceInfoHelp.dip2px(context, 75);
            para1.height = DeviceInfoHelp.dip2px(context, 75);
            bg.setLayoutParams(para1);
            para1 = face_view.getLayoutParams();
            para1.width = DeviceInfoHelp.dip2px(context, 57);
            para1.height = DeviceInfoHelp.dip2px(context, 57);
            face_view.setLayoutParams(para1);
        }
        return view;
    }

    private void setListener() {
        //设置查看未完成提示
        this.msgLayout.setOnClickListener(v -> {
            try {
                if (null != showUnfinishWorkDialog && showUnfinishWorkDialog.isShowing())
                    showUnfinishWorkDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The context is cast to Activity, so the fragment must be built with an activity
            // context, which is the getActivity() fallback.
            DialogUtils.showUnfinishWorkDialog((Activity) context, unfinishList);
        });

        tradeSelectView.setOnTradeSelectListener(new TradeSelectView.OnTradeSelectListener() {
            @Override
            public void selectTopItem(int item, boolean isHide) {
                // Item 0 selects job mode, item 1 team mode and item 2 opens the recommend page.
                // isHide true means the panel closed, so the overlay turns clear and the data
                // reloads. False leaves a semi-transparent dark overlay behind the open panel.
                switch (item) {
                    case 0:
                        LTYApplication.isShowWork = true;
                        if (isHide) {
                            tradeSelectView.setBackgroundColor(Color.parseColor("#00000000"));
                            updateNetData();
                        } else {
                            tradeSelectView.setBackgroundColor(Color.parseColor("#90000000"));
                        }
                        // Tells other registered watchers that the map mode changed. This fragment
                        // only reacts to its own class name and the unattend name.
                        Watched.updataPage("main.change.showmap.");
                        break;

                    case 1:
                        // Team mode has no place for the clock-in bar, so it is hidden.
                        handler.sendEmptyMessage(CLOSE_UNATTEND);
                        LTYApplication.isShowWork = false;
                        if (isHide) {
                            tradeSelectView.setBackgroundColor(Color.parseColor("#00000000"));
                            updateNetData();
                        } else {
                            tradeSelectView.setBackgroundColor(Color.parseColor("#90000000"));
                        }
                        Watched.updataPage("main.change.showmap.");
                        break;

                    case 2:
                        try {
                            tradeSelectView.setShowPushRedDot(false);
                            Intent pushLis_it = new Intent(context, RecommendActivity.class);
                            startActivity(pushLis_it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void reelect() {
                tradeSelectView.setBackgroundColor(Color.parseColor("#90000000"));
            }

            @Override
            public void selectTrade(int isShowWork, int tradeType, int secTradeType, int thirdTradeType) {
                // Mode 0 stores the job trade and arms the empty-result hint. Mode 1 stores the
                // team trade, its level and searchType, where 2 means count badges. Both then
                // reload with the current centre and range.
                switch (isShowWork) {
                    case 0://灵活用工
                        isClickSearchWork = true;
                        LTYApplication.isShowWork = true;
                        workType = tradeType;
                        break;

                    case 1://组队用工
                        LTYApplication.isShowWork = false;
                        userType = tradeType;
                        userTypeLevel = secTradeType;
                        searchType = thirdTradeType;
                        break;
                }
                updateNetData();
                tradeSelectView.setBackgroundColor(Color.parseColor("#00000000"));
            }
        });

        // In job mode a card opens the apply flow for its hiring_id. In team mode the id is first
        // added to check_id, which greys that user's marker from the next rebuild, and then the
        // résumé page opens.
        job_info_viewpager.setmyClicklistener(site -> {
            if (LTYApplication.isShowWork) {
                new ApplyPageController().jumpPage((Activity) context, pageListData.get(site).get("hiring_id"), "");
            } else {
                String check_id = SharedPreferencesHelp.OpenDataString
                        (context, "check_id", "check_id", "");
                // Appends only when absent. Starting from empty, opening 7 then 9 then 7 gives
                // "|7||9|".
                if (!check_id.contains("|" + pageListData.get(site).get("hiring_id") + "|")) {
                    SharedPreferencesHelp.saveDataString(context, "check_id", "check_id", check_id + "|" + pageListData.get(site).get("hiring_id") + "|");
                }
                // Assumes userData is set in team mode. The user's own card opens the résumé page
                // with no extras; other cards pass watchUserID, isWatch true and watchState -1.
                if (pageListData.get(site).get("hiring_id").equals(LTYApplication.userData.getUser_ID())) {
                    Intent it = new Intent();
                    it.setClass(context, MyResumeActivity.class);
                    Bundle bund = new Bundle();
                    it.putExtras(bund);
                    startActivity(it);
                } else {
                    Intent it = new Intent();
                    it.setClass(context, MyResumeActivity.class);
                    Bundle bund = new Bundle();
                    bund.putString("watchUserID", pageListData.get(site).get("hiring_id"));
                    bund.putBoolean("isWatch", true);
                    bund.putInt("watchState", -1);
                    it.putExtras(bund);
                    startActivity(it);
                }
            }
        });

        unattend_lay.setOnClickListener(v -> {
            Intent it = new Intent();
            it.setClass(context, ActivityAttendManager.class);
            Bundle bund = new Bundle();
            // Opens the attendance manager on page index 1. The dialog button in UPDATE_UNATTEND
            // opens it without this extra.
            bund.putInt("showPage", 1);
            it.putExtras(bund);
            startActivity(it);
        });

        job_info_viewpager.setEventActionDirListener((action, direction) -> {
            Log.e("", "向" + direction + "滑动了");
            // Action 2 hides the pager and returns the highlighted marker to its small form, so no
            // marker stays blue without a card. The direction is only logged.
            if (action == 2) {//滑动viewpager隐藏
                job_info_viewpager.setVisibility(View.GONE);
                for (int i = 0; i < pageListData.size(); i++) {
                    if (("true").equals(pageListData.get(i).get("chooseMarker"))) {
                        for (int j = 0; j < markers.size(); j++) {
                            if (markers.get(j).getId().equals(pageListData.get(i).get("markerId"))) {
                                markers.get(j).remove();//将字段中存的markerId同Id相同的图标点击加载布局
                                markers.remove(j);
                                LatLng item = new LatLng(Double.parseDouble(pageListData.get(i).get("work_lat")),
                                        Double.parseDouble(pageListData.get(i).get("work_lng")));
                                Marker mark = aMapHelp.addMapMarker(context, item, getMarkerView(0, DataHelp.getHttpUrl(pageListData.get(i).get("avatar")), pageListData.get(i).get("hiring_id")), false);
                                markers.add(mark);//将返回的动态mark添加到集合中保存起来
                                pageListData.get(i).put("markerId", mark.getId());//将返回的mark集合中的id添加到字段存起来
                                pageListData.get(i).put("chooseMarker", "false");//true是加载了点击事件的布局

                                break;
                            }
                        }
                    }
                }
            }
        });

        job_info_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected card moves the blue highlight to its own marker.
                changedViewpager(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_my_location:
                // Centres on the last fix. Before any fix this is 0,0.
                aMapHelp.aMap.moveCamera(CameraUpdateFactory.changeLatLng(mylatlng));
                break;
            // Only broadcasts the request to switch to the list. Another watcher has to act on it.
            case R.id.show_list_btn:
                Watched.updataPage("mainpage.onclick.showlist");
                break;
        }
    }

    private void uploadlocation(AMapLocation loc) {
        // Throttles uploads to one every 300 s. uploadTime only moves on a server "true", so a
        // failed upload is retried at the next fix.
        if ((System.currentTimeMillis() / 1000) - uploadTime < 60 * 5) {
            Log.i("YoYoWork", "上传位置时间还没到五分钟");
            return;
        }
        String user_province = "", user_city = "", user_area = "", address = "";
        String send_msg = "";
        try {
            // Each level is matched by substring in either direction. A reported "X Province"
            // matches a dictionary "X". A later matching entry overwrites an earlier one, so the
            // last match wins. Levels with no match are sent as empty strings, and address is
            // always empty.
            for (int i = 0; i < LTYApplication.YOYOAreaDict.size(); i++) {
                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(loc.getProvince()) || loc.getProvince().contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) || LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(loc.getProvince())) {
                    user_province = LTYApplication.YOYOAreaDict.get(i).get("area_id");
                }
                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(loc.getCity()) || loc.getCity().contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) || LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(loc.getCity())) {
                    user_city = LTYApplication.YOYOAreaDict.get(i).get("area_id");
                }
                if (LTYApplication.YOYOAreaDict.get(i).get("area_name").contains(loc.getDistrict()) || loc.getDistrict().contains(LTYApplication.YOYOAreaDict.get(i).get("area_name")) || LTYApplication.YOYOAreaDict.get(i).get("area_name").equals(loc.getDistrict())) {
                    user_area = LTYApplication.YOYOAreaDict.get(i).get("area_id");
                }
            }
            JSONObject send_json = new JSONObject();
            if (StringUtil.isNotEmpty(LTYApplication.userToken)) {
                send_json.put("token", LTYApplication.userToken);
            }
            if (LTYApplication.userData != null && StringUtil.isNotEmpty(LTYApplication.userData.getDevice_id())) {
                send_json.put("deviceid", LTYApplication.userData.getDevice_id());
            }
            send_json.put("lng", loc.getLongitude());
            send_json.put("lat", loc.getLatitude());
            send_json.put("user_province", user_province);
            send_json.put("user_city", user_city);
            send_json.put("address", address);
            send_json.put("user_area", user_area);
            send_msg = send_json.toString();
            // The JSON is DES-encoded in ECB mode with the app key before posting. The same key is
            // handed to yyHttpPost.
            send_msg = DESHelp.enCodeECB(LTYApplication.bDes_Key, send_msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose hs = new HttpDispose();
        hs.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
                "uploadLocation", send_msg, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject http_json) {
                        try {
                            if (http_json.optString("state").equals("true")) {
                                uploadTime = System.currentTimeMillis() / 1000;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void httpProgress(int progressInt) {
                    }
                });
    }

    /**
     * A Handler made without a Looper binds to the creating thread, the main thread in normal use.
     * Network and presenter callbacks post here so that map and view work runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    // Removes every data marker from the map before clearing the list, so no stale
                    // marker is left drawn. The own-position marker lives outside this list and
                    // survives.
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        markers.get(i).remove();
                    }
                    markers.clear();
                    for (HashMap<String, String> item : pageListData) {
                        item.put("chooseMarker", "false");
                        String latStr = item.get("work_lat");
                        String lngStr = item.get("work_lng");
                        try {
                            // Rows missing either coordinate get no marker and no markerId. A
                            // failed parse skips only that row.
                            if (Utils.isNotEmpty(latStr) && Utils.isNotEmpty(lngStr)) {

                                MarkerOptions item1 = new MarkerOptions();
                                LatLng point = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr));
                                item1.position(point);
                                item1.draggable(true);
                                // Each new marker fades in from 10% to full opacity over 666 ms.
                                Animation anim = new AlphaAnimation(0.1f, 1.0f);
                                anim.setDuration(666);
                                anim.setInterpolator(new LinearInterpolator());
                                // Count-badge mode labels the marker with the row's inwork value.
                                // Every other case uses the avatar view at normal size.
                                if (searchType == 2 && !LTYApplication.isShowWork) {
                                    View viewAmap = LayoutInflater.from(context).inflate(R.layout.amap_mark_number, null);
                                    TextView titleUi = viewAmap.findViewById(R.id.amap_mark_tv);
                                    titleUi.setText("" + item.get("inwork"));
                                    BitmapDescriptor bd = BitmapDescriptorFactory.fromView(viewAmap);
                                    item1.icon(bd);
                                    Marker mark = aMapHelp.aMap.addMarker(item1);
                                    markers.add(mark);
                                    item.put("markerId", mark.getId());
                                    mark.setAnimation(anim);
                                    mark.startAnimation();
                                } else {
                                    item1.icon(BitmapDescriptorFactory.fromView
                                            (getMarkerView(0, DataHelp.getHttpUrl(item.get("avatar")), item.get("hiring_id"))));
                                    Marker mark = aMapHelp.aMap.addMarker(item1);
                                    markers.add(mark);
                                    item.put("markerId", mark.getId());
                                    mark.setAnimation(anim);
                                    mark.startAnimation();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The pager shows only outside count-badge mode and when rows exist. A fresh
                    // adapter starts at card 0, and that card's marker is highlighted.
                    boolean isShow = true;
                    if (searchType == 2 && !LTYApplication.isShowWork) {
                        job_info_viewpager.setVisibility(View.GONE);
                        isShow = false;
                    } else if (pageListData.size() > 0) {
                        isShow = true;
                    } else {
                        job_info_viewpager.setVisibility(View.GONE);
                        isShow = false;
                    }
                    if (isShow) {
                        job_info_viewpager.setVisibility(View.VISIBLE);
                        adapterViewPager = new MainViewpagerAdapter_new(context, pageListData, mylatlng);
                        job_info_viewpager.setAdapter(adapterViewPager);
                        job_info_viewpager.setCurrentItem(0);
                        changedViewpager(0);
                    }
                    break;

                case UPDATE_UNATTEND:
                    // Only a positive count shows the clock-in dialog. Failures post 0, so they
                    // show nothing.
                    if (unAttendCount > 0) {
                        if (null != getActivity()) {
                            DialogUtils.showTopImgOnlyBtnMsg((Activity) getActivity(), R.mipmap.hint_img_clock_in, "　　您今天有" + unAttendCount + "个工作还未打卡，请及时打卡！", -1, "去打卡", R.drawable.selector_yellow_round_fillet_bg, v -> {
                                Intent it = new Intent();
                                it.setClass(context, ActivityAttendManager.class);
                                startActivity(it);
                            });
                        }
                    }
                    break;

                case CLOSE_UNATTEND:
                    unattend_lay.setVisibility(View.GONE);
                    break;

                case SET_ADAPTER:
                    // Moves the tapped row to the front. With adapterCount 3 and rows [A,B,C,D,E]
                    // the list becomes [D,A,B,C,E]. Rows keep their markerId, so
                    // changedViewpager(0) still finds D's marker.
                    final HashMap<String, String> mapStr = pageListData.get(adapterCount);
                    pageListData.remove(adapterCount);
                    pageListData.add(0, mapStr);
                    adapterViewPager = new MainViewpagerAdapter_new(context, pageListData, mylatlng);
                    job_info_viewpager.setAdapter(adapterViewPager);
                    job_info_viewpager.setVisibility(View.VISIBLE);
                    job_info_viewpager.setCurrentItem(0);
                    changedViewpager(0);
                    break;

                case updateNetData:
                    updateNetData();
                    break;

                // Toasts across the app share LTYApplication.ToastTime, so a message within 1.5 s
                // of the last one is dropped. The text comes from the "data" bundle entry.
                case SHOW_TOAST:
                    try {
                        if ((System.currentTimeMillis() - LTYApplication.ToastTime) > 1500) {
                            Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_NOT_LIST_DATA_HINT:
                    // Shown until the user turns the flag off in settings.
                    boolean hintKey = sharedPreferences.getBoolean("main_not_list_hint", true);
                    if (hintKey) {
                        DialogUtils.showTopImgAndTextMsg(getActivity(), R.mipmap.hint_img_jump_list_page, "　　附近没有检索到您要的信息，可切换到“列表”查看到更多的信息(不再显示此提示可到“设置”中关闭)。", -1);
                    }
                    break;
            }
        }
    };
    private int adapterCount = 0;

    @Override
    public void onShowUpdateMapData(boolean isSuccess, String msg, ArrayList<HashMap<String, String>> jobList) {
        if (pageListData.size() > 0) pageListData.clear();
        if (isSuccess) {
            if (null != jobList && jobList.size() > 0) {
                pageListData.addAll(jobList);
            } else {
                if (null != getActivity() && isClickSearchWork) {
                    isClickSearchWork = false;
                    handler.sendEmptyMessageDelayed(SHOW_NOT_LIST_DATA_HINT, 600);
                }
            }
        }
        handler.sendEmptyMessage(UPDATE_PAGE);
    }

    private void updateNetData() {
        // Shadows the field. Job mode sends the job trade and team mode sends userType, together
        // with the last query centre, longitude first.
        int workType = LTYApplication.isShowWork ? this.workType : userType;
        presenter.updateMapData(LTYApplication.isShowWork, moveLatlng.longitude, moveLatlng.latitude, range, workType, searchType);
    }

    /**
     * Number of clock-in entries in the last GetUnAttendApplyList reply. It drives
     * UPDATE_UNATTEND.
     */
    private int unAttendCount = 0;//需要打卡数量
    Dialog showUnfinishWorkDialog = null;

    private void updateUnAttend() {
        if (StringUtil.isEmpty(LTYApplication.userToken)) return;
        String msg = "";
        try {
            JSONObject send_json = new JSONObject();
            send_json.put("token", LTYApplication.userToken);
            // Assumes userData is set whenever a token exists.
            send_json.put("deviceid", LTYApplication.userData.getDevice_id());
            msg = send_json.toString();
            msg = DESHelp.enCodeECB(LTYApplication.bDes_Key, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose h = new HttpDispose();
        h.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetUnAttendApplyList", msg, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject http_json) {
                // Reset before parsing, so a failed reply leaves 0. The count is the length of the
                // "data" array.
                unAttendCount = 0;
                String state = http_json.optString("state");
                if (state.equals("true")) {
                    JSONArray jsonArray = http_json.optJSONArray("data");
                    if (jsonArray.length() < 1) {
                        unAttendCount = 0;
                    } else {
                        unAttendCount = jsonArray.length();
                    }
                }
                handler.sendEmptyMessage(UPDATE_UNATTEND);
            }

            @Override
            public void httpProgress(int i) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters from the observer that was added in onCreateView.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String name) {
        // A reload is triggered by a broadcast of this class's simple name.
        // "main.map.unattend.update" refreshes the clock-in count.
        if (this.getClass().getSimpleName().equals(name)) {
            updateNetData();
        }
        if (name.equals("main.map.unattend.update")) {
            updateUnAttend();
        }
    }

    /**
     * The remaining observer callbacks have no work in this fragment.
     */
    @Override
    public void OveryWatchData(JSONObject jsobj) {

    }

    @Override
    public void receiverMsg(String chatMsg) {

    }
}
