/*
 * End-to-end tests of a boss paying an agreed wage, run against a local YoyoServer. setUp uses
 * WorkSteps to create two members, post a job at 300, apply as the worker, agree the wage and log
 * in as the boss. The tests then open JobDetailActivity and ActivityOfflinePay, tap through the
 * pay dialog and the proof grid, and check both the on-screen text and the server's records. Those
 * records are read through WorkSteps.call and WorkSteps.detail. tearDown stops the server and
 * resets the static login state that WorkSteps keeps.
 */
package com.evvinex.youyouwork.activity.my_job_details;

import static com.evvinex.youyouwork.WorkSteps.shown;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.ActivityOfflinePay;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.check_pay_prove.CheckPayProveActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.yoyo.YoyoServer;

/** The boss pays the agreed wage (JobDetailActivity code 134 → pay dialog; offline proof page; proof page). */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    /**
     * A new server for each test, so applications and proofs never carry over between tests.
     */
    private YoyoServer server;
    private Member boss, worker;
    /**
     * The application id that every helper and server call in a test refers to.
     */
    private String applyId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000501");
        worker = WorkSteps.member(server, "13900000502");
        // postJob returns the job that apply uses for the worker's application; the returned
        // application id is what the pages are opened with.
        applyId = WorkSteps.apply(worker, WorkSteps.postJob(boss, "水电工", 300, "122", null));
        WorkSteps.agreeWage(boss, worker, applyId, 300);
        WorkSteps.logIn(boss);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears the logged-in member; the first test also calls this mid-way to switch from boss
        // to worker.
        WorkSteps.reset();
    }

    /** The boss's application page, its "转工资" button tapped: the pay dialog with the fees loaded. */
    private static Dialog payDialog(JobDetailActivity page) {
        // In the state the tests wait for, this button reads 转工资 and opens the pay dialog.
        page.findViewById(R.id.apply_btn_accept).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The fees load asynchronously, so an empty total means they have not arrived; the wait
        // gives up after 5000 ms.
        Harness.idleUntil(() -> !((TextView) d.findViewById(R.id.total_pay_money)).getText().toString().isEmpty(), 5000);
        return d;
    }

    private JobDetailActivity detail(String state) {
        JobDetailActivity page = WorkSteps.open(JobDetailActivity.class, "apply_id", applyId);
        // Waiting for the state title ensures the page has loaded the application before the test
        // reads or taps anything.
        Harness.idleUntil(() -> text(page, R.id.state_text_title).equals(state), 5000);
        return page;
    }

    private int proofs() throws Exception {
        // Counts the proof photos the server holds for this application, independent of what the
        // grid shows.
        return WorkSteps.call(boss, "GetChargeBillPics", new JSONObject().put("apply_id", applyId)).getJSONArray("data").length();
    }

    @Test
    public void theWageIsPaidOfflineWithAPhotoAndBothSeeTheProof() throws Exception {
        JobDetailActivity page = detail("结算已确认，等待付款");
        assertEquals("转工资", text(page, R.id.apply_btn_accept));
        Dialog pay = payDialog(page);
        // A wage of 300 shows a total of 301.8元, so the dialog's total is 1.8 above the agreed
        // wage.
        assertEquals("301.8元", ((TextView) pay.findViewById(R.id.total_pay_money)).getText().toString());
        // Choosing offline payment changes the action button from paying to uploading a proof.
        pay.findViewById(R.id.choose_offline_lay).performClick();
        assertEquals("上传凭证", ((TextView) pay.findViewById(R.id.pay_work_salary_btn)).getText().toString());
        pay.findViewById(R.id.pay_work_salary_btn).performClick();

        ActivityOfflinePay offline = WorkSteps.openNext(ActivityOfflinePay.class);
        AbsListView grid = offline.findViewById(R.id.offline_img_grid);
        // the screen's first load of the proofs would replace a photo added before it
        CompanySteps.quiet();
        // The grid always has one cell more than there are proofs (0 proofs gives 1 cell, 1 proof
        // gives 2), and row 0 holds the upload and close controls.
        WorkSteps.row(grid, 0).findViewById(R.id.upload_file_img).performClick();
        WorkSteps.pickPhoto(offline);
        Harness.idleUntil(() -> WorkSteps.toast().equals("照片上传成功"), 5000);
        assertEquals(1, proofs());
        assertEquals(2, grid.getAdapter().getCount());

        offline.findViewById(R.id.pay_work_salary).performClick();
        // Submitting finishes the offline page; its toast is only read once finishing is true.
        Harness.idleUntil(offline::isFinishing, 5000);
        assertEquals("线下支付凭证提供完成", WorkSteps.toast());
        // The status is read from the worker's side, and the offline proof moves it to 135.
        assertEquals("135", WorkSteps.detail(worker, applyId).getString("status_code"));

        // Switches the logged-in member to the worker on the same server, so the worker sees the
        // boss's proof.
        WorkSteps.reset();
        WorkSteps.logIn(worker);
        JobDetailActivity mine = detail("已付款，等待工人确认收款");
        mine.findViewById(R.id.job_pay_lay).performClick();
        CheckPayProveActivity proof = WorkSteps.openNext(CheckPayProveActivity.class);
        // The proof list is counted only after its second panel is shown.
        Harness.idleUntil(() -> shown(proof, R.id.pay_type_page2), 5000);
        assertEquals(1, ((AbsListView) proof.findViewById(R.id.prove_img_grid)).getAdapter().getCount());
    }

    @Test
    public void onlinePaymentsAnswerUnpaidAndPayingOfflineNeedsAProofPhotoThatCanBeDeleted() throws Exception {
        JobDetailActivity page = detail("结算已确认，等待付款");
        Dialog alipay = payDialog(page);
        alipay.findViewById(R.id.choose_apay_lay).performClick();
        assertEquals("付款", ((TextView) alipay.findViewById(R.id.pay_work_salary_btn)).getText().toString());
        alipay.findViewById(R.id.pay_work_salary_btn).performClick();
        // Alipay is answered with a toast asking for offline payment instead.
        Harness.idleUntil(() -> WorkSteps.toast().equals("在线支付暂不可用，请选择线下支付"), 5000);

        Dialog wechat = payDialog(page);
        wechat.findViewById(R.id.choose_wechat_lay).performClick();
        wechat.findViewById(R.id.pay_work_salary_btn).performClick();
        // A WeChat attempt fails with a toast that starts with 操作失败： and carries the same
        // unavailability text.
        Harness.idleUntil(() -> WorkSteps.toast().startsWith("操作失败："), 5000);
        assertTrue(WorkSteps.toast().contains("在线支付暂不可用"));
        // The status is still 132 after both failed online attempts, so no payment was recorded.
        assertEquals("132", WorkSteps.detail(worker, applyId).getString("status_code"));

        ActivityOfflinePay offline = WorkSteps.open(ActivityOfflinePay.class, "isCheck", false, "apply_id", applyId);
        // Lets the page's first proof load finish before the submit tap.
        Harness.settle(300);
        offline.findViewById(R.id.pay_work_salary).performClick();
        // Submitting with no proof is refused at once with a toast.
        assertEquals("请您上传支付凭证。", WorkSteps.toast());

        // The proof is uploaded through the API, not the grid, so that the freshly opened page
        // must load it from the server.
        String path = WorkSteps.upload(boss, "proof.png", new byte[]{1, 2, 3});
        WorkSteps.call(boss, "SubmitChargeBillPic", new JSONObject().put("apply_id", applyId).put("file_path", path));
        ActivityOfflinePay again = WorkSteps.open(ActivityOfflinePay.class, "isCheck", false, "apply_id", applyId);
        AbsListView grid = again.findViewById(R.id.offline_img_grid);
        // Two cells are the stored proof plus the extra cell.
        Harness.idleUntil(() -> grid.getAdapter().getCount() == 2, 5000);
        WorkSteps.row(grid, 0).findViewById(R.id.close_file_upload).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("照片删除成功"), 5000);
        // Deleting from the grid removes the proof on the server too; the status stays 132.
        assertEquals(0, proofs());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("132", WorkSteps.detail(worker, applyId).getString("status_code"));
    }

    /** A photo uploaded on this visit is deleted by its own proof id. */
    @Test
    public void aPhotoUploadedNowCanBeDeleted() throws Exception {
        // Opened directly with isCheck false, without going through the pay dialog.
        ActivityOfflinePay offline = WorkSteps.open(ActivityOfflinePay.class, "isCheck", false, "apply_id", applyId);
        AbsListView grid = offline.findViewById(R.id.offline_img_grid);
        // Waiting first keeps the page's initial proof load from replacing the photo that is added
        // next.
        Harness.settle(300);
        WorkSteps.row(grid, 0).findViewById(R.id.upload_file_img).performClick();
        WorkSteps.pickPhoto(offline);
        Harness.idleUntil(() -> WorkSteps.toast().equals("照片上传成功"), 5000);
        assertEquals(1, proofs());
        WorkSteps.row(grid, 0).findViewById(R.id.close_file_upload).performClick();
        // Any toast beginning with 照片删除 ends the wait, so a failed deletion shows up as a wrong
        // message instead of a timeout.
        Harness.idleUntil(() -> WorkSteps.toast().startsWith("照片删除"), 5000);
        assertEquals("照片删除成功", WorkSteps.toast());
        assertEquals(0, proofs());
    }
}
