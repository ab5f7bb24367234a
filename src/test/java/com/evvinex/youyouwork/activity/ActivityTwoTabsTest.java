/*
 * Drives ActivityTwoTabs under Robolectric against a local ReplyServer. The server records every
 * request body and answers from a reply table keyed by method name. Setup fills the static login
 * token and user, then starts the server; it is stopped after each test. The "page" extra picks
 * the screen: "evaluate" and "collect" each send exactly two list requests that differ only in
 * data.type. Because replies arrive asynchronously, the tests poll the recorded request count with
 * waitFor instead of asserting at once.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.job_evaluate_page.JobEvaluateActivity;
import com.evvinex.youyouwork.datamodle.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ActivityTwoTabsTest {
    /**
     * One server per test instance: replies maps a method name to its canned answer, and requests
     * collects each request body as JSON, which the tests read for method and data.type.
     */
    private final ReplyServer server = new ReplyServer();

    @Before
    public void setUp() throws Exception {
        LTYApplication.userToken = "tok-9";
        // Fixed login statics, so every screen built in this test starts out logged in as the same
        // user.
        LTYApplication.userData = new UserData("9", "", "张三", "", "1", "", "13900000000", "", "dev-9", "13900000000", true);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void evaluationsPageListsTheApplicationsWaitingForARating() throws Exception {
        // A single finished application with apply_id "41"; member_info and company_info are
        // present but empty.
        JSONObject row = new JSONObject().put("apply_id", "41").put("hiring_id", "5").put("hiring_title", "木工")
                .put("finish_time", "2026-01-02 10:00").put("member_info", new JSONObject()).put("company_info", new JSONObject());
        // Only GetFinishedApplyList gets a canned reply; the page's other request gets whatever
        // ReplyServer answers for a method with no entry.
        server.replies.put("GetFinishedApplyList", ReplyServer.ok(new JSONObject().put("datas", new JSONArray().put(row))));
        ActivityTwoTabs a = Robolectric.buildActivity(ActivityTwoTabs.class, new Intent().putExtra("page", "evaluate")).setup().get();
        assertEquals("我的评价", ((TextView) a.findViewById(R.id.two_tabs_title)).getText().toString());
        ListView waiting = a.findViewById(R.id.list_waiting_evaluate);
        // Waits for both requests and for the single row to reach the adapter; a count of 1
        // matches the one row put in datas.
        ReplyServer.waitFor(() -> server.requests.size() == 2 && waiting.getAdapter() != null && waiting.getAdapter().getCount() == 1);

        TreeSet<String> types = new TreeSet<>();
        // The TreeSet sorts the types, so the check holds in either arrival order: the evaluate
        // page must ask once with type 0 and once with type 1.
        for (JSONObject request : server.requests) types.add(request.optJSONObject("data").optString("type"));
        assertEquals("[0, 1]", types.toString());
        // Builds the row's view straight from the adapter rather than finding it on screen, then
        // clicks it. The started intent must target JobEvaluateActivity and carry the row's
        // apply_id, "41".
        waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.evaluate_lay_bg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JobEvaluateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("41", next.getStringExtra("apply_id"));

        // Tapping the second tab title must move the pager to index 1.
        a.findViewById(R.id.two_tabs_tv2).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.two_tabs_viewpager)).getCurrentItem());
    }

    /** Both pages' fragments come back when the system recreates the screen, and ask again. */
    @Test
    public void bothPagesSurviveRecreation() throws Exception {
        // Each page kind is checked in turn, starting from an empty request log that is cleared
        // under the list's monitor.
        for (String page : new String[]{"collect", "evaluate"}) {
            synchronized (server.requests) { server.requests.clear(); }
            ActivityController<ActivityTwoTabs> tabs = Robolectric.buildActivity(ActivityTwoTabs.class, new Intent().putExtra("page", page)).setup();
            ReplyServer.waitFor(() -> server.requests.size() == 2);
            // recreate destroys and rebuilds the activity. A count of 4 or more shows that the
            // restored fragments sent their two requests again; using >= tolerates extra requests.
            tabs.recreate();
            ReplyServer.waitFor(() -> server.requests.size() >= 4);
            // The controller is torn down explicitly, so this page's activity is gone before the
            // next page kind is built.
            tabs.pause().stop().destroy();
        }
    }

    @Test
    public void favouritesPageAsksForSavedJobsAndPeople() throws Exception {
        ActivityTwoTabs a = Robolectric.buildActivity(ActivityTwoTabs.class, new Intent().putExtra("page", "collect")).setup().get();
        assertEquals("我的收藏", ((TextView) a.findViewById(R.id.two_tabs_title)).getText().toString());
        ReplyServer.waitFor(() -> server.requests.size() == 2);
        TreeSet<String> types = new TreeSet<>();
        for (JSONObject request : server.requests) {
            // Both favourites requests use the same method and differ only in data.type, which
            // must be 1 and 2.
            assertEquals("GetFavoritesList", request.optString("method"));
            types.add(request.optJSONObject("data").optString("type"));
        }
        assertEquals("[1, 2]", types.toString());
    }
}
