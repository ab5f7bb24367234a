/*
 * Shows the details of one job posting, picked by the "id" intent extra, and lets the user act on
 * it. The posting's manager can open staff management or delete it. Other users can apply, open
 * the hiring agreement, add or remove it as a favourite, call the manager or open the company
 * page. Job loading, favourites and applying go through a JobInfoContract presenter, which reports
 * back through onJobInfoResult, onDoCollect and onJoinTheWork; the favourite lookup and deletion
 * post encrypted requests straight through HttpDispose. Callbacks store results in shared fields
 * (workInfo, isCollect, collectId, myLocation and the flags) and post codes to the handler, which
 * applies the data to the views. The distance needs both the job data and a location fix, so
 * whichever of the two arrives second triggers UPDATE_LOCATION.
 */
package com.evvinex.youyouwork.activity.job_info;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.MessageActivity;
import com.evvinex.youyouwork.activity.WorkManagePersonActivity;
import com.evvinex.youyouwork.activity.check_agreement.CheckAgreementActivity;
import com.evvinex.youyouwork.activity.company_info.CompanyInfoActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.activity.my_job_state.MyJobStateActivity;
import com.evvinex.youyouwork.adapter.GridJobImgAdapter;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.UserAuthUtils;
import com.evvinex.youyouwork.help.ViewDispose;
import com.evvinex.youyouwork.help.overyWatchHelp.OWatchUtils;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ITGridView;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;
import com.evvinex.yoyolib.lib.windowpopup.ITWindowPopupToChooseBar;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作详情页
 */

public class JobInfoActivity extends BaseActivity implements JobInfoContract.View {
    private AtSwipeRefreshLayout SwipeRefresh_jobinfo;
    private LinearLayout job_company_name_layout;
    private ImageView job_company_name_right_ico;
    private ItAutoLinearlayout job_attrubite_lay;
    private Button change_state_btn, add_favorites;
    private Button more_btn;
    private TextView job_info_title, job_info_pay, job_content_tv, job_address_tv, job_type_tv, job_area_tv, job_addtime_tv
            , job_distence_tv, data_loading, display_more_tv;
    private TextView job_company_name;
    private ImageView job_company_face;
    private ImageView display_more_triangle, load_error;
    private LinearLayout display_more_lay, contact_phone_lay, check_work_agreement, close_this_page, btn_page, main_page, loading_page;
    private View display_more_line;
    private ITWindowPopupToChooseBar popupWindow = null;
    /**
     * Job id from the "id" extra. While it is empty, InitData never requests anything and the
     * screen stays on the loading page.
     */
    private String Work_ID = "";
    /**
     * Handler message codes. UPDATE_COLLECT falls through into UPDATE_LOCATION. SHOW_TOAST
     * messages carry their text under the "data" key of the message bundle.
     */
    private final int UPDATE_PAGE = 1, UPDATE_LOCATION = 2, UPDATE_TVLINE = 3, UPDATE_COLLECT = 4, SHOW_TOAST = 159;
    /**
     * Server fields of the posting, all as strings. It is replaced as a whole by each successful
     * presenter result, and every listener reads whichever map is current.
     */
    private HashMap<String, String> workInfo;
    private ProgressBar load_progress;
    /**
     * Id of this job's favourite record, used instead of the job id when removing the favourite.
     * It stays "0" until is_collect finds a match or onDoCollect stores an id.
     */
    private String collectId = "0";
    /**
     * Image URLs of the current render. The list is cleared before each refill and is also the
     * list handed to the picture preview.
     */
    private ArrayList<String> picsList = new ArrayList<>();
    private ITGridView job_info_grid;
    private LinearLayout grid_img_lay;
    /**
     * location means a fix is stored, loadfinsh means job data arrived, tvLine means the content
     * needs more than five lines, tvShowAll means it is expanded, and isJumpComIntro enables the
     * company row.
     */
    private boolean isCollect = false, location = false, loadfinsh = false, tvLine = false, tvShowAll = false, isJumpComIntro = true;
    private AMapHelp aMapHelp;
    private LatLng myLocation;
    private DialogDoubleBtn dialog;
    /**
     * Set after a successful apply so that the next successful load opens the job-state screen
     * once; onJobInfoResult clears it again.
     */
    private boolean isJumpJobState = false;
    /**
     * Assigned only through setPresenter.
     */
    private JobInfoContract.Presenter presenter;

