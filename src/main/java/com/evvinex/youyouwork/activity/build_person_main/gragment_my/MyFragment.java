/*
 * Shows the signed-in user's profile page: a panel chosen by verification state, the avatar, name,
 * address, gender, age and a list of work types, plus buttons that open other activities.
 * onCreateView builds a MyFragmentPresenter, which registers itself through setPresenter. It then
 * has the presenter create its model and requests user details. Each network answer comes back
 * through an onLoad… callback and is posted to the UI thread. A successful details answer also
 * triggers the work-type request. The invite button asks for the companies the user manages and
 * shows a chooser dialog.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_activity_center.ActCenterActivity;
import com.evvinex.youyouwork.activity.build_app_setting.ActivityBuildSetting;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_create_company.CreateCompanyActivity;
import com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity;
import com.evvinex.youyouwork.activity.build_person_intro.UserWorkTypeModel;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.activity.build_uitls.CheckAuthStatus;
import com.evvinex.youyouwork.activity.build_user_browse_history.UserBrowseHistoryActivity;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DialogUtils;
import com.evvinex.youyouwork.help.IDCardUtil;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogDefault;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.yoyolib.dialogdispose.ShareDialog;
import com.evvinex.yoyolib.imgdispose.ImageDispose;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;
import com.evvinex.yoyolib.sharedispose.ShareDispose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment extends Fragment implements mInterFace.AppOverWatch,MyFragmentContract.View{

    private View view;
    private Activity activity;
    private LinearLayout please_complete_info, invite_btn,activity_btn,browse_btn,setting_btn,share_btn;
    private RelativeLayout user_basic_info,user_avatar_lay;
    private Button my_intro_btn,complete_btn;
    private ImageView user_avatar,auth_status_img;
    private TextView real_name,address,gender,age,work_type;
    /**
     * Holds the most recently parsed details and is replaced on every successful load.
     */
    private UserDetailsModel userDetailsModel;

    /**
     * Rebuilt from scratch on each work-type answer, so repeated loads from onResume never add
     * duplicates.
     */
    private ArrayList<UserWorkTypeModel> userWorkTypeModels = new ArrayList<>();

    private Context context;
    private ShareDialog sharedialog;
    /**
     * Null until the MyFragmentPresenter constructor calls setPresenter, which happens at the
     * start of onCreateView.
     */
    private MyFragmentContract.Presenter presenter;
    /**
     * Kept as a field so that the selection callback, which is created before the dialog is
     * returned, can dismiss it.
     */
    YoYoDialogDefault companyChooseDialog;
    /**
     * Gate for the company-list request: it is cleared when a request starts and set again when
     * any answer arrives, success or failure, so repeated taps while a request is pending send
     * nothing.
     */
    private boolean canLoadCompany = true;

    public MyFragment() {
    }

    /**
     * The platform recreates fragments through the no-argument constructor, so activity and
     * context are also set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }


    /**
     * activity and context are set by this constructor and again in onAttach, and every click
     * handler and callback below dereferences activity.
     */
    public MyFragment(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The constructor result is not stored; the presenter reaches this fragment through
        // setPresenter, and initData must follow so the model exists before any load call.
        new MyFragmentPresenter(this);
        presenter.initData(context,savedInstanceState);
        // Inflated with no parent, so the layout root is not attached to container here and the
        // platform adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_build_person_my, null);
        findviewID();
        setClickListener();
        // onResume runs after this, so the first display sends the details request twice.
        presenter.loadUserDetails();
        return view;
    }

    //控件id关联
    private void findviewID() {
        //我的
        please_complete_info = (LinearLayout) view.findViewById(R.id.please_complete_info);
        user_basic_info = (RelativeLayout) view.findViewById(R.id.user_basic_info);

        browse_btn = (LinearLayout) view.findViewById(R.id.browse_btn);
        invite_btn = (LinearLayout) view.findViewById(R.id.invite_btn);
        activity_btn = (LinearLayout) view.findViewById(R.id.activity_btn);
        setting_btn = (LinearLayout) view.findViewById(R.id.setting_btn);
        share_btn = (LinearLayout) view.findViewById(R.id.share_btn);

        user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
        auth_status_img = (ImageView) view.findViewById(R.id.auth_status_img);
        real_name = (TextView) view.findViewById(R.id.real_name);
        address = (TextView) view.findViewById(R.id.address);
        gender = (TextView) view.findViewById(R.id.gender);
        age = (TextView) view.findViewById(R.id.age);
        work_type = (TextView) view.findViewById(R.id.work_type);
        my_intro_btn = (Button) view.findViewById(R.id.my_intro_btn);
        complete_btn = (Button) view.findViewById(R.id.complete_btn);
        user_avatar_lay = (RelativeLayout) view.findViewById(R.id.user_avatar_lay);

        // INVISIBLE keeps the space in the layout but shows neither panel until onLoadUserDetails
        // learns auth_state.
        please_complete_info.setVisibility(View.INVISIBLE);
        user_basic_info.setVisibility(View.INVISIBLE);
    }


    /**
     * 设置点击事件
     */
    private void setClickListener() {

        // The share row is hidden, so the listener below only fires if something makes the row
        // visible again.
        share_btn.setVisibility(View.GONE);
        share_btn.setOnClickListener(v -> {
            try {
                // Read from the "User_Login_Info" preferences with the string "null" as the
                // default when the key is missing.
                String recommend_code = DataHelp.disposeNullData(SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", "recommend_code", "null"));

                //分享
                ArrayList<String> name = new ArrayList<>();
                ArrayList<Integer> img = new ArrayList<>();
                img.add(R.mipmap.wechat_logo_share);
                img.add(R.mipmap.pyq_logo_share);

                name.add("微信好友");
                name.add("朋友圈");
                sharedialog = new ShareDialog(context);
                sharedialog.show();
                sharedialog.setDialogImg(img, name);
                // The dialog returns the label it was given, so the case strings below must match
                // the entries in name exactly. The two branches differ only in the last argument:
                // 0 for the first label and 1 for the second.
                sharedialog.setDialogOnClickListener(type -> {

                    ShareDispose sharedispose = new ShareDispose();
                    //将该app注册到微信
                    switch (type){
                        case "微信好友":
                            sharedispose.regToWx(context, LTYApplication.WxAppId);
                            sharedispose.shareToWxUrl("http://yoyo.example/DownLoadApp.aspx?recommend_code=" + recommend_code, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher),0);
                            break;
                        case "朋友圈":
                            sharedispose.regToWx(context, LTYApplication.WxAppId);
                            sharedispose.shareToWxUrl("http://yoyo.example/DownLoadApp.aspx?recommend_code=" + recommend_code, ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher),1);
                            break;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //个人简介按钮
        my_intro_btn.setOnClickListener(v -> {
            // The bundle is empty; PersonIntroActivity receives no extras from here.
            Intent intent = new Intent();
            intent.setClass(activity, PersonIntroActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });

        /**
         * 浏览历史
         */
        browse_btn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(activity, UserBrowseHistoryActivity.class);
            intent.putExtras(new Bundle());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });

        /**
         * 邀请加入公司
         */
        invite_btn.setOnClickListener(v -> {
            // Company management is offered only after CheckUserState reports true; when it
            // reports false nothing happens.
            CheckAuthStatus checkAuthStatus = new CheckAuthStatus();
            checkAuthStatus.CheckUserState(activity, isChecked -> {
                if(isChecked){
                    //可以进入
                    //检测到公司状态，去加载用户可以管理的公司列表
                    if(canLoadCompany){
                        // Cleared before the request so that a second tap during the request is
                        // ignored; onLoadUserManageCompany sets it back.
                        canLoadCompany = false;
                        presenter.loadUserManageCompany();
                    }
                }
            });
        });

        /**
         * 我的活动
         */
        activity_btn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(activity, ActCenterActivity.class);
            intent.putExtras(new Bundle());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });
        /**
         * app设置
         */
        setting_btn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(activity, ActivityBuildSetting.class);
            intent.putExtras(new Bundle());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });

        /**
         * 完善资料按钮
         */
        complete_btn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(activity, UserAuthActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });


    }

    /**
     * presenter to view设置
     *
     * @param presenter
     */
    @Override
    public void setPresenter(MyFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }



    /**
     * 从Presenter 返回用户信息
     * @param isSucceed
     * @param msg
     * @param jsonObject
     */
    @Override
    public void onLoadUserDetails(boolean isSucceed, String msg, JSONObject jsonObject) {
        // The model's callbacks may arrive off the main thread, so all view changes are posted to
        // the UI thread. On failure, jsonObject is null and only msg is used.
        activity.runOnUiThread(() -> {
            if(isSucceed){
                //成功
                if(jsonObject.optString("state").equals("true")){
                    // Started before parsing, so the work-type request is sent on every successful
                    // details load.
                    presenter.loadUserWorkType();
                    // auth_state picks which panels show. 0 shows only the "complete info" panel.
                    // 1 and 2 show info and avatar. 3 and 4 show info without the avatar.
                    userDetailsModel = new UserDetailsModel(jsonObject.optJSONObject("data"));
                    switch(userDetailsModel.auth_state){
                        case 0://未填写信息
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            please_complete_info.setVisibility(View.VISIBLE);
                            user_basic_info.setVisibility(View.GONE);
                            user_avatar_lay.setVisibility(View.GONE);
                            break;
                        case 1://审核中
                            auth_status_img.setBackgroundResource(R.mipmap.auth_wait);
                            please_complete_info.setVisibility(View.GONE);
                            user_basic_info.setVisibility(View.VISIBLE);
                            user_avatar_lay.setVisibility(View.VISIBLE);
                            break;
                        case 2://审核通过
                            auth_status_img.setBackgroundResource(R.mipmap.auth_succeed);
                            please_complete_info.setVisibility(View.GONE);
                            user_basic_info.setVisibility(View.VISIBLE);
                            user_avatar_lay.setVisibility(View.VISIBLE);
                            break;
                        case 3://审核未通过
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            please_complete_info.setVisibility(View.GONE);
                            user_basic_info.setVisibility(View.VISIBLE);
                            user_avatar_lay.setVisibility(View.GONE);
                            break;
                        case 4://重新认证
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            please_complete_info.setVisibility(View.GONE);
                            user_basic_info.setVisibility(View.VISIBLE);
                            user_avatar_lay.setVisibility(View.GONE);
                            break;
                        // An unknown state only changes the badge, so the panels keep whatever
                        // visibility they had before: INVISIBLE on the first load, or the previous
                        // state on a reload.
                        default:
                            auth_status_img.setBackgroundResource(R.mipmap.auth_no);
                            break;
                    }
                    // An avatar of 10 characters or fewer is treated as absent, and the previous
                    // image stays.
                    if(userDetailsModel.avatar.length() > 10){
                        String path = userDetailsModel.avatar;
                        // Relative paths from the server are made absolute by prefixing the
                        // service host.
                        if(!path.startsWith("http")){
                            path  = "http://yoyo.example" + path;
                        }
                        // The cache file name is the MD5 of the full URL, so the same avatar URL
                        // reuses the same file under savePathImg.
                        ImageLoader.setRoundImageView(path, user_avatar, LTYApplication.savePathImg + DataDispose.getStringMD5(path), null);
                    }
                    real_name.setText(userDetailsModel.real_name);
                    address.setText(userDetailsModel.address);
                    // Only 0 maps to 男; every other value, including unknown ones, shows 女.
                    gender.setText(userDetailsModel.gender == 0 ? "男" : "女");
                    // Age is derived from the ID-card number rather than a stored field, with 岁
                    // appended.
                    age.setText(IDCardUtil.IdNOToAge(userDetailsModel.idcard_no) + "岁");
                    // Placeholder text; initWorkType replaces it when a work-type answer is
                    // parsed.
                    work_type.setText("工种---");

                }
                else{
                    //返回错误
                    showToast(jsonObject.optString("message"));
                }

            }else {
                //获取错误
                showToast(""+msg);
            }
        });

    }

    /**
     * 返回用户的工种
     * @param isSucceed
     * @param msg
     * @param jsonObject
     */
    @Override
    public void onLoadUserWorkType(boolean isSucceed, String msg, JSONObject jsonObject) {
        activity.runOnUiThread(() -> {
            if(isSucceed){
                //成功
                if(jsonObject.optString("state").equals("true")){
                    // A new list replaces the old one rather than clearing it.
                    userWorkTypeModels = new ArrayList<>();
                    JSONArray jsonArr = jsonObject.optJSONArray("data");
                    // Each array element becomes one UserWorkTypeModel, in server order, and that
                    // order is the order shown on screen.
                    for(int i=0;i<jsonArr.length();i++){
                        JSONObject jsonObj = jsonArr.optJSONObject(i);
                        UserWorkTypeModel userWorkTypeModel = new UserWorkTypeModel(jsonObj);
                        userWorkTypeModels.add(userWorkTypeModel);
                    }
                    initWorkType();
                }
                else{
                    //返回错误
                    showToast("工种获取失败" + jsonObject.optString("message"));
                }

            }else {
                //获取错误
                showToast("工种获取失败" + msg);
            }
        });
    }

    @Override
    public void onLoadUserManageCompany(boolean isSucceed, String msg, JSONObject jsonObject) {
        // Reset before the UI post and on both outcomes, so the invite button works again after
        // any answer.
        canLoadCompany = true;
        activity.runOnUiThread(() -> {
            if(isSucceed){
                //成功
                if(jsonObject.optString("state").equals("true")){
                    // The lambda below keeps this list, so the choose flags set by key 2 persist
                    // until key 1 reads them within the same dialog.
                    ArrayList<UserManageCompany> userManageCompanies = new ArrayList<>();
                    JSONArray jsonArr = jsonObject.optJSONArray("data");
                    for(int i=0;i<jsonArr.length();i++){
                        JSONObject jsonObj = jsonArr.optJSONObject(i);
                        UserManageCompany userManageCompany = new UserManageCompany(jsonObj);
                        userManageCompanies.add(userManageCompany);
                    }
                    // The dialog reports actions through key. 0 means create a new company. 1
                    // means confirm the current selection. 2 means select the row whose index is
                    // in value.
                    companyChooseDialog = DialogUtils.showCompanyChoose(activity, userManageCompanies, (key, value) -> {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        switch(key){
                            case 0:
                                //创建新公司
                                intent.setClass(activity, CreateCompanyActivity.class);
                                // The bundle carries only an empty key and value; the target
                                // activities read nothing specific from it.
                                bundle.putString("", "");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                companyChooseDialog.dismiss();
                                break;
                            case 1:
                                //开始选择
                                for(int i=0;i<userManageCompanies.size();i++){
                                    // The first company with its choose flag set wins; key 2
                                    // ensures there is at most one.
                                    if(userManageCompanies.get(i).isChoose()){
                                        // The chosen id is stored in a static field on the
                                        // application for CompanyMainActivity to use, and the host
                                        // activity is then finished.
                                        LTYApplication.chooseCompanyId = userManageCompanies.get(i).company_id;
                                        companyChooseDialog.dismiss();
                                        intent.setClass(activity, CompanyMainActivity.class);
                                        bundle.putString("", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                                        activity.finish();
                                        return;
                                    }
                                }
                                // Reached only when nothing is selected; the dialog stays open so
                                // the user can pick a company.
                                showToast("您还没有选择任何公司");

                                break;
                            case 2:
                                //选择某一公司
                                for(int i=0;i<userManageCompanies.size();i++){
                                    // Clearing every flag first keeps the selection single. For
                                    // example, value "2" leaves only the third company chosen.
                                    userManageCompanies.get(i).setChoose(false);
                                }
                                userManageCompanies.get(Integer.parseInt(value)).setChoose(true);
                                break;
                        }
                    });
                }
                else{
                    //返回错误
                    showToast("获取可管理的公司失败" + jsonObject.optString("message"));
                }

            }else {
                //获取错误
                showToast("获取可管理的公司失败" + msg);
            }
        });
    }

    /**
     * 显示工种
     */
    public void initWorkType(){
        activity.runOnUiThread(() -> {
            // Cleared first because each model is appended to the current text. Types 电工 with 3
            // and 木工 with 5 give "[电工3年]  [木工5年]  ", and an empty list leaves the text empty.
            work_type.setText("");
            for(int i=0;i<userWorkTypeModels.size();i++){
                work_type.setText(work_type.getText().toString() + "[" + userWorkTypeModels.get(i).work_type_name + userWorkTypeModels.get(i).age + "年]" + "  ");
            }
        });
    }

    /**
     * 显示Toast
     * @param str
     */
    public void showToast(String str){
        // Posted to the UI thread so it can be called from network callbacks.
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        });
    }



    /**
     * These AppOverWatch callbacks do nothing in this fragment.
     */
    @Override
    public void OveryWatchData(JSONObject jsonData) {

    }

    @Override
    public void update_page(String type) {

    }

    @Override
    public void receiverMsg(String msg) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes made in the activities opened from this page show on
        // return.
        presenter.loadUserDetails();
        super.onResume();
    }
}
