/*
 * Lets a user pick a portrait from the album or camera, checks that the face engine can find a
 * face in it, Base64-encodes it and uploads it. onCreate binds the views, reads the intent extras,
 * requests permissions and wires the listeners. The phone-state permission callback, whether
 * granted or denied, starts engine loading on a background thread. A picked image comes back
 * through onActivityResult, which decodes it and checks it with getImgFaceFeature before storing
 * picBase64 and revealing the upload button. The upload click sends picBase64 to the endpoint
 * chosen by jumpType, and one progress dialog serves both engine loading and upload.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.MainActivity;
import com.evvinex.help.FaceUtils;
import com.evvinex.help.ImgCompressUtils;
import com.evvinex.help.OKHttpUtils_ZHJS;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.zhjs.fragment.SettingsFragment;
import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the picked image's Base64 and the user extras between the photo result and the upload
 * click.
 */
public class UploadFaceFileActivity extends Activity {

    /**
     * Set to this in onCreate; lambdas and worker threads use it for UI calls and for destroyed
     * checks.
     */
    Activity activity;
    TextView tvUpload;
    private Button btnAlbum, btnCamera;//相册、相机
    private TextView tvCancel, tvName;//取消、名称
    private ImageView imageView;//头像
    /**
     * Written by onActivityResult once a face is found and read by the upload click; the upload
     * button stays hidden until then.
     */
    private String picBase64;//图像base64值

    /**
     * Created lazily by initFaceEngine, released in onDestroy and nulled when the retry after
     * activation fails. getImgFaceFeature returns null while it is null, so a photo picked before
     * loading finishes gets the no-face dialog.
     */
    private FaceEngine faceEngine = null; //人脸识别引擎

    /**
     * Built in initData; starts album or camera picks and turns their results into files in
     * onActivityResult.
     */
    private ImgCompressUtils compress_pic = null;//拍照照片压缩

    /**
     * The four user values stay empty unless the intent carries the matching extra.
     */
    private String key = "";//ZHJS Key
    private String userId = "";//用户ID
    private String userName = "";//用户名称
    private String userType = "";//用户类型

    /**
     * Selects the upload endpoint: 1 sends userId and 3 sends userType. Any other value, including
     * the default 0 when the extra is missing, shows a failure dialog without a request.
     */
    private int jumpType; //跳转类型

    /**
     * Created by initFaceEngineActive, or lazily by the upload click, and then reused; its title
     * and message are reset for each use.
     */
    ProgressDialog progressDialog = null;

    private OKHttpUtils_ZHJS okHttpUtilsZHJS = new OKHttpUtils_ZHJS();

    //初始化人脸引擎
    private int initFaceEngine() {
        // Only the first call creates an instance, so the retry after activation reinitializes the
        // same object.
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
        // Image mode with upright-only orientation; the numeric arguments are passed as given on
        // every call. The returned code decides whether online activation is attempted.
        int code = faceEngine.init(activity, DetectMode.ASF_DETECT_MODE_IMAGE
                , DetectFaceOrientPriority.ASF_OP_0_ONLY, 3, 1, 5);

        Utils.logDebug(getClass(), "初始化加载人脸引擎：" + Utils.faceCodeInfo(code));
        return code;
    }

