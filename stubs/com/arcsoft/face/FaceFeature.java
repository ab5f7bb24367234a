// Stand-in for the ArcSoft face SDK's com.arcsoft.face.FaceFeature (not served): the feature bytes
// the stand-in FaceEngine extracts (or that were stored earlier and read back).
package com.arcsoft.face;

public class FaceFeature {
    private byte[] featureData;

    public FaceFeature() {
    }

    public FaceFeature(byte[] featureData) {
        this.featureData = featureData;
    }

    public byte[] getFeatureData() {
        return featureData;
    }

    void setFeatureData(byte[] featureData) {
        this.featureData = featureData;
    }
}
