/*
 * Shows the user's card page. It posts to GetMineCardInfo, copies the reply fields into
 * businessData and sends UPDATE_PAGE to handler, which fills the views, draws a QR code from the
 * saved recommend code and loads the avatar. onCreate binds the views and listeners first, then
 * starts the request, then registers with watched. A share choice stores its channel in shareTo,
 * and the share-enter action later sends that channel to UploadShareLog through sendToShare. A
 * popup menu opens the main or message screen and closes this one.
 */
package com.evvinex.youyouwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.dialogdispose.ShareDialog;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.QRCodeUtil;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.windowpopup.ITWindowPopupToChooseBar;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessCardActivity extends Activity implements mInterFace.AppOverWatch {

    /**
     * Message codes for handler: SHOW_TOAST carries text to show, and UPDATE_PAGE redraws every
     * field from businessData.
     */
    private final int SHOW_TOAST = 1;
    private final int UPDATE_PAGE = 2;

    private TextView title_money;
    private TextView title_tv;
    private TextView recommend_count;
    private TextView share_count;
    private TextView login_count;

    private LinearLayout close_this_page;
    private LinearLayout check_detail;

    /**
     * Written only in the GetMineCardInfo callback and read only by the UPDATE_PAGE branch; the
     * keys are the response field names.
     */
    private HashMap<String,String> businessData = new HashMap<>();
    private Button more_btn;
    private Button btn_01;
    private Button btn_02;
    private Button close_datail;

    private TextView auth_tv;
    private TextView user_recommendcode;
    private TextView user_gender;
    private TextView user_name;
    private TextView content_tv1;
    private TextView content_tv2;
    private TextView detail_tv;

    private ImageView auth_img;
    private ImageView user_qrcode;
    private ImageView user_face;

    private Context context;
    /**
     * Built on the first tap of more_btn and reused afterwards, so later taps only toggle it.
     */
    private ITWindowPopupToChooseBar popupWindow = null;
    private ShareDialog sharedialog;
    /**
     * Channel code set by the share dialog, 1 for friends and 2 for moments. It stays empty until
     * a choice is made, and sendToShare sends whatever it holds.
     */
    private String shareTo = "";

    /**
     * The registration made in onCreate is removed in onDestroy.
     */
    private final Watched watched = new Watched();

    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }
    //*************监测该类的动作*****************************************************************
    @Override
    public void update_page(String action) {
        // Only this action string triggers the share log and every other action is ignored; a null
        // action would throw here.
        if (action.equals("share.app.enter.")){
            sendToShare();
        }
    }

    @Override
    public void quit_app() {
    }

    @Override
    public void receiverMsg(String m) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.main_color_blue,false);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_businesscard);//加载UI
        // Views must be bound before initData and the listeners, so the handler and click code
        // never see null fields; FindId also installs the listeners.
        FindId();
        initData();
        watched.addOverWatch(this);
    }

    private void FindId(){
        close_this_page = (LinearLayout)findViewById(R.id.close_this_page);
        check_detail = (LinearLayout)findViewById(R.id.check_detail);

        more_btn = (Button)findViewById(R.id.more_btn);
        btn_01 = (Button)findViewById(R.id.btn_01);
        btn_02 = (Button)findViewById(R.id.btn_02);

        close_datail = (Button)findViewById(R.id.close_datail);

        title_money = (TextView)findViewById(R.id.title_money);
        title_tv = (TextView)findViewById(R.id.title_tv);
        recommend_count = (TextView)findViewById(R.id.recommend_count);
        share_count = (TextView)findViewById(R.id.share_count);
        login_count = (TextView)findViewById(R.id.login_count);
        auth_tv = (TextView)findViewById(R.id.auth_tv);
        user_recommendcode = (TextView)findViewById(R.id.user_recommendcode);
        user_gender = (TextView)findViewById(R.id.user_gender);
        user_name = (TextView)findViewById(R.id.user_name);
        content_tv1 = (TextView)findViewById(R.id.content_tv1);
        content_tv2 = (TextView)findViewById(R.id.content_tv2);
        detail_tv = (TextView)findViewById(R.id.detail_tv);
        auth_img = (ImageView)findViewById(R.id.auth_img);
        user_qrcode = (ImageView)findViewById(R.id.user_qrcode);
        user_face = (ImageView)findViewById(R.id.user_face);

        // The detail panel starts hidden and is shown only by btn_01.
        check_detail.setVisibility(View.GONE);
        onListener();
    }

    private void initData(){
        String body = "";
        try {
            // The body is JSON with the token and device id, then passed through DESHelp.enCodeECB
            // with the shared key. If either step throws, the exception is only printed and the
            // post below still runs with the last value of body.
            body = new JSONObject()
                    .put("token",LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .toString();
            body = DESHelp.enCodeECB(LTYApplication.bDes_Key,body);
        }catch (Exception e){
            e.printStackTrace();
        }
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMineCardInfo",
                body, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject jsonObject) {
                        // State is compared as the string true; any other value, including a
                        // missing one, takes the toast path.
                        if (jsonObject.optString("state").equals("true")){
                            JSONObject param = jsonObject.optJSONObject("data");
                            // Fields come from two sub-objects: base_info holds identity and
                            // counters, and health_check holds the title, money and text blocks.
                            // optString yields an empty string for a missing key.
                            businessData.put("user_id",param.optJSONObject("base_info").optString("user_id"));//对应api中基础信息
                            businessData.put("real_name",param.optJSONObject("base_info").optString("real_name"));
                            // The avatar is turned into a full URL here and passed through
                            // getHttpUrl again when it is drawn.
                            businessData.put("avatar",DataHelp.getHttpUrl(param.optJSONObject("base_info").optString("avatar")));
                            businessData.put("sex",param.optJSONObject("base_info").optString("sex"));
                            businessData.put("id_card_auth",param.optJSONObject("base_info").optString("id_card_auth"));
                            businessData.put("login_count",param.optJSONObject("base_info").optString("login_count"));
                            businessData.put("share_count",param.optJSONObject("base_info").optString("share_count"));
                            businessData.put("share_reg_count",param.optJSONObject("base_info").optString("share_reg_count"));
                            businessData.put("title",param.optJSONObject("health_check").optString("title"));
                            businessData.put("money",param.optJSONObject("health_check").optString("money"));
                            businessData.put("remark",param.optJSONObject("health_check").optString("remark"));
                            businessData.put("desc",param.optJSONObject("health_check").optString("desc"));
                            businessData.put("detail",param.optJSONObject("health_check").optString("detail"));
                        }else {
                            handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"),SHOW_TOAST));
                        }
                        // Sent on both success and failure, so the page is always redrawn. After a
                        // failure businessData holds only earlier entries, and absent keys appear
                        // as the text null through string concatenation.
                        handler.sendEmptyMessage(UPDATE_PAGE);
                    }

                    @Override
                    public void httpProgress(int i) {

                    }
                });

    }

    @SuppressLint("SetTextI18n")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_TOAST:
                    try{
                        // The throttle is shared through LTYApplication.ToastTime. With the last
                        // toast at 1000 ms, one at 2000 ms is dropped (gap 1000) and one at 2600
                        // ms is shown (gap 1600). A dropped toast does not move the timestamp.
                        if (System.currentTimeMillis() - LTYApplication.ToastTime > 1500) {
                            Toast.makeText(context, msg.getData().getString("data"), Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_PAGE:
                    try {
                        String gender = "男";
                        // Only the value 1 selects the female label; anything else, including a
                        // missing key, keeps the male default.
                        if ("1".equals(businessData.get("sex"))){
                            gender = "女";
                        }
                        // The recommend code comes from the saved login info rather than from the
                        // response, with null as the default before disposeNullData.
                        String recommendCode = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context,"User_Login_Info","recommend_code","null"));
                        String auth = "身份已认证";
                        // The authenticated icon is the default, and only an explicit 0 switches
                        // to the unauthenticated one.
                        auth_img.setBackgroundResource(R.mipmap.id_card_auth);
                        if ("0".equals(businessData.get("id_card_auth"))){
                            auth = "身份未认证";
                            auth_img.setBackgroundResource(R.mipmap.id_card_unauth);
                        }

                        title_money.setText(businessData.get("money")+"元");
                        title_tv.setText(businessData.get("title")+"");
                        recommend_count.setText(businessData.get("share_reg_count")+"次");
                        share_count.setText(businessData.get("share_count")+"次");
                        login_count.setText(businessData.get("login_count")+"次");
                        auth_tv.setText(auth);
                        user_recommendcode.setText(recommendCode);
                        user_gender.setText("性别: "+gender);
                        user_name.setText("姓名: "+businessData.get("real_name"));
                        content_tv1.setText(businessData.get("desc")+"");
                        content_tv2.setText(businessData.get("remark")+"");
                        // The same recommend code is placed in this QR link and in the shared link
                        // built in onListener.
                        String qrcodeStr = "http://download.example/DownLoadApp.aspx?recommend_code="+recommendCode;
                        // 300 is passed as the bitmap size.
                        Bitmap qrcode = QRCodeUtil.createQRCodeBitmap(qrcodeStr,300);
                        user_qrcode.setImageBitmap(qrcode);
                        String http_face = DataHelp.getHttpUrl(businessData.get("avatar"));
                        // URLs of five characters or fewer get the default face instead of a
                        // network load.
                        if (http_face.length() > 5){
                            // The local cache file name is the MD5 of the URL, so the same avatar
                            // URL always maps to the same file under savePathImg.
                            ImageLoader.setRoundImageView(http_face,user_face, LTYApplication.savePathImg+ DataDispose.getStringMD5(http_face),new SmartMemoryCache());
                        }else {
                            user_face.setBackgroundResource(R.mipmap.normal_face_man);
                        }
                        detail_tv.setText(businessData.get("detail")+"");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void onListener(){
        close_datail.setOnClickListener((v)->{
            check_detail.setVisibility(View.GONE);
        });

        // btn_02 is hidden here, so its share listener runs only once the button is shown again.
        btn_02.setVisibility(View.GONE);
        btn_02.setOnClickListener((v)->{
            // Read at click time, so it reflects the code saved at that moment.
            final String recommendCode = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context,"User_Login_Info","recommend_code","null"));

            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<Integer> imgList = new ArrayList<>();
            // Images and names are added in matching order. The dialog callback receives the
            // chosen name, which the switch below matches.
            imgList.add(R.mipmap.wechat_logo_share);
            imgList.add(R.mipmap.pyq_logo_share);
            nameList.add("微信好友");
            nameList.add("朋友圈");

            sharedialog = new ShareDialog(context);
            sharedialog.show();
            sharedialog.setDialogImg(imgList,nameList);
            sharedialog.setDialogOnClickListener((shareToWhere)->{
                ShareDispose myShareDispose = new ShareDispose();
                switch (shareToWhere){
                    case "微信好友":
                        // shareTo is set before sharing, so a later share-enter action reports
                        // this channel. The two branches differ only in shareTo and the final
                        // argument, 0 here and 1 for moments.
                        shareTo = "1";
                        myShareDispose.regToWx(context, LTYApplication.WxAppId);
                        myShareDispose.shareToWxUrl("http://download.example/DownLoadApp.aspx?recommend_code="+recommendCode, ImageDispose.BitmapCompressed(context,R.mipmap.ic_launcher),0);
                        break;
                    case "朋友圈":
                        shareTo = "2";
                        myShareDispose.regToWx(context,LTYApplication.WxAppId);
                        myShareDispose.shareToWxUrl("http://download.example/DownLoadApp.aspx?recommend_code="+recommendCode, ImageDispose.BitmapCompressed(context,R.mipmap.ic_launcher),1);
                        break;
                }
            });
        });

        btn_01.setOnClickListener((v)->{
            check_detail.setVisibility(View.VISIBLE);
        });

        check_detail.setOnClickListener((v)->{
            check_detail.setVisibility(View.GONE);
        });

        close_this_page.setOnClickListener((v)->{
            finish();
        });

        more_btn.setOnClickListener((v)->{
            ArrayList<HashMap<String,String>> buttonMoreDate = new ArrayList<>();
            HashMap<String,String> map1 = new HashMap<>();
            map1.put("img",R.mipmap.button_menu_first+"");
            map1.put("text","主页");
            HashMap<String,String> map2 = new HashMap<>();
            map2.put("img",R.mipmap.xiaoxi_sansantubiao+"");
            map2.put("text","消息");

            buttonMoreDate.add(map1);
            buttonMoreDate.add(map2);
            // The first tap only builds the popup; after that, taps alternate between dismiss and
            // show.
            if (popupWindow == null){
                popupWindow = new ITWindowPopupToChooseBar(context,v,buttonMoreDate,((index, item) -> {
                    // The index follows buttonMoreDate order: 0 opens MainActivity and 1 opens
                    // MessageActivity. Both then finish this page.
                    switch (index){
                        case 0:
                            try {
                                Intent intent = new Intent();
                                intent.setClass(context,MainActivity.class);
                                startActivity(intent);
                                // overridePendingTransition has to follow startActivity to apply
                                // to this switch.
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                Intent intent = new Intent();
                                intent.setClass(context,MessageActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                }));
            }else if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }else {
                popupWindow.showPopupWindow(v);
            }
        });

    }

    private void sendToShare(){
        String body = "";
        try {
            // Sends the same token and device id as initData, plus share_type 1 and the channel
            // held in shareTo.
            body = new JSONObject()
                    .put("token",LTYApplication.userToken)
                    .put("deviceid",LTYApplication.userData.getDevice_id())
                    .put("share_type","1")
                    .put("share_way",shareTo)
                    .toString();
            body = DESHelp.enCodeECB(LTYApplication.bDes_Key,body);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The reply is ignored; one upload is sent per share-enter action.
        new HttpDispose().yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "UploadShareLog",
                body, false, new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject jsonObject) {

                    }

                    @Override
                    public void httpProgress(int i) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Undoes the addOverWatch call from onCreate before the activity is torn down.
        watched.removeOverWatch(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page, and the event is still passed to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){//监听返回键
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
