/*
 * Drives the wage-settlement flow end to end against a YoyoServer started for each test. setUp
 * creates a boss and a worker, posts a job, has the worker apply, and moves the application
 * through statuses 103 and 104 so that a final total can be proposed. Each test logs one member in
 * and works ChangeClearingActivity through its views, then reads the outcome back from the server
 * with WorkSteps calls made as either member. WorkSteps.reset between the two halves of a test
 * clears the session, so the second member must log in before opening the page again.
 */
package com.evvinex.youyouwork.activity.change_salary_clearing;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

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

/** The boss proposes the final wage (ChangeClearingActivity), the worker agrees or refuses. */
@RunWith(RobolectricTestRunner.class)
public class ChangeClearingJobTest {
    /**
     * Started in setUp and stopped in tearDown, so every test gets its own server and data.
     */
    private YoyoServer server;
    private Member boss, worker;
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000401");
        worker = WorkSteps.member(server, "13900000402");
        // The posting pays 280, which is why the settlement page later prefills 280 and shows
        // "280/天".
        applyId = WorkSteps.apply(worker, WorkSteps.postJob(boss, "油漆工", 280, "121", null));
        // The boss's move runs before the worker's; the second test relies on status 104 still
        // holding after its refused inputs.
        WorkSteps.move(boss, applyId, 103);
        WorkSteps.move(worker, applyId, 104);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after the server stops and clears the session that logIn set, so the next test
        // starts logged out.
        WorkSteps.reset();
    }

    /**
     * Opens the page straight for the application with is_check true. It waits up to five seconds
     * for the original pay field to fill, which shows the server reply has been applied.
     */
    private static ChangeClearingActivity open(String applyId) {
        ChangeClearingActivity page = WorkSteps.open(ChangeClearingActivity.class, "apply_id", applyId, "is_check", true);
        Harness.idleUntil(() -> !text(page, R.id.clearing_original_pay).isEmpty(), 5000);
        return page;
    }

    private static JSONObject clearing(Member m, String applyId) throws Exception {
        // Reads the settlement record as member m; the first test checks its salary_totle once the
        // worker has agreed.
        return WorkSteps.call(m, "GetClearingInfo", new JSONObject().put("apply_id", applyId)).getJSONObject("data");
    }

    @Test
    public void bossSendsANewTotalWithAReasonAndTheWorkerAgrees() throws Exception {
        WorkSteps.logIn(boss);
        JobDetailActivity detail = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        // The accept button reads "结算工资" only after the detail page has loaded the application, so
        // clicking earlier could act on an unloaded page.
        Harness.idleUntil(() -> text(detail, R.id.apply_btn_accept).equals("结算工资"), 5000);
        detail.findViewById(R.id.apply_btn_accept).performClick();
        ChangeClearingActivity page = WorkSteps.openNext(ChangeClearingActivity.class);
        Harness.idleUntil(() -> text(page, R.id.clearing_btn_agree).equals("发送给工人"), 5000);
        assertEquals("280", text(page, R.id.clearing_pay_edtv));
        assertEquals("280/天", text(page, R.id.clearing_salary_type));
        assertEquals("朝阳路工地", text(page, R.id.clearing_work_position));

        // Clicks the edit toggle first, then overwrites the prefilled 280 with 320.
        page.findViewById(R.id.click_change_edit).performClick();
        ((EditText) page.findViewById(R.id.clearing_pay_edtv)).setText("320");
        // The reason row opens a dialog, taken here as the latest one; its confirm button carries
        // the text back to the page, and the worker later sees that text in clearing_reason_tv.
        page.findViewById(R.id.clearing_reason_lay).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.dialog_edit_content)).setText("加班一天");
        reason.findViewById(R.id.dialog_edit_enter_btn).performClick();
        page.findViewById(R.id.clearing_btn_agree).performClick();
        Harness.idleUntil(page::isFinishing, 5000);
        assertEquals("已将结算信息发送给务工人员，请等待!", WorkSteps.toast());
        // Status 131, read as the worker, shows the proposal reached the server.
        assertEquals("131", WorkSteps.detail(worker, applyId).getString("status_code"));

        WorkSteps.reset();
        WorkSteps.logIn(worker);
        // For the worker the same page shows the boss's total and reason, and labels its main
        // button "同意" instead of "发送给工人".
        ChangeClearingActivity mine = open(applyId);
        assertEquals("320", text(mine, R.id.clearing_pay_edtv));
        assertEquals("加班一天", text(mine, R.id.clearing_reason_tv));
        assertEquals("同意", text(mine, R.id.clearing_btn_agree));
        mine.findViewById(R.id.clearing_btn_agree).performClick();
        Harness.idleUntil(mine::isFinishing, 5000);
        // After agreeing, the boss sees status 132, and the stored total is the edited 320 rather
        // than the posted 280.
        assertEquals("132", WorkSteps.detail(boss, applyId).getString("status_code"));
        assertEquals(320, clearing(boss, applyId).getInt("salary_totle"));
    }

    @Test
    public void aTotalBelowOneYuanIsNotSentAndARefusedTotalCanBeSentAgain() throws Exception {
        WorkSteps.logIn(boss);
        ChangeClearingActivity page = open(applyId);
        // Clicking edit without typing leaves the field empty, which draws the "请输入金额" toast.
        page.findViewById(R.id.click_change_edit).performClick();
        page.findViewById(R.id.clearing_btn_agree).performClick();
        assertEquals("请输入金额", WorkSteps.toast());
        ((EditText) page.findViewById(R.id.clearing_pay_edtv)).setText("0");
        page.findViewById(R.id.clearing_btn_agree).performClick();
        assertEquals("最低支付1元。", WorkSteps.toast());
        ((EditText) page.findViewById(R.id.clearing_pay_edtv)).setText("12.5");
        page.findViewById(R.id.clearing_btn_agree).performClick();
        assertEquals("最低支付1元。", WorkSteps.toast());
        // Gives any request the refused clicks might have sent time to land; status 104 then shows
        // nothing was sent.
        Harness.settle(300);
        assertEquals("104", WorkSteps.detail(boss, applyId).getString("status_code"));

        // Sends a total of 200 with an empty reason through the API, skipping the page steps the
        // first test already covers.
        WorkSteps.call(boss, "SendClearingInfo", new JSONObject().put("apply_id", applyId).put("pay_totle", "200").put("pay_reason", ""));
        WorkSteps.reset();
        WorkSteps.logIn(worker);
        ChangeClearingActivity mine = open(applyId);
        mine.findViewById(R.id.clearing_btn_refuse).performClick();
        Harness.idleUntil(mine::isFinishing, 5000);
        // Refusing moves the application to status 133.
        assertEquals("133", WorkSteps.detail(boss, applyId).getString("status_code"));

        WorkSteps.reset();
        WorkSteps.logIn(boss);
        ChangeClearingActivity again = open(applyId);
        // After the refusal the boss's page offers "发送给工人" again, so a new total can be sent.
        Harness.idleUntil(() -> shown(again, R.id.clearing_btn_agree), 5000);
        assertEquals("发送给工人", text(again, R.id.clearing_btn_agree));
    }
}
