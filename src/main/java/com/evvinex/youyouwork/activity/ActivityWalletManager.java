/*
 * Shows the user's wallet balance and opens the cash-out, balance-detail and history screens.
 * onCreate registers the activity with a Watched instance, sends the encrypted "GetMemberWallet"
 * request and binds the views. The HTTP callback stores the response in walletData and posts
 * UPDATE_PAGE to the main-thread handler, which writes the amount. A call to update_page with this
 * class's simple name repeats the request, and onDestroy removes the registration made in
 * onCreate.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityWalletManager extends Activity implements mInterFace.AppOverWatch {
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;

    private Context context;
    private Button wallet_cash_btn;
    private TextView wallet_amount_tv;
    private LinearLayout wallet_history_detail,wallet_balance_detail,close_this_page;
    /**
     * Holds user_id, money and state from the latest successful response. It stays empty until
     * then, so an UPDATE_PAGE after a failed first load finds no "money".
     */
    private HashMap<String, String> walletData = new HashMap<>();

    /**
     * Observer hub that this activity joins in onCreate and leaves in onDestroy; those two calls
     * must stay paired.
     */
    private final Watched watcher = new Watched();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wallet_manage);
        // Registration happens before the first request, so update_page can trigger reloads from
        // then on.
        watcher.addOverWatch(this);
        InitData();
        FindId();
    }

    private void FindId() {
        wallet_cash_btn = (Button) findViewById(R.id.wallet_cash_btn);
        wallet_amount_tv = (TextView) findViewById(R.id.wallet_amount_tv);
        wallet_history_detail = (LinearLayout) findViewById(R.id.wallet_history_detail);
        wallet_balance_detail = (LinearLayout) findViewById(R.id.wallet_balance_detail);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        onListener();
    }

    /**
     * Each of the three rows or buttons opens its screen through an explicit intent, and an
     * exception from startActivity is only logged. close_this_page simply finishes.
     */
    private void onListener() {
        wallet_cash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityWalletCash.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        wallet_balance_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityWalletDetail.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        wallet_history_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityWalletHistory.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Queries the balance. The token and device id go into JSON, which is DES-ECB-encrypted with
     * the application key and posted as "GetMemberWallet". update_page calls this again, and each
     * successful call replaces walletData.
     */
    private void InitData() {
       //查询用户余额
        try {
            String postData="";
            try {
                JSONObject keysJson=new JSONObject();
                keysJson.put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id());
                postData=keysJson.toString();
                postData= DESHelp.enCodeECB(LTYApplication.bDes_Key, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMemberWallet", postData, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject jsonObject) {
                    // Only a "state" of "true" counts as success, and the new map then replaces
                    // the old one.
                    if (jsonObject.optString("state").equals("true")) {
                        walletData=new HashMap<>();
                        walletData.put("user_id", jsonObject.optJSONObject("data").optString("user_id"));
                        walletData.put("money", jsonObject.optJSONObject("data").optString("money"));
                        walletData.put("state", jsonObject.optJSONObject("data").optString("state"));
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("\u83b7\u53d6\u5931\u8d25\uff1a" + jsonObject.optString("message"), SHOW_TOAST));
                    }
                    // Posted after a failure too. The handler then either rewrites the previous
                    // amount or, with an empty map, hits a null that the catch absorbs, leaving
                    // the view unchanged.
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }
                @Override
                public void httpProgress(int schedule) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新界面
    Handler handler = new Handler() {
        // The handler is created during construction on the main thread, so its messages are
        // handled there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:{//更新界面显示
                    try {
                        // A missing "money" in a successful response becomes an empty string
                        // through optString, so only the suffix literal is shown.
                        wallet_amount_tv.setText(walletData.get("money").toString()+"\u5143");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case SHOW_TOAST:{//弹窗提示信息
                    try {
                        String toastData=msg.getData().getString("data");
                        Toast.makeText(context, toastData,Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity with the activity_in/activity_out transition, and
            // the event is still passed on to the superclass.
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OveryWatchData(JSONObject JSONObject) {

    }

    @Override
    public void update_page(String page_name) {
        // Reloads only when the page name exactly equals this class's simple name. Any other name
        // is ignored.
        if (page_name.equals("ActivityWalletManager")){
            InitData();
        }
    }

    @Override
    public void quit_app() {

    }
    @Override
    protected void onDestroy() {
        // Removes the registration made in onCreate before the superclass tears down.
        watcher.removeOverWatch(this);
        super.onDestroy();
    }

    @Override
    public void receiverMsg(String receiverMsg) {

    }
}
