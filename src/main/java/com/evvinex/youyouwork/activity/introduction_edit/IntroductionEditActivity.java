/*
 * Loads a user's resume introduction, lets the user edit it and saves it back, working through a
 * presenter that talks to the server. initData creates the presenter, which registers itself
 * through setPresenter. loadData and onResume ask it for the profile, and onLoadInduction fills
 * the form on the UI thread. Work types live in chooseResult, with at most five entries. Work
 * histories are one row per entry in work_history_list, rebuilt from the loaded model on each
 * load. The avatar goes through gallery pick, system crop and upload in onActivityResult. Saving
 * builds a JSON form for presenter.uploadInduction, and onUploadInduction then returns to
 * MyResumeActivity on success.
 */
package com.evvinex.youyouwork.activity.introduction_edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.EditSelfHistoryActivity;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.base.BaseActivity;
import com.evvinex.youyouwork.datamodle.WorkHistoryAddViewData;
import com.evvinex.youyouwork.help.ChooseWorkType;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ViewDispose;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.FileHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_introduction_edit)
public class IntroductionEditActivity extends BaseActivity implements IntroductionEditContract.View {
    @ViewInject(R.id.save_resume_edit)private TextView save_resume_edit;                //保存数据
    @ViewInject(R.id.loading_page)                                               //数据加载画面
    private LinearLayout loading_page;
    @ViewInject(R.id.data_loading)                                           //状态文字
    private TextView data_loading;
    @ViewInject(R.id.close_this_page)                                        //退出
    private LinearLayout close_this_page;
    @ViewInject(R.id.name_lay)                                        //姓名
    private LinearLayout name_lay;
    @ViewInject(R.id.idcard_lay)                                        //身份证
    private LinearLayout idcard_lay;
    @ViewInject(R.id.auth_no)                                        //未实名认证提示
    private LinearLayout auth_no;
    @ViewInject(R.id.edit_user_face)                                    //头像
    private ImageView edit_user_face;
    @ViewInject(R.id.choose_type_lay)                                  //选择工种布局
    private LinearLayout choose_type_lay;
    @ViewInject(R.id.edit_face_progress)                                //头像上传进度提示
    private TextView edit_face_progress;
    @ViewInject(R.id.choose_work_type)                                 //工种
    private ItAutoLinearlayout choose_work_type;
    @ViewInject(R.id.choose_work_type_hint)                           //请选择工种
    private TextView choose_work_type_hint;
    @ViewInject(R.id.edit_user_qq)                                     //QQ
    private EditText edit_user_qq;
    @ViewInject(R.id.edit_user_email)                                  //邮箱
    private EditText edit_user_email;
    @ViewInject(R.id.edit_work_age)                                   //工龄
    private EditText edit_work_age;
    @ViewInject(R.id.work_age_lay)                                        //工龄布局
    private LinearLayout work_age_lay;
    @ViewInject(R.id.edit_user_will)                                        //愿意从事哪些工作
    private EditText edit_user_will;
    @ViewInject(R.id.edit_user_intro)                                  //个人介绍
    private EditText edit_user_intro;
    @ViewInject(R.id.new_history_lay)                                        //添加工作经历
    private LinearLayout new_history_lay;
    @ViewInject(R.id.new_history_btn)                                        //新建一条工作经历
    private Button new_history_btn;
    @ViewInject(R.id.edit_real_name)                                 //姓名
    private TextView edit_real_name;
    @ViewInject(R.id.edit_id_card_ico)                               //身份证号编辑图标
    private TextView idCard_edit_ico;
    @ViewInject(R.id.edit_id_card)                                 //身份证号
    private TextView edit_id_card;
    @ViewInject(R.id.edit_user_phone)                               //手机号
    private TextView edit_user_phone;
    @ViewInject(R.id.auth_btn)                                        //实名认证按钮
    private Button auth_btn;
    @ViewInject(R.id.edit_name_ico)                                        //姓名编辑图标
    private ImageView name_edit_ico;
    @ViewInject(R.id.main_page)                                        //主页面
    private LinearLayout main_page;
    @ViewInject(R.id.myScrollView)                                        //数据显示画面
    private ScrollView myScrollView;
    /**
     * Null until the presenter constructor in initData calls setPresenter, so nothing may use it
     * before initData runs.
     */
    IntroductionEditContract.Presenter presenter;
    /**
     * The three request codes tell apart the flows handled in onActivityResult: the work-history
     * editor, the gallery pick and the crop.
     */
    private final int EU_REQUEST_CODE = 666;
    private final int REQUEST_PHOTO = 23;  //选取图片
    private final int REQUEST_CLIP = 24;  //剪切图片
    /**
     * Set when the work-history editor returns result 888. The next onLoadInduction then rebuilds
     * only the history rows and leaves the other fields with whatever the user has typed.
     */
    private boolean isEditUndergo = false;
    /**
     * onActivityResult runs before onResume when a launched screen returns, so this flag lets
     * onResume skip its full reload exactly once.
     */
    private boolean isBackFromResult = false;

