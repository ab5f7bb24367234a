/*
 * Shows the order statistics of one user or company. It reads the target id and the
 * user-or-company flag from the launching intent, binds the views, and posts an encrypted request
 * for the counts. The reply is stored in a StruStatisticsInfo, and the labels and score dashboard
 * are redrawn on the UI thread. onCreate must read the extras before FindId runs, because FindId
 * picks the title from isCompany and then starts InitData, which sends userId and isCompany. Taps
 * on the four status rows, the evaluation button and the close area all go through onClick, which
 * opens a detail page or finishes.
 */
package com.evvinex.youyouwork.activity.statistics_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.statistics_evaluate_activity.ActivityStatisticsEvaluate;
import com.evvinex.youyouwork.activity.statistics_status_activity.ActivityStatisticsStatus;
import com.evvinex.youyouwork.datamodle.StatisticsData;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.DashboardView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registered as the single click listener for every tappable view, so onClick dispatches on the
 * view id.
 */
public class  ActivityStatistics extends Activity implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private TextView statisics_ready_tv;
    private TextView statisics_process_tv;
    private TextView statisics_finish_tv;
    private TextView statisics_cancel_tv;
    private TextView evaluate_count_tv;
    private DashboardView statisics_dashboard_view;
    private TextView statisics_score_tv;

    private LinearLayout statistics_ready_lay;
    private LinearLayout statistics_process_lay;
    private LinearLayout statistics_cancel_lay;
    private LinearLayout statistics_finish_lay;

    private TextView page_title;
    private Button evaluate_statistics_btn;
    private LinearLayout close_this_page;

    private ArrayList<StatisticsData> list_data=new ArrayList<StatisticsData>();
    /**
     * Target id read from the user_id extra; it is sent as uuid in the request and forwarded to
     * the evaluation page.
     */
    private String userId="";
    /**
     * True for a company: it selects the title, makes the request type 2 instead of 1, and is
     * forwarded as is_company.
     */
    private boolean isCompany=false;
    private String score="0";
    private String evaluate_count="0";

    /**
     * Holds the latest successful reply; it is written in the HTTP callback and read inside
     * updatePage's runnable, so every value is 0 until the first reply arrives.
     */
    StruStatisticsInfo struStatisticsInfo = new StruStatisticsInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        this.context = this;
        activity= this;
        setContentView(R.layout.activity_statisics);
        // The keys read here (user_id, isCompany) differ from the keys this activity passes on to
        // ActivityStatisticsEvaluate (uuid, is_company).
        userId = getIntent().getExtras().getString("user_id");
        isCompany = getIntent().getExtras().getBoolean("isCompany");
        score = getIntent().getExtras().getString("score");
        evaluate_count = getIntent().getExtras().getString("evaluate_count");

        FindId();
    }
    private void FindId(){

        statistics_ready_lay = (LinearLayout)findViewById(R.id.statistics_ready_lay);
        statistics_process_lay = (LinearLayout)findViewById(R.id.statistics_process_lay);
        statistics_cancel_lay = (LinearLayout)findViewById(R.id.statistics_cancel_lay);
        statistics_finish_lay = (LinearLayout)findViewById(R.id.statistics_finish_lay);

        evaluate_statistics_btn = (Button)findViewById(R.id.evaluate_statistics_btn);

        close_this_page = (LinearLayout)findViewById(R.id.close_this_page);

        statisics_dashboard_view = (DashboardView)findViewById(R.id.statisics_dashboard_view);

        statisics_score_tv = (TextView)findViewById(R.id.statisics_score_tv);

        statisics_ready_tv = (TextView)findViewById(R.id.statisics_ready_tv);
        statisics_process_tv = (TextView)findViewById(R.id.statisics_process_tv);
        statisics_finish_tv = (TextView)findViewById(R.id.statisics_finish_tv);
        statisics_cancel_tv = (TextView)findViewById(R.id.statisics_cancel_tv);

        evaluate_count_tv = (TextView)findViewById(R.id.evaluate_count_tv);

        page_title = (TextView)findViewById(R.id.page_title);
        // The title text depends only on the flag read from the intent, so it is set once here and
        // never changes.
        if(isCompany){
            page_title.setText("公司统计");
        }else{
            page_title.setText("用户统计");
        }

        // Listeners are attached and the request started only after every view is bound, because
        // onClick and updatePage use these fields.
        onListener();
        InitData();
    }
    private void onListener(){
        statistics_ready_lay.setOnClickListener(this);
        statistics_process_lay.setOnClickListener(this);
        statistics_cancel_lay.setOnClickListener(this);
        statistics_finish_lay.setOnClickListener(this);

        evaluate_statistics_btn.setOnClickListener(this);

        close_this_page.setOnClickListener(this);

        statisics_dashboard_view.setOnClickListener(this);

    }
    /**
     * Redraws all counters from struStatisticsInfo inside runOnUiThread, because it is called from
     * the HTTP callback, whose thread is not fixed here. For example, ready_count 3 shows 3条, and
     * score 85 is passed to the dashboard as 85.0f together with statisics_score_tv.
     */
    private void updatePage(){
        try{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statisics_ready_tv.setText(struStatisticsInfo.getReady_count()+"条");
                    statisics_process_tv.setText(struStatisticsInfo.getDoing_count()+"条");
                    statisics_finish_tv.setText(struStatisticsInfo.getFinish_count()+"条");
                    statisics_cancel_tv.setText(struStatisticsInfo.getCancel_count()+"条");
                    evaluate_count_tv.setText("评价总数:"+struStatisticsInfo.getEvaluate_count()+"条");
                    statisics_dashboard_view.setValue(Float.valueOf(struStatisticsInfo.getScore()), statisics_score_tv);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the body from token, deviceid, type and uuid, encrypts it with DESHelp.enCodeECB
     * under LTYApplication.bDes_Key, and posts it as GetStatisticsApplyInfo, handing yyHttpPost
     * the same key. Any exception while building or sending is only printed, and the page keeps
     * its initial values.
     */
    private void InitData(){
        try{
            String type="";
            if(isCompany){
                // Code 2 asks for company statistics and 1 for user statistics, sent as strings.
                type="2";
            }else{
                type="1";
            }
            JSONObject jsonInfo =  new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("type",type)
                    .put("uuid",userId);

            String postData = DESHelp.enCodeECB(LTYApplication.bDes_Key,jsonInfo.toString());
            HttpDispose httpDispose = new HttpDispose();
            httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetStatisticsApplyInfo", postData, false, new HttpLib.httpInterface() {
                @Override
                public void httpProgress(int i) {
                }

                @Override
                public void httpReturn(JSONObject jsonObject) {
                    // Only the exact string true counts as success; any other state shows the
                    // server's message instead.
                    if(jsonObject.optString("state").equals("true")) {
                        // A missing score defaults to 100 while missing counts default to 0. For
                        // example, data {score:85, ready_count:3} gives score 85, ready 3 and the
                        // other four counts 0.
                        struStatisticsInfo.setScore(jsonObject.optJSONObject("data").optInt("score", 100));
                        struStatisticsInfo.setReady_count(jsonObject.optJSONObject("data").optInt("ready_count", 0));
                        struStatisticsInfo.setDoing_count(jsonObject.optJSONObject("data").optInt("doing_count", 0));
                        struStatisticsInfo.setFinish_count(jsonObject.optJSONObject("data").optInt("finish_count", 0));
                        struStatisticsInfo.setCancel_count(jsonObject.optJSONObject("data").optInt("cancel_count", 0));
                        struStatisticsInfo.setEvaluate_count(jsonObject.optJSONObject("data").optInt("evaluate_count", 0));
                        updatePage();
                    }else{
                        showToast(jsonObject.optString("message"));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 监听返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same transition as the close area, and the event is still passed
        // on to the default handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent and Bundle are made per tap; only the matched branch fills and starts
        // them.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()){
            // Passes uuid and is_company, the keys ActivityStatisticsEvaluate reads in its
            // onCreate.
            case R.id.evaluate_statistics_btn:
                intent.setClass(context,ActivityStatisticsEvaluate.class);
                bundle.putString("uuid",userId);
                bundle.putBoolean("is_company",isCompany);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.statistics_ready_lay:
                intent.setClass(context, ActivityStatisticsStatus.class);
                // Status codes 1 to 4 map the ready, in-progress, finished and cancelled rows to
                // ActivityStatisticsStatus; only the status code is passed along.
                bundle.putInt("status",1);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.statistics_process_lay:
                intent.setClass(context,ActivityStatisticsStatus.class);
                bundle.putInt("status",2);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.statistics_finish_lay:
                intent.setClass(context,ActivityStatisticsStatus.class);
                bundle.putInt("status",3);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.statistics_cancel_lay:
                intent.setClass(context,ActivityStatisticsStatus.class);
                bundle.putInt("status",4);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.close_this_page:
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.statisics_dashboard_view:

                break;
        }
    }
    /**
     * Posts the toast to the UI thread so it can be called from the HTTP callback. The
     * empty-string prefix turns a null message into the text null instead of passing null.
     */
    private void showToast(final String strToast) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "" + strToast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
