/*
 * Covers the attendance review flow between a boss and a hired worker. setUp registers both
 * members, verifies the worker's name, hires him with attendance on a "木工" posting and makes two
 * clock calls, so one day's record exists. One route to the review page goes through the job
 * detail page, the other through the attendance overview and its person list. Results are checked
 * both on screen and through the boss's GetAttendLog call. Audit state moves from "1" (unreviewed)
 * to "2" with attend_status "1" when the day is marked valid, or to "3" with attend_status "0"
 * when it is marked invalid. The worker then sees the page read-only.
 */
package com.evvinex.youyouwork.activity;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.yoyo.YoyoServer;

/** Attendance records reviewed (Activity_Check_Attend from the application page, and through the attendance overview). */
@RunWith(RobolectricTestRunner.class)
public class CheckAttendJobTest {
    private YoyoServer server;
    private Member boss, worker;
    /**
     * The apply id returned by hiredWithAttendance ties together the API calls, the intent extras
     * and the page being reviewed.
     */
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900001001");
        worker = WorkSteps.member(server, "13900001002");
        WorkSteps.verify(worker, "王小二");
        applyId = WorkSteps.hiredWithAttendance(boss, worker, "木工");
        // Clock calls with 1 and then 2 give the day a start time, which the first test compares
        // against the row text.
        WorkSteps.clock(worker, applyId, 1);
        WorkSteps.clock(worker, applyId, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /**
     * Reads the server's copy of the only attendance record as the boss, so assertions check what
     * was stored and not just what the list shows.
     */
    private JSONObject record() throws Exception {
        return WorkSteps.call(boss, "GetAttendLog", new JSONObject().put("apply_id", applyId)).getJSONArray("data").getJSONObject(0);
    }

    private static View day(Activity_Check_Attend page) {
        return WorkSteps.row((AbsListView) page.findViewById(R.id.attend_check_listview), 0);
    }

    /** The boss's review page, opened from the application page's "考勤审核管理". */
    private Activity_Check_Attend reviewPage() throws Exception {
        // This must run as the boss. The test waits until the detail page's manage label reads
        // "考勤审核管理" before clicking, and then waits until the empty-content text is hidden, which
        // means the list has loaded.
        WorkSteps.logIn(boss);
        JobDetailActivity detail = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        Harness.idleUntil(() -> text(detail, R.id.attend_manage_tv).equals("考勤审核管理"), 5000);
        detail.findViewById(R.id.attend_manage_lay).performClick();
        Activity_Check_Attend page = WorkSteps.openNext(Activity_Check_Attend.class);
        Harness.idleUntil(() -> !shown(page, R.id.none_content_tv), 5000);
        return page;
    }

    @Test
    public void bossMarksTheDayValidAndTheWorkerSeesItReadOnly() throws Exception {
        Activity_Check_Attend page = reviewPage();
        assertEquals("人员考勤核查", text(page, R.id.page_title));
        String start = record().getString("attend_start");
        // substring(11) drops the first 11 characters, which are the date and the following space.
        // For example, "2024-05-02 09:00:00" becomes "09:00:00", so the row should read
        // "上班打卡:09:00:00".
        assertEquals("上班打卡:" + start.substring(11), ((android.widget.TextView) day(page).findViewById(R.id.check_item_inwork)).getText().toString());
        assertTrue(day(page).findViewById(R.id.check_item_unknown).getVisibility() == View.VISIBLE);

        // Marking a day means first entering edit mode, then selecting the row's background, then
        // pressing the valid button. Without the selection, nothing is sent, as the second test
        // shows.
        page.findViewById(R.id.choose_edit_btn).performClick();
        day(page).findViewById(R.id.check_item_bg).performClick();
        page.findViewById(R.id.set_valid_attend).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("审核成功") && day(page).findViewById(R.id.check_item_valid).getVisibility() == View.VISIBLE, 5000);
        assertEquals("2", record().getString("audit_state"));
        assertEquals("1", record().getString("attend_status"));

        // WorkSteps.reset clears the boss's session before logging in as the worker. The worker
        // reaches the same page through goto_work_lay and gets a different title and no edit
        // button.
        WorkSteps.reset();
        WorkSteps.logIn(worker);
        JobDetailActivity detail = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        Harness.idleUntil(() -> shown(detail, R.id.goto_work_time), 5000);
        detail.findViewById(R.id.goto_work_lay).performClick();
        Activity_Check_Attend mine = WorkSteps.openNext(Activity_Check_Attend.class);
        Harness.idleUntil(() -> !shown(mine, R.id.none_content_tv), 5000);
        assertEquals("查看考勤记录", text(mine, R.id.page_title));
        assertFalse(shown(mine, R.id.choose_edit_btn));
        assertTrue(day(mine).findViewById(R.id.check_item_valid).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nothingIsSentWithoutAChoiceAndAReviewedDayCannotBeReviewedAgain() throws Exception {
        Activity_Check_Attend page = reviewPage();
        page.findViewById(R.id.choose_edit_btn).performClick();
        page.findViewById(R.id.set_invalid_attend).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("请至少选择一条考勤数据进行处理"), 5000);
        // With nothing chosen, only the toast appears, and the stored audit state stays at the
        // unreviewed "1".
        assertEquals("1", record().getString("audit_state"));

        page.findViewById(R.id.choose_all_btn).performClick();
        page.findViewById(R.id.set_invalid_attend).performClick();
        Harness.idleUntil(() -> day(page).findViewById(R.id.check_item_invalid).getVisibility() == View.VISIBLE, 5000);
        assertEquals("3", record().getString("audit_state"));
        assertEquals("0", record().getString("attend_status"));
        // Once every day is reviewed, pressing edit again only shows a toast, and the edit bar
        // stays hidden.
        page.findViewById(R.id.choose_edit_btn).performClick();
        assertEquals("暂无需要审核的考勤！", WorkSteps.toast());
        assertFalse(shown(page, R.id.attend_edit_lay));
    }

    @Test
    public void theOverviewLeadsFromThePostingToTheWorkerAndHisRecords() throws Exception {
        WorkSteps.logIn(boss);
        ActivityAttendManager overview = WorkSteps.open(ActivityAttendManager.class);
        // The first fragment of the overview holds the boss's posted jobs, and its list should
        // contain exactly the one "木工" posting.
        Fragment posted = overview.getSupportFragmentManager().getFragments().get(0);
        ListView jobs = posted.getView().findViewById(R.id.sgin_send_listview);
        Harness.idleUntil(() -> jobs.getAdapter().getCount() == 1, 5000);
        assertEquals("木工", WorkSteps.rowText(jobs, 0, R.id.attend_item_title));
        WorkSteps.row(jobs, 0).findViewById(R.id.attend_item_bg).performClick();

        ActivityAttendManagePerson people = WorkSteps.openNext(ActivityAttendManagePerson.class);
        ListView workers = people.findViewById(R.id.attend_person_listview);
        Harness.idleUntil(() -> workers.getAdapter().getCount() > 0, 5000);
        // The worker's name is expected at list position 1, not 0.
        assertEquals("王小二", WorkSteps.rowText(workers, 1, R.id.attend_person_name));
        WorkSteps.row(workers, 1).findViewById(R.id.attend_person_bg).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView options = choose.findViewById(R.id.dialog_choose_listview);
        // The dialog list has to be laid out first so that getChildAt(0) returns a real row. The
        // first option must open the review page with this apply_id in its intent.
        WorkSteps.laidOut(options);
        options.performItemClick(options.getChildAt(0), 0, 0);
        Activity_Check_Attend page = WorkSteps.openNext(Activity_Check_Attend.class);
        assertEquals(applyId, page.getIntent().getStringExtra("apply_id"));
        assertEquals("人员考勤核查", text(page, R.id.page_title));
    }
}
