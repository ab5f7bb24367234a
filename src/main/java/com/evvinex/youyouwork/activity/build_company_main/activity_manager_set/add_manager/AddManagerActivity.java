/*
 * Screen for adding a company manager after the other person confirms by phone. Typing an
 * 11-character phone number searches for the user and shows their avatar, name and phone. A dialog
 * then sends a verification code to that phone. The steps run in a fixed order. onSearchUser
 * stores add_user_phone and add_user_id. onGetVarifyCode stores code_id and starts the dialog
 * timer. onCheckVarifyCode, on success, requests the add at level 3. onAddBuildCompanyManager then
 * closes the dialog and the screen. Every request goes through the presenter, and every result
 * returns through a View callback that switches to the UI thread before touching views.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.add_manager;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.dialog_help.DialogSendVerfiyCode;
import com.evvinex.yoyolib.dialogdispose.ShareDialog;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.lib.help.SmartMemoryCache;
import com.evvinex.yoyolib.lib.view.SearchEdittext;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加管理员界面，需通过对方手机验证
 */
@ContentView(R.layout.activity_build_add_manager)
public class AddManagerActivity extends BaseActivity implements AddManagerContract.View {
    @ViewInject(R.id.close_this_page)
    private TextView close_this_page;

    /**
     * Assigned in initData and again through setPresenter, which the presenter's constructor calls
     * with the same instance.
     */
    AddManagerContract.Presenter presenter;

    //查找的结果显示
    @ViewInject(R.id.search_work_edit)
    private SearchEdittext search_work_edit;
    @ViewInject(R.id.search_result_lay)
    private LinearLayout search_result_lay;
    @ViewInject(R.id.user_avatar)
    private ImageView user_avatar;
    @ViewInject(R.id.phone)
    private TextView user_phone;
    @ViewInject(R.id.real_name)
    private TextView real_name;

    @ViewInject(R.id.btn_send_code)
    private Button btn_send_code;

    /**
     * Phone of the most recently found user; both the send-code and check-code requests use it, so
     * a new search changes whose phone they target.
     */
    String add_user_phone="";
    /**
     * User id of the most recently found user, sent as the new manager once the code check
     * succeeds.
     */
    private String add_user_id="";

    /**
     * Created anew on every send-code click; later callbacks call startTime and dismiss on the
     * instance created last.
     */
    DialogSendVerfiyCode send_code_dialog;
    /**
     * Id taken from the data field of the send-code reply; it is sent together with the typed code
     * when checking.
     */
    int code_id=0;
    String vrefiy_code="";


    @ViewInject(R.id.invite_lay)
    private LinearLayout invite_lay;
    @ViewInject(R.id.invite_btn)
    private Button invite_btn;


    private ShareDialog sharedialog;

    @Override
    protected void loadData() {

    }


