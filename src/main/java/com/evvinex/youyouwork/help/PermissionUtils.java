package com.evvinex.youyouwork.help;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /** The permissions that have been asked for once (their names as keys). */
    private static final String ASKED = "permissions_asked";

    private static boolean needCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean getExternalStoragePermissions(Activity activity, int requestCode) {
        return requestPerssions(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean getCameraPermissions(Activity activity, int requestCode) {
        return requestPerssions(activity, requestCode, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean getAudioPermissions(Activity activity, int requestCode) {
        return requestPerssions(activity, requestCode, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean getLocationPermissions(Activity activity, int requestCode) {
        return requestPerssions(activity, requestCode, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    public static boolean getContactsPermissions(Activity activity, int requestCode){
        return requestPerssions(activity, requestCode, Manifest.permission.READ_CONTACTS);
    }

    public static boolean getSendSMSPermissions(Activity activity, int requestCode){
        return requestPerssions(activity, requestCode, Manifest.permission.SEND_SMS);
    }

    public static boolean getCallPhonePermissions(Activity activity, int requestCode){
        return requestPerssions(activity, requestCode, Manifest.permission.CALL_PHONE);
    }

    /**
     * This method determines which permissions have not been grant.
     *
     * @param permissions permission list.
     * @return the denied permissions, or null if none.
     */
    public static List<String> getDeniedPermissions(Activity activity, final String... permissions) {
        if (!needCheckPermission()) {
            return null;
        }
        List<String> needRequestPermissonList = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(permission);
            }
        }
        if (!needRequestPermissonList.isEmpty()) {
            return needRequestPermissonList;
        }
        return null;
    }

    /**
     * This method returns the state of the permissions whether to request has been grant.
     *
     * @param permissions permissions list.
     * @return If the everyone has been is returning true , otherwise returns false.
     */
    public static boolean hasPermissons(Activity activity, final String... permissions) {
        if (!needCheckPermission()) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checking permission which is denied at a time.
     * Determine whether to request the permissions.
     */
    public static boolean deniedRequestPermissonsAgain(Activity activity, final String... permissions) {
        if (!needCheckPermission()) {
            return false;
        }
        List<String> permssionsFailList = getDeniedPermissions(activity, permissions);
        if (permssionsFailList == null) {
            return false;
        }
        for (String permission : permssionsFailList) {
            // Only a permission asked for before: one never asked gives no rationale either.
            if (activity.getSharedPreferences(ASKED, Activity.MODE_PRIVATE).getBoolean(permission, false)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    //the denied is not ask again.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the application details settings page.
     */
    public static void startApplicationDetailsSettings(Activity activity, int requestCode) {
        Toast.makeText(activity, "\u70b9\u51fb\u6743\u9650\uff0c\u5e76\u6253\u5f00\u5168\u90e8\u6743\u9650", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The method that calls when request permission.
     */
    public static boolean requestPerssions(final Activity activity, int requestCode, final String... permissions) {
        if (!PermissionUtils.needCheckPermission()) {
            return true;
        }
        if (!PermissionUtils.hasPermissons(activity, permissions)) {
            if (PermissionUtils.deniedRequestPermissonsAgain(activity, permissions)) {
                PermissionUtils.startApplicationDetailsSettings(activity, requestCode);
            } else {
                List<String> needRequestPermissions = PermissionUtils.getDeniedPermissions(activity, permissions);
                if (needRequestPermissions != null) {
                    SharedPreferences.Editor asked = activity.getSharedPreferences(ASKED, Activity.MODE_PRIVATE).edit();
                    for (String permission : needRequestPermissions) {
                        asked.putBoolean(permission, true);
                    }
                    asked.apply();
                    ActivityCompat.requestPermissions(
                            activity,
                            needRequestPermissions.toArray(new String[needRequestPermissions.size()]),
                            requestCode);

                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * callback when request permisson show.
     */
    public static interface OnRequestPermissionsResultCallbacks {
        /**
         * The method will invoked after request.
         *
         * @param requestCode
         * @param permissions
         * @param isAllGranted
         */
        void onPermissionsGranted(int requestCode, List<String> permissions, boolean isAllGranted);

        /**
         * The method will invoked after request
         *
         * @param requestCode
         * @param permissions
         * @param isAllDenied
         */
        void onPermissionsDenied(int requestCode, List<String> permissions, boolean isAllDenied);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, OnRequestPermissionsResultCallbacks callbacks) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        if (callbacks != null) {
            if (!granted.isEmpty()) {
                // Check if all permissions is granted
                callbacks.onPermissionsGranted(requestCode, granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                // Check if all permissions is denied
                callbacks.onPermissionsDenied(requestCode, denied, granted.isEmpty());
            }
        }
    }


}
