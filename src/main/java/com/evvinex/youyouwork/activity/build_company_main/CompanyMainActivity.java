/*
 * Hosts the company-side main screen: a bottom bar of four tabs plus a middle button, a title bar,
 * and one container into which four fragments are swapped. initData wires up CompanyMainPresenter,
 * hides the optional title controls and opens tab 0. Each tab tap then calls changeTabBox, which
 * hides every fragment created so far, resets all tabs and the title bar to their default look,
 * and adds or shows the chosen fragment in a single transaction. The manage toggle on the
 * work-management tab switches that fragment into a selection mode and swaps the tab bar for
 * delete and select-all buttons.
 */
package com.evvinex.youyouwork.activity.build_company_main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_app_setting.ActivityBuildSetting;
import com.evvinex.youyouwork.activity.build_company_main.build_add_new_work.AddNewWorkActivity;
import com.evvinex.youyouwork.activity.build_company_main.fragment_company_my.MyCompanyFragment;
import com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.DisplayWorkerFragment;
import com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.RecommentWorkerFragment;
import com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage.WorkManageFragment;
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.base.BaseActivity;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_company_main)
public class CompanyMainActivity extends BaseActivity implements CompanyMainContract.View {
    @ViewInject(R.id.first_mag)
    private RelativeLayout first_mag;
    @ViewInject(R.id.back_home_img)
    private ImageView back_home_img;
    @ViewInject(R.id.btn_back_home)
    private LinearLayout btn_back_home;
    @ViewInject(R.id.msg_img)
    private ImageView msg_img;
    @ViewInject(R.id.new_msg_red)
    private ImageView new_msg_red;

    //底部选项卡
    @ViewInject(R.id.tab_box_lay)
    private LinearLayout tab_box_lay;
    @ViewInject(R.id.tab_box1)
    private LinearLayout tab_box1;
    @ViewInject(R.id.tab_img1)
    private ImageView tab_img1;
    @ViewInject(R.id.tab_tv1)
    private TextView tab_tv1;

    @ViewInject(R.id.tab_box2)
    private LinearLayout tab_box2;
    @ViewInject(R.id.tab_img2)
    private ImageView tab_img2;
    @ViewInject(R.id.tab_tv2)
    private TextView tab_tv2;

    @ViewInject(R.id.tab_mid)
    private LinearLayout tab_mid;
    @ViewInject(R.id.tab_mid_img)
    private ImageView tab_mid_img;

    @ViewInject(R.id.tab_box3)
    private LinearLayout tab_box3;
    @ViewInject(R.id.tab_img3)
    private ImageView tab_img3;
    @ViewInject(R.id.tab_tv3)
    private TextView tab_tv3;

    @ViewInject(R.id.tab_box4)
    private LinearLayout tab_box4;
    @ViewInject(R.id.tab_img4)
    private ImageView tab_img4;
    @ViewInject(R.id.tab_tv4)
    private TextView tab_tv4;

    //标题内容部分
    @ViewInject(R.id.title_bar_bg)
    private RelativeLayout title_bar_bg;
    @ViewInject(R.id.page_title)
    private TextView page_title;
    @ViewInject(R.id.dispose_btn_lay)
    private TextView dispose_btn_lay;
    @ViewInject(R.id.setting_btn)
    private Button setting_btn;
    @ViewInject(R.id.choose_lay)
    private LinearLayout choose_lay;
    @ViewInject(R.id.delete_btn)
    private Button delete_btn;
    @ViewInject(R.id.choose_all_btn)
    private TextView choose_all_btn;
    @ViewInject(R.id.main_fragment)
    private FrameLayout main_fragment;
    //碎片
    private DisplayWorkerFragment displayWorkerFragment;
    /**
     * This and the other three fragment fields stay null until their tab is first opened. After
     * that the same instance is hidden and shown again, so its state survives tab switches.
     */
    private WorkManageFragment workManageFragment;
    private RecommentWorkerFragment recommentWorkerFragment;
    private MyCompanyFragment myCompanyFragment;
    //fragment事务
    private FragmentTransaction transaction;

