/*
 * Runs a face-match clock-in for one user passed in by the caller. initData reads that user from
 * the intent, shows their photo and name, and loads the same photo again as a Bitmap to extract
 * the reference face feature. It hands that feature to the camera view with setClockUserFR. The
 * camera view reports face boxes through onFaceFT, which go to the overlay, and a match through
 * onFRSuccessed, which fills the confirm dialog. Yes returns result 666 carrying the user with the
 * score and snapshot set. No hides the dialog and clears the success flag on the camera view.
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
import com.evvinex.model.User;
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

/**
 * @describe 人脸识别打卡
 */
public class FaceClockInActivity extends Activity {

    private Activity activity;
    private SurfaceViewAlone surfaceView;
    private FaceLineView faceLineView;
    private ImageView imageView01, imageView02;
    private TextView textView01, textView02;
    private LinearLayout dialogLayout;
    private Button btnClockNo, btnClockYes, btnChooseCamera, btnExit;

    private User clockUser = null;
    private RequestOptions requestOptions;

    @Override
    protected void onDestroy() {
        surfaceView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_clock);
        activity = this;

        initView();
        initData();
        loadData();
        setListener();
    }

    private void initView(){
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
    }

    private void initData(){
        FaceUtils.getInstance().initFace(activity);
        surfaceView.setFaceLineView(faceLineView);

        // Used for the live snapshot. Skipping the memory and disk caches means each new snapshot
        // is decoded fresh rather than served from a cached image. The corner radius is 26 px.
        requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new RoundedCorners(26));
        // Used for the visible avatar; the memory cache is allowed and the placeholder shows while
        // loading.
        final RequestOptions requestOptions01 = new RequestOptions().skipMemoryCache(false).placeholder(getResources().getDrawable(R.mipmap.icon_model)).transform(new RoundedCorners(26));
        // Has no corner transform, so the bitmap passed to feature extraction keeps its original
        // pixels.
        final RequestOptions requestOptions02 = new RequestOptions().skipMemoryCache(true).placeholder(getResources().getDrawable(R.mipmap.icon_model));

        // If the "clock_person" extra is missing, only a toast is shown. The activity stays open
        // with no reference feature set.
        clockUser = (User) getIntent().getSerializableExtra("clock_person");
        if (clockUser != null) {
            Glide.with(activity).applyDefaultRequestOptions(requestOptions01).load(clockUser.getFace_url()).into(imageView01);
            textView01.setText("打卡人：" + clockUser.getUser_name());

            //获取人脸头像的特征信息
            Glide.with(activity).applyDefaultRequestOptions(requestOptions02).asBitmap().load(clockUser.getFace_url()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // getWidth on a null resource throws; the catch turns that into the same
                    // failure toast as a zero width.
                    int w = 0;
                    try {
                        w = resource.getWidth();
                    }catch (Exception e){
                        activity.runOnUiThread(() -> Toast.makeText(activity, "获取人脸头像失败，请退出后重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                        return;
                    }
                    if (w <= 0){
                        activity.runOnUiThread(() -> Toast.makeText(activity, "获取人脸头像失败，请退出后重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                        return;
                    }
                    // A null result means no face feature was found in the stored photo, so
                    // recognition has nothing to compare against.
                    FaceFeature faceFeature = FaceUtils.getInstance().getImgFaceFeature(resource);
                    if (faceFeature != null){
                        surfaceView.setClockUserFR(faceFeature);
                    }else {
                        activity.runOnUiThread(() -> Toast.makeText(activity, "未提取到对比的人脸特征，请关闭重试或重新上传人脸！", Toast.LENGTH_LONG).show());
                    }
                }
            });
        } else {
            Toast.makeText(FaceClockInActivity.this, "打卡人信息为空，请关闭后再试", Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener(){
        btnExit.setOnClickListener(view -> {
            finish();
        });

        // Restores the scanning hint and drops the previous snapshot so the next match starts from
        // a clean dialog.
        btnClockNo.setOnClickListener(view -> {
            textView02.setText("人脸活体检测识别中···");
            dialogLayout.setVisibility(View.GONE);
            surfaceView.setClockSuccess(false);
            imageView02.setImageBitmap(null);
        });

        // The 666 result and the "clock_person" extra are exactly what
        // FaceClockInByCompanyActivity.onActivityResult checks before uploading.
        btnClockYes.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("clock_person",clockUser);
            setResult(666,intent);
            finish();
        });

        btnChooseCamera.setOnClickListener(view -> {
            surfaceView.switchCamera();
        });

        surfaceView.setOnDataListener(new SurfaceViewAlone.OnDataListener() {
            @Override
            public void onFaceFT(List<Rect> lists) {
                faceLineView.setListFaceRect(lists);
            }

            @Override
            public void onFRSuccessed(float scoreV, Bitmap bitmap) {
                // Skips the UI work when the match arrives after the activity is gone.
                if (activity != null && !activity.isDestroyed()){
                    activity.runOnUiThread(() -> {
                        // Rounds the 0..1 similarity to a percentage with two decimals, e.g.
                        // 0.87654 → round(8765.4)=8765 → 87.65.
                        float score = Math.round(scoreV * 10000) / 100.0f;
                        String base64 = Utils.getBase64FromBitmap(bitmap, 80);
                        // Stores the score back as a fraction, e.g. 87.65 × 0.01 ≈ 0.8765, which
                        // the host activity passes to uploadAttend.
                        clockUser.setSimilarDegree(score * 0.01f);
                        // Stored as raw Base64: HttpUtils URL-encodes the form body when
                        // uploadAttend sends it.
                        clockUser.setFace_base64(base64);
                        textView02.setText("匹配值："+score+"%");
                        dialogLayout.setVisibility(View.VISIBLE);         //显示打卡弹框
                        // Glide.with throws for a destroyed activity, so the preview load is
                        // skipped once the activity is finishing.
                        if (!isDestroyed() && !isFinishing()) {
                            // The Base64 string is decoded back to bytes so Glide loads the
                            // snapshot from memory, using the cache-bypassing options.
                            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                            Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(bytes).into(imageView02);
                        }
                    });
                }
            }
        });
    }

    private void loadData() {

    }
}
