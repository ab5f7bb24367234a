/*
 * Shows one posted job to its owner, with its details, its latest viewers and contacts, and a paid
 * way to pin it to the top. initData reads job_id and set_top from the intent extras, creates the
 * presenter and requests the details. onLoadJobDetails fills the views, then asks for the browse
 * and contact histories and, if set_top is still true, for the pin product. onGetCommodityInfo
 * opens a pay-method dialog, and the purchase reply arrives in onBuySetTop, which runs an Alipay
 * payment for method 2. Each view callback posts its UI work through runOnUiThread, and the
 * canLoad flag ties pull-to-refresh to this cycle.
 */
package com.evvinex.youyouwork.activity.build_work_details_manage;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.build_work_details.JobDetailsModel;
import com.evvinex.youyouwork.alipay.AlipayHelp;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DateUtils;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogDefault;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.dialogdispose.ShareDialog;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_build_job_details_manage)
public class BuildJobDetailsManageActivity extends BaseActivity implements BuildJobDetailsManageContract.View {

    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;
    @ViewInject(R.id.swiperefresh_view)
    private AtSwipeRefreshLayout swiperefresh_view;
    @ViewInject(R.id.loading_page)
    private LinearLayout loading_page;
    @ViewInject(R.id.job_info_title)
    private TextView job_info_title;
    @ViewInject(R.id.salary_rang)
    private TextView salary_rang;
    @ViewInject(R.id.work_type)
    private TextView work_type;
    @ViewInject(R.id.btn_set_top)
    private Button btn_set_top;
    @ViewInject(R.id.btn_job_share)
    private Button btn_job_share;

    @ViewInject(R.id.create_dt)
    private TextView create_dt;

