/*
 * Loads one company's profile from the server using the company_id passed in the launching intent,
 * fills the form, and sends the edited fields back for update. Network callbacks report back by
 * sending what-codes to the shared handler, which fills the views, shows throttled toasts and runs
 * the logo upload. A logo change goes through a gallery pick, then a system crop into a fixed PNG
 * file, then UPLOAD_FACE, progress updates and UPLOAD_FINASH, all linked through uriTempFile.
 * Saving opens the company info screen on success and closes this screen in either case.
 */
package com.evvinex.youyouwork.activity;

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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.datamodle.CompanyInfoData;
import com.evvinex.youyouwork.help.ChooseWorkType;
import com.evvinex.youyouwork.help.DataHelp;
import com.evvinex.youyouwork.help.DeviceInfoHelp;
import com.evvinex.youyouwork.help.ImageUtils;
import com.evvinex.youyouwork.help.StatusBarUtils;
import com.evvinex.youyouwork.help.StringUtil;
import com.evvinex.youyouwork.help.ToastHelp;
import com.evvinex.youyouwork.help.ViewDispose;
import com.evvinex.youyouwork.help.toast.Toast;
import com.evvinex.youyouwork.mInterFace;
import com.evvinex.youyouwork.network.HttpDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.DataDispose;
import com.evvinex.yoyolib.lib.help.FileHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//修改单位信息界面
public class EditCompanyInfoActivity extends Activity {

    /**
     * Message what-codes for handler. For SHOW_TOAST the handler reads the text from the message
     * Bundle under the key "data".
     */
    private final int SHOW_TOAST = 0x9f;    //提示框的handler标记
    private final int UPDATE_PAGE = 1;       //更新完界面信息
    private final int CLOSE_SWIP = 2;       //关闭刷新控件
    private final int UPLOAD_FACE = 3;       //上传头像

    private final int UPLOAD_FINASH = 4;       //修改完毕

    private final int CHANGE_PROGRESS = 5;       //刷新loading

    /**
     * Request codes that tell the two results apart in onActivityResult: a gallery pick starts the
     * crop, and a finished crop starts the upload.
     */
    private final int REQUEST_PHOTO = 23;            // 请求相册的标记
    private final int REQUEST_CLIP = 24;             // 请求剪切图片标记

    /**
     * Stays null until GetComnanyInfo succeeds. The upload callback and UPLOAD_FINASH check it for
     * null, because a logo can be uploaded before the info has arrived.
     */
    private CompanyInfoData companyData;    //基本信息


    private ImageView edit_company_face;    //单位logo
    private Button  save_company_edit;      //保存修改
    private LinearLayout company_face_lay;  //修改头像的区域

    private EditText    company_name_ed;        //名称
    /**
     * A TextView rather than an EditText: a tap opens the industry picker, and it shows the type's
     * display name, while the id that gets sent is kept in choose_id.
     */
    private TextView company_type_ed;        //单位属性
    private EditText company_phone_ed;          //固定电话
    private EditText company_address_ed;     //联系地址
    private EditText company_code_ed;        //营业执照编号

    private EditText company_intro;     //介绍信息

    /**
     * Only filled from loaded data; updateCompanyInfo reads no value from this view.
     */
    private TextView company_contact_phone_ed;  //联系电话

    private Context context;    //上下文
    private LinearLayout close_this_page;     //关闭activity区域

    /**
     * Written by the upload progress callback and read by CHANGE_PROGRESS; set back to 0 each time
     * an upload starts.
     */
    private int load_progress = 0;

    private ViewDispose viewDispose;      //基本控件事件监听
    /**
     * Set from the extras in onCreate. It stays "" when the intent has no extras, because the
     * exception is caught, and becomes null when the extras lack the key. It is sent as-is in all
     * three requests.
     */
    private String company_id = "";