    /**
     * Set by setPresenter, which CompanyMainPresenter's constructor calls.
     */
    private CompanyMainContract.Presenter presenter;
    @Override
    protected void initView() {
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle bundle) {
      // The presenter's constructor calls setPresenter(this), which fills the presenter field.
      // That is why presenter.initData works on the next line even though the new object is not
      // stored here.
      new CompanyMainPresenter(this);
      presenter.initData(activity,bundle);

        // Starts with the manage, selection and settings controls and first_mag hidden.
        // changeTabBox later shows dispose_btn_lay only on tab 1 and setting_btn only on tab 3.
        dispose_btn_lay.setVisibility(View.GONE);
        choose_lay.setVisibility(View.GONE);
        setting_btn.setVisibility(View.GONE);
        first_mag.setVisibility(View.GONE);

        //初始转到页面一
        changeTabBox(0);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setPresenter(CompanyMainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setListener() {
        //界面跳转到设置界面
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen with an empty extras bundle; the button is visible
                // only on tab 3.
                Intent intent=new Intent();
                intent.setClass(activity, ActivityBuildSetting.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        //删除选定的数据
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete_btn and choose_all_btn live in choose_lay, which becomes visible only
                // through the manage toggle. That toggle is shown only on tab 1, after
                // workManageFragment has been created, so the field is set by the time these
                // handlers run.
                workManageFragment.deteleBtn();
            }
        });

        //选择全部的选择框
        choose_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workManageFragment.chooseAll();
            }
        });

        //管理界面 定义管理按钮可点击编辑和展示状态
        dispose_btn_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's state is held in its label. "管理" means selection mode is off, so a
                // tap turns it on and relabels the button "完成"; any other label turns it off.
                if (dispose_btn_lay.getText().toString().equals("管理")){
                    workManageFragment.setChoose(true);
                    dispose_btn_lay.setText("完成");
                    // While selecting, the tab bar is hidden, so the tab cannot change until the
                    // toggle is tapped again. That second tap restores the bar and hides
                    // choose_lay.
                    tab_box_lay.setVisibility(View.GONE);
                    choose_lay.setVisibility(View.VISIBLE);
                }else {
                    workManageFragment.setChoose(false);
                    dispose_btn_lay.setText("管理");
                    tab_box_lay.setVisibility(View.VISIBLE);
                    choose_lay.setVisibility(View.GONE);
                }
            }
        });

        //回到主界面
        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        tab_box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabBox(0);
            }
        });

        tab_box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabBox(1);
            }
        });

        tab_box3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabBox(2);
            }
        });

        tab_box4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabBox(3);
            }
        });

        tab_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the status of the currently chosen company first. The new-work screen
                // opens only when the callback reports true; otherwise nothing happens.
                new CheckAuthStatus().CheckCompanyState(activity, LTYApplication.chooseCompanyId, new CheckAuthStatus.CheckAuthState() {
                    @Override
                    public void onCheckAuthState(boolean returnState) {
                        if (returnState){
                            Intent intent = new Intent();
                            intent.setClass(activity, AddNewWorkActivity.class);
                            startActivity(intent);
                            CompanyMainActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    }
                });

            }
        });
    }

    /**
     * Rebuilds the screen for tab_num 0–3 in one fragment transaction: hide all, reset styles, add
     * the fragment on its first visit or show it again on later visits, then commit. For example,
     * tapping tab 3 and then tab 0 hides myCompanyFragment, turns the title bar from dark back to
     * light with dark text, and shows displayWorkerFragment.
     */
    private void changeTabBox(int tab_num){
        // A fresh transaction is needed on every call. hideAllFragment adds its hide steps to this
        // same field, so the field must be assigned first.
        transaction= getFragmentManager().beginTransaction();
        hideAllFragment();

        //重置样式
        tab_img1.setBackgroundResource(R.mipmap.main_worker_normal);
        // Every tab icon, every label colour, the title bar and its two icons are reset to the
        // default light look before the selected case applies its own styling. Without this reset,
        // the previous tab's highlight would remain.
        tab_img2.setBackgroundResource(R.mipmap.main_manage_work_normal);
        tab_mid_img.setBackgroundResource(R.mipmap.main_send_work);
        tab_img3.setBackgroundResource(R.mipmap.main_recomment_normal);
        tab_img4.setBackgroundResource(R.mipmap.tab_box_img3_nomral);


        tab_tv1.setTextColor(Color.parseColor("#adc0d6"));
        tab_tv2.setTextColor(Color.parseColor("#adc0d6"));
        tab_tv3.setTextColor(Color.parseColor("#adc0d6"));
        tab_tv4.setTextColor(Color.parseColor("#adc0d6"));

        title_bar_bg.setBackgroundColor(Color.parseColor("#f6f7f9"));
        page_title.setTextColor(Color.parseColor("#333333"));

        back_home_img.setBackgroundResource(R.mipmap.home_page_img);
        msg_img.setBackgroundResource(R.mipmap.first_msg);

        // Both title buttons are hidden here and shown again only by the case that needs them.
        dispose_btn_lay.setVisibility(View.GONE);
        setting_btn.setVisibility(View.GONE);
        switch (tab_num){
            case 0:
                // The first visit adds the fragment to main_fragment and later visits only show
                // it, so each fragment is added at most once.
                if(displayWorkerFragment==null){
                    displayWorkerFragment=new DisplayWorkerFragment(activity);
                    transaction.add(R.id.main_fragment,displayWorkerFragment);
                }else {
                    transaction.show(displayWorkerFragment);
                }

                tab_img1.setBackgroundResource(R.mipmap.main_worker_press);
                tab_tv1.setTextColor(Color.parseColor("#378ff3"));

                page_title.setText("招工人");
                break;
            case 1:
                if(workManageFragment==null){
                    workManageFragment=new WorkManageFragment(activity);
                    transaction.add(R.id.main_fragment,workManageFragment);
                }else {
                    transaction.show(workManageFragment);
                }

                tab_img2.setBackgroundResource(R.mipmap.main_manage_work_press);
                tab_tv2.setTextColor(Color.parseColor("#378ff3"));

                page_title.setText("工作管理");
                // Only this tab exposes the manage toggle.
                dispose_btn_lay.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(recommentWorkerFragment==null){
                    recommentWorkerFragment=new RecommentWorkerFragment(activity);
                    transaction.add(R.id.main_fragment,recommentWorkerFragment);
                }else {
                    transaction.show(recommentWorkerFragment);
                }
                tab_img3.setBackgroundResource(R.mipmap.main_recomment_press);
                tab_tv3.setTextColor(Color.parseColor("#378ff3"));

                page_title.setText("推荐查看");
                break;
            case 3:
                if(myCompanyFragment==null){
                    myCompanyFragment=new MyCompanyFragment(activity);
                    transaction.add(R.id.main_fragment,myCompanyFragment);
                }else {
                    transaction.show(myCompanyFragment);
                }

                // This tab uses a dark title bar, so the home icon, the message icon and the title
                // text switch to light variants. The next changeTabBox call resets them.
                page_title.setText("企业中心");
                setting_btn.setVisibility(View.VISIBLE);

                back_home_img.setBackgroundResource(R.mipmap.home_page_img_write);
                msg_img.setBackgroundResource(R.mipmap.msg_write_img);
                tab_img4.setBackgroundResource(R.mipmap.tab_box_img3_press);

                page_title.setTextColor(Color.parseColor("#ffffff"));
                tab_tv4.setTextColor(Color.parseColor("#378ff3"));
                title_bar_bg.setBackgroundColor(Color.parseColor("#2c2f38"));
                break;
        }
        // None of the hide, add or show steps take effect until this commit.
        transaction.commit();
    }

    /**
     * Adds a hide step to the current transaction for every fragment created so far and skips
     * fragments never opened. The caller must have begun the transaction beforehand.
     */
    private void hideAllFragment(){
        if(displayWorkerFragment!=null){
            transaction.hide(displayWorkerFragment);
        }
        if(workManageFragment!=null){
            transaction.hide(workManageFragment);
        }
        if(recommentWorkerFragment!=null){
            transaction.hide(recommentWorkerFragment);
        }
        if(myCompanyFragment!=null){
            transaction.hide(myCompanyFragment);
        }
    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String intent_data) {

    }

    @Override
    public void update_page(String s) {

    }

    @Override
    public void OveryWatchData(JSONObject data) {

    }

    @Override
    public void onLoadInfo(boolean isSuccess, String code, JSONObject data) {

    }
}
