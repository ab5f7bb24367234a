/*
 * Shows one job application to either side of the deal and lets the user act on it. A presenter,
 * created in initData, loads the detail and calls back onApplyInfoResult, which replaces the
 * shared applyInfo object and redraws everything from it. It draws the header showing whose turn
 * it is, the timeline, the contract, attendance, salary and payment tiles, and the action buttons.
 * Tile clicks read applyInfo to open other screens. The two action buttons go through
 * nextCodeStatusDispose, which either opens a screen or asks the presenter to change state;
 * onChangeInfoResult then reloads. is_manage, set on each load, decides whose perspective every
 * part uses.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.activity.ActivityAttendPage;
import com.evvinex.youyouwork.activity.Activity_Check_Attend;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.change_salary_clearing.ChangeClearingActivity;
import com.evvinex.youyouwork.activity.check_agreement.CheckAgreementActivity;
import com.evvinex.youyouwork.activity.check_pay_prove.CheckPayProveActivity;
import com.evvinex.youyouwork.activity.company_info.CompanyInfoActivity;
import com.evvinex.youyouwork.activity.job_evaluate_page.JobEvaluateActivity;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.activity.my_job_state.MyJobStateActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.NotificationUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.view.DotAnimView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates this layout for the activity; the ViewInject fields below stay null until
 * x.view().inject runs in initView.
 */
@ContentView(R.layout.activity_job_detail)
public class JobDetailActivity extends BaseActivity implements JobDetailContract.View {
    @ViewInject(R.id.SwipeRefresh_job_detail)
    private AtSwipeRefreshLayout SwipeRefresh_job_detail;
    @ViewInject(R.id.state_text_title)
    private TextView state_text_title;
    @ViewInject(R.id.my_name_tv)
    private TextView my_name_tv;
    @ViewInject(R.id.my_face_bg)
    private ImageView my_face_bg;
    @ViewInject(R.id.him_name_tv)
    private TextView him_name_tv;
    @ViewInject(R.id.him_face_img)
    private ImageView him_face_img;
    @ViewInject(R.id.dot_anim_view)
    private DotAnimView dot_anim_view;
    @ViewInject(R.id.contact_btn)
    private Button contact_btn;
    @ViewInject(R.id.job_info_title)
    private TextView job_info_title;
    @ViewInject(R.id.job_info_lay)
    private LinearLayout job_info_lay;
    @ViewInject(R.id.job_agreement_lay)
    private LinearLayout job_agreement_lay;
    @ViewInject(R.id.job_agreement_img)
    private ImageView job_agreement_img;
    @ViewInject(R.id.job_agreement_tv)
    private TextView job_agreement_tv;
    @ViewInject(R.id.goto_work_lay)
    private LinearLayout goto_work_lay;
    @ViewInject(R.id.goto_work_time)
    private TextView goto_work_time;
    @ViewInject(R.id.goto_work_un)
    private LinearLayout goto_work_un;
    @ViewInject(R.id.off_work_lay)
    private LinearLayout off_work_lay;
    @ViewInject(R.id.off_work_time)
    private TextView off_work_time;
    @ViewInject(R.id.off_work_un)
    private LinearLayout off_work_un;
    @ViewInject(R.id.attend_manage_lay)
    private LinearLayout attend_manage_lay;
    @ViewInject(R.id.attend_manage_tv)
    private TextView attend_manage_tv;
    @ViewInject(R.id.attend_go_lay)
    private LinearLayout attend_go_lay;
    @ViewInject(R.id.map_check_lay)
    private LinearLayout map_check_lay;
    @ViewInject(R.id.job_salary_lay)
    private LinearLayout job_salary_lay;
    @ViewInject(R.id.job_salary_img)
    private ImageView job_salary_img;
    @ViewInject(R.id.job_salary_tv)
    private TextView job_salary_tv;
    @ViewInject(R.id.job_pay_lay)
    private LinearLayout job_pay_lay;
    @ViewInject(R.id.job_pay_img)
    private ImageView job_pay_img;
    @ViewInject(R.id.job_pay_tv)
    private TextView job_pay_tv;
    @ViewInject(R.id.apply_btn_refuse)
    private Button apply_btn_refuse;
    @ViewInject(R.id.apply_btn_accept)
    private Button apply_btn_accept;
    @ViewInject(R.id.display_more_lay)
    private LinearLayout display_more_lay;
    @ViewInject(R.id.display_more_tv)
    private TextView display_more_tv;
    @ViewInject(R.id.display_more_triangle)
    private ImageView display_more_triangle;
    @ViewInject(R.id.job_timeline_lay)
    private LinearLayout job_timeline_lay;
    @ViewInject(R.id.job_btn_line)
    private LinearLayout job_btn_line;
    @ViewInject(R.id.main_scroll_view)
    private ScrollView main_scroll_view;
    @ViewInject(R.id.check_evaluate_btn)
    private Button check_evaluate_btn;
    @ViewInject(R.id.click_contact_lay)
    private LinearLayout click_contact_lay;
    @ViewInject(R.id.my_face_img)
    private ImageView my_face_img;
    @ViewInject(R.id.contact_face_img)
    private ImageView contact_face_img;
    @ViewInject(R.id.contact_name_tv)
    private TextView contact_name_tv;
    @ViewInject(R.id.him_face_bg)
    private ImageView him_face_bg ;

