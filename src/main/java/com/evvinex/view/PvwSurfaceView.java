/*
 * A camera preview view that runs face detection on every frame and matches one live face at a
 * time against a user list. The preview callback reports face rectangles to the listener on each
 * frame. When the single hand-off slot is empty, it stores one live face and a copy of the frame
 * under the listFaceInfo lock. The ThreadFR worker polls that slot, extracts a feature, scores it
 * against listUser, and reports the best matches with a cropped, rotated face bitmap. Any match
 * sets isClockSuccess, which stops frame processing until setClockSuccess(false). The camera opens
 * when the surface is created and is released when it is destroyed.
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
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvinex.help.FaceUtils;
import com.evvinex.help.Utils;
import com.evvinex.model.UserInfo;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The parent layout must be a RelativeLayout, because initCamera casts getLayoutParams() to
 * RelativeLayout.LayoutParams. setOnDataListener must be called before preview starts, since both
 * the preview callback and the worker call the listener directly.
 */
public class PvwSurfaceView extends SurfaceView {

	private SurfaceHolder surfaceHolder;
	private Camera mCamera;
	private Rect rect=null;
	private int camera_width=0;
	private int camera_height=0;

	//	========================================识别=========================
	private List<FaceInfo> listFaceInfo;			// 转码后的人脸数据
	private FaceUtils faceUtils;

	/**
	 * Single-slot hand-off between the camera callback and the worker: null means the slot is
	 * free. Only a non-null slot makes the worker process a frame, and only a null slot lets the
	 * callback fill it.
	 */
	private volatile byte[] faceData=null;			// 摄像头数据
	//	========================================线程=========================
	private ThreadFR threadFR=null;

	private List<UserInfo> listUser=null;

	public void setListUser(List<UserInfo> listUser) {
		this.listUser = listUser;
	}

	/**
	 * The worker sets this when any user scores non-zero. The preview callback then returns at
	 * once, so no more frames are detected or handed off.
	 */
	private volatile boolean isClockSuccess=false;

	/**人脸识别成功后关闭，不再识别，设置False后可继续识别*/
	public void setClockSuccess(boolean clockSuccess) {
		this.isClockSuccess = clockSuccess;
		// Clearing the slot under the same lock the worker uses means a frame queued before the
		// pause is not matched after resuming.
		synchronized (listFaceInfo) {
			faceData=null;
			listFaceInfo.clear();
		}
	}

	private final boolean isDoAlive=true;			// 是否活体检测

	private int switchCamera=CameraInfo.CAMERA_FACING_FRONT;
	private String sCamera=PackageManager.FEATURE_CAMERA_FRONT;

	/**
	 * The current camera is released first because the other facing is opened by the same
	 * initCamera path. sCamera is only checked in surfaceCreated, so this method opens the new
	 * camera without that feature check.
	 */
	public void switchCamera(){
		release();		// 先释放
		if (CameraInfo.CAMERA_FACING_FRONT==switchCamera){
			switchCamera=CameraInfo.CAMERA_FACING_BACK;
			sCamera=PackageManager.FEATURE_CAMERA;
		}else{
			switchCamera=CameraInfo.CAMERA_FACING_FRONT;
			sCamera=PackageManager.FEATURE_CAMERA_FRONT;
		}
		if (null!=faceLineView){
			faceLineView.setCameraFacing(switchCamera);
		}
		initCamera(switchCamera);		// 重开
	}

	private Bitmap bitmapFace=null;			// 截取人脸Bitmap
	private Bitmap bitmapFaceReset=null;	// 旋转后 截取人脸Bitmap
	private Camera.PreviewCallback previewCallback;

	private FaceLineView faceLineView=null;		// 人脸框绘制View
	public void setFaceLineView(FaceLineView faceLineView) {
		this.faceLineView = faceLineView;
		this.faceLineView.setCameraFacing(switchCamera);
	}

