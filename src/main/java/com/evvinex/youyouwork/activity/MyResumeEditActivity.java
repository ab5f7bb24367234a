/*
 * Loads the signed-in member's resume profile from the server and shows it in an editable form.
 * The form covers contact details, real name and ID card, up to five work types, work-history
 * entries and the avatar, and its changes are sent back to the server. Network callbacks never
 * touch views directly: they store results in fields (userDate, load_progress, chooseResult) and
 * post message codes to handler, which makes every view change. The required order is onCreate
 * binding the views (FindId), attaching listeners (onListener), then InitData, whose reply posts
 * UPDATE_PAGE only once userDate is non-null. The avatar path runs pick (REQUEST_PHOTO), then crop
 * (REQUEST_CLIP), then UPLOAD_FACE, then UPLOAD_FACE_FINISH, with uriTempFile shared across those
 * steps.
 */
package com.evvinex.youyouwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.ClientInfoData;
import com.evvinex.youyouwork.datamodle.WorkHistoryAddViewData;
import com.evvinex.youyouwork.help.ChooseWorkType;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.DialogDoubleBtn;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.ViewDispose;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.FileHelp;
import com.evvinex.yoyolib.lib.help.ImageLoader;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.evvinex.yoyolib.lib.view.ItAutoLinearlayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every screen change goes through handler messages, so the fields below are shared between the
 * HTTP callbacks and the main thread.
 */
public class MyResumeEditActivity extends Activity {

    private Context context;

    private ItAutoLinearlayout choose_work_type;
    private TextView choose_work_type_hint;
    private LinearLayout loading_page, work_age_lay, main_page, close_this_page, choose_type_lay, edit_face_lay;
    private LinearLayout new_history_lay;
    private Button new_history_btn;
    private TextView save_resume_edit, edit_face_progress;
    private EditText edit_work_age, edit_user_phone, edit_user_email, edit_user_qq, edit_real_name, edit_id_card, edit_user_intro, edit_user_will;
    private ImageView edit_user_face, name_edit_ico, idCard_edit_ico;

    /**
     * Message codes for handler; they only need to be distinct among the cases of handleMessage.
     */
    private final int SHOW_TOAST = 159;
    private final int CHANGE_STATE = 6;
    private final int UPLOAD_FACE = 1;
    private final int UPLOAD_FACE_FINISH = 2;
    private final int SET_PROGRESS = 3;
    private final int UPDATE_PAGE = 4;
    private final int RELOAD = 5;
    private final int CHOOSE_WORK_TYPE = 7;
    private final int UPDATE_CHANGE = 8;
    /**
     * Request codes for onActivityResult; they must differ from each other and from
     * EU_REQUEST_CODE, or a result would be routed to the wrong branch.
     */
    private final int REQUEST_PHOTO = 23;   //相册返回
    private final int REQUEST_CLIP = 24;  //裁剪完成

    /**
     * Written by the upload progress callback and read only when SET_PROGRESS is handled, which
     * prints it followed by a percent sign.
     */
    private int load_progress = 0;  //上传头像的进度;

    /**
     * Stays null until the first GetMemberInfo reply parses. UPDATE_PAGE, saveUserInfo and
     * addOneWorkHistory all dereference it, so they must run only after a successful load.
     */
    private ClientInfoData userDate;
    /**
     * Holds one entry per item of userDate.getWorkExper(), at the same index. addOneWorkHistory
     * fills each entry's views, and new_history_btn reads their text to enforce the five-entry cap
     * and the minimum length.
     */
    private ArrayList<WorkHistoryAddViewData> work_history_list = new ArrayList<>();
    /**
     * Holds the selected work-type ids as strings. The ViewDispose callback replaces the whole
     * list, and saveUserInfo converts each id with Integer.valueOf, so every element must be
     * numeric.
     */
    private ArrayList<String> chooseResult = new ArrayList<>();

