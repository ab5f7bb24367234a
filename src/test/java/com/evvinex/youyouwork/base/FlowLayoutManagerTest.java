/*
 * Lays out a RecyclerView with FlowLayoutManager under Robolectric and checks where each child
 * lands. A bare Application is configured, so the test does not use the app's own Application
 * class. The adapter makes five plain views of fixed size and binds nothing. The list is measured
 * and laid out at exactly 100 by 200 px, and the child positions are compared with a grid that
 * wraps to a new row.
 */
package com.evvinex.youyouwork.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutManagerTest {

    /** Five 40x20 px items in a 100 px wide list: two per row, the fifth alone on row three. */
    @Test
    public void itemsWrapToNewRowWhenWidthIsFull() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Fixed layout params give every item the same 40x20 size, so positions depend
                // only on the wrapping rule.
                view.setLayoutParams(new RecyclerView.LayoutParams(40, 20));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // EXACTLY specs pin the width at 100. Two items take 80 px; a third would need 120, so it
        // wraps to the next row.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 100, 200);

        // The 200 px height holds all three 20 px rows, so all five items are attached as
        // children.
        assertEquals(5, recyclerView.getChildCount());
        // Row tops step by the item height of 20: items 0 and 1 at top 0, items 2 and 3 at 20, and
        // item 4 at 40. Each row starts again at left 0.
        int[][] expected = {{0, 0}, {40, 0}, {0, 20}, {40, 20}, {0, 40}};
        for (int i = 0; i < 5; i++) {
            View child = recyclerView.getChildAt(i);
            assertEquals("left of " + i, expected[i][0], child.getLeft());
            assertEquals("top of " + i, expected[i][1], child.getTop());
        }
    }
}
