// Stand-in for the ArcSoft face SDK's com.arcsoft.face.enums.DetectFaceOrientPriority (not served).
package com.arcsoft.face.enums;

public enum DetectFaceOrientPriority {
    ASF_OP_0_ONLY,
    ASF_OP_90_ONLY,
    ASF_OP_ALL_OUT
}
