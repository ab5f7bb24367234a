/*
 * Shows the details of one wallet transaction whose serial number arrives in the launching
 * intent's "trans_sn" extra. onCreate starts the encrypted request in InitData and then binds the
 * views in FindId, which hides all eight label/value rows. The HTTP callback copies the response
 * into listData and always posts UPDATE_PAGE to the main-thread handler, which rebuilds the rows
 * from that map. Type 1 fills seven rows and splits on whether the current user is the payer; type
 * 2 fills five rows. Server failures reach the user through SHOW_TOAST, and local exceptions are
 * only logged.
 */
package com.evvinex.youyouwork.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityWalletHistoryDetail extends Activity implements mInterFace.AppOverWatch {
    /**
     * Message codes for handler.handleMessage; only UPDATE_PAGE and SHOW_TOAST have a case there.
     */
    private final int UPDATE_PAGE = 1;
    private final int SHOW_TOAST = 159;
    private final int CLOSE_SWIP = 2;
    private Context context;
    /**
     * Eight rows, where index N pairs detail_line_layN with detail_title_tvN and
     * detail_content_tvN. All rows start hidden and are shown only by the type switch in handler.
     */
    private LinearLayout detail_line_lay0,detail_line_lay1,detail_line_lay2,detail_line_lay3,
            detail_line_lay4,detail_line_lay5,detail_line_lay6,detail_line_lay7,   close_this_page;
    private TextView detail_title_tv0,detail_title_tv1,detail_title_tv2,detail_title_tv3,detail_title_tv4,
            detail_title_tv5,detail_title_tv6,detail_title_tv7,
            detail_content_tv0,detail_content_tv1,detail_content_tv2,detail_content_tv3,detail_content_tv4,
            detail_content_tv5,detail_content_tv6,detail_content_tv7;
    /**
     * Values from the latest successful response, typed Object because "obj" holds a nested
     * JSONObject while the other entries are strings. The map is replaced whole on success and
     * left as it is on failure, so a failed first load leaves it empty.
     */
    private HashMap<String, Object> listData=new HashMap<>();
    /**
     * Serial number of the transaction to show, sent to the server under "trans_sn".
     */
    private String trans_sn="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wallet_history_detail);
        // The launching intent must carry extras with a "trans_sn" string, because getExtras() is
        // dereferenced directly.
        trans_sn=getIntent().getExtras().getString("trans_sn");
        // The request starts before FindId binds the views. This works because the response only
        // touches views inside handler, which runs on the main thread and so cannot run until
        // onCreate returns.
        InitData();
        FindId();
    }

    private void FindId() {
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        detail_line_lay0 = (LinearLayout) findViewById(R.id.detail_line_lay0);
        detail_line_lay1 = (LinearLayout) findViewById(R.id.detail_line_lay1);
        detail_line_lay2 = (LinearLayout) findViewById(R.id.detail_line_lay2);
        detail_line_lay3 = (LinearLayout) findViewById(R.id.detail_line_lay3);
        detail_line_lay4 = (LinearLayout) findViewById(R.id.detail_line_lay4);
        detail_line_lay5 = (LinearLayout) findViewById(R.id.detail_line_lay5);
        detail_line_lay6 = (LinearLayout) findViewById(R.id.detail_line_lay6);
        detail_line_lay7 = (LinearLayout) findViewById(R.id.detail_line_lay7);

        detail_title_tv0 = (TextView) findViewById(R.id.detail_title_tv0);
        detail_title_tv1 = (TextView) findViewById(R.id.detail_title_tv1);
        detail_title_tv2 = (TextView) findViewById(R.id.detail_title_tv2);
        detail_title_tv3 = (TextView) findViewById(R.id.detail_title_tv3);
        detail_title_tv4 = (TextView) findViewById(R.id.detail_title_tv4);
        detail_title_tv5 = (TextView) findViewById(R.id.detail_title_tv5);
        detail_title_tv6 = (TextView) findViewById(R.id.detail_title_tv6);
        detail_title_tv7 = (TextView) findViewById(R.id.detail_title_tv7);

        detail_content_tv0 = (TextView) findViewById(R.id.detail_content_tv0);
        detail_content_tv1 = (TextView) findViewById(R.id.detail_content_tv1);
        detail_content_tv2 = (TextView) findViewById(R.id.detail_content_tv2);
        detail_content_tv3 = (TextView) findViewById(R.id.detail_content_tv3);
        detail_content_tv4 = (TextView) findViewById(R.id.detail_content_tv4);
        detail_content_tv5 = (TextView) findViewById(R.id.detail_content_tv5);
        detail_content_tv6 = (TextView) findViewById(R.id.detail_content_tv6);
        detail_content_tv7 = (TextView) findViewById(R.id.detail_content_tv7);

        // Rows stay hidden until a response is applied, so no empty rows show while the request is
        // pending.
        detail_line_lay0.setVisibility(View.GONE);
        detail_line_lay1.setVisibility(View.GONE);
        detail_line_lay2.setVisibility(View.GONE);
        detail_line_lay3.setVisibility(View.GONE);
        detail_line_lay4.setVisibility(View.GONE);
        detail_line_lay5.setVisibility(View.GONE);
        detail_line_lay6.setVisibility(View.GONE);
        detail_line_lay7.setVisibility(View.GONE);

        onListener();
    }

    private void onListener() {
        close_this_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches one transaction. The token, device id and trans_sn go into a JSON object, which
     * DESHelp.enCodeECB encrypts with the application key. The result is posted as the
     * "GetMemberWalletTransInfo" action to ipAdd_Main.
     */
    private void InitData() {
        try {
            String postData="";
            try {
                JSONObject keysJson=new JSONObject();
                keysJson.put("token", LTYApplication.userToken)
                        .put("deviceid", LTYApplication.userData.getDevice_id())
                        .put("trans_sn", trans_sn);
                postData=keysJson.toString();
                postData= DESHelp.enCodeECB(LTYApplication.bDes_Key, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMemberWalletTransInfo", postData, false, new HttpLib.httpInterface() {
                @Override
                public void httpReturn(JSONObject jsonObject) {
                    // Writes the raw response to the log under an empty tag.
                    Log.e("","" +jsonObject.toString());
                    // Success means "state" holds the string "true". Any other value, including a
                    // missing field, takes the toast branch.
                    if (jsonObject.optString("state").equals("true")) {
                        // A fresh map replaces the old one, so no field from an earlier response
                        // survives. Scalar fields come from the nested "data" object through
                        // optString, which yields an empty string instead of null for a missing
                        // key.
                        listData=new HashMap<>();
                        listData.put("trans_id", jsonObject.optJSONObject("data").optString("trans_id"));
                        listData.put("trans_sn", jsonObject.optJSONObject("data").optString("trans_sn"));
                        listData.put("type", jsonObject.optJSONObject("data").optString("type"));
                        listData.put("from_user_id", jsonObject.optJSONObject("data").optString("from_user_id"));
                        listData.put("to_user_id", jsonObject.optJSONObject("data").optString("to_user_id"));
                        listData.put("to_user_id", jsonObject.optJSONObject("data").optString("to_user_id"));
                        listData.put("obj", jsonObject.optJSONObject("data").optJSONObject("obj"));
                    } else {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("\u83b7\u53d6\u5931\u8d25\uff1a" + jsonObject.optString("message"), SHOW_TOAST));
                    }
                    // Sent after a failure too. In that case the handler finds no "type" in the
                    // map and leaves every row hidden.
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
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // which is the main thread. View updates here therefore run on the UI thread, whatever
        // thread delivers the HTTP callback.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGE:{//更新界面显示
                    // Every row is hidden again first, so a redraw shows only the rows that the
                    // current type fills.
                    detail_line_lay0.setVisibility(View.GONE);
                    detail_line_lay1.setVisibility(View.GONE);
                    detail_line_lay2.setVisibility(View.GONE);
                    detail_line_lay3.setVisibility(View.GONE);
                    detail_line_lay4.setVisibility(View.GONE);
                    detail_line_lay5.setVisibility(View.GONE);
                    detail_line_lay6.setVisibility(View.GONE);
                    detail_line_lay7.setVisibility(View.GONE);
                    // The catch covers a missing or non-numeric "type" (a null toString or a
                    // NumberFormatException) and a missing "obj"; in each case the rows stay
                    // hidden. Example: after a failed request listData is empty, get("type")
                    // returns null, the exception is caught and all eight rows remain GONE. A type
                    // other than 1 or 2 matches no case and also leaves everything hidden.
                    try {
                        //type 1 酬劳支付或收入 2 余额提现
                        switch (Integer.valueOf(listData.get("type").toString())){
                            case 1:{
                                detail_line_lay0.setVisibility(View.VISIBLE);
                                detail_line_lay1.setVisibility(View.VISIBLE);
                                detail_line_lay2.setVisibility(View.VISIBLE);
                                detail_line_lay3.setVisibility(View.VISIBLE);
                                detail_line_lay4.setVisibility(View.VISIBLE);
                                detail_line_lay5.setVisibility(View.VISIBLE);
                                detail_line_lay6.setVisibility(View.VISIBLE);
                                // Payer check: if the transaction's from_user_id equals the
                                // logged-in user's id, the first branch runs; otherwise the user
                                // is treated as the receiver. The two branches differ only in the
                                // literal put on detail_title_tv0.
                                if (listData.get("from_user_id").toString().equals(LTYApplication.userData.getUser_ID())){//支出
                                    detail_title_tv0.setText("\u652f\u4ed8\u916c\u52b3");
                                    detail_content_tv0.setText(((JSONObject)listData.get("obj")).optString("money")+"\u5143");
                                    detail_title_tv1.setText("\u5de5\u4f5c\u540d\u79f0");
                                    detail_content_tv1.setText(((JSONObject)listData.get("obj")).optString("work_name"));
                                    detail_title_tv2.setText("\u5b8c\u5de5\u65f6\u95f4");
                                    detail_content_tv2.setText(((JSONObject)listData.get("obj")).optString("work_dt"));
                                    detail_title_tv3.setText("\u652f\u4ed8\u5bf9\u8c61");
                                    detail_content_tv3.setText(((JSONObject)listData.get("obj")).optString("user_name"));
                                    detail_title_tv4.setText("\u652f\u4ed8\u72b6\u6001");
                                    // A payment state of "1" shows one literal. Any other value,
                                    // including an empty string, shows the other.
                                    if (((JSONObject) listData.get("obj")).optString("state").equals("1")){
                                        detail_content_tv4.setText("\u6210\u529f");
                                    }else{
                                        detail_content_tv4.setText("\u5931\u8d25");
                                    }
                                    detail_title_tv5.setText("\u652f\u4ed8\u65f6\u95f4");
                                    detail_content_tv5.setText(((JSONObject)listData.get("obj")).optString("end_dt"));
                                    detail_title_tv6.setText("\u8ba2\u5355\u53f7\u7801");
                                    // Row 6 shows the serial number as returned in the response,
                                    // not the trans_sn value that was sent.
                                    detail_content_tv6.setText(listData.get("trans_sn").toString());
                                }else{//收入
                                    detail_title_tv0.setText("\u916c\u52b3\u6536\u5165");
                                    detail_content_tv0.setText(((JSONObject)listData.get("obj")).optString("money")+"\u5143");
                                    detail_title_tv1.setText("\u5de5\u4f5c\u540d\u79f0");
                                    detail_content_tv1.setText(((JSONObject)listData.get("obj")).optString("work_name"));
                                    detail_title_tv2.setText("\u5b8c\u5de5\u65f6\u95f4");
                                    detail_content_tv2.setText(((JSONObject)listData.get("obj")).optString("work_dt"));
                                    detail_title_tv3.setText("\u652f\u4ed8\u5bf9\u8c61");
                                    detail_content_tv3.setText(((JSONObject) listData.get("obj")).optString("user_name"));
                                    detail_title_tv4.setText("\u652f\u4ed8\u72b6\u6001");
                                    if (((JSONObject)listData.get("obj")).optString("state").equals("1")){
                                        detail_content_tv4.setText("\u6210\u529f");
                                    }else{
                                        detail_content_tv4.setText("\u5931\u8d25");
                                    }
                                    detail_title_tv5.setText("\u652f\u4ed8\u65f6\u95f4");
                                    detail_content_tv5.setText(((JSONObject) listData.get("obj")).optString("end_dt"));
                                    detail_title_tv6.setText("\u8ba2\u5355\u53f7\u7801");
                                    detail_content_tv6.setText(listData.get("trans_sn").toString());
                                }
                                break;
                            }
                            // Type 2 fills only rows 0 to 4, so rows 5 to 7 keep the GONE set by
                            // the reset above.
                            case 2:{
                                detail_line_lay0.setVisibility(View.VISIBLE);
                                detail_line_lay1.setVisibility(View.VISIBLE);
                                detail_line_lay2.setVisibility(View.VISIBLE);
                                detail_line_lay3.setVisibility(View.VISIBLE);
                                detail_line_lay4.setVisibility(View.VISIBLE);

                                detail_title_tv0.setText("\u4f59\u989d\u63d0\u73b0");
                                detail_content_tv0.setText(((JSONObject)listData.get("obj")).optString("money")+"\u5143");
                                detail_title_tv1.setText("\u7533\u8bf7\u65f6\u95f4");
                                detail_content_tv1.setText(((JSONObject)listData.get("obj")).optString("start_dt"));
                                detail_title_tv2.setText("\u5230\u8d26\u65f6\u95f4");
                                detail_content_tv2.setText(((JSONObject)listData.get("obj")).optString("end_dt"));
                                detail_title_tv3.setText("\u63d0\u73b0\u8d26\u6237");
                                // encash_type values "2" and "3" each have their own literal. Any
                                // other value leaves detail_content_tv3 with whatever text it held
                                // before.
                                if (((JSONObject)listData.get("obj")).optString("encash_type").equals("2")){
                                    detail_content_tv3.setText("\u652f\u4ed8\u5b9d\u63d0\u73b0");
                                }else if (((JSONObject)listData.get("obj")).optString("encash_type").equals("3")){
                                    detail_content_tv3.setText("\u5fae\u4fe1\u94b1\u5305\u63d0\u73b0");
                                }
                                detail_title_tv4.setText("\u8ba2\u5355\u53f7\u7801");
                                detail_content_tv4.setText(listData.get("trans_sn").toString());
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case SHOW_TOAST:{//弹窗提示信息
                    try {
                        // The text is read from the message bundle under the key "data", so
                        // messages built by ToastHelp.GetHandlerMsg must store it under that key.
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
        // The back key finishes the activity with the activity_in/activity_out transition, and the
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The mInterFace.AppOverWatch callbacks are empty here, and this class never registers itself
     * with a Watched instance.
     */
    @Override
    public void OveryWatchData(JSONObject JSONObject) {

    }

    @Override
    public void update_page(String page_name) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String receiverMsg) {

    }
}
