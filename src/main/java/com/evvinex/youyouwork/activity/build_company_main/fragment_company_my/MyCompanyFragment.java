/*
 * Shows the selected company's account page and links from it to other screens. The page holds the
 * company profile, its membership tier and the member benefits it has left, and links go to
 * authentication, the activity center, manager, invoice, purchase and editing. onCreateView
 * creates the presenter, which comes back through setPresenter, then binds views and click
 * handlers and asks for data with GetCompanyVipPermisssion. onResume, pull-to-refresh and a
 * matching watcher message all repeat that request, and each reply arrives in
 * onGetCompanyVipPermisssion. That handler moves to the UI thread, fills the profile, picks panels
 * from auth_state and company_vip, and rebuilds the benefit tiles. The manager, invoice and
 * purchase actions first wait for CheckAuthStatus to answer true for
 * LTYApplication.chooseCompanyId.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.view.AtSwipeRefreshLayout;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_activity_center.ActCenterActivity;
import com.evvinex.youyouwork.activity.build_company_intro.BuildCompanyIntroActivity;
import com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth.CompanyAuthActivity;
import com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao.BuildKaiFaPiaoActivity;
import com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.BuildCompanyManagerActivity;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogBuyCommodity;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogBuyVip;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the View side of MyCompanyFragmentContract and as a listener passed to Watched. The
 * presenter field stays null until the presenter's constructor calls setPresenter, so nothing may
 * call presenter before onCreateView has run.
 */
public class MyCompanyFragment extends Fragment implements mInterFace.AppOverWatch, MyCompanyFragmentContract.View
{
    /**
     * context and activity always hold the same object, the host activity; both are reassigned in
     * onCreateView.
     */
    private Context context;
    private Activity activity;
    /**
     * Root of the inflated layout; findviewID reads every widget from it, so it must be set before
     * findviewID runs.
     */
    private View view;

    /**
     * none_premisssion_lay and more_vip_promisssion are shown one at a time: the second when the
     * reply has at least one type 2 benefit, the first otherwise.
     */
    private LinearLayout none_premisssion_lay; //没有权限
    private LinearLayout more_vip_promisssion;  //其他会员权限
    /**
     * please_complete_lay and company_basic_lay are also shown one at a time, chosen from the
     * company's auth_state in each reply.
     */
    private LinearLayout please_complete_lay;   //请完善资料
    private LinearLayout find_work;

    private LinearLayout act_btn_lay;   //活动中心
    private LinearLayout set_manager_lay;   //设置负责人
    private LinearLayout set_invoice;   //设置发票

    /**
     * buy_vip_lay is shown when the reply has no type 1 benefit and vip_lay when it has one; the
     * reply handler hides both and then shows exactly one.
     */
    private LinearLayout buy_vip_lay;   //购买VIP权益
    private LinearLayout vip_lay;   //  VIP权益

    private LinearLayout company_basic_lay;
    private TextView company_name;
    private TextView vip_last_date;
    private TextView vip_last_time;
    private ImageView company_avatar;
    private ImageView vip_level_img;
    private ImageView vip_position_img;
    private TextView contact_phone;
    private TextView corporation_phone;
    private TextView corporation_name;
    private TextView licence_id;
    private TextView company_address;

    private ItAutoLinearlayout vip_promisssion_lay; //vip权益
    /**
     * Replaced by a new list on every successful reply and filled in the order of
     * promisssion_list, so type 1 and type 2 entries are mixed together.
     */
    private ArrayList<PromisssionItemModel> promisssionList = new ArrayList<>();

    private Button buy_vip; //立即购买
    private Button buy_commodity; //购买元宝
    private Button edit_btn; //编辑按钮
    private Button go_auth_btn; //认证
    private AtSwipeRefreshLayout swipe_refresh_view;

    /**
     * Each fragment instance gets its own Watched; onCreateView adds this fragment to it and
     * onDestroy removes it again.
     */
    protected Watched watcher = new Watched();
    private MyCompanyFragmentContract.Presenter presenter;

    /**
     * No-argument form kept for the framework, which recreates fragments through it; context and
     * activity stay null until onCreateView fills them.
     */
    public MyCompanyFragment()
    {

    }

