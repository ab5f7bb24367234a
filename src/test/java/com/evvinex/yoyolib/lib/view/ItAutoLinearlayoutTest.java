/*
 * Tests ItAutoLinearlayout, which flows its children into rows. box() makes plain views of a fixed
 * size. layOut() measures with an exact width and unlimited height, then lays out to the measured
 * height. One test checks wrapping with child side margins and a top margin. The other checks the
 * equal cells given by setLineCount.
 */
package com.evvinex.yoyolib.lib.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItAutoLinearlayoutTest {

    private static View box(int width, int height) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    private static void layOut(ItAutoLinearlayout layout, int width) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());
    }

    /** 30 px boxes with 5 px side margins take 40 px each: two fit in 100 px, the third wraps. */
    @Test
    public void childrenWrapWhenTheRowIsFull() {
        ItAutoLinearlayout layout = new ItAutoLinearlayout(RuntimeEnvironment.getApplication());
        // Margins of 5 px left and right make each 30 px box take 40 px. The second box starts at
        // 40 plus 5, which is 45. A third box would need 120 px of the 100 available.
        layout.setChildMar(5, 0, 5, 0);
        layout.setTopMar(4);
        for (int i = 0; i < 3; i++) {
            layout.addView(box(30, 10));
        }
        layOut(layout, 100);

        assertEquals(5, layout.getChildAt(0).getLeft());
        assertEquals(45, layout.getChildAt(1).getLeft());
        assertEquals(4, layout.getChildAt(1).getTop());
        assertEquals(5, layout.getChildAt(2).getLeft());
        // 18 is the top margin 4, plus the first row's height 10, plus another top margin 4.
        assertEquals(18, layout.getChildAt(2).getTop());
        // The height is the second row's top 18 plus its height 10, with no margin after it.
        assertEquals(28, layout.getMeasuredHeight());
    }

    /** With a line count of 4, each child is centred in a quarter of the width, four per row. */
    @Test
    public void lineCountMakesEqualCells() {
        ItAutoLinearlayout layout = new ItAutoLinearlayout(RuntimeEnvironment.getApplication());
        // 200 px split into four cells gives 50 px each. A 20 px box is centred at (50 - 20) / 2,
        // which is 15. The fourth box sits at 150 + 15, which is 165. With no top margin set, the
        // fifth box wraps to top 10.
        layout.setLineCount(4);
        for (int i = 0; i < 5; i++) {
            layout.addView(box(20, 10));
        }
        layOut(layout, 200);

        assertEquals(15, layout.getChildAt(0).getLeft());
        assertEquals(165, layout.getChildAt(3).getLeft());
        assertEquals(0, layout.getChildAt(3).getTop());
        assertEquals(15, layout.getChildAt(4).getLeft());
        assertEquals(10, layout.getChildAt(4).getTop());
    }
}