    //请求更新进度条控件
    private TextView edit_company_progress;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes the activity, and the event is still passed on to super afterwards.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before setContentView, because window features
        // can't be requested once content exists.
        StatusBarUtils.setStatusBarColor(EditCompanyInfoActivity.this);
        super.onCreate(savedInstanceState);
        context = this;
        try {
            Bundle bundle = this.getIntent().getExtras();
            company_id = bundle.getString("company_id");
        }catch(Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_edit_companyinfo);
        viewDispose = new ViewDispose();        //基本控件监听
        // InitData must come after company_id is read. It can run before FindId because its result
        // only touches views inside handler messages, and those run on the main thread after
        // onCreate returns.
        InitData();    //加载数据
        FindId();   //加载控件
        onListener();   //设置监听

    }


    //控件加载
    private void FindId(){

        company_face_lay = (LinearLayout)findViewById(R.id.company_face_lay);   //头像区域
        close_this_page = (LinearLayout)findViewById(R.id.close_this_page);

        save_company_edit = (Button)findViewById(R.id.save_company_edit);
        edit_company_face = (ImageView)findViewById(R.id.edit_company_face);
        edit_company_progress = (TextView)findViewById(R.id.edit_company_progress);


        company_name_ed = (EditText)findViewById(R.id.company_name);
        company_type_ed = (TextView)findViewById(R.id.company_type);
        company_phone_ed = (EditText)findViewById(R.id.company_phone);
        company_code_ed = (EditText)findViewById(R.id.company_code);
        company_contact_phone_ed = (TextView)findViewById(R.id.company_contact_phone);
        company_address_ed = (EditText)findViewById(R.id.company_address);
        company_intro = (EditText)findViewById(R.id.company_intro);
    }


    //设置监听
    private void onListener(){

        company_face_lay.setOnClickListener(new LinearLayout.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the external image gallery; the chosen image comes back to
                // onActivityResult under REQUEST_PHOTO.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });


        // 保存修改
        save_company_edit.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                updateCompanyInfo();  //保存数据
            }
        });



        close_this_page.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();   //关闭页面
            }
        });




        company_type_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseWorkType chooseWork = new ChooseWorkType();
                // Opens the industry picker. Only the first selected id is used; an empty
                // selection leaves both choose_id and the shown text unchanged.
                chooseWork.chooseWorkType((Activity) context, "单位行业选择", 1, new mInterFace.ClickWorkTypeItem() {
                    @Override
                    public void onclick(int position, ArrayList<String> choose_work_type_data, String work_name) {
                        if(choose_work_type_data.size() > 0){
                            choose_id = choose_work_type_data.get(0);
                            company_type_ed.setText(DataHelp.queryWorkTypeName(choose_id));
                        }
                    }
                });
            }
        });

    }

    /**
     * "-1" means no industry was picked on this screen. updateCompanyInfo sends trade_type only
     * when this has changed, so the loaded type is not sent again.
     */
    private String choose_id = "-1";    //单位行业id

    //加载数据
    private void InitData(){
        // Builds token, deviceid and company_id into JSON and DES-ECB encrypts it with bDes_Key.
        // If building or encrypting throws, the exception is only printed and the request still
        // goes out with whatever data holds at that point.
        String data = "";
        try {
            data = new JSONObject().put("token", LTYApplication.userToken)
                    .put("deviceid", LTYApplication.userData.getDevice_id())
                    .put("company_id", company_id).toString();
            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }




        HttpDispose httpDispose = new HttpDispose();
        // Results are passed to handler as messages rather than written to views here.
        httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, "GetComnanyInfo", data, false, new HttpLib.httpInterface() {
            @Override
            public void httpReturn(JSONObject returnValue) {
                handler.sendEmptyMessage(CLOSE_SWIP);   //关闭刷新控件
                Log.e("","GetComnanyInfo:"+returnValue.toString());
                if(returnValue.optBoolean("state")){ //判断接口的返回值
                    // "data" must be a JSON array whose text is longer than 10 characters. An
                    // empty array "[]" fails this and gives the not-found toast. Only the first
                    // element is read.
                    if(returnValue.optJSONArray("data") != null && returnValue.optString("data").length() > 10){
                        JSONArray dataFromJson = returnValue.optJSONArray("data");
                        JSONObject userData = dataFromJson.optJSONObject(0);//获取单位信息
                        companyData = new CompanyInfoData(userData);
                        handler.sendEmptyMessage(UPDATE_PAGE);  //更新UI


                    }else{
                        //返回异常
                        handler.sendMessage(ToastHelp.GetHandlerMsg("没有查询到相关单位!",SHOW_TOAST));
                    }

                }else{
                    // On a failed state, the server's own message text is what the user sees.
                    String stateText = returnValue.optString("message");
                    handler.sendMessage(ToastHelp.GetHandlerMsg(stateText,SHOW_TOAST));
                }
            }

            @Override
            public void httpProgress(int progress) {
            }
        });
    }


    /**
     * Created with the default constructor while the activity is being built, so it is bound to
     * the main thread's looper. Every view update from the network callbacks passes through here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case UPDATE_PAGE:
                    // Clears any leftover progress text. Each field is set only when its value is
                    // non-empty, so blank server values keep the layout's default text. The type
                    // id is turned into a display name through DataHelp.queryWorkTypeName.
                    edit_company_progress.setText("");
                    if(StringUtil.isNotEmptyNull(companyData.getCompanyName())){
                        company_name_ed.setText(companyData.getCompanyName());
                    }

                    if(StringUtil.isNotEmptyNull(companyData.getCompanyType())){
                        company_type_ed.setText(DataHelp.queryWorkTypeName(companyData.getCompanyType()));
                    }
                    if(StringUtil.isNotEmptyNull(companyData.getCompanyTel())){
                        company_phone_ed.setText(companyData.getCompanyTel());
                    }
                    if(StringUtil.isNotEmptyNull(companyData.getCompanyCode())){
                        company_code_ed.setText(companyData.getCompanyCode());
                    }
                    if(StringUtil.isNotEmptyNull(companyData.getCompanyManagerPhone())){
                        company_contact_phone_ed.setText(companyData.getCompanyManagerPhone());
                    }
                    if(StringUtil.isNotEmptyNull(companyData.getCompanyAddress())){
                        company_address_ed.setText(companyData.getCompanyAddress());
                    }
                    if(StringUtil.isNotEmptyNull(companyData.getCompanyIntroduction())){
                        company_intro.setText(companyData.getCompanyIntroduction());
                    }

                    if(StringUtil.isNotEmptyNull(companyData.getCompanyFace())){
                        ImageUtils.loadRoundImage(edit_company_face,companyData.getCompanyFace());
                    }
                    break;
                case SHOW_TOAST:    //toast提示框
                    try{
                        // LTYApplication.ToastTime is shared across screens, so a toast shows only
                        // if more than 1500 ms have passed since the last one. For example, a
                        // second toast 1000 ms after the first is dropped; this also applies to
                        // the logo success toast.
                        if(System.currentTimeMillis() - LTYApplication.ToastTime > 1500){
                            android.widget.Toast.makeText(context, msg.getData().getString("data"), android.widget.Toast.LENGTH_SHORT).show();
                            LTYApplication.ToastTime = System.currentTimeMillis();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;


                case UPLOAD_FACE: //上传文件
                    String upload_face_data = "";
                    try{
                        // The upload body is encoded with DataHelp.Encode, not DESHelp, and
                        // deviceid here comes from DeviceInfoHelp.getPhoneImei rather than from
                        // userData.
                        JSONObject way = new JSONObject().put("token", LTYApplication.userToken) //发送给接口的基本信息
                                .put("deviceid", DeviceInfoHelp.getPhoneImei(context))
                                .put("company_id",company_id);
                        upload_face_data = way.toString();
                        upload_face_data = DataHelp.Encode(upload_face_data);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{
                        //显示进度一栏
                        edit_company_progress.setVisibility(View.VISIBLE);
                        edit_company_progress.setText("0%");
                        load_progress = 0;

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    //调用上传接口
                    HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,uriTempFile.getPath(), upload_face_data, "UpLoadCompanyAvatar",
                            "image/png",new HttpLib.httpInterface() {
                                @Override
                                public void httpReturn(JSONObject result) {

                                    // On success, "data" is taken as the new logo value and stored
                                    // in companyData when both are present; UPLOAD_FINASH then
                                    // runs either way. On failure, a toast is posted instead.
                                    if (result.optBoolean("state") == true) {

                                        //接口返回头像
                                        String uplad_data = result.optString("data");
                                        if(companyData != null && StringUtil.isNotEmptyNull(uplad_data)){
                                            companyData.setCompanyFace(uplad_data);
                                        }
                                        handler.sendEmptyMessage(UPLOAD_FINASH);
                                    } else { //上传失败
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "上传失败！", Toast.LENGTH_SHORT)
                                                        .show();
                                                Log.e("false------", result
                                                        .toString());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void httpProgress(int progress) {
                                    // Each callback stores the latest value and then queues
                                    // CHANGE_PROGRESS. The display reads the field when the
                                    // message is handled, so several queued messages can show the
                                    // same number.
                                    load_progress = progress;
                                    handler.sendEmptyMessage(CHANGE_PROGRESS);
                                }
                            });

                    break;


                case UPLOAD_FINASH:
                    //原文件刪除
                    File delete_file = new File(uriTempFile.getPath());
                    if(delete_file.exists()){
                        delete_file.delete();
                    }
                    if(companyData != null && StringUtil.isNotEmptyNull(companyData.getCompanyFace())){
                        String pofilePath = LTYApplication.savePathImg+ DataDispose.getStringMD5(companyData.getCompanyFace());
                        FileHelp.deletePath(pofilePath);
                    }

                    if(companyData != null && StringUtil.isNotEmptyNull(companyData.getCompanyFace())){
                        ImageUtils.loadRoundImage(edit_company_face,companyData.getCompanyFace());
                    }

                    //修改完毕
                    handler.sendMessage(ToastHelp.GetHandlerMsg("头像修改成功",SHOW_TOAST));
                    // Local broadcast with action "com.company.list.update", delivered only to
                    // receivers in this app that registered for that action.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.company.list.update"));
                    break;


                case CHANGE_PROGRESS:
                    try{
                        // Shows the stored value as a percentage, for example 42 becomes "42%".
                        edit_company_progress.setText(""+load_progress+"%");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;


            }
        }
    };







    private String choose_img_path = "";    //选择照片路径
    /**
     * Points to a fixed file name, so each crop overwrites the previous one. Set just before the
     * crop starts, and read both by the REQUEST_CLIP branch and by handler.
     */
    private Uri uriTempFile = null;         //剪切之后的文件Uri

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result is handled only when it is OK and carries an Intent with the picked
        // Uri.
        if (REQUEST_PHOTO == requestCode && Activity.RESULT_OK == resultCode && data != null) {

            Uri uri = data.getData(); //选择照片得到的文件资源路径
            String[] proj = { MediaStore.Images.Media.DATA };
            //好像是android多媒体数据库的封装接口，具体的看Android文档
            Cursor cursor = getContentResolver().query(uri, proj, null, null,
                    null);
            // 最后根据索引值获取图片路径
            if (cursor != null) {
                // getColumnIndex returns -1 when the column is absent, which skips the loop;
                // otherwise the path from the last row read is kept.
                int column_index = cursor.getColumnIndex(proj[0]);
                while (column_index >= 0 && cursor.moveToNext())

                    choose_img_path = cursor.getString(column_index);

                cursor.close();
            }

            try {
                Intent i = new Intent();
                // Asks the system crop activity for a square crop (aspect 350:350) scaled to
                // 350×350 pixels. The PNG is written to uriTempFile instead of being returned in
                // the Intent.
                i.setAction("com.android.camera.action.CROP");
                i.setDataAndType(uri, "image/*");
                i.putExtra("crop", "true");
                i.putExtra("aspectX", 350);
                i.putExtra("aspectY", 350);
                i.putExtra("outputX", 350);
                i.putExtra("outputY", 350);
                uriTempFile = Uri.parse("file:///" + LTYApplication.savePathImg + "company_new_face.png");
                i.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
                i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());// 图片格式
                startActivityForResult(i, REQUEST_CLIP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CLIP && resultCode == Activity.RESULT_OK) {
            //剪切之后上传文件

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The crop result is trusted only if the output file actually exists; an OK
                    // result without the file shows the failure toast instead of starting an
                    // upload.
                    File fromFile = new File(uriTempFile.getPath());
                    if (fromFile.exists()) {
                        handler.sendEmptyMessage(UPLOAD_FACE);
                    } else { //上传失败

                        Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });

        }
        // Every result, handled or not, is still passed to super.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //修改资料
    private void updateCompanyInfo(){
        // The variable names don't match their contents: personal_phone holds the company name and
        // company_contact_phone holds the address text.
        String personal_phone = company_name_ed.getText().toString().trim();//单位名称
        String company_type = company_type_ed.getText().toString().trim();//单位属性
        String company_phone = company_phone_ed.getText().toString().trim();//固定电话
        String company_code = company_code_ed.getText().toString().trim();//营业执照编号
        String company_intro_value = company_intro.getText().toString().trim(); //介绍
        String company_contact_phone = company_address_ed.getText().toString().trim();//联系地址

        String data = "";           //返回给接口的信息
        JSONObject way = new JSONObject();  //返回的基本信息
        try {
            way = new JSONObject().put("token", LTYApplication.userToken)   //token
                    .put("deviceid", LTYApplication.userData.getDevice_id())                                                 //设备ID
                    .put("company_id",company_id);                                  //单位id

            // Only non-empty fields are added, so a cleared field is left out of the request
            // rather than sent empty. The introduction is checked with StringUtil.isNotEmptyNull
            // instead of a length check.
            if(personal_phone.length() > 0){
                way.put("company_name",personal_phone);
            }
            if(company_phone.length() > 0){   //电话
                way.put("tel",company_phone);
            }
            if(company_code.length() > 0){   //营业执照编号
                way.put("licence_id",company_code);
            }
            if(company_contact_phone.length() > 0){   //联系地址
                way.put("address",company_contact_phone);
            }
            if (!choose_id.equals("-1")){
                way.put("trade_type", choose_id);
            }
            if (StringUtil.isNotEmptyNull(company_intro_value))
                way.put("introduction", company_intro_value);

            data = way.toString();
            // Encrypted the same way as in InitData; if this throws, the request still goes out
            // with whatever data holds at that point.
            data = DESHelp.enCodeECB(LTYApplication.bDes_Key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //调用修改单位资料的接口
        HttpDispose httpDispose = new HttpDispose();
        httpDispose.yyHttpPost(context, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
                "CompanyInfoUpdate", data, false,
                new HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject returnValue) {
                        Log.e("","CompanyInfoUpdate:"+returnValue.toString());
                        //判断接口是否返回成功
                        if(returnValue.optString("state").equals("true")){
                            //提示修改成功
                            handler.sendMessage(ToastHelp.GetHandlerMsg("修改成功",SHOW_TOAST));
                            //关闭当前页面
                            //跳转到单位信息UI
                            Intent intent = new Intent(EditCompanyInfoActivity.this,CompanyInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("company_id",company_id);
                            intent.putExtras(bundle);
                            EditCompanyInfoActivity.this.startActivity(intent);
                            EditCompanyInfoActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            finish();
                        }else{
                            //提示修改失败
                            handler.sendMessage(ToastHelp.GetHandlerMsg("修改失败，请稍后再试！",SHOW_TOAST));
                            finish();
                        }
                    }

                    @Override
                    public void httpProgress(int progress) {

                    }
                });
    }





}
