/*
 * Tests the broadcast banner on the worker screen. The stub server starts with
 * BuildSteps::oneFreeBroadcast, two employers each post a broadcast job for city 110100, and a
 * worker logs in with that city saved. The test expands the banner, opens a job's details, then
 * collapses and mutes it. Finally it reopens the worker screen to check that the banner stays
 * hidden while the page title still shows.
 */
package com.evvinex.youyouwork.activity.build_person_main;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class PersonMainJobTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /** Job 3 (worker banner): the city's broadcasts show; the first row expands them, 查看详情 opens the job, muting hides them for 10 minutes. */
    @Test
    public void bannerExpandsOpensJobAndMutesForTenMinutes() throws Exception {
        server = BuildSteps.startYoyo(BuildSteps::oneFreeBroadcast);
        int first = BuildSteps.postBroadcastJob(BuildSteps.employer(server, "13900000021", "京广建工"), "水电工", 122, "110100", "110105");
        int second = BuildSteps.postBroadcastJob(BuildSteps.employer(server, "13900000022", "华夏装饰"), "油漆工", 121, "110100", "110108");
        BuildSteps.login(server, "13800000021");
        BuildSteps.savedCity("110100", "北京市");
        BuildMainActivity home = BuildSteps.openHome();
        // Waits until the home screen has applied the saved city, so the worker screen asks for
        // that city's broadcasts.
        Harness.idleUntil(() -> "110100".equals(LTYApplication.chooseCityId), 5000);
        PersonMainActivity worker = BuildSteps.openWorker(home);
        View banner = worker.findViewById(R.id.broadcast_page);
        ViewGroup rows = worker.findViewById(R.id.broadcast_view);
        Button close = worker.findViewById(R.id.btn_close_broadcast);
        Harness.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 5000);
        // Collapsed, the banner shows a single row even though two broadcasts exist.
        assertEquals(1, rows.getChildCount());

        rows.getChildAt(0).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals("收起喇叭", close.getText().toString());
        View row2 = rows.getChildAt(1);
        // The test does not fix the order of the two rows, so the expected job id follows the
        // row's text: if it names the second employer, the second job, otherwise the first.
        int expected = ((TextView) row2.findViewById(R.id.broadcast_tv)).getText().toString().contains("华夏装饰") ? second : first;
        row2.findViewById(R.id.broadcast_details).performClick();
        assertEquals(expected, Harness.openStarted(BuildJobDetailsActivity.class).getIntent().getIntExtra("job_id", 0));

        // The close button works in two steps: the first tap collapses back to one row and changes
        // its label, and the second hides the banner and records the hide time.
        close.performClick();
        assertEquals("十分钟内不再显示", close.getText().toString());
        assertEquals(1, rows.getChildCount());
        long before = System.currentTimeMillis();
        close.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        long hideUntil = Long.parseLong(SharedPreferencesHelp.OpenDataString(RuntimeEnvironment.getApplication(), "broadcast_hide_time", "broadcast_hide_time", "0"));
        // The stored time must be 600000 ms (10 minutes) after the tap: at least before + 600000
        // and at most now + 600000.
        assertTrue(hideUntil >= before + 600000 && hideUntil <= System.currentTimeMillis() + 600000);

        PersonMainActivity again = BuildSteps.openWorker(home);
        // A fresh worker screen, after a second of settling, must keep the banner GONE, since the
        // hide time has not yet passed.
        Harness.settle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.broadcast_page).getVisibility());
        assertTrue(shows(again.findViewById(R.id.page_title), "建筑专招"));
    }
}
