/*
 * Shows one company's profile and its job postings in two switchable tabs, fetching data through
 * CompanyInfoPresenter and CompanyInfoModel. initData creates the presenter and reads the company
 * id from the intent. It also sets up the work list hidden and starts a location request whose
 * first good fix is handed to the adapter. loadData asks for the profile. The first tap on the
 * work tab asks for page 1, and reaching the list bottom asks for later pages. Both results come
 * back through the two on…Result callbacks and are posted to the UI thread before any view is
 * touched.
 */
package com.evvinex.youyouwork.activity.company_info;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.adapter.AdapterCompanyWorkList;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.base.OnListener;
import com.evvinex.youyouwork.help.ApplyPageController;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.javabean.CompanyInfo;
import com.evvinex.youyouwork.javabean.CompanyWork;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单位页面
 *
 **/
@ContentView(R.layout.activity_company_info)
public class CompanyInfoActivity extends BaseActivity implements CompanyInfoContract.View{
    /**
     * Assigned by setPresenter, which the CompanyInfoPresenter constructor calls inside initData;
     * it is null before that, so no presenter call may run earlier.
     */
    private CompanyInfoContract.Presenter presenter;

    /** 单位ID */
    private String company_id;
    /**
     * Owns the location client, which is destroyed on the first successful fix or otherwise in
     * onDestroy.
     */
    private AMapHelp aMapHelp;
    /** 我的经纬度 */
    private LatLng latLng;

    @ViewInject(R.id.company_info_icon)
    private ImageView company_info_icon;
    @ViewInject(R.id.company_info_name)
    private TextView company_info_name;
    @ViewInject(R.id.company_info_location)
    private TextView company_info_location;
    @ViewInject(R.id.company_info_intro)
    private TextView company_info_intro;
    @ViewInject(R.id.company_info_intro_line)
    private View company_info_intro_line;
    @ViewInject(R.id.company_info_work)
    private TextView company_info_work;
    @ViewInject(R.id.company_info_work_line)
    private View company_info_work_line;
    @ViewInject(R.id.company_info_intro_content)
    private TextView company_info_intro_content;
    @ViewInject(R.id.company_info_work_list)
    private RecyclerView company_info_work_list;

    /**
     * Collects every page received so far; the adapter is built on this same list instance, so
     * addAll followed by notifyDataSetChanged is enough to show new rows.
     */
    private List<CompanyWork> listWork;
    private AdapterCompanyWorkList adapterCompanyWorkList;
    /** 是否加载过数据了？ */
    private boolean isLoadWorkList = false;

    /** 当前页码 */
    private int workListPage = 1;
    /** 还能不能加载更多 */
    private boolean isHaveWorkList = true;
    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(this);
        // Injection must happen here, before initData uses any of the view fields.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The constructor calls setPresenter, so the presenter field is already set on the next
        // line even though the new object is not stored here.
        new CompanyInfoPresenter(this);
        // This creates the model that loadCompanyInfo and loadCompanyWorkList use, so it must run
        // before loadData.
        presenter.initData(activity, savedInstanceState);

        // Without this extra, company_id stays null, loadData only shows a toast, and the work tab
        // never requests anything.
        if (getIntent().hasExtra("company_id")) {
            this.company_id = getIntent().getStringExtra("company_id");
        }


        // The work tab starts deselected, with hint colour, a hidden underline and a hidden list;
        // the intro tab keeps its layout defaults.
        company_info_work.setTextColor(activity.getResources().getColor(R.color.text_hint_color));
        company_info_work_line.setVisibility(View.INVISIBLE);
        company_info_work_list.setVisibility(View.GONE);


        latLng = new LatLng(0, 0);
        listWork = new ArrayList<>();
        adapterCompanyWorkList = new AdapterCompanyWorkList(activity, latLng, listWork);
        company_info_work_list.setLayoutManager(new LinearLayoutManager(activity));
        company_info_work_list.setAdapter(adapterCompanyWorkList);

