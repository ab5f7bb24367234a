/*
 * Lets one party of a job application rate the other with one to five stars, labels and a comment
 * of at most 100 characters, and shows the other party's rating next to it. initData creates the
 * presenter, which hands itself back through setPresenter. loadData then either fetches the label
 * catalogue, which onLoadJobSatisfactionLevel saves locally, or goes straight to loadJobAppraise
 * for the apply_id from the intent. onLoadJobAppraise finds the current user's side of the
 * JobEstimate. An existing own rating is shown read-only, with its label ids resolved through the
 * local table; otherwise the form opens at five stars. Stars are kept doubled in starGrade, and
 * that value and the picked label ids go to doJobAppraise, whose success reloads the appraisal.
 */
package com.evvinex.youyouwork.activity.job_evaluate_page;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.AdapterLabel;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.base.FlowLayoutManager;
import com.evvinex.youyouwork.database.JobEstimateLabelSQL;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.JobEstimate;
import com.evvinex.youyouwork.javabean.JobEstimateLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ContentView annotation supplies the layout, and x.view().inject in initView fills every
 * ViewInject field, so none of these views may be used before initView has run.
 */
@ContentView(R.layout.activity_job_evaluate)
public class JobEvaluateActivity extends BaseActivity implements JobEvaluateContract.View, View.OnClickListener {

    /***************  控件  *****************/
    @ViewInject(R.id.main_page)                         private LinearLayout main_page;                 // 主页面布局
    @ViewInject(R.id.close_this_page)                   private LinearLayout close_this_page;           // 关闭按钮
    @ViewInject(R.id.page_title)                        private TextView page_title;                    // 标题
    /**
     * The five own-rating stars; initData puts them in order into listStar, where index i is star
     * i+1.
     */
    @ViewInject(R.id.job_sat_star_01)                   private ImageView iv_star01;
    @ViewInject(R.id.job_sat_star_02)                   private ImageView iv_star02;
    @ViewInject(R.id.job_sat_star_03)                   private ImageView iv_star03;
    @ViewInject(R.id.job_sat_star_04)                   private ImageView iv_star04;
    @ViewInject(R.id.job_sat_star_05)                   private ImageView iv_star05;
    @ViewInject(R.id.job_sat_star_hint)                 private TextView tv_starHint;
    @ViewInject(R.id.job_sat_recycler_view)             private RecyclerView recyclerView;
    @ViewInject(R.id.job_sat_edit_layout)               private RelativeLayout editLayout;
    @ViewInject(R.id.job_sat_edit)                      private EditText et_editText;
    @ViewInject(R.id.job_sat_edit_hint)                 private TextView tv_editHint;
    @ViewInject(R.id.job_sat_enter_btn)                 private Button bt_enter;

    /**
     * Views for the other party's rating; their container him_evaluate_lay is shown only in
     * read-only mode.
     */
    @ViewInject(R.id.him_recycler_view)                 private RecyclerView him_recycler_view;
    @ViewInject(R.id.him_evaluate_content_lay)          private LinearLayout him_evaluate_content_lay;
    @ViewInject(R.id.him_none_evaluate)                 private TextView him_none_evaluate;
    @ViewInject(R.id.him_evaluate_lay)                  private LinearLayout him_evaluate_lay;
    @ViewInject(R.id.my_title)                          private TextView my_title;
    @ViewInject(R.id.him_hint)                          private TextView him_hint;
    @ViewInject(R.id.job_sat_show_appraise_comment_text)private TextView comment_text;                  // 评论文本
    @ViewInject(R.id.him_content)                       private TextView him_content;
    @ViewInject(R.id.him_job_sat_star_01)               private ImageView him_job_sat_star_01;          // 他的评价
    @ViewInject(R.id.him_job_sat_star_02)               private ImageView him_job_sat_star_02;
    @ViewInject(R.id.him_job_sat_star_03)               private ImageView him_job_sat_star_03;
    @ViewInject(R.id.him_job_sat_star_04)               private ImageView him_job_sat_star_04;
    @ViewInject(R.id.him_job_sat_star_05)               private ImageView him_job_sat_star_05;
    /***************  数据  *****************/
    private JobEvaluateContract.Presenter presenter;
    private AdapterLabel adapterLabel;
    /**
     * Labels in the own-rating list, refilled either with the catalogue for the tapped star count
     * or with the labels of a saved rating.
     */
    private List<JobEstimateLabel> listLabel = new ArrayList();
    private List<ImageView> listStar;
    /**
     * Own rating on a ten-point scale: 0 until a star is tapped, then twice the star count (3
     * stars gives 6); this doubled value is what gets submitted.
     */
    private int starGrade = 0;
    /**
     * Current length of the comment field, updated on every edit and checked against 100 before
     * submitting.
     */
    private int estimateTextNumber = 0;
    /***************  数据 *****************/
    private boolean isShow = false;
    private String apply_id = null;
    /**
     * True once the local label table holds rows, found at load time or just saved from the
     * server; setStar reloads labels only when it is set.
     */
    private boolean isHasDbData = false;
    /**
     * Taken from JobEstimate.isMy_is_boss and passed to selectorLabelFrom together with the star
     * count.
     */
    private boolean isBoss = false;
    private JobEstimateLabelSQL jobEstimateLabelSql;
    private LoadingDialog loadingDialog = null;

