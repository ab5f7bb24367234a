/*
 * Shows the payment proof for one application, whose id arrives in the launching Intent as
 * "apply_id". loadData asks the presenter for the proof record. When the record's pay_type is 2, a
 * second request fetches a wallet transaction by pay_sn and fills the text page; otherwise the
 * record's picture list fills an image grid page. Both pages start hidden, and each result
 * callback switches them on the UI thread, so a failed response leaves both hidden.
 */
package com.evvinex.youyouwork.activity.check_pay_prove;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.GridJobImgAdapter;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.yoyolib.lib.view.ITGridView;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.check_pay_prove)
public class CheckPayProveActivity extends BaseActivity implements CheckPayProveContract.View {

    @ViewInject(R.id.pay_type_page1)
    private LinearLayout pay_type_page1;
    @ViewInject(R.id.pay_type_page2)
    private LinearLayout pay_type_page2;

    @ViewInject(R.id.pay_money_totle)
    private TextView     pay_money_totle;
    @ViewInject(R.id.pay_work_title)
    private TextView     pay_work_title;
    @ViewInject(R.id.pay_user_name)
    private TextView     pay_user_name;
    @ViewInject(R.id.work_finish_time)
    private TextView     work_finish_time;
    @ViewInject(R.id.work_pay_time)
    private TextView     work_pay_time;
    @ViewInject(R.id.pay_prove_code)
    private TextView     pay_prove_code;
    @ViewInject(R.id.user_pay_type)
    private TextView     user_pay_type;

    // 支付成功失败
    @ViewInject(R.id.work_pay_state)
    private TextView     work_pay_state;

    /**
     * Empty until initData reads the Intent extra; loadData then sends it as the key of the first
     * request.
     */
    private String apply_id   = "";
    private JSONObject pay_prove_info = new JSONObject();

    private CheckPayProveContract.Presenter presenter;

    /**
     * Picture paths from the proof record, either relative or absolute; the grid adapter and its
     * click handler both read this list.
     */
    ArrayList<String> provePics = new ArrayList<>();
    @ViewInject(R.id.prove_img_grid)
    private ITGridView prove_img_grid;
    private GridJobImgAdapter adapter = null;

    @Override
    protected void initView() {
        // 修改系统状态栏
        StatusBarUtils.setStatusBarColor(this);
        // The @ViewInject fields stay null until this runs, and initData relies on them.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter constructor already calls setPresenter; initData then creates the model
        // that the later requests use.
        presenter = new CheckPayProvePresenter(this);
        presenter.initData(activity, savedInstanceState);

        apply_id = getIntent().getExtras().getString("apply_id");
        // Both pages stay hidden until a response decides which one to show.
        pay_type_page1.setVisibility(android.view.View.GONE);
        pay_type_page2.setVisibility(android.view.View.GONE);

    }

    @Override
    protected void loadData() {
        presenter.loadData();
        // Starts the chain: the reply lands in onLoadPayProveInfo, which may in turn call
        // displayPayProve.
        presenter.loadPayProveInfo(apply_id);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void OveryWatchData(JSONObject msg) {

    }

    @Override
    public void receiverMsg(String msg) {

    }


    @Override
    public void setPresenter(CheckPayProveContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadPayProveInfo(boolean isSuccess,String error_msg,JSONObject jsonObject) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only success is handled; on failure neither page becomes visible and error_msg
                // is not shown.
                if(isSuccess){
                    JSONObject data = jsonObject.optJSONObject("data");
                    // For pay_type 2, the record's pay_sn is sent as trans_sn, and page1 is filled
                    // later in onDisplayPayProve. Any other value, including a missing one that
                    // optInt reads as 0, shows page2 with pictures.
                    if(data.optInt("pay_type")==2){
                        presenter.displayPayProve(data.optString("pay_sn"));
                    }
                    else{
                        pay_type_page1.setVisibility(android.view.View.GONE);
                        pay_type_page2.setVisibility(android.view.View.VISIBLE);

                        JSONArray payPics = data.optJSONArray("pay_pics");
                        // The null check lets a record without pay_pics produce an empty grid.
                        for (int i=0;payPics != null && i< payPics.length();i++){
                            provePics.add(payPics.opt(i).toString());
                        }

                        // The click handler gets the tapped index and builds a fresh list of full
                        // URLs on every tap.
                        adapter = new GridJobImgAdapter(activity, provePics, (index, imgUrl) -> {
                            ArrayList<String> imgArr = new ArrayList<String>();

                            for (int i = 0; i < provePics.size(); i++) {
                                String _url = provePics.get(i);

                                // Relative paths get a fixed host prefix, so "/a/1.jpg" becomes
                                // the prefix followed by "/a/1.jpg". A path beginning with https
                                // also starts with "http", so it is kept as it is.
                                if(!_url.startsWith("http")){
                                    _url = "http://images.example" + _url;
                                }
                                imgArr.add(_url);
                            }

                            Intent intent= new Intent();
                            intent.setClass(context, PicturePreviewActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putStringArrayList("img_arr", imgArr);
                            // The index is the tapped cell, so the preview opens on that picture
                            // within the whole list; path carries LTYApplication.savePathImg.
                            bundle.putInt("position", index);
                            bundle.putString("path", LTYApplication.savePathImg);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        });

                        prove_img_grid.setAdapter(adapter);
                    }
                }
            }
        });
    }

    @Override
    public void onDisplayPayProve(boolean isSuccess,String error_msg,JSONObject jsonObject) {
        // Runs on the UI thread because view changes must happen there, whatever thread delivers
        // the result.
        activity.runOnUiThread(()->{
            if(isSuccess){
                pay_type_page1.setVisibility(android.view.View.VISIBLE);
                pay_type_page2.setVisibility(android.view.View.GONE);
                pay_prove_info = jsonObject.optJSONObject("data");

                // Most fields come from the nested obj object, while trans_sn is read from the top
                // level of data; the amount gets a 元 suffix.
                pay_money_totle.setText(pay_prove_info.optJSONObject("obj").optString("money")+"元");
                pay_work_title.setText(""+pay_prove_info.optJSONObject("obj").optString("work_name"));
                pay_user_name.setText(""+pay_prove_info.optJSONObject("obj").optString("user_name"));
                work_finish_time.setText(""+pay_prove_info.optJSONObject("obj").optString("work_dt"));
                work_pay_time.setText(""+pay_prove_info.optJSONObject("obj").optString("end_dt"));
                pay_prove_code.setText(""+pay_prove_info.optString("trans_sn"));
                user_pay_type.setText("工资支付");
                // Only a state of 1 shows success; 0, 2 or a missing state (which optInt reads as
                // 0) all show the failure text.
                if(pay_prove_info.optJSONObject("obj").optInt("state") != 1){
                    work_pay_state.setText("支付失败");
                }
                else{
                    work_pay_state.setText("支付成功");
                }
            }
        });
    }



}
