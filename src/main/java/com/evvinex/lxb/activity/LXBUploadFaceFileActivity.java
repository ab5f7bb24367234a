/*
 * Lets a user pick a face photo from the gallery or a camera screen, checks it with a locally
 * initialised ArcFace engine, and uploads it as Base64 with OKHttpUtils_LXB. onCreate reads the
 * id, name, token and iconUrl extras, starts engine initialisation on a worker thread behind a
 * progress dialog, and requests storage and camera permissions. Both pickers return through
 * onActivityResult, which compresses the image with ImgCompressUtils, decodes it, and requires a
 * detected face feature. Only then does it store the Base64 in picBase64 and reveal the upload
 * button. A successful upload sets result 666 and closes the screen, and the engine is released in
 * onDestroy.
 */
package com.evvinex.lxb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evvinex.help.FaceUtils;
import com.evvinex.help.ImgCompressUtils;
import com.evvinex.help.OKHttpUtils_LXB;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.zhjs.activity.CameraGetFaceActivity;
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

public class LXBUploadFaceFileActivity extends Activity {
    /**
     * Created lazily by initFaceEngine. It is null before initialisation, after a failed retry and
     * after onDestroy, and while it is null getImgFaceFeature returns null, so every photo is
     * rejected.
     */
    private FaceEngine faceEngine = null;
    private ImgCompressUtils compress_pic = null;
    private TextView tvCancel, tvName;
    TextView tvUpload;
    Activity activity;
    private ImageView imageView;
    private Button btnAlbum;
    private Button btnCamera;
    private String userId = "";
    private String userName = "";
    private String picBase64;
    /**
     * Shared dialog: initFaceEngineActive creates it, and the upload click reuses it if it already
     * exists.
     */
    ProgressDialog progressDialog = null;
    private OKHttpUtils_LXB okHttpUtils = new OKHttpUtils_LXB();
    private String token = "";

    /**
     * Runs on the worker thread from initFaceEngineActive. It reuses an existing engine object and
     * returns the engine's status code, which callers treat as success only when it is 0.
     */
    private int initFaceEngine() {
        if (faceEngine == null)
            faceEngine = new FaceEngine();
        int code = faceEngine.init(activity,
                DetectMode.ASF_DETECT_MODE_IMAGE,
                DetectFaceOrientPriority.ASF_OP_0_ONLY, 3, 1,
                FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_FACE_DETECT);
        Utils.logDebug(getClass(), "初始化加载人脸引擎：" + Utils.faceCodeInfo(code));
        return code;
    }