    /**
     * Own rating as loaded from the server, on the same ten-point scale; 0 means not rated yet.
     */
    private int evaluate_level;
    private String evaluate_content;
    /**
     * Label ids of a saved own rating, or those picked in the form; setStar creates the list when
     * null and empties it on each new star count.
     */
    private List<Integer> evaluate_id;
    /***************  他的评价 数据  *****************/
    private List<ImageView> himlistStar;
    private AdapterLabel himadapterLabel;
    private List<JobEstimateLabel> himlistLabel = new ArrayList();
    /**
     * The other party's level, content and label ids, read from the opposite half of the
     * JobEstimate.
     */
    private int him_evaluate_level;
    private String him_evaluate_content;
    private List<Integer> him_evaluate_id;

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(activity);
        // Injection happens here, so initData and later steps can rely on the view fields being
        // set.
        x.view().inject(activity);

        // The page stays hidden until one of the load callbacks makes it visible.
        main_page.setVisibility(View.GONE);
        page_title.setText("评价工作");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apply_id = getIntent().getStringExtra("apply_id");
        // the presenter registers itself through setPresenter
        new JobEvaluatePresenter(this);
        // presenter is non-null here only because the constructor above called setPresenter.
        presenter.initData(activity, savedInstanceState);

        // The order matters: setStar and isShowSetStar fill stars by index.
        listStar = new ArrayList<>();
        listStar.add(iv_star01);
        listStar.add(iv_star02);
        listStar.add(iv_star03);
        listStar.add(iv_star04);
        listStar.add(iv_star05);


        himlistStar = new ArrayList<>();
        himlistStar.add(him_job_sat_star_01);
        himlistStar.add(him_job_sat_star_02);
        himlistStar.add(him_job_sat_star_03);
        himlistStar.add(him_job_sat_star_04);
        himlistStar.add(him_job_sat_star_05);


        // Each list is handed to its adapter, and later refills go through setData.
        adapterLabel = new AdapterLabel(activity, listLabel);
        himadapterLabel = new AdapterLabel(activity,himlistLabel);
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(adapterLabel);

        him_recycler_view.setLayoutManager(new FlowLayoutManager());
        him_recycler_view.setAdapter(himadapterLabel);

        // Local label table; ratings carry only label ids, which are resolved against it.
        jobEstimateLabelSql = new JobEstimateLabelSQL(LTYApplication.getInstance().getDbManager());

