/*
 * Compares a live camera face against a reference face and hands the match score back to the
 * caller. onCreate binds the views, initialises the face library, loads the image from the
 * "faceUrl" extra twice through Glide (once as a rounded avatar, once as a Bitmap whose extracted
 * feature is given to the preview), resets the dialog texts and wires the listeners. When the
 * preview reports a match through onFRSuccessed, the confirmation panel shows the percentage and
 * the cropped face. Confirming returns the fraction under "similar" with RESULT_OK, while
 * rejecting hides the panel and calls setClockSuccess(false) on the preview. The static faceBase64
 * holds the URL-encoded base64 of the last matched crop and is cleared on each creation.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.help.FaceUtils;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.view.FaceLineView;
import com.evvinex.view.SurfaceViewAlone;
import com.arcsoft.face.FaceFeature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class UserFaceCheckActivity extends Activity {

    /**
     * 照片base64
     */
    public static String faceBase64;

    private Activity activity;

    private SurfaceViewAlone surfaceView;
    private FaceLineView faceLineView;
    private ImageView imageView01, imageView02;
    private TextView textView01, textView02;
    private TextView dialogTitle;
    private LinearLayout dialogLayout;
    private Button btnClockNo, btnClockYes, btnChooseCamera, btnExit;

    private RequestOptions requestOptions;

    // 相似度
    public float similar = 0f;

    @Override
    protected void onDestroy() {
        // Lets the preview release what it holds before the activity itself is torn down.
        surfaceView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_clock);

        activity = this;

        // Order matters: initData and setListener use the views found by initView, and the
        // listeners are attached only after the reference load has started.
        initView();
        initData();

        loadData();
        setListener();
    }

    private void initView() {
        surfaceView = findViewById(R.id.preview);
        faceLineView = findViewById(R.id.face_frame_view);
        imageView01 = findViewById(R.id.clock_person_icon);
        imageView02 = findViewById(R.id.clock_success_icon);
        textView01 = findViewById(R.id.clock_person_name);
        textView02 = findViewById(R.id.clock_success_hint);
        dialogLayout = findViewById(R.id.clock_dialog_layout);
        btnClockNo = findViewById(R.id.clock_dialog_btn_no);
        btnClockYes = findViewById(R.id.clock_dialog_btn_yes);
        btnChooseCamera = findViewById(R.id.clock_choose_camera);
        btnExit = findViewById(R.id.clock_exit);
        dialogTitle = findViewById(R.id.clock_dialog_title);
    }

    private void initData() {

        // 初始化人脸库
        FaceUtils.getInstance().initFace(activity);
        // Links the overlay to the preview before any frame is processed.
        surfaceView.setFaceLineView(faceLineView);

        // Used for the matched crop: it skips both memory and disk cache, so each new crop decoded
        // from fresh bytes is shown rather than a cached earlier one.
        requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new RoundedCorners(26));
        RequestOptions requestOptions01 = new RequestOptions().skipMemoryCache(false).placeholder(getResources().getDrawable(R.mipmap.icon_model)).transform(new RoundedCorners(26));
        // No rounding transform here, so features are extracted from the unaltered image rather
        // than the rounded display copy.
        RequestOptions requestOptions02 = new RequestOptions().skipMemoryCache(true).placeholder(getResources().getDrawable(R.mipmap.icon_model));

        // 人脸匹配
        String faceUrl = getIntent().getStringExtra("faceUrl");
        String userName = getIntent().getStringExtra("userName");
        if (Utils.isNotEmpty(faceUrl)) {
            Glide.with(activity).applyDefaultRequestOptions(requestOptions01).load(faceUrl).into(imageView01);
            textView01.setText("识别人：" + (Utils.isNotEmpty(userName) ? userName : ""));

            Glide.with(activity).applyDefaultRequestOptions(requestOptions02).asBitmap().load(faceUrl).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Probes whether the delivered bitmap can be read at all; if that throws, a
                    // toast is shown and no reference is set.
                    try {
                        resource.getWidth();
                    } catch (Exception e) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, "获取人脸头像失败，请退出后重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                        return;
                    }
                    // A zero-width bitmap is treated as a failed load in the same way.
                    if (resource.getWidth() <= 0) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, "获取人脸头像失败，请退出后重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                        return;
                    }
                    // The preview only receives a reference feature when one face feature was
                    // extracted; if none is found, only a toast is shown.
                    FaceFeature faceFeature = FaceUtils.getInstance().getImgFaceFeature(resource);
                    if (faceFeature != null) {
                        surfaceView.setClockUserFR(faceFeature);
                    } else {
                        activity.runOnUiThread(() -> Toast.makeText(activity, "未提取到对比的人脸特征，请关闭重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                    }
                }

            });

        } else {
            // Without a URL no reference feature is handed to the preview.
            Toast.makeText(this, "识别人脸信息为空，请关闭后再试", Toast.LENGTH_SHORT).show();
        }

    }

    private void loadData() {
        // Cleared on every creation so a crop from an earlier run is not read as this run's
        // result.
        faceBase64 = null;
        dialogTitle.setText("识别成功");
        btnClockYes.setText("确认");
    }

    private void setListener() {

        btnExit.setOnClickListener((View v) -> finish());

        btnClockNo.setOnClickListener((View v) -> {
            // Rejecting restores the detecting hint, hides the panel, clears the crop image and
            // tells the preview the clock-in is no longer successful.
            textView02.setText("人脸活体检测识别中···");
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
            imageView02.setImageBitmap(null);
        });

        btnClockYes.setOnClickListener((View v) -> {
            Intent intent = new Intent();
            // A fraction, not a percentage: a score of 87.35 is sent as about 0.8735.
            intent.putExtra("similar", similar);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        btnChooseCamera.setOnClickListener((View v) -> {
            surfaceView.switchCamera();
        });

        surfaceView.setOnDataListener(new SurfaceViewAlone.OnDataListener() {

            @Override
            public void onFaceFT(List<Rect> listRect) {
                faceLineView.setListFaceRect(listRect);
            }

            @Override
            public void onFRSuccessed(float faceSimilar, Bitmap cropFaceBitmap) {

                // The callback can arrive after the activity is gone, and then nothing is updated.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                // Views are touched below, so the work is moved to the UI thread.
                activity.runOnUiThread(() -> {

                    // Rounds to two decimals of a percent: 0.87345 becomes 8734.5, rounds to 8735,
                    // then 87.35.
                    float score = Math.round(faceSimilar * 10000.0F) / 100.0F;  //百分比

                    // The raw base64 is kept for local decoding below; only the URL-encoded copy
                    // is stored in faceBase64.
                    String base64 = Utils.getBase64FromBitmap(cropFaceBitmap, 80);

                    similar = score * 0.01f;

                    faceBase64 = Utils.doURLEncoder(base64);

                    textView02.setText("匹配值：" + score + "%");
                    dialogLayout.setVisibility(View.VISIBLE);
                    // Glide throws when asked to load for a destroyed activity, so the image step
                    // is skipped while the activity is finishing or destroyed.
                    if (!isDestroyed() && !isFinishing()) {
                        // Decoding back to bytes lets Glide load the crop straight from memory.
                        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
                        Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(decode).into(imageView02);
                    }
                });
            }
        });

    }

}
