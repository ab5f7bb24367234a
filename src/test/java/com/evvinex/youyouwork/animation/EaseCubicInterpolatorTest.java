/*
 * Tests EaseCubicInterpolator as a cubic Bezier timing curve from (0,0) to (1,1) shaped by two
 * control points: its ends, that it never falls over 100 samples, and two known values on the
 * curve.
 */
package com.evvinex.youyouwork.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EaseCubicInterpolatorTest {

    @Test
    public void startsAtZeroEndsAtOneAndNeverGoesBack() {
        // Both control y values at 0.5 keep the curve rising. The loop samples inputs 0.01 to 1.00
        // and fails at the first output below the one before it.
        EaseCubicInterpolator interpolator = new EaseCubicInterpolator(.1f, .5f, .9f, .5f);
        assertEquals(0f, interpolator.getInterpolation(0f), 0f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0f);
        float previous = 0f;
        for (int i = 1; i <= 100; i++) {
            float value = interpolator.getInterpolation(i / 100f);
            assertTrue("falls at " + i, value >= previous);
            previous = value;
        }
    }

    @Test
    public void followsTheBezierCurve() {
        // Control points on the diagonal give a straight line.
        EaseCubicInterpolator linear = new EaseCubicInterpolator(1 / 3f, 1 / 3f, 2 / 3f, 2 / 3f);
        // On the straight line the output equals the input, so 0.3 gives 0.3 within 1e-4.
        assertEquals(0.3f, linear.getInterpolation(0.3f), 1e-4f);
        // CSS "ease" (0.25, 0.1, 0.25, 1) is at about 0.8024 halfway.
        EaseCubicInterpolator ease = new EaseCubicInterpolator(.25f, .1f, .25f, 1f);
        assertEquals(0.8024f, ease.getInterpolation(0.5f), 1e-3f);
    }
}