    /**
     * This is set only when EditSelfHistoryActivity returns; the next UPDATE_PAGE then rebuilds
     * just the history list and leaves the user's unsaved field text in place.
     */
    private boolean isEditUndergo = false;  //是否在编辑过程中,加载数据不刷新界面
    /**
     * The request code used for EditSelfHistoryActivity; onActivityResult reloads only when this
     * code comes back with result 888.
     */
    private final int EU_REQUEST_CODE = 666;
    /**
     * Read by CHANGE_STATE; always set through changeLoadState so that a redraw is posted with
     * each change.
     */
    private int loadState = 0; //为0加载状态, 1为加载成功状态, 2为加载失败状态;
    private DialogDoubleBtn dialog;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity (the
     * main thread), and every case below runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Runs on the main thread, so each case may touch views. The cases post further messages
        // to each other (for example CHOOSE_WORK_TYPE and UPDATE_CHANGE) instead of calling one
        // another directly.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    try {
                        Bundle bundle = msg.getData();
                        String msg_act = bundle.getString("data");
                        Toast.makeText(context, msg_act, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SET_PROGRESS:
                    try {
                        edit_face_progress.setText(load_progress + "%");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_PAGE: //更新界面
                    // The edit-return path rebuilds only the history rows from the fresh userDate,
                    // then clears the flag so that a later load (such as RELOAD) refills the whole
                    // form again.
                    if (isEditUndergo) { //编辑状态则只是动态添加工作经历
                        work_history_list.clear();
                        work_history_list = new ArrayList<>();
                        for (int i = 0; i < userDate.getWorkExper().size(); i++) {
                            work_history_list.add(new WorkHistoryAddViewData(null, null, null, null));
                        }
                        new_history_lay.removeAllViews();
                        for (int i = 0; i < work_history_list.size(); i++) {
                            addOneWorkHistory(i);
                        }
                        isEditUndergo = false;
                    } else { //非编辑状态
                        // Posts CHANGE_STATE, so the main page is shown after this message
                        // finishes and not during the refill.
                        changeLoadState(1);
                        //加载头像
                        if (userDate.getUserFace().length() > 6) {
                            ImageLoader.setRoundImageView(userDate.getUserFace(), edit_user_face, LTYApplication.savePathImg + DataDispose.getStringMD5(userDate.getUserFace()), null);
                        }
                        try {
                            //判断姓名和身份证是否填写
                            if (userDate.getUserName().length() > 0) {
                                edit_real_name.setText(userDate.getUserName());
                                edit_real_name.setEnabled(false);
                                name_edit_ico.setVisibility(View.INVISIBLE);
                            } else {
                                edit_real_name.setEnabled(true);
                                name_edit_ico.setVisibility(View.VISIBLE);
                            }
                            // Only a stored ID of exactly 18 characters locks the field. Any other
                            // length, including empty, leaves it editable, so saveUserInfo can
                            // still send a new one.
                            if (userDate.getUserIdCard().length() == 18) {
                                edit_id_card.setText(userDate.getUserIdCard());
                                edit_id_card.setEnabled(false);
                                idCard_edit_ico.setVisibility(View.INVISIBLE);
                            }else{
                                edit_id_card.setEnabled(true);
                                idCard_edit_ico.setVisibility(View.VISIBLE);
                            }

                            edit_work_age.setText(userDate.getUserWorkAge());
                            edit_user_phone.setText(userDate.getUserPhone());
                            edit_user_qq.setText(userDate.getUserQQ());
                            edit_user_email.setText(userDate.getUserEmail());
                            edit_user_intro.setText(userDate.getUserIntro());

                            // chooseResult is refilled from the server list, so stale picks from
                            // an earlier load are dropped; CHOOSE_WORK_TYPE then redraws the chips
                            // from it.
                            try {
                                chooseResult.clear();
                                if (userDate.getWorkType() != null && userDate.getWorkType().size() > 0) {
                                    chooseResult.addAll(userDate.getWorkType());
                                }
                                handler.sendEmptyMessage(CHOOSE_WORK_TYPE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The history rows are rebuilt from scratch: one blank holder per
                            // server entry, then one inflated row per index, so list index i
                            // always matches getWorkExper().get(i).
                            work_history_list.clear();
                            for (int i = 0; i < userDate.getWorkExper().size(); i++) {
                                work_history_list.add(new WorkHistoryAddViewData(null, null, null, null));
                            }
                            new_history_lay.removeAllViews();
                            for (int i = 0; i < work_history_list.size(); i++) {
                                addOneWorkHistory(i);
                            }
                            // This field is passed through DataHelp.disposeNullData before
                            // display, which the other fields are not.
                            edit_user_will.setText(DataHelp.disposeNullData(userDate.getWill()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Draws the selected types into choose_work_type through ViewDispose. In its
                // callback, the returned ids replace chooseResult. A non-empty workName posts
                // UPDATE_CHANGE to open the picker; an empty one posts CHOOSE_WORK_TYPE to redraw
                // with the new list.
                case CHOOSE_WORK_TYPE: {
                    try {
                        Log.i("", "选择的" + chooseResult.toString());
                        ViewDispose viewDispose = new ViewDispose();
                        viewDispose.chooseWorkType(context, chooseResult, choose_work_type, (which, workIds, workName) -> {
                            chooseResult = workIds;
                            if (workName.length() > 0) {
                                handler.sendEmptyMessage(UPDATE_CHANGE);
                            } else {
                                handler.sendEmptyMessage(CHOOSE_WORK_TYPE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case UPDATE_CHANGE: {
                    // The cap is five types. With 5 already chosen only the toast shows; with 3
                    // chosen the picker is opened allowing 5 - 3 = 2 more.
                    if (chooseResult.size() > 4) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("您最多只能设置5个工种", SHOW_TOAST));
                    } else {
                        ChooseWorkType chooseWorkType = new ChooseWorkType();
                        chooseWorkType.chooseWorkType((Activity) context, "工种设置", 5 - chooseResult.size(), (s, workIds, workName) -> {
                            // Merges the picker's ids into chooseResult, skipping any id already
                            // present. For example, with [2,5] chosen and [5,9] picked, only 9 is
                            // added, giving [2,5,9].
                            for (int i = 0; i < workIds.size(); i++) {
                                boolean isseleted = false;
                                for (int j = 0; j < chooseResult.size(); j++) {
                                    if (chooseResult.get(j).equals(workIds.get(i))) {
                                        isseleted = true;     //已存在
                                    }
                                }
                                if (!isseleted) { //首先要判断是否已存在,不存在则添加
                                    chooseResult.add(workIds.get(i));
                                }
                            }
                            handler.sendEmptyMessage(CHOOSE_WORK_TYPE);
                        });
                    }
                    // Runs right after the picker is opened, not after it returns, so the hint
                    // reflects the selection as it was before this pick.
                    if (chooseResult.size() > 0) {
                        choose_work_type_hint.setText(" ");
                    } else {
                        choose_work_type_hint.setText("");
                    }
                }
                break;
                // Removes the cropped temp file and the cached image keyed by the face address,
                // which httpReturn has just replaced with the new one. It then redraws the avatar
                // from that address and broadcasts "com.main.left.menu" so other screens refresh
                // it.
                case UPLOAD_FACE_FINISH: {
                    edit_face_progress.setText("");
                    File file = new File(uriTempFile.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    if (StringUtil.isNotEmptyNull(LTYApplication.userData.getUser_face())) { //删除旧头像的缓存文件
                        FileHelp.deletePath(LTYApplication.savePathImg + DataDispose.getStringMD5(LTYApplication.userData.getUser_face()));
                    }
                    handler.sendMessage(ToastHelp.GetHandlerMsg("头像修改成功", SHOW_TOAST));
                    if (StringUtil.isNotEmptyNull(LTYApplication.userData.getUser_face())) {
                        ImageUtils.loadRoundImage(edit_user_face, LTYApplication.userData.getUser_face()); //这里引用的是本地的一个加载图片的方法
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.main.left.menu"));   //广播更新头像
                }
                break;
                // Builds a body of token and deviceid encoded by DataHelp.Encode. If encoding
                // throws, des_body stays empty and the upload still runs. It then resets the
                // progress text to 0% and uploads the file at uriTempFile as image/png to
                // "UploadAvatar".
                case UPLOAD_FACE: { //上传个人头像
                    String des_body = "";
                    try {
                        des_body = new JSONObject()
                                .put("token", LTYApplication.userToken)
                                .put("deviceid", DeviceInfoHelp.getPhoneImei(context))
                                .toString();
                        des_body = DataHelp.Encode(des_body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        edit_face_progress.setVisibility(View.VISIBLE);
                        edit_face_progress.setText("0%");
                        load_progress = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, uriTempFile.getPath(), des_body, "UploadAvatar", "image/png", new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject jsonObject) {
                            // Success needs both state true and a non-empty data string. Otherwise
                            // nothing is posted, so the progress text keeps its last value and no
                            // message is shown.
                            String user_face = jsonObject.optString("data");
                            if (jsonObject.optBoolean("state") && StringUtil.isNotEmptyNull(user_face)) {
                                LTYApplication.userData.setUser_face(user_face);
                                handler.sendEmptyMessage(UPLOAD_FACE_FINISH);
                            }
                        }

                        @Override
                        public void httpProgress(int progress) {
                            // The value is only stored here; SET_PROGRESS then sets the text on
                            // the handler's thread.
                            load_progress = progress;
                            handler.sendEmptyMessage(SET_PROGRESS);
                        }
                    });
                }
                break;
                // States 0 (loading) and 2 (failed) look the same: both hide the main page and
                // show the loading page.
                case CHANGE_STATE: //改变显示加载状态
                    try {
                        if (loadState == 0) {  //为0加载状态,1为加载成功状态，2为加载失败状态
                            main_page.setVisibility(View.INVISIBLE);
                            loading_page.setVisibility(View.VISIBLE);
                        } else if (loadState == 1) {
                            main_page.setVisibility(View.VISIBLE);
                            loading_page.setVisibility(View.INVISIBLE);
                        } else if (loadState == 2) {
                            main_page.setVisibility(View.INVISIBLE);
                            loading_page.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted after a history entry is deleted. isEditUndergo is false at this point,
                // so the whole form is refilled from the server, which replaces any unsaved edits.
                case RELOAD:
                    InitData();
                    break;
            }
        }
    };

    /**
     * Filled from the picked image's DATA column; if the cursor has several rows, the last one
     * wins.
     */
    String choose_img_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this call stays ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_editmy_resume);
        // FindId must run before onListener and InitData, since both use the view fields it
        // assigns.
        FindId();
        onListener();
        InitData();
    }

    private void FindId() {
        choose_work_type = (ItAutoLinearlayout) findViewById(R.id.choose_work_type);
        choose_work_type_hint = (TextView) findViewById(R.id.choose_work_type_hint);
        loading_page = (LinearLayout) findViewById(R.id.loading_page);
        work_age_lay = (LinearLayout) findViewById(R.id.work_age_lay);
        main_page = (LinearLayout) findViewById(R.id.main_page);
        // Called before the remaining views are found. This is harmless, because the posted
        // CHANGE_STATE runs only after onCreate returns, when main_page and loading_page are
        // already set.
        changeLoadState(0);
        close_this_page = (LinearLayout) findViewById(R.id.close_this_page);
        save_resume_edit = (TextView) findViewById(R.id.save_resume_edit);
        edit_work_age = (EditText) findViewById(R.id.edit_work_age);
        edit_user_face = (ImageView) findViewById(R.id.edit_user_face);
        edit_face_progress = (TextView) findViewById(R.id.edit_face_progress);
        edit_real_name = (EditText) findViewById(R.id.edit_real_name);
        edit_real_name.setEnabled(true);
        edit_user_phone = (EditText) findViewById(R.id.edit_user_phone);
        edit_user_email = (EditText) findViewById(R.id.edit_user_email);
        edit_user_intro = (EditText) findViewById(R.id.edit_user_intro);
        edit_user_qq = (EditText) findViewById(R.id.edit_user_qq);
        edit_id_card = (EditText) findViewById(R.id.edit_id_card);
        new_history_lay = (LinearLayout) findViewById(R.id.new_history_lay);
        new_history_btn = (Button) findViewById(R.id.new_history_btn);
        edit_face_lay = (LinearLayout) findViewById(R.id.edit_face_lay);
        choose_type_lay = (LinearLayout) findViewById(R.id.choose_type_lay);
        edit_user_will = (EditText) findViewById(R.id.edit_user_will);
        // The progress text stays hidden until UPLOAD_FACE makes it visible.
        edit_face_progress.setVisibility(View.GONE);

        name_edit_ico = (ImageView)findViewById(R.id.edit_name_ico);
        idCard_edit_ico = (ImageView)findViewById(R.id.edit_id_card_ico);
    }

    /**
     * Stores the state, then posts a redraw so the visibility change happens in handleMessage.
     */
    private void changeLoadState(int loadState) {
        this.loadState = loadState;
        handler.sendEmptyMessage(CHANGE_STATE);  //发送状态改变
    }

    private void onListener() {
        // Tapping anywhere on the work-age row focuses its field and raises the keyboard.
        work_age_lay.setOnClickListener(view -> ViewDispose.showSoftInputFromWindow(edit_work_age)); //弹出键盘

        // Uses the same five-type cap and merge rule as UPDATE_CHANGE, then posts CHOOSE_WORK_TYPE
        // to redraw the chips.
        choose_type_lay.setOnClickListener(view -> {
            if (chooseResult.size() > 4) {
                handler.sendMessage(ToastHelp.GetHandlerMsg("您最多只能设置5个工种", SHOW_TOAST));
            } else {
                ChooseWorkType chooseWorkType = new ChooseWorkType();
                chooseWorkType.chooseWorkType((Activity) context, "工种设置", 5 - chooseResult.size(), (s, workIds, workName) -> {
                    for (int i = 0; i < workIds.size(); i++) {
                        boolean isseleted = false;
                        for (int j = 0; j < chooseResult.size(); j++) {
                            if (chooseResult.get(j).equals(workIds.get(i))) {
                                isseleted = true;     //已存在
                            }
                        }
                        if (!isseleted) { //首先要判断是否已存在,不存在则添加
                            chooseResult.add(workIds.get(i));
                        }
                    }
                    handler.sendEmptyMessage(CHOOSE_WORK_TYPE);  //更新选中的工种
                });
            }
        });

        // Blocks adding a sixth entry. It also blocks adding while any shown entry has fewer than
        // 2 non-blank characters; for example, one row holding only "a" stops the add. Otherwise
        // it opens EditSelfHistoryActivity with no extras under EU_REQUEST_CODE.
        new_history_btn.setOnClickListener(view -> {
            try {
                //首先判断已有几条工作经历
                if (work_history_list.size() == 5) {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("你最多只能添加五份工作经历", SHOW_TOAST));
                } else {
                    int workhistory_state = 0; //为1的时候是现阶段工作经历存在不正确
                    //判断集合中是否有某条工作经历的内容长度不足2
                    for (int i = 0; i < work_history_list.size(); i++) {
                        if (work_history_list.get(i).getEditText().getText().toString().trim().length() < 2) {
                            workhistory_state = 1;
                        }
                    }
                    if (workhistory_state == 1) {
                        handler.sendMessage(ToastHelp.GetHandlerMsg("请将添加的工作经历完善后再继续添加", SHOW_TOAST));
                    } else {
                        startActivityForResult(new Intent(context, EditSelfHistoryActivity.class), EU_REQUEST_CODE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Both the avatar row and the avatar image open the system gallery picker; the chosen
        // image comes back under REQUEST_PHOTO.
        edit_face_lay.setOnClickListener(view -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO));

        edit_user_face.setOnClickListener(view -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO));

        // Closing always starts MyResumeActivity and finishes this one, with the same transition
        // as the back key and a successful save.
        close_this_page.setOnClickListener(view -> {
            Intent mkintent = new Intent();
            mkintent.setClass(context, MyResumeActivity.class);
            startActivity(mkintent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        });

        save_resume_edit.setOnClickListener(view -> saveUserInfo());
    }

    /**
     * Set when the crop is launched and read by REQUEST_CLIP, UPLOAD_FACE and UPLOAD_FACE_FINISH.
     * It is null until a photo has been picked in this activity instance.
     */
    private Uri uriTempFile = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 888 from the history editor triggers a reload; any other result leaves
        // the form unchanged.
        if (EU_REQUEST_CODE == requestCode && 888 == resultCode) {
            isEditUndergo = true;
            InitData();
        }

        // Looks up the file path of the picked image, then hands the same content URI to the crop
        // action.
        if (REQUEST_PHOTO == requestCode && Activity.RESULT_OK == resultCode && data != null) { //访问相册结果
            Uri originalUri = data.getData();
            if (originalUri != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    // A negative column index, meaning the column is missing, skips the loop, so
                    // choose_img_path keeps its earlier value.
                    while (column_index >= 0 && cursor.moveToNext()) {
                        choose_img_path = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            }
            // Asks the crop activity for a 350 by 350 square PNG, written to savePathImg +
            // "my_new_face.png". That file is the one the upload reads and the finish step
            // deletes.
            try { //访问相册结果,然后跳转到剪切界面
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(originalUri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 350);
                intent.putExtra("aspectY", 350);
                intent.putExtra("outputX", 350);
                intent.putExtra("outputY", 350);
                // uriTempFile is assigned inline here, so it points at the crop target only from
                // this point on.
                intent.putExtra("output", uriTempFile = Uri.parse("file:///" + LTYApplication.savePathImg + "my_new_face.png"));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                startActivityForResult(intent, REQUEST_CLIP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CLIP && resultCode == RESULT_OK) {
            // The check is posted to a fresh main-thread Handler, so it runs after
            // onActivityResult returns. A missing output file shows a failure toast instead of
            // starting the upload.
            new Handler().post(() -> {
                if (new File(uriTempFile.getPath()).exists()) {   //拿到头像进行头像上传
                    handler.sendEmptyMessage(UPLOAD_FACE);
                } else {
                    com.evvinex.youyouwork.help.toast.Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same route as close_this_page; super is still called afterwards and its
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(context, MyResumeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends only fields that are non-empty and differ from the loaded userDate, so a field the
     * user empties is left out of the request. The loading dialog is dismissed on each early
     * return and when the reply arrives.
     */
    private void saveUserInfo() {
        final LoadingDialog loading_dialog = new LoadingDialog(context);
        loading_dialog.setCanceledOnTouchOutside(false);
        loading_dialog.show();
        loading_dialog.setText("加载中...");
        String user_qq = edit_user_qq.getText().toString().trim();
        String user_email = edit_user_email.getText().toString().trim();
        String user_intro = edit_user_intro.getText().toString().trim();
        String user_phone = edit_user_phone.getText().toString().trim();
        String id_card = edit_id_card.getText().toString().trim();
        String user_real_name = edit_real_name.getText().toString().trim();
        String user_work_age = edit_work_age.getText().toString().trim();
        String user_will = edit_user_will.getText().toString().trim();
        String des_body = "";
        try {
            // The base body always carries token and deviceid; every other key is optional.
            JSONObject jsonBody = new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
            if (user_qq.length() > 0 && !userDate.getUserQQ().equals(user_qq)) {
                jsonBody.put("qq", user_qq);
            }
            if (user_email.length() > 0 && !userDate.getUserEmail().equals(user_email)) {
                jsonBody.put("email", user_email);
            }
            if (user_intro.length() > 0 && !userDate.getUserIntro().equals(user_intro)) {
                jsonBody.put("intro", user_intro);
            }

            if (user_will.length() > 0 && !userDate.getWill().equals(user_will)) {
                jsonBody.put("will", user_will);
            }

            if (user_phone.length() > 0 && !userDate.getUserPhone().equals(user_phone)) {
                jsonBody.put("phone", user_phone);
            }

            // A changed ID also derives sex, birthday and age from it. With characters 7 to 14
            // being "19900115", birthday becomes "1990-01-15" and age becomes the current year
            // minus 1990. An odd 17th digit gives sex "0" and an even one gives "1".
            if (id_card.length() > 0 && !userDate.getUserIdCard().equals(id_card)) {
                jsonBody.put("id_card", id_card);
                if (Integer.parseInt(id_card.substring(16, 17)) % 2 != 0) {
                    jsonBody.put("sex", "0"); //男
                } else {
                    jsonBody.put("sex", "1"); //女
                }
                // If the birthday slice or year parsing throws, the user is told to enter a valid
                // 18-character ID and nothing is sent.
                try {
                    String birthDay = id_card.substring(6, 14);
                    jsonBody.put("birthday", birthDay.substring(0, 4) + "-" + birthDay.substring(4, 6) + "-" + birthDay.substring(6, 8));
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("yyyy");
                    int birthY = Integer.parseInt(date.format(new Date()));
                    jsonBody.put("age", birthY - Integer.parseInt(birthDay.substring(0, 4)));
                } catch (Exception e) {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("请输入正确的十八位身份证号", SHOW_TOAST));
                    e.printStackTrace();
                    loading_dialog.dismiss();
                    return;
                }
                // Input that parsed but is not exactly 18 characters long is rejected the same
                // way, with the dialog dismissed before returning.
                if (id_card.length() != 18) {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("请输入正确的十八位身份证号", SHOW_TOAST));
                    loading_dialog.dismiss();
                    return;
                }
            }

            if (user_real_name.length() > 0 && !userDate.getUserName().equals(user_real_name)) {
                jsonBody.put("real_name", user_real_name);
            }

            if (user_work_age.length() > 0 && !userDate.getUserWorkAge().equals(user_work_age)) {
                jsonBody.put("work_age", user_work_age);
            }

            // work_type is sent only when the selection differs from the server's as a set. For
            // example, server [3,7] against chosen [7,3] has the same size and containsAll holds,
            // so nothing is sent. The ids go as a JSON array serialized to a string.
            if (chooseResult.size() != userDate.getWorkType().size() || !chooseResult.containsAll(userDate.getWorkType())) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < chooseResult.size(); i++) {
                    jsonArray.put(Integer.valueOf(chooseResult.get(i)));
                }
                jsonBody.put("work_type", jsonArray.toString());
            }
            {
                // The finished JSON is encrypted with DESHelp.enCodeECB under
                // LTYApplication.bDes_Key before posting.
                des_body = jsonBody.toString();
                des_body = DESHelp.enCodeECB(LTYApplication.bDes_Key, des_body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpDispose httpDispose = new HttpDispose();
        // Posts to "MemberInfoUpdate"; the reply's state is compared as the string "true".
        httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "MemberInfoUpdate", des_body, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                Log.e("", "MemberInfoUpdate:" + jsonObject.toString());
                // On success it broadcasts "com.main.left.menu", shows a toast, finishes, and
                // opens MyResumeActivity. On failure it shows the server message and stays on the
                // form.
                if (jsonObject.optString("state").equals("true")) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.main.left.menu")); //广播更新头像
                    handler.sendMessage(ToastHelp.GetHandlerMsg("资料修改成功", SHOW_TOAST));
                    finish();
                    Intent mkintent = new Intent(context, MyResumeActivity.class);
                    startActivity(mkintent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"), SHOW_TOAST));
                }
                loading_dialog.dismiss();
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }

    /**
     * Requires work_history_list.get(i) to exist and userDate.getWorkExper() to have index i; the
     * UPDATE_PAGE loops guarantee both. The inflated row's views are stored in the list entry so
     * later checks can read them.
     */
    private void addOneWorkHistory(final int i) {
        //动态添加view显示.

        final View view = LayoutInflater.from(context).inflate(R.layout.view_add_workhistory, null);

        TextView edit_work_history = (TextView) view.findViewById(R.id.edit_work_history);
        TextView work_history_title = (TextView) view.findViewById(R.id.work_history_title);
        Button work_history_delect = (Button) view.findViewById(R.id.work_history_delect);

        // Cuts the " 00:00:00" time suffix, so a date such as "2020-03-01 00:00:00" shows as
        // "2020-03-01".
        String start_date = userDate.getWorkExper().get(i).getHistoryStatdate().replace(" 00:00:00", "");
        String end_date = userDate.getWorkExper().get(i).getHistoryEnddate().replace(" 00:00:00", "");
        work_history_title.setText("工作经历(" + start_date + " 到 " + end_date + ")");

        edit_work_history.setText(userDate.getWorkExper().get(i).getHistoryContent());
        // Asks for confirmation before deleting. The dialog field is reassigned on every tap and
        // is dismissed inside its own callback whatever button was chosen.
        work_history_delect.setOnClickListener(v -> {
            dialog = new DialogDoubleBtn(context, choose -> {
                // Only the choice string "确认" sends MemberDeleteWorkHistory with this entry's id;
                // any other choice just closes the dialog.
                if (choose.equals("确认")) {
                    JSONObject json = new JSONObject();
                    try {
                        json = new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
                        json.put("id", userDate.getWorkExper().get(i).getHistoryId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String des_body = json.toString();
                    des_body = DESHelp.enCodeECB(LTYApplication.bDes_Key, des_body);
                    HttpDispose httpDispose = new HttpDispose();
                    httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "MemberDeleteWorkHistory", des_body, false, new HttpLib.httpInterface() {
                        @Override
                        public void httpReturn(JSONObject jsonObject) {
                            Log.e("", "MemberDeleteWorkHistory:" + jsonObject.toString());
                            // A successful delete posts RELOAD, which fetches the profile again
                            // and redraws every row, so the indexes stay aligned with the server
                            // list.
                            if (jsonObject.optString("state").equals("true")) {
                                handler.sendMessage(ToastHelp.GetHandlerMsg("修改成功", SHOW_TOAST));
                                handler.sendEmptyMessage(RELOAD);
                            } else {
                                handler.sendMessage(ToastHelp.GetHandlerMsg(jsonObject.optString("message"), SHOW_TOAST));
                            }
                        }

                        @Override
                        public void httpProgress(int progress) {

                        }
                    });
                }
                dialog.dismiss();
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.setText("确定删除这条工作经历?");
        });
        edit_work_history.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, EditSelfHistoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", userDate.getWorkExper().get(i).getHistoryId());
            bundle.putString("start_date", start_date);
            bundle.putString("end_date", end_date);
            bundle.putString("content", userDate.getWorkExper().get(i).getHistoryContent());
        });
        // These views let new_history_btn read each entry's text when it checks the minimum
        // length.
        work_history_list.get(i).setDelect(work_history_delect);
        work_history_list.get(i).setEditText(edit_work_history);
        work_history_list.get(i).setTitle(work_history_title);
        work_history_list.get(i).setView(view);
        new_history_lay.addView(work_history_list.get(i).getView());
    }

    /**
     * Fetches the profile from "GetMemberInfo" using token, deviceid and account. It runs on
     * create, after the history editor returns with 888, and on RELOAD.
     */
    private void InitData() {
        String des_body = "";
        try {
            JSONObject jsonObject = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("account", LTYApplication.userData.getUser_account());
            des_body = jsonObject.toString();
            des_body = DESHelp.enCodeECB(LTYApplication.bDes_Key, des_body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetMemberInfo", des_body, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject jsonObject) {
                // A failed reply only shows a toast. If an earlier load already set userDate,
                // UPDATE_PAGE is still posted and redraws that older data.
                if (jsonObject.optString("state").equals("true")) {
                    try {
                        Log.e("", "工种" + jsonObject.optString("work_type"));
                        // If parsing throws, userDate keeps its previous value, which stays null
                        // on the first load, and then no page update is posted.
                        userDate = new ClientInfoData(jsonObject.optJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendMessage(ToastHelp.GetHandlerMsg("获取您的个人资料失败", SHOW_TOAST));
                }
                if (userDate != null) {
                    handler.sendEmptyMessage(UPDATE_PAGE);  //更新界面
                }
            }

            @Override
            public void httpProgress(int progress) {

            }
        });
    }
}