    @Override
    protected void setListener() {
        //退出按钮
        close_this_page.setOnClickListener(view -> {
            finish();
        });

        //发送手机验证码
        btn_send_code.setOnClickListener(view -> {
            // The listener below dispatches on the label string the dialog reports, so these
            // strings must match the dialog's own button texts.
            send_code_dialog=new DialogSendVerfiyCode(activity);
            send_code_dialog.setContent("向对方手机进行验证","请发送验证码到对方手机进行验证。通过后即添加管理员！", "确认添加","放弃操作",new DialogUtils.OnEditListener() {
                @Override
                public void enter(String value) {
                    if(value.equals("发送验证码")){
                        // The code goes to the searched user's phone, not the current user's.
                        presenter.getVarifyCode(add_user_phone);
                    }
                    if(value.equals("确认添加")){
                        // The typed code is read from the dialog only when confirm is pressed.
                        vrefiy_code =send_code_dialog.getVerfiyCode();

                        // code_id is whatever the most recent successful send stored.
                        presenter.checkVarifyCode(add_user_phone, vrefiy_code,code_id);
                    }
                    if(value.equals("放弃操作")){
                        send_code_dialog.dismiss();
                    }
                }
            });
            send_code_dialog.show();
            // Outside touches do not dismiss the dialog.
            send_code_dialog.setCanceledOnTouchOutside(false);
        });

        invite_btn.setVisibility(View.GONE);
        invite_btn.setOnClickListener(view -> {
            // Icon and label lists are parallel, index for index; the label the user picks selects
            // the branch below.
            ArrayList<String> dialog_payType = new ArrayList<>();
            ArrayList<Integer> img_dialog_payType = new ArrayList<>();

            img_dialog_payType.add(R.mipmap.wechat_logo_share);
            img_dialog_payType.add(R.mipmap.pyq_logo_share);

            dialog_payType.add("微信好友");
            dialog_payType.add("朋友圈");

            sharedialog = new ShareDialog(context);
            sharedialog.show();
            sharedialog.setDialogImg(img_dialog_payType, dialog_payType);

            sharedialog.setDialogOnClickListener((String type) -> {
                // The share link carries the current user's stored recommend code, read from
                // User_Login_Info with "null" as the fallback before DataHelp.disposeNullData.
                String recommend_code= DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context,"User_Login_Info","recommend_code","null"));
                ShareDispose sharedispose=new ShareDispose();
                String shareurl="http://app.example/DownLoadApp.aspx?recommend_code="+recommend_code;

                // Both entries register with the same app id and share the same link and launcher
                // icon; they differ only in the last argument, 0 or 1.
                switch (type) {
                    case "微信好友":
                        sharedispose.regToWx(context, LTYApplication.WxAppId);
                        sharedispose.shareToWxUrl(shareurl, ImageDispose.BitmapCompressed(context,R.mipmap.ic_launcher),0);
                        break;
                    case "朋友圈":
                        sharedispose.regToWx(context, LTYApplication.WxAppId);
                        sharedispose.shareToWxUrl(shareurl, ImageDispose.BitmapCompressed(context,R.mipmap.ic_launcher), 1);
                        break;
                    default:
                        break;
                }
            });
        });

    }



    @Override
    protected void initView() {
        // Binds the @ViewInject fields of this activity; they stay null until this runs.
        x.view().inject(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter's initData creates its model, so this must run before any presenter
        // request.
        presenter=new AddManagerPresenter(this);
        presenter.initData(activity,savedInstanceState);

        // Both result areas start hidden; in this class only onSearchUser makes them visible.
        search_result_lay.setVisibility(View.GONE);
        invite_lay.setVisibility(View.GONE);

        search_work_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change goes through searchStr, which applies the length check.
                searchStr(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    @Override
    public void onSearchUser(boolean is_success,String message, JSONObject jsonObject) {
        // View changes are posted to the UI thread whichever thread the HTTP callback uses.
        activity.runOnUiThread(()->{
            // Each result first hides both areas, so an earlier match or invite prompt does not
            // stay next to a new result.
            invite_lay.setVisibility(View.GONE);
            search_result_lay.setVisibility(View.GONE);
            if(is_success){
                if(jsonObject.optString("state").equals("true")){
                    search_result_lay.setVisibility(View.VISIBLE);
                    //显示找到的搜索用户信息
                    String avatar_url=jsonObject.optJSONObject("data").optString("avatar");
                    int gender=jsonObject.optJSONObject("data").optInt("gender");
                    String name=jsonObject.optJSONObject("data").optString("name");
                    // These two values drive the later send, check and add steps; a later search
                    // replaces them.
                    add_user_phone=jsonObject.optJSONObject("data").optString("phone");
                    add_user_id=jsonObject.optJSONObject("data").optString("user_id");
                    // An avatar value longer than 5 characters is treated as an image path; a
                    // relative one gets the host prefixed, and the image is cached under
                    // savePathImg plus the MD5 of the full address.
                    if(avatar_url.length()>5){
                        if(!avatar_url.startsWith("http")){
                            avatar_url="http://app.example"+avatar_url;
                        }
                        ImageLoader.setRoundImageView(avatar_url,user_avatar,LTYApplication.savePathImg+ DataDispose.getStringMD5(avatar_url),new SmartMemoryCache());
                    }else {
                        // With no usable avatar, gender 0 picks the male default picture and any
                        // other value the female one.
                        if(gender==0){
                            user_avatar.setImageBitmap(((BitmapDrawable)activity.getResources().getDrawable(R.mipmap.default_worker_man)).getBitmap());
                        }else {
                            user_avatar.setImageBitmap(((BitmapDrawable)activity.getResources().getDrawable(R.mipmap.default_worker_woman)).getBitmap());
                        }
                    }

                    real_name.setText(name);
                    user_phone.setText(add_user_phone);
                }else {
                    showToast(jsonObject.optString("message"));
                }
            }else {
                // On failure jsonObject is null, so only message is used; the exact not-found text
                // from the server reveals invite_lay.
                showToast(message);
                if (message.equals("没有找到该用户。")) {
                    invite_lay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 发送验证码获取到结果
     * @param is_success
     * @param message
     * @param jsonObject
     */
    @Override
    public void onGetVarifyCode(boolean is_success, String message, JSONObject jsonObject) {
        activity.runOnUiThread(()->{
            if(is_success){
                showToast("验证码已发送到对方手机");
                // The stored id is needed later by checkVarifyCode; startTime runs on the dialog
                // from the last send-code click.
                code_id=jsonObject.optInt("data");
                //同时开始计时
                send_code_dialog.startTime();
            }else {
                showToast(message);
            }
        });
    }

    @Override
    public void onCheckVarifyCode(boolean is_success, String message, JSONObject jsonObject) {
        activity.runOnUiThread(()->{
            if(is_success){
                // Level 3 equals ManagerNormal in ManagerLevelState; add_user_id comes from the
                // last search.
                presenter.AddBuildCompanyManager(add_user_id,3);
            }else {
                showToast(message);
            }
        });
    }

    @Override
    public void onAddBuildCompanyManager(boolean is_success, String message, JSONObject jsonObject) {
        activity.runOnUiThread(()->{
            if(is_success){
                showToast("添加成功");
                // Closes the verification dialog before leaving the screen.
                send_code_dialog.dismiss();
                finish();
            }else {
                showToast(message);
            }
        });
    }

    @Override
    public void update_page(String json) {

    }

    @Override
    public void OveryWatchData(JSONObject jsonObject) {

    }


    @Override
    public void quit_app() {

    }

    @Override
    public void receiverMsg(String name) {

    }

    @Override
    public void setPresenter(AddManagerContract.Presenter persenter) {
        presenter=persenter;
    }


    private void searchStr(String key){
        // Only an exact length of 11 triggers a search. Typing the 11th character fires one
        // request and a 12th does not. Deleting back down to 11 fires again with the shortened
        // text.
        if(key.length()==11){
            presenter.searchUser(key);
        }
    }

}