    /**
     * Set when the crop is launched and read again when the crop result and the upload reply
     * arrive. It points to one fixed file name, so each crop overwrites the last.
     */
    private Uri uriTempFile = null;
    /**
     * Index i matches index i of IntroductionInfo.getWorkExper(). The list is replaced on every
     * load, so its size always equals the loaded history count.
     */
    private ArrayList<WorkHistoryAddViewData> work_history_list = new ArrayList<>();        //生成的工作经历列表
    private IntroductionInfoModel IntroductionInfo;

    /**
     * Each entry must parse as an int, because updateEditData converts them with Integer.valueOf
     * before sending.
     */
    ArrayList<String> chooseResult = new ArrayList<>();  //自己选择的工种
    private DialogDoubleBtn dialog;

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarColor(activity);
        // Must come first; every view field used below is filled by this injection.
        x.view().inject(activity);
        // The form stays hidden behind the loading page until the first successful onLoadInduction
        // swaps them.
        myScrollView.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);           //数据加载画面
        // Name, phone and ID card are display-only here and are never sent by updateEditData.
        edit_real_name.setEnabled(false);
        edit_user_phone.setEnabled(false);
        edit_id_card.setEnabled(false);
        auth_no.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // the presenter registers itself through setPresenter
        new IntroductionEditPresenter(this);
        // Safe to call only because the constructor above has already stored the presenter through
        // setPresenter.
        presenter.initData(activity, savedInstanceState);
    }

    @Override
    protected void loadData() {
        presenter.loadInduction();
    }

    @Override
    public void setPresenter(IntroductionEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the avatar picker, the crop or a work history the page keeps what is being
        // edited; a work history reloads the list on its own in onActivityResult.
        if (!isBackFromResult) {
            presenter.loadInduction();
        }
        // Cleared on every resume, so only the resume that directly follows onActivityResult skips
        // the reload.
        isBackFromResult = false;
    }

    @Override
    protected void setListener() {
        // Started without a result code, so isBackFromResult stays false on return and onResume
        // reloads, picking up any change in auth state.
        auth_btn.setOnClickListener((View view)->{
            Intent intent = new Intent();
            intent.setClass(activity, UserAuthActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });
        edit_user_face.setOnClickListener((View view)->{
            // The picked image comes back under REQUEST_PHOTO, where onActivityResult hands it to
            // the crop screen.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PHOTO);
        });
        save_resume_edit.setOnClickListener((View view)->{
            updateEditData();
        });
        new_history_btn.setOnClickListener((View view)->{
            try {
                //最多只能添加五条
                if (work_history_list.size() == 5) {
                    Toast.makeText(context, "你最多只能添加五份工作经历！", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isExist = false;
                    for (int i = 0; i < work_history_list.size(); i++) {
                        // Any single row whose trimmed text is shorter than two characters blocks
                        // adding; for example "  a " trims to "a", length 1, which shows the
                        // toast.
                        if (work_history_list.get(i).getEditText().getText().toString().trim().length() < 2) {
                            isExist = true;
                        }
                    }
                    if (isExist) {
                        Toast.makeText(context, "请将添加的工作经历完善后再继续添加！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, EditSelfHistoryActivity.class);
                        // A 888 result from this editor makes onActivityResult reload only the
                        // history rows.
                        startActivityForResult(intent, EU_REQUEST_CODE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Same exit path as the back key: close this page and open the resume screen with the
        // slide animation.
        close_this_page.setOnClickListener((View view)->{
            finish();//调用Activity的finish()方法间接的调用onDestroy()方法
            startActivity(new Intent(context, MyResumeActivity.class));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        });
        choose_type_lay.setOnClickListener((View view)->{
            chooseWorkType();
        });
    }

    @Override
    public void onLoadInduction(boolean status, String msg, IntroductionInfoModel info) {
        // All view updates are posted to the UI thread, so the presenter may call this from any
        // thread.
        activity.runOnUiThread(()->{
            if (status) {
                IntroductionInfo = info;
                // Partial reload after the history editor: only the rows are rebuilt, and the flag
                // is reset so the next load refills everything.
                if (isEditUndergo) {
                    work_history_list.clear();
                    work_history_list = new ArrayList<>();
                    // Placeholders with null views; addOneWorkHistory fills each one with its
                    // inflated row.
                    for (int i = 0; i < IntroductionInfo.getWorkExper().size(); i++) {
                        work_history_list.add(new WorkHistoryAddViewData(null, null, null,null));
                    }
                    // Old rows are cleared first, or every reload would append a second copy of
                    // each history.
                    new_history_lay.removeAllViews();
                    for (int i = 0; i < work_history_list.size(); i++) {
                        addOneWorkHistory(i);
                    }
                    isEditUndergo = false;
                } else {
                    myScrollView.setVisibility(View.VISIBLE);           //打开数据显示画面
                    loading_page.setVisibility(View.GONE);           //关闭数据加载画面
                    //第一步，处理数据的显示工种
                    chooseResult.clear();
                    if (IntroductionInfo.getWorkType() != null && IntroductionInfo.getWorkType().size() > 0) {
                        chooseResult.addAll(IntroductionInfo.getWorkType());
                    }
                    setWorkTtpe();
                    edit_real_name.setText(IntroductionInfo.getUserName() + "");                                     //姓名
                    edit_id_card.setText(IntroductionInfo.getUserIdCard() + "");                                      //身份证号
                    edit_work_age.setText(IntroductionInfo.getUserWorkAge() + "");                                     //工龄
                    edit_user_qq.setText(IntroductionInfo.getUserQQ() + "");                                          //QQ
                    edit_user_email.setText(IntroductionInfo.getUserEmail() + "");                                      //邮箱
                    edit_user_phone.setText(IntroductionInfo.getUserPhone() + "");                                     //手机号
                    edit_user_will.setText(IntroductionInfo.getWill() + "");
                    edit_user_intro.setText(IntroductionInfo.getUserIntro() + "");
                    // With an empty face URL nothing is loaded, and the image view keeps what it
                    // already shows.
                    if (StringUtil.isNotEmptyNull(IntroductionInfo.getUserFace())) {
                        ImageUtils.loadRoundImage(edit_user_face, IntroductionInfo.getUserFace());                                        //显示头像
                    }
                    edit_face_progress.setVisibility(View.GONE);                                //隐藏上传画面
                    work_history_list = new ArrayList<>();                              //加入历史工作经历
                    for (int i = 0; i < IntroductionInfo.getWorkExper().size(); i++) {
                        work_history_list.add(new WorkHistoryAddViewData(null, null, null,null));
                    }
                    new_history_lay.removeAllViews();
                    for (int i = 0; i < work_history_list.size(); i++) {
                        addOneWorkHistory(i);
                    }
                    //第三步，处理用户验证信息
                    auth_no.setVisibility(View.GONE);
                    name_lay.setVisibility(View.GONE);
                    idcard_lay.setVisibility(View.GONE);
                    int auth_state = IntroductionInfo.getAuth_state();
                    switch (auth_state) {
                        case 0:
                            auth_no.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            name_lay.setVisibility(View.VISIBLE);
                            idcard_lay.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            name_lay.setVisibility(View.VISIBLE);
                            idcard_lay.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            auth_no.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            auth_no.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } else {
                // The loading page stays up and only its text changes, so after a failed first
                // load the form is never shown.
                Toast.makeText(context, "对不起，获取个人信息失败!请重试！", Toast.LENGTH_SHORT).show();
                data_loading.setText("数据加载失败，请重试！");
            }
        });
    }

    /**
     * The server's state field is compared as the string "true"; a false status from the request
     * shows its message instead.
     */
    @Override
    public void onUploadInduction(boolean status, String msg, JSONObject object) {
        if (status) {
            if (object.optString("state").equals("true")) {
                // A successful save also marks the session as verified in the shared application
                // state.
                if (!LTYApplication.isVerifyLogin) {
                    LTYApplication.isVerifyLogin = true;
                }
                showToast("修改成功");
                finish();
                startActivity(new Intent(context, MyResumeActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            } else {
                showToast("修改失败");
            }
        } else {
            showToast(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every result, including cancelled picks, so no return from a launched screen
        // triggers the full reload in onResume.
        isBackFromResult = true;
        // Only result code 888 from the history editor causes a reload; any other result leaves
        // the rows as they are.
        if (EU_REQUEST_CODE == requestCode && 888 == resultCode) {
            isEditUndergo = true;
            presenter.loadInduction();
        }
        if (REQUEST_PHOTO == requestCode && RESULT_OK == resultCode && data != null) {
            Uri originalUri = data.getData();
            try {
                Intent intent = new Intent();
                // Asks the system crop screen for a square 350 by 350 PNG written to uriTempFile.
                // A failure to start it is only printed.
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(originalUri, "image/*");
                intent.putExtra("crop", "true");
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 350);       //设置裁剪框宽高比例
                intent.putExtra("aspectY", 350);
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 350);       //设置保存头像尺寸
                intent.putExtra("outputY", 350);
                uriTempFile = Uri.parse("file:///" + LTYApplication.savePathImg + "my_new_face.png");
                intent.putExtra("output", uriTempFile);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                startActivityForResult(intent, REQUEST_CLIP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CLIP && resultCode == RESULT_OK) {
            // The crop writes straight to uriTempFile, so success is judged by the file existing.
            // A missing file ends in the failure toast and no upload.
            File file = new File(uriTempFile.getPath());
            if (file.exists()) {
                activity.runOnUiThread(()->{
                    edit_face_progress.setVisibility(View.VISIBLE);       //开启更新头像提示
                });
                // The progress label is shown before the upload starts and hidden again only in
                // the success branch.
                presenter.uploadUserAvatra(uriTempFile.getPath(), new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject callback) {
                        if (callback.optString("state").equals("true")) {
                            // The reply's data field holds the new face URL, which is stored in
                            // the shared user data before the UI work.
                            LTYApplication.userData.setUser_face(callback.optString("data"));
                            activity.runOnUiThread(()->{
                                edit_face_progress.setText("");
                                edit_face_progress.setVisibility(View.GONE);                     //关闭画面加载
                                Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
                                // The cropped temp file has been sent, so it is removed. The next
                                // crop writes a new one at the same path.
                                File file = new File(uriTempFile.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                //删除旧的文件
                                if (StringUtil.isNotEmptyNull(LTYApplication.userData.getUser_face())) {
                                    // userData's face URL was replaced at the top of this
                                    // callback, so the path removed here is the MD5 of the new URL
                                    // under savePathImg.
                                    FileHelp.deletePath(LTYApplication.savePathImg + DataDispose.getStringMD5(LTYApplication.userData.getUser_face()));
                                }
                                //显示新的头像
                                if (StringUtil.isNotEmptyNull(LTYApplication.userData.getUser_face())) {
                                    ImageUtils.loadRoundImage(edit_user_face, LTYApplication.userData.getUser_face());
                                }
                            });
                        } else {
                            Toast.makeText(context, "头像修改失败！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void httpProgress(int progress) {
                        activity.runOnUiThread(()->{
                            // The progress value becomes label text, so 40 shows as "40%".
                            edit_face_progress.setText(progress + "%");                   //头像上传进度条
                        });
                    }
                });
            } else {
                Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
            }
        }
        // The superclass sees the result after all of this page's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this page and opens the resume screen, and the key event is still passed on
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//调用Activity的finish()方法间接的调用onDestroy()方法
            startActivity(new Intent(context, MyResumeActivity.class));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void receiverMsg(String content) {

    }

    @Override
    public void quit_app() {

    }

    @Override
    public void OveryWatchData(JSONObject json) {

    }

    /**
     * Avatar upload results arrive through the callback given to uploadUserAvatra in
     * onActivityResult, so this hook does nothing.
     */
    @Override
    public void onUploadUserAvatra(HttpLib.httpInterface callback) {

    }

    @Override
    public void update_page(String data) {

    }

    /**
     * Builds the row for history index id; id must be valid in both getWorkExper() and
     * work_history_list, whose placeholder at id gets the new views.
     */
    private void addOneWorkHistory(int id) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_add_workhistory, null);
        TextView edit_work_history = (TextView) view.findViewById(R.id.edit_work_history);
        TextView work_history_title = (TextView) view.findViewById(R.id.work_history_title);
        Button work_history_delect = (Button) view.findViewById(R.id.work_history_delect);
        // Drops a trailing " 00:00:00" so the title shows only the day part of each date; values
        // without that suffix are kept as they are.
        String start_date = IntroductionInfo.getWorkExper().get(id).getHistoryStatdate().replace(" 00:00:00", "");
        String end_date = IntroductionInfo.getWorkExper().get(id).getHistoryEnddate().replace(" 00:00:00", "");
        work_history_title.setText("工作经历(" + start_date + " 到 " + end_date + ")");
        edit_work_history.setText(IntroductionInfo.getWorkExper().get(id).getHistoryContent());
        // Each delete button captures its own index id, so the confirm dialog always acts on the
        // history shown in that row.
        work_history_delect.setOnClickListener((v)->{
            dialog = new DialogDoubleBtn(activity, ((String result)->{
                // Only the confirm label triggers the delete; any other result from the dialog
                // just closes it.
                if (result.equals("确认")) {
                    JSONObject form = new JSONObject();
                    // If building the form throws, the error is printed and whatever was built so
                    // far is still sent.
                    try {
                        form = new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
                        form.put("id", IntroductionInfo.getWorkExper().get(id).getHistoryId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String desData = form.toString();
                    // The form is DES-encrypted with the application key before being posted to
                    // the MemberDeleteWorkHistory action.
                    desData = DESHelp.enCodeECB(LTYApplication.bDes_Key, desData);
                    new HttpDispose()
                            .yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "MemberDeleteWorkHistory", desData, false, new HttpLib.httpInterface() {
                                @Override
                                public void httpReturn(JSONObject callback) {
                                    if (callback.optString("state").equals("true")) {
                                        activity.runOnUiThread(()->{
                                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                        });
                                        // isEditUndergo is false here, so this reload refills
                                        // every field from the server, not only the history rows.
                                        presenter.loadInduction();
                                    } else {
                                        activity.runOnUiThread(()->{
                                            Toast.makeText(context, callback.optString("message"), Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                }

                                @Override
                                public void httpProgress(int progress) {

                                }

                            });
                }
                // Runs for both answers, so the dialog always closes after a choice.
                dialog.dismiss();
            }));
            dialog.setCanceledOnTouchOutside(true);                                    //点击外部可关闭
            dialog.show();                                                                         //显示对话框
            // The text is set after show(), once the dialog is displayed.
            dialog.setText("确定删除这条工作经历?");
        });
        edit_work_history.setOnClickListener((View v)->{
            Intent intent = new Intent();
            intent.setClass(context, EditSelfHistoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", IntroductionInfo.getWorkExper().get(id).getHistoryId());
            bundle.putString("start_date", start_date);
            bundle.putString("end_date", end_date);
            bundle.putString("content", IntroductionInfo.getWorkExper().get(id).getHistoryContent());

        });
        // Storing the views in the placeholder lets the add button read each row's text when it
        // checks for unfinished entries.
        work_history_list.get(id).setDelect(work_history_delect);
        work_history_list.get(id).setEditText(edit_work_history);
        work_history_list.get(id).setTitle(work_history_title);
        work_history_list.get(id).setView(view);
        new_history_lay.addView(work_history_list.get(id).getView());
    }

    /**
     * 设置选择的工种
     */
    final void chooseWorkType() {
        try {
            activity.runOnUiThread(()->{
                // Five or more chosen types block the picker; the limit is five in total.
                if (chooseResult.size() > 4) {
                    Toast.makeText(context, "您最多只能设置5个工种！", Toast.LENGTH_SHORT).show();
                } else {
                    // The picker is offered only the free slots, so with three types chosen it
                    // allows two more.
                    new ChooseWorkType().chooseWorkType(activity, "工种设置", 5 - chooseResult.size(),((int type, ArrayList<String> result, String json)->{
                        // New picks are merged by exact string match, so a type already in
                        // chooseResult is not added twice.
                        for (int i = 0; i < result.size(); i++) {
                            boolean isExist = false;
                            for (int j = 0; j < chooseResult.size(); j++) {
                                if (chooseResult.get(j).equals(result.get(i))) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                chooseResult.add(result.get(i));
                            }
                        }
                        // Redraws the chips after the merge so the list matches chooseResult.
                        setWorkTtpe();
                    }));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示工种信息
     */
    final void setWorkTtpe(){
        try {
            activity.runOnUiThread(()->{
                // Draws chooseResult into choose_work_type. An item click hands back the updated
                // list and a text that decides what happens next.
                new ViewDispose().chooseWorkType(context,chooseResult,choose_work_type, new mInterFace.ClickWorkTypeItem() {
                    @Override
                    public void onclick(int id,ArrayList<String> result,String text) {
                        // The list from the callback replaces chooseResult, for example after an
                        // item is removed.
                        chooseResult = result;
                        // Non-empty text opens the picker to add more types; empty text only
                        // redraws with the new list.
                        if(text.length()>0){
                            chooseWorkType();
                        }else{
                            setWorkTtpe();
                        }
                    }
                });
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 上传所有的信息
     */
    private void updateEditData(){
        String qq = edit_user_qq.getText().toString().trim();
        String email = edit_user_email.getText().toString().trim();
        String intro = edit_user_intro.getText().toString().trim();
        String work_age = edit_work_age.getText().toString().trim();
        String will = edit_user_will.getText().toString().trim();
        // Any exception while building the form, such as a work type that is not a number, is
        // printed and nothing is uploaded.
        try{
            JSONObject form = new JSONObject().put("token",LTYApplication.userToken).put("deviceid",LTYApplication.userData.getDevice_id());
            form.put("qq",qq);
            form.put("email",email);
            form.put("intro",intro);
            form.put("will",will);
            form.put("work_age",work_age);
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<chooseResult.size();i++){
                // Types are sent as numbers, so chooseResult ["3","12"] becomes the array [3,12].
                jsonArray.put(Integer.valueOf(chooseResult.get(i)));
            }
            // The array goes into the form as its JSON text, so work_type holds the string
            // "[3,12]" and not a nested array.
            form.put("work_type",jsonArray.toString());
            // The reply comes back through onUploadInduction.
            presenter.uploadInduction(form);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }
}
