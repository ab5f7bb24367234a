/*
 * Tests rating the other side of a finished job on JobEvaluateActivity. setUp posts a job at 300,
 * has the worker apply and agrees a wage of 300, so every test starts from an agreed application;
 * only the first test also marks it paid and done. Ratings go in through star buttons, a label
 * list and a comment field. Results are read back with DisplayEvaluate as the boss, together with
 * the application status. Members rate in turn, with WorkSteps.reset between them.
 */
package com.evvinex.youyouwork.activity.job_evaluate_page;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import stubserver.yoyo.YoyoServer;

/** Rating the other side of a finished job (JobEvaluateActivity, opened by the application page's blue "评价"). */
@RunWith(RobolectricTestRunner.class)
public class JobEvaluateJobTest {
    private YoyoServer server;
    private Member boss, worker;
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000601");
        worker = WorkSteps.member(server, "13900000602");
        applyId = WorkSteps.apply(worker, WorkSteps.postJob(boss, "钢筋工", 300, "111", null));
        WorkSteps.agreeWage(boss, worker, applyId, 300);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /** The finished application's page opens the rating page by itself once; the form shows with five stars. */
    private static JobEvaluateActivity fromApplicationPage(String applyId) {
        // The detail page is opened only so that it starts the rating page, which openNext then
        // takes.
        WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        JobEvaluateActivity page = WorkSteps.openNext(JobEvaluateActivity.class);
        Harness.idleUntil(() -> shown(page, R.id.job_sat_enter_btn), 5000);
        return page;
    }

    /**
     * Fetches and lays out the list on each call so row i exists, including after the page
     * switches to showing the saved rating.
     */
    private static TextView label(JobEvaluateActivity page, int i) {
        RecyclerView labels = WorkSteps.laidOut((RecyclerView) page.findViewById(R.id.job_sat_recycler_view));
        return labels.getChildAt(i).findViewById(R.id.adapter_label_text);
    }

    /**
     * Always asked as the boss; both sides' levels come from the same record.
     */
    private JSONObject evaluation() throws Exception {
        return WorkSteps.call(boss, "DisplayEvaluate", new JSONObject().put("apply_id", applyId)).getJSONObject("data");
    }

    @Test
    public void bossGivesFourStarsWithALabelAndACommentThenTheWorkerSeesItAndRatesToo() throws Exception {
        WorkSteps.paidAndDone(boss, worker, applyId);
        WorkSteps.logIn(boss);
        JobEvaluateActivity page = fromApplicationPage(applyId);
        assertEquals("非常满意", text(page, R.id.job_sat_star_hint));

        // Four stars shows "满意" and is stored as level 8, while the worker's three stars is stored
        // as 6, so in both cases the stored level is twice the star count.
        page.findViewById(R.id.job_sat_star_04).performClick();
        assertEquals("满意", text(page, R.id.job_sat_star_hint));
        assertEquals("做事认真", label(page, 0).getText().toString());
        // Picking the first label, "做事认真", is stored as the id list [3].
        label(page, 0).performClick();
        ((EditText) page.findViewById(R.id.job_sat_edit)).setText("钢筋绑得很规矩");
        // The counter shows the comment's character count against a limit of 100: seven characters
        // here.
        assertEquals("7/100", text(page, R.id.job_sat_edit_hint));
        page.findViewById(R.id.job_sat_enter_btn).performClick();

        // After submitting, the title becomes "我的评价" and the form gives way to the saved rating;
        // him_none_evaluate shows because the worker has not rated yet.
        Harness.idleUntil(() -> text(page, R.id.my_title).equals("我的评价"), 5000);
        assertFalse(shown(page, R.id.job_sat_enter_btn));
        assertEquals("钢筋绑得很规矩", text(page, R.id.job_sat_show_appraise_comment_text));
        assertEquals("做事认真", label(page, 0).getText().toString());
        assertEquals(true, shown(page, R.id.him_none_evaluate));
        JSONObject e = evaluation();
        assertEquals(8, e.getInt("manage_evaluate_level"));
        assertEquals("[3]", e.getJSONArray("manage_evaluate_id").toString());
        // Status 137 after the boss rates; it becomes 139 once both sides have rated.
        assertEquals("137", WorkSteps.detail(boss, applyId).getString("status_code"));

        WorkSteps.reset();
        WorkSteps.logIn(worker);
        JobEvaluateActivity mine = fromApplicationPage(applyId);
        // Before rating, the worker's page hides the boss's rating block; after submitting,
        // him_content and him_hint show the boss's comment and star text.
        assertFalse(shown(mine, R.id.him_evaluate_lay));
        mine.findViewById(R.id.job_sat_star_03).performClick();
        ((EditText) mine.findViewById(R.id.job_sat_edit)).setText("结账很快");
        mine.findViewById(R.id.job_sat_enter_btn).performClick();
        Harness.idleUntil(() -> text(mine, R.id.my_title).equals("我的评价"), 5000);
        assertEquals("钢筋绑得很规矩", text(mine, R.id.him_content));
        assertEquals("满意", text(mine, R.id.him_hint));
        assertEquals(6, evaluation().getInt("user_evaluate_level"));
        assertEquals("139", WorkSteps.detail(boss, applyId).getString("status_code"));
    }

    @Test
    public void aCommentOverAHundredCharactersAndARatingBeforeThePaymentIsConfirmedAreRefused() throws Exception {
        // Payment is never confirmed here, and the page is opened directly rather than from the
        // detail page.
        WorkSteps.logIn(worker);
        JobEvaluateActivity page = WorkSteps.open(JobEvaluateActivity.class, "apply_id", applyId);
        Harness.idleUntil(() -> shown(page, R.id.job_sat_enter_btn), 5000);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 110; i++) longText.append('好');
        EditText comment = page.findViewById(R.id.job_sat_edit);
        comment.setText(longText);
        // At 110 characters the counter reads "110/100", and submitting only draws a toast.
        assertEquals("110/100", text(page, R.id.job_sat_edit_hint));
        page.findViewById(R.id.job_sat_enter_btn).performClick();
        assertEquals("您的评价字数超过限制！", WorkSteps.toast());
        comment.setText(longText.substring(0, 100));
        assertEquals("100/100", text(page, R.id.job_sat_edit_hint));
        // Exactly 100 characters passes the length check, but the server refuses because the job
        // was never marked paid and done.
        page.findViewById(R.id.job_sat_enter_btn).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("当前状态不能评价"), 5000);
        // The level stays 0 and the form remains, so nothing was saved.
        assertEquals(0, evaluation().getInt("user_evaluate_level"));
        assertEquals(true, shown(page, R.id.job_sat_enter_btn));
    }
}
