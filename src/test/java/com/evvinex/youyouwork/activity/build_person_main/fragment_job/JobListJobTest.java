/*
 * Exercises the worker page's job list against a stub Yoyo server. In each test, employers post
 * jobs first, then a worker logs in with followed types. The list helper waits until the visible
 * job_list shows a given text. The tests cover one tab per followed type with the area and salary
 * filter, loading a second page at the end of a full first page, and the list surviving a
 * recreated activity.
 */
package com.evvinex.youyouwork.activity.build_person_main.fragment_job;

import static com.evvinex.youyouwork.activity.BuildSteps.shown;
import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class JobListJobTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    private static ListView list(PersonMainActivity worker, String showing) {
        Harness.idleUntil(() -> {
            // shown finds the job_list that is currently visible, which changes when tabs switch;
            // it is null until one is shown.
            ListView l = shown(BuildSteps.root(worker), R.id.job_list);
            if (l == null) return false;
            // populateItems builds the rows so that shows can read their text.
            shadowOf(l).populateItems();
            return shows(l, showing);
        }, 5000);
        // Looked up again after the wait, so the caller gets the list that matched.
        return shown(BuildSteps.root(worker), R.id.job_list);
    }

    /** Job 9: one tab per followed type lists its jobs (GetQueryWorkList); 筛选 by area and salary narrows the list; 查看 opens the job. */
    @Test
    public void browseJobsByFollowedTypeWithFilters() throws Exception {
        server = Harness.startYoyo();
        JSONObject boss = BuildSteps.employer(server, "13900000041", "美家装饰");
        // Three Beijing jobs: type 121 in 110105 at 3500-4500, type 121 in 110108 at 6000-7000,
        // and type 122 in 110108 at 4000-5000. Only the second one's id is kept, for the detail
        // check.
        BuildSteps.postJob(boss, "朝阳油漆", 121, "110100", "110105", 3500, 4500);
        int haidian = BuildSteps.postJob(boss, "海淀油漆", 121, "110100", "110108", 6000, 7000);
        BuildSteps.postJob(boss, "海淀水电", 122, "110100", "110108", 4000, 5000);
        BuildSteps.login(server, "13800000041");
        // One follows entry per posted type, so the page shows two tabs.
        BuildSteps.follows(new int[]{12, 13, 121}, new int[]{12, 13, 122});
        BuildSteps.savedCity("110100", "北京市");
        PersonMainActivity worker = BuildSteps.openWorker(BuildSteps.openHome());

        // The first tab shows both type-121 jobs and not the type-122 one.
        ListView painters = list(worker, "朝阳油漆");
        assertTrue(shows(painters, "海淀油漆"));
        assertFalse(shows(painters, "海淀水电"));
        // A tab is clicked through the parent of its text view.
        ViewGroup tabs = worker.findViewById(R.id.work_type_lay);
        ((View) BuildSteps.text(tabs, "水电工").getParent()).performClick();
        ListView electricians = list(worker, "海淀水电");
        assertFalse(shows(electricians, "油漆"));
        ((View) BuildSteps.text(tabs, "油漆工").getParent()).performClick();
        list(worker, "朝阳油漆");

        // The filter keeps only 海淀油漆: 朝阳油漆 is in another district, and 6000-7000 lies inside
        // 5000-8000.
        worker.findViewById(R.id.condition_btn1).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((View) BuildSteps.text(filter.findViewById(R.id.rang_auto_lay), "海淀区").getParent()).performClick();
        ((View) BuildSteps.text(filter.findViewById(R.id.salary_auto_lay), "5000-8000").getParent()).performClick();
        filter.findViewById(R.id.sure_btn).performClick();
        // Waiting for the 朝阳 row to go makes sure the filtered reply has replaced the list.
        Harness.idleUntil(() -> !shows(shown(BuildSteps.root(worker), R.id.job_list), "朝阳油漆"), 5000);
        ListView filtered = list(worker, "海淀油漆");
        assertEquals("筛选条件:海淀区   薪资:5000-8000", ((TextView) shown(BuildSteps.root(worker), R.id.condition)).getText().toString());
        // Two rows: the single matching job and one extra row, like the +1 counted in the paging
        // test.
        assertEquals(2, filtered.getCount());

        filtered.getChildAt(0).findViewById(R.id.btn_check).performClick();
        // 查看 passes the job's id in the job_id extra.
        assertEquals(haidian, Harness.openStarted(BuildJobDetailsActivity.class).getIntent().getIntExtra("job_id", 0));
    }

    /** Reaching the end of a full page (10 rows) asks for the next page (page 1) and appends it; then the list ends. */
    @Test
    public void reachingTheEndLoadsTheNextPage() throws Exception {
        server = Harness.startYoyo();
        // Four employers with three jobs each give twelve matching jobs, more than one page holds.
        for (int c = 0; c < 4; c++) {
            JSONObject boss = BuildSteps.employer(server, "1390000005" + c, "装饰" + c + "公司");
            for (int j = 0; j < 3; j++) BuildSteps.postJob(boss, "油漆活" + c + j, 121, "110100", "110105", 300, 400);
        }
        BuildSteps.login(server, "13800000051");
        BuildSteps.follows(new int[]{12, 13, 121});
        BuildSteps.savedCity("110100", "北京市");
        PersonMainActivity worker = BuildSteps.openWorker(BuildSteps.openHome());
        ListView jobs = list(worker, "油漆活");
        // The server's first page holds 10 of the 12 jobs, so the list must ask for page 1.
        assertEquals(10, Harness.call("GetQueryWorkList", BuildSteps.me().put("work_type", 121).put("area_id", "110100").put("page", 0)).getJSONArray("data").length());
        // Selecting row 10 scrolls past the last row of the first page, which should set off the
        // next request.
        jobs.setSelection(10);
        Harness.idleUntil(() -> {
            shadowOf(jobs).populateItems();
            // 12 jobs plus the end row once page 1 has been appended.
            return jobs.getCount() == 12 + 1;
        }, 5000);
        for (int c = 0; c < 4; c++) for (int j = 0; j < 3; j++) assertTrue(shows(jobs, "油漆活" + c + j));
        // The end text shows that the list stopped after the short second page.
        assertTrue(shows(jobs, "已经到底了..."));
    }

    /** The job list comes back when the system recreates the screen. */
    @Test
    public void theListSurvivesRecreation() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.postJob(BuildSteps.employer(server, "13900000061", "美家装饰"), "朝阳油漆", 121, "110100", "110105", 3500, 4500);
        BuildSteps.login(server, "13800000061");
        BuildSteps.follows(new int[]{12, 13, 121});
        BuildSteps.savedCity("110100", "北京市");
        // The worker page is built through an ActivityController from the intent home started,
        // rather than with openWorker, so that it can be recreated.
        BuildSteps.openHome().findViewById(R.id.btn_build_preson).performClick();
        ActivityController<PersonMainActivity> worker = Robolectric.buildActivity(PersonMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        list(worker.get(), "朝阳油漆");
        // After recreation the new instance must fetch and show the list again.
        worker.recreate();
        list(worker.get(), "朝阳油漆");
    }
}
