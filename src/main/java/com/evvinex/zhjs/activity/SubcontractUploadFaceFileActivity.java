/*
 * Lets a user pick or photograph a face image for a person passed in by Intent, checks that it
 * contains a face, and posts it as base64 to a server endpoint. onCreate reads the Intent extras,
 * shows any existing avatar, requests permissions, and then starts initFaceEngineActive, which
 * prepares the shared FaceEngine on a worker thread. onActivityResult takes the chosen image from
 * ImgCompressUtils and decodes it. It then requires getImgFaceFeature to find a face, encodes the
 * image into picBase64 and reveals the upload view. Clicking upload sends userId and picBase64
 * with key through OKHttpUtils_ZHJS, and finishes with result code 666 when the server reports
 * result 1. onDestroy releases the engine.
 */
package com.evvinex.zhjs.activity;

import android.Manifest;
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

import com.evvinex.help.FaceUtils;
import com.evvinex.help.ImgCompressUtils;
import com.evvinex.help.OKHttpUtils_ZHJS;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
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

import org.json.JSONException;
import org.json.JSONObject;

//分包：添加人脸识别文件界面
public class SubcontractUploadFaceFileActivity extends Activity {
    /**
     * Set to this in onCreate before anything else runs; it serves as the Context for dialogs, the
     * face engine, Glide and the permission requests.
     */
    Activity activity;
    /**
     * 人脸识别功能变量
     */
    private FaceEngine faceEngine = null;//人脸识别引擎
    private ImgCompressUtils compress_pic = null;//图片压缩工具类
    private TextView tvName;
    /**
     * Passed as the second argument of JavaRequest together with the upload URL; stays "" when the
     * Intent has no "key" extra.
     */
    private String key = "";//身份识别码
    private String userId = "";
    private String userName = "";
    /**
     * Prefix for the upload URL built in the upload click handler; if the extra is missing, the
     * request goes to the bare path "/faceCard/addUserFaceCard".
     */
    private String urlHead = "";
    /**
     * Null until onActivityResult has accepted an image with a face; the upload handler sends
     * whatever value it holds.
     */
    private String picBase64;

    //顶部按钮
    private TextView tvCancel;
    /**
     * Hidden in initView, shown only after onActivityResult accepts a photo, and hidden again
     * after a successful upload, so an upload cannot start before an image passes the face check.
     */
    TextView tvUpload;

    //中间布局
    private ImageView imageView;

    //底部按钮
    private Button btnAlbum, btnCamera;


    /**
     * 进度提示对话框
     */
    ProgressDialog progressDialog = null;

    /**
     * OKHttpUtils工具类对象
     */
    private OKHttpUtils_ZHJS okHttpUtilsZHJS = new OKHttpUtils_ZHJS();

    /**
     * 初始化加载人脸引擎
     */
    private int initFaceEngine() {
        // Reuses an existing engine object, so the retry after online activation calls init again
        // on the same instance.
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
        DetectMode whichEngine = DetectMode.ASF_DETECT_MODE_IMAGE;
        int face_process_number = 3;
        // The mask enables both detection and recognition, which getImgFaceFeature needs for
        // detectFaces and extractFaceFeature; callers treat a return of 0 as success.
        int mAfCode = faceEngine.init(activity, whichEngine,
                DetectFaceOrientPriority.ASF_OP_0_ONLY,
                face_process_number, 1, FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_FACE_DETECT);
        Utils.logDebug(getClass(), "初始化加载人脸引擎：" + Utils.faceCodeInfo(mAfCode));
        return mAfCode;
    }

