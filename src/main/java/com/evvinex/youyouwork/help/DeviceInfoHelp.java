package com.evvinex.youyouwork.help;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evvinex.yoyolib.lib.windowpopup.ITWindowPopupToChooseBar;

/**
 * Device facts: dp to pixels, and the device id sent to the server as "deviceid".
 */
public class DeviceInfoHelp {

    /**
     * dp to pixels, rounded (the same conversion as the popup bar's).
     */
    public static int dip2px(Context context, float dpValue) {
        return ITWindowPopupToChooseBar.dip2px(context, dpValue);
    }

    /**
     * The phone's IMEI where the app may read it (READ_PHONE_STATE granted, Android 9 and lower),
     * else the ANDROID_ID of the device.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getPhoneImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                if (StringUtil.isNotEmpty(imei)) {
                    return imei;
                }
            } catch (SecurityException e) {
                // Android 10 and later refuse the IMEI to ordinary apps.
            }
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