    /**
     * Assigned only in setPresenter, which the JobDetailPresenter constructor must call, because
     * initData uses this field right after constructing it.
     */
    private JobDetailContract.Presenter presenter ;
    /**
     * Comes from the start bundle or from a later intent, and is sent with most of the screens
     * this activity opens.
     */
    private String apply_id = "";
    /**
     * Starts as an empty object and is replaced by the "data" object of each successful detail
     * response. Until then, click handlers that read nested objects such as btn_details hit null
     * and fall into their catch blocks.
     */
    private JSONObject applyInfo = new JSONObject();
    /**
     * The full timeline from the last load; the collapsed view takes entries from it by index.
     */
    private ArrayList<HashMap<String,String>> jobTimeLine = new ArrayList<>() ;
    /**
     * True while the whole timeline is shown; flipped by display_more_lay on each click.
     */
    private boolean showALL = false ;
    /**
     * Cleared the first time the evaluate screen opens on its own, so later reloads in the same
     * activity instance don't open it again.
     */
    private boolean canShowEvaluate = true ;
    /**
     * Recomputed on every load: false when the application's user_id matches the logged-in user
     * (the worker side), true otherwise.
     */
    private boolean is_manage = true ; //是否为管理界面

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String add_id = intent.getStringExtra("apply_id");
        if(StringUtil.isNotEmptyNull(add_id)){
            apply_id = add_id ;
            NotificationUtils.doClearWorkNotification(context,Integer.parseInt( add_id));
            loadData();
        }

    }

    @Override
    protected void initView() {
        // Injection has to come before dot_anim_view is touched, since the fields are null until
        // it runs.
        StatusBarUtils.setStatusBarColor(this);
        x.view().inject(this.activity);
        dot_anim_view.setLeftStart(true);
        SwipeRefresh_job_detail.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new JobDetailPresenter(this) ;
        presenter.initData(activity,savedInstanceState);
        // When the key is absent the id becomes "0", and the notification clear below then uses 0.
        apply_id = savedInstanceState.getString("apply_id", "0");
        if(StringUtil.isNotEmptyNull(apply_id)){
            NotificationUtils.doClearWorkNotification(context,Integer.parseInt( apply_id));
        }
    }

    @Override
    protected void loadData() {
        presenter.loadData();
        presenter.loadApplyDetail(apply_id);
    }

    @Override
    protected void setListener() {
        // Dispatches every btnList entry whose color is "blue", so two blue entries would run two
        // actions. An unparsable nextCode or a missing btn_details ends in the catch block.
        apply_btn_accept.setOnClickListener((v)->{
            try {
                JSONObject btn_details =applyInfo.optJSONObject("btn_details");
                JSONArray btnList = btn_details.optJSONArray("btnList") ;
                if(btnList.length() > 0){
                    for (int i = 0 ; i < btnList.length(); i++){
                        if(btnList.optJSONObject(i).optString("color").equals("blue")){
                            nextCodeStatusDispose(applyInfo.optString("apply_id"),btnList.optJSONObject(i).optString("nextCode"),"");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        // Only entries whose color is exactly "red" are dispatched here, although the render step
        // labels this button from any entry that is not blue.
        apply_btn_refuse.setOnClickListener((v)->{
            try {
                JSONObject btn_details =applyInfo.optJSONObject("btn_details");
                JSONArray btnList = btn_details.optJSONArray("btnList") ;
                if(btnList.length() > 0){
                    for (int i = 0 ; i < btnList.length(); i++){
                        if(btnList.optJSONObject(i).optString("color").equals("red")){
                            nextCodeStatusDispose(applyInfo.optString("apply_id"),btnList.optJSONObject(i).optString("nextCode"),"");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        // Pull-to-refresh reloads only the application detail, not presenter.loadData.
        SwipeRefresh_job_detail.setOnRefreshListener(() -> {
            presenter.loadApplyDetail(apply_id);
        });
        // A manager dials the worker's user_phone, and a worker dials manage_phone. ACTION_DIAL
        // only opens the dialer with the number filled in; a missing field gives "tel:" with no
        // number.
        contact_btn.setOnClickListener((v)->{
            String number = "";
            if(is_manage){
                number = applyInfo.optString("user_phone");
            }else{
                number = applyInfo.optString("manage_phone");
            }
            Intent intent_phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent_phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_phone);
        });
        // This row is made visible only when the timeline has more than three entries, so index 0,
        // index 1 and the last index all exist. With 5 entries, collapsing shows entries 0, 1 and
        // 4. The scroll is posted through a Handler so it runs after the rebuilt timeline has been
        // laid out.
        display_more_lay.setOnClickListener((v)->{
            if(showALL){
                display_more_tv.setText("查看详情");
                display_more_triangle.setBackgroundResource(R.mipmap.choose_triangle_gray);
                ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
                for(int i=0; i<3; i++){
                    if(i== 2){
                        arrayList.add(jobTimeLine.get(jobTimeLine.size()-1));
                    }else{
                        arrayList.add(jobTimeLine.get(i));
                    }
                }
                addTimeLine(job_timeline_lay,arrayList);
                Handler mHandler = new Handler();
                mHandler.post(()->{
                   main_scroll_view.fullScroll(ScrollView.FOCUS_UP);
                });
            }else{
                display_more_tv.setText("收起详情");
                display_more_triangle.setBackgroundResource(R.mipmap.choose_triangle_blue);
                addTimeLine(job_timeline_lay,jobTimeLine);
                Handler mHandler = new Handler();
                mHandler.post(()->{
                    main_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                });
            }
            showALL = !showALL;
        });
        // The job screen receives the hiring_id under the key "id".
        job_info_lay.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setClass(activity, JobInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", applyInfo.optString("hiring_id"));
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });

        //合同
        job_agreement_lay.setOnClickListener((v)->{
           // The contract screen opens only when hascontract is true. It gets the hiring_id under
           // the key "apply_id", together with the watch and hiring flags.
           if(applyInfo.optBoolean("hascontract")){
               Intent intent = new Intent();
               intent.setClass(activity, CheckAgreementActivity.class);
               Bundle bundle = new Bundle();
               bundle.putString("apply_id", applyInfo.optString("hiring_id"));
               bundle.putBoolean("is_watch", true);
               bundle.putBoolean("is_hiring", true);
               intent.putExtras(bundle);
               activity.startActivity(intent);
           }
        });

        //上班打卡
        goto_work_lay.setOnClickListener((v)->{
            //查看签到 or 签到
            if(!applyInfo.optString("on_work_dt").equals("")){
                // 查看签到详情
                Intent intent = new Intent();
                intent.setClass(context, Activity_Check_Attend.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id", apply_id);
                bundle.putBoolean("isWatch", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }else{
                //签到
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityAttendPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_watch", false);
                    bundle.putInt("state", 1);//签到 --- 0 ：修改 签到 ；  1：上班签到 ； 2：下班签退
                    bundle.putString("apply_id", applyInfo.optString("apply_id"));
                    bundle.putString("hiring_id", applyInfo.optString("hiring_id"));
                    bundle.putBoolean("is_hiring", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //下班打卡
        off_work_lay.setOnClickListener((v)->{
            // Mirrors the clock-in tile: an existing off_work_dt opens the record, and otherwise
            // the attendance page opens in state 2.
            if(!applyInfo.optString("off_work_dt").equals("")){
                // 查看签退详情
                Intent intent = new Intent();
                intent.setClass(context, Activity_Check_Attend.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id", apply_id);
                bundle.putBoolean("isWatch", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }else{
                //签退
                Intent intent = new Intent();
                intent.setClass(context, ActivityAttendPage.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_watch", false);
                bundle.putInt("state", 2);//签到 ---  0 ：修改 签到 ；  1：上班签到 ； 2：下班签退
                bundle.putString("apply_id", applyInfo.optString("apply_id"));
                bundle.putString("hiring_id", applyInfo.optString("hiring_id"));
                bundle.putBoolean("is_hiring", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //考勤管理
        attend_manage_lay.setOnClickListener((v)->{
            try {
                Intent intent = new Intent();
                intent.setClass(context, Activity_Check_Attend.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id", apply_id);
                // Managers open the attendance list with isWatch false, which allows review;
                // workers get a read-only view.
                if (is_manage) {
                    /*雇佣方 审核权限*/
                    bundle.putBoolean("isWatch", false) ;
                }else{
                    bundle.putBoolean("isWatch", true) ;

                }
                intent.putExtras(bundle);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        //查看评价
        check_evaluate_btn.setOnClickListener((v)->{
            try{
                Intent intent = new Intent();
                intent.setClass(context, JobEvaluateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id", apply_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        //查看定位
        map_check_lay.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setClass(context, MyJobStateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("apply_id", apply_id);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        //查看联系方
        click_contact_lay.setOnClickListener((v)->{
            // Nothing happens before a contract exists. getJSONObject throws when user_info or
            // company_info is missing, and the catch swallows that.
            if(applyInfo.optBoolean("hascontract")) {
                try {
                    if (is_manage) {
                        //意味在雇佣方，点击临时人员头像查看详情
                        Intent intent = new Intent();
                        intent.setClass(context, MyResumeActivity.class);
                        Bundle bundle = new Bundle();
                        // watchState is set to -1 when opening the worker's resume in watch mode.
                        bundle.putString("watchUserID", applyInfo.getJSONObject("user_info").optString("user_id"));
                        bundle.putBoolean("isWatch", true);
                        bundle.putInt("watchState", -1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, CompanyInfoActivity.class);
                        intent.putExtra("company_id", applyInfo.getJSONObject("company_info").optString("company_id"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //查看结算
        job_salary_lay.setOnClickListener((v)->{
            // Settlement details open read-only (is_check) only after a clearing exists.
            if(applyInfo.optBoolean("has_clearing")){
                Intent intent = new Intent();
                intent.setClass(context,ChangeClearingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id",apply_id);
                bundle.putBoolean("is_check",true) ;
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        //查看凭证
        job_pay_lay.setOnClickListener((v)->{
            // Opens the payment proof once status_code is above 134. The icon is drawn active only
            // for values 135 to 199, but this click also accepts 200 and above.
            if(applyInfo.optInt("status_code")>134){
                Intent intent = new Intent();
                intent.setClass(context, CheckPayProveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("apply_id",apply_id);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public void setPresenter(JobDetailContract.Presenter presenter) {
        this.presenter = presenter ;
    }

    @Override
    public void onApplyInfoResult(boolean result, JSONObject resp) {
        // The presenter's callback is moved onto the UI thread before any view is touched. The
        // refresh spinner stops on both success and failure.
        activity.runOnUiThread(()->{
            SwipeRefresh_job_detail.setRefreshing(false);
            if(result){
                applyInfo = resp.optJSONObject("data");
                job_info_title.setText(applyInfo.optString("hiring_title"));

                String leftFace = "" ;
                String rightFace = "";
                String rightName = "";
                // Comparing the application's user_id with the logged-in user picks the
                // perspective. The left face is always "me" and the right face the other party:
                // for a worker that is the company face with manage_user_name, for a manager the
                // worker's face and name.
                if(applyInfo.optString("user_id").equals(LTYApplication.userData.getUser_ID())){
                    is_manage = false ;
                    //认为是临时工
                    leftFace = applyInfo.optString("user_face");
                    rightFace = applyInfo.optString("company_face");
                    rightName = applyInfo.optString("manage_user_name");
                    //联系人
                    ImageUtils.loadRoundImage(contact_face_img,applyInfo.optString("company_face"));
                    contact_name_tv.setText(applyInfo.optString("company_name"));
                }else{
                    is_manage = true ;
                    //雇佣方
                    leftFace = applyInfo.optString("company_face");
                    rightFace = applyInfo.optString("user_face");
                    rightName = applyInfo.optString("user_name") ;

                    //联系人
                    ImageUtils.loadRoundImage(contact_face_img,applyInfo.optString("user_face"));
                    contact_name_tv.setText(applyInfo.optString("user_name"));
                }
                my_name_tv.setText("我");
                him_name_tv.setText(rightName);
                ImageUtils.loadRoundImage(my_face_img,leftFace);
                ImageUtils.loadRoundImage(him_face_img,rightFace);

                //给上状态
                state_text_title.setText(applyInfo.optJSONObject("btn_details").optString("title"));
                // Solid 100x100 orange and gray squares are cut into circles by toRoundBitmap and
                // used as the ring behind each face. The orange ring marks the side whose turn it
                // is.
                Bitmap orangeFace = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                orangeFace.eraseColor(Color.parseColor("#ffff7139"));
                Bitmap grayFace = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                grayFace.eraseColor(Color.parseColor("#ffe3e5e4"));

                dot_anim_view.setVisibility(View.VISIBLE);

                // disposeUser says who must act. The acting side gets the orange ring and text,
                // and the dot animation starts from the left when that side is "me". "all"
                // highlights "me" but starts from the right. "none" hides the dots and grays both
                // sides. An unknown value keeps the previous colors but still shows the dots.
                switch (applyInfo.optJSONObject("btn_details")
                        .optString("disposeUser")) {
                    case "manager":
                        // 需要雇佣方操作
                        if (is_manage) {
                            dot_anim_view.setLeftStart(true);
                            my_face_bg.setImageBitmap(toRoundBitmap(orangeFace));
                            my_name_tv.setTextColor(Color.parseColor("#ff7139"));
                            him_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                            him_name_tv.setTextColor(Color.parseColor("#666666"));
                        } else {
                            dot_anim_view.setLeftStart(false);
                            him_face_bg.setImageBitmap(toRoundBitmap(orangeFace));
                            him_name_tv.setTextColor(Color.parseColor("#ff7139"));
                            my_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                            my_name_tv.setTextColor(Color.parseColor("#666666"));
                        }
                        break;
                    case "user":
                        // 需要临时工操作
                        if (is_manage) {
                            dot_anim_view.setLeftStart(false);
                            him_face_bg.setImageBitmap(toRoundBitmap(orangeFace));
                            him_name_tv.setTextColor(Color.parseColor("#ff7139"));
                            my_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                            my_name_tv.setTextColor(Color.parseColor("#666666"));
                        } else {
                            dot_anim_view.setLeftStart(true);
                            my_face_bg.setImageBitmap(toRoundBitmap(orangeFace));
                            my_name_tv.setTextColor(Color.parseColor("#ff7139"));
                            him_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                            him_name_tv.setTextColor(Color.parseColor("#666666"));

                        }
                        break;
                    case "all":
                        dot_anim_view.setLeftStart(false);
                        my_face_bg.setImageBitmap(toRoundBitmap(orangeFace));
                        my_name_tv.setTextColor(Color.parseColor("#ff7139"));
                        him_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                        him_name_tv.setTextColor(Color.parseColor("#666666"));
                        break;
                    case "none":
                        dot_anim_view.setVisibility(View.GONE);
                        my_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                        my_name_tv.setTextColor(Color.parseColor("#666666"));
                        him_face_bg.setImageBitmap(toRoundBitmap(grayFace));
                        him_name_tv.setTextColor(Color.parseColor("#666666"));
                        break;
                    default:
                        break;
                }

                // Each entry's "desc" becomes the card's status text and "content" becomes its
                // optional message, which addTimeLine passes on as txt and msg.
                jobTimeLine = new ArrayList<>();
                JSONArray time_line = applyInfo.optJSONArray("time_line");
                for (int i = 0; i < time_line.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("content", time_line.optJSONObject(i).optString("content"));
                    map.put("status", time_line.optJSONObject(i).optString("status_code"));
                    map.put("time", time_line.optJSONObject(i).optString("create_date"));
                    map.put("trigger_user_id", time_line.optJSONObject(i).optString("dispose_user"));
                    map.put("desc", time_line.optJSONObject(i).optString("desc"));
                    jobTimeLine.add(map);
                }

                //存储数据 jobTimeLine
                if (jobTimeLine.size() > 3) {
                    //需要折叠
                    ArrayList<HashMap<String, String>> displayTimeLine = new ArrayList<>();
                    // Collapses to the first two entries plus the newest. With 6 entries the cards
                    // are 0, 1 and 5, and addTimeLine draws them as first, middle and end. The
                    // loop reuses the rule from the display_more_lay handler.
                    for (int i = 0; i < 3; i++) {
                        if (i == 2) {
                            displayTimeLine.add(jobTimeLine.get(jobTimeLine.size() - 1));
                        } else {
                            displayTimeLine.add(jobTimeLine.get(i));
                        }
                    }
                    //展示时间线
                    addTimeLine(job_timeline_lay,displayTimeLine);

                    display_more_lay.setVisibility(View.VISIBLE);
                } else {
                    addTimeLine(job_timeline_lay,jobTimeLine);
                    display_more_lay.setVisibility(View.GONE);
                }

                /*合同*/
                if (applyInfo.optBoolean("hascontract")) {
                    // The attendance panel appears only when there is a contract, attendance is
                    // required and status_code is above 102. Managers get the review entry.
                    // Workers with can_attend get the clock-in and clock-out tiles, and other
                    // workers get a read-only record entry.
                    job_agreement_img.setBackgroundResource(R.mipmap.agreement_img_blue);
                    job_agreement_tv.setTextColor(Color.parseColor("#666666"));

                    /*考勤显示*/
                    if (applyInfo.optBoolean("need_attend")) {
                        /*确认是否展示考勤*/
                        if(applyInfo.optInt("status_code")>102){
                            if(is_manage){
                                attend_manage_lay.setVisibility(View.VISIBLE);
                                attend_go_lay.setVisibility(View.GONE);
                                attend_manage_tv.setText("考勤审核管理");
                            }else{
                                //只是临时人员才有打卡权限
                                if(applyInfo.optBoolean("can_attend")){
                                    attend_manage_lay.setVisibility(View.GONE);
                                    attend_go_lay.setVisibility(View.VISIBLE);

                                    //上班打卡
                                    if (!applyInfo.optString("on_work_dt").equals("")) {
                                        goto_work_un.setVisibility(View.GONE);
                                        goto_work_time.setVisibility(View.VISIBLE);
                                        goto_work_time.setText(applyInfo.optString("on_work_dt"));
                                    } else {
                                        //没有打卡
                                        goto_work_un.setVisibility(View.VISIBLE);
                                        goto_work_time.setVisibility(View.GONE);
                                    }
                                    //下班打卡
                                    if (!applyInfo.optString("off_work_dt").equals("")) {
                                        off_work_un.setVisibility(View.GONE);
                                        off_work_time.setVisibility(View.VISIBLE);
                                        off_work_time.setText(applyInfo.optString("off_work_dt"));

                                    } else {
                                        //没有打卡
                                        off_work_un.setVisibility(View.VISIBLE);
                                        off_work_time.setVisibility(View.GONE);
                                    }
                                }else{
                                    attend_manage_lay.setVisibility(View.VISIBLE);
                                    attend_go_lay.setVisibility(View.GONE);
                                    attend_manage_tv.setText("考勤记录查看");
                                }
                            }
                        }
                    }
                }


                /*工资*/
                if(applyInfo.optBoolean("has_clearing")){
                    job_salary_img.setBackgroundResource(R.mipmap.salary_img_orange);
                    job_salary_tv.setTextColor(Color.parseColor("#666666"));
                }else{
                    job_salary_img.setBackgroundResource(R.mipmap.salary_img_gray);
                    job_salary_tv.setTextColor(Color.parseColor("#c0c0c0"));
                }

                /*转工资 凭证*/
                int status_code = applyInfo.optInt("status_code");
                // Active for 135 to 199, for example 150; 134 or 200 shows the gray icon.
                if(status_code>134 && status_code < 200){
                    job_pay_img.setBackgroundResource(R.mipmap.pay_img_blue);
                    job_pay_tv.setTextColor(Color.parseColor("#666666"));
                }else{
                    job_pay_img.setBackgroundResource(R.mipmap.pay_img_gray);
                    job_pay_tv.setTextColor(Color.parseColor("#c0c0c0"));
                }

                // Both action buttons are hidden before the loop, so a shorter btnList on reload
                // leaves no stale button. When several entries share a kind, the last title wins.
                check_evaluate_btn.setVisibility(View.GONE);
                job_btn_line.setVisibility(View.VISIBLE) ;
                /*职位状态*/
                try {
                    JSONObject btn_details = applyInfo.optJSONObject("btn_details");
                    JSONArray btnList = btn_details.optJSONArray("btnList");
                    apply_btn_refuse.setVisibility(View.GONE);
                    apply_btn_accept.setVisibility(View.GONE);
                    if(btnList.length() > 0){
                        for(int i =0 ; i < btnList.length(); i++){
                            if(btnList.optJSONObject(i).optString("color").equals("blue")){
                                apply_btn_accept.setVisibility(View.VISIBLE);
                                apply_btn_accept.setText(""+btnList.optJSONObject(i).optString("title"));

                                // A blue button titled "评价" opens the evaluate screen by itself
                                // once per activity instance; canShowEvaluate guards this across
                                // reloads and resumes.
                                if(btnList.optJSONObject(i).optString("title").equals("评价")){
                                    if(canShowEvaluate){
                                        //只自动跳转一次评价页
                                        canShowEvaluate = false ;
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        intent.setClass(activity, JobEvaluateActivity.class);
                                        bundle.putString("apply_id", apply_id);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                    }
                                }
                            }else{
                                apply_btn_refuse.setVisibility(View.VISIBLE);
                                apply_btn_refuse.setText(""+btnList.optJSONObject(i).optString("title"));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(activity,"没有获取到详细信息，请重试",Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onChangeInfoResult(boolean result, JSONObject resp) {
        // Reloads the detail whether or not the state change succeeded, so the screen always shows
        // the server's current state.
        activity.runOnUiThread(()->{
            presenter.loadApplyDetail(apply_id);
        });
    }

    /**
     * Crops a centered square from the bitmap and masks it to a circle. For 100x100 the radius is
     * 50 and the whole image is kept. For 200x100, clip is 50, the source runs from x=50 to 150,
     * and the output is 100x100. width / 2 is integer division, so an odd width of 101 gives
     * radius 50.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // The canvas is cleared to transparent so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque gray circle is only a mask. SRC_IN then keeps the source pixels only where
        // the mask was drawn, so this color never shows in the result.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    //添加时间线
    public void addTimeLine(LinearLayout line_body, ArrayList<HashMap<String,String>> lineArr){
        try{
            line_body.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(lineArr.size()==1){
            //意味着只有一个 独自添加
            addWorkTimeLine(line_body,lineArr.get(0).get("time"),lineArr.get(0).get("desc"),lineArr.get(0).get("content"),0);
        }else{
            for(int i=0 ; i < lineArr.size();i++){
                if(i == lineArr.size()-1){
                    //最下面一个
                    addWorkTimeLine(line_body,lineArr.get(i).get("time"),lineArr.get(i).get("desc"),lineArr.get(i).get("content"),1);
                }else {
                    if(i== 0){
                        addWorkTimeLine(line_body,lineArr.get(i).get("time"),lineArr.get(i).get("desc"),lineArr.get(i).get("content"),-1);
                    }else{
                        addWorkTimeLine(line_body,lineArr.get(i).get("time"),lineArr.get(i).get("desc"),lineArr.get(i).get("content"),3);
                    }
                }
            }
        }
    }

    //添加时间线的小卡片
    public void addWorkTimeLine(LinearLayout line_body,String time ,String txt ,String msg, int type){
        // With a null parent the item's root layout attributes are dropped, and addView applies
        // the container's default layout parameters.
        View time_line_view = LayoutInflater.from(context).inflate(R.layout.work_timeline_item, null);
        TextView time_line_time = time_line_view.findViewById(R.id.time_line_time);
        TextView work_state_tv = (TextView) time_line_view.findViewById(R.id.work_state_tv);
        RelativeLayout end_rel = time_line_view.findViewById(R.id.end_rel);
        RelativeLayout first_rel = time_line_view.findViewById(R.id.first_rel);
        RelativeLayout mid_rel = time_line_view.findViewById(R.id.mid_rel);
        RelativeLayout only_rel = time_line_view.findViewById(R.id.only_rel);
        Button show_msg_info = time_line_view.findViewById(R.id.show_msg_info);

        // All four connector shapes are set INVISIBLE, keeping their space so the cards line up,
        // and the branch below shows exactly one.
        end_rel.setVisibility(View.INVISIBLE);
        first_rel.setVisibility(View.INVISIBLE);
        mid_rel.setVisibility(View.INVISIBLE);
        only_rel.setVisibility(View.INVISIBLE);

        line_body.addView(time_line_view);
        work_state_tv.setText(txt);
        time_line_time.setText(time);
        // The message button appears only for non-empty content; its dialog shows the message
        // captured by this card's lambda.
        if(msg.length()>0){
            show_msg_info.setVisibility(View.VISIBLE);
        }else{
            show_msg_info.setVisibility(View.GONE);
        }
        show_msg_info.setOnClickListener((v)->{
            DialogUtils dialogUtils = new DialogUtils() ;
            dialogUtils.showHintTitleAndContent(activity, "查看留言",msg);
        });
        // The single, first and last cards are drawn in blue, and the middle cards in gray.
        if (type == 0) {
            only_rel.setVisibility(View.VISIBLE);
            time_line_time.setTextColor(Color.parseColor("#37a2f2"));
            work_state_tv.setTextColor(Color.parseColor("#37a2f2"));
        } else if (type == -1) {
            first_rel.setVisibility(View.VISIBLE);
            time_line_time.setTextColor(Color.parseColor("#37a2f2"));
            work_state_tv.setTextColor(Color.parseColor("#37a2f2"));
        } else if (type == 1) {
            end_rel.setVisibility(View.VISIBLE);
            time_line_time.setTextColor(Color.parseColor("#37a2f2"));
            work_state_tv.setTextColor(Color.parseColor("#37a2f2"));
        } else {
            mid_rel.setVisibility(View.VISIBLE);
            time_line_time.setTextColor(Color.parseColor("#a3a3a3"));
            work_state_tv.setTextColor(Color.parseColor("#a3a3a3"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on screens opened from here, such as attendance
        // or evaluation, show up on return. The dot animation runs only while the screen is
        // resumed.
        presenter.loadApplyDetail(apply_id);
        dot_anim_view.startAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dot_anim_view.onPause();
    }

    @Override
    public void OveryWatchData(JSONObject resp_data) {

    }

    @Override
    public void onApplyButtonResult(boolean result, JSONObject resp) {

    }

    @Override
    public void receiverMsg(String message) {
        try {
            // Messages are ignored unless this activity is in the foreground. extras arrives as a
            // JSON-encoded string, which is why it is parsed a second time. Parse errors are
            // caught and printed.
            if(DataHelp.isForeground(activity,this)){
                JSONObject jsonObject = new JSONObject(message);
                JSONObject jsonExtra = new JSONObject(jsonObject.optString("extras"));
                // Only push types "4" and "5" trigger a reload; other types are ignored.
                if (jsonExtra.optString("type").equals("5") || jsonExtra.optString("type").equals("4")) {
                    //工作状态改变
                    presenter.loadApplyDetail(apply_id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void update_page(String state) {

    }

    @Override
    public void quit_app() {

    }


    /**
     * Static, so it is shared by every instance. The confirm callback reads this field to dismiss
     * the dialog, and the field is assigned before show, so it is set by the time the callback
     * runs.
     */
    private static DialogDoubleBtn dialog;

    /**
     * Integer.parseInt throws on a non-numeric nextCode, which the button handlers catch. Codes
     * 131 and 134 to 144 open screens or the payment-form chooser, 132 asks for confirmation
     * first, and every other code goes straight to changeApplyState, whose result comes back
     * through onChangeInfoResult.
     */
    private void nextCodeStatusDispose(String apply_id,String nextCode,String remark){
        int nextCodeNum = Integer.parseInt(nextCode); //下一步进行的编号
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (nextCodeNum) {
            case 131:
                //提交信息结算
                intent.setClass(activity, ChangeClearingActivity.class);
                bundle.putString("apply_id", apply_id);
                bundle.putBoolean("is_check", true);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            case 132:
                //发送给雇佣方审核
                dialog = new DialogDoubleBtn(activity, str -> {
                    if (str.equals("确认")) {
                        //操作
                        presenter.changeApplyState(apply_id, nextCode, remark);
                    }
                    dialog.dismiss();
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // The message text is set after show.
                dialog.setText("您可以点击结算信息按钮查看结算的内容。请确认您已经了解结算信息，并且同意！");
                break;
            case 134:
                //转工资 需要选择是否上传支付凭证
                JobDetailBtnHelp jobDetailBtnHelp = new JobDetailBtnHelp();
                // The pay-form choice for code 134 is handed to JobDetailBtnHelp, together with
                // this activity and the id.
                jobDetailBtnHelp.choosePayForm(this, apply_id);
                break;
            case 141:
                //跳转评价
                intent.setClass(activity, JobEvaluateActivity.class);
                bundle.putString("apply_id", apply_id);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            case 142:
                //跳转评价
                intent.setClass(activity, JobEvaluateActivity.class);
                bundle.putString("apply_id", apply_id);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            case 143:
                //跳转评价
                intent.setClass(activity, JobEvaluateActivity.class);
                bundle.putString("apply_id", apply_id);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            case 144:
                //跳转查看评价
                intent.setClass(context, JobEvaluateActivity.class);
                bundle.putString("apply_id", apply_id);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                //其余状态直接提交
                presenter.changeApplyState(apply_id, nextCode, remark);
                break;
        }
    }
}
