/*
 * Runs CheckAgreementActivity against a YoyoServer rather than canned replies. A boss registers
 * and posts a job with a contract, and a worker registers and is logged in through
 * MemberLoginDispose. The worker then opens the posting's agreement and joins. The new application
 * is read back from the server to confirm that it points at the posted job.
 */
package com.evvinex.youyouwork.activity.check_agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.help.MemberLoginDispose;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Job: a worker reads the agreement of a posting on the main server stand-in and applies from it. */
@RunWith(RobolectricTestRunner.class)
public class CheckAgreementJobTest {
    /**
     * Created in a field initializer, so each test instance starts its own server; tearDown stops
     * it.
     */
    private final YoyoServer server = Harness.startYoyo();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void workerReadsThePostingsAgreementAndApplies() throws Exception {
        // Only the boss's token is kept; it authorises AddHiringInfo.
        String boss = new JSONObject(Harness.register(server, "13900000011", "0c9669ec677a29edba9daea8a68227df")).getString("token");
        JSONObject hiring = new JSONObject().put("title", "木工").put("intro", "支模板").put("company_type", "1").put("pay", 300)
                .put("work_type", new JSONArray().put("112")).put("work_area", "110105").put("work_position", "朝阳路工地")
                .put("manage_phone", "13900000011");
        // The contract's pay 300 with pay_type 2 shows as "300.0元/天", and need_attend 0 shows as
        // "无需考勤". The reply's data is the new hiring id.
        String hiringId = Harness.call("AddHiringInfo", new JSONObject().put("token", boss).put("hiring_info", hiring)
                .put("contract_info", new JSONObject().put("intro", "支模板").put("pay", 300).put("date_type", 3).put("pay_type", 2))
                .put("rule_id", "0").put("need_attend", 0)).getString("data");
        String login = Harness.register(server, "13900000012", "0c9669ec677a29edba9daea8a68227df");
        // userLogin gets the register reply wrapped under "data"; this sets
        // LTYApplication.userToken, which the GetApplydetailInfo call below uses.
        new MemberLoginDispose().userLogin(RuntimeEnvironment.getApplication(), new JSONObject().put("data", login), "", "");

        // The hiring id travels in the apply_id extra; is_hiring true marks it as a posting id.
        Intent it = new Intent().putExtra("apply_id", hiringId).putExtra("is_watch", true).putExtra("is_hiring", true);
        CheckAgreementActivity a = Robolectric.buildActivity(CheckAgreementActivity.class, it).setup().get();
        TextView position = a.findViewById(R.id.agreement_work_position);
        Harness.idleUntil(() -> position.getText().length() > 0, 10000);
        assertEquals("朝阳路工地", position.getText().toString());
        assertEquals("支模板", ((TextView) a.findViewById(R.id.agreement_work_content)).getText().toString());
        assertEquals("300.0元/天", ((TextView) a.findViewById(R.id.agreement_pay_tv)).getText().toString());
        assertEquals("无需考勤", ((TextView) a.findViewById(R.id.agreement_attend_tv)).getText().toString());

        a.findViewById(R.id.agreement_join_btn).performClick();
        // Waits up to ten seconds on the application's started-activity queue, because the join
        // makes server calls before it starts JobDetailActivity.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        JobDetailActivity detail = Harness.openStarted(JobDetailActivity.class);
        assertTrue(a.isFinishing());
        // The new application's id arrives as the detail page's apply_id extra.
        String applyId = detail.getIntent().getStringExtra("apply_id");
        JSONObject apply = Harness.call("GetApplydetailInfo", new JSONObject().put("token", LTYApplication.userToken).put("apply_id", applyId));
        assertEquals(hiringId, apply.getJSONObject("data").optString("hiring_id"));
    }
}
