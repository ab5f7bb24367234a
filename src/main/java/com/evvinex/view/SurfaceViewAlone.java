/*
 * A camera preview view that opens the front or back camera when its surface is created, receives
 * NV21 frames in a preview callback and reports the detected face rectangles to a listener on
 * every frame. When no match has been recorded and no frame is pending, the callback stores one
 * copied frame and the face chosen by getALiveFaceInfo in faceData and listFaceInfo, guarded by
 * the listFaceInfo lock. A background ThreadFR polls that pair, extracts a feature, compares it
 * with the feature given to setClockUserFR and, on a nonzero score, crops and rotates the face and
 * passes it to onFRSuccessed. setClockSuccess discards the pending frame, and onDestroy stops the
 * thread.
 */
package com.evvinex.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvinex.help.FaceUtils;
import com.evvinex.help.Utils;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览控件
 */
public class SurfaceViewAlone extends SurfaceView {
    private Camera mCamera;
    private Context context;
    private SurfaceHolder surfaceHolder;
    /**
     * Reused crop rectangle, overwritten on every call to getBitmapByImgByte.
     */
    private Rect rect = null;
    /**
     * Preview size chosen in initCamera; detection, feature extraction and cropping all read it,
     * so it must match the size of the frames being delivered.
     */
    private int camera_width = 0;
    private int camera_height = 0;
    private FaceUtils faceUtils;
    private List<FaceInfo> listFaceInfo;
    /**
     * Frame waiting for comparison; null means the preview callback may store a new one. The
     * callback thread sets it and ThreadFR clears it, both under the listFaceInfo lock.
     */
    private volatile byte[] faceData = null;

    private Camera.PreviewCallback previewCallback;

    private ThreadFR threadFR = null;
    /**
     * Reference feature; while it is null, ThreadFR takes no frame.
     */
    private volatile FaceFeature clockFaceFeature = null;
    /**
     * Set true by ThreadFR after a match; while true, the preview callback stores no new frames
     * until setClockSuccess(false).
     */
    private volatile boolean isClockSuccess = false;

    /**
     * Camera id passed to Camera.open, kept paired with the feature name in sCamera that
     * surfaceCreated checks; switchCamera() flips both together.
     */
    private int switchCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private String sCamera = PackageManager.FEATURE_CAMERA_FRONT;

    /**
     * bitmapFace is recycled on the next crop and bitmapFaceReset on the next match, so a listener
     * that keeps the reported bitmap will find it recycled after a later match.
     */
    private Bitmap bitmapFace = null;
    private Bitmap bitmapFaceReset = null;

    /**
     * One list instance is handed to onFaceFT on every frame and cleared on the next frame.
     */
    private List<Rect> listFaceInfoDraw = new ArrayList<>();

    private final boolean isDoAlive = true;
    private FaceLineView faceLineView = null;


    /**
     * init must run before listener, because listener registers its callback on the holder that
     * init obtains.
     */
    public SurfaceViewAlone(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        listener();
    }

