/*
 * Shows one job posting fetched by id and lets the user favourite it, share an app link or ask for
 * the poster's phone number. The activity creates a BuildJobDetailsPresenter, which hands itself
 * back through setPresenter, and then asks it to load the job. The presenter calls
 * BuildJobDetailsModel, whose HTTP replies come back through onLoadJobDetails, onAddFavrites or
 * onRemoveFavrites. Each of these moves its work onto the UI thread and redraws the page from a
 * JobDetailsModel parsed from the reply's data object. The contact request is posted straight from
 * this class, not through the presenter.
 */
package com.evvinex.youyouwork.activity.build_work_details;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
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
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DateUtils;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.dialogdispose.ShareDialog;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Job Details
 */
@ContentView(R.layout.activity_build_job_details)
public class BuildJobDetailsActivity extends BaseActivity implements BuildJobDetailsContract.View {

    /**
     * Pull-to-refresh container: a swipe reloads through loadMainData, and every load result stops
     * its spinner.
     */
    @ViewInject(R.id.swiperefresh_view)
    private AtSwipeRefreshLayout swiperefresh_view;

    /**
     * Full-page overlay that covers the details until a load succeeds. After an error it acts as a
     * retry button, switching between the spinner and the error image.
     */
    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;
    @ViewInject(R.id.load_error)
    private ImageView     load_error;
    @ViewInject(R.id.load_progress)
    private ProgressBar   load_progress;
    @ViewInject(R.id.data_loading)
    private TextView      data_loading;

    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;
    @ViewInject(R.id.vip_level)
    private ImageView    vip_level;
    @ViewInject(R.id.favrites_img)
    private ImageView    favrites_img;


    @ViewInject(R.id.favrites_tv)
    private TextView      favrites_tv;
    @ViewInject(R.id.job_info_title)
    private TextView      job_info_title;
    @ViewInject(R.id.salary_rang)
    private TextView      salary_rang;
    @ViewInject(R.id.work_type)
    private TextView      work_type;
    @ViewInject(R.id.create_dt)
    private TextView      create_dt;
    @ViewInject(R.id.contact_count)
    private TextView      contact_count;
    @ViewInject(R.id.browse_count)
    private TextView      browse_count;
    @ViewInject(R.id.address)
    private TextView      address;
    @ViewInject(R.id.exp)
    private TextView      exp;
    @ViewInject(R.id.work_content)
    private TextView      work_content;
    @ViewInject(R.id.company_avatar)
    private ImageView     company_avatar;
    @ViewInject(R.id.company_name)
    private TextView      company_name;
    @ViewInject(R.id.benefits_linear_lay)
    private LinearLayout  benefits_linear_lay;

    @ViewInject(R.id.btn_job_share)
    private Button btn_job_share;

    /**
     * Toggles the favourite state; which request it sends depends on the is_favorites flag of the
     * last loaded model.
     */
    @ViewInject(R.id.favrites_btn)
    private LinearLayout favrites_btn;
    @ViewInject(R.id.contact_btn)
    private LinearLayout contact_btn;

    /**
     * Assigned by setPresenter, which the presenter's constructor calls during initData.
     */
    private BuildJobDetailsContract.Presenter presenter;

    /**
     * Null until the first load whose reply has state true; replaced on each such load and updated
     * in place by the favourite callbacks.
     */
    private JobDetailsModel jobDetailsModel;
    /**
     * Taken from the "job_id" intent extra; it is 0 when the extra is absent and is sent to the
     * server as it is.
     */
    private int     job_id     = 0;
    /**
     * Guards only swipe refresh against overlapping requests. loadMainData clears it, and any load
     * result sets it again.
     */
    private boolean canLoad    = true;

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        // Binds the @ViewInject fields; every field access below depends on this running first.
        x.view().inject(activity);
        loading_page.setVisibility(View.VISIBLE);
        load_error.setVisibility(View.GONE);
        load_progress.setVisibility(View.VISIBLE);
        data_loading.setText("努力加载中...");

        // Stays hidden until a load finds at least one benefit.
        benefits_linear_lay.setVisibility(View.GONE);

