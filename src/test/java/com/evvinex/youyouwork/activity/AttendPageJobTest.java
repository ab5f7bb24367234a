/*
 * Runs the worker's clock-in page under Robolectric against a stub server, with a boss, a worker
 * and an application set up for attendance, and the worker logged in. Each test opens the page
 * from a tile on the application's detail page and feeds a position to gpsAt. It then checks the
 * toast, whether the page finished, and the attendance log that the boss reads back from the
 * server.
 */
package com.evvinex.youyouwork.activity;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** The worker clocks in and out (ActivityAttendPage, from the application page's 上班/下班 tiles). */
@RunWith(RobolectricTestRunner.class)
public class AttendPageJobTest {
    private YoyoServer server;
    private Member boss, worker;
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000801");
        worker = WorkSteps.member(server, "13900000802");
        // applyId links every step: clockPage opens the detail page for it, and log() asks the
        // server for its attendance records.
        applyId = WorkSteps.hiredWithAttendance(boss, worker, "木工");
        WorkSteps.logIn(worker);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    private JSONArray log() throws Exception {
        // The boss's token makes this call, so the check reads the server's records rather than
        // anything the worker's screens show.
        return WorkSteps.call(boss, "GetAttendLog", new JSONObject().put("apply_id", applyId)).getJSONArray("data");
    }

    /** The application page with its attendance tiles; the tile tapped opens the clock-in page. */
    private static ActivityAttendPage clockPage(String applyId, int tile) {
        JobDetailActivity detail = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        // The tile is clicked only after attend_go_lay is shown, waiting up to 5000 ms.
        Harness.idleUntil(() -> shown(detail, R.id.attend_go_lay), 5000);
        detail.findViewById(tile).performClick();
        ActivityAttendPage page = WorkSteps.openNext(ActivityAttendPage.class);
        assertEquals("签到打卡", text(page, R.id.page_title));
        return page;
    }

    @Test
    public void workerClocksInAtTheWorkplaceAfterARefusedClockOutAndTheApplicationPageShowsTheTime() throws Exception {
        ActivityAttendPage page = clockPage(applyId, R.id.goto_work_lay);
        WorkSteps.gpsAt(39.91, 116.40);
        page.findViewById(R.id.attend_outwork_btn).performClick();
        // Clock-out is pressed before any clock-in. The page must still be open after the refusal
        // toast, so a refused action leaves the user on the page.
        Harness.idleUntil(() -> WorkSteps.toast().equals("请先上班打卡"), 5000);
        assertFalse(page.isFinishing());

        page.findViewById(R.id.attend_atwork_btn).performClick();
        Harness.idleUntil(page::isFinishing, 5000);
        assertEquals("打卡成功", WorkSteps.toast());
        JSONArray log = log();
        assertEquals(1, log.length());
        String start = log.getJSONObject(0).getString("attend_start");
        // One record, with a start and an empty attend_end, is a clock-in that has no clock-out
        // yet.
        assertEquals("", log.getJSONObject(0).getString("attend_end"));

        JobDetailActivity detail = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        Harness.idleUntil(() -> shown(detail, R.id.goto_work_time), 5000);
        // A freshly opened detail page must show the same start string the server stored.
        assertEquals(start, text(detail, R.id.goto_work_time));
        assertEquals(true, shown(detail, R.id.off_work_un));
    }

    /** Leaving the clock-in page stops its location updates. */
    @Test
    public void closingTheClockInPageStopsLocating() throws Exception {
        ActivityAttendPage page = clockPage(applyId, R.id.goto_work_lay);
        WorkSteps.gpsAt(39.91, 116.40);
        // Locating under the "amaphelp" name must be active while the page is open, and off after
        // the close button and back.
        assertTrue(WorkSteps.locating(page, "amaphelp"));
        page.findViewById(R.id.close_this_page).performClick();
        WorkSteps.back();
        assertFalse(WorkSteps.locating(page, "amaphelp"));
    }

    @Test
    public void clockingInAwayFromTheWorkplaceIsRefused() throws Exception {
        ActivityAttendPage away = clockPage(applyId, R.id.goto_work_lay);
        // At 39.91,116.40 the first test's clock-in succeeds; 39.95,116.46 must get the
        // out-of-range toast, leave the page open and add no record.
        WorkSteps.gpsAt(39.95, 116.46);
        away.findViewById(R.id.attend_atwork_btn).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("您不在考勤范围内，不能打卡"), 5000);
        assertFalse(away.isFinishing());
        assertEquals(0, log().length());
    }
}
