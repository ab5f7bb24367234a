/*
 * Checks SwipeListLayout's geometry and status listener with no activity. A 60-wide hidden view
 * and a 300-wide row view are added in that order; the layout is measured and laid out at 300 by
 * 50 after each status change. The test then reads child positions and the statuses the listener
 * received. The plain Application in Config keeps the app's own application class out of the test.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeListLayoutTest {

    /** Opening moves the row left by the hidden view's width; closing puts it back. */
    @Test
    public void openShiftsRowByHiddenWidthAndReportsStatus() {
        SwipeListLayout layout = new SwipeListLayout(RuntimeEnvironment.getApplication());
        View hidden = new View(RuntimeEnvironment.getApplication());
        View row = new View(RuntimeEnvironment.getApplication());
        // The hidden view goes in first and the row second; the asserted positions depend on this
        // child order.
        layout.addView(hidden, new FrameLayout.LayoutParams(60, 50));
        layout.addView(row, new FrameLayout.LayoutParams(300, 50));
        final List<SwipeListLayout.Status> heard = new ArrayList<>();
        layout.setOnSwipeStatusListener(new SwipeListLayout.OnSwipeStatusListener() {
            @Override
            public void onStatusChanged(SwipeListLayout.Status status) {
                heard.add(status);
            }

            @Override
            public void onStartCloseAnimation() {
            }

            @Override
            public void onStartOpenAnimation() {
            }
        });
        measureAndLayout(layout);
        // When closed, the hidden view sits at the right edge, under the row: 300 − 60 = 240.
        assertEquals(240, hidden.getLeft());
        assertEquals(0, row.getLeft());

        layout.setStatus(SwipeListLayout.Status.Open, false);
        measureAndLayout(layout);
        // When open, the row is shifted left by exactly the hidden view's width, 60.
        assertEquals(-60, row.getLeft());

        layout.setStatus(SwipeListLayout.Status.Close, false);
        measureAndLayout(layout);
        assertEquals(0, row.getLeft());
        // Each non-animated setStatus call reports once through onStatusChanged, in call order:
        // Open, then Close.
        assertEquals(2, heard.size());
        assertEquals(SwipeListLayout.Status.Open, heard.get(0));
        assertEquals(SwipeListLayout.Status.Close, heard.get(1));
    }

    /**
     * Positions are read only after this fresh exact 300 by 50 measure and layout pass.
     */
    private static void measureAndLayout(SwipeListLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 50);
    }
}
