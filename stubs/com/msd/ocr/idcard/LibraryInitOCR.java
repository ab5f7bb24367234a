// Stand-in for the MSD ID-card OCR library's com.msd.ocr.idcard.LibraryInitOCR (not served).
// startScan opens the stand-in scan screen OcrScanActivity for a result, with the request code
// the caller put in the Bundle under "requestCode".
package com.msd.ocr.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LibraryInitOCR {
    private static volatile boolean initialised;

    /** Must come before startScan; without it the scan answers RESULT_CANCELED. */
    public static void initOCR(Context context) {
        initialised = context != null;
    }

    public static void startScan(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, OcrScanActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, bundle.getInt("requestCode"));
    }

    static boolean isInitialised() {
        return initialised;
    }
}
