/*
 * Shows a full-screen dialog for buying VIP: it fetches the VIP price list, lets the user pick a
 * plan and a payment method, then starts an Alipay or WeChat payment. onCreate starts the
 * "GetVipPriceInfo" request and a half-second text animation that runs until the list arrives.
 * initAdvPage turns the list into swipeable pages with a dot indicator. Clicking a page saves its
 * data string in request_data and swaps the pager for the payment chooser. The confirm button
 * sends that string to "GetShopingListPayInfo" with pay type 2 or 3. A successful Alipay result
 * closes the dialog and broadcasts an "update_page" message through Watched.
 */
package com.evvinex.youyouwork.help.dialog_help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_company_main.fragment_company_my.BuyVipPriceModel;
import com.evvinex.youyouwork.activity.build_company_main.fragment_company_my.BuyVipViewPagerAdapter;
import com.evvinex.youyouwork.activity.build_main_page.DotGroupUtils;
import com.evvinex.youyouwork.alipay.AlipayHelp;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoYoDialogBuyVip extends Dialog {
    /**
     * onCreate casts this context to Activity, so callers must pass an Activity here.
     */
    private Context context;
    /**
     * Used to post work to the UI thread from the HTTP and payment callbacks, and as the context
     * for the adapter and dot views.
     */
    private Activity activity;
    private RelativeLayout main_view;
    private LinearLayout choose_pay_type,choose_wechat_lay,choose_apay_lay;
    private Button close_dialog,sure_btn;
    private TextView wait_request;
    private ImageView choose_wechat_img,choose_apay_img;

    private ViewPager vip_buy_viewpager;
    private LinearLayout dot_group;
    private BuyVipViewPagerAdapter viewpagerAdapter;
    private DotGroupUtils dotUtils;
    private ArrayList<BuyVipPriceModel> vipDataList=new ArrayList<>();
    /**
     * While true, each animation tick schedules the next one. It is cleared when the list loads or
     * the request fails.
     */
    private boolean changeWaitText=false;
    /**
     * These static fields hold the last payment payload, so every instance of the dialog shares
     * them.
     */
    private static String aPayInfo="";
    private static JSONObject wechatpayInfo = new JSONObject();
    /**
     * Holds the data string of the plan the user clicked. It stays empty until a page is clicked,
     * and getCommodityPayInfo sends it as "shoping_list".
     */
    private String request_data="";
    public YoYoDialogBuyVip(Context context, Activity activity) {
        super(context, R.style.dialog_custom);
        this.context=context;
        this.activity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.slow_show_anim);
        setContentView(R.layout.dialog_yoyo_buy_vip);
        // Sizes the window to the whole display so the dialog covers the screen. The cast means
        // the context must be an Activity.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (d.getWidth());
        dialogWindow.setGravity(Gravity.CENTER);
        p.height = (int) d.getHeight();
        getWindow().setAttributes(p);
        this.setCanceledOnTouchOutside(true);

        main_view=findViewById(R.id.main_view);
        vip_buy_viewpager=findViewById(R.id.vip_buy_viewpager);
        dot_group=findViewById(R.id.dot_group);
        choose_pay_type=findViewById(R.id.choose_pay_type);
        sure_btn=findViewById(R.id.sure_btn);
        wait_request = findViewById(R.id.wait_request);
        close_dialog=findViewById(R.id.close_dialog);
        choose_wechat_lay=findViewById(R.id.choose_wechat_lay);
        choose_apay_lay=findViewById(R.id.choose_apay_lay);

        choose_apay_img=findViewById(R.id.choose_apay_img);
        choose_wechat_img=findViewById(R.id.choose_wechat_img);

        // Starts with no payment method marked and the chooser hidden, so the plan pager is shown
        // first.
        choose_wechat_img.setVisibility(View.INVISIBLE);
        choose_apay_img.setVisibility(View.INVISIBLE);
        choose_pay_type.setVisibility(View.GONE);
        vip_buy_viewpager.setVisibility(View.VISIBLE);

        setlistener();
        requestVipPriceInfo();//获得会员信息


        // The flag can be set after queuing the message: the tick runs on this looper only after
        // onCreate returns, so it already sees true.
        handler.sendEmptyMessage(0);
        changeWaitText=true;
    }

    /**
     * Each tick appends a dot to the waiting text until it ends with three. For example, "查询中..."
     * ends with "...", so it resets to "查询中" and the dots start again. removeMessages keeps only
     * one pending tick.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                handler.removeMessages(0);
                if(wait_request.getText().toString().endsWith("...")){
                    wait_request.setText("查询中");
                }else{
                    wait_request.setText(wait_request.getText().toString()+".");
                }
                if(changeWaitText){
                    handler.sendEmptyMessageDelayed(0,500);
                }

            }
        }
    };


    private void setlistener() {

        // The chosen method is stored only as which check image is visible. Each option shows its
        // own check and hides the other, so at most one is marked.
        choose_wechat_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_wechat_img.setVisibility(View.VISIBLE);
                choose_apay_img.setVisibility(View.INVISIBLE);
            }
        });

        choose_apay_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_wechat_img.setVisibility(View.INVISIBLE);
                choose_apay_img.setVisibility(View.VISIBLE);
            }
        });

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYoDialogBuyVip.this.dismiss();
            }
        });

        // Keeps the highlighted dot on the current page. dotUtils is created in initAdvPage, which
        // runs once the price list arrives.
        vip_buy_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dotUtils.setChoose(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither image visible, only the toast appears, because both checks below
                // are false.
                if(choose_apay_img.getVisibility()!= View.VISIBLE&&choose_wechat_img.getVisibility()!= View.VISIBLE){
                    showToast("先选择一个支付方式");
                }

                // The check images map to pay types: Alipay becomes 2 and WeChat becomes 3, the
                // codes that getCommodityPayInfo sends.
                if(choose_apay_img.getVisibility()==View.VISIBLE){
                    getCommodityPayInfo(request_data,2);
                }

                if(choose_wechat_img.getVisibility()==View.VISIBLE){
                    getCommodityPayInfo(request_data,3);
                }

            }
        });
    }


    //购买列表
    private void requestVipPriceInfo(){

        // If building the JSON throws, the stack trace is printed and requestJson stays null when
        // it is posted.
        String requestJson = null;
        try {
            JSONObject request = new JSONObject();
            request.put("token", LTYApplication.userToken);
            request.put("deviceid", LTYApplication.userData.getDevice_id());
            request.put("company_id", LTYApplication.chooseCompanyId);
            requestJson=request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpDispose().yyHttpPostDefault(context, "GetVipPriceInfo", requestJson, new HttpLib.httpInterface() {

            @Override
            public void httpReturn(JSONObject result) {

                // UI changes are moved onto the UI thread, since the response callback may arrive
                // on another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A true "state" rebuilds the list from the "data" array, one
                        // BuyVipPriceModel per element, then builds the pages.
                        if(result.optBoolean("state")){
                            vipDataList=new ArrayList<>();
                            JSONArray array=result.optJSONArray("data");
                            for(int i=0;i<array.length();i++){
                                JSONObject object=array.optJSONObject(i);
                                BuyVipPriceModel price=new BuyVipPriceModel(object);
                                vipDataList.add(price);
                            }
                            initAdvPage();

                        }else{
                            // On failure the server message is shown and the dialog closes. The
                            // animation flag and any pending tick are also cleared so no more
                            // updates reach the text view.
                            showToast(result.optString("message"));
                            YoYoDialogBuyVip.this.dismiss();
                            changeWaitText=false;
                            handler.removeMessages(0);
                        }
                    }
                });
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * Builds the plan pages once the list has loaded.
     */
    private  void initAdvPage(){
        vip_buy_viewpager.setPageMargin(DataDispose.dip2px(activity, 5));
        // With the limit equal to the list size, the pager keeps every plan page alive; for
        // example, 3 plans keeps all 3 built.
        vip_buy_viewpager.setOffscreenPageLimit(vipDataList.size());
        // Clicking a plan hides the pager and the dots, shows the payment chooser, and saves the
        // clicked data for the order request.
        viewpagerAdapter = new BuyVipViewPagerAdapter(activity, vipDataList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int position, String data) {

                    choose_pay_type.setVisibility(View.VISIBLE);
                    vip_buy_viewpager.setVisibility(View.GONE);
                    dot_group.setVisibility(View.GONE);
                    request_data=data;

            }
        });
        vip_buy_viewpager.setAdapter(viewpagerAdapter);

        // 初始化小圆点
        dotUtils = new DotGroupUtils(activity,
            R.drawable.shape_dot_white,R.drawable.shape_dot_blue);
            dotUtils.setPadding(DataDispose.dip2px(activity, 5));
            // Sets the dot sizes as 8×8 dp and 20×8 dp, converted to pixels for the current screen
            // density.
            dotUtils.setImgWidthHeight(DataDispose.dip2px(activity, 8), DataDispose.dip2px(activity, 8), DataDispose.dip2px(activity, 20), DataDispose.dip2px(activity, 8));
            // Creates one dot per plan in dot_group and marks the first, matching the pager's
            // first page.
            dotUtils.initSet(dot_group,vipDataList.size());
            dotUtils.setChoose(0);

            // Clearing the flag stops the animation after the current pending tick, and the
            // waiting text is hidden because the list is now on screen.
            changeWaitText=false;
            wait_request.setVisibility(View.GONE);
    }




    /**
     * 获取支付信息/生成订单
     * pay_type 2支付宝 3微信
     */

    private void getCommodityPayInfo(String shopingList,int pay_type){

        // Builds the order request. If building fails, requestJson stays null as above.
        String requestJson = null;
        try {
            JSONObject sendData = new JSONObject();
            sendData.put("token", LTYApplication.userToken);
            sendData.put("deviceid", LTYApplication.userData.getDevice_id());
            sendData.put("company_id", LTYApplication.chooseCompanyId);
            // This is the data string saved from the clicked plan page.
            sendData.put("shoping_list", shopingList);
            sendData.put("pay_type", pay_type);
            sendData.put("deviceid", LTYApplication.userData.getDevice_id());
            sendData.put("account", LTYApplication.userData.getUser_account());
            requestJson = sendData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetShopingListPayInfo", requestJson, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject result) {
                // Only a true "state" starts a payment. Otherwise this callback does nothing
                // visible.
                if(result.optBoolean("state")){

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (pay_type){
                                case 2://支付宝
                                    // The Alipay path passes the "pay_info" string from "data" to
                                    // AlipayHelp, which reports back through AliResult with a
                                    // result map.
                                    aPayInfo = result.optJSONObject("data").optString("pay_info");
                                    AlipayHelp alipay = new AlipayHelp(context,aPayInfo);
                                    alipay.aliPay(new mInterFace.AliPayResult() {
                                        @Override
                                        public void AliResult(Map<String, String> res) {

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A "resultStatus" of "9000" is treated as success,
                                                    // matching the "支付成功" toast. Any other value shows
                                                    // the failure toast and leaves the dialog open.
                                                    if (res.get("resultStatus").equals("9000")) {

                                                        showToast("支付成功");
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                YoYoDialogBuyVip.this.dismiss();
                                                                // Tells observers that the VIP purchase succeeded by
                                                                // sending an "update_page" message for the
                                                                // buy_vip.succeed page with empty data.
                                                                JSONObject dataObject = new JSONObject();
                                                                try {
                                                                    dataObject.put("action", "update_page");
                                                                    dataObject.put("page", "com.evvinex.youyouwork.buy_vip.succeed");
                                                                    dataObject.put("data", "");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                //通知页面更新
                                                                Watched.OveryWatchData(dataObject);
                                                            }
                                                        });

                                                    } else {
                                                        showToast("支付失败");
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    break;
                                case 3://微信支付
                                    // The WeChat path reads "pay_info" as a JSON object instead of
                                    // a string. It registers the app id before handing that object
                                    // to payForWechat, and this class does not handle the payment
                                    // result.
                                    wechatpayInfo = result.optJSONObject("data").optJSONObject("pay_info");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareDispose shareDispose = new ShareDispose();
                                            shareDispose.regToWx(context, LTYApplication.WxAppId);
                                            shareDispose.payForWechat(wechatpayInfo);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            }
            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from HTTP and payment callbacks as well as from
     * click handlers.
     */
    public void showToast(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
