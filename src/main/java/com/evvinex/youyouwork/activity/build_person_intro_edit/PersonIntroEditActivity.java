/*
 * An Android screen for viewing and editing the signed-in worker's profile: phone number,
 * real-name verification state, ID card details and photos, work types, certificates and home
 * region. initData shows a loading overlay and asks the presenter for the user details, and a
 * successful details reply then requests the work type list and the certificate list; every
 * presenter reply is handed to the UI thread before it touches views. Address and region edits are
 * written straight into userDetailsModel (by the TextWatcher and the city chooser callback), and
 * the save button sends those fields through presenter.editUserInfo. Deletes go through the
 * presenter, and on success a message carrying this page's class name is posted through Watched,
 * so that OveryWatchData here reloads only the list that changed.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_person_intro.UserCertModel;
import com.evvinex.youyouwork.activity.build_person_intro.UserWorkTypeModel;
import com.evvinex.youyouwork.activity.build_person_intro_edit.add_user_cert.AddUserCertActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type.AddWorkTypeActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone.ChangePhoneActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.activity.build_person_main.gragment_my.UserDetailsModel;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.IDCardUtil;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is named by the xUtils annotation, but the annotated view fields are only filled when
 * initView runs the injector, so no field below may be read before that call.
 */
@ContentView(R.layout.activity_person_intro_edit)
public class PersonIntroEditActivity extends BaseActivity implements PersonIntroEditContract.View {

