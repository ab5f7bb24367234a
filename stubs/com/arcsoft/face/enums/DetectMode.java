// Stand-in for the ArcSoft face SDK's com.arcsoft.face.enums.DetectMode (not served).
package com.arcsoft.face.enums;

public enum DetectMode {
    ASF_DETECT_MODE_IMAGE
}