    /**
     * Sets context and activity up front. With the no-argument constructor both are filled in
     * onCreateView from the host activity, and every click handler and callback here dereferences
     * activity.
     */
    public MyCompanyFragment(Activity context)
    {
        this.context = context;
        this.activity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Read from getActivity on every view creation, replacing anything the other constructor
        // stored, so click handlers and callbacks always use the current host.
        activity = getActivity();
        context = activity;
        // Pairs with removeOverWatch in onDestroy; adding without that removal would leave this
        // fragment registered after it is gone.
        watcher.addOverWatch(this);

        view = inflater.inflate(R.layout.fragment_build_company_mycompany, container, false);
        // the presenter registers itself through setPresenter
        new MyCompanyFragmentPresenter(this);
        // Runs only after the presenter constructor has handed itself back, since presenter is
        // null before that.
        presenter.initData(context, savedInstanceState);

        // Widgets and listeners are bound before the first data request, so a reply that arrives
        // at once still finds every view it writes to.
        findviewID();
        setClickListener();

        //获取会员权益信息
        presenter.GetCompanyVipPermisssion();

        return view;
    }

    private void findviewID()
    {
        none_premisssion_lay        = view.findViewById(R.id.none_premisssion_lay);
        more_vip_promisssion        = view.findViewById(R.id.more_vip_promisssion);
        please_complete_lay         = view.findViewById(R.id.please_complete_lay);
        // Hidden until a reply picks either this prompt or the company card from auth_state.
        please_complete_lay.setVisibility(View.GONE);
        find_work                   = view.findViewById(R.id.find_work);

        act_btn_lay                 = view.findViewById(R.id.act_btn_lay);
        set_manager_lay             = view.findViewById(R.id.set_manager_lay);
        set_invoice                 = view.findViewById(R.id.set_invoice);

        buy_vip_lay                 = view.findViewById(R.id.buy_vip_lay);
        vip_lay                     = view.findViewById(R.id.vip_lay);
        company_basic_lay           = view.findViewById(R.id.company_basic_lay);
        company_basic_lay.setVisibility(View.GONE);   //没有值的时候为空
        company_name                = view.findViewById(R.id.company_name);
        vip_last_date               = view.findViewById(R.id.vip_last_date);
        vip_last_time               = view.findViewById(R.id.vip_last_time);
        company_avatar              = view.findViewById(R.id.company_avatar);
        vip_level_img               = view.findViewById(R.id.vip_level_img);
        vip_position_img            = view.findViewById(R.id.vip_position_img);
        contact_phone               = view.findViewById(R.id.contact_phone);
        corporation_phone           = view.findViewById(R.id.corporation_phone);
        corporation_name            = view.findViewById(R.id.corporation_name);
        licence_id                  = view.findViewById(R.id.licence_id);
        company_address             = view.findViewById(R.id.company_address);
        vip_promisssion_lay         = view.findViewById(R.id.vip_promisssion_lay);  //vip权益
        // The main benefit grid and each type 2 card built in the reply handler both get the same
        // line count of 4.
        vip_promisssion_lay.setLineCount(4);

        edit_btn                    = view.findViewById(R.id.edit_btn);
        buy_vip                     = view.findViewById(R.id.buy_vip);
        buy_commodity               = view.findViewById(R.id.buy_commodity);
        go_auth_btn                 = view.findViewById(R.id.go_auth_btn);

        swipe_refresh_view          = view.findViewById(R.id.swipe_refresh_view);
        // Four platform colors passed to the refresh spinner.
        swipe_refresh_view.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipe_refresh_view.setOnRefreshListener(new AtSwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh only repeats the data request; onGetCompanyVipPermisssion stops
                // the spinner as its first step, whatever the outcome.
                presenter.GetCompanyVipPermisssion();
            }
        });
    }

    private void setClickListener()
    {
        //完善资料
        go_auth_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Authentication opens without a CheckAuthStatus gate, unlike the manager, invoice
                // and purchase actions. The bundle it attaches is empty.
                Intent intent = new Intent();
                intent.setClass(activity, CompanyAuthActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);

                startActivity(intent);
                // Called after startActivity so the custom enter and exit animations replace the
                // default transition.
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        //活动中心
        act_btn_lay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(activity, ActCenterActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);

                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        //设置负责人
        set_manager_lay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new CheckAuthStatus is made on each tap and asked about the company in
                // LTYApplication.chooseCompanyId. Navigation happens only inside its callback.
                CheckAuthStatus state = new CheckAuthStatus();
                state.CheckCompanyState(activity, LTYApplication.chooseCompanyId, new CheckAuthStatus.CheckAuthState()
                {
                    @Override
                    public void onCheckAuthState(boolean state)
                    {
                        // A false answer does nothing here; any message to the user would have to
                        // come from CheckAuthStatus.
                        if(state)
                        {
                            Intent intent = new Intent();
                            intent.setClass(activity, BuildCompanyManagerActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);

                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    }
                });
            }
        });

        //设置发票
        set_invoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CheckAuthStatus state = new CheckAuthStatus();
                // Same gate as the manager screen: the invoice screen opens only when the check
                // reports true.
                state.CheckCompanyState(activity, LTYApplication.chooseCompanyId, new CheckAuthStatus.CheckAuthState()
                {
                    @Override
                    public void onCheckAuthState(boolean state)
                    {
                        if(state)
                        {
                            Intent intent = new Intent();
                            intent.setClass(activity, BuildKaiFaPiaoActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);

                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    }
                });
            }
        });

        //去找工人
        find_work.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(activity, PersonMainActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);

                // Switches to the worker side of the app: after starting PersonMainActivity the
                // host activity is finished, so the back button does not return to this page.
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                activity.finish();
            }
        });

        //购买元宝
        buy_commodity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CheckAuthStatus checkAuth = new CheckAuthStatus();
                checkAuth.CheckCompanyState(activity, LTYApplication.chooseCompanyId, new CheckAuthStatus.CheckAuthState()
                {
                    @Override
                    public void onCheckAuthState(boolean check)
                    {
                        // The thread that runs the check callback is not known here, so the dialog
                        // is created through runOnUiThread; when check is false no dialog appears.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(check)
                                        {
                                            // context and activity are the same object, passed in
                                            // both parameter slots.
                                            new YoYoDialogBuyCommodity(context, activity).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        //购买vip
        buy_vip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CheckAuthStatus checkAuth = new CheckAuthStatus();
                checkAuth.CheckCompanyState(activity, LTYApplication.chooseCompanyId, new CheckAuthStatus.CheckAuthState()
                {
                    @Override
                    public void onCheckAuthState(boolean check)
                    {
                        // Same gate as the coin purchase: the VIP purchase dialog opens only after
                        // a true check, created on the UI thread.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(check)
                                        {
                                            new YoYoDialogBuyVip(context, activity).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        //编辑资料
        edit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(activity, BuildCompanyIntroActivity.class);
                Bundle bundle = new Bundle();
                // Only the edit screen gets a filled bundle, with its title under the key "title".
                bundle.putString("title", "企业资料");
                intent.putExtras(bundle);

                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    /**
     * Left empty to satisfy mInterFace.AppOverWatch; of the four watcher callbacks, only
     * OveryWatchData does anything.
     */
    @Override
    public void quit_app()
    {

    }

    @Override
    public void receiverMsg(String message)
    {

    }

    @Override
    public void update_page(String page)
    {

    }

    @Override
    public void OveryWatchData(JSONObject data)
    {
        // optString returns an empty string for a missing key, so a message without "page" falls
        // through without error. Only the page tag for a successful VIP purchase is handled.
        if(data.optString("page").equals("com.evvinex.youyouwork.buy_vip.succeed"))
        {
            // Only the "update_page" action reloads the data; any other action for this page is
            // ignored.
            switch(data.optString("action"))
            {
                case "update_page":
                    presenter.GetCompanyVipPermisssion();
                    break;
            }
        }
    }

    @Override
    public void setPresenter(MyCompanyFragmentContract.Presenter presenter)
    {
        // Called from the presenter's constructor; this is how onCreateView's bare new expression
        // reaches the presenter field.
        this.presenter = presenter;
    }

    public void showToast(final String msg)
    {
        // Can be called from any thread: the toast is always posted to the UI thread of the host
        // activity.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Removal comes before super.onDestroy, so no watcher message reaches a fragment that is
        // already torn down.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }

    @Override
    public void onGetCompanyVipPermisssion(boolean success, String msg, JSONObject data)
    {
        // Single reply handler for every data request. All view work is posted to the UI thread
        // because the presenter may call back on another thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stopped first so the spinner clears on success, on a server refusal and on a
                // failed request alike.
                swipe_refresh_view.setRefreshing(false);

                // Two failure levels: success false shows the presenter's msg; success true with a
                // state other than "true" shows the server's own message field.
                if(success)
                {
                    // The coin purchase button becomes visible only after a successful reply.
                    buy_commodity.setVisibility(View.VISIBLE);

                    // state is compared as a string, so both a JSON boolean true and the string
                    // "true" pass through optString.
                    if(data.optString("state").equals("true"))
                    {
                        // Company data sits two levels down, under data, then company_info;
                        // benefits come from the same data object under promisssion_list.
                        JSONObject company_Info = data.optJSONObject("data").optJSONObject("company_info");
                        //公司信息
                        company_name.setText(company_Info.optString("company_name"));
                        String dt = "";
                        // Keeps at most the first 10 characters. A 19-character value shows only
                        // its first 10; a value of 10 characters or fewer is shown whole.
                        if(company_Info.optString("company_vip_last_dt").length() > 10)
                            dt = company_Info.optString("company_vip_last_dt").substring(0, 10);
                        else
                            dt = company_Info.optString("company_vip_last_dt");
                        // With org.json, opt returns JSONObject.NULL for a JSON null, and
                        // NULL.equals(null) is true. A null expiry therefore gives empty text, and
                        // any other value gives the expiry label plus dt. For tier 0, the
                        // company_vip switch below overwrites this text.
                        vip_last_date.setText(""+(company_Info.opt("company_vip_last_dt").equals(null) ? "" : "到期时间  "+dt));
                        // The same null test gives each contact field a "not filled in"
                        // placeholder instead of the text "null" that optString would return for a
                        // JSON null.
                        contact_phone.setText("联系电话  "+(company_Info.opt("company_contact_phone").equals(null) ? "-未填写-" : company_Info.optString("company_contact_phone")));
                        corporation_phone.setText("法人电话  "+(company_Info.opt("company_corporation_phone").equals(null) ? "-未填写-" : company_Info.optString("company_corporation_phone")));
                        corporation_name.setText("法人姓名  "+(company_Info.opt("company_corporation_name").equals(null) ? "-未填写-" : company_Info.optString("company_corporation_name")));
                        licence_id.setText("营业执照  "+(company_Info.opt("company_licence_id").equals(null) ? "-未填写-" : company_Info.optString("company_licence_id")));
                        company_address.setText(""+(company_Info.opt("company_address").equals(null) ? "-公司地址未填写-" : company_Info.optString("company_address")));

                        // Hidden here and shown again only by tiers 1 to 3 below, so a tier
                        // outside 0 to 3 leaves it hidden.
                        vip_level_img.setVisibility(View.GONE);

                        // A JSON null auth_state counts as 0, which falls into the "please
                        // complete your details" case.
                        int auth_state = company_Info.opt("auth_state").equals(null) ? 0 : company_Info.optInt("auth_state");
                        // Only state 2 shows the company card; states 0, 1, 3 and 4 show the
                        // completion prompt. Any other value matches no case and leaves both
                        // panels as the last reply set them.
                        switch (auth_state)
                        {
                            case 0:
                            case 1:
                                //请完善资料
                                please_complete_lay.setVisibility(View.VISIBLE);
                                company_basic_lay.setVisibility(View.GONE);
                                break;
                            case 2:
                                //信息
                                please_complete_lay.setVisibility(View.GONE);
                                company_basic_lay.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                            case 4:
                                //请完善资料
                                please_complete_lay.setVisibility(View.VISIBLE);
                                company_basic_lay.setVisibility(View.GONE);
                                break;
                        }

                        //公司头像
                        if(company_Info.optString("company_avatar").length() > 5)
                        {
                            String avatar = company_Info.optString("company_avatar");
                            if(!avatar.startsWith("http"))
                                avatar = "http://app-server.example" + avatar;
                            // The local cache file name comes from savePathImg plus
                            // DataDispose.getStringMD5 of the full URL, so each distinct URL gets
                            // its own file. A new SmartMemoryCache is passed on every call.
                            ImageLoader.setRoundImageView(avatar, company_avatar, LTYApplication.savePathImg + DataDispose.getStringMD5(avatar), new SmartMemoryCache());
                        }
                        else
                        {
                            company_avatar.setBackgroundResource(R.mipmap.default_face_img);
                        }

                        // Tiers 0 to 3 each set a matching set of badge, location icon, edit
                        // button and card background. A tier outside that range leaves the images
                        // from the previous reply.
                        switch (company_Info.optInt("company_vip"))
                        {
                            case 0:
                                // For ordinary members this replaces the expiry text set above
                                // with the plain tier label.
                                vip_last_date.setText("普通会员");
                                vip_level_img.setVisibility(View.GONE);
                                vip_position_img.setBackgroundResource(R.mipmap.company_location_none);
                                edit_btn.setBackgroundResource(R.mipmap.company_details_none);
                                company_basic_lay.setBackgroundResource(R.mipmap.vip_none_bg);
                                break;
                            case 1:
                                vip_level_img.setVisibility(View.VISIBLE);
                                vip_level_img.setBackgroundResource(R.mipmap.vip_level1);
                                vip_position_img.setBackgroundResource(R.mipmap.company_location_copper);
                                edit_btn.setBackgroundResource(R.mipmap.company_details_copper);
                                company_basic_lay.setBackgroundResource(R.mipmap.vip_copper_bg);
                                break;
                            case 2:
                                vip_level_img.setVisibility(View.VISIBLE);
                                vip_level_img.setBackgroundResource(R.mipmap.vip_level2);
                                vip_position_img.setBackgroundResource(R.mipmap.company_location_silver);
                                edit_btn.setBackgroundResource(R.mipmap.company_details_silver);
                                company_basic_lay.setBackgroundResource(R.mipmap.vip_silver_bg);
                                break;
                            case 3:
                                vip_level_img.setVisibility(View.VISIBLE);
                                vip_level_img.setBackgroundResource(R.mipmap.vip_level3);
                                vip_position_img.setBackgroundResource(R.mipmap.company_location_gold);
                                edit_btn.setBackgroundResource(R.mipmap.company_details_gold);
                                company_basic_lay.setBackgroundResource(R.mipmap.vip_gold_bg);
                                break;
                        }

                        //获取VIP权益
                        String tmp_dt = "";
                        // Each reply starts a new list, so benefits from an earlier refresh never
                        // carry over.
                        promisssionList = new ArrayList<PromisssionItemModel>();
                        JSONArray promisssionArr = data.optJSONObject("data").optJSONArray("promisssion_list");
                        // One PromisssionItemModel per array entry, in array order; how each field
                        // is read is up to that class.
                        for(int i = 0; i < promisssionArr.length(); i++)
                        {
                            JSONObject promisssion = promisssionArr.optJSONObject(i);
                            PromisssionItemModel promIt = new PromisssionItemModel(promisssion);
                            promisssionList.add(promIt);
                        }

                        // The grid is emptied before tiles are added, so repeated refreshes do not
                        // stack copies of the same tiles.
                        vip_promisssion_lay.removeAllViews();
                        boolean state = false;
                        for(int i = 0; i < promisssionList.size(); i++)
                        {
                            PromisssionItemModel item = promisssionList.get(i);
                            // Type 1 entries fill the main VIP grid. Their flags and counters
                            // decide which tiles appear, in a fixed order: browse history, contact
                            // history, recommendation, workers, job posts, broadcasts, pin to top,
                            // phone numbers.
                            if(item.type == 1)
                            {
                                state = true;
                                if(item.period_dt.length() > 10)
                                    tmp_dt  = item.period_dt.substring(0, 10);
                                else
                                    tmp_dt = item.period_dt;

                                // Written once per type 1 entry, so with several type 1 entries
                                // the period end of the last one is what stays on screen.
                                vip_last_time.setText("本次周期截止:  " +tmp_dt);

                                if(item.can_see_browse_history)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_check_browse_img, "查看访问记录", "不限制"));
                                }
                                if(item.can_see_contact_history)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_contact_img, "查看联系记录", "不限制"));
                                }
                                if(item.can_see_recomment)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_recomment_img, "推荐工人", "不限制"));
                                }
                                if(item.can_see_worker)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_set_top, "查看工人", "不限制"));
                                }
                                // Counters show a tile only when positive. For example,
                                // free_send_work 3 gives a "post job" tile reading "3 times left",
                                // while 0 gives no tile.
                                if(item.free_send_work > 0)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_free_send_work_img, "发布工作", "剩余"+item.free_send_work+"次"));
                                }
                                if(item.free_send_broadcast > 0)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_broadcast_img, "大喇叭", "剩余"+item.free_send_broadcast+"次"));
                                }
                                if(item.free_set_top > 0)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_set_top, "置顶", "剩余"+item.free_set_top+"次"));
                                }
                                if(item.free_phone_count > 0)
                                {
                                    vip_promisssion_lay.addView(addPromisssionContent(R.mipmap.vip_contact_img, "获得联系电话", "剩余"+item.free_phone_count+"次"));
                                }
                            }
                        }

                        // Both panels are hidden first and exactly one is shown again, so a tier
                        // change between refreshes cannot leave both visible.
                        buy_vip_lay.setVisibility(View.GONE);
                        vip_lay.setVisibility(View.GONE);
                        if(!state)
                            buy_vip_lay.setVisibility(View.VISIBLE);
                        else
                            vip_lay.setVisibility(View.VISIBLE);

                        //其它会员权益
                        more_vip_promisssion.removeAllViews();
                        // The flag is reused, now recording whether any type 2 entry exists.
                        state = false;
                        for(int i = 0; i < promisssionList.size(); i++)
                        {
                            PromisssionItemModel item = promisssionList.get(i);
                            // Each type 2 entry gets its own card, titled with its
                            // promisssion_name and holding its own validity date and tile grid.
                            if(item.type == 2)
                            {
                                state = true;
                                // Inflated with no parent and attached to more_vip_promisssion at
                                // the end of this branch; the card's grid and date views are
                                // looked up inside the card, not in the fragment's layout.
                                View otherVip = activity.getLayoutInflater().inflate(R.layout.view_vip_promisssion_lay, null, false);
                                ItAutoLinearlayout promissionView = otherVip.findViewById(R.id.vip_promisssion_lay);
                                promissionView.setLineCount(4);
                                TextView last_time_txt = otherVip.findViewById(R.id.vip_last_time);
                                ((TextView)otherVip.findViewById(R.id.title_name)).setText(item.promisssion_name+"剩余");
                                if(item.period_dt.length() > 10)
                                    tmp_dt  = item.period_dt.substring(0, 10);
                                else
                                    tmp_dt = item.period_dt;
                                last_time_txt.setText("有效期截止:  " +tmp_dt);
                                // Type 2 cards check fewer fields than the main grid:
                                // recommendation and broadcast are not checked, and the phone tile
                                // comes before the pin tile.
                                if(item.can_see_browse_history)
                                {
                                    promissionView.addView(addPromisssionContent(R.mipmap.premisssion_browse_history, "查看访问记录", "不限制"));
                                }
                                if(item.can_see_contact_history)
                                {
                                    promissionView.addView(addPromisssionContent(R.mipmap.premisssion_check_contact, "查看联系记录", "不限制"));
                                }
                                if(item.can_see_worker)
                                {
                                    promissionView.addView(addPromisssionContent(R.mipmap.premisssion_check_worker, "查看工人", "不限制"));
                                }
                                if(item.free_send_work > 0)
                                {
                                    promissionView.addView(addPromisssionContent(R.mipmap.premisssion_free_send_work, "发布工作", "剩余"+item.free_send_work+"次"));
                                }
                                if(item.free_phone_count > 0)
                                {
                                    promissionView.addView(addPromisssionContent(R.mipmap.premisssion_check_contact, "获得联系电话", "剩余"+item.free_phone_count+"次"));
                                }
                                if(item.free_set_top > 0)
                                {
                                    promissionView.addView(addPromisssionContent(R.mipmap.premisssion_set_top, "置顶", "剩余"+item.free_set_top+"次"));
                                }
                                more_vip_promisssion.addView(otherVip);
                            }
                        }

                        // Same hide-then-show pattern: the other-benefits area when any type 2
                        // entry exists, otherwise the "no permission" panel.
                        more_vip_promisssion.setVisibility(View.GONE);
                        none_premisssion_lay.setVisibility(View.GONE);
                        if(state)
                            more_vip_promisssion.setVisibility(View.VISIBLE);
                        else
                            none_premisssion_lay.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        showToast(data.optString("message"));
                    }
                }
                else
                {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Builds one benefit tile, an icon with a title and a value text such as "unlimited" or a
     * remaining count; the caller adds it to a grid.
     */
    private View addPromisssionContent(int imgId, String title, String content)
    {
        // This local view is the new tile, not the fragment's root view field; it is inflated
        // without a parent so the caller can attach it.
        View view = activity.getLayoutInflater().inflate(R.layout.view_vip_project, null);
        ImageView img = view.findViewById(R.id.img);
        TextView title_txt = view.findViewById(R.id.title);
        TextView content_txt = view.findViewById(R.id.content);

        title_txt.setText(title);
        content_txt.setText(content);
        img.setBackgroundResource(imgId);

        return view;
    }

    @Override
    public void onResume()
    {
        // Reloads on every resume, including the first resume after onCreateView has already sent
        // its own request. Returning from the edit, authentication or purchase screens therefore
        // refreshes the page.
        presenter.GetCompanyVipPermisssion();
        super.onResume();
    }
}