    @ViewInject(R.id.contact_count)
    private TextView contact_count;
    @ViewInject(R.id.browse_count)
    private TextView browse_count;

    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.exp)
    private TextView exp;
    @ViewInject(R.id.work_content)
    private TextView work_content;
    @ViewInject(R.id.benefits_linear_lay)
    private LinearLayout benefits_linear_lay;
    @ViewInject(R.id.load_progress)
    private ProgressBar load_progress;
    @ViewInject(R.id.data_loading)
    private TextView data_loading;
    @ViewInject(R.id.load_error)
    private ImageView load_error;
    @ViewInject(R.id.browse_history_lay1)
    private LinearLayout browse_history_lay1;
    @ViewInject(R.id.browse_history_lay2)
    private LinearLayout browse_history_lay2;
    @ViewInject(R.id.browse_history_lay3)
    private LinearLayout browse_history_lay3;
    @ViewInject(R.id.browse_history_lay4)
    private LinearLayout browse_history_lay4;

    @ViewInject(R.id.contact_history_lay)
    private LinearLayout contact_history_lay;
    @ViewInject(R.id.contact_history_lay1)
    private LinearLayout contact_history_lay1;
    @ViewInject(R.id.contact_history_lay2)
    private LinearLayout contact_history_lay2;
    @ViewInject(R.id.contact_history_lay3)
    private LinearLayout contact_history_lay3;
    @ViewInject(R.id.contact_history_lay4)
    private LinearLayout contact_history_lay4;

    @ViewInject(R.id.none_browse)
    private TextView none_browse;
    @ViewInject(R.id.none_contact)
    private TextView none_contact;

    BuildJobDetailsManageContract.Presenter presenter;
    /**
     * Id of the job shown here, read from the "job_id" extra with 0 as default; every presenter
     * request uses it.
     */
    int job_id = 0;
    /**
     * Gate for pull-to-refresh. It is closed when a refresh starts and reopened in
     * onGetContactHistory, or in onLoadJobDetails when the details fail, so a pull made while
     * that cycle is running sends no request.
     */
    private boolean canLoad = true;

    /**
     * Parsed from the "data" object of the latest successful details reply; replaced on each
     * refresh.
     */
    private JobDetailsModel jobDetailsModel;

    /**
     * Each history list holds at most four users and is rebuilt on every reply; its index 0 to 3
     * picks the row slot the user is drawn into.
     */
    private ArrayList<WorkBrowseHitoryUser> browseList = new ArrayList<>();
    private ArrayList<WorkBrowseHitoryUser> contactList = new ArrayList<>();

    @Override
    protected void initView() {
        // Binds every @ViewInject field, so it must run before any of those views is touched
        // below.
        x.view().inject(activity);
        // The overlay starts in its loading state and stays until onLoadJobDetails hides it or
        // switches it to the error state.
        loading_page.setVisibility(View.VISIBLE);
        load_error.setVisibility(View.GONE);
        load_progress.setVisibility(View.VISIBLE);
        data_loading.setText("努力加载中...");
        benefits_linear_lay.setVisibility(View.GONE);

        //下拉刷新
        swiperefresh_view.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Pulls go through loadMainData so that the canLoad gate applies to them.
        swiperefresh_view.setOnRefreshListener(() -> BuildJobDetailsManageActivity.this.loadMainData());

    }

    /**
     * The refresh continues from onLoadJobDetails, which requests both histories; the gate reopens
     * when the contact reply arrives or when the details fail.
     */
    private void loadMainData() {
        {
            // 加载主页面岗位信息相关的数据
            if (canLoad) {
                canLoad = false;
                presenter.loadJobDetails(job_id);
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void update_page(String s) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The starting intent must carry extras; job_id falls back to 0 and set_top to false when
        // a key is absent.
        job_id = getIntent().getExtras().getInt("job_id", 0);
        // True means the pin purchase dialog should open by itself once the details load, unless
        // the job is already pinned.
        set_top = getIntent().getExtras().getBoolean("set_top", false);
        // The result is not stored; the presenter field is set only through setPresenter, so that
        // call must happen during construction for the next line to work.
        new BuildJobDetailsManagePresenter(this);
        presenter.initData(activity, savedInstanceState);
        // The first load skips the canLoad gate, so the gate is still open while this request
        // runs.
        presenter.loadJobDetails(job_id);
    }

    @Override
    protected void setListener() {

        //置顶
        btn_set_top.setOnClickListener(v -> {
            // Manual pin: asks for the product info, whose reply opens the pay-method dialog in
            // onGetCommodityInfo.
            presenter.getCommodityInfo();
        });

        close_this_page.setOnClickListener(v -> {
            finish();
        });
        //重新加载
        loading_page.setOnClickListener(v -> {
            // A retry from the overlay also skips the canLoad gate; the overlay is hidden after a
            // successful load, so this is reached only while it shows loading or error.
            presenter.loadJobDetails(job_id);
            loading_page.setVisibility(View.VISIBLE);
            data_loading.setText("重新加载中...");
            load_error.setVisibility(View.GONE);
            load_progress.setVisibility(View.VISIBLE);
        });

        // The button is hidden, although its listener below is still attached.
        btn_job_share.setVisibility(View.GONE);
        btn_job_share.setOnClickListener(v -> {
            try {
                // The recommend code is read from preferences with "null" as default and passed
                // through disposeNullData; the share dialog opens only when the result has at
                // least two characters.
                String code = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", "recommend_code", "null"));
                if(2 <= code.length()) {
                    ArrayList<String> list = new ArrayList<>();
                    ArrayList<Integer> list_img = new ArrayList<>();
                    list_img.add(R.mipmap.wechat_logo_share);
                    list_img.add(R.mipmap.pyq_logo_share);
                    list.add("微信好友");
                    list.add("朋友圈");
                    ShareDialog dialog = new ShareDialog(context);
                    dialog.show();
                    dialog.setDialogImg(list_img, list);
                    // The dialog reports the tapped label, matched against the two labels added
                    // above; both branches register the WeChat app id and share the download link
                    // carrying the code, with 0 as last argument for the first label and 1 for the
                    // second.
                    dialog.setDialogOnClickListener(s -> {
                        ShareDispose shareDispose = new ShareDispose();
                        switch (s) {
                            case "微信好友":
                                shareDispose.regToWx(context, LTYApplication.WxAppId);
                                shareDispose.shareToWxUrl("http://app.example/DownLoadApp.aspx?recommend_code=" + code, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher), 0);
                                break;
                            case "朋友圈":
                                shareDispose.regToWx(context, LTYApplication.WxAppId);
                                shareDispose.shareToWxUrl("http://app.example/DownLoadApp.aspx?recommend_code=" + code, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher), 1);
                                break;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void OveryWatchData(JSONObject result) {

    }

    @Override
    public void onGetBrowseHistory(boolean state, String message, JSONObject result) {
        activity.runOnUiThread(() -> {
            if (state) {
                try {
                    // Only indexes 0 to 3 are kept, so a reply of 7 users gives a list of 4.
                    JSONArray jsonArray = result.optJSONArray("data");
                    browseList = new ArrayList<WorkBrowseHitoryUser>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (i < 4) {
                            JSONObject data = jsonArray.optJSONObject(i);
                            WorkBrowseHitoryUser user = new WorkBrowseHitoryUser(data);
                            browseList.add(user);
                        }
                    }
                    initWorkBrowseHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast(message);
            }
        });
    }

    @Override
    public void onGetContactHistory(boolean state, String message, JSONObject result) {
        // Reopened on the caller's thread before any UI work and whatever the outcome, so the
        // contact reply ends the refresh cycle even while the browse reply may still be pending.
        canLoad = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state) {
                    try {
                        JSONArray jsonArray = result.optJSONArray("data");
                        contactList = new ArrayList<WorkBrowseHitoryUser>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i < 4) {
                                JSONObject data = jsonArray.optJSONObject(i);
                                WorkBrowseHitoryUser user = new WorkBrowseHitoryUser(data);
                                contactList.add(user);
                            }
                        }
                        initWorkContactHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void onLoadJobDetails(boolean state, String message, JSONObject result) {
        activity.runOnUiThread(() -> {
            // The pull spinner stops on success and on failure alike.
            swiperefresh_view.setRefreshing(false);
            if (state) {
                loading_page.setVisibility(View.GONE);
                try {
                    jobDetailsModel = new JobDetailsModel(result.optJSONObject("data"));
                    job_info_title.setText(jobDetailsModel.getTitle());
                    // A negotiable salary shows "面议" whatever the numbers are; otherwise a start
                    // of 3000 and an end of 5000 show as "3000-5000元".
                    if (jobDetailsModel.isSalary_negotiable()) {
                        salary_rang.setText("面议");
                    } else {
                        salary_rang.setText(jobDetailsModel.getSalary_start() + "-" + jobDetailsModel.getSalary_end() + "元");
                    }

                    //工种
                    work_type.setText(YoyoDictDispose.getWorktypeName(String.valueOf(jobDetailsModel.getWork_type())));
                    //发布时间
                    create_dt.setText(DateUtils.descriptiveData(DateUtils.getStringToDate(jobDetailsModel.getCreate_dt(), "yyyy-MM-dd HH:mm:ss")));
                    //联系次数
                    contact_count.setText(jobDetailsModel.getContact_count() + "次联系");
                    //浏览次数
                    browse_count.setText(jobDetailsModel.getBrowse_count() + "次浏览");
                    //地址
                    address.setText(jobDetailsModel.getAddress());
                    //工作经验
                    exp.setText(jobDetailsModel.getExp_demand() + "年工作经验");
                    //工作内容
                    work_content.setText(jobDetailsModel.getContent());
                    //福利
                    benefits_linear_lay.removeAllViews();
                    benefits_linear_lay.setVisibility(View.GONE);
                    // Benefits arrive as JSON array text; an empty string becomes "[]", so no
                    // chips are added and the row stays hidden. The row becomes visible only when
                    // there is at least one entry, and removeAllViews above keeps a refresh from
                    // adding the chips twice.
                    JSONArray benefits = new JSONArray(jobDetailsModel.getBenefits().equals("") ? "[]" : jobDetailsModel.getBenefits());
                    for (int i = 0; i < benefits.length(); i++) {
                        benefits_linear_lay.setVisibility(View.VISIBLE);
                        benefits_linear_lay.addView(addAttributeBtn(YoyoDictDispose.getAttributeName(activity, benefits.optString(i))));
                    }

                    //置顶按钮
                    {
                        // Shown unless the job is already pinned; in that case set_top is also
                        // cleared, so the auto-pin below is skipped.
                        btn_set_top.setVisibility(View.VISIBLE);
                        if (jobDetailsModel.isSet_top()) {
                            btn_set_top.setVisibility(View.GONE);
                            set_top = false;
                        }
                    }


                    // The histories are requested only after the details succeed; the contact
                    // reply is what reopens canLoad.
                    presenter.getBrowseHistory(job_id);
                    presenter.getContactHistory(job_id);
                    if (set_top) {
                        //自动置顶
                        presenter.getCommodityInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    canLoad = true;
                }
            } else {
                // On failure the overlay switches to its error state, and tapping it retries
                // through the listener set in setListener.
                canLoad = true;
                showToast(message);
                load_error.setVisibility(View.VISIBLE);
                load_progress.setVisibility(View.GONE);
                data_loading.setText("加载出错，点击屏幕重试！");
            }
        });
    }

    /**
     * Set from the "set_top" extra and cleared when the loaded job is already pinned.
     */
    private boolean set_top = false;
    /**
     * Kept in a field so that the click callback, which is created before the dialog is assigned,
     * can dismiss it.
     */
    YoYoDialogDefault buySetTopDialog = null;

    @Override
    public void onGetCommodityInfo(boolean state, String message, JSONObject result) {
        activity.runOnUiThread(() -> {
            if (state) {
                // Dialog positions map to pay methods: 1 to 4, 2 to 2 and 3 to 3; any other
                // position does nothing. buy_pay_type records the chosen method so that
                // onBuySetTop knows how to finish.
                buySetTopDialog = DialogUtils.setTopWorkDialog(activity, result.optJSONObject("data"), new mInterFace.AdapterClickItem() {
                    @Override
                    public void onclick(int position, String s) {
                        switch (position) {
                            case 1:
                                buy_pay_type = 4;
                                presenter.buySetTop(job_id, 4);
                                buySetTopDialog.dismiss();
                                break;
                            case 2:
                                //支付宝支付
                                buy_pay_type = 2;
                                presenter.buySetTop(job_id, 2);
                                buySetTopDialog.dismiss();
                                break;
                            case 3:
                                buy_pay_type = 3;
                                presenter.buySetTop(job_id, 3);
                                buySetTopDialog.dismiss();
                                break;
                        }
                    }
                });
            } else {
                showToast(message);
            }
        });
    }

    /**
     * Static holder for the "pay_info" string of the latest Alipay order reply; it is read by the
     * AlipayHelp call in onBuySetTop.
     */
    private static String aPayInfo = "";
    /**
     * 0 until a pay method is picked in the pin dialog.
     */
    int buy_pay_type = 0;

    @Override
    public void onBuySetTop(boolean state, String message, JSONObject result) {
        activity.runOnUiThread(() -> {
            if (state) {
                // Both the transport flag and the reply's own "state" field (the string "true")
                // must pass; otherwise the reply's "message" or the transport message is toasted.
                if (result.optString("state").equals("true")) {
                    // Only methods 2 and 4 are finished here; method 3 falls through to default
                    // and shows nothing.
                    switch (buy_pay_type) {
                        case 2:
                            aPayInfo = result.optJSONObject("data").optString("pay_info");
                            activity.runOnUiThread(() -> {
                                try {
                                    // The payment starts from pay_info. A result whose
                                    // "resultStatus" equals "9000" counts as success: the success
                                    // toast shows and the pin button is hidden. Any other status
                                    // shows the failure toast.
                                    new AlipayHelp(context, aPayInfo).aliPay(pay_result -> activity.runOnUiThread(() -> {
                                        if (pay_result.get("resultStatus").equals("9000")) {
                                            ToastHelp.showSetTopToast(activity, true);
                                            btn_set_top.setVisibility(View.GONE);
                                        } else {
                                            ToastHelp.showSetTopToast(activity, false);
                                        }
                                    }));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            break;
                        case 4:
                            // Method 4 needs no external payment step, so the successful reply
                            // alone counts as pinned.
                            activity.runOnUiThread(() -> {
                                ToastHelp.showSetTopToast(activity, true);
                                btn_set_top.setVisibility(View.GONE);
                            });
                            break;

                        default:
                            break;
                    }
                } else {
                    showToast("" + result.optString("message"));
                }
            } else {
                showToast("" + message);
            }
        });
    }

    @Override
    public void setPresenter(BuildJobDetailsManageContract.Presenter p) {
        this.presenter = p;
    }

    /**
     * Builds one benefit chip with a leading space in its text: orange 10dp text, 6dp horizontal
     * and 4dp vertical padding, and a 6dp right margin that separates neighbouring chips.
     */
    private TextView addAttributeBtn(String name) {
        TextView textView = new TextView(activity);
        textView.setText(" " + name);
        textView.setTextColor(Color.parseColor("#f37e37"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_square));
        textView.setPadding(DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4), DeviceInfoHelp.dip2px(activity, 6), DeviceInfoHelp.dip2px(activity, 4));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, DeviceInfoHelp.dip2px(activity, 6), 0);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Clears the four fixed slots and fills one slot for each kept user. The footer uses the first
     * user's browse_count as the total: below 5 it reads "no more", and otherwise, for example
     * with 12, it reads "总共有12人浏览过！". For whole numbers the two conditions cover every value, so
     * the placeholder is always replaced when a first user exists.
     */
    private void initWorkBrowseHistory() {
        browse_history_lay1.removeAllViews();
        browse_history_lay2.removeAllViews();
        browse_history_lay3.removeAllViews();
        browse_history_lay4.removeAllViews();
        none_browse.setText("还没有浏览记录");

        WorkBrowseHitoryUser bHU = null;
        for (int i = 0; i < browseList.size(); i++) {
            if (i == 0) {
                bHU = browseList.get(0);
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.view_browse_history_user, null);
            TextView user_name = view.findViewById(R.id.user_name);
            TextView browse_date = view.findViewById(R.id.browse_date);
            ImageView user_face = view.findViewById(R.id.user_face);
            user_name.setText("" + browseList.get(i).getName());
            // The visit time is parsed with "yyyy-MM-dd HH:mm:ss" and shown as relative text.
            browse_date.setText(DateUtils.descriptiveData2(browseList.get(i).date_time, "yyyy-MM-dd HH:mm:ss"));
            switch (i) {
                case 0:
                    browse_history_lay1.addView(view);
                    break;
                case 1:
                    browse_history_lay2.addView(view);
                    break;
                case 2:
                    browse_history_lay3.addView(view);
                    break;
                case 3:
                    browse_history_lay4.addView(view);
                    break;
            }
        }

        if (bHU.browse_count < 5) {
            none_browse.setText("没有更多的浏览记录了");
        } else if (bHU.browse_count > 4) {
            none_browse.setText("总共有" + bHU.browse_count + "人浏览过！");
        }
    }

    /**
     * Mirrors initWorkBrowseHistory for the contact list: the same row layout, four slots, and a
     * total taken from the first entry's browse_count, worded as contacts.
     */
    private void initWorkContactHistory() {
        contact_history_lay1.removeAllViews();
        contact_history_lay2.removeAllViews();
        contact_history_lay3.removeAllViews();
        contact_history_lay4.removeAllViews();
        none_contact.setText("还没有联系记录");

        WorkBrowseHitoryUser bHU = null;
        for (int i = 0; i < contactList.size(); i++) {
            if (i == 0) {
                bHU = contactList.get(0);
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.view_browse_history_user, null);
            TextView user_name = view.findViewById(R.id.user_name);
            TextView browse_date = view.findViewById(R.id.browse_date);
            ImageView user_face = view.findViewById(R.id.user_face);
            user_name.setText("" + contactList.get(i).getName());
            browse_date.setText(DateUtils.descriptiveData2(contactList.get(i).date_time, "yyyy-MM-dd HH:mm:ss"));
            switch (i) {
                case 0:
                    contact_history_lay1.addView(view);
                    break;
                case 1:
                    contact_history_lay2.addView(view);
                    break;
                case 2:
                    contact_history_lay3.addView(view);
                    break;
                case 3:
                    contact_history_lay4.addView(view);
                    break;
            }
        }

        if (bHU.browse_count < 5) {
            none_contact.setText("没有更多的浏览记录了");
        } else if (bHU.browse_count > 4) {
            none_contact.setText("总共有" + bHU.browse_count + "人联系过！");
        }
    }

}
