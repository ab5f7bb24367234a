// Stand-in for the ArcSoft face SDK's com.arcsoft.face.FaceInfo (not served): one face the stand-in
// FaceEngine found, as its rectangle in image pixels.
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
    private final Rect rect;

    FaceInfo(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
