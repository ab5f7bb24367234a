/*
 * Fetches the selected company's purchasable items from the server and shows them as swipeable
 * pages with a dot indicator, then lets the user pick Alipay or WeChat and requests payment data
 * for the chosen item. onCreate wires the listeners, starts the price request and starts a Handler
 * loop that animates a waiting text every 500 ms while changeWaitText is true. A successful price
 * response builds the pager on the UI thread and ends the loop; a failed one shows the server
 * message and dismisses the dialog. Tapping a page swaps the pager for the payment-method panel
 * and keeps the page's result string, which the confirm button sends with pay type 2 or 3. The
 * returned payment data goes to the Alipay or WeChat helper, and an Alipay success closes the
 * dialog and sends a page-update notice through Watched.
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
import com.evvinex.youyouwork.activity.build_company_main.fragment_company_my.BuyCommodityViewPagerAdapter;
import com.evvinex.youyouwork.activity.build_company_main.fragment_company_my.BuyVipPriceModel;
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

public class YoYoDialogBuyCommodity extends Dialog {
    private Context context;
    private Activity activity;
    private RelativeLayout main_view;
    private ViewPager vip_buy_viewpager;
    /**
     * Replaced by a new list on each successful price response; its size sets both the pager's
     * offscreen limit and the number of dots.
     */
    private ArrayList<BuyVipPriceModel> vipDataList = new ArrayList<>();
    private BuyCommodityViewPagerAdapter viewpagerAdapter;
    private DotGroupUtils dotUtils;
    private LinearLayout dot_group;
    /**
     * Hidden until a page is tapped, at which point it replaces the pager and the dots.
     */
    private LinearLayout choose_pay_type;

    private Button sure_btn;
    private TextView wait_request;
    private Button close_dialog;

    /**
     * Each choice layout shows its own check image and hides the other, so at most one image is
     * ever visible; that visibility is the only record of the chosen payment method.
     */
    private LinearLayout choose_wechat_lay, choose_apay_lay;
    private ImageView choose_apay_img, choose_wechat_img;
    /**
     * While true, each handler tick schedules the next one; setting it false lets the loop end
     * after the tick already queued.
     */
    private boolean changeWaitText = false;
    /**
     * Stays empty until a page is tapped; then holds the string the adapter passes back, sent as
     * shoping_list.
     */
    private String request_data = "";
    /**
     * Static, so the last payment data received is shared by every instance of this dialog.
     */
    private static String aPayInfo = "";
    private static JSONObject wechatpayInfo = new JSONObject();

    /**
     * context is cast to Activity in onCreate, so it must be an Activity; activity is used to post
     * callbacks to the UI thread.
     */
    public YoYoDialogBuyCommodity(Context context, Activity activity) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.slow_show_anim);
        this.setContentView(R.layout.dialog_yoyo_buy_vip);
        // Throws ClassCastException if the dialog was built with a non-Activity context.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp = this.getWindow().getAttributes();
        // Width and height are taken from the display, so the dialog window covers the whole
        // screen.
        lp.width = (int) (d.getWidth()); // 宽度设置为屏幕
        dialogWindow.setGravity(Gravity.CENTER);
        lp.height = (int) (d.getHeight()); // 高度设置为屏幕
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        main_view = findViewById(R.id.main_view);
        vip_buy_viewpager = findViewById(R.id.vip_buy_viewpager);
        dot_group = findViewById(R.id.dot_group);
        choose_pay_type = findViewById(R.id.choose_pay_type);

        sure_btn = findViewById(R.id.sure_btn);
        wait_request = findViewById(R.id.wait_request);
        close_dialog = findViewById(R.id.close_dialog);

        choose_wechat_lay = findViewById(R.id.choose_wechat_lay);
        choose_apay_lay = findViewById(R.id.choose_apay_lay);
        choose_apay_img = findViewById(R.id.choose_apay_img);
        choose_wechat_img = findViewById(R.id.choose_wechat_img);
        // Start state: no payment method chosen, payment panel hidden, pager shown.
        choose_wechat_img.setVisibility(View.INVISIBLE);
        choose_apay_img.setVisibility(View.INVISIBLE);  
        choose_pay_type.setVisibility(View.GONE);
        vip_buy_viewpager.setVisibility(View.VISIBLE);
        setlistener();
        requestVipPriceInfo();
        // The tick is only queued here, so when the dialog is built on the main thread it runs
        // after onCreate returns, by which time changeWaitText is already true and the loop keeps
        // going.
        handler.sendEmptyMessage(0);
        changeWaitText = true;
    }

    private void setlistener() {
        choose_wechat_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_wechat_img.setVisibility(View.VISIBLE);
                choose_apay_img.setVisibility(View.INVISIBLE);
            }
        });
        choose_apay_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_wechat_img.setVisibility(View.INVISIBLE);
                choose_apay_img.setVisibility(View.VISIBLE);
            }
        });

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭dialog
                dismiss();
            }
        });
        vip_buy_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // dotUtils is assigned in initAdvPage, together with the adapter, so page
                // selections only arrive after it exists.
                dotUtils.setChoose(position);
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen the toast is shown, and both checks below are then false, so
                // no request is sent; with one method chosen exactly one request goes out.
                if (choose_apay_img.getVisibility() != View.VISIBLE &&
                        choose_wechat_img.getVisibility() != View.VISIBLE) {
                    showToast("先选择一个支付方式");
                }

                if (choose_apay_img.getVisibility() == View.VISIBLE) {
                    getCommodityPayInfo(request_data, 2);
                }
                if (choose_wechat_img.getVisibility() == View.VISIBLE) {
                    getCommodityPayInfo(request_data, 3);
                }
            }
        });
    }

    //获取企业的vip服务信息
    private void requestVipPriceInfo() {
        // If building the JSON throws, json stays null and is still passed to the request.
        String json = null;
        try {
            json = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetCommodityPriceInfo", json, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject data) {
                JSONObject result = data;
                // The reply updates views, so it is handled on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog is closed and the waiting animation is stopped,
                        // both by the flag and by removing any queued tick.
                        if (result.optBoolean("state")) {
                            vipDataList = new ArrayList<>();
                            JSONArray jsonArray = result.optJSONArray("data");
                            // Each element of the data array becomes one BuyVipPriceModel and one
                            // pager page; the array is read only when state is true.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                BuyVipPriceModel buyvipPriceinfo = new BuyVipPriceModel(obj);
                                vipDataList.add(buyvipPriceinfo);
                            }
                            initAdvPage();
                        } else {
                            showToast(result.optString("message"));
                            dismiss();
                            changeWaitText = false;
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

    private void initAdvPage() {
        vip_buy_viewpager.setPageMargin(DataDispose.dip2px(activity, 5));
        // Keeps every page alive; for example, with 4 items up to 4 pages on each side of the
        // current one stay built.
        vip_buy_viewpager.setOffscreenPageLimit(vipDataList.size());
        // A page tap switches the layout to the payment panel and keeps the string the adapter
        // reports for the later payment request.
        viewpagerAdapter = new BuyCommodityViewPagerAdapter(activity, vipDataList, new mInterFace.AdapterClickItem() {
            @Override
            public void onclick(int pos, String result) {
                //布局切换：显示支付方式选择
                choose_pay_type.setVisibility(View.VISIBLE);
                vip_buy_viewpager.setVisibility(View.GONE);
                dot_group.setVisibility(View.GONE);
                request_data = result;
            }
        });
        vip_buy_viewpager.setAdapter(viewpagerAdapter);
        dotUtils = new DotGroupUtils(activity, R.drawable.shape_dot_white, R.drawable.shape_dot_blue);
        dotUtils.setPadding(DataDispose.dip2px(activity, 5));
        // Two width/height pairs, 8x8 dp and 20x8 dp, converted to pixels for the dot images.
        dotUtils.setImgWidthHeight(DataDispose.dip2px(activity, 8), DataDispose.dip2px(activity, 8),
                DataDispose.dip2px(activity, 20), DataDispose.dip2px(activity, 8));
        // One dot per item, with the first marked, matching the pager's first page.
        dotUtils.initSet(dot_group, vipDataList.size());
        dotUtils.setChoose(0);
        // Loading is done, so the loop stops and the waiting text is hidden.
        changeWaitText = false;
        wait_request.setVisibility(View.GONE);
    }

    /**
     * Drives the waiting text; message 0 is the only message it handles.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Removing queued 0 messages first means only one chain of ticks runs, even if 0
                // was sent more than once.
                handler.removeMessages(0);
                // Appends a dot on each tick until the text ends with three dots, then resets to
                // the base text; for example "查询中" goes to "查询中." then "查询中.." then "查询中..." and
                // back, one step every 500 ms.
                if (wait_request.getText().toString().endsWith("...")) {
                    wait_request.setText("查询中");
                } else {
                    wait_request.setText(wait_request.getText().toString() + ".");
                }
                if (changeWaitText) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };

    //商品ID、支付类型
    private void getCommodityPayInfo(String shope_string, int pay_type) {
        String json = null;
        try {
            json = new JSONObject()
                    .put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", LTYApplication.chooseCompanyId)
                    .put("shoping_list", shope_string)
                    .put("pay_type", pay_type)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPostDefault(context, "GetShopingListPayInfo", json, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject data) {
                JSONObject result = data;
                // Only a true state goes on to payment; otherwise the callback does nothing
                // further.
                if (result.optBoolean("state")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (pay_type) {
                                case 2:
                                    //支付宝支付
                                    aPayInfo = result.optJSONObject("data").optString("pay_info");
                                    AlipayHelp alipayHelp = new AlipayHelp(context, aPayInfo);
                                    alipayHelp.aliPay(new mInterFace.AliPayResult() {
                                        @Override
                                        public void AliResult(final Map<String, String> res) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A resultStatus of "9000" counts as success; any
                                                    // other status shows the failure toast.
                                                    String resultInfo = res.get("resultStatus");
                                                    if (resultInfo.equals("9000")) {
                                                        showToast("支付成功");
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismiss();
                                                                // The notice carries action update_page and the page
                                                                // id, and is passed to Watched so that the purchase
                                                                // page can refresh.
                                                                JSONObject intentObj = new JSONObject();
                                                                try {
                                                                    intentObj.put("action", "update_page");
                                                                    intentObj.put("page", "com.evvinex.youyouwork.buy_vip.succeed");
                                                                    intentObj.put("data", "");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                //通知刷新购买vip页面
                                                                Watched.OveryWatchData(intentObj);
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
                                case 3:
                                    //微信支付
                                    wechatpayInfo = result.optJSONObject("data").optJSONObject("pay_info");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareDispose share = new ShareDispose();
                                            // The app id is registered with WeChat before the
                                            // payment call is made.
                                            share.regToWx(context, LTYApplication.WxAppId);
                                            share.payForWechat(wechatpayInfo);
                                        }
                                    });
                                    break;

                                default:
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
     * Posts the toast to the UI thread, so it can be called from the network callbacks as well as
     * from click handlers.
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