    //激活人脸引擎
    public void initFaceEngineActive() {
        // The dialog is created on the UI thread; later worker steps post to the UI thread to
        // update or dismiss it.
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("初始化加载人脸引擎中...");
            progressDialog.show();
        });
        // Initialization and online activation block, so they run off the UI thread.
        new Thread(() -> {
            int errorCode_init = initFaceEngine();
            //人脸引擎加载成功，无需激活
            if (errorCode_init == ErrorInfo.MOK) {
                // The destroyed check runs on the worker before posting, so nothing is posted to a
                // finished activity.
                if (null != activity && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "人脸引擎加载成功", Toast.LENGTH_LONG).show();
                    });
                }
                return;
            }

            // Reached only when the first init failed; activation is tried once, and init is
            // retried only if activation returns MOK.
            activity.runOnUiThread(() -> progressDialog.setMessage("激活人脸引擎中..."));
            //激活引擎
            int errorCode_act = FaceEngine.activeOnline(activity, "YOUR_APP_ID", "YOUR_SDK_KEY");
            Utils.logDebug(getClass(), "激活人脸引擎：" + Utils.faceCodeInfo(errorCode_act));

            if (errorCode_act != ErrorInfo.MOK) {
                if (null != activity && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "人脸引擎激活失败：" + Utils.faceCodeInfo(errorCode_act), Toast.LENGTH_LONG).show();
                    });
                }
                return;
            }
            //初始化
            int errorCode_init2 = initFaceEngine();
            //人脸引擎加载失败
            if (errorCode_init2 != ErrorInfo.MOK) {
                if (null != activity && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        // Drops the failed instance so that getImgFaceFeature returns null instead
                        // of calling the engine.
                        faceEngine = null;
                        progressDialog.dismiss();
                        Toast.makeText(activity, "初始化人脸识别引擎失败，请清除此应用缓存后再试！", Toast.LENGTH_LONG).show();
                    });
                }
                return;
            }
            //人脸引擎加载成功
            if (null != activity && !activity.isDestroyed()) {
                activity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(activity, "人脸引擎激活加载成功", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    //释放人脸引擎
    @Override
    protected void onDestroy() {
            super.onDestroy();
            // The engine is released after the superclass call; nulling it makes any later call
            // see no engine.
            if (faceEngine != null) {
            int unInitCode = faceEngine.unInit();
            faceEngine = null;
            Utils.logDebug(getClass(), "销毁人脸引擎：" + Utils.faceCodeInfo(unInitCode));
        }
    }

    //处理拍照、相册返回的Bitmap
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper returns null for cancelled or unrelated results, which ends handling here.
        File file = compress_pic.onActivityResultCompressImg(requestCode, resultCode, data);
        if (file == null) return;
        String imgPath = null;
        Bitmap bitmap = null;
        try {
            imgPath = file.getAbsolutePath();
            // A decode error is only logged and leaves bitmap null, which the check below reports.
            bitmap = BitmapFactory.decodeFile(imgPath);//处理从照相机或相册返回的图片Bitmap
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bitmap with zero bytes is treated the same as a failed decode.
        if (bitmap == null || bitmap.getByteCount() == 0) {
            Toast.makeText(this, "获取头像图片失败！", Toast.LENGTH_SHORT).show();
            Utils.logDebug(getClass(), "File.getAbsolutePath decode Bitmap failed, Bitmap is null");
            return;
        }

        // A null feature covers a missing engine, failed detection, no face and failed extraction.
        // All of them get the same dialog, and picBase64 keeps its previous value.
        FaceFeature faceFeature = getImgFaceFeature(bitmap);
        if(faceFeature == null) {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("人脸提示")
                    .setMessage("未检出人脸特征或人脸占图片比例小于1/3，请确保人脸占图比大于1/3！")
                    .setNegativeButton("确定",(dialog,which)->{
                        dialog.dismiss();
                    })
                    .create()
                    .show();
            return;
        }

        //图片工具类转码
        picBase64 = Utils.imageToBase64(imgPath);

        //文件转码失败时改用bitmap转码
        if (Utils.isEmpty(picBase64) || picBase64.length() < 100) {
            //通过bitmap 编码
            picBase64 = Utils.getBase64FromBitmap(bitmap, 90);
            // Checks only the bitmap fallback's result; the file result already failed the same
            // 100-character test, so a short string counts as a failed encoding.
            if (Utils.isEmpty(picBase64) || picBase64.length() < 100) {
                Toast.makeText(this, "人脸上传数据转换失败！", Toast.LENGTH_SHORT).show();
            }
        }
        // The preview and the upload button appear only after a face was found.
        imageView.setImageBitmap(bitmap);
        tvUpload.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initData, whose permission callbacks and Glide call use it.
        activity = this;
        Utils.setStatusBarTheme(this);
        setContentView(R.layout.activity_upload_face);
        // initView runs first because initData writes to tvName and imageView. setListener comes
        // last because its listeners call compress_pic, which initData creates.
        initView();
        initData();
        setListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        tvCancel = findViewById(R.id.upload_face_cancel);
        tvUpload = findViewById(R.id.upload_face_upload_tv);
        tvName = findViewById(R.id.upload_face_name_tv);
        imageView = findViewById(R.id.upload_face_img);
        btnAlbum = findViewById(R.id.upload_face_photo_album_btn);
        btnCamera = findViewById(R.id.upload_face_to_camera_btn);

        // Upload stays hidden until onActivityResult has an encoded face image.
        tvUpload.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        jumpType = getIntent().getIntExtra("jumpType", 0);//跳转类型
        //通用数据
        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("name")) {
            userName = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("key")) {
            key = getIntent().getStringExtra("key");
        }
        if (getIntent().hasExtra("userType")) {
            userType = getIntent().getStringExtra("userType");
        }
        tvName.setText(userName); //设置用户名称

        //设置头像
        String iconUrl = getIntent().getStringExtra("iconUrl");
        // The existing icon is loaded only when a URL is passed; otherwise the layout's image
        // stays.
        if (Utils.isNotEmpty(iconUrl)) {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(false)
                    .placeholder(getResources().getDrawable(R.mipmap.icon_model)); //加载中的图片
            Glide.with(activity).applyDefaultRequestOptions(options).load(iconUrl).into(imageView);
        }

        // 实例化压缩工具
        compress_pic = new ImgCompressUtils(activity);

        //相册写、读SDCard读写权限，请求相机权限并打开相机
        AndPermission
                .with(this)
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .onDenied(data -> {
                    // Denial only shows a toast; the album and camera buttons remain active.
                    if (null != activity && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "权限请求失败，将会影响程序正常运行，请允许请求的权限！", Toast.LENGTH_LONG).show();
                        });
                    }
                })
                .start();

        //读取手机信息资源权限，之后激活人脸引擎
        AndPermission
                .with(this)
                .runtime()
                .permission("android.permission.READ_PHONE_STATE")
                .onGranted(data -> {
                    //获取权限成功
                    Utils.logD(getClass(), "READ_PHONE_STATE权限请求成功");
                    // The engine is loaded whether the permission is granted or denied; the denial
                    // path only adds an error log.
                    if (null != activity && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> initFaceEngineActive());
                    }
                })
                .onDenied(data -> {
                    //获取权限失败
                    if (null != activity && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> initFaceEngineActive());
                    }
                    Utils.logDebugError(getClass(), "READ_PHONE_STATE权限请求失败："+data.toString());
                })
                .start();
    }

    /**
     * 设置事件监听
     */
    private void setListener() {

        // Cancel finishes without setting a result.
        tvCancel.setOnClickListener(v -> finish());

        btnAlbum.setOnClickListener(v -> compress_pic.selectByPictures());//相册获取图片

        btnCamera.setOnClickListener(v -> compress_pic.selectByMyCamera());//拍照获取图片

        tvUpload.setOnClickListener(v -> {
            // Reuses the engine-loading dialog when it exists and only retitles it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            progressDialog.setTitle("上传等待");
            progressDialog.setMessage("上传中...");
            progressDialog.show();

            //上传照片
            switch (jumpType) {
                case 1: //人脸上传01
                    // Path 1 posts key, userId and the image. On success it also passes the server
                    // message to Flutter through MainActivity.methodCallToFlutter before closing.
                    okHttpUtilsZHJS.uploadIconAbout01(key, userId, picBase64, new OKHttpUtils_ZHJS.OnAttendListener() {
                        @Override
                        public void onSuccess(String msg) {
                            // Callbacks post to the UI thread because they touch views and
                            // dialogs.
                            activity.runOnUiThread(() -> {
                                //告诉flutter 人脸上传成功
                                MainActivity.methodCallToFlutter.invokeMethod("uploadFaceFileSuccess",msg);

                                progressDialog.dismiss();
                                Toast.makeText(activity, "上传成功", Toast.LENGTH_LONG).show();
                                tvUpload.setVisibility(View.GONE);
                                // The caller receives result code 666 on success; failures leave
                                // the screen open so the user can try again.
                                setResult(666);
                                finish();
                            });
                        }
                        @Override
                        public void onFailed(String msg) {
                            activity.runOnUiThread(() -> {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                                        .setTitle("提示")
                                        .setMessage(Utils.isEmpty(msg) ? "上传失败！" : "上传失败：" + msg)
                                        .setNegativeButton("确认", (dialog, which) -> dialog.dismiss())
                                        .create()
                                        .show();
                            });
                        }
                    });
                    break;
                case 3:
                    // Path 3 sends userType instead of userId and does not notify Flutter.
                    okHttpUtilsZHJS.uploadIconAbout03(key, userType, picBase64, new OKHttpUtils_ZHJS.OnAttendListener() {
                        @Override
                        public void onSuccess(String msg) {
                            activity.runOnUiThread(() -> {
                                progressDialog.dismiss();
                                Toast.makeText(activity, "上传成功", Toast.LENGTH_LONG).show();
                                tvUpload.setVisibility(View.GONE);
                                // 记录更换时间，设置页据此限制24小时内再次更换
                                getSharedPreferences(SettingsFragment.SHARED_NAME_FACE_CHANGE_TIME, MODE_PRIVATE).edit()
                                        .putLong(SettingsFragment.SHARED_KEY_FACE_CHANGE_TIME, System.currentTimeMillis()).apply();
                                setResult(666);
                                finish();
                            });
                        }
                        @Override
                        public void onFailed(String msg) {
                            activity.runOnUiThread(() -> {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                                        .setTitle("提示")
                                        .setMessage(Utils.isEmpty(msg) ? "上传失败" : "上传失败：" + msg)
                                        .setNegativeButton("确认", (dialog, which) -> dialog.dismiss())
                                        .create()
                                        .show();
                            });
                        }
                    });
                    break;
                default:
                    // No request is made, so the dialog is closed at once and a generic error is
                    // shown.
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("提示")
                        .setMessage("上传人脸数据失败！")
                        .setNegativeButton("确认", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            });
                    break;
            }
        });
    }

    /*
     *  提取图片中第一张人脸的特征，失败返回null
     * */
    public FaceFeature getImgFaceFeature(Bitmap bmp) {

        // A null engine covers both loading not yet finished and a failed initialization.
        if (bmp == null || faceEngine == null) {
            Utils.logError(FaceUtils.class.getSimpleName(), "提取人脸特征 Bitmap is null");
            return null;
        }

        // Width and height are read after alignment so that they match the bytes produced from the
        // aligned bitmap.
        bmp = FaceUtils.alignBitmapForNv21(bmp);
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        byte[] bgrData = FaceUtils.bitmapToBgr(bmp);

        List<FaceInfo> faceInfoList = new ArrayList<>();
        // Detection fills faceInfoList; the BGR24 format tag matches the byte layout from
        // bitmapToBgr.
        int detectCode = faceEngine.detectFaces(bgrData, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList);
        Utils.logD(FaceUtils.class.getSimpleName(), "人脸检测执行：" + Utils.faceCodeInfo(detectCode));
        if (detectCode != ErrorInfo.MOK){
            return null;
        }

        FaceFeature feature = null;
        // When several faces are found, only the first is used, and its entry guides feature
        // extraction on the same bytes.
        if(faceInfoList.size() > 0) {
            feature = new FaceFeature();
            int extractCode =  faceEngine.extractFaceFeature(bgrData, width, height
                    , FaceEngine.CP_PAF_BGR24, faceInfoList.get(0), feature);
            Utils.logD(FaceUtils.class.getSimpleName(), "人脸特征提取执行：" + Utils.faceCodeInfo(extractCode));
            // A failed extraction discards the partly filled feature, so callers see null.
            if(extractCode != ErrorInfo.MOK){
                feature = null;
            }
        }else{
            Utils.logD(getClass(), "--->未检测出人脸！");
        }
        return feature;
    }

}