	public PvwSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		listener();
	}

	public PvwSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
		listener();
	}

	private void init(){
		surfaceHolder = getHolder();
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		rect = new Rect();
		listFaceInfo=new ArrayList<>();
		faceUtils=FaceUtils.getInstance();

		threadFR=new ThreadFR();		// 启动人脸对比线程
		threadFR.start();
	}

	/**
	 * The same list instance is cleared and refilled on every frame and passed to onFaceFT. A
	 * listener that keeps it must copy it.
	 */
	private List<Rect> listFaceInfoDraw=new ArrayList<>();

	private void listener(){

		previewCallback=new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (isClockSuccess) return;
				List<FaceInfo> detectFacesList= faceUtils.detectFaces(data, camera_width, camera_height);	// 当前传预览数据进行人脸检测
				// The list is cleared before any branch, so a frame with no faces reports an empty
				// list and the overlay can drop old boxes.
				if (listFaceInfoDraw.size()>0){
					listFaceInfoDraw.clear();
				}
				if (detectFacesList.size()>0){
					for (FaceInfo f:detectFacesList) {
						listFaceInfoDraw.add(f.getRect());
					}
					onDataListener.onFaceFT(listFaceInfoDraw);
					// Liveness and the hand-off run only when the worker has finished the previous
					// frame, so at most one frame waits at a time.
					if (null==faceData){
						FaceInfo aLiveFaceInfo = faceUtils.getALiveFaceInfo(data, camera_width, camera_height, detectFacesList);
						if (null!=aLiveFaceInfo) {
							synchronized (listFaceInfo) {
								if (listFaceInfo.size()>0){
									listFaceInfo.clear();
								}
								listFaceInfo.add(aLiveFaceInfo);
								// The worker gets its own copy of the frame, so it does not share
								// the callback's array.
								faceData=data.clone();	// 本次数据和人脸数据交给数据处理线程处理
							}
						}
					}
				}else{
					onDataListener.onFaceFT(listFaceInfoDraw);
				}
			}
		};
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (getContext().getPackageManager().hasSystemFeature(sCamera)){
					initCamera(switchCamera);
				}else{
					Utils.logError(getClass(),"没有找到该相机硬件："+sCamera);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				release();
			}
		});
	}

	/**
	 * The worker is stopped and joined before unInitFace, so the face engine is not torn down
	 * while a feature extraction is running.
	 */
	public void onDestroy(){
		if (null!=threadFR){
			threadFR.shutdown();
			threadFR.interrupt();
			threadFR=null;
		}
		faceUtils.unInitFace();
		faceUtils=null;
	}

	class ThreadFR extends Thread {
		/**
		 * run loops while this field still refers to the running thread. shutdown ends the loop by
		 * setting it to null.
		 */
		volatile Thread blinker = this;		// volatile 在线程之间可见

		/**
		 * join waits for the current loop pass to finish. It is skipped when the worker calls
		 * shutdown on itself, because a thread joining itself would wait forever.
		 */
		void shutdown() {
			blinker = null;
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
			while (blinker == Thread.currentThread()) {
				byte[] data=null;
				List<FaceInfo> faces=null;
				synchronized (listFaceInfo) {
					// Nothing is taken while the user list is null or empty. The faces are copied
					// so the callback can clear listFaceInfo while matching runs.
					if (null!=faceData && null!=listUser && listUser.size()>0){
						data=faceData;
						faces=new ArrayList<>(listFaceInfo);
					}
				}
				if (null!=data){
					for (FaceInfo face:faces) {
						FaceFeature faceFeature= faceUtils.extractFaceFeature(data,camera_width,camera_height,face);	// 带人脸数据同时获取脸部特征
						if (null==faceFeature){
							continue;
						}
						listIdentify.clear();	// 清空
						for (UserInfo user:listUser) {
							if (null==user.getFaceFeature()){
								continue;
							}
							float score=faceUtils.compareFaceFeature(user.getFaceFeature(), faceFeature);	// 对比本次数据和人脸库数据
							// Any non-zero similarity counts as a match, so every user with a
							// non-zero score goes into listIdentify.
							if (0.0f!=score){
								isClockSuccess=true;			// 本次匹配成功的时候不再对比,
								user.setSimilarDegree(score);
								listIdentify.add(user);
							}
						}
//							=========================每个人都了分数，排序匹配度，取最高一个===================================
						int size=listIdentify.size();
						if (0==size){
							continue;
						}else if (1<size){
							// Bubble sort puts the highest score first and stops after a pass with
							// no swaps. For scores 0.6, 0.9, 0.7, pass one gives 0.9, 0.7, 0.6;
							// pass two makes no swap and breaks.
							boolean sorted;
							for (int i = 0; i < size - 1; i++) {	// 冒泡排序，比较相邻的元素
								sorted=false;						// 是否以排序标记
								for (int j = 0; j < size - 1 - i; j++) {
									if (listIdentify.get(j).getSimilarDegree()<listIdentify.get(j+1).getSimilarDegree()){	// 交换
										UserInfo temp=listIdentify.get(j);
										listIdentify.set(j,listIdentify.get(j+1));
										listIdentify.set(j+1,temp);
										sorted=true;
									}
								}
								if (!sorted) {
									break;
								}
							}
						}
//							=========================转码人脸个人，拿到最高分================================
						if (null!=bitmapFaceReset){
							bitmapFaceReset.recycle();
							bitmapFaceReset=null;
						}
						// 前摄像头逆时针旋转90度，后摄像头正时针旋转90度
						int roll=(CameraInfo.CAMERA_FACING_FRONT==switchCamera)?-90:90;
						bitmapFaceReset=rotateBitmap(getBitmapByImgByte(data,face),roll);

						onDataListener.onFRSuccessed(listIdentify,bitmapFaceReset);

						// Reporting stops at the first face that produced a match.
						break;
					}
					synchronized (listFaceInfo) {
						// The identity check leaves the slot alone if setClockSuccess cleared it
						// and the callback has already stored a newer frame.
						if (faceData==data) {
							faceData=null;	// 标记为处理过
							listFaceInfo.clear();
						}
					}
				}
			}
		}
	}

	/**
	 * The crop is the face rectangle widened by 150 px on each side and 60 px above and below,
	 * clamped to the frame. On a 1920x1080 frame, a face at 100,40–400,300 becomes 0,0–550,360. It
	 * is encoded as a JPEG at quality 60 and decoded back into a Bitmap.
	 */
	private Bitmap getBitmapByImgByte(byte[] data, FaceInfo faceInfo) {
		if (null==data){
			return null;
		}
		YuvImage yuvImage=new YuvImage(data, ImageFormat.NV21, camera_width, camera_height, null);
		ByteArrayOutputStream ops = new ByteArrayOutputStream();

		Rect rect1=faceInfo.getRect();
		int left=rect1.left-150,top=rect1.top-60,right=rect1.right+150,bottom=rect1.bottom+60;		// 扩大识别框
		rect.left=(0>left)?0:left;
		rect.top=(0>top)?0:top;
		rect.right=(camera_width<right)?camera_width:right;
		rect.bottom=(camera_height<bottom)?camera_height:bottom;

		yuvImage.compressToJpeg(rect,60, ops);		// 人脸数据保存在ops
		if (null!=bitmapFace){
			bitmapFace.recycle();
			bitmapFace=null;
		}
		bitmapFace = BitmapFactory.decodeByteArray(ops.toByteArray(), 0,ops.toByteArray().length);		// 转换始终为竖屏，需要转码旋转90
		try {
			ops.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmapFace;
	}

	/**
	 * Asks for a 1920x1080 preview and falls back to the camera default if no close size exists.
	 * Because the display is rotated 90 degrees, the view height is reset to width × camera_width
	 * / camera_height. A 1080-wide view with a 1920x1080 preview becomes 1920 tall. The resize is
	 * skipped when the view is already exactly camera_height × camera_width.
	 */
	public void initCamera(int CONFIG_CAMERA_ID){
		try {
			mCamera = Camera.open(CONFIG_CAMERA_ID);
		}catch (Exception e){
			Toast.makeText(context, "打开相机设备出错 ID = "+CONFIG_CAMERA_ID+" Error："+e.toString(), Toast.LENGTH_LONG).show();
			return;
		}
		if (null==mCamera){
			Toast.makeText(context, "打开相机设备失败，请确认相机该权限是否打开！是否被其他应用程序占用！", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// 获取现有参数
			Camera.Parameters parameters = mCamera.getParameters();		// 参数
			parameters.setPreviewFormat(ImageFormat.NV21);	// 预览数据

			Utils.logDebug(getClass().getName(),"预览控件大小 width * height = "+getWidth()+"*"+getHeight());

//			==============================设置预览数据大小=============================
			camera_width=1920; camera_height=1080;
			Camera.Size sizePreview=getOptimalSize(parameters.getSupportedPreviewSizes(),camera_width,camera_height);
			if (null!=sizePreview){	// 设置预览大小
				parameters.setPreviewSize(sizePreview.width, sizePreview.height);	// 预览数据大小
				Utils.logDebug(getClass().getName(),"设置预览画面大小 width * height = "+sizePreview.width+"*"+sizePreview.height);
			}else{
				sizePreview=parameters.getPreviewSize();	// 使用系统默认的
				parameters.setPreviewSize(sizePreview.width, sizePreview.height);
				Utils.logDebug(getClass().getName(),"使用默认预览画面大小 width * height = "+sizePreview.width+"*"+sizePreview.height);
			}
			this.camera_width =sizePreview.width;
			this.camera_height =sizePreview.height;
//			========================预览不按比例，修改大小===================================
			if (!(getWidth()==this.camera_height && getHeight()==this.camera_width)){	// 不是竖屏
				double scale=((double) this.camera_width)/this.camera_height;
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) getLayoutParams();
				linearParams.height=(int) (scale*getWidth());
				setLayoutParams(linearParams);	// 按比例修改控件大小
				Utils.logDebug(getClass().getName(),"预览View修改后最终大小 width * height = "+getWidth()+"*"+getHeight());
			}
			if (null!=faceLineView){	// 绘制实时数据List处理类
				// The last argument maps preview pixels to view pixels. Preview rows run across
				// the rotated view, so view width is divided by camera_height.
				faceLineView.setCameraWidthAndHeight(this.camera_width,this.camera_height,getWidth()*1.0f/this.camera_height);
				// The delay lets the resized layout apply first, so getHeight() returns the new
				// height before it is copied to the overlay.
				postDelayed(() -> {
					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) faceLineView.getLayoutParams();
					linearParams.height=getHeight();
					faceLineView.setLayoutParams(linearParams);	// 按比例修改控件大小
					Utils.logDebug(getClass().getName(),"人脸框绘制View大小 width * height = "+faceLineView.getWidth()+"*"+faceLineView.getHeight());
				},222);
			}
//			=========================自动聚焦===================================
			List<String> listFocus=parameters.getSupportedFocusModes();
			if (null!=listFocus && listFocus.size()>0){
				if (listFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}else if (listFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else if (listFocus.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			}
			// 修改相机参数
			mCamera.setParameters(parameters);
			// Only the on-screen image is rotated. The callback data keeps the sensor's landscape
			// layout, which is why the worker rotates the cropped bitmap.
			mCamera.setDisplayOrientation(90);	// 设置预览画面竖屏，并不影响预览数据
			mCamera.setPreviewCallback(previewCallback);
            mCamera.setPreviewDisplay(surfaceHolder); // 将Surface预览关联到相机
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(context, "初始化相机设备参数出错："+e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	private void release(){
		if (null!=mCamera){	// 释放后置空
			// The callback is cleared before stopping, so no frame reaches detection while the
			// camera is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera=null;
		}
	}

	// 竖屏人脸图片是用传输过来的预览数据源拼接的图片，所以竖屏旋转图片与预览画面一致，横屏不变
	private Bitmap rotateBitmap(Bitmap origin, float degrees) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

	//	=========================识别到的人脸==========================
	private List<UserInfo> listIdentify=new ArrayList<>();
	private OnDataListener onDataListener;

	public void setOnDataListener(OnDataListener onDataListener) {
		this.onDataListener = onDataListener;
	}

	public interface OnDataListener{

		void onFRSuccessed(List<UserInfo> listFR, Bitmap bitmapFaceReset);

		void onFaceFT(List<Rect> rectList);
	}

	private Context context;

	/**
	 * Tries three tiers in order. The first is an exact size match. The second is the first size
	 * within ±60 px on both sides, so 1920x1088 passes for 1920x1080. The third collects sizes
	 * with exactly the target ratio; if there are none, it collects those within 0.16 of it, and
	 * then takes the wider of the first and last entries. Returns null when nothing fits.
	 */
	public Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		double ASPECT_TOLERANCE = 0.16;         // 设置宽高比
		if (sizes == null)
			return null;
		// 首先查找标准分辨率
		Camera.Size optimalSize = null;
		for (Camera.Size size : sizes) {
			if (w == size.width && h == size.height) {
				optimalSize = size;
				break;
			}
		}
		// 找不到就找大概的分辨率
		if (optimalSize == null) {
			int minWidth = w - 60;	// 目标切换正负60
			int maxWidth = w + 60;
			int minHeight = h - 60;
			int maxHeight = h + 60;
			for (Camera.Size size : sizes) {
				boolean widthBool = (minWidth <= size.width) && (size.width <= maxWidth);
				boolean heightBool = (minHeight <= size.height) && (size.height <= maxHeight);
				if (widthBool && heightBool) {
					optimalSize = size;
					break;
				}
			}
		}
		// 找不到就找比例内的
		if (optimalSize == null) {
			double targetRatio = (double) w / h;
			List<Camera.Size> optimalSizes = new ArrayList<>();
			for (Camera.Size size : sizes) {
				double ratio = (double) size.width / size.height;
				// Exact double equality works for sizes that reduce to the same fraction, such as
				// 1280x720 against 1920x1080, which are both 16:9.
				if (targetRatio == ratio){	// 绝对比例相等
					optimalSizes.add(size);
				}
			}
			if (optimalSizes.size()==0){
				for (Camera.Size size : sizes) {
					double ratio = (double) size.width / size.height;
					if (Math.abs(targetRatio - ratio) <= ASPECT_TOLERANCE){
						optimalSizes.add(size);
					}
				}
			}
			if (optimalSizes.size()>0){
				// 取列表首尾中宽度较大的尺寸size
				if (optimalSizes.get(0).width<=optimalSizes.get(optimalSizes.size()-1).width){
					optimalSize=optimalSizes.get(optimalSizes.size()-1);
				}else{
					optimalSize=optimalSizes.get(0);
				}
			}
		}
		return optimalSize;
	}

}