    @ViewInject(R.id.page_title)
    private TextView page_title;
    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;
    @ViewInject(R.id.save_btn)
    private Button save_btn;
    /**
     * Loading overlay that covers the form; setLoadStatus switches it between the spinner state
     * and the tap-to-retry state, and the retry click handler reads data_loading's text to tell
     * the two apart.
     */
    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;
    @ViewInject(R.id.data_loading)
    private TextView data_loading;
    @ViewInject(R.id.load_progress)
    private ProgressBar load_progress;
    @ViewInject(R.id.load_error)
    private ImageView load_error;
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;
    @ViewInject(R.id.change_phone)
    private TextView change_phone;
    @ViewInject(R.id.auth_btn)
    private Button auth_btn;
    @ViewInject(R.id.auth_status_img)
    private ImageView auth_status_img;
    /**
     * auth_wait, auth_info_lay and auth_no are the three verification panels; for auth_state 0 to
     * 4 onLoadUserDetails makes exactly one of them visible.
     */
    @ViewInject(R.id.auth_wait)
    private LinearLayout auth_wait;
    @ViewInject(R.id.auth_info_lay)
    private LinearLayout auth_info_lay;
    @ViewInject(R.id.auth_finish_tv)
    private TextView auth_finish_tv;
    @ViewInject(R.id.reason_tv)
    private TextView reason_tv;
    @ViewInject(R.id.auth_no)
    private LinearLayout auth_no;
    @ViewInject(R.id.real_name)
    private TextView real_name;
    @ViewInject(R.id.gender_tv)
    private TextView gender_tv;
    @ViewInject(R.id.birthday_tv)
    private TextView birthday_tv;
    @ViewInject(R.id.idcard_tv)
    private TextView idcard_tv;
    @ViewInject(R.id.idcard_img1_lay)
    private RelativeLayout idcard_img1_lay;
    @ViewInject(R.id.idcard_img1)
    private ImageView idcard_img1;
    @ViewInject(R.id.idcard_img2_lay)
    private RelativeLayout idcard_img2_lay;
    @ViewInject(R.id.idcard_img2)
    private ImageView idcard_img2;
    @ViewInject(R.id.none_idcard_pic)
    private TextView none_idcard_pic;
    /**
     * Holds one inflated row per work type plus an optional add row; initWorkType empties and
     * rebuilds it on each successful load.
     */
    @ViewInject(R.id.work_type_lay)
    private ItAutoLinearlayout work_type_lay;
    @ViewInject(R.id.user_cert_lay)
    private ItAutoLinearlayout user_cert_lay;
    @ViewInject(R.id.province_tv)
    private TextView province_tv;
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.area_tv)
    private TextView area_tv;
    @ViewInject(R.id.address_tv)
    private TextView address_tv;
    /**
     * Pull-to-refresh wrapper; its spinner is turned off at the start of every onLoadUserDetails
     * reply, success or failure.
     */
    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;

    //页面相关数据初始化部分
    private PersonIntroEditContract.Presenter presenter;
    /**
     * Null until the first successful details reply; after that it is the working copy that the
     * address watcher and the region chooser write into and that the save button reads from.
     */
    private UserDetailsModel userDetailsModel;
    /**
     * Both lists are replaced with new instances on each successful reply rather than cleared, and
     * the delete listeners look up an item by index in whichever list is current when they are
     * clicked.
     */
    private ArrayList<UserWorkTypeModel> userWorkTypeModels = new ArrayList<>();
    private ArrayList<UserCertModel> userCertModels = new ArrayList<>();
    //选择城市弹框用图
    @ViewInject(R.id.choose_city_bg)
    private LinearLayout choose_city_bg;
    /**
     * choose_city_bg and choose_city_lay are handed to CityChooseUtils.initChooseView; the chooser
     * callback hides choose_city_bg once a region is picked.
     */
    @ViewInject(R.id.choose_city_lay)
    private LinearLayout choose_city_lay;
    /**
     * Given an empty click listener below so that it is clickable and takes taps itself instead of
     * letting them fall through to the views under it.
     */
    @ViewInject(R.id.bg_view)
    private View bg_view;
    /**
     * Current region selection as string ids under the keys provinceId, cityId and areaId, where
     * "0" means nothing chosen; it is passed to the chooser as its starting selection.
     */
    private HashMap<String, String> chooseCity = new HashMap<>();

    @Override
    protected void initView() {
        // Fills every @ViewInject field of this activity; it has to run before initData and
        // setListener use those fields.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The returned object is not kept; the presenter field is assigned only in setPresenter,
        // so the calls on the next lines depend on this constructor having reached setPresenter.
        new PersonIntroEditPresenter(this);
        // The starting Intent must carry extras with a "title" string, because getExtras() is
        // dereferenced directly.
        page_title.setText(getIntent().getExtras().getString("title"));
        presenter.initData(activity, savedInstanceState);
        // The overlay is switched to its loading state before the request is sent, so a reply
        // cannot arrive ahead of it and then be covered by it.
        setLoadStatus(0);
        presenter.loadUserDetails();//获取用户信息
        // The four colors are cycled by the refresh spinner while a pull-to-refresh reload is
        // running.
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the details only; the work type and certificate lists follow from
                // the success branch of onLoadUserDetails.
                presenter.loadUserDetails();
            }
        });
        // Registered once here; the watcher writes into userDetailsModel, which is only set after
        // the first successful details reply.
        address_tv.addTextChangedListener(watcher);
    }

    @Override
    public void setPresenter(PersonIntroEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        // Intentionally empty: the listener makes bg_view clickable so that it absorbs taps behind
        // the open region chooser.
        bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The province, city and area labels all open the same chooser, which edits the whole
        // region at once.
        province_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        area_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initChooseCity();
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the model's fields as they stand, so address and region reflect the
                // watcher and chooser edits, while intro, nickname, street and will go back
                // exactly as they were loaded.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("province", userDetailsModel.province);
                    jsonObject.put("city", userDetailsModel.city);
                    jsonObject.put("area", userDetailsModel.area);
                    jsonObject.put("street", userDetailsModel.street);
                    jsonObject.put("address", userDetailsModel.address);
                    jsonObject.put("intro", userDetailsModel.intro);
                    jsonObject.put("nickname", userDetailsModel.nickname);
                    jsonObject.put("will", userDetailsModel.will);
                } catch (Exception e) {
                    // A failing put is only logged, and whatever keys were added before it are
                    // still sent on the next line.
                    e.printStackTrace();
                }
                presenter.editUserInfo(jsonObject);
            }
        });
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text set by setLoadStatus(2) marks the failed state; only then does a tap
                // restart loading, while during loading the tap only shows a please-wait toast.
                if (data_loading.getText().toString().equals("点击屏幕重新加载")) {
                    setLoadStatus(0);
                    presenter.loadUserDetails();
                } else {
                    showToast("正在努力为您加载数据，请您稍候");
                }
            }
        });
        change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone changes are made on a separate screen; nothing here waits for its result.
                Intent i = new Intent();
                i.setClass(activity, ChangePhoneActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        auth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, UserAuthActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    @Override
    public void update_page(String data) {

    }

    @Override
    public void OveryWatchData(JSONObject json) {
        // Messages posted through Watched are filtered by page, so only those carrying this
        // class's fully qualified name are acted on.
        if (json.optString("page").equals("com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity")) {
            // update_edit_cert and update_edit_work_type reload a single list, as posted by the
            // delete replies below, while update_page reloads the whole profile, which then also
            // reloads both lists.
            switch (json.optString("action")) {
                case "update_edit_cert":
                    presenter.loadUserCert();
                    break;
                case "update_edit_work_type":
                    presenter.loadUserWorkType();
                    break;
                case "update_page":
                    presenter.loadUserDetails();
                    break;
            }
        }
    }

    @Override
    public void onLoadUserDetails(final boolean isNet, final String msg, final JSONObject data) {
        // The presenter may call back from a worker thread, so all view work is posted to the UI
        // thread; runOnUiThread runs it at once when already on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the pull-to-refresh spinner first so it never stays spinning after an
                // error toast.
                swipe_refresh_view.setRefreshing(false);
                if (isNet) {
                    // Success is signalled by the reply's "state" field reading "true"; any other
                    // value, or a missing field, takes the failure branch and shows the reply's
                    // "message".
                    if (data.optString("state").equals("true")) {
                        setLoadStatus(1);
                        // The two list requests are started from here, so they are only sent after
                        // a successful details load, and each pull or update_page reload repeats
                        // them.
                        presenter.loadUserWorkType();
                        presenter.loadUserCert();
                        // The model is rebuilt from the reply's "data" object, so any unsaved
                        // address or region edit is replaced by the server values.
                        userDetailsModel = new UserDetailsModel(data.optJSONObject("data"));
                        // Resets the verified-only note to hidden with its default text before the
                        // switch; only case 2 makes it visible.
                        auth_finish_tv.setVisibility(View.GONE);
                        auth_finish_tv.setText("已实名认证，不可修改");
                        // auth_state selects the panel set: 0 unverified, 1 under review, 2
                        // verified, 3 rejected, 4 account disabled; 3 and 4 reuse the unverified
                        // panel with a reason line and a retry label on auth_btn.
                        switch (userDetailsModel.auth_state) {
                            case 0://未认证
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                auth_no.setVisibility(View.VISIBLE);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_wait.setVisibility(View.GONE);
                                reason_tv.setVisibility(View.GONE);
                                auth_btn.setText("实名认证");
                                break;
                            case 1://认证中
                                auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                                auth_no.setVisibility(View.GONE);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_wait.setVisibility(View.VISIBLE);
                                auth_finish_tv.setVisibility(View.GONE);
                                auth_finish_tv.setText("正在审核中，请稍候");
                                break;
                            case 2://认证成功
                                auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                                auth_info_lay.setVisibility(View.VISIBLE);
                                auth_no.setVisibility(View.GONE);
                                auth_wait.setVisibility(View.GONE);
                                auth_finish_tv.setVisibility(View.VISIBLE);
                                break;
                            case 3://认证失败
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_no.setVisibility(View.VISIBLE);
                                auth_wait.setVisibility(View.GONE);
                                reason_tv.setText("认证失败，请重新认证！");
                                reason_tv.setVisibility(View.VISIBLE);
                                auth_btn.setText("重新认证");
                                break;
                            case 4://账号禁用
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_no.setVisibility(View.VISIBLE);
                                auth_wait.setVisibility(View.GONE);
                                reason_tv.setText("账号禁用，请重新认证！");
                                reason_tv.setVisibility(View.VISIBLE);
                                auth_btn.setText("重新认证");
                                break;
                            // For any other state only the icon is set, and panel visibility is
                            // left as it was.
                            default:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                break;
                        }
                        //设置地区
                        province_tv.setVisibility(View.GONE);
                        // All three labels are hidden and chooseCity reset to "0" before being
                        // filled again, so values from a previous load cannot remain.
                        city_tv.setVisibility(View.GONE);
                        area_tv.setVisibility(View.GONE);
                        chooseCity.put("provinceId", "0");
                        chooseCity.put("cityId", "0");
                        chooseCity.put("areaId", "0");
                        // For example province "12", city "0" and area "0" show the name looked up
                        // for "12" on province_tv, set provinceId to "12", and leave city_tv and
                        // area_tv hidden with ids "0"; with province "0" the province label shows
                        // a choose-province prompt so there is always something to tap.
                        if (!userDetailsModel.province.equals("0")) {
                            province_tv.setVisibility(View.VISIBLE);
                            province_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.province));
                            chooseCity.put("provinceId", "" + userDetailsModel.province);
                        } else {
                            province_tv.setVisibility(View.VISIBLE);
                            province_tv.setText("选择省");
                        }
                        if (!userDetailsModel.city.equals("0")) {
                            city_tv.setVisibility(View.VISIBLE);
                            city_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.city));
                            chooseCity.put("cityId", "" + userDetailsModel.city);
                        }
                        if (!userDetailsModel.area.equals("0")) {
                            area_tv.setVisibility(View.VISIBLE);
                            area_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.area));
                            chooseCity.put("areaId", "" + userDetailsModel.area);
                        }
                        real_name.setText(userDetailsModel.real_name);
                        phone_tv.setText(userDetailsModel.phone);
                        // This setText fires the watcher, which writes the same address back into
                        // the model built a few lines above.
                        address_tv.setText(userDetailsModel.address);
                        real_name.setText(userDetailsModel.real_name);
                        // gender 0 shows the male label and any other value shows the female
                        // label.
                        gender_tv.setText(userDetailsModel.gender == 0 ? "男" : "女");
                        // Birthday and the masked ID number are both derived from idcard_no by
                        // IDCardUtil rather than taken from separate reply fields.
                        birthday_tv.setText(IDCardUtil.idCardToBirthday(userDetailsModel.idcard_no));
                        idcard_tv.setText(IDCardUtil.idCardHide(userDetailsModel.idcard_no));
                        try {
                            // idcardJson is an array of objects each holding a "pic" URL; entries
                            // 0 and 1 fill the two photo slots and any later entries get no slot.
                            if (userDetailsModel.idcardJson.length() > 0) {
                                none_idcard_pic.setVisibility(View.GONE);
                                //循环渲染列表
                                for (int i = 0; i < userDetailsModel.idcardJson.length(); i++) {
                                    String pic = userDetailsModel.idcardJson.optJSONObject(i).optString("pic");
                                    switch (i) {
                                        case 0:
                                            idcard_img1_lay.setVisibility(View.VISIBLE);
                                            // The image is loaded from the URL and cached on disk
                                            // under savePathImg with a file name built from
                                            // DataDispose.getStringMD5 of that URL, the same
                                            // scheme used for certificate images.
                                            ImageLoader.setImageView(pic, idcard_img1, LTYApplication.savePathImg + DataDispose.getStringMD5(pic), new SmartMemoryCache());
                                            idcard_img1_lay.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens the viewer with the whole idcardJson array,
                                                    // starting at the first photo.
                                                    checkPics(userDetailsModel.idcardJson, 0);
                                                }
                                            });
                                            break;
                                        case 1:
                                            idcard_img2_lay.setVisibility(View.VISIBLE);
                                            ImageLoader.setImageView(pic, idcard_img2, LTYApplication.savePathImg + DataDispose.getStringMD5(pic), new SmartMemoryCache());
                                            idcard_img2_lay.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    checkPics(userDetailsModel.idcardJson, 1);
                                                }
                                            });
                                            break;
                                    }
                                }
                            } else {
                                // With an empty array both photo slots are hidden and a no-photo
                                // notice is shown instead.
                                none_idcard_pic.setVisibility(View.VISIBLE);
                                none_idcard_pic.setText("暂时没有上传身份证照片");
                                idcard_img1_lay.setVisibility(View.GONE);
                                idcard_img2_lay.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // A failure while reading or showing the photos is only logged; the
                            // fields above have already been filled.
                            e.printStackTrace();
                        }
                    } else {
                        // A reply with a non-"true" state puts the overlay into its retry state
                        // and shows the server's message.
                        setLoadStatus(2);
                        showToast(data.optString("message"));
                    }
                } else {
                    setLoadStatus(2);
                    // msg is concatenated with an empty string, so a null message is shown as the
                    // text null.
                    showToast(msg + "");
                }
            }
        });
    }

    @Override
    public void onLoadUserWorkType(final boolean isNet, final String msg, final JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNet) {
                    if (data.optString("state").equals("true")) {
                        // A fresh list is built and filled before initWorkType runs, so the row
                        // indexes captured by its delete listeners match this list.
                        userWorkTypeModels = new ArrayList<>();
                        JSONArray array = data.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            UserWorkTypeModel userWorkTypeModel = new UserWorkTypeModel(obj);
                            userWorkTypeModels.add(userWorkTypeModel);
                        }
                        // Rebuilds the rows from the list just filled.
                        initWorkType();
                    } else {
                        showToast("工种获取失败" + data.optString("message"));
                    }
                } else {
                    showToast("工种获取失败" + msg);
                }
            }
        });
    }

    @Override
    public void onLoadUserCert(final boolean isNet, final String msg, final JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNet) {
                    if (data.optString("state").equals("true")) {
                        // Same pattern as the work type reply: the list is replaced, filled from
                        // the "data" array and rendered by initUserCert.
                        userCertModels = new ArrayList<>();
                        JSONArray array = data.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            UserCertModel userCertModel = new UserCertModel(obj);
                            userCertModels.add(userCertModel);
                        }
                        initUserCert();
                    } else {
                        showToast("资格证书获取失败" + data.optString("message"));
                    }
                } else {
                    showToast("资格证书获取失败" + msg);
                }
            }
        });
    }

    @Override
    public void onEditUserInfo(final boolean isNet, final String msg, final JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNet) {
                    // On success the profile screen is told to refresh, the soft keyboard opened
                    // for the address field is hidden, and this screen closes.
                    if (data.optString("state").equals("true")) {
                        showToast("修改成功！");
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "update_page");
                            // Addressed to the profile display page's class name, not this one, so
                            // this screen's OveryWatchData ignores it.
                            json.put("page", "com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity");
                            json.put("data", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Watched.OveryWatchData(json);
                        ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((activity).getWindow().getDecorView().getWindowToken(), 0);
                        // finish() comes after the keyboard is hidden, while the window token from
                        // the decor view is still valid.
                        finish();
                    } else {
                        showToast("修改失败" + data.optString("message"));
                    }
                } else {
                    showToast("修改失败" + msg);
                }
            }
        });
    }

    @Override
    public void onDelUserCert(final boolean isNet, final String msg, final JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNet) {
                    if (data.optString("state").equals("true")) {
                        // Rather than reloading directly, the success is posted through Watched
                        // with this page's name and update_edit_cert, the action OveryWatchData
                        // answers by calling loadUserCert.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "update_edit_cert");
                            json.put("page", "com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity");
                            json.put("data", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Watched.OveryWatchData(json);
                    } else {
                        showToast("删除失败" + data.optString("message"));
                    }
                } else {
                    showToast("删除失败" + msg);
                }
            }
        });
    }

    @Override
    public void onDelWorkType(final boolean isNet, final String msg, final JSONObject data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNet) {
                    if (data.optString("state").equals("true")) {
                        // Same route as certificate deletion, but with update_edit_work_type,
                        // which OveryWatchData answers with loadUserWorkType.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", "update_edit_work_type");
                            json.put("page", "com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity");
                            json.put("data", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Watched.OveryWatchData(json);
                    } else {
                        showToast("删除失败" + data.optString("message"));
                    }
                } else {
                    showToast("删除失败" + msg);
                }
            }
        });
    }


    @Override
    protected void loadData() {

    }

    /**
     * Takes 0 for loading, 1 for loaded and 2 for failed; other values change nothing, and the
     * switch is posted to the UI thread so presenter callbacks can call it from any thread.
     */
    public void setLoadStatus(final int status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 0: //加载中
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        data_loading.setText("正在努力加载中");
                        break;
                    case 1: //加载成功
                        loading_page.setVisibility(View.GONE);
                        break;
                    case 2: //加载失败
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.GONE);
                        load_error.setVisibility(View.VISIBLE);
                        // This exact text is what the loading_page click handler compares against
                        // to allow a retry, so both must be changed together.
                        data_loading.setText("点击屏幕重新加载");
                        break;
                }
            }
        });
    }

    /**
     * Keeps userDetailsModel.address equal to the address field's text, so save_btn can read the
     * model instead of the view.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including programmatic setText calls, and writes into
            // userDetailsModel, which must already exist when the text changes.
            userDetailsModel.address = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Clears work_type_lay and inflates one row per work type showing its name and years, followed
     * by an add row only while fewer than five types exist; for example three types give four
     * children and five types give five children with no add row.
     */
    public void initWorkType() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                work_type_lay.removeAllViews();
                for (int i = 0; i < userWorkTypeModels.size(); i++) {
                    // Inflated with a null parent, so the root layout params from the row XML are
                    // not applied and the container supplies its own.
                    View v = LayoutInflater.from(activity).inflate(R.layout.view_work_type_edit, null);
                    LinearLayout click_delete = v.findViewById(R.id.click_delete);
                    TextView work_type = v.findViewById(R.id.work_type);
                    TextView work_age = v.findViewById(R.id.work_age);
                    work_type.setText(userWorkTypeModels.get(i).work_type_name);
                    work_age.setText(userWorkTypeModels.get(i).age + "年");
                    // Only the index is captured; the model id is read from userWorkTypeModels
                    // when the delete is tapped.
                    final int finalI = i;
                    click_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.delWorkType(userWorkTypeModels.get(finalI).id);
                        }
                    });
                    work_type_lay.addView(v);
                }
                // Five is the cap at which the add entry disappears; the delete reply then
                // refreshes the list, bringing the add entry back below five.
                if (userWorkTypeModels.size() < 5) {
                    View vAdd = LayoutInflater.from(activity).inflate(R.layout.view_work_type_add, null);
                    LinearLayout add_work_type = vAdd.findViewById(R.id.add_work_type);
                    add_work_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(activity, AddWorkTypeActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    });
                    work_type_lay.addView(vAdd);
                }
            }
        });
    }

    /**
     * Same structure as initWorkType for certificates: one row per certificate with title, up to
     * two thumbnails and a delete control, then an add row while fewer than five certificates
     * exist.
     */
    public void initUserCert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                user_cert_lay.removeAllViews();
                //循环渲染列表
                for (int i = 0; i < userCertModels.size(); i++) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.view_user_cert_edit, null);
                    LinearLayout click_delete = v.findViewById(R.id.click_delete);
                    TextView cert_name = v.findViewById(R.id.cert_name);
                    cert_name.setText(userCertModels.get(i).cert_title);
                    ImageView cert_img_1, cert_img_2;
                    cert_img_1 = v.findViewById(R.id.cert_img1);
                    cert_img_2 = v.findViewById(R.id.cert_img2);
                    // Both thumbnails start hidden and are shown only for pictures present, so a
                    // certificate with one picture shows one thumbnail.
                    cert_img_1.setVisibility(View.GONE);
                    cert_img_2.setVisibility(View.GONE);
                    final JSONArray pics = userCertModels.get(i).pics;
                    // Pictures after index 1 get no thumbnail; for three pictures two thumbnails
                    // appear, but tapping either opens the viewer with all three because the full
                    // pics array is passed.
                    for (int j = 0; j < pics.length(); j++) {
                        String pic = pics.optJSONObject(j).optString("pic");
                        switch (j) {
                            case 0:
                                cert_img_1.setVisibility(View.VISIBLE);
                                ImageLoader.setImageView(pic, cert_img_1, LTYApplication.savePathImg + DataDispose.getStringMD5(pic), new SmartMemoryCache());
                                cert_img_1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkPics(pics, 0);
                                    }
                                });
                                break;
                            case 1:
                                cert_img_2.setVisibility(View.VISIBLE);
                                ImageLoader.setImageView(pic, cert_img_2, LTYApplication.savePathImg + DataDispose.getStringMD5(pic), new SmartMemoryCache());
                                cert_img_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkPics(pics, 1);
                                    }
                                });
                                break;
                        }
                    }
                    // As with work types, the certificate id is looked up by index in the current
                    // list when the delete is tapped.
                    final int finalI = i;
                    click_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.delUserCert(userCertModels.get(finalI).id);
                        }
                    });
                    user_cert_lay.addView(v);
                }
                // The add entry opens AddUserCertActivity; the list is not reloaded here on
                // return.
                if (userCertModels.size() < 5) {
                    View vAdd = LayoutInflater.from(activity).inflate(R.layout.view_user_cert_add, null);
                    LinearLayout add_user_cert = vAdd.findViewById(R.id.add_user_cert);
                    add_user_cert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(activity, AddUserCertActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    });
                    user_cert_lay.addView(vAdd);
                }
            }
        });
    }

    /**
     * A new CityChooseUtils is created on every tap of a region label; the callback copies the
     * picked ids into the model and labels, and chooseCity supplies the starting selection.
     */
    private void initChooseCity() {
        CityChooseUtils cityChooseUtils = new CityChooseUtils(activity, context, new mInterFace.onClickItm() {
            @Override
            public void onclick(int i, HashMap<String, String> data) {
                // The picked ids replace the model's province, city and area directly, so a later
                // save sends them even if the user never changes the address.
                userDetailsModel.province = data.get("provinceId");
                userDetailsModel.city = data.get("cityId");
                userDetailsModel.area = data.get("areaId");
                // A non-"0" id shows its looked-up name and is stored in chooseCity; "0" shows a
                // not-chosen label for that level.
                if (!userDetailsModel.province.equals("0")) {
                    province_tv.setVisibility(View.VISIBLE);
                    province_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.province));
                    chooseCity.put("provinceId", "" + userDetailsModel.province);
                } else {
                    province_tv.setText("未选择省");
                }
                if (!userDetailsModel.city.equals("0")) {
                    city_tv.setVisibility(View.VISIBLE);
                    city_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.city));
                    chooseCity.put("cityId", "" + userDetailsModel.city);
                } else {
                    city_tv.setText("未选择市");
                }
                if (!userDetailsModel.area.equals("0")) {
                    area_tv.setVisibility(View.VISIBLE);
                    area_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.area));
                    chooseCity.put("areaId", "" + userDetailsModel.area);
                } else {
                    area_tv.setText("未选择区");
                }
                // Closing the chooser's background is left to this callback, so it stays open
                // until a region is picked.
                choose_city_bg.setVisibility(View.GONE);
            }
        });
        // Builds and shows the chooser inside the two layouts, starting from the ids in
        // chooseCity.
        cityChooseUtils.initChooseView(choose_city_bg, choose_city_lay, chooseCity);
    }

    //查看图片
    private void checkPics(final JSONArray pics, int choose_pic) {
        // Collects the "pic" URL of every entry, so the viewer can page through all pictures, not
        // just those with a thumbnail.
        ArrayList<String> pics_array = new ArrayList<>();
        for (int j = 0; j < pics.length(); j++) {
            pics_array.add(pics.optJSONObject(j).optString("pic"));
        }
        Intent i = new Intent();
        i.setClass(context, PicturePreviewActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("img_arr", pics_array);
        // Index of the tapped picture, used as the viewer's starting page; 0 or 1 from the callers
        // here.
        extras.putInt("position", choose_pic);
        // Passes the same image directory used when the thumbnails were cached, so the viewer
        // works with the same cache location.
        extras.putString("path", LTYApplication.savePathImg);
        i.putExtras(extras);
        startActivity(i);
    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void quit_app() {

    }
}
