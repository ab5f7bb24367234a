/*
 * Shows a company's profile and verification status, filled from one details request made through
 * the presenter. initData creates the presenter, which registers itself through setPresenter, and
 * then requests details for LTYApplication.chooseCompanyId. The same request runs again on
 * pull-to-refresh and when OveryWatchData receives an update_page message for this class. The
 * reply lands in onGetCompanyDetails, which uses auth_state to choose the visible status panel
 * and, for a verified company, loads the ID card and licence images. Tapping an image calls
 * checkPics, which hands every picture in the array to the preview screen.
 */
package com.evvinex.youyouwork.activity.build_company_intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_company_intro_edit.BuildCompanyIntroEditActivity;
import com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth.CompanyAuthActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_build_company_intro)
public class BuildCompanyIntroActivity extends BaseActivity implements BuildCompanyIntroContract.View {
    /**
     * Set from inside the BuildCompanyIntroPresenter constructor through setPresenter, not by
     * assignment in initData.
     */
    private BuildCompanyIntroContract.Presenter presenter;

    /**
     * auth_no, auth_wait and auth_info_lay are the three status panels; for auth_state 0 to 4,
     * onGetCompanyDetails leaves exactly one of them visible.
     */
    @ViewInject(R.id.auth_no)
    private LinearLayout auth_no;
    @ViewInject(R.id.auth_wait)
    private LinearLayout auth_wait;
    @ViewInject(R.id.reason_tv)
    private TextView reason_tv;
    @ViewInject(R.id.auth_info_lay)
    private LinearLayout auth_info_lay;
    @ViewInject(R.id.auth_status_img)
    private ImageView auth_status_img;
    @ViewInject(R.id.auth_btn)
    private Button auth_btn;
    @ViewInject(R.id.edit_btn)
    private RelativeLayout edit_btn;

    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;

