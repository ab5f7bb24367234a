/*
 * Maps animation time to progress along a cubic Bézier curve. getInterpolation pins inputs outside
 * (0,1) to the end points, bisects for the curve parameter whose X equals the input, and returns Y
 * at that parameter. Both coordinates come from the shared bezier helper.
 */
package com.evvinex.youyouwork.animation;

import android.animation.TimeInterpolator;

/**
 * A CSS-style cubic-bezier easing: the curve from (0,0) to (1,1) with control points (x1,y1) and
 * (x2,y2). For an input time x it finds the curve parameter t with X(t) = x (x1 and x2 in [0,1]
 * keep X increasing) and returns Y(t).
 */
public class EaseCubicInterpolator implements TimeInterpolator {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // X(t) rises from 0 to 1, so halving the interval finds t.
        double low = 0;
        double high = 1;
        double t = input;
        // Forty halvings shrink the interval to 2^-40 of its width, far finer than float
        // precision; t ends as the last midpoint.
        for (int i = 0; i < 40; i++) {
            t = (low + high) / 2;
            if (bezier(t, x1, x2) < input) {
                low = t;
            } else {
                high = t;
            }
        }
        return (float) bezier(t, y1, y2);
    }

    /** One coordinate of the curve at t, with end points 0 and 1. */
    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        // Bernstein form with P0 = 0 and P3 = 1. Example: p1 = 1/3, p2 = 2/3 at t = 0.5 gives
        // 0.125 + 0.25 + 0.125 = 0.5, a straight line.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