    public SurfaceViewAlone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        listener();
    }

    /**
     * Pushes the current facing at once; a null argument throws because it is dereferenced.
     */
    public void setFaceLineView(FaceLineView faceLineView) {
        this.faceLineView = faceLineView;
        this.faceLineView.setCameraFacing(switchCamera);
    }

    /**
     * Clearing under the lock discards any pending frame; passing false lets the preview callback
     * capture again.
     */
    public void setClockSuccess(boolean clockSuccess) {
        isClockSuccess = clockSuccess;
        synchronized (listFaceInfo) {
            this.faceData = null;
            this.listFaceInfo.clear();
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // The current camera and its callback are dropped before the other camera is opened.
        release();
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == switchCamera) {
            switchCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
            sCamera = PackageManager.FEATURE_CAMERA;
        } else {
            switchCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
            sCamera = PackageManager.FEATURE_CAMERA_FRONT;
        }
        if (null != faceLineView) {
            faceLineView.setCameraFacing(switchCamera);
        }
        // Opens directly without the hasSystemFeature check that surfaceCreated does.
        initCamera(switchCamera);
    }

    public void setClockUserFR(FaceFeature user) {
        this.clockFaceFeature = user;
    }

    private OnDataListener onDataListener;

    public void setOnDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }


    /**
     * onFaceFT is called from the preview callback, while onFRSuccessed is called from the
     * ThreadFR background thread.
     */
    public interface OnDataListener {
        void onFRSuccessed(float currentSimilar, Bitmap bitmap);

        void onFaceFT(List<Rect> listFaceInfo);
    }

    /**
     * 初始化
     */
    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        rect = new Rect();
        listFaceInfo = new ArrayList<>();
        faceUtils = FaceUtils.getInstance();
        // The thread starts at construction, before any camera or reference feature exists, and
        // loops until shutdown.
        threadFR = new ThreadFR();
        threadFR.start();
    }

    private void listener() {
        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] nv21, Camera camera) {
                // 获取人脸信息
                List<FaceInfo> listFaceInfo = faceUtils.detectFaces(nv21, camera_width, camera_height);
                // Drops the previous frame's rectangles; the listener receives this same list
                // object.
                if (listFaceInfoDraw.size() > 0) {
                    listFaceInfoDraw.clear();
                }
                if (listFaceInfo.size() > 0) {
                    for (FaceInfo f : listFaceInfo) {
                        listFaceInfoDraw.add(f.getRect());
                    }
                    // The listener is called without a null check, so it must be set before the
                    // first frame arrives.
                    onDataListener.onFaceFT(listFaceInfoDraw);
                    // 首次检测到人脸信息
                    if (faceData == null && !isClockSuccess) {
                        // 获取活体人脸信息
                        final FaceInfo faceInfo = faceUtils.getALiveFaceInfo(nv21, camera_width, camera_height, listFaceInfo);
                        // When no face is chosen, this frame is skipped and the next one is tried.
                        if (null != faceInfo) {
                            synchronized (SurfaceViewAlone.this.listFaceInfo) {
                                if (SurfaceViewAlone.this.listFaceInfo.size() > 0) {
                                    SurfaceViewAlone.this.listFaceInfo.clear();
                                }
                                SurfaceViewAlone.this.listFaceInfo.add(faceInfo);
                                // Cloned so the stored frame does not share the array handed to
                                // this callback.
                                faceData = nv21.clone();
                            }
                        }
                    }
                } else {
                    // An empty list is still reported, so a listener can clear boxes from earlier
                    // frames.
                    onDataListener.onFaceFT(listFaceInfoDraw);
                }
            }
        };
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // If the feature is missing, no camera is opened and the failure is only logged.
                if (getContext().getPackageManager().hasSystemFeature(sCamera)) {
                    initCamera(switchCamera);
                } else {
                    Utils.logDebugError(this.getClass().getName(), "没有找到该相机硬件：" + sCamera);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only the camera is released; ThreadFR keeps running until onDestroy.
                release();
            }
        });
    }


    /**
     * shutdown joins the thread before unInitFace, so no extraction is running when the face
     * utilities are uninitialised; the camera is released by surfaceDestroyed, not here.
     */
    public void onDestroy() {
        if (threadFR != null) {
            threadFR.shutdown();
            threadFR.interrupt();
            threadFR = null;
        }
        faceUtils.unInitFace();
    }

    
    /**
     * 根据图像数据截取人脸区域图片
     *
     * @param nv21
     * @param faceInfo
     * @return
     */
    private Bitmap getBitmapByImgByte(byte[] nv21, FaceInfo faceInfo) {
        // The frame is wrapped with the preview size, which must match the array length for NV21.
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, camera_width, camera_height, null);
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();

        Rect rc = faceInfo.getRect();
        // Widens the face box by 150 horizontally and 60 vertically, then clamps it to the frame:
        // a box 100,40,500,600 on a 1920x1080 frame becomes 0,0,650,660.
        int left = rc.left - 150;
        int top = rc.top - 60;
        int right = rc.right + 150;
        int bottom = rc.bottom + 60;
        rect.left = left < 0 ? 0 : left;
        rect.top = top < 0 ? 0 : top;
        rect.right = camera_width < right ? camera_width : right;
        rect.bottom = camera_height < bottom ? camera_height : bottom;

        // Only the clamped region is encoded, at JPEG quality 60.
        yuvImage.compressToJpeg(rect, 60, outputSteam);
        if (bitmapFace != null) {
            bitmapFace.recycle();
            bitmapFace = null;
        }
        // This local shadows the faceData field; the field is not touched here.
        byte[] faceData = outputSteam.toByteArray();
        bitmapFace = BitmapFactory.decodeByteArray(faceData, 0, faceData.length);
        try {
            outputSteam.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the field itself, which the next call recycles.
        return bitmapFace;
    }

    /**
     * 打开相机并处理预览
     */
    public void initCamera(int cameraId) {
        try {
            // Camera.open throws when the camera cannot be opened; the method then shows a toast
            // and returns without starting a preview.
            mCamera = Camera.open(cameraId);
        } catch (Exception e) {
            Toast.makeText(context, "打开相机设备出错 ID = " + cameraId + " Error：" + e.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        if (mCamera == null) {
            Toast.makeText(context, "打开相机设备失败，请确认相机该权限是否打开！是否被其他应用程序占用！", Toast.LENGTH_LONG).show();
            return;
        }
        Camera.Parameters parameters;
        try {
            parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);


            Utils.logDebug(this.getClass().getName(), "预览控件大小 width * height = " + getWidth() + "*" + getHeight());
            //设置预览的最佳大小
            camera_width = 1920;
            camera_height = 1080;
            // Asks for 1920x1080; when getOptimalSize finds nothing, the camera's current preview
            // size is kept.
            Camera.Size size = getOptimalSize(parameters.getSupportedPreviewSizes(), camera_width, camera_height);
            if (null != size) {
                parameters.setPreviewSize(size.width, size.height);
                Utils.logDebug(this.getClass().getName(), "设置预览画面大小 width * height = " + size.width + "*" + size.height);
            } else {
                size = parameters.getPreviewSize();
                parameters.setPreviewSize(size.width, size.height);
                Utils.logDebug(this.getClass().getName(), "使用默认预览画面大小 width * height = " + size.width + "*" + size.height);
            }
            // From here on, the actual preview size replaces the requested one.
            camera_width = size.width;
            camera_height = size.height;

            // The display is rotated by 90 degrees, so the camera height lies along the view
            // width; the view height becomes width times width/height, e.g. a 720-wide view with a
            // 1920x1080 preview gets height 1280.
            if (getWidth() != camera_height) {
                double heightRadio = 1.0 * camera_width / camera_height;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                int w = getWidth();
                layoutParams.height = (int) (w * heightRadio);
                setLayoutParams(layoutParams);
                Utils.logDebug(this.getClass().getName(), "预览View修改后最终大小 width * height = " + getWidth() + "*" + getHeight());
            }

            if (null != faceLineView) {
                // The scale maps camera pixels to view pixels along the rotated axis, e.g.
                // 720/1080 ≈ 0.667.
                faceLineView.setCameraWidthAndHeight(camera_width, camera_height, 1.0f * getWidth() / camera_height);
                // Delayed so the new layout params are applied in a layout pass before getHeight
                // is read and copied to the overlay.
                postDelayed(() -> {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) faceLineView.getLayoutParams();

                    layoutParams.height = getHeight();
                    faceLineView.setLayoutParams(layoutParams);

                    Utils.logDebug(this.getClass().getName(), "人脸框绘制View大小 width * height = " + faceLineView.getWidth() + "*" + faceLineView.getHeight());
                }, 222L);
            }

            // 设置对焦模式
            List<String> focusModes = parameters.getSupportedFocusModes();
            // The first supported mode is used, in this order: continuous picture, continuous
            // video, auto; otherwise the default stays.
            if (focusModes != null && focusModes.size() > 0) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            mCamera.setParameters(parameters);
            // Only the on-screen preview is rotated; callback frames stay unrotated, which is why
            // the crop is rotated later.
            mCamera.setDisplayOrientation(90);
            // The callback is set before startPreview, so the first frame is already processed.
            mCamera.setPreviewCallback(previewCallback);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Toast.makeText(context, "无法连接到相机服务", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * 人脸特征比对线程
     */
    class ThreadFR extends Thread {
        /**
         * The loop runs while this holds the running thread; shutdown sets it to null to stop it.
         */
        volatile Thread mBlinker = this;

        /**
         * notifyAll wakes any wait on this thread's monitor and join waits for run to exit; both
         * are skipped when called from the thread itself, which could not join itself.
         */
        void shutdown() {
            mBlinker = null;
            try {
                if (this != Thread.currentThread()) {
                    synchronized (this) {
                        notifyAll();
                    }
                    join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (mBlinker == Thread.currentThread()) {
                byte[] data = null;
                List<FaceInfo> faces = null;
                // Frame and face list are taken together under the lock; the list is copied so the
                // callback can change the original meanwhile.
                synchronized (listFaceInfo) {
                    if (faceData != null && clockFaceFeature != null) {
                        data = faceData;
                        faces = new ArrayList<>(listFaceInfo);
                    }
                }
                if (data != null) {
                    // The callback stores one face at a time, so this usually runs once; it stops
                    // at the first match.
                    for (FaceInfo faceInfo : faces) {
                        final FaceFeature faceFeature = faceUtils.extractFaceFeature(data, camera_width, camera_height, faceInfo);
                        if (null == faceFeature) {
                            continue;
                        }
                        // 用于检测人脸的特征与传递的特征进行比对（单对单）比对
                        final float currentSimilar = faceUtils.compareFaceFeature(clockFaceFeature, faceFeature);
                        // Only a score of exactly 0 is treated as no match; any other score is
                        // reported.
                        if (0 == currentSimilar) {
                            continue;
                        }
                        // Set before the crop and callback, so the preview callback stops storing
                        // frames right away.
                        isClockSuccess = true;
                        if (bitmapFaceReset != null) {
                            bitmapFaceReset.recycle();
                            bitmapFaceReset = null;
                        }
                        // Back camera frames are turned 90 degrees and front camera frames -90
                        // degrees.
                        bitmapFaceReset = rotateBitmap(getBitmapByImgByte(data, faceInfo), switchCamera == Camera.CameraInfo.CAMERA_FACING_BACK ? 90f : -90f);
                        onDataListener.onFRSuccessed(currentSimilar, bitmapFaceReset);
                        break;
                    }
                    // Clears only if the stored frame is still the one processed, so a frame
                    // stored after a setClockSuccess reset is not lost.
                    synchronized (listFaceInfo) {
                        if (faceData == data) {
                            faceData = null;
                            listFaceInfo.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放摄像头
     */
    private void release() {
        // The callback is removed before stopping, so no frame is delivered for a released camera.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 旋转图像
     *
     * @param bitmap
     * @param rotate
     * @return
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        // Null comes from getBitmapByImgByte when the JPEG cannot be decoded.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(rotate);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
        // createBitmap can return the source itself, which must then not be recycled.
        if (bitmap1.equals(bitmap)) {
            return bitmap1;
        }
        bitmap.recycle();
        return bitmap1;
    }

    /**
     * Tries three passes: an exact size, then both sides within 60 of the target (1920x1088 fits
     * 1920x1080), then the aspect ratio; returns null when none fits.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes,
                                      int w, int h) {
        if (sizes == null) {
            return null;
        }
        Camera.Size size = null;
        for (Camera.Size tmp : sizes) {
            if (w == tmp.width && h == tmp.height) {
                size = tmp;
                break;
            }
        }

        if (size == null) {

            int width_left = w - 60;
            int width_right = w + 60;
            int height_left = h - 60;
            int height_right = h + 60;
            for (Camera.Size tmp : sizes) {
                boolean is_fit_w = width_left <= tmp.width && tmp.width <= width_right;
                boolean is_fit_h = height_left <= tmp.height && tmp.height <= height_right;
                if (is_fit_w && is_fit_h) {
                    size = tmp;
                    break;
                }
            }
        }
        if (size == null) {
            double targetRatio = (double) w / h;
            List<Camera.Size> listSize = new ArrayList<>();
            for (Camera.Size tmp : sizes) {
                // Exact double equality: 1280x720 matches 16:9, but 640x480 (1.333) does not.
                if (targetRatio == ((double) tmp.width / (double) tmp.height)) {
                    listSize.add(tmp);
                }
            }
            if (listSize.size() == 0) {
                for (Camera.Size tmp : sizes) {
                    // The fallback allows a ratio difference up to 0.16, so 1.6 fits a 1.778
                    // target but 1.333 does not.
                    if (Math.abs(targetRatio - ((double) tmp.width / (double) tmp.height)) <= 0.16) {
                        listSize.add(tmp);
                    }
                }
            }
            if (listSize.size() > 0) {
                // Only the first and last matching entries are compared, and the wider of the two
                // is returned.
                if (listSize.get(0).width > listSize.get(listSize.size() - 1).width) {
                    return listSize.get(0);
                }
                return listSize.get(listSize.size() - 1);
            }
        }
        return size;
    }
}