        aMapHelp = new AMapHelp(context);
        aMapHelp.initLocation();
        aMapHelp.INTERVAL = 10000;
        aMapHelp.mLocationOption.setOnceLocationLatest(true);
        aMapHelp.startLocation(new AMapHelp.Amapinterface() {
            @Override
            public void Location(AMapLocation aMapLocation) {
                // Only a fix with error code 0 is used. The first such fix destroys the client, so
                // the position is taken once and pushed into the adapter.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        if (aMapHelp.mLocationClient != null) {
                            aMapHelp.mLocationClient.onDestroy();
                        }
                        latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        adapterCompanyWorkList.setMyLatLng(latLng);
                    }
                }
            }

            @Override
            public void ClickMark(Marker marker) {

            }
        });
    }

    @Override
    protected void loadData() {
        presenter.loadData();


        // The profile request is sent only with a non-empty id; the server's id from the reply
        // then replaces it.
        if (StringUtil.isNotEmpty(company_id)) {
            presenter.loadCompanyInfo(company_id);
        } else {
            //  单位ID 为空，加载不了数据，提示一下
            Toast.makeText(activity, "单位详情查询失败！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setListener() {
        //  单位介绍切换
        company_info_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the intro tab; this is the exact mirror of the work-tab handler below.
                company_info_intro.setTextColor(Color.BLACK);
                company_info_intro_line.setVisibility(View.VISIBLE);
                company_info_intro_content.setVisibility(View.VISIBLE);

                company_info_work.setTextColor(activity.getResources().getColor(R.color.text_hint_color));
                company_info_work_line.setVisibility(View.INVISIBLE);
                company_info_work_list.setVisibility(View.GONE);

            }
        });

        //  单位近期工作切换
        company_info_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                company_info_intro.setTextColor(activity.getResources().getColor(R.color.text_hint_color));
                company_info_intro_line.setVisibility(View.INVISIBLE);
                company_info_intro_content.setVisibility(View.GONE);

                company_info_work.setTextColor(Color.BLACK);
                company_info_work_line.setVisibility(View.VISIBLE);
                company_info_work_list.setVisibility(View.VISIBLE);


                // Later taps on the work tab reuse the loaded list. isLoadWorkList is set only
                // after the id check, so a tap with no id can still load once onCompanyInfoResult
                // has set company_id.
                if (!isLoadWorkList) {
                    //    只有第一次点击才进行网络请求
                    if (StringUtil.isEmpty(company_id)) {
                        //  如果单位id为空，就不进行查询了
                        return;
                    }
                    isLoadWorkList = true;
                    presenter.loadCompanyWorkList(company_id, workListPage);
                }
            }
        });

        //  列表滑动监听
        company_info_work_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging starts only when more than 20 items are loaded, and only when
                // canScrollVertically(1) is false, meaning the list is at its bottom. For example,
                // with 21 items loaded and the bottom reached, isHaveWorkList becomes false,
                // workListPage goes from 1 to 2, and page 2 is requested.
                if (listWork != null && listWork.size() > 20) {
                    if (!company_info_work_list.canScrollVertically(1)) {
                        //  可以继续加载
                        if (isHaveWorkList) {
                            isHaveWorkList = false;
                            workListPage++;
                            presenter.loadCompanyWorkList(company_id, workListPage);
                        }

                    }
                }
            }
        });
        //  单位作业Item点击事件
        adapterCompanyWorkList.setOnClickItemListener(new OnListener.OnClickItemListener<CompanyWork>() {
            @Override
            public void clickItem(int index, CompanyWork bean) {
                //  跳转到投递简历界面
                new ApplyPageController().jumpPage(activity, bean.getHiring_id(), "");
            }
        });

    }


    /**
     * These BaseView callbacks are not used by this screen and are left empty.
     */
    @Override
    public void quit_app() {

    }

    @Override
    public void update_page(String str) {

    }

    @Override
    public void OveryWatchData(JSONObject str) {

    }

    @Override
    public void receiverMsg(String str) {

    }

    /**
     * 请求单位信息结果
     *
     * @param isState     true是正常，false是异常
     * @param errorMsg    错误消息
     * @param companyInfo 单位信息
     */
    @Override
    public void onCompanyInfoResult(boolean isState, String errorMsg, CompanyInfo companyInfo) {
        // The model's reply may arrive off the main thread, so all view updates are posted to the
        // UI thread here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isState) {
                    //  展示数据
                    company_info_name.setText(StringUtil.isNotEmpty(companyInfo.getCompany_name()) ? companyInfo.getCompany_name() : "");
                    // Both an empty value and the literal text "null" count as no address and show
                    // the placeholder text instead.
                    company_info_location.setText(StringUtil.isNotEmpty(companyInfo.getCompany_position()) && !companyInfo.getCompany_position().equals("null") ? companyInfo.getCompany_position() : "对方没有设置公司地址");

                    if (StringUtil.isNotEmpty(companyInfo.getCompany_avatar())) {
                        //  单位头像
                        String url = companyInfo.getCompany_avatar();

                        // A relative avatar path gets a fixed host prefix. The cache file name is
                        // savePathImg plus the MD5 of the full URL, so the same image always maps
                        // to the same file.
                        if (!url.startsWith("http")) {
                            //  如果url不是以http开头的，就拼接上服务器地址
                            url = "http://images.example" + url;
                        }

                        ImageLoader.setRoundImageView(url, company_info_icon, LTYApplication.savePathImg + DataDispose.getStringMD5(url), new SmartMemoryCache());

                    }
                    // Overwrites the intent's id with the one from the server; later work-list
                    // requests send this value.
                    company_id = companyInfo.getCompany_id();//  加载工作列表需要这个参数


                    //  简介
                    company_info_intro_content.setText(StringUtil.isNotEmpty(companyInfo.getCompany_intro()) && !"null".equals(companyInfo.getCompany_intro()) ? companyInfo.getCompany_intro() : "");

                } else {
                    // The presenter already substitutes its own text for an empty message, so this
                    // fallback only covers an empty message passed in from elsewhere.
                    Toast.makeText(activity, StringUtil.isNotEmpty(errorMsg) ? errorMsg : "单位信息查询失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 请求单位工作列表结果
     * @param isState     true是正常，false是异常
     * @param errorMsg    错误消息
     * @param workListNow 单位现在正在招聘的工作列表
     */
    @Override
    public void onCompanyWorkListResult(boolean isState, String errorMsg, List<CompanyWork> workListNow) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isState) {
                    // A non-empty page is appended and re-enables paging. An empty page disables
                    // paging and shows a toast. A failed response changes nothing, so a gate
                    // cleared by a scroll request stays false.
                    if (workListNow != null && workListNow.size() > 0) {
                        //  有数据
                        listWork.addAll(workListNow);
                        adapterCompanyWorkList.notifyDataSetChanged();
                        isHaveWorkList = true;
                    } else {
                        //  没数据
                        isHaveWorkList = false;
                        Toast.makeText(activity, "没有更多工作信息了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void setPresenter(CompanyInfoContract.Presenter presenter) {
        // Called from the CompanyInfoPresenter constructor, before its initData runs.
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client that no fix has destroyed yet.
        aMapHelp.onDestroy(null);
    }
}
