// Stand-in for the ArcSoft face SDK's com.arcsoft.face.FaceSimilar (not served): the score
// FaceEngine.compareFaceFeature writes, 0..1.
package com.arcsoft.face;

public class FaceSimilar {
    private float score;

    public float getScore() {
        return score;
    }

    void setScore(float score) {
        this.score = score;
    }
}
