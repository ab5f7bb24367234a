/*
 * Robolectric tests for when SwipeRefreshView asks for more rows. listWithRows wraps a ListView of
 * the given row count in the view and lays it out 400 by 2000 px, so every row fits. dragUp sends
 * a down, move and up sequence that pulls the content 200 px upward. The load-more listener bumps
 * the shared loads field. Each test then sets the page size with setItemCount and counts the loads
 * after each drag.
 */
package com.evvinex.youyouwork.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeRefreshViewTest {

    /**
     * Counts load-more callbacks. JUnit makes a new instance for every test, so each test starts
     * from zero.
     */
    private int loads;

    private SwipeRefreshView listWithRows(int rows) {
        Application app = RuntimeEnvironment.getApplication();
        SwipeRefreshView view = new SwipeRefreshView(app);
        ListView listView = new ListView(app);
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) {
            items[i] = "row " + i;
        }
        listView.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, items));
        view.addView(listView);
        view.setOnLoadMoreListener(() -> loads++);
        // The height of 2000 px is far more than three rows need, so the last row is on screen
        // when the drag happens.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 2000);
        return view;
    }

    private static void dragUp(SwipeRefreshView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 500, 0));
        // The finger moves from y 500 to y 300, which drags the content up by 200 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
    }

    /** A full page shown to its last row loads once, and not again until loading ends. */
    @Test
    public void dragUpAtLastRowOfFullPageLoadsMoreOnce() {
        SwipeRefreshView view = listWithRows(3);
        // Three rows against a page size of 3 counts as a full page, so more may exist.
        view.setItemCount(3);
        dragUp(view);
        assertEquals(1, loads);
        // loading is still set from the first load, so this drag must not call the listener again.
        dragUp(view);
        assertEquals(1, loads);
        view.setLoading(false);
        dragUp(view);
        assertEquals(2, loads);
    }

    /** Fewer rows than the page size means the server has no more: nothing is asked for. */
    @Test
    public void shortPageDoesNotLoadMore() {
        SwipeRefreshView view = listWithRows(3);
        // Three rows against a page size of 4 is a short page, so the drag never reaches the
        // listener.
        view.setItemCount(4);
        dragUp(view);
        assertEquals(0, loads);
    }
}
