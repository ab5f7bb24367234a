/*
 * Hosts three tabbed fragments under one title bar, with a city broadcast banner above them.
 * initData creates the presenter, which registers itself back through setPresenter, then selects
 * tab 0. onResume reloads the saved hide deadline and requests broadcasts for the chosen city, and
 * onLoadBroadcast rebuilds broadCastList and calls initBroadCast. The banner starts collapsed to
 * one row, expands on click to list every broadcast, and a Handler tick hides it after fifteen
 * seconds unless it was expanded. The close button's text doubles as the expanded or collapsed
 * state, and closing saves a deadline ten minutes ahead in LTYApplication and shared preferences.
 */
package com.evvinex.youyouwork.activity.build_person_main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_main_page.BroadCastModel;
import com.evvinex.youyouwork.activity.build_person_main.fragment_job.JobFragment;
import com.evvinex.youyouwork.activity.build_person_main.gragment_favorite.FavoriteFragment;
import com.evvinex.youyouwork.activity.build_person_main.gragment_my.MyFragment;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_build_peroson_main)
public class PersonMainActivity extends BaseActivity implements PersonMainContract.View {

    @ViewInject(R.id.tab_box1)
    private LinearLayout tab_box1;
    @ViewInject(R.id.tab_box2)
    private LinearLayout tab_box2;
    @ViewInject(R.id.tab_box3)
    private LinearLayout tab_box3;
    @ViewInject(R.id.back_home_img)
    private ImageView back_home_img;
    @ViewInject(R.id.tab_img1)
    private ImageView tab_img1;
    @ViewInject(R.id.tab_img2)
    private ImageView tab_img2;
    @ViewInject(R.id.tab_img3)
    private ImageView tab_img3;
    @ViewInject(R.id.tab_tv1)
    private TextView tab_tv1;
    @ViewInject(R.id.tab_tv2)
    private TextView tab_tv2;
    @ViewInject(R.id.tab_tv3)
    private TextView tab_tv3;
    @ViewInject(R.id.title_bar_bg)
    private RelativeLayout title_bar_bg;
    @ViewInject(R.id.main_fragment)
    private FrameLayout main_fragment;
    @ViewInject(R.id.msg_img)
    private ImageView msg_img;
    @ViewInject(R.id.new_msg_red)
    private ImageView new_msg_red;
    @ViewInject(R.id.first_mag)
    private RelativeLayout first_mag;
    @ViewInject(R.id.page_title)
    private TextView page_title;
    @ViewInject(R.id.broadcast_page)
    private LinearLayout broadcast_page;
    @ViewInject(R.id.broadcast_bg)
    private LinearLayout broadcast_bg;
    @ViewInject(R.id.broadcast_view)
    private ItAutoLinearlayout broadcast_view;
    @ViewInject(R.id.btn_close_broadcast)
    private Button btn_close_broadcast; //收起
    @ViewInject(R.id.btn_back_home)
    private LinearLayout btn_back_home;


    private PersonMainContract.Presenter presenter;
    /**
     * Replaced on every changeTabBox call; hideAllFragment adds its hide operations to whatever
     * transaction this field holds at that moment.
     */
    private FragmentTransaction transaction;
    /**
     * Each fragment is created on the first visit to its tab and is afterwards only hidden or
     * shown, so it is kept across tab switches.
     */
    private JobFragment jobFragment;
    private MyFragment myFragment;
    private FavoriteFragment favoriteFragment;
    /**
     * Replaced with a new list after every successful broadcast load; initBroadCast and the expand
     * click read this field.
     */
    private ArrayList<BroadCastModel> broadCastList = new ArrayList<>();


    @Override
    protected void initView() {
        // Fills the @ViewInject fields from the layout named by @ContentView; every view field
        // stays null until this runs.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The presenter's constructor calls setPresenter, which assigns the presenter field used
        // on the next line; that field is the only reference kept.
        new PersonMainPresenter(this);
        presenter.initData(activity,bundle);
        // The message entry and the banner start hidden; the banner appears only when
        // initBroadCast finds broadcasts and an expired deadline.
        first_mag.setVisibility(View.GONE);
        broadcast_page.setVisibility(View.GONE);
        changeTabBox(0);

        // The deadline is saved as a decimal string of epoch milliseconds, with "0" passed as the
        // fallback, so by default the banner may show. Long.valueOf throws NumberFormatException
        // if the saved text is not a number.
        LTYApplication.broadcast_hide_time = Long.valueOf(SharedPreferencesHelp.OpenDataString(activity,"broadcast_hide_time","broadcast_hide_time","0"));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume so LTYApplication holds the last saved deadline before broadcasts
        // for chooseCityId are requested; the reply comes back in onLoadBroadcast.
        LTYApplication.broadcast_hide_time = Long.valueOf(SharedPreferencesHelp.OpenDataString(activity,"broadcast_hide_time","broadcast_hide_time","0"));
        presenter.loadBroadcast(LTYApplication.chooseCityId);
    }

    /**
     * Epoch milliseconds at which the banner was last shown; the Handler measures its
     * fifteen-second limit from this value.
     */
    private long showBroadTime = 0;