    public void initFaceEngineActive() {
        // Called from onCreate on the UI thread, runOnUiThread executes immediately. The dialog
        // therefore exists before the worker thread below can post a dismiss.
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("初始化加载人脸引擎中...");
            progressDialog.show();
        });
        // The flow tries init first. On failure it activates online and retries init once. Each of
        // the three outcomes dismisses the dialog and toasts, but only if the activity is still
        // alive.
        new Thread(() -> {
            int code_2 = initFaceEngine();
            if (code_2 != 0) {
                // The dialog message is changed on the UI thread because this code is running on
                // the worker thread.
                activity.runOnUiThread(() -> progressDialog.setMessage("激活人脸引擎中..."));
                code_2 = FaceEngine.activeOnline(activity, "YOUR_ARCFACE_APP_ID", "YOUR_ARCFACE_SDK_KEY");
                Utils.logDebug(getClass(), "激活人脸引擎：" + Utils.faceCodeInfo(code_2));
                if (code_2 == 0) {
                    code_2 = initFaceEngine();
                    if (code_2 != 0) {
                        if (activity != null && !activity.isDestroyed()) {
                            activity.runOnUiThread(() -> {
                                // Dropping the engine after the failed retry makes later feature
                                // checks return null instead of using a half-initialised engine.
                                faceEngine = null;
                                progressDialog.dismiss();
                                Toast.makeText(activity,
                                        "初始化人脸识别引擎失败，请清除此应用缓存后再试！", Toast.LENGTH_LONG).show();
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
                        // An effectively final copy, so the lambda can capture the code that was
                        // reassigned above.
                        int finalCode = code_2;
                        activity.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "人脸引擎激活失败：" + Utils.faceCodeInfo(finalCode),
                                    Toast.LENGTH_LONG).show();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放人脸引擎
        if (faceEngine != null) {
            // unInit releases the engine's resources, and nulling the field prevents reuse after
            // destroy.
            int code = faceEngine.unInit();
            faceEngine = null;
            Utils.logDebug(FaceUtils.class.getSimpleName(), "销毁人脸引擎：" + Utils.faceCodeInfo(code));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the gallery and camera pickers use request code 666. A null file from the
        // compression helper ends processing without any message.
        File imageFile = compress_pic.onActivityResultCompressImg(requestCode, resultCode, data);
        if (imageFile == null) {
            return;
        }
        Bitmap bitmap = null;
        String fileAbsolutePath = null;
        try {
            fileAbsolutePath = imageFile.getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(fileAbsolutePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "获取头像图片失败！", Toast.LENGTH_SHORT).show();
            Utils.logDebug(getClass(), "File.getAbsolutePath decode Bitmap failed, Bitmap is null");
            return;
        }
        // Detection and extraction run synchronously on the UI thread. A photo with no extractable
        // feature gets an alert, and the upload button stays hidden.
        FaceFeature faceFeature = getImgFaceFeature(bitmap);
        if (faceFeature == null) {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("人脸提示")
                    .setMessage("未检出人脸特征或人脸占图片比例小于1/3，请确保人脸占图比大于1/3！")
                    .setNegativeButton("确定", (dialogInterface, i) -> dialogInterface.dismiss())
                    .create().show();
            return;
        }
        // The file's own Base64 is preferred. If it is empty or shorter than 100 characters, the
        // decoded bitmap is re-encoded at quality 90. If that also fails, only a toast warns, and
        // the image and upload button are still shown.
        picBase64 = Utils.imageToBase64(fileAbsolutePath);
        if (Utils.isEmpty(picBase64) || picBase64.length() < 100) {
            picBase64 = Utils.getBase64FromBitmap(bitmap, 90);
            if (Utils.isEmpty(picBase64) || picBase64.length() < 100)
                Toast.makeText(this, "人脸上传数据转换失败！", Toast.LENGTH_SHORT).show();
        }
        imageView.setImageBitmap(bitmap);
        // The upload button becomes visible only after a face feature was found.
        tvUpload.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Utils.setStatusBarTheme(this);
        setContentView(R.layout.activity_upload_face);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        tvCancel = activity.findViewById(R.id.upload_face_cancel);
        tvUpload = activity.findViewById(R.id.upload_face_upload_tv);
        tvName = activity.findViewById(R.id.upload_face_name_tv);
        imageView = activity.findViewById(R.id.upload_face_img);
        btnAlbum = activity.findViewById(R.id.upload_face_photo_album_btn);
        btnCamera = activity.findViewById(R.id.upload_face_to_camera_btn);
        tvUpload.setVisibility(View.GONE);
    }

    private void initData() {
        // Each missing extra leaves its field at "", so the upload is sent with empty values
        // rather than null.
        if (getIntent().hasExtra("id")) {
            userId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("name")) {
            userName = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("token")) {
            token = getIntent().getStringExtra("token");
        }
        tvName.setText(userName);
        String iconUrl = getIntent().getStringExtra("iconUrl");
        if (Utils.isNotEmpty(iconUrl)) {
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .placeholder(getResources().getDrawable(R.mipmap.icon_model));
            // Shows the user's current avatar until a new photo replaces it.
            Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(iconUrl).into(imageView);
        }
        // Engine initialisation starts before the compress helper is created. The helper must
        // exist before any picker result arrives in onActivityResult.
        initFaceEngineActive();
        compress_pic = new ImgCompressUtils(activity);
        AndPermission.with(activity).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA").start();
    }

    private void setListener() {
        tvCancel.setOnClickListener(v -> finish());
        btnAlbum.setOnClickListener(v -> {
            //本地相册
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, 666);
        });
        btnCamera.setOnClickListener(v -> {
            //跳转摄像头
            Intent intent = new Intent(activity, CameraGetFaceActivity.class);
            activity.startActivityForResult(intent, 666);
        });
        tvUpload.setOnClickListener(v -> {
            // The dialog is created here only if engine initialisation has not already made one.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            progressDialog.setTitle("上传等待");
            progressDialog.setMessage("上传中...");
            progressDialog.show();
            // The results are posted to the UI thread with runOnUiThread before the views and
            // dialog are touched.
            okHttpUtils.uploadIcon(token, userId, picBase64, new OKHttpUtils_LXB.OnAttendListener() {
                @Override
                public void onSuccess(String result) {
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "上传成功,可进行人脸打卡", Toast.LENGTH_LONG).show();
                        tvUpload.setVisibility(View.GONE);
                        // Callers check for result code 666 to know a new face was uploaded.
                        LXBUploadFaceFileActivity.this.setResult(666);
                        finish();
                    });
                }

                @Override
                public void onFailed(String errorMsg) {
                    activity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(activity,
                                Utils.isEmpty(errorMsg) ? "上传失败" : "上传失败：" + errorMsg, Toast.LENGTH_LONG).show();
                    });
                }
            });

        });
    }

    /**
     * 检测人脸特征提取
     */
    public FaceFeature getImgFaceFeature(Bitmap bitmap) {
        FaceFeature faceFeature = null;
        if (bitmap != null && faceEngine != null) {
            // The aligned copy supplies the width, height and pixel bytes, so all three stay
            // consistent for the engine calls.
            Bitmap bitmapTemp = FaceUtils.alignBitmapForNv21(bitmap);
            int width = bitmapTemp.getWidth();
            int height = bitmapTemp.getHeight();
            //bitmap to bgr24
            byte[] bgr24 = FaceUtils.bitmapToBgr(bitmapTemp);
            List<FaceInfo> faceInfoList = new ArrayList();
            //人脸检测
            int code = faceEngine.detectFaces(bgr24, width, height, FaceEngine.CP_PAF_BGR24,
                    faceInfoList);
            Utils.logDebug(FaceUtils.class.getSimpleName(), "人脸检测：" + Utils.faceCodeInfo(code));
            // Any detection error returns null immediately, without attempting extraction.
            if (code != ErrorInfo.MOK) return null;
            // Only the first detected face is used for extraction. An empty list leaves the result
            // null.
            if (faceInfoList.size() > 0) {
                //人脸特征提取
                FaceFeature faceFeatureTemp = new FaceFeature(); //人脸特征数据存储
                code = faceEngine.extractFaceFeature(bgr24, width, height,
                        FaceEngine.CP_PAF_BGR24,
                        faceInfoList.get(0), faceFeatureTemp);
                Utils.logDebug(FaceUtils.class.getSimpleName(), "人脸特征提取：" + Utils.faceCodeInfo(code));
                // The temporary feature is returned only on success, so a failed extraction also
                // yields null.
                if (code == ErrorInfo.MOK) {
                    faceFeature = faceFeatureTemp;
                }
            }
        }
        return faceFeature;
    }

}