    /**
     * 调用激活接口
     */
    public void initFaceEngineActive() {
        // The dialog is not cancelable, so the user waits until the background thread dismisses it
        // on one of its result paths.
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("初始化加载人脸引擎中...");
            progressDialog.show();
        });
        new Thread(() -> {
            // First tries init without activating; only a nonzero code leads to online activation
            // followed by a second init.
            if (initFaceEngine() != 0) {
                activity.runOnUiThread(() -> progressDialog.setMessage("激活人脸引擎中..."));
                String APPID = "YOUR_APP_ID";
                String SDKKEY = "YOUR_SDK_KEY";
                // Activation uses the app id and SDK key strings above and returns a code that is
                // logged and, on failure, shown in the toast.
                int mActiveCode = FaceEngine.activeOnline(activity, APPID, SDKKEY);
                Utils.logDebug(getClass(), "激活人脸引擎：" + Utils.faceCodeInfo(mActiveCode));
                if (mActiveCode == 0) {//表示已激活
                    if (initFaceEngine() != 0) {
                        // UI work is posted only while the activity is alive, because the
                        // background thread can outlive it.
                        if (activity != null && !activity.isDestroyed()) {
                            activity.runOnUiThread(() -> {
                                // Clearing the engine makes getImgFaceFeature return null, so
                                // every later photo is reported as having no face.
                                faceEngine = null;
                                progressDialog.dismiss();
                                Toast.makeText(activity, "初始化人脸识别引擎失败，请清除此应用缓存后再试！", Toast.LENGTH_LONG).show();
                            });
                        }
                    } else {
                        if (activity != null && !activity.isDestroyed()) {
                            activity.runOnUiThread(() -> {
                                progressDialog.dismiss();
                                Toast.makeText(activity, "人脸引擎激活加载成功", Toast.LENGTH_LONG).show();
                            });
                        }
                    }
                } else {
                    if (activity != null && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "人脸引擎激活失败：" + Utils.faceCodeInfo(mActiveCode), Toast.LENGTH_LONG).show();
                        });
                    }
                }
            } else {
                if (activity != null && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "人脸引擎加载成功", Toast.LENGTH_LONG).show();
                    });
                }
            }
        }).start();
    }

    /**
     * 销毁引擎
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unInit releases the engine's resources; nulling the field afterwards makes any later
        // getImgFaceFeature call return null instead of using a released engine.
        if (faceEngine != null) {
            int afUninitCode = faceEngine.unInit();
            faceEngine = null;
            Utils.logDebug(getClass(), "销毁人脸引擎：" + Utils.faceCodeInfo(afUninitCode));
        }
    }

    //获取图像后的处理事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The compress helper interprets the request and result codes of the album or camera
        // intents it launched; a null File means nothing usable came back, so handling stops.
        File path_file = compress_pic.onActivityResultCompressImg(requestCode, resultCode, data);
        if (path_file == null) return;
        //图片 压缩
        Bitmap bitmap = null;
        String compress_path = null;
        try {
            compress_path = path_file.getAbsolutePath();//压缩后图片路径
            // decodeFile yields null for a missing or undecodable file, which the check below
            // turns into a toast.
            bitmap = BitmapFactory.decodeFile(compress_path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bitmap == null || bitmap.getByteCount() == 0) {
            Toast.makeText(this, "获取头像图片失败！", Toast.LENGTH_SHORT).show();
            Utils.logDebug(getClass(), "File.getAbsolutePath decode Bitmap failed, Bitmap is null");
            return;
        }
        //判断抓拍的图片是否为 人脸照片，如果不是则重新拍摄
        FaceFeature feature = getImgFaceFeature(bitmap);
        if (feature == null) {
            //弹框提示：未检出人脸，请重新上传！
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle("人脸提示")
                    .setMessage("未检出人脸特征或人脸占图片比例小于1/3，请确保人脸占图比大于1/3！")
                    .setNegativeButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                    }).create().show();
            return;
        }
        //转换图片为base64 格式数据
        picBase64 = Utils.imageToBase64(compress_path);
        // Output shorter than 100 characters is treated as a failed conversion, so the already
        // decoded bitmap is encoded instead at quality 90.
        if (Utils.isEmpty(picBase64) || picBase64.length() < 100) {
            //上传头像图片转换数据为空
            //使用bitmap 的方式转换图片数据
            picBase64 = Utils.getBase64FromBitmap(bitmap, 90);
            if (Utils.isEmpty(picBase64) || picBase64.length() < 100) {
                Toast.makeText(this, "人脸上传数据转换失败！", Toast.LENGTH_SHORT).show();
            }
        }

        imageView.setImageBitmap(bitmap);
        tvUpload.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initView and initData, since initData hands activity to Glide,
        // ImgCompressUtils and AndPermission.
        activity = this;
        Utils.setStatusBarTheme(this);
        setContentView(R.layout.activity_upload_face);
        //初始化控件
        initView();
        //初始化数据
        initData();
        //设置监听事件
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //初始化顶部按钮
        tvCancel = findViewById(R.id.upload_face_cancel);
        tvUpload = findViewById(R.id.upload_face_upload_tv);
        //初始化中间控件
        tvName = findViewById(R.id.upload_face_name_tv);
        imageView = findViewById(R.id.upload_face_img);
        //底部控件
        btnAlbum = findViewById(R.id.upload_face_photo_album_btn);
        btnCamera = findViewById(R.id.upload_face_to_camera_btn);

        tvUpload.setVisibility(View.GONE);//初始隐藏图片上传按钮
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each extra is read only when present, so a missing one leaves the field at its ""
        // default rather than null.
        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("name")) {
            userName = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("key")) {
            key = getIntent().getStringExtra("key");
        }
        if (getIntent().hasExtra("urlHead")) {
            urlHead = getIntent().getStringExtra("urlHead");
        }
        String iconUrl = null;
        tvName.setText(userName);
        //人员头像图片地址
        iconUrl = getIntent().getStringExtra("iconUrl");
        if (Utils.isNotEmpty(iconUrl)) {
            // The placeholder icon is shown until the remote avatar loads; it is replaced once the
            // user picks a new photo.
            RequestOptions options = new RequestOptions().skipMemoryCache(false).placeholder(getResources().getDrawable(R.mipmap.icon_model));
            Glide.with(activity).applyDefaultRequestOptions(options).load(iconUrl).into(imageView);
        }
        //图片压缩工具类初始化
        compress_pic = new ImgCompressUtils(activity);
        //权限请求
        AndPermission.with(activity).runtime().permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).start();

        // Engine activation starts whether READ_PHONE_STATE is granted or denied; the outcome
        // changes only which log line is written.
        AndPermission.with(activity).runtime().permission(Manifest.permission.READ_PHONE_STATE).onGranted(permissions -> {
            Utils.logD(getClass(), "READ_PHONE_STATE权限请求成功");
            //执行人脸引擎激活加载
            activity.runOnUiThread(this::initFaceEngineActive);
        }).onDenied(permissions -> {
            //执行人脸引擎激活加载
            activity.runOnUiThread(this::initFaceEngineActive);
            Utils.logDebugError(getClass(), "READ_PHONE_STATE权限请求失败：" + permissions.toString());
        }).start();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        // Cancel just closes the screen without setting a result code, unlike a successful upload.
        tvCancel.setOnClickListener(v -> {
            finish();
        });
        //从相册选择照片
        btnAlbum.setOnClickListener(v -> {
            compress_pic.selectByPictures();
        });
        //摄像头拍照
        btnCamera.setOnClickListener(v -> {
            compress_pic.selectByMyCamera();
        });
        //上传
        tvUpload.setOnClickListener(v -> {
            // Reuses the dialog created by initFaceEngineActive when it exists, and builds one
            // only if the engine setup never ran.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            progressDialog.setTitle("上传等待");
            progressDialog.setMessage("上传中...");
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("faceFile", picBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint path is appended directly to urlHead, so urlHead must not end with a
            // slash or the path will contain "//".
            String url = urlHead + "/faceCard/addUserFaceCard";
            okHttpUtilsZHJS.JavaRequest(url, key, jsonObject, new OKHttpUtils_ZHJS.OnAttendListener() {
                @Override
                public void onSuccess(String result) {
                    // Every branch dismisses the dialog through runOnUiThread, so the UI changes
                    // run on the main thread.
                    try {
                        if (Utils.isNotEmpty(result)) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                                // optInt returns 0 when "result" is missing or not numeric, so
                                // only an explicit 1 counts as success; anything else shows
                                // errMsg, which optString returns as "" when absent.
                                if (json.optInt("result") == 1) {
                                    //成功
                                    activity.runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                        Toast.makeText(activity, "上传成功", Toast.LENGTH_LONG).show();
                                        tvUpload.setVisibility(View.GONE);
                                        // Result code 666 tells the calling screen the face image
                                        // was stored.
                                        setResult(666);
                                        finish();
                                    });
                                } else {
                                    // The lambda needs an effectively final reference, and json
                                    // was reassigned inside the try block.
                                    JSONObject finalJson = json;
                                    activity.runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog).setTitle("提示")
                                                .setMessage("上传失败：" + finalJson.optString("errMsg"))
                                                .setNegativeButton("确认", (dialog, which) -> {
                                                    dialog.dismiss();
                                                }).create().show();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shown as a failure without a reason: "上传失败".
                                onFailed(null);
                            }
                        } else {
                            activity.runOnUiThread(() -> {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog).setTitle("提示")
                                        .setMessage("上传失败")
                                        .setNegativeButton("确认", (dialog, which) -> {
                                            dialog.dismiss();
                                        }).create().show();
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String request) {
                    // A null or empty reason shows just "上传失败"; otherwise the reason is appended
                    // after a colon.
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog).setTitle("提示")
                                .setMessage(Utils.isEmpty(request) ? "上传失败" : "上传失败：" + request)
                                .setNegativeButton("确认", (dialog, which) -> {
                                    dialog.dismiss();
                                }).create().show();
                    });
                }
            });
        });
    }


    /**
     * 提取人脸特征
     *
     * @param bitmap 图片bitmap
     * @return 人脸特征，未提取到时为null
     */
    public FaceFeature getImgFaceFeature(Bitmap bitmap) {
        // Checks the engine first, then converts the bitmap to a BGR24 byte buffer, runs
        // detection, and extracts features only for the first detected face.
        FaceFeature ff = null;
        if (bitmap == null || faceEngine == null) {
            Utils.logError(FaceUtils.class.getSimpleName(), "提取人脸特征 Bitmap is null");
            return null;
        }
        bitmap = FaceUtils.alignBitmapForNv21(bitmap);
        // Width and height are read after alignment so that they describe the same image as the
        // BGR buffer passed to the engine.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] data = FaceUtils.bitmapToBgr(bitmap);
        List<FaceInfo> list = new ArrayList<>();
        // detectFaces fills list with the faces it finds; a non-MOK code ends the method without
        // extraction.
        int errorCode = faceEngine.detectFaces(data, width, height, FaceEngine.CP_PAF_BGR24, list);
        Utils.logD(FaceUtils.class.getSimpleName(), "人脸检测执行：" + Utils.faceCodeInfo(errorCode));
        if (errorCode != ErrorInfo.MOK) {
            return null;
        }
        // When several faces are found, only the first entry is used and the rest are ignored.
        if (list.size() > 0) {
            //已检测出人脸，取第一个
            FaceFeature faceFeature = new FaceFeature();
            // Extraction needs the same buffer, dimensions and format as detection, plus the
            // FaceInfo of the chosen face.
            errorCode = faceEngine.extractFaceFeature(data, width, height, FaceEngine.CP_PAF_BGR24, list.get(0), faceFeature);
            Utils.logD(FaceUtils.class.getSimpleName(), "人脸特征提取执行：" + Utils.faceCodeInfo(errorCode));
            if (errorCode == ErrorInfo.MOK) {
                ff = faceFeature;
            }
        } else {
            //未检测到人脸的图片
            Utils.logD(getClass(), "--->" + "未检测出人脸！");
        }
        // Holds a feature only when extraction returned MOK; otherwise null, which
        // onActivityResult treats as "no face".
        return ff;
    }


}
