/*
 * A camera preview view that opens the legacy Camera for the selected facing, picks preview and
 * picture sizes, and shows frames on its own surface. It runs each NV21 preview frame through a
 * FaceEngine and passes the face rectangles to an OnDataListener. The surface callback opens the
 * camera when the surface is created, and it releases both the camera and the engine when the
 * surface is destroyed. switchCamera, doKeepPreview and doStartPreview each reopen the camera
 * through initCamera. camera_width and camera_height hold the chosen preview size, which the frame
 * callback reads for detection and which is handed to an optional FaceLineView for drawing.
 */
package com.evvinex.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvinex.help.Utils;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView {
    private Context context;
    private Camera mCamera;
    private int camera_width = 0;
    private int camera_height = 0;
    /**
     * Holds the facing constant of the selected camera, and initCamera also passes it to
     * Camera.open as the camera id.
     */
    private int switchCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The feature that surfaceCreated checks before opening a camera; switchCamera() keeps it in
     * step with switchCamera.
     */
    private String sCamera = PackageManager.FEATURE_CAMERA;

    private SurfaceHolder surfaceHolder;
    /**
     * Each preview frame clears and refills this one list instance before handing it to
     * onFaceRect, so a listener that keeps it sees it change.
     */
    private List<Rect> listFaceInfoDraw = new ArrayList<>();

    private OnDataListener onDataListener;

    private FaceEngine faceEngine = null;
    private List<FaceInfo> list_fi = new ArrayList<>();
    private FaceLineView faceLineView = null;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
        listener();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
        listener();
    }

    /**
     * The argument is dereferenced at once, so it must be non-null; pushing the current facing
     * lets the overlay mirror correctly from the first frame.
     */
    public void setFaceLineView(FaceLineView faceLineView) {
        this.faceLineView = faceLineView;
        this.faceLineView.setCameraFacing(switchCamera);
    }

    public void doStopPreview() {
        release();
    }

    /**
     * initFaceEngine does nothing if an engine exists, so this only rebuilds the engine after
     * unInitFace has cleared it.
     */
    public void doStartPreview(Activity activity) {
        initFaceEngine(activity);
        initCamera(switchCamera);
    }

    public void switchCamera() {
        // The open camera is released before the facing is toggled and the other camera is opened.
        release();
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == switchCamera) {
            switchCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
            sCamera = PackageManager.FEATURE_CAMERA;
        } else {
            switchCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
            sCamera = PackageManager.FEATURE_CAMERA_FRONT;
        }

        if (faceLineView != null) {
            faceLineView.setCameraFacing(switchCamera);
        }

        initCamera(switchCamera);
    }

    /**
     * Reopens the same facing, which gives a fresh camera with its parameters and callbacks set
     * again.
     */
    public void doKeepPreview() {
        release();
        initCamera(switchCamera);
    }

    public void setOnDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }

    /**
     * setOnDataListener must be called before frames or pictures arrive, because both callbacks
     * call the listener without a null check.
     */
    private void init(Context context) {
        surfaceHolder = getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initFaceEngine(context);
        // Decodes the JPEG and restarts the preview, since a capture leaves it stopped. The photo
        // is rotated 90 degrees for the back camera and -90 for the front, so a 1920x1080 capture
        // becomes 1080x1920. If decoding fails, the listener gets nulls and the camera is fully
        // reopened.
        pictureCallback = (data, camera) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (null != bitmap) {
                if (null != mCamera) {
                    mCamera.startPreview();
                }
                Bitmap bitmapFrame = rotateBitmap(bitmap, Camera.CameraInfo.CAMERA_FACING_BACK == switchCamera ? 90 : -90);
                onDataListener.onTakePicture(null, bitmapFrame);
            } else {
                onDataListener.onTakePicture(null, null);
                doKeepPreview();
            }
        };
    }

    private void initFaceEngine(Context context) {
        if (faceEngine != null) {
            return;
        }
        faceEngine = new FaceEngine();
        // The engine uses image detection mode and accepts only the 90-degree face orientation. On
        // a nonzero code it is set back to null, so frames skip detection and report empty lists.
        int errorCode = faceEngine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_90_ONLY,
                3, 1, 5);
        Utils.logDebug(getClass(), "初始化加载人脸引擎：" + Utils.faceCodeInfo(errorCode));
        if (errorCode != 0) {
            Toast.makeText(context, "人脸识别引擎初始化失败，请关闭后再试", Toast.LENGTH_SHORT).show();
            faceEngine = null;
        }

    }

    private void listener() {
        // Each frame is detected at the current camera_width by camera_height as NV21. onFaceRect
        // is called on every frame, even with an empty list when no engine exists or no face is
        // found.
        previewCallback = (data, camera) -> {
            list_fi.clear();
            if (faceEngine != null) {
                faceEngine.detectFaces(data, camera_width, camera_height, FaceEngine.CP_PAF_NV21, list_fi);
            }

            listFaceInfoDraw.clear();

            if (list_fi.size() > 0) {
                for (FaceInfo faceInfo : list_fi) {
                    listFaceInfoDraw.add(faceInfo.getRect());
                }
            }

            onDataListener.onFaceRect(listFaceInfoDraw);
        };

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Opens the camera only if the device reports the feature for the selected facing;
                // otherwise it only logs.
                if (getContext().getPackageManager().hasSystemFeature(sCamera)) {
                    initCamera(switchCamera);
                } else {
                    Utils.logDebugError(getClass().getName(), "没有找到该相机硬件：" + sCamera);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera is released before the engine is torn down, and a later start needs
                // doStartPreview to rebuild the engine.
                release();
                unInitFace();
            }
        });
    }

    public void unInitFace() {
        if (faceEngine != null) {
            // Nulling the engine lets initFaceEngine create a new one and makes the frame callback
            // skip detection.
            int faceDebug = faceEngine.unInit();
            faceEngine = null;
            Utils.logDebug(getClass(), "销毁人脸引擎：" + Utils.faceCodeInfo(faceDebug));
        }
    }

    public void initCamera(int cameraFacing) {
        try {
            // Failing to open the camera, by exception or null result, shows a toast and returns
            // before any parameters are set.
            mCamera = Camera.open(cameraFacing);
        } catch (Exception e) {
            Toast.makeText(context, "打开相机设备出错 ID = " + cameraFacing + " Error：" + e.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        if (null == mCamera) {
            Toast.makeText(context, "打开相机设备失败，请确认相机该权限是否打开！是否被其他应用程序占用！", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Camera.Parameters parameters = mCamera.getParameters();

            parameters.setPreviewFormat(ImageFormat.NV21);//预览数据格式 NV21
            Utils.logDebug(getClass().getName(), "预览控件大小 width * height = " + getWidth() + "*" + getHeight());

            // Asks for 1920x1080 first and falls back to the camera's current preview size when
            // getOptimalSize finds no match.
            camera_width = 1920;
            camera_height = 1080;
            Camera.Size optimalSize = getOptimalSize(parameters.getSupportedPreviewSizes(), camera_width, camera_height);
            if (optimalSize != null) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                Utils.logDebug(getClass().getName(), "设置预览画面大小 width * height = " + optimalSize.width + "*" + optimalSize.height);
            } else {
                optimalSize = parameters.getPreviewSize();
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                Utils.logDebug(getClass().getName(), "使用默认预览画面大小 width * height = " + optimalSize.width + "*" + optimalSize.height);
            }
            // These must match the frames the camera delivers, because the preview callback passes
            // them to detectFaces as the frame size.
            camera_width = optimalSize.width;
            camera_height = optimalSize.height;

            // The picture size is searched around the chosen preview size, so the photo keeps the
            // preview's proportions when possible.
            optimalSize = getOptimalSize(parameters.getSupportedPictureSizes(), camera_width, camera_height);
            if (optimalSize != null) {
                parameters.setPictureSize(optimalSize.width, optimalSize.height);
                Utils.logDebug(getClass().getName(), "设置拍照图片大小 width * height = " + optimalSize.width + "*" + optimalSize.height);
            } else {
                optimalSize = parameters.getPictureSize();
                parameters.setPictureSize(optimalSize.width, optimalSize.height);
                Utils.logDebug(getClass().getName(), "使用默认拍照图片大小 width * height = " + optimalSize.width + "*" + optimalSize.height);
            }

            // The preview is shown rotated 90 degrees, so the view width corresponds to the camera
            // height. The view's height becomes width * camera_width / camera_height, so a
            // 1080-wide view with 1920x1080 frames gets 1920. The parent must be a RelativeLayout
            // for this cast.
            if (getWidth() != camera_height || getHeight() != camera_width) {
                //获取预览控件大小，并根据摄像头camera_width进行比例重置预览大小
                double width = camera_width;
                double height = camera_height;

                double scale = width / height;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.height = (int) (getWidth() * scale);
                setLayoutParams(params);
                Utils.logDebug(getClass().getName(), "预览View修改后最终大小 width * height = " + getWidth() + "*" + getHeight());
            }

            //纠正人脸框位置
            if (faceLineView != null) {
                // The scale maps camera pixels to view pixels: a 720-wide view over 1080-high
                // frames gives 0.667. The height copy is posted after a delay so that it reads
                // this view's height after the relayout requested above.
                faceLineView.setCameraWidthAndHeight(camera_width, camera_height, getWidth() * 1.0f / camera_height);
                postDelayed(() -> {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) faceLineView.getLayoutParams();
                    params.height = getHeight();
                    faceLineView.setLayoutParams(params);
                    Utils.logDebug(getClass().getName(), "人脸框绘制View大小 width * height = " + faceLineView.getWidth() + "*" + faceLineView.getHeight());
                }, 222);
            }

            //设置自动连续对焦
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Prefers continuous picture focus, then continuous video, then auto; if none is
            // listed, the camera default stays.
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
            // Rotation affects only the display: frames given to the callback stay landscape,
            // which is why FaceLineView swaps axes when drawing.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Toast.makeText(context, "初始化相机设备参数出错：" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The frame callback is cleared before the preview stops and the camera is released, so no
     * frame is handled for a released camera; nulling mCamera marks it closed for the other
     * methods.
     */
    private void release() {
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * Rotates, then mirrors horizontally for the front camera. The source is recycled only when
     * createBitmap returned a different object, since an unchanged bitmap may come back as the
     * same instance.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == switchCamera) {
            matrix.postScale(-1, 1);
        }
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    private Camera.PreviewCallback previewCallback;

    private Camera.PictureCallback pictureCallback;

    /**
     * The result arrives later through pictureCallback; with no open camera, a toast is shown on
     * the UI thread instead.
     */
    public void takeInThePicture(Activity activity) {
        if (null != mCamera) {
            mCamera.takePicture(null, null, pictureCallback);
        } else {
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "操作失败，请关闭后重试", Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Tries three passes in order: an exact size, then the first size near the target, then an
     * aspect-ratio match. It returns null for a null list or when no pass finds a size.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> cameraSizeList, int width, int height) {
        if (cameraSizeList == null) {
            return null;
        }
        Camera.Size currentSize = null;
        for (Camera.Size size : cameraSizeList) {
            if (width == size.width && height == size.height) {
                currentSize = size;
                break;
            }
        }

        if (currentSize == null) {
            // For 1920x1080 this accepts widths 1860 to 1980 and heights 1020 to 1140, and the
            // first such size in list order wins.
            int x = 60;
            int newW = width - x, newH = width + x;
            int newHeight = height - x, newHeight2 = height + x;

            for (Camera.Size size : cameraSizeList) {
                boolean rightWidth = newW <= size.width && size.width <= newH;
                boolean rightHeight = newHeight <= size.height && size.height <= newHeight2;
                if (rightWidth && rightHeight) {
                    currentSize = size;
                    break;
                }
            }
        }

        if (null == currentSize) {
            //剩余比例适配
            double targetSize = width * 1.0 / (height * 1.0);
            List<Camera.Size> newCameraSizeList = new ArrayList<>();
            for (Camera.Size size : cameraSizeList) {
                if (targetSize == size.width * 1.0 / (size.height * 1.0)) {
                    newCameraSizeList.add(size);
                }
            }

            if (newCameraSizeList.size() == 0) {
                // A 1.778 target accepts 800x480 (1.667, difference 0.111) but rejects 16:10
                // (difference 0.178) and 4:3.
                double old = 0.16;
                for (Camera.Size size : cameraSizeList) {
                    if (Math.abs(targetSize - size.width * 1.0 / (size.height * 1.0)) <= old) {
                        newCameraSizeList.add(size);
                    }
                }
            }

            if (newCameraSizeList.size() > 0) {
                // Only the first and last candidates are compared, and the wider of the two is
                // chosen, so the result depends on the camera's list order.
                if (newCameraSizeList.get(0).width <= newCameraSizeList.get(newCameraSizeList.size() - 1).width) {
                    currentSize = newCameraSizeList.get(newCameraSizeList.size() - 1);
                } else {
                    currentSize = newCameraSizeList.get(0);
                }
            }
        }

        return currentSize;
    }

    /**
     * onFaceRect runs for each preview frame, and in this class onTakePicture always receives null
     * for base64.
     */
    public interface OnDataListener {
        void onFaceRect(List<Rect> faceDataList);

        void onTakePicture(String base64, Bitmap bitmap);
    }
}
