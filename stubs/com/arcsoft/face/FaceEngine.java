// Stand-in for the ArcSoft face SDK's com.arcsoft.face.FaceEngine (not served). It works on the
// luminance of the image (the Y plane of NV21, or BT.601 luma of BGR24): a face is the largest connected
// region whose brightness stands out from the frame's background (the median of the border), so a blank or
// uniform frame has none; a feature is that region as a 16x16 grid of grey levels normalised to
// mean 0 and unit spread; two features are compared by their correlation (identical features 1.0).
// Liveness is ALIVE for a given face when the frame still shows a face there, else UNKNOWN.
// Licence: the maker's activation server is not rebuilt, so activeOnline always refuses (invalid App Id)
// and init answers SDK未激活 while this device holds no activation. setActivatedForTests is for tests
// only: a test's own call gives the device its activation (and takes it back); nothing else calls it.
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceEngine {
    public static final int ASF_FACE_DETECT = 0x1;
    public static final int ASF_FACE_RECOGNITION = 0x4;
    public static final int ASF_LIVENESS = 0x80;
    public static final int CP_PAF_BGR24 = 0x201;
    public static final int CP_PAF_NV21 = 0x802;

    /** Detection grid: the shorter image side is split into this many cells. */
    private static final int DETECT_CELLS = 32;
    /** A cell is part of the face when its mean luminance differs from the background by more. */
    private static final int DETECT_CONTRAST = 24;
    /** Fewest such cells that make a face. */
    private static final int DETECT_MIN_CELLS = 4;
    /** The feature is a FEATURE_GRID x FEATURE_GRID grid, one byte per cell. */
    private static final int FEATURE_GRID = 16;
    /** One standard deviation of the grid's grey levels is stored as this many units. */
    private static final float FEATURE_SCALE = 40f;

    /** Functions enabled by init; 0 while not initialised. */
    private int engineMask;
    /** Answers of the last process with ASF_LIVENESS, one per face given to it. */
    private List<LivenessInfo> liveness;

    /** Whether this device holds an activation; only setActivatedForTests gives it. */
    private static volatile boolean activated;

    /** For tests only: gives (true) or takes back (false) this device's activation. */
    public static void setActivatedForTests(boolean value) {
        activated = value;
    }

    public static int activeOnline(Context context, String appId, String sdkKey) {
        if (context == null || appId == null || appId.isEmpty() || sdkKey == null || sdkKey.isEmpty()) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        return ErrorInfo.MERR_INVALID_APP_ID;
    }

    /**
     * In this stub detectMode, detectFaceOrientPriority and detectFaceScaleVal are only
     * null-checked or ignored, unlike the ArcSoft SDK, where they choose video or image mode, the
     * face orientation searched and the smallest face found.
     */
    public int init(Context context, DetectMode detectMode, DetectFaceOrientPriority detectFaceOrientPriority,
                    int detectFaceScaleVal, int detectFaceMaxNum, int combinedMask) {
        if (context == null || detectMode == null || detectFaceOrientPriority == null || detectFaceMaxNum < 1
                || combinedMask == 0) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        if (!activated) {
            return ErrorInfo.MERR_SDK_NOT_ACTIVATED;
        }
        engineMask = combinedMask;
        liveness = null;
        return ErrorInfo.MOK;
    }

    public int unInit() {
        if (engineMask == 0) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        engineMask = 0;
        liveness = null;
        return ErrorInfo.MOK;
    }

    /**
     * This stub reports at most one face per frame whatever detectFaceMaxNum init was given,
     * unlike the ArcSoft SDK, which can report several faces up to that number.
     */
    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        int code = check(ASF_FACE_DETECT);
        if (code != ErrorInfo.MOK) {
            return code;
        }
        if (faceInfoList == null || !validImage(data, width, height, format)) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        faceInfoList.clear();
        Rect face = findFace(data, width, height, format);
        if (face != null) {
            faceInfoList.add(new FaceInfo(face));
        }
        return ErrorInfo.MOK;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo,
                                  FaceFeature feature) {
        int code = check(ASF_FACE_RECOGNITION);
        if (code != ErrorInfo.MOK) {
            return code;
        }
        if (faceInfo == null || feature == null || !validImage(data, width, height, format)) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        Rect rect = new Rect(faceInfo.getRect());
        if (!rect.intersect(0, 0, width, height)) {
            return ErrorInfo.MERR_INVALID_FACE_INFO;
        }
        float[] grid = new float[FEATURE_GRID * FEATURE_GRID];
        float mean = 0;
        for (int gy = 0; gy < FEATURE_GRID; gy++) {
            int y0 = rect.top + gy * rect.height() / FEATURE_GRID;
            int y1 = Math.max(y0 + 1, rect.top + (gy + 1) * rect.height() / FEATURE_GRID);
            for (int gx = 0; gx < FEATURE_GRID; gx++) {
                int x0 = rect.left + gx * rect.width() / FEATURE_GRID;
                int x1 = Math.max(x0 + 1, rect.left + (gx + 1) * rect.width() / FEATURE_GRID);
                grid[gy * FEATURE_GRID + gx] = meanLuma(data, width, format, x0, y0, x1, y1, 1);
                mean += grid[gy * FEATURE_GRID + gx];
            }
        }
        mean /= grid.length;
        float variance = 0;
        for (float g : grid) {
            variance += (g - mean) * (g - mean);
        }
        float deviation = (float) Math.sqrt(variance / grid.length);
        if (deviation < 1f) {
            return ErrorInfo.MERR_FEATURE_LOW_CONFIDENCE;
        }
        byte[] featureData = new byte[grid.length];
        for (int i = 0; i < grid.length; i++) {
            int unit = Math.round((grid[i] - mean) / deviation * FEATURE_SCALE);
            featureData[i] = (byte) Math.max(-127, Math.min(127, unit));
        }
        feature.setFeatureData(featureData);
        return ErrorInfo.MOK;
    }

    public int compareFaceFeature(FaceFeature feature1, FaceFeature feature2, FaceSimilar faceSimilar) {
        int code = check(ASF_FACE_RECOGNITION);
        if (code != ErrorInfo.MOK) {
            return code;
        }
        if (feature1 == null || feature2 == null || faceSimilar == null
                || feature1.getFeatureData() == null || feature2.getFeatureData() == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        byte[] a = feature1.getFeatureData();
        byte[] b = feature2.getFeatureData();
        if (a.length != b.length || a.length == 0) {
            return ErrorInfo.MERR_FEATURE_VERSION_MISMATCH;
        }
        double meanA = 0;
        double meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i];
            meanB += b[i];
        }
        meanA /= a.length;
        meanB /= b.length;
        double product = 0;
        double squaresA = 0;
        double squaresB = 0;
        for (int i = 0; i < a.length; i++) {
            product += (a[i] - meanA) * (b[i] - meanB);
            squaresA += (a[i] - meanA) * (a[i] - meanA);
            squaresB += (b[i] - meanB) * (b[i] - meanB);
        }
        double correlation;
        if (squaresA == 0 || squaresB == 0) {
            correlation = Arrays.equals(a, b) ? 1 : 0;
        } else {
            correlation = product / Math.sqrt(squaresA * squaresB);
        }
        faceSimilar.setScore((float) Math.max(0, Math.min(1, correlation)));
        return ErrorInfo.MOK;
    }

    /**
     * Only ASF_LIVENESS yields an answer in this stub; other functions in the mask pass the check
     * against init but compute nothing, unlike the ArcSoft SDK, which works out for example age or
     * gender when asked.
     */
    public int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList,
                       int combinedMask) {
        int code = check(combinedMask);
        if (code != ErrorInfo.MOK) {
            return code;
        }
        if (faceInfoList == null || !validImage(data, width, height, format)) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        liveness = null;
        if ((combinedMask & ASF_LIVENESS) != 0) {
            Rect face = findFace(data, width, height, format);
            List<LivenessInfo> answers = new ArrayList<>();
            for (FaceInfo faceInfo : faceInfoList) {
                boolean found = face != null && Rect.intersects(face, faceInfo.getRect());
                answers.add(new LivenessInfo(found ? LivenessInfo.ALIVE : LivenessInfo.UNKNOWN));
            }
            liveness = answers;
        }
        return ErrorInfo.MOK;
    }

    public int getLiveness(List<LivenessInfo> livenessInfoList) {
        int code = check(ASF_LIVENESS);
        if (code != ErrorInfo.MOK) {
            return code;
        }
        if (livenessInfoList == null) {
            return ErrorInfo.MERR_INVALID_PARAM;
        }
        if (liveness == null) {
            return ErrorInfo.MERR_FEATURE_UNPROCESSED;
        }
        livenessInfoList.clear();
        livenessInfoList.addAll(liveness);
        return ErrorInfo.MOK;
    }

    private int check(int functions) {
        if (engineMask == 0) {
            return ErrorInfo.MERR_BAD_STATE;
        }
        if ((engineMask & functions) != functions) {
            return ErrorInfo.MERR_FEATURE_UNSUPPORTED_ON_INIT;
        }
        return ErrorInfo.MOK;
    }

    private static boolean validImage(byte[] data, int width, int height, int format) {
        if (data == null || width <= 0 || height <= 0) {
            return false;
        }
        long pixels = (long) width * height;
        if (format == CP_PAF_NV21) {
            return data.length >= pixels * 3 / 2;
        }
        if (format == CP_PAF_BGR24) {
            return data.length >= pixels * 3;
        }
        return false;
    }

    /**
     * The bounding box of the largest connected group of cells whose brightness stands out from the
     * background, or null. Smaller groups elsewhere (e.g. corners cut off by rounding) are not the face.
     */
    private static Rect findFace(byte[] data, int width, int height, int format) {
        int cell = Math.max(1, Math.min(width, height) / DETECT_CELLS);
        int step = Math.max(1, cell / 4);
        int cols = width / cell;
        int rows = height / cell;
        int[] means = new int[cols * rows];
        int[] border = new int[cols * rows];
        int borderCount = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int mean = Math.round(meanLuma(data, width, format,
                        c * cell, r * cell, (c + 1) * cell, (r + 1) * cell, step));
                means[r * cols + c] = mean;
                if (r == 0 || c == 0 || r == rows - 1 || c == cols - 1) {
                    border[borderCount++] = mean;
                }
            }
        }
        Arrays.sort(border, 0, borderCount);
        int background = border[borderCount / 2];
        // label the groups of standing-out cells (8-connected) and keep the largest one's box
        int[] group = new int[cols * rows];
        int[] stack = new int[cols * rows];
        int left = cols;
        int top = rows;
        int right = -1;
        int bottom = -1;
        int count = 0;
        int groups = 0;
        for (int start = 0; start < means.length; start++) {
            if (group[start] != 0 || Math.abs(means[start] - background) <= DETECT_CONTRAST) {
                continue;
            }
            groups++;
            int size = 0;
            int gl = cols;
            int gt = rows;
            int gr = -1;
            int gb = -1;
            int sp = 0;
            stack[sp++] = start;
            group[start] = groups;
            while (sp > 0) {
                int i = stack[--sp];
                int r = i / cols;
                int c = i % cols;
                size++;
                gl = Math.min(gl, c);
                gt = Math.min(gt, r);
                gr = Math.max(gr, c);
                gb = Math.max(gb, r);
                for (int dr = -1; dr <= 1; dr++) {
                    for (int dc = -1; dc <= 1; dc++) {
                        int nr = r + dr;
                        int nc = c + dc;
                        if (nr < 0 || nc < 0 || nr >= rows || nc >= cols) {
                            continue;
                        }
                        int n = nr * cols + nc;
                        if (group[n] == 0 && Math.abs(means[n] - background) > DETECT_CONTRAST) {
                            group[n] = groups;
                            stack[sp++] = n;
                        }
                    }
                }
            }
            if (size > count) {
                count = size;
                left = gl;
                top = gt;
                right = gr;
                bottom = gb;
            }
        }
        if (count < DETECT_MIN_CELLS) {
            return null;
        }
        // From cells to pixels: drop outer columns and rows of the box with no pixel standing out.
        int x0 = left * cell;
        int y0 = top * cell;
        int x1 = (right + 1) * cell;
        int y1 = (bottom + 1) * cell;
        while (x1 - x0 > 1 && !standsOut(data, width, format, x0, y0, x0 + 1, y1, background)) {
            x0++;
        }
        while (x1 - x0 > 1 && !standsOut(data, width, format, x1 - 1, y0, x1, y1, background)) {
            x1--;
        }
        while (y1 - y0 > 1 && !standsOut(data, width, format, x0, y0, x1, y0 + 1, background)) {
            y0++;
        }
        while (y1 - y0 > 1 && !standsOut(data, width, format, x0, y1 - 1, x1, y1, background)) {
            y1--;
        }
        return new Rect(x0, y0, x1, y1);
    }

    private static boolean standsOut(byte[] data, int width, int format, int x0, int y0, int x1, int y1,
                                     int background) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (Math.abs(luma(data, width, format, x, y) - background) > DETECT_CONTRAST) {
                    return true;
                }
            }
        }
        return false;
    }

    private static float meanLuma(byte[] data, int width, int format, int x0, int y0, int x1, int y1, int step) {
        long sum = 0;
        int n = 0;
        for (int y = y0; y < y1; y += step) {
            for (int x = x0; x < x1; x += step) {
                sum += luma(data, width, format, x, y);
                n++;
            }
        }
        return (float) sum / n;
    }

    private static int luma(byte[] data, int width, int format, int x, int y) {
        if (format == CP_PAF_NV21) {
            return data[y * width + x] & 0xFF;
        }
        int i = (y * width + x) * 3;
        return ((data[i] & 0xFF) * 29 + (data[i + 1] & 0xFF) * 150 + (data[i + 2] & 0xFF) * 77) >> 8;
    }
}
