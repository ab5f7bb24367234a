// Stand-in for the ArcSoft face SDK's com.arcsoft.face.ErrorInfo (not served): the result codes the
// stand-in FaceEngine returns (the values the app's code-to-text tables know).
package com.arcsoft.face;

public class ErrorInfo {
    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    public static final int MERR_BAD_STATE = 5;
    /** activeOnline: the activation server refuses the App Id. */
    public static final int MERR_INVALID_APP_ID = 28673;
    /** The two features to compare have different versions (here: lengths). */
    public static final int MERR_FEATURE_VERSION_MISMATCH = 73733;
    /** The face region has too little contrast to give a feature. */
    public static final int MERR_FEATURE_LOW_CONFIDENCE = 81925;
    /** The function was not enabled in the mask given to init. */
    public static final int MERR_FEATURE_UNSUPPORTED_ON_INIT = 86017;
    /** getLiveness before process with ASF_LIVENESS. */
    public static final int MERR_FEATURE_UNPROCESSED = 86019;
    public static final int MERR_INVALID_FACE_INFO = 86022;
    /** init on a device that holds no activation. */
    public static final int MERR_SDK_NOT_ACTIVATED = 90115;
}
