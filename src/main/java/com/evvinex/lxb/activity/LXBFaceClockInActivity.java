/*
 * Runs a face clock-in screen. It loads the clock-in person's photo from the "iconUrl" extra,
 * extracts a face feature from it with FaceUtils, and hands that feature to the camera preview
 * view, which compares live faces against it. The preview reports two things through its listener:
 * detected face rectangles, which are drawn on the overlay view, and a successful match, which
 * opens a confirmation panel showing the captured image and the similarity percentage. Confirming
 * returns the similarity to the caller with result code 666. Rejecting hides the panel and clears
 * the preview's success flag.
 */
package com.evvinex.lxb.activity;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class LXBFaceClockInActivity extends Activity {
    /**
     * Base64 of the most recently matched capture, set in onFRSuccessed. Being static, it outlives
     * this activity instance and stays readable by other classes for the life of the process.
     */
    public static String stringIconBase64;
    private Activity activity;
    private SurfaceViewAlone surfaceView;
    private FaceLineView faceLineView;
    private LinearLayout dialogLayout;
    private ImageView imageView01, imageView02;
    private TextView textView01, textView02;
    private Button btnClockNo, btnClockYes;
    private Button btnChooseCamera, btnExit;
    private RequestOptions requestOptions;
    /**
     * Similarity as a fraction rounded to four decimals; it stays 0 until a match arrives and is
     * returned as the "similarDegree" extra.
     */
    private float mSimilarDegree = 0;

    @Override
    protected void onDestroy() {
        // The preview is released before the superclass teardown.
        surfaceView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_clock);
        activity = this;
        // initView must run first because initData and setListener dereference the views it looks
        // up.
        initView();
        initData();
        loadData();
        setListener();
    }

    private void initView() {
        surfaceView = activity.findViewById(R.id.preview);
        faceLineView = activity.findViewById(R.id.face_frame_view);
        imageView01 = activity.findViewById(R.id.clock_person_icon);
        imageView02 = activity.findViewById(R.id.clock_success_icon);
        textView01 = activity.findViewById(R.id.clock_person_name);
        textView02 = activity.findViewById(R.id.clock_success_hint);
        dialogLayout = activity.findViewById(R.id.clock_dialog_layout);
        btnClockNo = activity.findViewById(R.id.clock_dialog_btn_no);
        btnClockYes = activity.findViewById(R.id.clock_dialog_btn_yes);
        btnChooseCamera = activity.findViewById(R.id.clock_choose_camera);
        btnExit = activity.findViewById(R.id.clock_exit);
    }

    private void initData() {
        surfaceView.setFaceLineView(faceLineView);
        FaceUtils.getInstance().initFace(activity);
        // Options for the matched capture image: no memory or disk cache, so each new match is
        // decoded fresh, with 26 px rounded corners.
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(26));
        RequestOptions requestOptionsCircle = new RequestOptions()
                .skipMemoryCache(false)
                .placeholder(getResources().getDrawable(R.mipmap.icon_model))
                .transform(new RoundedCorners(26));
        // No transform here, so the bitmap handed to feature extraction keeps the photo's original
        // pixels instead of a rounded-corner copy.
        RequestOptions requestOptionsFR = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(getResources().getDrawable(R.mipmap.icon_model));
        String iconUrl = getIntent().getStringExtra("iconUrl");
        String userName = getIntent().getStringExtra("userName");
        Utils.logDebug(getClass(), "打卡人姓名 = " + userName + "\t打卡头像 = " + iconUrl);
        if (Utils.isNotEmpty(iconUrl)) {
            Glide.with(activity).applyDefaultRequestOptions(requestOptionsCircle).load(iconUrl).into(imageView01);
            textView01.setText("打卡人");
            // A second load of the same URL, requested as a Bitmap so it can be fed to feature
            // extraction rather than displayed.
            Glide.with(activity)
                    .applyDefaultRequestOptions(requestOptionsFR)
                    .asBitmap().load(iconUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                // An unusable bitmap, detected either by a non-positive width or
                                // by an exception while reading it, stops the flow. The preview
                                // then never receives a reference feature.
                                if (resource.getWidth() <= 0) {
                                    activity.runOnUiThread(() -> Toast.makeText(activity, "获取人脸头像失败，请退出后重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                                    return;
                                }
                            } catch (Exception e) {
                                activity.runOnUiThread(() -> Toast.makeText(activity, "获取人脸头像失败，请退出后重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                                return;
                            }
                            FaceFeature feature = FaceUtils.getInstance().getImgFaceFeature(resource);
                            if (feature != null) {
                                // This gives the preview the reference feature it compares live
                                // faces against. Without it, no match can succeed.
                                surfaceView.setClockUserFR(feature);
                            } else {
                                activity.runOnUiThread(() -> Toast.makeText(activity, "未提取到对比的人脸特征，请关闭重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                            }
                        }
                    });
        } else {
            // With no URL, only a toast is shown; the screen stays open but has nothing to compare
            // against.
            Toast.makeText(this, "打卡人信息为空，请关闭后再试", Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener() {
        btnExit.setOnClickListener(v -> {
            finish();
        });
        // Rejecting a match resets the hint text, hides the panel, clears the preview's success
        // flag and drops the shown capture.
        btnClockNo.setOnClickListener(v -> {
            textView02.setText("人脸活体检测识别中···");
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
            imageView02.setImageBitmap(null);
        });
        btnClockYes.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("similarDegree", mSimilarDegree);
            // Callers must check for result code 666 to read the "similarDegree" extra.
            this.setResult(666, intent);
            finish();
        });
        btnChooseCamera.setOnClickListener(v -> {
            surfaceView.switchCamera();
        });
        // 人脸画线监听
        surfaceView.setOnDataListener(new SurfaceViewAlone.OnDataListener() {
            @Override
            public void onFaceFT(List<Rect> rectList) {
                faceLineView.setListFaceRect(rectList);
            }

            @Override
            public void onFRSuccessed(float similarDegree, Bitmap img) {
                // Matches can arrive after the activity is gone; posting UI work then is skipped.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // Rounds to two percentage decimals. For example, 0.87654 becomes 8765.4,
                    // which rounds to 8765, so fl is 8765.0. The hint shows 87.65%, and
                    // mSimilarDegree becomes 8765/100/100 = 0.8765.
                    float fl = Math.round(similarDegree * 10000);
                    mSimilarDegree = fl / 100;
                    mSimilarDegree = mSimilarDegree / 100;
                    // The capture is encoded to Base64 for the static field, then decoded back to
                    // bytes so Glide can load it from memory.
                    stringIconBase64 = Utils.getBase64FromBitmap(img);
                    byte[] decode_icon = Base64.decode(stringIconBase64, Base64.DEFAULT);
                    Glide.with(LXBFaceClockInActivity.this.activity)
                            .applyDefaultRequestOptions(requestOptions)
                            .load(decode_icon).into(imageView02);
                    textView02.setText("匹配值：" + fl / 100 + "%");
                    dialogLayout.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void loadData() {
    }

}