    /**
     * Binds every view and starts on the loading page, so nothing from the seed data is drawn
     * before a result arrives.
     */
    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_job_info);

        grid_img_lay = findViewById(R.id.grid_img_lay);

        btn_page = findViewById(R.id.btn_page);
        loading_page = findViewById(R.id.loading_page);
        main_page = findViewById(R.id.main_page);
        load_progress = findViewById(R.id.load_progress);
        job_info_grid = findViewById(R.id.job_info_grid);

        load_error = findViewById(R.id.load_error);

        contact_phone_lay = findViewById(R.id.contact_phone_lay);
        display_more_lay = findViewById(R.id.display_more_lay);
        display_more_triangle = findViewById(R.id.display_more_triangle);

        job_company_face = findViewById(R.id.job_company_face);
        add_favorites = findViewById(R.id.add_favorites);
        change_state_btn = findViewById(R.id.change_state_btn);
        check_work_agreement = findViewById(R.id.check_work_agreement);
        more_btn = findViewById(R.id.more_btn);
        display_more_line = findViewById(R.id.display_more_line);
        close_this_page = findViewById(R.id.close_this_page);

        job_info_title = findViewById(R.id.job_info_title);
        job_info_pay = findViewById(R.id.job_info_pay);
        job_distence_tv = findViewById(R.id.job_distence_tv);
        job_area_tv = findViewById(R.id.job_area_tv);
        job_addtime_tv = findViewById(R.id.job_addtime_tv);
        job_type_tv = findViewById(R.id.job_type_tv);
        job_address_tv = findViewById(R.id.job_address_tv);
        job_content_tv = findViewById(R.id.job_content_tv);
        display_more_tv = findViewById(R.id.display_more_tv);
        job_company_name = findViewById(R.id.job_company_name);
        data_loading = findViewById(R.id.data_loading);

        job_company_name_layout = findViewById(R.id.job_company_name_layout);
        job_company_name_right_ico = findViewById(R.id.job_company_name_right_ico);
        job_attrubite_lay = findViewById(R.id.job_attrubite_lay);
        job_attrubite_lay.setTopMar(5);
        SwipeRefresh_jobinfo = findViewById(R.id.SwipeRefresh_jobinfo);
        SwipeRefresh_jobinfo.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // Hidden until the first UPDATE_PAGE, which makes it visible even when that pass ends on
        // the error page.
        add_favorites.setVisibility(View.GONE);
        changePage(0);
    }

    /**
     * Reads the intent extras, seeds workInfo, creates the presenter and starts the location
     * request.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Work_ID = getIntent().getStringExtra("id");
        workInfo = new HashMap<>();
        // The seed map has "first" = "0" and no "error" key. If the first load fails, UPDATE_PAGE
        // still runs on this map and switches to the error page.
        workInfo.put("first", "0");

        // The new instance is not stored here. The field is assigned only in setPresenter, and the
        // next line needs it to be non-null.
        new JobInfoPresenter(this);
        presenter.initData(activity, savedInstanceState);
        initLocation();
        // When the extra is false, the company row loses its arrow and its click listener does
        // nothing.
        isJumpComIntro = getIntent().getBooleanExtra("isJumpComIntro", true);
        if (!isJumpComIntro)
            job_company_name_right_ico.setVisibility(View.INVISIBLE);
    }

    /**
     * Lets the presenter load its own data, then requests this job's details; the result arrives
     * in onJobInfoResult.
     */
    @Override
    protected void loadData() {
        presenter.loadData();
        InitData();
    }

    @Override
    protected void setListener() {
        onlistener();
    }

    /**
     * Receives the presenter that every request on this screen goes through.
     */
    @Override
    public void setPresenter(JobInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client that no fix has destroyed yet.
        aMapHelp.onDestroy(null);
    }

    /**
     * First hides every part, then shows one state. 0 is the spinner with "数据加载中...", 1 is the
     * content with the action bar, and 2 is the error icon with the pull-to-refresh hint. Any
     * other index leaves everything hidden.
     */
    private void changePage(int index) {
        btn_page.setVisibility(View.GONE);
        loading_page.setVisibility(View.GONE);
        main_page.setVisibility(View.GONE);
        load_progress.setVisibility(View.GONE);
        load_error.setVisibility(View.GONE);
        switch (index) {
            case 0:
                loading_page.setVisibility(View.VISIBLE);
                load_progress.setVisibility(View.VISIBLE);
                load_error.setVisibility(View.GONE);
                data_loading.setText("数据加载中...");
                break;
            case 1:
                btn_page.setVisibility(View.VISIBLE);
                main_page.setVisibility(View.VISIBLE);
                break;
            case 2:
                loading_page.setVisibility(View.VISIBLE);
                load_progress.setVisibility(View.GONE);
                load_error.setVisibility(View.VISIBLE);
                data_loading.setText("下拉刷新...");
                break;
            default:
                break;
        }
    }

    /**
     * Requests the device location. On the first successful fix it stores the position in
     * myLocation and destroys the client, so no further fixes arrive. Failed fixes are only
     * logged, and the distance label later falls back to "定位失败".
     */
    private void initLocation() {
        aMapHelp = new AMapHelp(activity);
        aMapHelp.initLocation();
        aMapHelp.INTERVAL = 10000;
        aMapHelp.mLocationOption.setOnceLocationLatest(true);
        aMapHelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        if (null != aMapHelp.mLocationClient) {
                            aMapHelp.mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
                        }
                        // location and loadfinsh decide who sends UPDATE_LOCATION. This callback
                        // sends it if the job data is already drawn; otherwise UPDATE_PAGE sends
                        // it once the data arrives.
                        location = true;
                        if (loadfinsh)
                            handler.sendEmptyMessage(UPDATE_LOCATION);
                    } else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                        Log.e("", "locerror:" + aMapLocation.getErrorCode() + "errorInfo:" + aMapLocation.getErrorInfo());
                    }
                }
            }

            @Override
            public void ClickMark(Marker marker) {
            }
        });
    }

    /**
     * Wires every click and refresh listener. Each listener reads workInfo when it is clicked, so
     * it sees the data of the latest successful load.
     */
    private void onlistener() {
        more_btn.setOnClickListener(v -> {
            ArrayList popup_obj = new ArrayList<>();
            HashMap<String, String> item_obj_1 = new HashMap<>();
            item_obj_1.put("img", "2131493000");
            item_obj_1.put("text", "主页");

            HashMap<String, String> item_obj_2 = new HashMap<>();
            item_obj_2.put("img", "2131493002");
            item_obj_2.put("text", "消息");

            popup_obj.add(item_obj_1);
            popup_obj.add(item_obj_2);

            // Only the first click builds the popup, so the item list above matters only then.
            // Later clicks toggle it between shown and dismissed.
            if (popupWindow == null) {
                popupWindow = new ITWindowPopupToChooseBar(activity, v, popup_obj, (position, arrData) -> {
                    // Item 0 opens the main page and item 1 opens the message page. Both then
                    // finish this screen.
                    switch (position) {
                        case 0:
                            try {
                                Intent intent;
                                intent = new Intent();
                                intent.setClass(activity, MainActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                Intent intent;
                                intent = new Intent();
                                intent.setClass(activity, MessageActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                });
            } else {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showPopupWindow(v);
                }
            }
        });
        // Runs only if UserAuthUtils.UserAuthState (called with 2) reports true. It opens the
        // agreement with hiring_id as "apply_id" and both flags set. A zero hiring_apply_id shows
        // the "not found" toast. A missing or non-numeric one makes parseInt throw, and the catch
        // shows the same toast.
        check_work_agreement.setOnClickListener(v -> {
            UserAuthUtils authTool = new UserAuthUtils();
            authTool.UserAuthState(activity, LTYApplication.userData.getUser_ID(), 2, bl -> {
                if (bl) {
                    try {
                        Intent intent;
                        intent = new Intent();
                        intent.setClass(context, CheckAgreementActivity.class);
                        if (Integer.parseInt(workInfo.get("hiring_apply_id")) == 0) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("对不起，没有找到相应的协议!", SHOW_TOAST));
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("apply_id", workInfo.get("hiring_id"));
                        bundle.putBoolean("is_watch", true);
                        bundle.putBoolean("is_hiring", true);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("对不起，没有找到相应的协议!", SHOW_TOAST));
                        e.printStackTrace();
                    }
                }
            });
        });
        // Three cases, checked in order. The posting's manager gets staff management for this job
        // id. A user with state_foryou "0" gets the same guarded agreement flow as the agreement
        // row. Anyone else gets the job-detail screen for their apply_id.
        change_state_btn.setOnClickListener(v -> {
            if (LTYApplication.userData.getUser_ID().equals(workInfo.get("manager_id"))) {
                Intent intent;
                intent = new Intent();
                intent.setClass(activity, WorkManagePersonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", Work_ID);//工作id
                bundle.putString("workContent", job_content_tv.getText().toString());
                intent.putExtras(bundle);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                startActivity(intent);
            } else if ("0".equals(workInfo.get("state_foryou"))) {
                UserAuthUtils authTool = new UserAuthUtils();
                authTool.UserAuthState(activity, LTYApplication.userData.getUser_ID(), 2, bl -> {
                    if (bl) {
                        try {
                            Intent intent;
                            intent = new Intent();
                            intent.setClass(context, CheckAgreementActivity.class);
                            if (Integer.parseInt(workInfo.get("hiring_apply_id")) == 0) {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("对不起，没有找到相应的协议!", SHOW_TOAST));
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("apply_id", workInfo.get("hiring_id"));
                            bundle.putBoolean("is_watch", true);
                            bundle.putBoolean("is_hiring", true);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("对不起，没有找到相应的协议!", SHOW_TOAST));
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Intent intent;
                intent = new Intent();
                intent.setClass(activity, JobDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id", workInfo.get("apply_id"));
                bundle.putString("title", workInfo.get("title"));//工作名称
                // Passes the same formatted values that are shown on this page, for example pay
                // "50" becomes "50元".
                bundle.putString("pay", workInfo.get("pay") + "元");//报酬
                bundle.putString("area", "" + YoyoDictDispose.getAreaName(workInfo.get("area")));//地区
                // Takes the whole label text, including the "距离  " prefix that UPDATE_LOCATION
                // writes.
                bundle.putString("distance", "" + job_distence_tv.getText().toString().trim());//距离
                bundle.putString("company_face", "" + workInfo.get("company_face"));//头像
                bundle.putString("workContent", workInfo.get("intro"));//工作内容
                intent.putExtras(bundle);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                startActivity(intent);
            }
        });
        // ACTION_DIAL only opens the dialer with the manager's number filled in; the user still
        // places the call.
        contact_phone_lay.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL); //拨号界面
            intent.setData(Uri.parse("tel:" + workInfo.get("manage_phone")));
            startActivity(intent);
        });
        // Switches between five lines and 999 lines, which in practice shows all of the text. The
        // flag is flipped after the view is updated, so it tells which state is on screen.
        display_more_lay.setOnClickListener(v -> {
            if (tvShowAll) {
                display_more_tv.setText("查看详情");
                display_more_triangle.setBackgroundResource(R.mipmap.choose_triangle_gray);
                job_content_tv.setMaxLines(5);
            } else {
                display_more_tv.setText("收起详情");
                display_more_triangle.setBackgroundResource(R.mipmap.choose_triangle_blue);
                job_content_tv.setMaxLines(999);
            }
            tvShowAll = !tvShowAll;
        });
        // Pull-to-refresh simply reloads the job. UPDATE_PAGE stops the spinner on both success
        // and failure.
        SwipeRefresh_jobinfo.setOnRefreshListener(() -> InitData());
        // For the posting's manager this button means delete, and UPDATE_PAGE gives it the delete
        // icon. The manager must confirm with "确认", and the dialog closes either way. For anyone
        // else it toggles the favourite.
        add_favorites.setOnClickListener(view -> {
            if (LTYApplication.userData.getUser_ID().equals(workInfo.get("manager_id"))) {
                dialog = new DialogDoubleBtn(activity, text -> {
                    if (text.equals("确认"))
                        delectJob();
                    dialog.dismiss();
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.setText("确认删除这条招工信息吗?");
            } else {
                add_collect();
            }
        });
        close_this_page.setOnClickListener(view -> {
            finish();
        });
        // Does nothing when the caller passed isJumpComIntro = false.
        job_company_name_layout.setOnClickListener(view -> {
            if (isJumpComIntro) {
                Intent intent = new Intent(activity, CompanyInfoActivity.class);
                intent.putExtra("company_id", workInfo.get("company_id"));
                startActivity(intent);
            }
        });
    }

    //工作详情返回
    @Override
    public void onJobInfoResult(boolean result, String message, HashMap<String, String> data) {
        // On success the presenter's map replaces workInfo, loadfinsh is set, and the page is
        // redrawn. If an apply has just succeeded, the job-state screen opens with the new
        // apply_id. On failure workInfo is kept. On a first load that leaves the seed map, so the
        // error page appears; after an earlier success, the earlier data is drawn again.
        if (result) {
            workInfo = data;
            loadfinsh = true;
            handler.sendEmptyMessage(UPDATE_PAGE);
            if (isJumpJobState) {
                isJumpJobState = false;
                Intent intent = new Intent(activity, MyJobStateActivity.class);
                intent.putExtra("apply_id", workInfo.get("apply_id"));
                startActivity(intent);
            }
        } else {
            handler.sendMessage(ToastHelp.GetHandlerMsg(message, SHOW_TOAST));
            handler.sendEmptyMessage(UPDATE_PAGE);
        }
    }

    //请求数据
    private void InitData() {
        // With no id there is nothing to load, and the screen keeps its current state.
        if (StringUtil.isEmpty(Work_ID)) return;
        presenter.loadJobInfo(Work_ID);
    }

    /**
     * Fetches the user's favourites of type "1" and looks for an entry whose object_id equals this
     * job id. A match sets isCollect and collectId; if several match, the last one wins.
     * UPDATE_PAGE calls it only for users who are not the manager.
     */
    private void is_collect() {
        String url = "GetFavoritesList";
        String req_Data = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", LTYApplication.userToken);
            obj.put("deviceid", LTYApplication.userData.getDevice_id());
            obj.put("type", "1");

            //这里使用des加密
            req_Data = DESHelp.enCodeECB(LTYApplication.bDes_Key, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, url, req_Data
                , false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject returnObj) {
                        // Reset before the scan, so a failed request or a missing entry shows the
                        // plain "not collected" icon.
                        isCollect = false;
                        if (returnObj.optString("state").equals("true")) {
                            JSONArray array = returnObj.optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                if (array.optJSONObject(i).optString("object_id").equals(Work_ID)) {
                                    collectId = array.optJSONObject(i).optString("id");
                                    isCollect = true;
                                }
                            }
                        }
                        // UPDATE_COLLECT also falls through to refresh the distance label.
                        handler.sendEmptyMessage(UPDATE_COLLECT);
                    }

                    @Override
                    public void httpProgress(int i) {

                    }
                });

    }

    //收藏结果返回
    @Override
    public void onDoCollect(boolean result, String message, String id) {
        // isCollect still holds the state before the request, so it picks the toast: true means
        // the favourite was just removed. The returned id is kept so that a later removal can name
        // it. The icon is redrawn on success and on failure; on failure the state does not change.
        if (result) {
            collectId = id;
            if (isCollect) {
                handler.sendMessage(ToastHelp.GetHandlerMsg("已取消收藏", SHOW_TOAST));
            } else {
                handler.sendMessage(ToastHelp.GetHandlerMsg("已为您加入收藏，您可点击收藏查看", SHOW_TOAST));
            }
            isCollect = !isCollect;
        } else {
            String msg = "操作失败";
            if (StringUtil.isNotEmpty(message))
                msg = message;
            handler.sendMessage(ToastHelp.GetHandlerMsg(msg, SHOW_TOAST));
        }
        handler.sendEmptyMessage(UPDATE_COLLECT);
    }

    /**
     * An existing favourite is removed by its record id, while a new one is added by the job id.
     * For example, after an add returns id "12", the next click sends removal with "12".
     */
    private void add_collect() {
        presenter.doCollect(isCollect, isCollect ? collectId : Work_ID);
    }

    /**
     * Deletes this posting on the server. On success it toasts, announces "main.list.delete." plus
     * the job id through Watched.updataPage, and closes the screen. On failure it shows the
     * server's "message".
     */
    private void delectJob() {
        String url = "HiringInfoDelete";
        String req_Data = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", LTYApplication.userToken);
            obj.put("deviceid", LTYApplication.userData.getDevice_id());
            obj.put("hiring_id", Work_ID);

            //这里使用des加密
            req_Data = DESHelp.enCodeECB(LTYApplication.bDes_Key, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, url, req_Data
                , false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject returnObj) {
                        if (returnObj.optString("state").equals("true")) {
                            handler.sendMessage(ToastHelp.GetHandlerMsg("删除成功", SHOW_TOAST));
                            Watched.updataPage("main.list.delete." + Work_ID);
                            JobInfoActivity.this.finish();
                        } else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(returnObj.optString("message"), SHOW_TOAST));
                        }
                    }

                    @Override
                    public void httpProgress(int i) {

                    }
                });
    }

    //应招结果返回
    @Override
    public void onJoinTheWork(boolean result, String message) {
        // On success the job is reloaded rather than opening the job-state screen at once.
        // onJobInfoResult opens that screen after the reload, because it needs the apply_id that
        // the new data carries.
        if (result) {
            isJumpJobState = true;
            handler.sendMessage(ToastHelp.GetHandlerMsg("操作成功", SHOW_TOAST));
            InitData();
        } else {
            String msg = "操作失败";
            if (StringUtil.isNotEmpty(message))
                msg = message;
            handler.sendMessage(ToastHelp.GetHandlerMsg(msg, SHOW_TOAST));
        }
    }

    /**
     * 添加工作属性按钮
     *
     * @param str 属性名称
     */
    private LinearLayout addAttributeBtn(String str) {
        // The outer layout's padding puts 5dp to the right and 1dp below each tag. The inner
        // TextView is the blue rounded 10dip label, and a space is added in front of its text.
        LinearLayout parentLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        parentLayout.setLayoutParams(layoutParams);
        parentLayout.setPadding(0, 0, DeviceInfoHelp.dip2px(activity, 5), DeviceInfoHelp.dip2px(activity, 1));

        TextView tv = new TextView(activity);
        tv.setText(" " + str);
        tv.setTextColor(Color.parseColor("#39a2f5"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv.setBackgroundResource(R.drawable.blue_circle_radius);
        tv.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4),
                DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));

        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(0, 0, 0, 0);
        tv.setLayoutParams(buttonLayout);
        parentLayout.addView(tv);
        return parentLayout;
    }

    //回调消息
    Handler handler = new Handler() {
        // Applies queued results to the views. UPDATE_PAGE draws the job, UPDATE_COLLECT and
        // UPDATE_LOCATION draw the favourite icon and distance, UPDATE_TVLINE sets the expand
        // control, and SHOW_TOAST shows throttled toasts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    try {
                        SwipeRefresh_jobinfo.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The whole render sits in one try block. A JSON parse error stops it part
                    // way, and the views set before the error keep their new values.
                    try {
                        add_favorites.setVisibility(View.VISIBLE);
                        // Any "error" other than "0", including a missing key as in the seed map,
                        // counts as a failed load. The error page is shown only while "first" is
                        // "0"; otherwise the screen is left as it was.
                        if (!"0".equals(workInfo.get("error"))) {//加载错误
                            if ("0".equals(workInfo.get("first"))) {
                                changePage(2);
                            }
                            return;
                        }
                        changePage(1);
                        job_info_title.setText("" + workInfo.get("title"));
                        job_info_pay.setText(workInfo.get("pay") + "元");
                        job_area_tv.setText("" + YoyoDictDispose.getAreaName(workInfo.get("area")));
                        job_addtime_tv.setText("" + workInfo.get("add_time"));
                        job_address_tv.setText("" + workInfo.get("work_position"));
                        // Allows all lines before the text is set, so the line count measured in
                        // the posted task reflects the full content. UPDATE_TVLINE then limits it
                        // to five lines if needed.
                        job_content_tv.setMaxLines(999);
                        job_content_tv.setText("" + workInfo.get("intro"));
                        job_company_name.setText("" + workInfo.get("company_name"));
                        // The manager gets staff management, the delete icon and no contact row.
                        // Other users get the favourite lookup and an apply or manage button
                        // chosen by state_foryou.
                        if (LTYApplication.userData.getUser_ID().equals(workInfo.get("manager_id"))) {
                            change_state_btn.setText("员工管理");
                            contact_phone_lay.setVisibility(View.GONE);
                            add_favorites.setBackgroundResource(R.mipmap.delete_work_img);
                            change_state_btn.setBackgroundResource(R.drawable.orange_to_orange_btn);
                        } else {
                            is_collect();
                            contact_phone_lay.setVisibility(View.VISIBLE);
                            if ("0".equals(workInfo.get("state_foryou"))) {
                                change_state_btn.setText("立即应招");
                                change_state_btn.setBackgroundResource(R.drawable.blue_to_blue_btn);
                            } else {
                                change_state_btn.setText("管理工作");
                                change_state_btn.setBackgroundResource(R.drawable.yellow_to_yellow_btn);
                            }
                        }
                        // The fix came before the data, so the distance is drawn now.
                        if (location) {
                            handler.sendEmptyMessage(UPDATE_LOCATION);
                        }
                        String imgUrl = workInfo.get("company_face");
                        // A face path of five characters or fewer counts as absent and shows the
                        // default avatar. A relative path gets the fixed image host in front. The
                        // image is cached on disk under the MD5 of the full URL.
                        if (imgUrl != null && 5 < imgUrl.length()) {
                            if (!imgUrl.startsWith("http")) {
                                imgUrl = "http://img-host.example" + imgUrl;
                            }
                            ImageLoader.setRoundImageView(imgUrl, job_company_face, LTYApplication.savePathImg + DataDispose.getStringMD5(imgUrl), new SmartMemoryCache());
                        } else {
                            job_company_face.setBackgroundResource(R.mipmap.normal_face_man);
                        }
                        // work_type is a JSON array of type codes. Each code is turned into its
                        // name, followed by three spaces; two codes give "name1   name2   ".
                        JSONArray typeArr = new JSONArray(workInfo.get("work_type"));
                        String jobType = "";
                        for (int i = 0; i < typeArr.length(); i++) {
                            jobType += YoyoDictDispose.getWorktypeName(typeArr.opt(i).toString()) + "   ";
                        }
                        job_type_tv.setText("" + jobType);
                        // Cleared first so that a refresh does not add the tags a second time.
                        job_attrubite_lay.removeAllViews();
                        JSONArray attArr = new JSONArray(workInfo.get("attribute"));
                        // Any array text shorter than 3 characters means "[]", an empty array of 2
                        // characters. In that case a single "暂未添加福利" tag is shown.
                        if (attArr.toString().length() < 3) {
                            job_attrubite_lay.addView(addAttributeBtn("暂未添加福利"));
                        } else {
                            for (int i = 0; i < attArr.length(); i++) {
                                job_attrubite_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(activity, attArr.optString(i))));
                            }
                        }
                        // Runs after layout, when the line count is known. More than five lines
                        // turns on the expand control.
                        job_content_tv.post(() -> {
                            tvLine = (job_content_tv.getLineCount() > 5);
                            handler.sendEmptyMessage(UPDATE_TVLINE);
                        });
                        String picsJson = workInfo.get("pics");
                        // Text of ten characters or fewer counts as no images, so "[]" hides the
                        // grid. Each element is an object whose "file_path" gets the image host in
                        // front when it is relative.
                        if (picsJson != null && 10 < picsJson.length()) {
                            grid_img_lay.setVisibility(View.VISIBLE);
                            try {
                                picsList.clear();
                                JSONArray jsonArray = new JSONArray(picsJson);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String img_path = jsonArray.optJSONObject(i).optString("file_path");
                                    if (!img_path.startsWith("http")) {
                                        img_path = "http://img-host.example" + img_path;
                                    }
                                    picsList.add(img_path);
                                }
                                // A tap opens the preview with the whole list, the tapped position
                                // and the local image folder.
                                GridJobImgAdapter adapter = new GridJobImgAdapter(activity, picsList, (position, path) -> {
                                    Intent intent = new Intent();
                                    intent.setClass(context, PicturePreviewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("img_arr", picsList);
                                    bundle.putInt("position", position);
                                    bundle.putString("path", LTYApplication.savePathImg);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                });
                                job_info_grid.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            grid_img_lay.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_COLLECT:
                    // Draws the plain icon first, then the pressed one if the job is a favourite.
                    // There is no break, so the distance is refreshed as well.
                    add_favorites.setBackgroundResource(R.mipmap.collect_gray_normal);
                    if (isCollect) {
                        add_favorites.setBackgroundResource(R.mipmap.collect_gray_press);
                    }
                    //接着刷新距离
                case UPDATE_LOCATION:
                    // Any failure leaves "定位失败": missing or non-numeric coordinates, or no fix yet
                    // so that myLocation is null. Arguments are the job's longitude and latitude,
                    // then the user's.
                    String distence = "定位失败";
                    try {
                        distence = DataHelp.getDistanceToString(Double.parseDouble(workInfo.get("work_lng"))
                                , Double.parseDouble(workInfo.get("work_lat"))
                                , myLocation.longitude, myLocation.latitude);
                    } catch (Exception e) {
                    }
                    job_distence_tv.setText("距离  " + distence);
                    break;
                case UPDATE_TVLINE:
                    if (tvLine) {
                        display_more_lay.setVisibility(View.VISIBLE);
                        display_more_line.setVisibility(View.VISIBLE);
                        display_more_tv.setText("查看详情");
                        display_more_triangle.setBackgroundResource(R.mipmap.choose_triangle_gray);
                        // valueOf("END") resolves to TruncateAt.END, so collapsed text ends in an
                        // ellipsis.
                        job_content_tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        job_content_tv.setMaxLines(5);
                    } else {
                        display_more_lay.setVisibility(View.GONE);
                        display_more_line.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_TOAST:
                    try {
                        // Throttled across the app through LTYApplication.ToastTime. A toast less
                        // than 1500 ms after the last one is dropped; for example, two messages
                        // 800 ms apart show only the first.
                        if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                            Toast.makeText(activity, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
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
     * Back closes the screen and is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles pushed messages only while this screen is in the foreground. "extras" is itself a
     * JSON string, and only type "5" opens the message dialog with the whole payload. Parse errors
     * are printed and ignored.
     */
    @Override
    public void receiverMsg(String message) {
        try {
            if (DataHelp.isForeground(activity, this)) {
                JSONObject obj = new JSONObject(message);
                JSONObject obj_extras = new JSONObject(obj.optString("extras"));
                if (obj_extras.optString("type").equals("5")) {
                    new ViewDispose().showMessageDialog(activity, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When OWatchUtils says the watch data is meant for this page, an "action" of 1 closes it. A
     * missing action also counts as 1.
     */
    @Override
    public void OveryWatchData(JSONObject watchData) {
        OWatchUtils oWatchUtils = new OWatchUtils();
        if (oWatchUtils.checkOWatchPage(this, watchData)) {
            if (watchData.optInt("action", 1) == 1) {
                //action:1 关闭本页
                finish();
            }
        }
    }

    @Override
    public void update_page(String state) {

    }

    @Override
    public void quit_app() {

    }
}
