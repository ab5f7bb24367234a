/*
 * Checks that the job-matching page lists only jobs whose work type is among the logged-in
 * member's own work types. The test posts two jobs with different type codes and gives the member
 * only the first code. It then launches ActivityMatchingWork directly and expects exactly one row,
 * which opens that job's info page.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class MatchingWorkJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void jobsOfMyWorkTypes() throws Exception {
        // The boss token is the only thing needed from this member; it posts both jobs.
        String boss = YoyoSteps.member(server, "13800000331", "老板").getString("token");
        // Only the id of the type-111 job is kept, because it is the one expected to match.
        String steel = YoyoSteps.postWork(boss, "钢筋绑扎", 300, "111");
        YoyoSteps.postWork(boss, "木工支模", 350, "112");
        YoyoSteps.login(server, "13800000033");
        YoyoSteps.loadDicts();
        // my work types, as the profile editor saves them
        Harness.call("MemberInfoUpdate", new JSONObject().put("token", LTYApplication.userToken).put("work_type", new JSONArray().put(111).toString()));

        // setup() drives the activity through create, start and resume, which is what starts its
        // network load.
        ActivityMatchingWork page = Robolectric.buildActivity(ActivityMatchingWork.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMatchingWork.class)).setup().get();
        ListView rows = page.findViewById(R.id.match_find_word);
        // A count of exactly 1 shows the type-112 job was filtered out; the wait assumes the
        // adapter is set when the view is created.
        Harness.idleUntil(() -> rows.getAdapter().getCount() == 1, 5000);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("钢筋绑扎", ((TextView) row.findViewById(R.id.job_title_tv)).getText().toString());
        row.findViewById(R.id.main_list_bg).performClick();
        // The info page is started asynchronously after the click, so the test waits before
        // fetching it.
        YoyoSteps.idleUntilStarted();
        assertEquals(steel, Harness.openStarted(JobInfoActivity.class).getIntent().getStringExtra("id"));
    }
}