        // The comment box and submit button appear only once a first star is chosen, see setStar.
        editLayout.setVisibility(View.INVISIBLE); // 隐藏 描写
        bt_enter.setVisibility(View.INVISIBLE); // 隐藏 提交按钮
    }


    @Override
    protected void loadData() {
        presenter.loadData();

        // Labels must be stored locally before an appraisal is shown, so an empty table first
        // fetches the catalogue and onLoadJobSatisfactionLevel continues with loadJobAppraise.
        if (!jobEstimateLabelSql.isHaveData()) {
            presenter.loadJobSatisfactionLevel();
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.setText("初始化中···");
        } else {
            isHasDbData = true;
            // Without an apply_id nothing is requested here, so the page stays hidden.
            if (StringUtil.isNotEmpty(apply_id)) {
                presenter.loadJobAppraise(apply_id);
            } else {
                Toast.makeText(activity, "查询ID有误！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void setListener() {
        close_this_page.setOnClickListener(view -> finish());

        for (ImageView star : listStar) {
            star.setOnClickListener(this);
        }

        bt_enter.setOnClickListener(view -> {
            // The limit checks the untrimmed length, while the text submitted below is trimmed.
            if (100 < estimateTextNumber) {
                Toast.makeText(activity, "您的评价字数超过限制！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Sends the trimmed comment, the doubled grade (2 to 10) and the picked label ids; the
            // dialog opened next stays up until onLoadJobAppraise or a failed onDoJobAppraise
            // dismisses it.
            presenter.doJobAppraise(apply_id, et_editText.getText().toString().trim(), starGrade, evaluate_id);
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.setText("提交中···");
        });

        et_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing 37 characters shows "37/100".
                estimateTextNumber = editable.length();
                tv_editHint.setText(editable.length() + "/100");
            }
        });

        // The label's selected flag is read as its new state: a selected label adds its id, an
        // unselected one removes a matching id.
        adapterLabel.setOnItemClickListener((position, jobEstimateLabel) -> {
            if (!jobEstimateLabel.isSelected()) {
                // Searches from the end and removes at most one matching entry before returning.
                for (int i = evaluate_id.size() - 1; i >= 0; i--) {
                    if (evaluate_id.get(i) == jobEstimateLabel.getEvaluate_level_id()) {
                        evaluate_id.remove(i);
                        return;
                    }
                }
            } else {
                evaluate_id.add(jobEstimateLabel.getEvaluate_level_id());
            }
        });

    }

    @Override
    public void setPresenter(JobEvaluateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void update_page(String sender) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void OveryWatchData(JSONObject obj) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void onDoJobAppraise(boolean result, String info) {
        // Callbacks go through runOnUiThread so the presenter may deliver them from a background
        // thread.
        activity.runOnUiThread(() -> {
            if (result) {
                // The loading dialog is left open here; the reload's onLoadJobAppraise dismisses
                // it and, with the own rating now present, turns the page read-only.
                presenter.loadJobAppraise(apply_id);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadJobAppraise(boolean result, String info, JobEstimate jobEstimate) {
        activity.runOnUiThread(() -> {
            // Dismisses whichever dialog is open, from startup or from submitting.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            main_page.setVisibility(View.VISIBLE);

            if (result) {
                // The current user id picks which half of the JobEstimate is "mine": a match on
                // user_id takes the user fields as own and the manage fields as the other party's,
                // a match on manage_id swaps them, and with no match the earlier values stay.
                isBoss = jobEstimate.isMy_is_boss();
                 if ( LTYApplication.userData.getUser_ID().equals(jobEstimate.getUser_id())) {
                    evaluate_level = jobEstimate.getUser_evaluate_level();
                    // A level of 0 means that side has not rated, and its content and label ids
                    // are then not read.
                    if(!(evaluate_level == 0)) {
                        isShow = true;
                        evaluate_content = jobEstimate.getUser_evaluate_content();
                        evaluate_id=jobEstimate.getUser_evaluate_id();
                    }
                    him_evaluate_level = jobEstimate.getManage_evaluate_level();
                    if(!(him_evaluate_level == 0)) {
                        him_evaluate_content = jobEstimate.getManage_evaluate_content();
                        him_evaluate_id=jobEstimate.getManage_evaluate_id();
                    }
                }else if(LTYApplication.userData.getUser_ID().equals(jobEstimate.getManage_id())) {
                    evaluate_level = jobEstimate.getManage_evaluate_level();
                    if(!(evaluate_level == 0)) {
                        isShow = true;
                        evaluate_content = jobEstimate.getManage_evaluate_content();
                        evaluate_id=jobEstimate.getManage_evaluate_id();
                    }
                    him_evaluate_level=jobEstimate.getUser_evaluate_level();
                     if (!(evaluate_level == 0)) {
                         him_evaluate_content = jobEstimate.getUser_evaluate_content();
                         him_evaluate_id = jobEstimate.getUser_evaluate_id();
                     }
                }

                // Read-only mode: the own rating is drawn and the form is hidden.
                if (isShow) {

                    him_evaluate_lay.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE); // 隐藏 描写
                    bt_enter.setVisibility(View.GONE); // 隐藏 提交按钮

                    my_title.setText("我的评价");

                    // Converts the ten-point level to stars, e.g. 7 gives three full stars plus a
                    // fourth.
                    isShowSetStar(evaluate_level,true);
                    comment_text.setVisibility(View.GONE);
                    if (StringUtil.isNotEmpty(evaluate_content)) {
                        comment_text.setVisibility(View.VISIBLE);
                        comment_text.setText(evaluate_content);
                    }

                    if (evaluate_id != null&&evaluate_id.size()>0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        listLabel.clear();
                        JobEstimateLabel jobEstimateLabel;
                        // Ids with no row in the local table are skipped.
                        for (int id : evaluate_id) {
                            jobEstimateLabel = jobEstimateLabelSql.selectorLabel(id);
                            if (jobEstimateLabel != null) {
                                listLabel.add(jobEstimateLabel);
                            }
                        }
                        adapterLabel.setShow(true);
                        adapterLabel.setData(listLabel);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }

                    him_none_evaluate.setVisibility(View.GONE);
                    him_evaluate_content_lay.setVisibility(View.GONE);

                    // The other party has rated: show its text, stars and labels; otherwise only
                    // the "no evaluation" hint is shown.
                    if(!(him_evaluate_level == 0)) {//他的评价不为空

                        him_none_evaluate.setVisibility(View.GONE);
                        him_content.setVisibility(View.GONE);

                        him_evaluate_content_lay.setVisibility(View.VISIBLE);

                        if (StringUtil.isNotEmpty(him_evaluate_content)) {
                            him_content.setVisibility(View.VISIBLE);
                            him_content.setText(him_evaluate_content);
                        }

                        isShowSetStar(him_evaluate_level,false);
                        if (him_evaluate_id != null&&him_evaluate_id.size()>0) {
                            him_recycler_view.setVisibility(View.VISIBLE);
                            himlistLabel.clear();
                            JobEstimateLabel jobEstimateLabel;
                            for (int id : him_evaluate_id) {
                                jobEstimateLabel = jobEstimateLabelSql.selectorLabel(id);
                                if (jobEstimateLabel != null) {
                                    himlistLabel.add(jobEstimateLabel);
                                }
                            }
                            himadapterLabel.setShow(true);
                            himadapterLabel.setData(himlistLabel);
                        } else {
                            him_recycler_view.setVisibility(View.GONE);
                        }

                        himadapterLabel.setShow(true);
                        himadapterLabel.setData(himlistLabel);
                    }else{
                        him_none_evaluate.setVisibility(View.VISIBLE);
                        him_evaluate_content_lay.setVisibility(View.GONE);
                    }

                } else {
                       // Not yet rated: opening at five stars reveals the form and loads the
                       // five-star labels.
                       him_evaluate_lay.setVisibility(View.GONE);
                        setStar(5);
                }

            } else {
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onLoadJobSatisfactionLevel(boolean result, String info, List<JobEstimateLabel> list) {
        activity.runOnUiThread(() -> {
            main_page.setVisibility(View.VISIBLE);

            if (result) {
                // Stores the fetched catalogue so setStar and later rating lookups can resolve
                // labels locally, then continues with the appraisal.
                JobEstimateLabelSQL jobEstimateLabelSql = new JobEstimateLabelSQL(LTYApplication.getInstance().getDbManager());
                jobEstimateLabelSql.saveList(list);

                isHasDbData = true;
                if (StringUtil.isNotEmpty(apply_id)) {
                    presenter.loadJobAppraise(apply_id);
                } else {
                    Toast.makeText(activity, "查询ID有误！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "初始化评价标签失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes right after loadJobAppraise is requested, so that request runs
            // without one.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Maps each of the five star views to a count of 1 to 5.
        switch (view.getId()) {
            case R.id.job_sat_star_01:
                setStar(1);
                break;
            case R.id.job_sat_star_02:
                setStar(2);
                break;
            case R.id.job_sat_star_03:
                setStar(3);
                break;
            case R.id.job_sat_star_04:
                setStar(4);
                break;
            case R.id.job_sat_star_05:
                setStar(5);
                break;
        }
    }


    /**
     * Applies a tapped star count from 1 to 5: fills the stars up to num, sets the hint text and,
     * when labels are stored, reloads the labels for that count and isBoss and clears the picked
     * label ids.
     */
    private void setStar(int num) {
        // Read-only mode ignores taps.
        if (isShow) return;

        // starGrade 0 means nothing was picked yet, so only the first choice reveals the form.
        if (starGrade == 0) {
            editLayout.setVisibility(View.VISIBLE); // 显示 描写
            bt_enter.setVisibility(View.VISIBLE); // 显示 提交按钮
        }

        // Tapping the current count again returns here, which keeps the labels already picked.
        if (starGrade == num * 2) {
            return;
        }

        starGrade = num * 2;

        // Example: num 3 fills indices 0 to 2 and empties 3 and 4.
        for (int i = 0; i < listStar.size(); i++) {
            if (i <= num - 1) {
                listStar.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_be_img));
            } else {
                listStar.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_no_img));
            }
        }

        String starHint = null;
        switch (num) {
            case 1:
                starHint = "很差";
                break;
            case 2:
                starHint = "差";
                break;
            case 3:
                starHint = "一般";
                break;
            case 4:
                starHint = "满意";
                break;
            case 5:
                starHint = "非常满意";
                break;
        }

        tv_starHint.setText(starHint);
        tv_starHint.setTextColor(getResources().getColor(R.color.star_color));

        if (!isShow && isHasDbData) {
            listLabel.clear();
            // Each new count replaces the label list, so ids picked under another count are
            // dropped just below.
            List<JobEstimateLabel> list = jobEstimateLabelSql.selectorLabelFrom(num, isBoss);
            listLabel.addAll(list);
            adapterLabel.setData(listLabel);

            if (evaluate_id == null) {
                evaluate_id = new ArrayList<>();
            }
            evaluate_id.clear();
        }
    }

    /**
     * Draws a saved ten-point rating onto the own stars when isUserStar is true, else onto the
     * other party's stars, and sets the matching hint.
     */
    private void isShowSetStar(float starGrade,boolean isUserStar){
        // Rejects values outside 1 to 10; this also keeps the star index used below within the
        // five stars, since a leftover fraction only occurs while star is at most 4.
        if (starGrade <= 0 || 10 < starGrade) {
            Toast.makeText(activity, "星级评分有误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: 7 gives pre 3.5, star 3 and now 0.5, so three full stars, then a fourth full
        // one and star 4 ("满意"); 6 gives three stars and "一般".
        float pre = starGrade / 2;
        int star = (int) pre;
        float now = pre - star;
        String starHint = "非常满意";
        if (isUserStar) {
            for (int i = 0; i < listStar.size(); i++) {
                if (i <= star - 1) {
                    listStar.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_be_img));
                } else {
                    listStar.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_no_img));
                }
            }

            // Callers pass whole numbers, so now is 0 or 0.5 and the half-star image is reached
            // only with a non-integer grade.
            if (0 < now && now < 0.5) {
                listStar.get(star).setImageDrawable(getResources().getDrawable(R.mipmap.star_half_img));
            } else if (0.5 <= now && now < 1) {
                listStar.get(star).setImageDrawable(getResources().getDrawable(R.mipmap.star_be_img));
                star++;
            }

            switch (star) {
                case 1:
                    starHint = "很差";
                    break;
                case 2:
                    starHint = "差";
                    break;
                case 3:
                    starHint = "一般";
                    break;
                case 4:
                    starHint = "满意";
                    break;
                case 5:
                    starHint = "非常满意";
                    break;
                default:
                    starHint = null;
                    break;
            }
            tv_starHint.setText(starHint);
            tv_starHint.setTextColor(getResources().getColor(R.color.star_color));
        } else {
            // Same drawing as above, on the other party's stars and hint.
            for (int i = 0; i < himlistStar.size(); i++) {
                if (i <= star - 1) {
                    himlistStar.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_be_img));
                } else {
                    himlistStar.get(i).setImageDrawable(getResources().getDrawable(R.mipmap.star_no_img));
                }
            }

            if (0 < now && now < 0.5) {
                himlistStar.get(star).setImageDrawable(getResources().getDrawable(R.mipmap.star_half_img));
            } else if (0.5 <= now && now < 1) {
                himlistStar.get(star).setImageDrawable(getResources().getDrawable(R.mipmap.star_be_img));
                star++;
            }

            switch (star) {
                case 1:
                    starHint = "很差";
                    break;
                case 2:
                    starHint = "差";
                    break;
                case 3:
                    starHint = "一般";
                    break;
                case 4:
                    starHint = "满意";
                    break;
                case 5:
                    starHint = "非常满意";
                    break;
                default:
                    starHint = null;
                    break;
            }
            him_hint.setText(starHint);
            him_hint.setTextColor(getResources().getColor(R.color.star_color));
        }
    }

}