    @ViewInject(R.id.company_name)
    private TextView company_name;
    @ViewInject(R.id.real_name)
    private TextView real_name;
    @ViewInject(R.id.company_intro)
    private TextView company_intro;
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;
    @ViewInject(R.id.idcard_tv)
    private TextView idcard_tv;
    @ViewInject(R.id.idcard_img1)
    private ImageView idcard_img1;
    @ViewInject(R.id.idcard_img2)
    private ImageView idcard_img2;
    @ViewInject(R.id.licence_id_img1)
    private ImageView licence_id_img1;
    @ViewInject(R.id.company_contact_phone)
    private TextView company_contact_phone;
    @ViewInject(R.id.address_tv)
    private TextView address_tv;
    @ViewInject(R.id.province_tv)
    private TextView province_tv;
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.area_tv)
    private TextView area_tv;
    @ViewInject(R.id.company_avatar)
    private ImageView company_avatar;


    @ViewInject(R.id.idcard_img1_lay)
    private RelativeLayout idcard_img1_lay;
    @ViewInject(R.id.idcard_img2_lay)
    private RelativeLayout idcard_img2_lay;

    @ViewInject(R.id.none_idcard_pic)
    private TextView none_idcard_pic;
    @ViewInject(R.id.none_licence_id_pic)
    private TextView none_licence_id_pic;

    @ViewInject(R.id.licence_id_img1_lay)
    private RelativeLayout licence_id_img1_lay;

    /**
     * Holds the last parsed details reply. The image click listeners read their picture arrays
     * from this field only when tapped, so a later refresh changes what they open.
     */
    private CompanyInfoDetails companyInfoDetails;
    @ViewInject(R.id.auth_finish_tv)
    private TextView auth_finish_tv;

    @ViewInject(R.id.licence_id_tv)
    private TextView licence_id_tv;
    @ViewInject(R.id.swipe_refresh_view)
    private AtSwipeRefreshLayout swipe_refresh_view;

    @Override
    protected void initView() {
        // Binds every @ViewInject field to its view in the layout; those fields stay null until
        // this runs.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The constructor calls setPresenter(this), so presenter is non-null on the next line even
        // though the new instance is not assigned here.
        new BuildCompanyIntroPresenter(this);
        // Creates the presenter's model, which stays null until this runs; it must come before any
        // getCompanyDetails call.
        presenter.initData(activity,bundle);
        // Requests details for the company currently chosen in the application; the reply arrives
        // in onGetCompanyDetails.
        presenter.getCompanyDetails(LTYApplication.chooseCompanyId);

        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // A pull reloads the same company. onGetCompanyDetails turns the spinner off on both
        // success and failure.
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getCompanyDetails(LTYApplication.chooseCompanyId);
            }
        });
    }

    /**
     * Nothing to load here, because the first request is already made in initData.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void setPresenter(BuildCompanyIntroContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        // Opens the editing screen with its title in the "title" extra and the shared slide-in
        // animation.
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BuildCompanyIntroEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title","公司资料编辑");
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        // Opens the verification screen with an empty bundle. For states 0, 3 and 4,
        // onGetCompanyDetails sets this button's text to first-time or repeat verification.
        auth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, CompanyAuthActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty; reload requests from elsewhere arrive through OveryWatchData.
     */
    @Override
    public void update_page(String action) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void OveryWatchData(JSONObject msg) {
        // Only messages whose page equals this class's full name are handled. A missing page gives
        // an empty string from optString, which matches nothing.
        if (msg.optString("page").equals(BuildCompanyIntroActivity.class.getName())) {
            // update_page re-requests the details; any other action is ignored.
            switch (msg.optString("action")) {
                case "update_page":
                    presenter.getCompanyDetails(LTYApplication.chooseCompanyId);
                    break;
            }
        }
    }

    @Override
    public void onGetCompanyDetails(boolean state, String msg, JSONObject data) {
        // Posts the work to the UI thread, so the views are only touched there whichever thread
        // the model's callback runs on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh spinner first, for both outcomes, so a failed pull does not
                // leave it spinning.
                swipe_refresh_view.setRefreshing(false);
                if (state) {
                    // On success, data is the whole server response, so the company fields are
                    // read from under its "data" key.
                    companyInfoDetails = new CompanyInfoDetails(data.optJSONObject("data"));
                    company_name.setText(companyInfoDetails.company_name);
                    company_intro.setText(companyInfoDetails.introduction);
                    address_tv.setText(companyInfoDetails.company_address);
                    company_contact_phone.setText(companyInfoDetails.contact_phone);
                    // 0 shows auth_no with the reason hidden, 1 shows auth_wait, and 2 shows the
                    // verified details. 3 and 4 show auth_no with a reason line and a retitled
                    // button. Any other value only sets the status icon and leaves the panels as
                    // they were.
                    switch (companyInfoDetails.auth_state) {
                        case 0:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            auth_no.setVisibility(View.VISIBLE);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_wait.setVisibility(View.GONE);
                            reason_tv.setVisibility(View.GONE);
                            auth_finish_tv.setText("未认证，请尽快认证");
                            auth_btn.setText("公司认证");
                            break;
                        case 1:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                            auth_no.setVisibility(View.GONE);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_wait.setVisibility(View.VISIBLE);
                            auth_finish_tv.setText("已提交认证，请等待");
                            break;
                        case 2:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                            auth_info_lay.setVisibility(View.VISIBLE);
                            auth_no.setVisibility(View.GONE);
                            auth_wait.setVisibility(View.GONE);

                            real_name.setText(companyInfoDetails.corporation_name);
                            idcard_tv.setText(companyInfoDetails.corporation_idcard);
                            phone_tv.setText(companyInfoDetails.corporation_phone);
                            idcard_tv.setText(companyInfoDetails.corporation_idcard);

                            try {
                                // When the array is non-empty, the placeholder is hidden and the
                                // first two entries fill idcard_img1 and idcard_img2. Entries from
                                // index 2 on fall to the default branch and are not shown here,
                                // but checkPics still passes them to the preview.
                                if (0 < companyInfoDetails.corporation_idcard_pic_json.length()) {
                                    none_idcard_pic.setVisibility(View.GONE);
                                    for (int i = 0; i < companyInfoDetails.corporation_idcard_pic_json.length(); i++) {
                                        String pics = companyInfoDetails.corporation_idcard_pic_json.optJSONObject(i).optString("pic");
                                        // Relative paths get the image host prefixed, so "/a.jpg"
                                        // becomes the host followed by "/a.jpg". A value that
                                        // already starts with http is kept as it is.
                                        if (!pics.startsWith("http")) {
                                            pics = "http://image-host.example" + pics;
                                        }
                                        switch (i) {
                                            case 0:
                                                idcard_img1_lay.setVisibility(View.VISIBLE);
                                                // The cache file is savePathImg plus the MD5 of the
                                                // full URL, so each distinct URL gets its own file.
                                                ImageLoader.setImageView(pics,idcard_img1,LTYApplication.savePathImg+ DataDispose.getStringMD5(pics),new SmartMemoryCache());
                                                idcard_img1_lay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Opens the preview at index 0 of the whole array.
                                                        checkPics(companyInfoDetails.corporation_idcard_pic_json,0);
                                                    }
                                                });
                                                break;
                                            case 1:
                                                idcard_img2_lay.setVisibility(View.VISIBLE);
                                                ImageLoader.setImageView(pics,idcard_img2,LTYApplication.savePathImg+ DataDispose.getStringMD5(pics),new SmartMemoryCache());
                                                idcard_img2_lay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkPics(companyInfoDetails.corporation_idcard_pic_json,1);
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    // An empty array shows the placeholder text and hides both
                                    // image slots.
                                    none_idcard_pic.setVisibility(View.VISIBLE);
                                    none_idcard_pic.setText("暂时没有上传身份证照片");
                                    idcard_img1_lay.setVisibility(View.GONE);
                                    idcard_img2_lay.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A null array, or a non-object entry that makes optJSONObject
                                // return null, throws here. The exception is only logged, leaving
                                // the ID card area partly filled while the rest of state 2 still
                                // renders.
                                e.printStackTrace();
                            }
                            ////////////////////////////营业执照

                            licence_id_tv.setText(companyInfoDetails.licence_id);
                            try {
                                // Only the first licence picture is displayed; checkPics still
                                // passes later entries to the preview.
                                if (0 < companyInfoDetails.licence_pic_json.length()) {
                                    none_licence_id_pic.setVisibility(View.GONE);
                                    for (int i = 0; i < companyInfoDetails.licence_pic_json.length(); i++) {
                                        String pics = companyInfoDetails.licence_pic_json.optJSONObject(i).optString("pic");

                                        switch (i) {
                                            case 0:
                                                licence_id_img1_lay.setVisibility(View.VISIBLE);

                                                // The prefix is applied inside case 0 only, because
                                                // no other index is displayed.
                                                if (!pics.startsWith("http")) {
                                                    pics = "http://image-host.example" + pics;
                                                }
                                                ImageLoader.setImageView(pics,licence_id_img1,LTYApplication.savePathImg+ DataDispose.getStringMD5(pics),new SmartMemoryCache());
                                                licence_id_img1_lay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkPics(companyInfoDetails.licence_pic_json,0);
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    none_licence_id_pic.setVisibility(View.VISIBLE);
                                    none_licence_id_pic.setText("暂时没有上传身份证照片");
                                    licence_id_img1_lay.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            auth_finish_tv.setText("公司已认证，不可修改");
                            break;
                        case 3:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            auth_info_lay.setVisibility(View.GONE);
                            auth_no.setVisibility(View.VISIBLE);
                            auth_wait.setVisibility(View.GONE);
                            reason_tv.setText("认证失败，请重新认证！");
                            reason_tv.setVisibility(View.VISIBLE);
                            auth_finish_tv.setText("认证失败");
                            auth_btn.setText("重新认证");
                            break;
                        case 4:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);

                            auth_info_lay.setVisibility(View.GONE);
                            auth_no.setVisibility(View.VISIBLE);
                            auth_wait.setVisibility(View.GONE);
                            reason_tv.setText("账号禁用，请重新认证！");
                            reason_tv.setVisibility(View.VISIBLE);
                            auth_finish_tv.setText("公司被禁止使用");
                            auth_btn.setText("重新认证");
                            break;
                        default:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            break;
                    }
                    // All three region labels are hidden first, so a refresh clears the earlier
                    // state. Each is then shown only when its code is not "0"; for example,
                    // province "0" with city "12" keeps province_tv gone and shows city_tv.
                    province_tv.setVisibility(View.GONE);
                    city_tv.setVisibility(View.GONE);
                    area_tv.setVisibility(View.GONE);
                    if (!companyInfoDetails.province.equals("0")) {
                        province_tv.setVisibility(View.VISIBLE);
                    }
                    if (!companyInfoDetails.city.equals("0")) {
                        city_tv.setVisibility(View.VISIBLE);
                    }
                    if (!companyInfoDetails.area.equals("0")) {
                        area_tv.setVisibility(View.VISIBLE);
                    }

                    // Text is set even on hidden labels; YoyoDictDispose turns each code into a
                    // name.
                    province_tv.setText(YoyoDictDispose.getAreaName(companyInfoDetails.province + ""));
                    city_tv.setText(YoyoDictDispose.getAreaName(companyInfoDetails.city + ""));
                    area_tv.setText(YoyoDictDispose.getAreaName(companyInfoDetails.area + ""));



                    // An avatar value of five characters or fewer is not loaded, so the view keeps
                    // whatever image it already has.
                    if (companyInfoDetails.avatar.length() > 5) {
                        ImageUtils.loadRoundImage(company_avatar,companyInfoDetails.avatar);
                    }
                } else {
                    // On failure, msg carries the server's message and is shown as a toast, and
                    // the page keeps its previous content.
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Collects every entry's "pic" value, in array order, with the image host prefixed to values
     * not starting with "http", and opens the preview. The entry at
     * position is shown first, and savePathImg is passed as the folder for the images.
     */
    private void checkPics(JSONArray array, int position) {
        // Collects the whole array, not only the entries shown, so the preview can page to
        // pictures beyond those displayed.
        ArrayList<String> PicArr = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject pic_json = array.optJSONObject(i);
            String pic = pic_json.optString("pic");
            if (!pic.startsWith("http")) {
                pic = "http://image-host.example" + pic;
            }
            PicArr.add(pic);
        }
        Intent intent = new Intent();
        intent.setClass(context, PicturePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_arr", PicArr);
        bundle.putInt("position", position);
        bundle.putString("path", LTYApplication.savePathImg);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
