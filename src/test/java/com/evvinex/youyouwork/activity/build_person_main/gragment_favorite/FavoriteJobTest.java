/*
 * Robolectric tests of the worker's 收藏 tab. Favourites are added straight through the server API
 * before the screen opens, so the list loads them on first display. The openFavorites helper
 * switches to the tab and waits for a given title. row finds a laid-out row by its text. saved
 * reads the server's favourites page directly, so the tests can compare what the screen did with
 * what the server holds. tearDown stops the server and resets BuildSteps between tests.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_favorite;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobTest {
    /**
     * Set first in every test, because tearDown stops it without a null check.
     */
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /**
     * Clicks the second tab and waits up to 5000 for favorites_list to exist and show the title;
     * the rows are rebuilt from the adapter on each pass so that shows can see them.
     */
    private static ListView openFavorites(PersonMainActivity worker, String showing) {
        worker.findViewById(R.id.tab_box2).performClick();
        Harness.idleUntil(() -> {
            ListView list = worker.findViewById(R.id.favorites_list);
            if (list == null) return false;
            shadowOf(list).populateItems();
            return shows(list, showing);
        }, 5000);
        return worker.findViewById(R.id.favorites_list);
    }

    /**
     * Scans only the child views that are currently laid out. A title that is missing fails the
     * test with an AssertionError naming it, instead of returning null.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), title)) return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /**
     * One page of the logged-in worker's favourites, read from the server without going through
     * the UI; rows carry the job id under work_id.
     */
    private static JSONArray saved(int page) throws Exception {
        return Harness.call("GetFavoritesWorkList", BuildSteps.me().put("page", page)).getJSONArray("data");
    }

    /** Job 10: the 收藏 tab lists saved jobs; 查看 opens one; swiping a row and 删除 removes it (DelFavoritesWork) and reloads. */
    @Test
    public void manageSavedJobs() throws Exception {
        server = Harness.startYoyo();
        JSONObject boss = BuildSteps.employer(server, "13900000061", "安居建设");
        int wall = BuildSteps.postJob(boss, "砌墙师傅", 113, "110100", "110105", 300, 450);
        int wood = BuildSteps.postJob(boss, "支模木工", 112, "110100", "110101", 350, 500);
        BuildSteps.login(server, "13800000061");
        BuildSteps.ok(Harness.call("AddFavoritesWork", BuildSteps.me().put("id", wall)));
        BuildSteps.ok(Harness.call("AddFavoritesWork", BuildSteps.me().put("id", wood)));
        BuildSteps.savedCity("110100", "北京市");
        PersonMainActivity worker = BuildSteps.openWorker(BuildSteps.openHome());
        ListView list = openFavorites(worker, "砌墙师傅");
        assertTrue(shows(list, "支模木工"));
        // The row's salary text is built as min-max元 from the posting's 350 and 500.
        assertTrue(shows(row(list, "支模木工"), "350-500元"));
        // Both favourites fit on one page, so the end marker is shown at once.
        assertTrue(shows(list, "— 您只有这些收藏 —"));

        row(list, "支模木工").findViewById(R.id.btn_check).performClick();
        assertEquals(wood, Harness.openStarted(BuildJobDetailsActivity.class).getIntent().getIntExtra("job_id", 0));

        // The swipe layout is opened without animation instead of simulating a drag; this exposes
        // delete_btn so it can be clicked.
        View wallRow = row(list, "砌墙师傅");
        ((SwipeListLayout) wallRow.findViewById(R.id.main_swip)).setStatus(SwipeListLayout.Status.Open, false);
        wallRow.findViewById(R.id.delete_btn).performClick();
        // Deleting triggers a reload, so the wait repopulates the rows until the deleted title is
        // gone.
        Harness.idleUntil(() -> {
            shadowOf(list).populateItems();
            return !shows(list, "砌墙师傅");
        }, 5000);
        assertTrue(shows(list, "支模木工"));
        // Server-side check: page 0 keeps only the other job.
        JSONArray left = saved(0);
        assertEquals(1, left.length());
        assertEquals(wood, left.getJSONObject(0).getInt("work_id"));
    }

    /** More than a page of favourites: reaching the end loads page 1 and keeps page 0's rows. */
    @Test
    public void secondPageIsAppended() throws Exception {
        server = Harness.startYoyo();
        // Logged in before the loop, so every AddFavoritesWork call uses the worker's me()
        // credentials.
        BuildSteps.login(server, "13800000062");
        for (int c = 0; c < 4; c++) {
            JSONObject boss = BuildSteps.employer(server, "1390000007" + c, "建工" + c + "队");
            for (int j = 0; j < 3; j++) {
                BuildSteps.ok(Harness.call("AddFavoritesWork", BuildSteps.me().put("id",
                        BuildSteps.postJob(boss, "收藏活" + c + j, 111, "110100", "110105", 300, 400))));
            }
        }
        // 12 favourites split as 10 on page 0 and 2 on page 1.
        assertEquals(10, saved(0).length());
        assertEquals(2, saved(1).length());
        BuildSteps.savedCity("110100", "北京市");
        PersonMainActivity worker = BuildSteps.openWorker(BuildSteps.openHome());
        ListView list = openFavorites(worker, "收藏活");
        // Position 10 is beyond the first page's rows, which makes the list ask for page 1.
        list.setSelection(10);
        Harness.idleUntil(() -> {
            shadowOf(list).populateItems();
            // The end marker appears only after the last page has loaded, so it signals that page
            // 1 was appended.
            return shows(list, "— 您只有这些收藏 —");
        }, 5000);
        // 12 favourite rows plus the marker row, which proves page 0's rows were kept rather than
        // replaced.
        assertEquals(12 + 1, list.getCount());
        for (int c = 0; c < 4; c++) for (int j = 0; j < 3; j++) assertTrue("收藏活" + c + j, shows(list, "收藏活" + c + j));
        // The empty-state text must never appear next to loaded rows.
        assertFalse(shows(list, "— 您暂时没有收藏 —"));
    }
}
