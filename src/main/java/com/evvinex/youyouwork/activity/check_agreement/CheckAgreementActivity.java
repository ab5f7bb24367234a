/*
 * Shows a work agreement and, for a job posting, lets the user apply from it. The is_hiring flag
 * in the bundle given to initData decides both whether the join button shows and which presenter
 * call loads the agreement; both load callbacks end in showAgreement. Presenter results arrive
 * through the View callbacks, which post their work with runOnUiThread before touching views or
 * showing toasts. A successful join opens the application page and closes this screen.
 */
package com.evvinex.youyouwork.activity.check_agreement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.GridJobImgAdapter;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.AgreementInfo;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//查看协议
@ContentView(R.layout.activity_check_agreement)
public class CheckAgreementActivity extends BaseActivity implements CheckAgreementContract.View {
    /**
     * 应招（ApplyStart）的状态码：参与应召
     */
    private static final String JOIN_CODE = "6";

    private CheckAgreementContract.Presenter presenter;
    @ViewInject(R.id.close_this_page)
    private LinearLayout close_this_page;
    @ViewInject(R.id.agreement_work_position)
    private TextView agreement_work_position;
    @ViewInject(R.id.agreement_work_content)
    private TextView agreement_work_content;
    @ViewInject(R.id.agreement_work_date)
    private TextView agreement_work_date;
    @ViewInject(R.id.agreement_attend_tv)
    private TextView agreement_attend_tv;
    @ViewInject(R.id.agreement_pay_tv)
    private TextView agreement_pay_tv;
    @ViewInject(R.id.agreement_work_attribute)
    private TextView agreement_work_attribute;
    @ViewInject(R.id.agreement_img_grid)
    private GridView agreement_img_grid;
    @ViewInject(R.id.agreement_join_btn)
    private Button agreement_join_btn;

    private String apply_id = "0";
    private boolean is_hiring = false;
    private ArrayList<String> picsList = new ArrayList<>();

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Nothing here keeps the new presenter. The next line relies on presenter having been set
        // through setPresenter, the only place this class assigns it.
        new CheckAgreementPresenter(this);
        presenter.initData(activity, bundle);
        if (bundle != null) {
            // Without a bundle, apply_id stays "0" and is_hiring stays false, so the application
            // agreement with id "0" is loaded and the join button stays hidden.
            apply_id = bundle.getString("apply_id", "0");
            is_hiring = bundle.getBoolean("is_hiring", false);
        }
        //招工信息的协议：看完可直接应招
        agreement_join_btn.setVisibility(is_hiring ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData() {
        presenter.loadData();
        //is_hiring：apply_id 为招工信息ID
        if (is_hiring) {
            // With is_hiring, the same apply_id field is the posting id, both for this details
            // call and later for joinJob.
            presenter.loadAgreementDetails(apply_id);
        } else {
            presenter.loadAgreementInfo(apply_id);
        }
    }

    @Override
    protected void setListener() {
        close_this_page.setOnClickListener(v -> finish());
        agreement_join_btn.setOnClickListener(v -> presenter.joinJob(JOIN_CODE, apply_id));
    }

    @Override
    public void onAgreementInfoResult(boolean isSuccess, String error, AgreementInfo body) {
        activity.runOnUiThread(() -> {
            if (isSuccess) {
                showAgreement(body);
            } else {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAgreementDetailsResult(boolean isSuccess, String error, AgreementInfo body) {
        // Both loads yield an AgreementInfo that is shown the same way, so the details result
        // simply reuses the info handler.
        onAgreementInfoResult(isSuccess, error, body);
    }

    @Override
    public void agreeOrRefuseAgreementResult(boolean isSuccess, String error, JSONObject data) {
        activity.runOnUiThread(() -> {
            // On success, the reply's message is shown, with a fixed default only when the key is
            // absent; on failure, the error string is shown.
            Toast.makeText(activity, isSuccess ? data.optString("message", "操作成功") : error, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                finish();
            }
        });
    }

    @Override
    public void onJoinJobResult(boolean isSuccess, String error, JSONObject data) {
        activity.runOnUiThread(() -> {
            if (isSuccess) {
                // Unlike the agree/refuse handler, this falls back to the default text when
                // message is empty as well as when it is missing.
                Toast.makeText(activity, StringUtil.isNotEmpty(data.optString("message")) ? data.optString("message") : "操作成功", Toast.LENGTH_SHORT).show();
                //应招后进入该工作的报名页面
                new ApplyPageController().jumpPage(activity, apply_id, "");
                finish();
            } else {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAgreement(AgreementInfo body) {
        agreement_work_position.setText(body.getWork_position());
        agreement_work_content.setText(body.getWork_content());
        String[] dateTypes = getResources().getStringArray(R.array.agreement_date_types);
        // A date_type of 0 shows the first entry; otherwise the value is 1-based, so 3 picks
        // dateTypes[2], and a value beyond the array's length shows nothing.
        int dateType = body.getDate_type() == 0 ? 1 : body.getDate_type();
        agreement_work_date.setText(dateType <= dateTypes.length ? dateTypes[dateType - 1] : "");
        agreement_attend_tv.setText(body.getAttended() == 0 ? "无需考勤" : "需要考勤");
        String[] payTypes = {"小时", "天", "月", "包干"};
        // Pay type is mapped the same way: 0 or 1 shows 小时, 2 shows 天, 3 shows 月, and 4 or more
        // shows 包干; for example, salary 200 with type 2 reads 200元/天.
        int payType = body.getPay_type() == 0 ? 1 : body.getPay_type();
        agreement_pay_tv.setText(body.getPay_salary() + "元/" + (payType <= payTypes.length ? payTypes[payType - 1] : "包干"));
        String attribute_str = "";
        // Attribute ids are turned into names and joined with 、, with no separator before the
        // first one; an empty list shows the no-benefits text.
        for (int i = 0; i < body.getAttribute_list().size(); i++) {
            attribute_str += (i == 0 ? "" : "、") + YoyoDictDispose.getAttributeName(activity, body.getAttribute_list().get(i));
        }
        agreement_work_attribute.setText(attribute_str.length() > 0 ? attribute_str : "暂未添加福利");
        picsList = new ArrayList<>();
        for (String path : body.getPicture_list()) {
            // Paths that do not start with http are treated as relative, and a fixed image host is
            // prepended.
            picsList.add(path.startsWith("http") ? path : "http://img-host.example" + path);
        }
        agreement_img_grid.setVisibility(picsList.size() > 0 ? View.VISIBLE : View.GONE);
        agreement_img_grid.setAdapter(new GridJobImgAdapter(activity, picsList, (position, path) -> {
            Intent intent = new Intent();
            intent.setClass(context, PicturePreviewActivity.class);
            Bundle bundle = new Bundle();
            // The preview receives every picture URL, the tapped index and the app's image save
            // path.
            bundle.putStringArrayList("img_arr", picsList);
            bundle.putInt("position", position);
            bundle.putString("path", LTYApplication.savePathImg);
            intent.putExtras(bundle);
            startActivity(intent);
        }));
    }

    @Override
    public void setPresenter(CheckAgreementContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void OveryWatchData(JSONObject obj) {

    }
}
