/*
 * Wraps one face engine from the ArcSoft SDK in a lazily created singleton, and initFace must run
 * before the engine-backed calls, which return null, zero or an empty list while the engine field
 * is null. Photos go through alignBitmapForNv21, bitmapToBgr, detection and then feature
 * extraction on the first face found. Camera NV21 frames go through detectFaces, getALiveFaceInfo
 * and extractFaceFeature. compareFaceFeature reports a similarity only when it reaches FACE_SCORE.
 * Every engine return code is logged through faceCodeInfo, which also shows a Toast for codes it
 * has no text for.
 */
package com.evvinex.help;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.Toast;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.LivenessInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceUtils {
    /**
     * Set to null by unInitFace and when the retried init in initFace fails. Each engine-backed
     * method checks it first, so a null engine makes them return their empty result instead of
     * throwing.
     */
    private FaceEngine faceEngine = null;

    // face result score
    private static final float FACE_SCORE = 0.8F;

    // 裁剪时高度需对齐为 2 的倍数（NV21 格式要求）
    private static final int VALUE_FOR_2_ALIGN = 1;
    // 裁剪时宽度需对齐为 4 的倍数（NV21 格式要求）
    private static final int VALUE_FOR_4_ALIGN = 3;
    // face list
    private List<FaceInfo> listFaceInfo;
    /**
     * Static because the static faceCodeInfo shows Toasts through it. It is set by initFace, so
     * the Toast branch there needs initFace to have run first.
     */
    private static Activity activity;

    // app info
    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Passed with APP_ID to activeOnline, which is called only when the first init in initFace
     * returns a non-zero code.
     */
    public static final String SDK_KEY = "YOUR_SDK_KEY";

    /**
     * 单例
     */
    private FaceUtils() {
        // The field initializer has just set the engine to null, so every construction creates a
        // fresh engine that is not yet initialised.
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
    }

    private static FaceUtils instance = null;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops a second
     * thread that also saw null from creating another instance.
     */
    public static FaceUtils getInstance() {
        if(instance == null) {
            synchronized (FaceUtils.class) {
                if(instance == null){
                    instance = new FaceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化人脸引擎
     *
     *  @param activity
     */
    public void initFace(Activity activity) {
        this.activity = activity;
        if (faceEngine == null) {
            faceEngine = new FaceEngine();
        }
        // Initialises the engine for still images with all orientations and with detection,
        // recognition and liveness enabled. The retry below repeats exactly the same arguments.
        int errorCode = faceEngine.init(activity, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_ALL_OUT,
                12, 2, FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_LIVENESS);
        Utils.logD(FaceUtils.class.getSimpleName(), "初始化加载人脸引擎：" + faceCodeInfo(errorCode));
        // On any non-zero init code, online activation is tried once, and init is retried only if
        // activation returns 0. If activation fails, the engine stays created but uninitialised
        // and no Toast is shown.
        if (errorCode != 0) {
            errorCode = faceEngine.activeOnline(activity, APP_ID, SDK_KEY);
            Utils.logD(FaceUtils.class.getSimpleName(), "激活人脸引擎：" + faceCodeInfo(errorCode));

            if (errorCode == 0) {
                errorCode = faceEngine.init(activity, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_ALL_OUT,
                        12, 2, FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_LIVENESS);
                Utils.logD(FaceUtils.class.getSimpleName(), "初始化加载人脸引擎：" + faceCodeInfo(errorCode));
                if (errorCode != 0) {
                    // Dropping the engine makes every later engine-backed method return its empty
                    // result rather than call into an engine whose init failed.
                    faceEngine = null;
                    // Toasts must be shown on the UI thread, and runOnUiThread posts the call
                    // there when initFace runs on another thread.
                    FaceUtils.activity.runOnUiThread(() -> {
                        Toast.makeText(FaceUtils.activity, "人脸识别引擎加载失败，无法进行人脸识别操作,请清除此应用缓存后再试！", Toast.LENGTH_LONG).show();
                    });
                }
            }
        }
    }

    /**
     * 销毁人脸引擎
     */
    public void unInitFace() {
        if (faceEngine != null) {
            int errorCode = faceEngine.unInit();
            // Nulling the field lets a later initFace create a new engine instead of
            // re-initialising the released one.
            faceEngine = null;
            Utils.logD(FaceUtils.class.getSimpleName(), "销毁人脸引擎：" + faceCodeInfo(errorCode));
        }
    }

    /**
     * 从图片中获取人脸特征信息
     *
     *  @param bitmap
     * @return
     */
    public FaceFeature getImgFaceFeature(Bitmap bitmap) {
        FaceFeature faceFeature = null;
        if (null != bitmap && null != faceEngine) {
            // 宽高按 NV21 要求对齐
            bitmap = alignBitmapForNv21(bitmap);
            // Null here means the bitmap was smaller than 4x2 or the crop was rejected.
            if (null == bitmap) {
                return null;
            }

            // 宽度
            int width = bitmap.getWidth();
            // 高度
            int height = bitmap.getHeight();
            // Width and height are read after alignment, so they match the BGR array of 3 bytes
            // per pixel that the engine receives.
            byte[] imageData = bitmapToBgr(bitmap);

            List<FaceInfo> faceInfoList = new ArrayList<>();
            int errorCode = faceEngine.detectFaces(imageData, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList);
            Utils.logD(FaceUtils.class.getSimpleName(), "人脸检测执行：" + faceCodeInfo(errorCode));

            if (errorCode != 0) {
                return null;
            }
            // Only the first detected face is used, and any other faces in the photo are ignored.
            if (faceInfoList.size() > 0) {
                FaceFeature extracted = new FaceFeature();
                errorCode = faceEngine.extractFaceFeature(imageData, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList.get(0), extracted);
                Utils.logD(FaceUtils.class.getSimpleName(), "人脸特征提取执行：" + faceCodeInfo(errorCode));
                if (errorCode == 0) {
                    faceFeature = extracted;
                }
            } else {
                Utils.logD(getClass(), "--->未检测出人脸！" );
                faceFeature = null;
            }
        } else {
            // Reached for a null bitmap and also for a null engine.
            Utils.logError(FaceUtils.class.getSimpleName(), "提取人脸特征 Bitmap is null");
        }

        return faceFeature;
    }

    /**
     * 从请求的参数中获取人脸特征
     *
     * @param nv21
     * @param width
     * @param height
     * @param faceInfo
     * @return
     */
    public FaceFeature extractFaceFeature(byte[] nv21, int width, int height, FaceInfo faceInfo) {
        if (faceEngine == null){
            return null;
        }
        FaceFeature faceFeature = new FaceFeature();

        // The engine extracts the face region described by faceInfo from this frame. On any
        // non-zero code the partly filled feature is discarded and null is returned.
        int errorCode = faceEngine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfo, faceFeature);
        Utils.logD(FaceUtils.class.getSimpleName(), "人脸特征提取：" + faceCodeInfo(errorCode));
        if (errorCode != 0) {
            return null;
        } else {
            return faceFeature;
        }
    }

    /**
     * 检测人脸
     *
     * @param nv21
     * @param width
     * @param height
     * @return
     */
    public List<FaceInfo> detectFaces(byte[] nv21, int width, int height) {
        if (listFaceInfo == null) {
            listFaceInfo = new ArrayList<>();
        } else {
            listFaceInfo.clear();
        }
        // Without an engine the cleared list is returned empty, so callers cannot tell this apart
        // from a frame with no faces.
        if (faceEngine != null) {
            int errorCode = faceEngine.detectFaces(nv21, width, height, FaceEngine.CP_PAF_NV21, listFaceInfo);
            Utils.logD(FaceUtils.class.getSimpleName(), "人脸检测--->执行：" + faceCodeInfo(errorCode) + " num = " + listFaceInfo.size());
        }
        return listFaceInfo;
    }


    /**
     * 比对人脸特征
     *
     *  @param faceFeaturePerson
     * @param faceFeatureCompare
     * @return
     */
    public float compareFaceFeature(FaceFeature faceFeaturePerson, FaceFeature faceFeatureCompare) {
        // Zero stands for a missing engine, a failed comparison and a score below threshold alike,
        // and any non-zero result is at least FACE_SCORE.
        float result = 0F;
        if (faceEngine == null) {
            return result;
        }
        FaceSimilar faceSimilar = new FaceSimilar();
        int errorCode = faceEngine.compareFaceFeature(faceFeaturePerson, faceFeatureCompare, faceSimilar);
        Utils.logD(FaceUtils.class.getSimpleName(), "人脸特征对比--->执行：" + faceCodeInfo(errorCode) + " face score = " + faceSimilar.getScore());

        // success
        if (errorCode == 0 && FACE_SCORE <= faceSimilar.getScore()) {
            result = faceSimilar.getScore();
        }
        return result;

    }



    /**
     * 人脸活体特征检测
     *
     * @param nv21 nv21数组
     * @param faceInfoList 人脸数组
     * @return
     */
    public FaceInfo getALiveFaceInfo(byte[] nv21, int width, int height, List<FaceInfo> faceInfoList) {
        if (faceEngine == null) {
            return null;
        }
        // process must run on this frame and face list before getLiveness, which reads the
        // liveness results of the last process call.
        int errorCode = faceEngine.process(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfoList, FaceEngine.ASF_LIVENESS);
        Utils.logD(FaceUtils.class.getSimpleName(), "人脸活体特征检测：" + faceCodeInfo(errorCode));
        if (errorCode != 0) {
            return null;
        }

        List<LivenessInfo> listColor = new ArrayList<>();
        errorCode = faceEngine.getLiveness(listColor);
        Utils.logD(FaceUtils.class.getSimpleName(), "提取人脸活体检测：" + faceCodeInfo(errorCode));

        if (errorCode != 0) {
            return null;
        } else {
            if (listColor.size() > 0) {
                // Returns the first face judged ALIVE, skipping faces reported as NOT_ALIVE,
                // UNKNOWN or FACE_NUM_MORE_THAN_ONE.
                for (int i = 0; i < faceInfoList.size(); i++) {
                    int color = listColor.get(i).getLiveness();
                    Utils.logD(FaceUtils.class.getSimpleName(), "人脸活体检测结果：" + aliveResult(color));
                    // 活体结果与传入引擎的 faceInfo 列表一一对应
                    if (LivenessInfo.ALIVE == color) {
                        return faceInfoList.get(i);
                    }
                }
            }
        }
        // Null when no face is alive, as well as when process or getLiveness fails.
        return null;
    }

    /**
     * check the aliveResult
     *
     * @param aliveResult
     * @return
     */
    private String aliveResult(int aliveResult) {
        // Used only for log text. A code outside the four cases leaves null, which the log
        // concatenation prints as "null".
        String result = null;
        switch (aliveResult) {
            case LivenessInfo.ALIVE:
                result = "ALIVE";
                break;
            case LivenessInfo.NOT_ALIVE:
                result = "NOT_ALIVE";
                break;
            case LivenessInfo.UNKNOWN:
                result = "UNKNOWN";
                break;
            case LivenessInfo.FACE_NUM_MORE_THAN_ONE:
                result = "FACE_NUM_MORE_THAN_ONE";
                break;
        }
        return result;
    }


    /**
     * 虹软错误码说明
     */

    private static String faceCodeInfo(int code) {
            // Maps an engine return code to Chinese log text and always appends the code, so code
            // 0 gives its success text followed by "(0)".
            String info;
            switch (code) {
                // common code
                case 0:
                    info = "成功";
                    break;
                case 2:
                    info = "无效的参数";
                    break;
                case 3:
                    info = "引擎不支持";
                    break;
                case 4:
                    info = "内存不足";
                    break;
                case 5:
                    info = "状态错误";
                    break;
                case 6:
                    info = "用户取消相关操作";
                    break;
                case 7:
                    info = "操作时间过期";
                    break;
                case 8:
                    info = "用户暂停操作";
                    break;
                case 9:
                    info = "缓冲上溢";
                    break;
                case 10:
                    info = "缓冲下溢";
                    break;
                case 11:
                    info = "存贮空间不足";
                    break;
                case 12:
                    info = "组件不存在";
                    break;
                case 13:
                    info = "全局数据不存在";
                    break;
                // token error code
                case 28673:
                    info = "无效的 App Id";
                    break;
                case 28674:
                    info = "无效的 SDK key";
                    break;
                case 28675:
                    info = "AppId 和 SDKKey 不匹配";
                    break;
                case 28676:
                    info = "SDKKey 和使用的 SDK 不匹配";
                    break;
                case 28677:
                    info = "系统版本不被当前 SDK 所支持";
                    break;
                case 73733:
                    info = "待比较的两个人脸特征的版本不一致";
                    break;
                // face feature error code
                case 81921:
                    info = "人脸特征检测错误未知";
                    break;
                case 81922:
                    info = "人脸特征检测内存错误";
                    break;
                case 81923:
                    info = "人脸特征检测格式错误";
                    break;
                case 81924:
                    info = "人脸特征检测参数错误";
                    break;
                case 81925:
                    info = "人脸特征检测结果置信度低";
                    break;
                // engine code
                case 86017:
                    info = "Engine 不支持的检测属性";
                    break;
                case 86018:
                    info = "需要检测是属性未初始化";
                    break;
                case 86019:
                    info = "待获取的属性未在 process 中处理过";
                    break;
                case 86021:
                    info = "无效的输入图像";
                    break;
                case 86022:
                    info = "无效的脸部信息";
                    break;
                // activation
                case 90113:
                    info = "SDK 激活失败,请打开读写权限";
                    break;
                case 90114:
                    info = "SDK已激活";
                    break;
                case 90115:
                    info = "SDK未激活";
                    break;
                // network
                case 94209:
                    info = "无法解析主机地址";
                    break;
                case 94210:
                    info = "无法连接服务器";
                    break;
                case 94211:
                    info = "网络连接超时";
                    break;
                case 94212:
                    info = "网络未知错误";
                    break;
                case 131077:
                    info = "当前设备时间不正确，请调整设备时间";
                    break;
                case 131078:
                    info = "激活数据被破坏,请删除激活文件，重新进行激活";
                    break;
                case 135169:
                    info = "版本不支持";
                    break;
                case 143362:
                    info = "客户端时间与服务器时间（即北京时间）前后相差在30分钟以上";
                    break;
                case 143371:
                    info = "激活信息保存异常";
                    break;
                case 143372:
                    info = "服务端未知错误";
                    break;
                // An unlisted code also posts a Toast through the static activity, so this branch
                // relies on initFace having set it.
                default:
                    info = "人脸程序执行失败";
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "error：" + "人脸程序执行失败" + "(" + code + ")", Toast.LENGTH_LONG).show();
                    });
                    break;
            }
            info = info + "(" + code + ")";
            return info;
        }

    /**
     * bitmap 8 位数组
     *
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToBgr(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        // 大小
        int size = bitmap.getByteCount();

        ByteBuffer buffer = ByteBuffer.allocate(size);
        // 像素复制缓冲区
        bitmap.copyPixelsToBuffer(buffer);
        // 像素数组
        byte[] data = buffer.array();

        // Three output bytes for every four input bytes; for example, a 4x2 bitmap gives 32 bytes
        // in and 24 out.
        byte[] resources = new byte[data.length / 4 * 3];

        // 注意 bitmap 为 RGBA格式
        for (int i = 0; i < data.length/4; i++) {
            // B
            resources[i * 3] = data[i * 4 + 2];
            // G
            resources[i * 3 + 1] = data[i * 4 + 1];
            // R
            resources[i * 3 + 2] = data[i * 4];
        }

        // copyPixelsToBuffer writes R, G, B, A for each pixel, so swapping bytes 0 and 2 and
        // dropping alpha yields the B, G, R order that CP_PAF_BGR24 expects.
        return resources;
    }

    /**
     * 用于相册bitmap裁剪
     *
     * @param bitmap
     * @return
     */
    public static Bitmap alignBitmapForNv21(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        // NV21 格式图片宽高必须符合如下规则，否则无法处理此图片
        if (bitmap.getWidth() < 4 || bitmap.getHeight() < 2) {
            return null;
        }

        int w = bitmap.getWidth();

        int h = bitmap.getHeight();

        boolean needAlign = false;
        // Clearing the low bits rounds each dimension down. For example, 1023x767 becomes
        // 1020x766, cropped from the top-left corner, while a 1024x768 bitmap is returned as the
        // same object without copying.
        if ((w & VALUE_FOR_4_ALIGN) != 0) {
            w = w & ~VALUE_FOR_4_ALIGN;
            needAlign = true;
        }
        if ((h & VALUE_FOR_2_ALIGN) != 0) {
            h = h & ~VALUE_FOR_2_ALIGN;
            needAlign = true;
        }
        if (needAlign) {
            // imageCrop can return null, and callers such as getImgFaceFeature check for it.
            bitmap = imageCrop(bitmap, new Rect(0, 0, w, h));
        }
        return bitmap;
    }

    /**
     * bitmap 裁剪
     *
     * @param bitmap
     * @param rect
     * @return
     */
    private static Bitmap imageCrop(Bitmap bitmap, Rect rect) {
        if (null == bitmap || null == rect || rect.isEmpty()) {
            return null;
        }

        // Only the right and bottom edges are checked against the bitmap, and alignBitmapForNv21
        // always passes a rect starting at 0,0.
        if (bitmap.getWidth() < rect.right || bitmap.getHeight() < rect.bottom) {
            return null;
        }

        // Copies the region without a matrix or filtering, so the pixels keep their original size.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), null, false);
    }



}
