/*
 * Shows a user's profile page: real-name verification state, region, name, phone, address, gender,
 * birthday and masked ID number, ID-card photos, work types with years, and certificates. initData
 * creates the presenter, shows the loading overlay and asks for the details. The presenter answers
 * through the onLoad* callbacks, and each one moves its work onto the UI thread. A successful
 * details load chains the work-type and certificate loads, whose lists are kept in fields and
 * drawn by initWorkType and initUserCert. Pull-to-refresh, the retry overlay and matching
 * OveryWatchData messages start reloads, and tapping any photo opens a full preview through
 * checkPics.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.activity.build_person_main.gragment_my.UserDetailsModel;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.IDCardUtil;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_intro)
public class PersonIntroActivity extends BaseActivity implements PersonIntroContract.View {
    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;

    @ViewInject(R.id.edit_btn)
    private RelativeLayout edit_btn;

    @ViewInject(R.id.auth_status_img)
    private ImageView auth_status_img;

    @ViewInject(R.id.reason_tv)
    private TextView reason_tv;

    @ViewInject(R.id.auth_wait)
    private LinearLayout auth_wait;

    @ViewInject(R.id.auth_info_lay)
    private LinearLayout auth_info_lay;

    @ViewInject(R.id.auth_no)
    private LinearLayout auth_no;

    @ViewInject(R.id.auth_btn)
    private Button auth_btn;

    @ViewInject(R.id.province_tv)
    private TextView province_tv;

    @ViewInject(R.id.city_tv)
    private TextView city_tv;

    @ViewInject(R.id.area_tv)
    private TextView area_tv;

    @ViewInject(R.id.real_name)
    private TextView real_name;

    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;

    @ViewInject(R.id.address_tv)
    private TextView address_tv;

    @ViewInject(R.id.gender_tv)
    private TextView gender_tv;

    @ViewInject(R.id.birthday_tv)
    private TextView birthday_tv;

    @ViewInject(R.id.idcard_tv)
    private TextView idcard_tv;

    @ViewInject(R.id.none_idcard_pic)
    private TextView none_idcard_pic;

    @ViewInject(R.id.idcard_img1_lay)
    private RelativeLayout idcard_img1_lay;

    @ViewInject(R.id.idcard_img1)
    private ImageView idcard_img1;

    @ViewInject(R.id.idcard_img2_lay)
    private RelativeLayout idcard_img2_lay;

    @ViewInject(R.id.idcard_img2)
    private ImageView idcard_img2;

    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;

    @ViewInject(R.id.load_progress)
    private ProgressBar load_progress;

    @ViewInject(R.id.load_error)
    private ImageView load_error;

    @ViewInject(R.id.data_loading)
    private TextView data_loading;

    @ViewInject(R.id.work_type_lay)
    private ItAutoLinearlayout work_type_lay;

    @ViewInject(R.id.user_cert_lay)
    private ItAutoLinearlayout user_cert_lay;

    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;

    /**
     * Replaced with a fresh list on each successful work-type load, then read by initWorkType; it
     * starts empty so drawing before any load gives no rows.
     */
    private ArrayList<UserWorkTypeModel> userWorkTypeModels = new ArrayList<>();
    /**
     * Same pattern as the work-type list: rebuilt by onLoadUserCert and read by initUserCert.
     */
    private ArrayList<UserCertModel> userCertModels = new ArrayList<>();

    /**
     * Filled only by the setPresenter callback; every reload path on this page goes through it.
     */
    private PersonIntroContract.Presenter presenter;
    /**
     * Kept after a details load so the ID-card click listeners can read idcardJson when tapped,
     * not when built.
     */
    private UserDetailsModel userDetailsModel;

    /**
     * Left empty; this page loads through initData, the refresh listener and OveryWatchData.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String s) {

    }

    @Override
    public void receiverMsg(String s) {

    }

    @Override
    protected void initView() {
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
        // the presenter registers itself through setPresenter
        new PersonIntroPresenter(this);
        // presenter is only non-null here because the constructor on the line above calls back
        // into setPresenter; moving this call earlier would throw NullPointerException.
        presenter.initData(activity, bundle);
        // Status 0 shows the overlay with the progress bar before the request goes out, so the
        // page never shows stale or blank fields.
        setLoadStatus(0);
        presenter.loadUserDetails();
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads only the details; the work-type and certificate sections refresh
                // because a successful details load chains both.
                presenter.loadUserDetails();
            }
        });

    }

    @Override
    public void setPresenter(PersonIntroContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //个人信息修改
                Intent intent = new Intent();
                intent.setClass(activity, PersonIntroEditActivity.class);
                Bundle bundle = new Bundle();
                // The edit page receives its heading text through the "title" extra.
                bundle.putString("title", "修改资料");
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        loading_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay's label doubles as the state flag: it equals this text only after
                // setLoadStatus(2), so a tap retries after a failure and only shows a toast while
                // loading; the text here and in setLoadStatus must stay identical.
                if (data_loading.getText().toString().equals("点击屏幕重新加载")) {
                    setLoadStatus(0);
                    presenter.loadUserDetails();
                } else {
                    showToast("正在努力为您加载数据，请您稍候");
                }
            }
        });
        auth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实名认证
                Intent intent = new Intent();
                intent.setClass(activity, UserAuthActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }


    @Override
    public void OveryWatchData(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so messages without "page" or
        // "action" are skipped without an exception; only messages naming this page or the edit
        // page by full class name are handled.
        if (jsonObject.optString("page").equals("com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity") ||
                jsonObject.optString("page").equals("com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity")) {
            String action = jsonObject.optString("action");
            // Each action reloads just its own section; an unknown action does nothing.
            switch (action) {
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
    public void onLoadUserDetails(boolean isSuccess, String msg, JSONObject result) {
        // Wrapped in runOnUiThread so the view updates run on the main thread whichever thread the
        // presenter calls back on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh spinner is stopped on success and failure alike, so a pull never
                // leaves it spinning.
                swipe_refresh_view.setRefreshing(false);
                //个人信息
                if (isSuccess) {
                    // isSuccess covers the request itself; the server's own result is the string
                    // field "state", and only the exact text "true" counts as success.
                    if (result.optString("state").equals("true")) {
                        setLoadStatus(1);
                        // Both section loads start on every successful details load, so one pull
                        // or one "update_page" message refreshes all three parts of the page.
                        presenter.loadUserWorkType();
                        presenter.loadUserCert();
                        userDetailsModel = new UserDetailsModel(result.optJSONObject("data"));
                        // States 0, 3 and 4 show the not-verified block and set the button text, 1
                        // shows the waiting block, 2 shows the verified info; states 1 and 2 leave
                        // reason_tv and auth_btn as an earlier load set them, and any other value
                        // only changes the status image.
                        switch (userDetailsModel.auth_state) {
                            case 0:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                auth_no.setVisibility(View.VISIBLE);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_wait.setVisibility(View.GONE);
                                reason_tv.setVisibility(View.GONE);
                                auth_btn.setText("实名认证");
                                break;
                            case 1:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                                auth_no.setVisibility(View.GONE);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_wait.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                                auth_info_lay.setVisibility(View.VISIBLE);
                                auth_no.setVisibility(View.GONE);
                                auth_wait.setVisibility(View.GONE);
                                break;
                            case 3:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_no.setVisibility(View.VISIBLE);
                                auth_wait.setVisibility(View.GONE);
                                reason_tv.setText("认证失败，请重新认证！");
                                reason_tv.setVisibility(View.VISIBLE);
                                auth_btn.setText("重新认证");
                                break;
                            case 4:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                auth_info_lay.setVisibility(View.GONE);
                                auth_no.setVisibility(View.VISIBLE);
                                auth_wait.setVisibility(View.GONE);
                                reason_tv.setText("账号禁用，请重新认证！");
                                reason_tv.setVisibility(View.VISIBLE);
                                auth_btn.setText("重新认证");
                                break;
                            default:
                                auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                                break;
                        }
                        // Region fields are hidden first and shown one by one only when their code
                        // is not "0"; for example province "5", city "0" shows only province_tv
                        // and area_tv if the area is set.
                        province_tv.setVisibility(View.GONE);
                        city_tv.setVisibility(View.GONE);
                        area_tv.setVisibility(View.GONE);
                        if(!userDetailsModel.province.equals("0")){
                            province_tv.setVisibility(View.VISIBLE);
                        }
                        if(!userDetailsModel.city.equals("0")){
                            city_tv.setVisibility(View.VISIBLE);
                        }
                        if(!userDetailsModel.area.equals("0")){
                            area_tv.setVisibility(View.VISIBLE);
                        }

                        // The text is looked up even for a hidden field; the empty-string prefix
                        // turns the field into a String key for the dictionary lookup.
                        province_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.province));
                        city_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.city));
                        area_tv.setText(YoyoDictDispose.getAreaName("" + userDetailsModel.area));
                        real_name.setText(userDetailsModel.real_name);
                        phone_tv.setText(userDetailsModel.phone);
                        address_tv.setText(userDetailsModel.address);
                        real_name.setText(userDetailsModel.real_name);
                        gender_tv.setText(userDetailsModel.gender == 0 ? "男" : "女");
                        // Birthday is derived from the ID number rather than read from the server,
                        // and the number shown is the masked form from idCardHide.
                        birthday_tv.setText(IDCardUtil.idCardToBirthday(userDetailsModel.idcard_no));
                        idcard_tv.setText(IDCardUtil.idCardHide(userDetailsModel.idcard_no));
                        try {
                            // Only the first two pictures get a slot; for example three entries
                            // fill idcard_img1 and idcard_img2 and the third is reachable only by
                            // swiping in the preview, since checkPics passes the whole array.
                            if (userDetailsModel.idcardJson.length() > 0) {
                                none_idcard_pic.setVisibility(View.GONE);
                                for (int i = 0; i < userDetailsModel.idcardJson.length(); i++) {
                                    String pic = userDetailsModel.idcardJson.optJSONObject(i).optString("pic");
                                    switch (i) {
                                        case 0:
                                            idcard_img1_lay.setVisibility(View.VISIBLE);
                                            // The cache file name is savePathImg plus the MD5 of
                                            // the URL, so each picture URL maps to one file and a
                                            // repeat load can reuse it.
                                            ImageLoader.setImageView(pic, idcard_img1, (LTYApplication.savePathImg + DataDispose.getStringMD5(pic)), new SmartMemoryCache());
                                            idcard_img1_lay.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Reads the field at tap time, so the preview uses
                                                    // the pictures from the latest details load.
                                                    checkPics(userDetailsModel.idcardJson, 0);
                                                }
                                            });
                                            break;
                                        case 1:
                                            idcard_img2_lay.setVisibility(View.VISIBLE);
                                            ImageLoader.setImageView(pic, idcard_img2, (LTYApplication.savePathImg + DataDispose.getStringMD5(pic)), new SmartMemoryCache());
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
                                // With an empty array both slots are hidden and a placeholder text
                                // is shown instead; with one picture only slot 1 is set visible
                                // and slot 2 keeps its current visibility.
                                none_idcard_pic.setVisibility(View.VISIBLE);
                                none_idcard_pic.setText("暂时没有上传身份证照片");
                                idcard_img1_lay.setVisibility(View.GONE);
                                idcard_img2_lay.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Any exception in the picture block, such as a null entry from
                            // optJSONObject, is printed and the fields already filled above stay
                            // as they are.
                            e.printStackTrace();
                        }
                    } else {
                        // A server-side failure and a request failure both switch the overlay to
                        // its retry state; they differ only in where the toast text comes from.
                        setLoadStatus(2);
                        showToast(result.optString("message"));
                    }
                } else {
                    setLoadStatus(2);
                    // Concatenating with an empty string means a null msg shows as the text "null"
                    // instead of throwing.
                    showToast("" + msg);
                }

            }

        });
    }

    @Override
    public void onLoadUserWorkType(boolean isSuccess, String msg, JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //工种信息
                if (isSuccess) {
                    if (result.optString("state").equals("true")) {
                        // A new list is built rather than cleared, so the drawn rows come only
                        // from this response; "data" must be an array.
                        userWorkTypeModels = new ArrayList<UserWorkTypeModel>();
                        JSONArray jsonArray = result.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectWorkDetails = jsonArray.optJSONObject(i);
                            UserWorkTypeModel userWorkTypeModel = new UserWorkTypeModel(jsonObjectWorkDetails);
                            userWorkTypeModels.add(userWorkTypeModel);
                        }
                        // Rows are drawn only after success; on failure the old rows stay and a
                        // toast prefixed with the section name explains why.
                        initWorkType();
                    } else {
                        showToast("工种获取失败" + result.optString("message"));
                    }
                } else {
                    showToast("工种获取失败" + msg);
                }
            }
        });
    }

    @Override
    public void onLoadUserCert(boolean isSuccess, String msg, JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //资格证书
                if (isSuccess) {
                    if (result.optString("state").equals("true")) {
                        // Same flow as the work-type load: rebuild the list from the "data" array,
                        // then redraw the certificate section.
                        userCertModels = new ArrayList<>();
                        JSONArray jsonArray = result.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectCert = jsonArray.optJSONObject(i);
                            UserCertModel userCertModel = new UserCertModel(jsonObjectCert);
                            userCertModels.add(userCertModel);
                        }
                        initUserCert();
                    } else {
                        showToast("资格证书获取失败" + result.optString("message"));
                    }
                } else {
                    showToast("资格证书获取失败" + msg);
                }
            }
        });
    }


    //设置当前状态
    public void setLoadStatus(final int status) {
        // Posted to the UI thread so it can be called from any thread; status values other than 0,
        // 1 and 2 change nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 0://正在加载
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.VISIBLE);
                        load_error.setVisibility(View.GONE);
                        data_loading.setText("正在努力加载中");
                        break;
                    case 1://加载完成
                        loading_page.setVisibility(View.GONE);
                        break;
                    case 2://获取失败
                        // Status 2 swaps the progress bar for the error image and sets the exact
                        // text that the overlay's click listener treats as the retry signal.
                        loading_page.setVisibility(View.VISIBLE);
                        load_progress.setVisibility(View.GONE);
                        load_error.setVisibility(View.VISIBLE);
                        data_loading.setText("点击屏幕重新加载");
                        break;
                }
            }
        });
    }

    public void initWorkType() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps a repeat load from appending duplicate rows.
                work_type_lay.removeAllViews();
                final int length = userWorkTypeModels.size();
                for (int i = 0; i < length; i++) {
                    // One inflated row per model; for example two models with ages 3 and 10 give
                    // two rows reading "3年" and "10年".
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_work_type, null);
                    TextView work_type = (TextView) view.findViewById(R.id.work_type);
                    TextView work_age = (TextView) view.findViewById(R.id.work_age);
                    work_type.setText(userWorkTypeModels.get(i).work_type_name);
                    work_age.setText("" + userWorkTypeModels.get(i).age + "年");
                    work_type_lay.addView(view);
                }
            }
        });
    }


    public void initUserCert() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first for the same reason as the work-type section, so each load shows
                // exactly the current certificates.
                user_cert_lay.removeAllViews();
                final int length = userCertModels.size();
                for (int i = 0; i < length; i++) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.view_user_cert, null);
                    TextView cert_name = (TextView) view.findViewById(R.id.cert_name);
                    ImageView cert_img1 = (ImageView) view.findViewById(R.id.cert_img1);
                    ImageView cert_img2 = (ImageView) view.findViewById(R.id.cert_img2);
                    cert_name.setText(userCertModels.get(i).cert_title);
                    // Both image slots are hidden before filling, so a certificate with one
                    // picture shows one image and one with none shows only its title.
                    cert_img1.setVisibility(View.GONE);
                    cert_img2.setVisibility(View.GONE);
                    // Held in a final local so each certificate's click listeners open that
                    // certificate's own pictures, not the last one built in the loop.
                    final JSONArray pics = userCertModels.get(i).pics;
                    // As with ID cards, pictures past index 1 get no slot but are still included
                    // when the preview opens.
                    for (int j = 0; j < pics.length(); j++) {
                        String pic = pics.optJSONObject(j).optString("pic");
                        switch (j) {
                            case 0:
                                cert_img1.setVisibility(View.VISIBLE);
                                ImageLoader.setImageView(pic, cert_img1, (LTYApplication.savePathImg + DataDispose.getStringMD5(pic)), new SmartMemoryCache());
                                cert_img1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkPics(pics, 0);
                                    }
                                });
                                break;
                            case 1:
                                cert_img2.setVisibility(View.VISIBLE);
                                ImageLoader.setImageView(pic, cert_img2, (LTYApplication.savePathImg + DataDispose.getStringMD5(pic)), new SmartMemoryCache());
                                cert_img2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkPics(pics, 1);
                                    }
                                });
                                break;
                        }
                    }
                    user_cert_lay.addView(view);
                }
            }
        });
    }

    //照片预览
    private void checkPics(JSONArray jsonArray, int position) {
        // Collects every picture URL from the array, not only the ones shown, so the preview can
        // page through all of them starting at position.
        ArrayList<String> pics = new ArrayList<String>();
        for (int j = 0; j < jsonArray.length(); j++) {
            pics.add(jsonArray.optJSONObject(j).optString("pic"));
        }
        Intent intent = new Intent();
        intent.setClass(context, PicturePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_arr", pics);
        bundle.putInt("position", position);
        // Passes the same cache folder used by the page's image loads, so the preview can work
        // with the same saved files.
        bundle.putString("path", LTYApplication.savePathImg);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
