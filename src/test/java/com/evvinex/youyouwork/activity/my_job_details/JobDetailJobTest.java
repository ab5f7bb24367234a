/*
 * Seeds one application through WorkSteps: a boss posts a job, a verified worker applies, and
 * setUp keeps the application's id. Each test logs in as one side and opens JobDetailActivity with
 * that id. It waits for the state title, taps the accept or refuse slot, and checks the page and
 * also the server's status_code as the other member sees it. Before logging in as the other side,
 * a test resets WorkSteps.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.yoyo.YoyoServer;

/** Following an application from both sides (JobDetailActivity, opened with apply_id as ApplyPageController does). */
@RunWith(RobolectricTestRunner.class)
public class JobDetailJobTest {
    private YoyoServer server;
    private Member boss, worker;
    /**
     * Returned by apply; every page is opened with it as apply_id.
     */
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000301");
        worker = WorkSteps.member(server, "13900000302");
        // The worker is verified under a name, which the boss's page shows as the applicant.
        WorkSteps.verify(worker, "王小二");
        applyId = WorkSteps.apply(worker, WorkSteps.postJob(boss, "泥瓦工", 280, "113", null));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /**
     * Builds and sets up the page for the id, then polls until the state title equals the expected
     * text, because the state arrives from the server after creation; it fails after 5 s.
     */
    static JobDetailActivity open(String applyId, String state) {
        JobDetailActivity page = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("apply_id", applyId)).setup().get();
        Harness.idleUntil(() -> text(page, R.id.state_text_title).equals(state), 5000);
        return page;
    }

    @Test
    public void onlyTheBossCanHireTheApplicantAndTheWorkerThenStartsWork() throws Exception {
        WorkSteps.logIn(worker);
        JobDetailActivity applied = open(applyId, "等待雇主确认申请");
        // The worker's own pending application shows no accept button and offers cancelling in the
        // refuse slot.
        assertFalse(shown(applied, R.id.apply_btn_accept));
        assertEquals("取消申请", text(applied, R.id.apply_btn_refuse));

        // Resets before switching members, so the boss's login replaces the worker's.
        WorkSteps.reset();
        WorkSteps.logIn(boss);
        JobDetailActivity page = open(applyId, "等待雇主确认申请");
        assertEquals("泥瓦工", text(page, R.id.job_info_title));
        assertEquals("王小二", text(page, R.id.him_name_tv));
        assertEquals("同意", text(page, R.id.apply_btn_accept));
        assertEquals("拒绝", text(page, R.id.apply_btn_refuse));

        page.findViewById(R.id.apply_btn_accept).performClick();
        Harness.idleUntil(() -> text(page, R.id.state_text_title).equals("已录用，等待开工"), 5000);
        assertFalse(shown(page, R.id.apply_btn_accept));
        // The hire is checked on the server through the worker's view of the same application.
        assertEquals("103", WorkSteps.detail(worker, applyId).getString("status_code"));

        WorkSteps.reset();
        WorkSteps.logIn(worker);
        JobDetailActivity mine = open(applyId, "已录用，等待开工");
        // For the hired worker, the accept slot becomes the start-work button.
        assertEquals("开始工作", text(mine, R.id.apply_btn_accept));
        mine.findViewById(R.id.apply_btn_accept).performClick();
        Harness.idleUntil(() -> text(mine, R.id.state_text_title).equals("工作中"), 5000);
        assertEquals("104", WorkSteps.detail(boss, applyId).getString("status_code"));
    }

    /** Closing the page before its dots start (480 ms after it shows) leaves no failing start behind. */
    @Test
    public void thePageClosedAtOnceStopsCleanly() throws Exception {
        WorkSteps.logIn(worker);
        ActivityController<JobDetailActivity> page = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("apply_id", applyId)).setup();
        // Back is pressed right after setup, before any delayed work has run.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // Runs the main looper's queued work for a second after destruction, so anything the
        // destroyed page left posted runs now and would fail this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aButtonOutdatedByTheOtherSideIsRefusedAndThePageShowsTheStateAndItsMessage() throws Exception {
        WorkSteps.logIn(boss);
        JobDetailActivity page = open(applyId, "等待雇主确认申请");
        // The worker moves the application on the server behind the open page, giving a reason
        // message.
        WorkSteps.move(worker, applyId, 202, "时间冲突");

        // Accept now acts on an outdated state; the page ends on the worker's cancellation
        // instead.
        page.findViewById(R.id.apply_btn_accept).performClick();
        Harness.idleUntil(() -> text(page, R.id.state_text_title).equals("工人取消了申请"), 5000);
        assertEquals("202", WorkSteps.detail(boss, applyId).getString("status_code"));
        // Neither button remains once the application is cancelled.
        assertFalse(shown(page, R.id.apply_btn_accept) || shown(page, R.id.apply_btn_refuse));

        LinearLayout timeline = page.findViewById(R.id.job_timeline_lay);
        // The cancellation is the second and last entry on the timeline.
        assertEquals(2, timeline.getChildCount());
        TextView last = timeline.getChildAt(1).findViewById(R.id.work_state_tv);
        assertEquals("工人取消了申请", last.getText().toString());
        // The message button on that entry opens a dialog showing the reason given in move.
        timeline.getChildAt(1).findViewById(R.id.show_msg_info).performClick();
        assertTrue(WorkSteps.dialogText().contains("时间冲突"));
    }
}
