/*
 * Drives the screen where a boss picks one of his postings to invite a worker to, against a server
 * that setUp seeds for each test. setUp posts two jobs for the boss, has the worker apply to the
 * second one, and then logs the boss in. As a result, the page's list holds a single row: the
 * posting the worker is not in. Each test opens the page with the worker's id and name as extras,
 * taps that row through choose and answers the confirm dialog. It then checks each job's state as
 * the worker sees it. tearDown stops the server and resets WorkSteps so the next test starts
 * clean.
 */
package com.evvinex.youyouwork.activity;

import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.yoyo.YoyoServer;

/** The boss invites a worker to one of his postings (RecruitmentManagerActivity as MyResumeActivity opens it). */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentInviteJobTest {
    private YoyoServer server;
    private Member boss, worker;
    private String carpentry, steel;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900001101");
        worker = WorkSteps.member(server, "13900001102");
        carpentry = WorkSteps.postJob(boss, "木工", 300, "112", null);
        steel = WorkSteps.postJob(boss, "钢筋工", 260, "111", null);
        // The worker applies only to the steel posting, which the first test later reads as 101;
        // carpentry reads as 0 until something changes it.
        WorkSteps.apply(worker, steel);
        // Logged in last, after the setup calls that each name their own member, so the page
        // opened in each test acts as the boss.
        WorkSteps.logIn(boss);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /**
     * Reads state_foryou for a posting through a direct GetHiringInfo call made as the worker,
     * independent of what the page shows.
     */
    private String stateOf(String job) throws Exception {
        return WorkSteps.call(worker, "GetHiringInfo", new JSONObject().put("hiring_id", job)).getJSONObject("data").getString("state_foryou");
    }

    /** The list of the boss's postings the worker can be invited to; the first row tapped asks to confirm. */
    private static Dialog choose(RecruitmentManagerActivity page, String title) {
        ListView list = page.findViewById(R.id.recuitment_listview);
        // Waits up to 5 s for the list to load; exactly one row is required, so the steel posting
        // the worker applied to must not be listed.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals(title, WorkSteps.rowText(list, 0, R.id.recuitment_work_title));
        WorkSteps.row(list, 0).findViewById(R.id.layout_bg_big).performClick();
        // Callers press the dialog's left button to confirm or its right one to cancel.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bossPicksAPostingTheWorkerIsNotInAndTheInvitationIsSent() throws Exception {
        RecruitmentManagerActivity page = WorkSteps.open(RecruitmentManagerActivity.class, "title", "选择邀请工作", "user_id", worker.id,
                "user_name", "王小二");
        assertEquals("选择邀请工作", text(page, R.id.page_title));
        Dialog confirm = choose(page, "木工");
        assertEquals("您即将邀请用户:王小二参与到木工", ((android.widget.TextView) confirm.findViewById(R.id.dialog_content_tv)).getText().toString());
        confirm.findViewById(R.id.dialog_btn_left).performClick();
        // Waiting on isFinishing lets the invite request complete before the toast and the states
        // are checked.
        Harness.idleUntil(page::isFinishing, 5000);
        assertEquals("已发送邀请", WorkSteps.toast());
        // The invite moves carpentry to 102 for the worker and leaves his steel application at
        // 101.
        assertEquals("102", stateOf(carpentry));
        assertEquals("101", stateOf(steel));
    }

    @Test
    public void aCancelledChoiceSendsNothingAndAWorkerAlreadyInvitedIsRefused() throws Exception {
        RecruitmentManagerActivity page = WorkSteps.open(RecruitmentManagerActivity.class, "title", "选择邀请工作", "user_id", worker.id,
                "user_name", "王小二");
        choose(page, "木工").findViewById(R.id.dialog_btn_right).performClick();
        // Cancelling gives no event to wait for, so a fixed settle lets any stray request land
        // before carpentry is read as still 0.
        Harness.settle(300);
        assertEquals("0", stateOf(carpentry));
        assertFalse(page.isFinishing());

        // Puts the worker into carpentry directly with status 102 and apply_id 0, so making the
        // same choice again must be refused.
        WorkSteps.call(boss, "disposeApply", new JSONObject().put("hiring_id", carpentry).put("user_id", worker.id).put("apply_id", 0)
                .put("status_code", "102").put("content", ""));
        choose(page, "木工").findViewById(R.id.dialog_btn_left).performClick();
        // The refusal arrives as a toast while the page stays open, and the state is still 102
        // afterwards.
        Harness.idleUntil(() -> WorkSteps.toast().equals("该工人已在此工作中"), 5000);
        assertFalse(page.isFinishing());
        assertTrue(stateOf(carpentry).equals("102"));
    }

    @Test
    public void aProjectMemberIsInvitedToJoinThroughAMessage() throws Exception {
        // Opened with a phone and a generic name, the page sends a message instead: the confirm
        // text leaves out the name, the toast differs, and carpentry stays 0.
        RecruitmentManagerActivity page = WorkSteps.open(RecruitmentManagerActivity.class, "title", "邀请加入悠悠打工", "user_id", worker.id,
                "user_name", "用户", "user_phone", worker.phone);
        assertEquals("邀请加入悠悠打工", text(page, R.id.page_title));
        Dialog confirm = choose(page, "木工");
        assertEquals("您即将邀请用户参与到木工", ((android.widget.TextView) confirm.findViewById(R.id.dialog_content_tv)).getText().toString());
        confirm.findViewById(R.id.dialog_btn_left).performClick();
        Harness.idleUntil(page::isFinishing, 5000);
        assertEquals("发送成功", WorkSteps.toast());
        assertEquals("0", stateOf(carpentry));
    }
}
