/*
 * Drives the job-state map page through the application's detail page against a stub server, once
 * from each side of a hired application. setUp starts the server, registers and verifies two
 * members, has the worker apply to the boss's posted job and moves the application to 103. Each
 * test logs in as one member and opens the map through mapPage. The server and the static
 * WorkSteps state are torn down after each test, and the second test also resets WorkSteps partway
 * through so it can log in as the other member.
 */
package com.evvinex.youyouwork.activity.my_job_state;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Worker and workplace on a map (MyJobStateActivity, opened from the application page's 定位). */
@RunWith(RobolectricTestRunner.class)
public class MyJobStateJobTest {
    private YoyoServer server;
    /**
     * The two members and the application id are created in setUp and shared by both tests.
     */
    private Member boss, worker;
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000701");
        worker = WorkSteps.member(server, "13900000702");
        WorkSteps.verify(boss, "张老板");
        WorkSteps.verify(worker, "王小二");
        // The worker applies to the job the boss posts here, and every later step and assertion
        // looks the application up by this id.
        applyId = WorkSteps.apply(worker, WorkSteps.postJob(boss, "泥瓦工", 280, "113", null));
        // Status 103 is the state that the first test expects both pages to title '已录用，等待开工'.
        WorkSteps.move(boss, applyId, 103);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears the static WorkSteps state that the tests share, so the next test starts from
        // nothing.
        WorkSteps.reset();
    }

    /**
     * Opens the detail page for applyId and waits up to 5 s for its state title to equal state. It
     * then clicks the map entry and returns the map page once its hint title shows the same state.
     * Waiting on both titles means callers assert against loaded pages rather than placeholder
     * text.
     */
    private static MyJobStateActivity mapPage(String applyId, String state) {
        JobDetailActivity detail = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        Harness.idleUntil(() -> text(detail, R.id.state_text_title).equals(state), 5000);
        detail.findViewById(R.id.map_check_lay).performClick();
        MyJobStateActivity page = WorkSteps.openNext(MyJobStateActivity.class);
        Harness.idleUntil(() -> text(page, R.id.job_state_hint_title).equals(state), 5000);
        return page;
    }

    @Test
    public void workerSeesTheEmployerAndStartsWorkFromTheMap() throws Exception {
        WorkSteps.logIn(worker);
        MyJobStateActivity page = mapPage(applyId, "已录用，等待开工");
        assertEquals("张老板", text(page, R.id.job_state_hint_name));
        assertEquals("查看“泥瓦工”", text(page, R.id.job_info_title));
        assertEquals("开始工作", text(page, R.id.job_state_hint_agree_btn));
        assertEquals("放弃工作", text(page, R.id.job_state_hint_disagree));

        // Starting work opens the detail page for the same application, finishes the map page and
        // moves the server status from 103 to 104.
        page.findViewById(R.id.job_state_hint_agree_btn).performClick();
        assertEquals(applyId, WorkSteps.waitStarted(JobDetailActivity.class).getStringExtra("apply_id"));
        assertEquals(true, page.isFinishing());
        assertEquals("104", WorkSteps.detail(boss, applyId).getString("status_code"));
    }

    @Test
    public void bossCallsTheWorkerAndIsSentOnForTheWageAndAnOutdatedButtonIsRefused() throws Exception {
        // The worker moves the application to 104 before the boss logs in, so the map shows '工作中'
        // with the employer-side controls.
        WorkSteps.move(worker, applyId, 104);
        WorkSteps.logIn(boss);
        MyJobStateActivity page = mapPage(applyId, "工作中");
        assertEquals("王小二", text(page, R.id.job_state_hint_name));
        assertEquals("查看“王小二”的个人资料", text(page, R.id.job_info_title));
        // Tapping the worker's head block only starts a dial intent carrying the worker's number;
        // no call is placed.
        page.findViewById(R.id.job_state_hint_head_layout).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + worker.phone, dial.getDataString());
        // The info row opens the worker's resume, keyed by the worker id in watchUserID.
        page.findViewById(R.id.job_info_lay).performClick();
        assertEquals(worker.id, WorkSteps.waitStarted(MyResumeActivity.class).getStringExtra("watchUserID"));
        assertEquals("处理工作", text(page, R.id.job_state_hint_agree_btn));
        // For the boss, '处理工作' opens the detail page but leaves the map page open, unlike the
        // worker's start button.
        page.findViewById(R.id.job_state_hint_agree_btn).performClick();
        assertEquals(applyId, WorkSteps.waitStarted(JobDetailActivity.class).getStringExtra("apply_id"));
        assertFalse(page.isFinishing());

        // Clears the shared static state so the same test can log in as the worker and open a
        // second map page.
        WorkSteps.reset();
        WorkSteps.logIn(worker);
        MyJobStateActivity mine = mapPage(applyId, "工作中");
        assertEquals("申请完工", text(mine, R.id.job_state_hint_agree_btn));
        // The boss moves the application to 206 behind the page, so the worker's page still shows
        // the outdated '申请完工' button.
        WorkSteps.move(boss, applyId, 206);
        // The tap on the outdated button is refused. After 500 ms nothing has been started, the
        // page stays open, the status stays 206 and the button is still shown.
        mine.findViewById(R.id.job_state_hint_agree_btn).performClick();
        Harness.settle(500);
        assertFalse(mine.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("206", WorkSteps.detail(boss, applyId).getString("status_code"));
        assertEquals(true, shown(mine, R.id.job_state_hint_agree_btn));
    }
}
