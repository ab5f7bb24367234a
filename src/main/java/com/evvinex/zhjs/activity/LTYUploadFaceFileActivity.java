/*
 * Lets the user pick or photograph a face image, checks that it holds a detectable face with the
 * ArcSoft face engine, Base64-encodes it and posts it to the upload URL passed in the intent,
 * along with a token. onCreate wires the views, reads the intent extras and requests permissions;
 * the READ_PHONE_STATE result, granted or denied, starts engine loading on a worker thread.
 * onActivityResult takes the compressed file from ImgCompressUtils, extracts a face feature
 * through getImgFaceFeature, stores picBase64 and reveals the upload view. Clicking that view
 * sends picBase64; on success the server's "data" string goes back to the caller as the "url"
 * extra. faceEngine is shared by the loading thread, the image handler and onDestroy, which
 * releases it.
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

import com.evvinex.MainActivity;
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

public class LTYUploadFaceFileActivity extends Activity {

    private TextView tvCancel,tvName;
    private Button btnAlbum,btnCamera;
    private ImageView imageView;
    /**
     * Null until initFaceEngine runs, and set back to null when loading fails or the activity is
     * destroyed; while null, getImgFaceFeature rejects every image.
     */
    private FaceEngine faceEngine = null;
    private ImgCompressUtils compress_pic = null;
    /**
     * Both default to empty strings and are replaced only when the intent carries the matching
     * extra.
     */
    private String token ="",uploadUrl ="";
    /**
     * Shared by engine loading and uploading; the upload click reuses the dialog that loading
     * created instead of building a new one.
     */
    ProgressDialog progressDialog = null;
    Activity activity;

    private OKHttpUtils_ZHJS okHttpUtilsZHJS = new OKHttpUtils_ZHJS();

    /**
     * Creates the engine once, then initialises it for still images with upright orientation only;
     * returns the SDK code, which callers treat as success only when it is 0.
     */
    private int initFaceEngine() {
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
        //引擎配置
        int activeCode = faceEngine.init(activity, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY, 3, 1, 5);
        Utils.logDebug(getClass(),"初始化加载人脸引擎："+ Utils.faceCodeInfo(activeCode));
        return activeCode;
    }

    /**
     * Shows a blocking progress dialog on the UI thread, then on a worker thread tries local init,
     * falls back to online activation plus a second init, and ends every path by dismissing the
     * dialog and showing a toast.
     */
    public void initFaceEngineActive(){
        //初始化加载人脸引擎
        // 弹出加载提示
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("初始化加载人脸引擎中...");
            progressDialog.show();
        });
        // A worker thread is used so that engine init and the network activation do not block the
        // UI thread.
        new Thread(() -> {
            // 加载失败时在线激活 SDK 后再加载
            if (initFaceEngine() != 0) {
                activity.runOnUiThread(() -> {
                    progressDialog.setMessage("激活人脸引擎中...");
                });
                int activeCode = FaceEngine.activeOnline(activity, "YOUR_APP_ID", "YOUR_SDK_KEY");
                Utils.logDebug(getClass(),"激活人脸引擎："+ Utils.faceCodeInfo(activeCode));
                if (activeCode != ErrorInfo.MOK) {
                    // The worker thread can outlive the screen, so UI work is posted only while
                    // the activity still exists.
                    if (activity != null && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "人脸引擎激活失败：" + Utils.faceCodeInfo(activeCode), Toast.LENGTH_LONG).show();
                        });
                    }
                } else {
                    if (initFaceEngine() != 0) {
                        if (activity != null && !activity.isDestroyed()) {
                            activity.runOnUiThread(() -> {
                                // Clearing the engine makes later images fail fast in
                                // getImgFaceFeature, and it lets onDestroy skip unInit.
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
                }
            }else {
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
        //销毁引擎
        if (faceEngine != null) {
            int activeCode = faceEngine.unInit();
            faceEngine = null;
            Utils.logDebug(getClass(),"销毁人脸引擎："+ Utils.faceCodeInfo(activeCode));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        // ImgCompressUtils turns the album or camera result into a compressed file; a null file
        // means there is no image to process, so the screen is left unchanged.
        file = compress_pic.onActivityResultCompressImg(requestCode, resultCode, data);
        if(file == null) return;
        Bitmap bitmap = null;
        String picPath = null;
        try {
            picPath = file.getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(picPath);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // A bitmap with zero bytes is handled the same way as a decode failure.
        if(bitmap == null || bitmap.getByteCount() == 0){
            Toast.makeText(LTYUploadFaceFileActivity.this,"获取头像图片失败！",Toast.LENGTH_SHORT).show();
            Utils.logDebug(getClass(),"File.getAbsolutePath decode Bitmap failed, Bitmap is null");
            return;
        }

        // Detection and extraction run synchronously on the main thread; null covers a missing
        // engine, a detection error, no face, or an extraction error.
        FaceFeature feature = getImgFaceFeature(bitmap);
        if (feature == null) {// 未提取到人脸特征
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("人脸提示")
                    .setMessage("未检出人脸特征或人脸占图片比例小于1/3，请确保人脸占图比大于1/3！")
                    .setNegativeButton("确定", (dialog, which) -> dialog.dismiss()).create().show();
            return;
        }

        // 将图片使用 BASE64 编码 转 String
        do {
            picBase64 = Utils.imageToBase64(picPath);
            if (!Utils.isEmpty(picBase64) && picBase64.length() >= 100) break;
            picBase64 = Utils.getBase64FromBitmap(bitmap,90);
            if (!Utils.isEmpty(picBase64) && picBase64.length() >= 100) break;
            Toast.makeText(LTYUploadFaceFileActivity.this,"人脸上传数据转换失败！",Toast.LENGTH_SHORT).show();
        }while (false);

        //更新头像显示
        imageView.setImageBitmap(bitmap);
        tvUpload.setVisibility(View.VISIBLE);
    }

    /**
     * 根据图片获取人脸特征
     *
     * @param bitmap 要提取特征的人脸图片
     * @return 人脸特征
     */
    public FaceFeature getImgFaceFeature(Bitmap bitmap) {
        if (bitmap == null || faceEngine == null) {
            Utils.logError(FaceUtils.class.getSimpleName(), "提取人脸特征 Bitmap is null");
            return null;
        }
        //bitmap对齐后转为BGR数据
        bitmap = FaceUtils.alignBitmapForNv21(bitmap);
        // Width and height are read after alignment so that they match the byte buffer produced
        // from the aligned bitmap.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] nv21 = FaceUtils.bitmapToBgr(bitmap);
        //人脸检测
        List<FaceInfo> faceInfoList = new ArrayList<>();
        FaceFeature faceFeature = null;
        int code = -1;
        // The buffer is passed to the engine as BGR24, the format produced by
        // FaceUtils.bitmapToBgr.
        code = faceEngine.detectFaces(nv21, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList);
        Utils.logD(FaceUtils.class.getSimpleName(), "人脸检测执行：" + Utils.faceCodeInfo(code));
        if (code != ErrorInfo.MOK) return null;
        // Only the first detected face is used, even when the image holds several.
        if (faceInfoList.size() > 0) {
            //提取人脸特征
            faceFeature = new FaceFeature();
            code = faceEngine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList.get(0), faceFeature);
            Utils.logD(FaceUtils.class.getSimpleName(), "人脸特征提取执行：" + Utils.faceCodeInfo(code));
            // A failed extraction returns null rather than a half-filled feature.
            if (code != ErrorInfo.MOK) faceFeature = null;
        } else {
            Utils.logD(getClass(), "--->未检测出人脸！");
        }
        return faceFeature;
    }

    /**
     * Hidden until an image passes face detection; picBase64 holds the last accepted image.
     */
    TextView tvUpload;
    private String picBase64;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before initData, which uses activity for Glide, the permission requests
        // and the engine.
        activity = this;
        Utils.setStatusBarTheme(this);
        setContentView(R.layout.activity_upload_face);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        tvCancel = findViewById(R.id.upload_face_cancel);
        tvUpload = findViewById(R.id.upload_face_upload_tv);
        tvName = findViewById(R.id.upload_face_name_tv);

        imageView = findViewById(R.id.upload_face_img);

        btnAlbum = findViewById(R.id.upload_face_photo_album_btn);
        btnCamera = findViewById(R.id.upload_face_to_camera_btn);

        tvUpload.setVisibility(View.GONE);
    }

    /**
     * All three extras are optional; without iconUrl the image view keeps its layout default.
     */
    private void initData() {
        if(getIntent().hasExtra("token")){
            token = getIntent().getStringExtra("token");
        }
        if(getIntent().hasExtra("uploadUrl")){
            uploadUrl = getIntent().getStringExtra("uploadUrl");
        }

        tvName.setText("更新人脸");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        if(Utils.isNotEmpty(iconUrl)){
            // The placeholder is shown while the current face image at iconUrl loads.
            RequestOptions op = new RequestOptions()
                    .skipMemoryCache(false)
                    .placeholder(getResources().getDrawable(R.mipmap.icon_model));
            Glide.with(activity).applyDefaultRequestOptions(op).load(iconUrl).into(imageView);
        }

        compress_pic = new ImgCompressUtils(activity);
        // Storage and camera permissions are requested without waiting for the result; the album
        // and camera buttons work independently of it.
        AndPermission.with(activity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).start();

        // Engine loading starts whether this permission is granted or denied; only the log line
        // differs.
        AndPermission.with(activity).runtime().permission(Manifest.permission.READ_PHONE_STATE).onGranted((data) -> {
            Utils.logD(getClass(), "READ_PHONE_STATE权限请求成功");
            activity.runOnUiThread(this::initFaceEngineActive);
        }).onDenied((data) -> {
            activity.runOnUiThread(this::initFaceEngineActive);
            Utils.logDebugError(getClass(), "READ_PHONE_STATE权限请求失败：" + data.toString());
        }).start();
    }

    private void setListener() {
        tvCancel.setOnClickListener((v)->{
            finish();
        });

        // Both the album and camera routes deliver their image through onActivityResult.
        btnAlbum.setOnClickListener((view)->{
            compress_pic.selectByPictures();
        });

        btnCamera.setOnClickListener((view)->{
            compress_pic.selectByMyCamera();
        });

        tvUpload.setOnClickListener((view)->{
            // A dialog created here is cancelable, while one left over from engine loading keeps
            // its non-cancelable setting.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(activity, R.style.Theme_AppCompat_Light_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
            }
            progressDialog.setTitle("上传等待");
            progressDialog.setMessage("上传中...");
            progressDialog.show();

            JSONObject param = new JSONObject();
            try {
                param.put("faceFile", picBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = uploadUrl;
            // Every UI change inside the callbacks is posted with runOnUiThread, and each result
            // path dismisses the progress dialog.
            okHttpUtilsZHJS.LTYJavaUploadFace(url,token, picBase64, new OKHttpUtils_ZHJS.OnAttendListener() {
                @Override
                public void onSuccess(String rs) {
                    try {
                        if (Utils.isNotEmpty(rs)) {
                            try {
                                JSONObject bodyJSONObject = new JSONObject(rs);
                                // optInt returns 0 when "result" is missing, so a reply without it
                                // counts as a failure.
                                if (bodyJSONObject.optInt("result") == 1) {//成功
                                    activity.runOnUiThread(()->{
                                        progressDialog.dismiss();
                                        Toast.makeText(activity, "上传成功", Toast.LENGTH_LONG).show();
                                        tvUpload.setVisibility(View.GONE);

                                        Intent intent = new Intent(LTYUploadFaceFileActivity.this,MainActivity.class);
                                        intent.putExtra("url",bodyJSONObject.optString("data"));
                                        // RESULT_OK together with the "url" extra tells the caller
                                        // which face image the server stored.
                                        LTYUploadFaceFileActivity.this.setResult(RESULT_OK,intent);
                                        LTYUploadFaceFileActivity.this.finish();
                                    });
                                } else {//失败
                                    // optString gives an empty string when "errMsg" is absent, so
                                    // the dialog then reads "上传失败:" with nothing after it.
                                    String errMsg = bodyJSONObject.optString("errMsg");
                                    activity.runOnUiThread(()->{
                                        progressDialog.dismiss();
                                        new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog)
                                                .setTitle("提示")
                                                .setMessage("上传失败:"+errMsg)
                                                .setNegativeButton("确认",(dialog, which) -> dialog.dismiss()).create().show();
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Shown as a failure without a reason: "上传失败".
                                onFailed(null);
                            }
                        } else {//失败
                            activity.runOnUiThread(()->{
                                progressDialog.dismiss();
                                new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog)
                                        .setTitle("提示")
                                        .setMessage("上传失败")
                                        .setNegativeButton("确认",(dialog, which) -> dialog.dismiss()).create().show();
                            });
                        }
                    }catch (Exception ex){
                        // Any other exception thrown while handling the reply is only printed.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String reason) {
                    activity.runOnUiThread(()->{
                        progressDialog.dismiss();
                        new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog)
                                .setTitle("提示")
                                .setMessage(Utils.isEmpty(reason) ? "上传失败" :"上传失败："+reason)
                                .setNegativeButton("确认",(dialog, which) -> dialog.dismiss()).create().show();
                    });
                }
            });
        });
    }

}
