/*
 * Static helpers with no shared state except the face result table, which the static block fills
 * once when the class loads and faceCodeInfo only reads. The logging methods only choose a tag,
 * from a class's simple name or a given string. The picture helpers turn bitmaps and files into
 * single-line Base64 text. getDataIntent and toastOnTime work on behalf of a calling activity.
 */
package com.evvinex.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers of the host app (zhjs/lxb screens): logging, empty checks, Base64 of pictures,
 * MD5, URL encoding, intents built from Flutter argument maps, status bar and timed toasts.
 */
public class Utils {

    // ArcSoft face engine result codes and their texts (the same table as FaceUtils uses).
    private static final Map<Integer, String> FACE_CODES = new HashMap<>();

    static {
        // Codes not in this table fall back to a general failure text in faceCodeInfo.
        FACE_CODES.put(0, "成功");
        FACE_CODES.put(2, "无效的参数");
        FACE_CODES.put(3, "引擎不支持");
        FACE_CODES.put(4, "内存不足");
        FACE_CODES.put(5, "状态错误");
        FACE_CODES.put(6, "用户取消相关操作");
        FACE_CODES.put(7, "操作时间过期");
        FACE_CODES.put(8, "用户暂停操作");
        FACE_CODES.put(9, "缓冲上溢");
        FACE_CODES.put(10, "缓冲下溢");
        FACE_CODES.put(11, "存贮空间不足");
        FACE_CODES.put(12, "组件不存在");
        FACE_CODES.put(13, "全局数据不存在");
        FACE_CODES.put(28673, "无效的 App Id");
        FACE_CODES.put(28674, "无效的 SDK key");
        FACE_CODES.put(28675, "AppId 和 SDKKey 不匹配");
        FACE_CODES.put(28676, "SDKKey 和使用的 SDK 不匹配");
        FACE_CODES.put(28677, "系统版本不被当前 SDK 所支持");
        FACE_CODES.put(73733, "待比较的两个人脸特征的版本不一致");
        FACE_CODES.put(81921, "人脸特征检测错误未知");
        FACE_CODES.put(81922, "人脸特征检测内存错误");
        FACE_CODES.put(81923, "人脸特征检测格式错误");
        FACE_CODES.put(81924, "人脸特征检测参数错误");
        FACE_CODES.put(81925, "人脸特征检测结果置信度低");
        FACE_CODES.put(86017, "Engine 不支持的检测属性");
        FACE_CODES.put(86018, "需要检测是属性未初始化");
        FACE_CODES.put(86019, "待获取的属性未在 process 中处理过");
        FACE_CODES.put(86021, "无效的输入图像");
        FACE_CODES.put(86022, "无效的脸部信息");
        FACE_CODES.put(90113, "SDK 激活失败,请打开读写权限");
        FACE_CODES.put(90114, "SDK已激活");
        FACE_CODES.put(90115, "SDK未激活");
        FACE_CODES.put(94209, "无法解析主机地址");
        FACE_CODES.put(94210, "无法连接服务器");
        FACE_CODES.put(94211, "网络连接超时");
        FACE_CODES.put(94212, "网络未知错误");
        FACE_CODES.put(131077, "当前设备时间不正确，请调整设备时间");
        FACE_CODES.put(131078, "激活数据被破坏,请删除激活文件，重新进行激活");
        FACE_CODES.put(135169, "版本不支持");
        FACE_CODES.put(143362, "客户端时间与服务器时间（即北京时间）前后相差在30分钟以上");
        FACE_CODES.put(143371, "激活信息保存异常");
        FACE_CODES.put(143372, "服务端未知错误");
    }

    // ---------------------------------------------------------------- log

    public static void logD(Class<?> cls, String msg) {
        // The class's simple name is the tag, for example "Utils" for Utils.class.
        Log.d(cls.getSimpleName(), msg);
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs at debug level exactly as logD does.
     */
    public static void logDebug(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs at error level exactly as logError does.
     */
    public static void logDebugError(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void logDebugError(String tag, String msg) {
        Log.e(tag, msg);
    }

    // ---------------------------------------------------------------- strings

    /**
     * True for null and for text that is empty after trimming.
     */
    public static boolean isEmpty(String str) {
        // Because of trim, text of spaces only, such as "  ", counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * UTF-8 URL encoding, for values appended to a form body as they are.
     */
    public static String doURLEncoder(String str) {
        try {
            // Encodes for HTML forms, so a space becomes "+". Example: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so returning the unencoded input here is only a
            // fallback.
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so a negative byte prints as two hex
                // digits; for example, -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Java requires MD5 support, so the empty result is only a fallback.
            return "";
        }
    }

    /**
     * Text of an ArcSoft face engine result code, with the code appended, e.g. "成功(0)".
     */
    public static String faceCodeInfo(int code) {
        // Example: 28673 gives "无效的 App Id(28673)", and a code missing from the table, such as 1,
        // gives "人脸程序执行失败(1)".
        String info = FACE_CODES.get(code);
        if (info == null) {
            info = "人脸程序执行失败";
        }
        return info + "(" + code + ")";
    }

    // ---------------------------------------------------------------- pictures

    /**
     * Base64 (no line breaks) of the bitmap as JPEG at quality 100.
     */
    public static String getBase64FromBitmap(Bitmap bitmap) {
        return getBase64FromBitmap(bitmap, 100);
    }

    /**
     * Base64 (no line breaks) of the bitmap as JPEG at the given quality; null for a null bitmap.
     */
    public static String getBase64FromBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality runs from 0 to 100, as Bitmap.compress takes it. The bitmap itself is
        // neither changed nor recycled.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP means the text contains no newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64 (no line breaks) of the file's bytes; null if it cannot be read.
     */
    public static String imageToBase64(String path) {
        if (isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // The array is sized from File.length(), which is 0 for a missing file. The
        // FileInputStream then throws, and null is returned.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            // read can return fewer bytes than asked, so this loops until the array is full or the
            // stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Decodes picture bytes; null if they are not a picture.
     */
    public static Bitmap getPicFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // decodeByteArray returns null for bytes it cannot decode, including an empty array.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // ---------------------------------------------------------------- screens

    /**
     * An intent carrying every entry of a Flutter argument map as a String extra (values through
     * String.valueOf, so numbers arrive as their text). The caller sets the target class.
     */
    public static Intent getDataIntent(HashMap map) {
        Intent intent = new Intent();
        // The raw map holds Object keys and values, hence the casts and String.valueOf. Example:
        // {id: 5, name: "a"} gives the extras id="5" and name="a". Entries with a null key or null
        // value are left out.
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getKey() != null && entry.getValue() != null) {
                intent.putExtra(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return intent;
    }

    /**
     * White status bar with dark icons (dark icons need API 23).
     */
    public static void setStatusBarTheme(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag has to be off and the system-bar background flag on, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The OR keeps the visibility flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shows a toast and takes it away after the given milliseconds (at most as long as a long
     * toast lasts).
     */
    public static void toastOnTime(int millis, Activity activity, String text) {
        // runOnUiThread lets callers use this from any thread, because the toast is always created
        // and shown on the main thread.
        activity.runOnUiThread(() -> {
            final Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
            toast.show();
            // LENGTH_LONG sets the upper bound and cancel after millis cuts it short. When millis
            // is longer than a long toast, the toast is already gone and cancel has nothing to
            // hide.
            new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, millis);
        });
    }
}
