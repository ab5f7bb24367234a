/*
 * Lets the user withdraw wallet money to an Alipay account. On creation it loads the balance from
 * GetMemberWallet and shows it. The withdraw button starts a chain driven through the handler:
 * cash1 fetches a sign string from GetAlipayLoginSign, ALI_LOGIN passes it to AlipayHelp for
 * authorization, and a successful authorization triggers CASH_3. cash2 then sends the amount and
 * the returned auth_code to EncashWallet, after which INIT_DATA reloads the balance. Each request
 * is a JSON object of token, device id and extra fields, DES-encrypted with the shared key.
 * Closing the page tells the wallet manager page through Watched to refresh.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.alipay.AlipayHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityWalletCash extends Activity implements mInterFace.AppOverWatch {
    private Context context;
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    /**
     * Handler codes for the withdrawal chain. ALI_LOGIN starts Alipay authorization, CASH_3
     * submits the withdrawal and INIT_DATA reloads the balance.
     */
    private final int ALI_LOGIN = 2;
    private final int CASH_3 = 3;
    private final int INIT_DATA = 4;
    //关闭当前页面
    private LinearLayout close_this_page;

    private TextView can_cash_amount;
    private EditText cash_amount_edit;
    private Button all_cash_amount;
    private Button delete_cash_amount;
    private Button cash_btn;
    /**
     * Holds user_id, money and state from the last successful GetMemberWallet response. It stays
     * empty until then, so code that reads money checks for null first.
     */
    private HashMap<String, String> walletData = new HashMap<>();
    /**
     * The result map AlipayHelp returns. cash2 reads its result entry.
     */
    private Map<String, String> aliResult=new HashMap<>();
    /**
     * Sign string from GetAlipayLoginSign. cash1's callback stores it and the ALI_LOGIN handler
     * reads it.
     */
    private String aliAuthStr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wallet_cash);
        // InitData runs before FindId. Its UPDATE_PAGE is processed only after onCreate returns,
        // and by then the views are bound.
        InitData();
        FindId();
    }

    private void FindId() {
        can_cash_amount = (TextView) findViewById(R.id.can_cash_amount);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        cash_btn = findViewById(R.id.cash_btn);
        all_cash_amount = findViewById(R.id.all_cash_amount);
        delete_cash_amount = findViewById(R.id.delete_cash_amount);
        cash_amount_edit = findViewById(R.id.cash_amount_edit);
        cash_amount_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps the entered amount to the loaded balance. With money 120.50, typing 200
                // replaces the text with 120.50, and text that does not parse as a number is also
                // replaced with the balance. No clamping happens until the wallet has loaded.
                if (s.length()>0 && walletData.get("money")!=null){
                    try {
                        double lengthVal=Double.valueOf(s.toString());
                        if(lengthVal>Double.valueOf(walletData.get("money").toString())){
                            // setText re-enters this watcher. The new value equals the balance and
                            // is not greater, so the recursion stops after one pass.
                            cash_amount_edit.setText(""+walletData.get("money").toString());
                        }
                    } catch (Exception e) {
                        cash_amount_edit.setText(""+walletData.get("money").toString());
                    }
                }
                // Keeps the cursor at the end after any replacement.
                cash_amount_edit.setSelection(cash_amount_edit.getText().toString().trim().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        onListener();
    }

    private void onListener() {
        cash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here, because the watcher has already clamped the
                // amount to the balance.
                if(cash_amount_edit.getText().toString().trim().length()==0){
                    handler.sendMessage(ToastHelp.GetHandlerMsg("请先输入提现金额",SHOW_TOAST));
                    return;
                }
                cash1();
            }
        });
        all_cash_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the balance has loaded.
                if (walletData.get("money") == null) return;
                cash_amount_edit.setText(""+walletData.get("money").toString());
            }
        });
        delete_cash_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cash_amount_edit.setText("");
            }
        });
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * First step of a withdrawal: asks the server for the sign string that Alipay authorization
     * needs. It only stores the string and posts ALI_LOGIN; the authorization itself starts in the
     * handler.
     */
    private void cash1() {
        try {
            String enCodeData="";

            try {

                JSONObject json = new JSONObject();

                json.put("token",LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id());

                String str = json.toString();
                enCodeData = DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpDispose hp = new HttpDispose();
            hp.yyHttpPost(context, true,LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetAlipayLoginSign", enCodeData, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject returnData) {
                    Log.e("", ""+returnData.toString());
                    if (returnData.optString("state").equals("true")) {
                        aliAuthStr=""+returnData.optString("data");
                        handler.sendEmptyMessage(ALI_LOGIN);
                    }else{
                        handler.sendMessage(ToastHelp.GetHandlerMsg("获取失败："+returnData.optString("message"),SHOW_TOAST));
                    }
                }
                @Override
                public void httpProgress(int bytesWritten) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void cash2() {
        String[] infoStr=aliResult.get("result").toString().split("&");
        String[] resultVal=new String[aliResult.get("result").toString().split("&").length];
        String[] info=aliResult.get("result").toString().split("&");
        // Stays empty if the result has no auth_code segment, and the empty value is still sent.
        String auth_code="";
        //从授权结果中取出auth_code
        for(int i=0;i<info.length;i++){
            if(info[i].startsWith("auth_code=")){
                auth_code=info[i].replace("auth_code=","");
            }
        }
        try {
            String enCodeData="";

            try {

                JSONObject json = new JSONObject();

                // The amount is sent as the trimmed text of the input field, which the watcher has
                // kept at or below the balance.
                json.put("token",LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("money",""+cash_amount_edit.getText().toString().trim())
                        .put("auth_code",""+auth_code)
                        .toString();

                String str = json.toString();
                enCodeData = DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpDispose hp = new HttpDispose();
            hp.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "EncashWallet", enCodeData, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject returnData) {
                    if (returnData.optString("state").equals("true")) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("提现已完成，提现金额已经支付到您的支付宝账号！",SHOW_TOAST));
                        // On success the balance is reloaded through the handler, and the
                        // UPDATE_PAGE that follows clears the input field.
                        handler.sendEmptyMessage(INIT_DATA);
                    }else{
                        handler.sendMessage(ToastHelp.GetHandlerMsg("获取失败："+returnData.optString("message"),SHOW_TOAST));
                    }
                }
                @Override
                public void httpProgress(int bytesWritten) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the wallet balance. It is called from onCreate and again after each successful
     * withdrawal through INIT_DATA.
     */
    private void InitData() {
        try {
            String enCodeData="";

            try {

                JSONObject json = new JSONObject();

                json.put("token",LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .toString();

                String str = json.toString();
                enCodeData = DESHelp.enCodeECB(LTYApplication.bDes_Key, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpDispose hp = new HttpDispose();
            hp.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMemberWallet", enCodeData, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject returnData) {
                    if (returnData.optString("state").equals("true")) {
                        // A new map replaces the old one, so keys from an earlier response do not
                        // carry over.
                        walletData=new HashMap<>();
                        walletData.put("user_id",returnData.optJSONObject("data").optString("user_id"));
                        walletData.put("money",returnData.optJSONObject("data").optString("money"));
                        walletData.put("state",returnData.optJSONObject("data").optString("state"));
                    }else{
                        handler.sendMessage(ToastHelp.GetHandlerMsg("获取失败："+returnData.optString("message"),SHOW_TOAST));
                    }
                    // Posted on both branches. After a failure the view shows whatever balance was
                    // loaded before, and the input is cleared either way.
                    handler.sendEmptyMessage(UPDATE_PAGE);
                }
                @Override
                public void httpProgress(int bytesWritten) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every step of the withdrawal chain and every view update on the thread that built the
     * activity. Network and Alipay callbacks only post codes here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:
                    try {
                        // Resets the amount field whenever the balance is shown, so a finished
                        // withdrawal leaves it empty.
                        can_cash_amount.setText(""+walletData.get("money").toString());
                        cash_amount_edit.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ALI_LOGIN:
                    try {
                        AlipayHelp ap=new AlipayHelp(context,aliAuthStr);
                        ap.aliLogin(new mInterFace.AliPayResult(){
                            @Override
                            public void AliResult(Map<String, String> mapResult) {
                                aliResult=mapResult;
                                // Only a resultStatus of exactly 9000 continues to the withdrawal.
                                // Any other status shows the memo from the result as a toast.
                                if(mapResult.get("resultStatus").equals("9000")){
                                    handler.sendMessage(ToastHelp.GetHandlerMsg("授权成功："+"正在为您提现到支付宝账户",SHOW_TOAST));
                                    // The withdrawal is posted as CASH_3 instead of being called
                                    // here, so cash2 runs through the handler's queue.
                                    handler.sendEmptyMessage(CASH_3);
                                }else{
                                    handler.sendMessage(ToastHelp.GetHandlerMsg("授权失败:"+mapResult.get("memo"),SHOW_TOAST));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CASH_3:
                    try {
                        cash2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case INIT_DATA:
                    try {
                        InitData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST:
                    try {
                        Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any call to finish, from the close button or the back key, first tells the wallet manager
     * page through Watched to refresh.
     */
    @Override
    public void finish() {
        Watched.updataPage("ActivityWalletManager");
        super.finish();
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

    @Override
    public void quit_app() {

    }
}