        swiperefresh_view.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Swipes pass through the canLoad guard, unlike the first load and the retry tap.
        swiperefresh_view.setOnRefreshListener(() -> loadMainData());
    }

    private void loadMainData() {
        // A swipe made while a request is in flight is dropped, not queued.
        if(canLoad){
            canLoad=false;
            presenter.loadJobDetails(job_id);
        }
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        job_id = getIntent().getIntExtra("job_id", 0);
        Log.i("YoYoWork", "loading..工作详情 JobId = " + job_id);

        // The constructor calls setPresenter, so presenter is set by the next line. initData
        // creates the model that loadJobDetails uses, so it must run before the load or the model
        // is null.
        new BuildJobDetailsPresenter(this);
        presenter.initData(activity, savedInstanceState);
        // The first load bypasses canLoad, so a swipe during it can start a second request.
        presenter.loadJobDetails(job_id);
    }

    @Override
    protected void setListener() {
        //close this page
        close_this_page.setOnClickListener(v -> finish());

        //loading page
        loading_page.setOnClickListener(v -> {
            // Retry after an error: it reissues the load directly, bypassing canLoad, and puts the
            // overlay back into its spinner state.
            presenter.loadJobDetails(job_id);
            loading_page.setVisibility(View.VISIBLE);
            load_error.setVisibility(View.GONE);
            load_progress.setVisibility(View.VISIBLE);
            data_loading.setText("重新加载中...");
        });

        // The share button is hidden here, so its listener below runs only if the button is made
        // visible again.
        btn_job_share.setVisibility(View.GONE);
        //share
        btn_job_share.setOnClickListener(view -> {
            try {
                // Recommend code read from the stored login info, with "null" as the default when
                // it is absent, and passed through DataHelp.disposeNullData before use.
                String share_code = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context,"User_Login_Info","recommend_code","null"));
                ArrayList<String> title = new ArrayList<>();
                ArrayList<Integer> titleImg = new ArrayList<>();

                titleImg.add(R.mipmap.wechat_logo_share);
                titleImg.add(R.mipmap.pyq_logo_share);

                title.add("微信好友");
                title.add("朋友圈");
                final ShareDialog dialog = new ShareDialog(context);
                dialog.show();
                dialog.setDialogImg(titleImg,title);
                // The dialog returns the chosen label, which is matched against the same two
                // labels added above, so the list and the cases must change together. The last
                // argument of shareToWxUrl is 0 for the friend case and 1 for the moments case.
                dialog.setDialogOnClickListener(shareTo -> {
                    String recoCode=share_code;
                    ShareDispose shareDispose=new ShareDispose();
                    switch (shareTo) {
                        case "微信好友":
                            shareDispose.regToWx(context,LTYApplication.WxAppId);
                            shareDispose.shareToWxUrl("http://app.example/DownLoadApp.aspx?recommend_code=" + recoCode, ImageDispose.BitmapCompressed(context,R.mipmap.ic_launcher),0);
                            break;
                        case "朋友圈":
                            shareDispose.regToWx(context,LTYApplication.WxAppId);
                            shareDispose.shareToWxUrl("http://app.example/DownLoadApp.aspx?recommend_code=" + recoCode, ImageDispose.BitmapCompressed(context,R.mipmap.ic_launcher),1);
                            break;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        favrites_btn.setOnClickListener(v -> {
            // Uses the last loaded model: a favourited job is removed by its favourite record id,
            // and any other job is added by its job id.
            if (jobDetailsModel.isIs_favorites()) {
                presenter.removeFavrites(jobDetailsModel.getFavrites_id());
            } else {
                presenter.addFavrites(jobDetailsModel.getId());
            }
        });

        //contact
        contact_btn.setOnClickListener(v -> {
            // The dialog appears only after CheckUserState reports success, and it is posted to
            // the UI thread before it is shown.
            new CheckAuthStatus().CheckUserState(activity, authSuccess -> {
                if (authSuccess){
                    activity.runOnUiThread(() -> DialogUtils.showDoubleBtnDialog(context, "联系对方", "您可以免费联系对方！", "    联系    ", "    放弃    ", res -> {
                        // The result is the pressed button's label, compared exactly against the
                        // padded text, so changing the label text means changing this comparison
                        // too.
                        if (res.equals("    联系    ")) {
                            String dataPost = null;
                            try {
                                // The request names the job by id, with an empty company_id and
                                // type 3. If building the JSON fails, dataPost stays null and is
                                // still posted.
                                dataPost = new JSONObject()
                                        .put("token", LTYApplication.userToken)
                                        .put("deviceid", LTYApplication.userData.getDevice_id())
                                        .put("id", job_id)
                                        .put("company_id", "")
                                        .put("type", 3)
                                        .toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new HttpDispose().yyHttpPostDefault(context, "GetContactPhone", dataPost, new HttpLib.httpInterface() {
                                @Override
                                public void httpReturn(final JSONObject dataReturn) {
                                    if(dataReturn.optBoolean("state")){
                                        // On success the data field holds the phone number.
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // rather than placing the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataReturn.optString("data")));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }else{
                                        // The failure toast shows the whole response JSON.
                                        activity.runOnUiThread(() -> Toast.makeText(activity,"操作失败："+dataReturn.toString(),Toast.LENGTH_SHORT).show());
                                    }
                                }

                                @Override
                                public void httpProgress(int progress) {

                                }
                            });
                        }
                    }));
                }
            });
        });
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void onAddFavrites(final boolean isSuccess, String msg, final JSONObject data) {
        // The presenter passes null data on failure, so data is read only inside the isSuccess
        // branch.
        activity.runOnUiThread(() -> {
            if (isSuccess) {
                if (data.optString("state").equals("true")) {
                    // The reply's data field is the new favourite record id, kept so that a later
                    // tap can remove it. Because is_favorites was just set to true, the reset to
                    // the normal look below is at once overridden by the pressed look and its
                    // cancel label.
                    jobDetailsModel.setFavrites_id(data.optInt("data"));
                    jobDetailsModel.setIs_favorites(true);
                    favrites_img.setBackgroundResource(R.mipmap.favrites_img_normal);
                    favrites_tv.setTextColor(Color.parseColor("#afb5c5"));
                    favrites_tv.setText("收藏");
                    if (jobDetailsModel.isIs_favorites()) {
                        favrites_img.setBackgroundResource(R.mipmap.favrites_img_press);
                        favrites_tv.setTextColor(Color.parseColor("#f8b21c"));
                        favrites_tv.setText("取消");
                    }
                } else {
                    showToast("收藏失败" + data.optString("message"));
                }
            } else {
                showToast("收藏失败" + msg);
            }
        });
    }

    @Override
    public void onRemoveFavrites(boolean isSuccess, String msg, JSONObject data) {
        activity.runOnUiThread(() -> {
            if (isSuccess) {
                if (data.optString("state").equals("true")) {
                    // Clearing favrites_id to 0 and is_favorites to false leaves the normal look
                    // in place, because the check that follows cannot pass after this reset.
                    jobDetailsModel.setFavrites_id(0);
                    jobDetailsModel.setIs_favorites(false);
                    favrites_img.setBackgroundResource(R.mipmap.favrites_img_normal);
                    favrites_tv.setTextColor(Color.parseColor("#afb5c5"));
                    favrites_tv.setText("收藏");
                    if (jobDetailsModel.isIs_favorites()) {
                        favrites_img.setBackgroundResource(R.mipmap.favrites_img_press);
                        favrites_tv.setTextColor(Color.parseColor("#f8b21c"));
                        favrites_tv.setText("取消");
                    }
                } else {
                    showToast("操作失败" + data.optString("message"));
                }
            } else {
                showToast("操作失败" + msg);
            }
        });
    }

    @Override
    public void onLoadJobDetails(final boolean isSuccess, final String msg, final JSONObject data) {
        // Re-enabled before the switch to the UI thread, on success and failure alike, so a failed
        // load does not block later swipes.
        canLoad = true;
        activity.runOnUiThread(() -> {
            swiperefresh_view.setRefreshing(false);
            if (isSuccess) {
                // state may arrive as a boolean or a string; optString turns boolean true into
                // "true", so both forms pass this check.
                if (data.optString("state").equals("true")) {
                    loading_page.setVisibility(View.GONE);
                    try {
                        // Any exception while filling the page, including one from the model
                        // constructor or from benefits parsing, is caught and printed. Views set
                        // before the failure keep their new text, and the overlay is already
                        // hidden.
                        jobDetailsModel = new JobDetailsModel(data.optJSONObject("data"));
                        job_info_title.setText(jobDetailsModel.getTitle());
                        // For example, a start of 3000 and an end of 5000 show as 3000-5000
                        // followed by the yuan unit; a negotiable salary shows the negotiable
                        // label instead.
                        if (jobDetailsModel.isSalary_negotiable()) {
                            salary_rang.setText("面议");
                        } else {
                            salary_rang.setText(jobDetailsModel.getSalary_start() + "-" + jobDetailsModel.getSalary_end() + "元");
                        }
                        work_type.setText(YoyoDictDispose.getWorktypeName(String.valueOf(jobDetailsModel.getWork_type())));
                        // create_dt must match yyyy-MM-dd HH:mm:ss for DateUtils to parse it
                        // before it is turned into descriptive text.
                        create_dt.setText(DateUtils.descriptiveData(DateUtils.getStringToDate(jobDetailsModel.getCreate_dt(), "yyyy-MM-dd HH:mm:ss")));
                        contact_count.setText(jobDetailsModel.getContact_count() + "次联系");
                        browse_count.setText(jobDetailsModel.getBrowse_count() + "次浏览");

                        // City name, area name and street address joined by hyphens; the first two
                        // are looked up from their ids.
                        String addressTxt= YoyoDictDispose.getAreaName(jobDetailsModel.getCity_id())+
                                "-"+YoyoDictDispose.getAreaName(jobDetailsModel.getArea_id())+
                                "-"+jobDetailsModel.getAddress();
                        address.setText(addressTxt);
                        exp.setText(jobDetailsModel.getExp_demand() + "年工作经验");

                        work_content.setText(jobDetailsModel.getContent());

                        // The avatar's local cache path is the image folder plus the MD5 of the
                        // avatar URL, so each distinct URL gets its own file.
                        ImageLoader.setRoundImageView(
                                jobDetailsModel.getCompany_avatar(),
                                company_avatar,
                                LTYApplication.savePathImg + DataDispose.getStringMD5(jobDetailsModel.getCompany_avatar()));

                        company_name.setText(jobDetailsModel.getCompany_name());

                        // VIP levels 1 to 3 show the matching badge; any other value, including 0,
                        // hides the badge.
                        switch (jobDetailsModel.getCompany_vip()) {
                            case 1:
                                vip_level.setVisibility(View.VISIBLE);
                                vip_level.setBackgroundResource(R.mipmap.vip_level1);
                                break;
                            case 2:
                                vip_level.setVisibility(View.VISIBLE);
                                vip_level.setBackgroundResource(R.mipmap.vip_level2);
                                break;
                            case 3:
                                vip_level.setVisibility(View.VISIBLE);
                                vip_level.setBackgroundResource(R.mipmap.vip_level3);
                                break;

                            default:
                                vip_level.setVisibility(View.GONE);
                                break;
                        }

                        //favrites
                        favrites_img.setBackgroundResource(R.mipmap.favrites_img_normal);
                        favrites_tv.setTextColor(Color.parseColor("#afb5c5"));
                        favrites_tv.setText("收藏");
                        if (jobDetailsModel.isIs_favorites()) {
                            favrites_img.setBackgroundResource(R.mipmap.favrites_img_press);
                            favrites_tv.setTextColor(Color.parseColor("#f8b21c"));
                            favrites_tv.setText("取消");
                        }

                        //Benefits
                        benefits_linear_lay.removeAllViews();
                        benefits_linear_lay.setVisibility(View.GONE);
                        // Benefits is a JSON array string of attribute codes, and an empty string
                        // is read as []. For example, ["1","4"] adds two tags and shows the row,
                        // while [] leaves the row hidden.
                        JSONArray jsonArray = new JSONArray(jobDetailsModel.getBenefits().equals("")?"[]":jobDetailsModel.getBenefits());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            benefits_linear_lay.setVisibility(View.VISIBLE);
                            benefits_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(activity,jsonArray.optString(i))));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server refused: its message is shown and the overlay, still visible,
                    // switches to the retry state, so a tap retries.
                    showToast(data.optString("message"));
                    load_error.setVisibility(View.VISIBLE);
                    load_progress.setVisibility(View.GONE);
                    data_loading.setText("加载出错，点击屏幕重试！");
                }
            } else {
                // The request failed; msg carries the model's error message.
                showToast(msg);
                load_error.setVisibility(View.VISIBLE);
                load_progress.setVisibility(View.GONE);
                data_loading.setText("加载出错，点击屏幕重试！");
            }
        });
    }

    @Override
    public void setPresenter(BuildJobDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds one orange tag for a benefit, and a null name becomes empty text. Sizes are in dip
     * converted to pixels: 10 dip text, 6 by 4 dip padding and a 6 dip right margin between tags.
     */
    private TextView addAttributeBtn(String txt) {
        TextView tv_item = new TextView(activity);
        tv_item.setText(txt==null?"":txt);
        tv_item.setTextColor(Color.parseColor("#f37e37"));
        tv_item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv_item.setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_square));
        tv_item.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity,4), DeviceInfoHelp.dip2px(activity, 6),DeviceInfoHelp.dip2px(activity,4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        tv_item.setLayoutParams(layoutParams);
        return tv_item;
    }
}
