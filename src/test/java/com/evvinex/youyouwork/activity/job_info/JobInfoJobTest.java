/*
 * Tests JobInfoActivity for a posting made in setUp. A verified worker stars the posting, reads
 * its agreement and applies, while an unverified worker is stopped by a dialog. The poster sees a
 * management button and can delete the posting after a confirm dialog. Server state is checked
 * with WorkSteps.call as a member, or with Harness.call given an explicit token.
 */
package com.evvinex.youyouwork.activity.job_info;

import static com.evvinex.youyouwork.WorkSteps.call;
import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.check_agreement.CheckAgreementActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.yoyo.YoyoServer;

/** A job posting's page (JobInfoActivity, opened with the job id as ApplyPageController does). */
@RunWith(RobolectricTestRunner.class)
public class JobInfoJobTest {
    private YoyoServer server;
    private Member boss, worker;
    private String jobId;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000101");
        worker = WorkSteps.member(server, "13900000102");
        jobId = WorkSteps.postJob(boss, "木工", 300, "112", null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /**
     * Opens with the job id in the "id" extra and waits until the title shows that the posting has
     * loaded.
     */
    private JobInfoActivity open() {
        JobInfoActivity page = WorkSteps.open(JobInfoActivity.class, "id", jobId);
        Harness.idleUntil(() -> text(page, R.id.job_info_title).equals("木工"), 5000);
        return page;
    }

    @Test
    public void workerStarsThePostingReadsTheAgreementAndApplies() throws Exception {
        // Only this test verifies the worker; the second test leaves the worker unverified and
        // expects a "实名认证" dialog instead of the agreement page.
        WorkSteps.verify(worker, "李木工");
        WorkSteps.logIn(worker);
        JobInfoActivity page = open();
        assertEquals("300元", text(page, R.id.job_info_pay));
        assertEquals("朝阳路工地", text(page, R.id.job_address_tv));
        assertEquals("立即应招", text(page, R.id.change_state_btn));

        page.findViewById(R.id.add_favorites).performClick();
        // Starring is checked through the server's favourites list, matched on the quoted
        // object_id in its JSON text.
        Harness.idleUntil(() -> favourites().contains("\"object_id\":\"" + jobId + "\""), 5000);

        page.findViewById(R.id.change_state_btn).performClick();
        // The apply button leads to the agreement page rather than applying straight away.
        CheckAgreementActivity agreement = WorkSteps.openNext(CheckAgreementActivity.class);
        Harness.idleUntil(() -> text(agreement, R.id.agreement_work_position).equals("朝阳路工地"), 5000);
        // The same posting of 300 shows as "300元" on this page and as "300.0元/小时" on the agreement
        // page.
        assertEquals("300.0元/小时", text(agreement, R.id.agreement_pay_tv));

        agreement.findViewById(R.id.agreement_join_btn).performClick();
        Intent next = WorkSteps.waitStarted(JobDetailActivity.class);
        // The posting read as the worker now carries the new apply_id, which must match the extra
        // handed to JobDetailActivity.
        String applyId = call(worker, "GetHiringInfo", new JSONObject().put("hiring_id", jobId)).getJSONObject("data").getString("apply_id");
        assertEquals(applyId, next.getStringExtra("apply_id"));
        // The new application is at status 101 as seen by the boss.
        assertEquals("101", WorkSteps.detail(boss, applyId).getString("status_code"));
    }

    @Test
    public void ownPostingIsDeletedAfterConfirmingAndAnUnverifiedWorkerCannotApply() throws Exception {
        WorkSteps.logIn(worker);
        JobInfoActivity page = open();
        page.findViewById(R.id.change_state_btn).performClick();
        Harness.idleUntil(() -> WorkSteps.dialogText().contains("实名认证"), 5000);
        // No activity started and state_foryou stays "0", so no application was made.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("0", call(worker, "GetHiringInfo", new JSONObject().put("hiring_id", jobId)).getJSONObject("data").getString("state_foryou"));

        WorkSteps.reset();
        WorkSteps.logIn(boss);
        JobInfoActivity own = open();
        // On the poster's own job the main button reads "员工管理", and the star button opens a delete
        // confirmation instead.
        assertEquals("员工管理", text(own, R.id.change_state_btn));
        own.findViewById(R.id.add_favorites).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_btn_left).performClick();
        Harness.idleUntil(own::isFinishing, 5000);
        // After deletion, GetHiringInfo returns state false.
        assertFalse(Harness.call("GetHiringInfo", new JSONObject().put("token", boss.token).put("hiring_id", jobId)).getBoolean("state"));
    }

    /**
     * Turns checked exceptions into AssertionError so this can be polled inside the idleUntil
     * lambda.
     */
    private String favourites() {
        try {
            JSONArray list = call(worker, "GetFavoritesList", new JSONObject().put("type", "1")).getJSONArray("data");
            return list.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