    @Override
    public void setPresenter(PersonMainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListener() {

        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonMainActivity.this.finish();
            }
        });

        tab_box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTabBox(0);
            }
        });

        tab_box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTabBox(1);
            }
        });

        tab_box3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTabBox(2);
            }
        });

        btn_close_broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button text is the banner state. "收起喇叭" means expanded, so the click
                // collapses the banner through initBroadCast, which shows it again only if its
                // conditions still hold.
                if(btn_close_broadcast.getText().toString().equals("收起喇叭")){

                    btn_close_broadcast.setText("十分钟内不再显示");
                    initBroadCast();

                }else {

                    // Any other text means collapsed, so the click hides the banner and sets the
                    // deadline to now plus 600000 ms. A click at t=1000000 keeps it hidden until
                    // t=1600000.
                    broadcast_page.setVisibility(View.GONE);
                    //十分钟后再显示广播弹框
                    LTYApplication.broadcast_hide_time = System.currentTimeMillis() + 60000*10;
                    // Saved as a string so that the next initData or onResume reads back the same
                    // deadline.
                    SharedPreferencesHelp.saveDataString(activity,"broadcast_hide_time","broadcast_hide_time",LTYApplication.broadcast_hide_time+"");
                }

            }
        });

    }

    /**
     * This activity never calls presenter.loadInfo, and it ignores this callback.
     */
    @Override
    public void onLoadInfo(boolean isSuccess, String errorMsg, final JSONObject data) {

    }

    @Override
    public void onLoadBroadcast(final boolean isSuccess, final String errorMsg, final JSONObject data) {
        // The handling runs on the UI thread because it changes views and shows toasts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSuccess){
                    data.toString();
                    // Compares the text form of state with "true"; a boolean true and the string
                    // "true" both pass.
                    if (data.optString("state").equals("true")){

                        JSONArray jarr = data.optJSONArray("data");

                        // If data is missing or is not an array, the new list stays empty, and
                        // initBroadCast then leaves the banner hidden.
                        broadCastList = new ArrayList<>();
                        for (int j = 0; jarr != null && j < jarr.length(); j++) {
                            JSONObject jobj = jarr.optJSONObject(j);
                            BroadCastModel item = new BroadCastModel(jobj);
                            broadCastList.add(item);
                        }

                        initBroadCast();

                    }else{
                        // A rejected response shows the server's message; a failed request shows
                        // the model's error text below.
                        String message = data.optString("message");
                        showToast(message);
                    }

                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * Resets the banner to its collapsed form and shows only the first broadcast, but only when
     * the hide deadline has passed and the list is not empty.
     */
    private void initBroadCast() {

        // Hiding the banner first means it stays hidden unless the condition below holds, and the
        // collapsed text tells both click handlers that the banner is not expanded.
        broadcast_page.setVisibility(View.GONE);
        btn_close_broadcast.setText("十分钟内不再显示");
        //判断是否在显示时间内且有广播
        if(LTYApplication.broadcast_hide_time < System.currentTimeMillis() && broadCastList.size()>0){

            //开始计时，十五秒后隐藏
            handler.sendEmptyMessageDelayed(1,0);
            // Recorded right after the first tick is queued. That tick runs only after this method
            // returns on the UI thread, so it compares against this time and not the default 0.
            showBroadTime = System.currentTimeMillis();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) broadcast_bg.getLayoutParams();
            // The collapsed height is fixed at 50 dp, converted to pixels; the expand click
            // switches it to WRAP_CONTENT.
            lp.height = DataDispose.dip2px(activity, 50+(float)0);

            broadcast_bg.setLayoutParams(lp);

            broadcast_page.setVisibility(View.VISIBLE);

            // Clears rows left from an earlier expansion before adding row 0 only.
            broadcast_view.removeAllViews();
            View item = addBroadView(broadCastList,0);
            broadcast_view.addView(item);
        }
    }

    /**
     * Builds one banner row for items[index]. Every row opens the job detail for its work_id,
     * while row 0 also shows its divider, gets a four-space title indent and expands the banner on
     * click.
     */
    private View addBroadView(final ArrayList<BroadCastModel> items, final int index){
        View view = LayoutInflater.from(activity).inflate(R.layout.view_broadvast_view, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.broadcast_tv);
        TextView tvDetails = (TextView) view.findViewById(R.id.broadcast_details);
        View line = view.findViewById(R.id.line);
        // The divider is hidden by default and shown again only for row 0.
        line.setVisibility(View.GONE);
        if(index == 0){
            line.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Already expanded, so the click is ignored; otherwise rows 1 onward would be
                    // added a second time.
                    if(btn_close_broadcast.getText().toString().equals("收起喇叭")) return;

                    // Cancels the pending tick so the expanded banner is not hidden after fifteen
                    // seconds.
                    handler.removeMessages(1);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) broadcast_bg.getLayoutParams();
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    broadcast_bg.setLayoutParams(lp);

                    // Sets the expanded state, which this guard and the close button both read.
                    btn_close_broadcast.setText("收起喇叭");


                    // Starts at 1 because row 0 is already shown; with three broadcasts this adds
                    // rows 1 and 2.
                    for (int i = 1; i < broadCastList.size(); i++) {
                        View item = PersonMainActivity.this.addBroadView(broadCastList,i);
                        broadcast_view.addView(item);
                    }

                }

            });
        }
        // Opens BuildJobDetailsActivity with the row's work_id passed as "job_id", read from the
        // list this row was built from.
        tvDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转

                Intent intent = new Intent();
                intent.setClass(activity, BuildJobDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("job_id",items.get(index).work_id);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            }
        });
        String showText = "";
        if(index == 0){
            showText = "    "+items.get(index).bc_title;
        }else{
            showText = items.get(index).bc_title;
        }
        tvTitle.setText(showText);
        return view;

    }
    /**
     * Created with no Looper argument while the activity is built, so ticks run on that thread.
     * Each message 1 either hides the banner or queues the next tick one second later.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // Hides the banner once more than 15000 ms have passed. If it was shown at t=0,
                // ticks come at about 0, 1000 and so on, and the first tick after 15000 hides it
                // and ends the loop.
                if(System.currentTimeMillis() - showBroadTime > 15*1000){
                    //取消显示
                    broadcast_page.setVisibility(View.GONE);
                }else{
                    handler.sendEmptyMessageDelayed(1,1000);
                }

            }

        }
    };

    /**
     * 改变底部标签状态
     * @param index
     */
    private void changeTabBox(int index) {

        // Each switch needs a fresh transaction because a committed one cannot be reused.
        // hideAllFragment reads this field, so it must be called after this assignment.
        transaction = getFragmentManager().beginTransaction();
        hideAllFragment();
        // Resets all three tabs, the title bar and the header icons to their normal look. The
        // switch then highlights the chosen tab, and only tab 2 turns the bar blue with a white
        // title and white icons.
        tab_img1.setBackgroundResource(R.mipmap.tab_box_img1_nomral);
        tab_img2.setBackgroundResource(R.mipmap.tab_box_img2_nomral);
        tab_img3.setBackgroundResource(R.mipmap.tab_box_img3_nomral);
        tab_tv1.setTextColor(Color.parseColor("#adc0d6"));
        tab_tv2.setTextColor(Color.parseColor("#adc0d6"));
        tab_tv3.setTextColor(Color.parseColor("#adc0d6"));
        title_bar_bg.setBackgroundColor(Color.parseColor("#f6f7f9"));
        page_title.setTextColor(Color.parseColor("#333333"));

        back_home_img.setBackgroundResource(R.mipmap.home_page_img);
        msg_img.setBackgroundResource(R.mipmap.first_msg);
        switch (index){
            case 0:

                // The first visit adds the fragment to main_fragment; later visits only show it,
                // because hideAllFragment has just hidden it.
                if(jobFragment==null){
                    jobFragment = new JobFragment(activity);
                    transaction.add(R.id.main_fragment,jobFragment);
                }else{
                    transaction.show(jobFragment);
                }
                tab_img1.setBackgroundResource(R.mipmap.tab_box_img1_press);
                tab_tv1.setTextColor(Color.parseColor("#378ff3"));

                page_title.setText("建筑专招");

                break;
            case 1:
                if(favoriteFragment==null){
                    favoriteFragment = new FavoriteFragment(activity);
                    transaction.add(R.id.main_fragment,favoriteFragment);
                }else{
                    transaction.show(favoriteFragment);
                }
                tab_img2.setBackgroundResource(R.mipmap.tab_box_img2_press);
                tab_tv2.setTextColor(Color.parseColor("#378ff3"));

                page_title.setText("收藏");

                break;

            case 2:
                if(myFragment==null){
                    myFragment = new MyFragment(activity);
                    transaction.add(R.id.main_fragment,myFragment);
                }else{
                    transaction.show(myFragment);
                }

                page_title.setText("我的");
                back_home_img.setBackgroundResource(R.mipmap.home_page_img_write);
                msg_img.setBackgroundResource(R.mipmap.msg_write_img);
                tab_img3.setBackgroundResource(R.mipmap.tab_box_img3_press);
                page_title.setTextColor(Color.parseColor("#ffffff"));

                tab_tv3.setTextColor(Color.parseColor("#378ff3"));
                title_bar_bg.setBackgroundColor(Color.parseColor("#378ff3"));
                break;
        }
        // Applies the hides and the add or show as one step. An index outside 0..2 leaves every
        // fragment hidden.
        this.transaction.commit();
    }

    /**
     * 隐藏所有子页面
     */
    private void hideAllFragment() {
        // Only fragments that already exist are hidden; the ones not created yet are skipped.
        if (jobFragment!=null){
            this.transaction.hide(jobFragment);
        }
        if (favoriteFragment!=null){
            this.transaction.hide(favoriteFragment);
        }
        if (myFragment!=null){
            this.transaction.hide(myFragment);
        }
    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void update_page(String msg) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void quit_app() {

    }
}
