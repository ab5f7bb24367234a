/*
 * Shows a camera preview with face outlines and lets the user take a photo only while a face is
 * detected, then returns the saved JPEG path as the activity result under filePath. The
 * CameraSurfaceView reports face rectangles through onFaceRect, which draws them on faceLineView
 * and sets isTakePic. A background thread repaints the shutter button from that flag every 666 ms
 * on the UI thread. Pressing the shutter while a face is seen starts one capture, guarded by
 * isOnTakePic, and onTakePicture saves the bitmap, then either finishes with RESULT_OK or resumes
 * the preview and clears the guard.
 */
package com.evvinex.zhjs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.evvinex.LTYApplication;
import com.evvinex.help.Utils;
import com.evvinex.lxb.R;
import com.evvinex.view.CameraSurfaceView;
import com.evvinex.view.FaceLineView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 相机页面
 */

public class CameraGetFaceActivity extends Activity {

    private Activity activity;
    private Button btn_exit,btn_chooseCamera,btn_takeIcon;
    private CameraSurfaceView surfaceView;
    private FaceLineView faceLineView;
    private Bitmap bitmapIcon;
    private Thread thread ;
    /**
     * Volatile because the repaint thread reads this flag while the face callback writes it.
     */
    private volatile boolean isTakePic=false;
    private boolean isRunThread=true;
    /**
     * Records that onPause stopped the preview, so onResume restarts it only after a real pause,
     * not on the first resume after onCreate.
     */
    private boolean isonPause =false;
    /**
     * Blocks a second capture while one is running; every onTakePicture branch clears it once the
     * result is handled on the UI thread.
     */
    private boolean isOnTakePic =false;


    @Override
    protected void onPause() {
        super.onPause();
        isonPause = true;
        surfaceView.doStopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isonPause) {
            isonPause = false;
            surfaceView.doStartPreview(activity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the loop at its next check, and interrupt wakes the thread from
        // its sleep sooner.
        isRunThread = false;
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_get_face);
        activity =this;
        // initView must come first, because initData and setListener use the views it looks up.
        initView();
        initData();
        loadData();
        setListener();
    }

    private void setListener() {
        btn_exit.setOnClickListener(v->activity.finish());

        btn_chooseCamera.setOnClickListener(v->surfaceView.switchCamera());

        // Taps are ignored while a capture is in progress; with no face detected, only a toast
        // appears.
        btn_takeIcon.setOnClickListener(v->{
            if (isTakePic){//检测到人脸
                if (!isOnTakePic) {
                    isOnTakePic = true;
                    surfaceView.takeInThePicture(activity);
                }
            }else {
                Toast.makeText(activity, "\u68c0\u6d4b\u4eba\u8138\u4e2d\u00b7\u00b7\u00b7", Toast.LENGTH_SHORT).show();
            }
        });

        surfaceView.setOnDataListener(new CameraSurfaceView.OnDataListener() {
            @Override
            public void onFaceRect(List<Rect> rectList) {
                faceLineView.setListFaceRect(rectList);
                // An empty list disables the shutter; rectList must not be null, or size() throws.
                isTakePic = rectList.size()>0;
            }

            @Override
            public void onTakePicture(String file, Bitmap bit) {
                // The previous capture is recycled before the new one is kept, so at most one
                // captured bitmap is held.
                if (bitmapIcon!=null){
                    bitmapIcon.recycle();
                    bitmapIcon =null;//清理上一次的缓存信息
                }

                if (bit!=null){
                    bitmapIcon = bit;
                    // Saving runs on the thread that delivered the callback; only the UI work that
                    // follows is posted with runOnUiThread.
                    String s = saveImageToFile(bitmapIcon);
                    activity.runOnUiThread(()->{
                        // saveImageToFile returns null when writing fails, which leads to the
                        // failure toast and a resumed preview instead of finishing.
                        if (Utils.isNotEmpty(s)){
                            Intent intent = new Intent();
                            intent.putExtra("filePath",s);
                            activity.setResult(RESULT_OK,intent);
                            activity.finish();
                        }else {
                            Toast.makeText(activity, "\u56fe\u7247\u62cd\u6444\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            surfaceView.doKeepPreview();
                        }
                        isOnTakePic=false;
                    });

                }else {
                    activity.runOnUiThread(()->{
                        Toast.makeText(activity, "\u56fe\u7247\u62cd\u6444\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        surfaceView.doKeepPreview();
                        isOnTakePic=false;
                    });
                }

            }
        });
    }

    private void initData() {
        surfaceView.setFaceLineView(faceLineView);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts one button update and then sleeps 666 ms, so the shutter
                // reflects isTakePic within about two thirds of a second.
                while (isRunThread){
                    activity.runOnUiThread(()->{
                        if (isTakePic){
                            btn_takeIcon.setText("\u62cd\u7167");
                            btn_takeIcon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_camera));
                        }else {
                            btn_takeIcon.setText("\u00b7\u00b7\u00b7");
                            btn_takeIcon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_camera_close));
                        }
                    });

                    try {
                        Thread.sleep(666);
                    }catch (InterruptedException e){
                        // The thread returns only when the exception text is exactly the bare
                        // class name; any other text is logged and the loop continues while
                        // isRunThread holds.
                        if ("java.lang.InterruptedException".equals(e.toString())) {
                            return;
                        }
                        Utils.logDebugError(getClass(), e.toString());
                    }
                }
            }
        });
        thread.start();

    }

    private void loadData() {

    }

    private void initView() {
        btn_exit = findViewById(R.id.camera_exit);
        btn_chooseCamera = findViewById(R.id.camera_choose_camera);
        btn_takeIcon = findViewById(R.id.camera_take);
        surfaceView = findViewById(R.id.camera_surfaceView);
        faceLineView = findViewById(R.id.camera_face_line_view);
    }

    public String saveImageToFile(Bitmap bitmap) {
        // Writes the bitmap as JPEG at quality 100 into an image folder under
        // LTYApplication.appBaseFolder and returns its absolute path, or null if opening or
        // writing the file throws.
        String path = LTYApplication.appBaseFolder+ "/image";
        File directory = new File(path);
        if (!directory.exists()) {
            // A failed mkdirs is only logged; opening the file below then throws and the method
            // returns null.
            if (!directory.mkdirs()) {
                Utils.logError(getClass(), "\u521b\u5efa\u5b58\u50a8\u56fe\u6807\u7684\u8def\u5f84\u5931\u8d25");
            }
        }

        long currentTime = System.currentTimeMillis();
        // Names have one-second precision, so two saves within the same second share a name and
        // the later one overwrites the earlier.
        String formattedTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(currentTime));
        String timestampedFileName = "takePic_" + formattedTime + ".jpg"; // 以时间戳作为文件名，并指定文件扩展名为 .jpg

        File file = new File(path, timestampedFileName);

        FileOutputStream outputStream = null;
        String filePath = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); // 将 Bitmap 压缩为 JPEG 格式
            outputStream.flush();
            // The path is set only after compress and flush return without throwing, so any
            // IOException leaves it null.
            filePath = file.getAbsolutePath(); // 保存后的文件路径
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the failure path.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }
}
