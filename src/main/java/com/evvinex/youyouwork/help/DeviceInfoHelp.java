/*
 * dip2px passes straight through to the popup bar's converter. getPhoneImei tries three sources in
 * turn (IMEI, then ANDROID_ID, then a stored random id) and returns the first non-empty one. The
 * source is chosen again on each call, so a change in permission can change the returned id.
 */
package com.evvinex.youyouwork.help;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evvinex.yoyolib.lib.windowpopup.ITWindowPopupToChooseBar;

import java.util.UUID;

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
     * else the ANDROID_ID of the device; where neither is given, an id made once for this
     * installation and kept in SharedPreferences "Device_Info".
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getPhoneImei(Context context) {
        // Checking the permission first avoids calling getDeviceId without it, which would throw.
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
        // Null when the setting is absent.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.isNotEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("Device_Info", Context.MODE_PRIVATE);
        String id = prefs.getString("Device_Id", null);
        if (id == null) {
            // 32 hex digits: the 36-character UUID text with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes asynchronously; the id is returned at once from memory, and later calls
            // read it back from the same preferences.
            prefs.edit().putString("Device_Id", id).apply();
        }
        return id;
    }
}
