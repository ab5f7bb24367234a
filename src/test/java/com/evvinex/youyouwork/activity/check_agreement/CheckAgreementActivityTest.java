/*
 * Tests CheckAgreementActivity against a ReplyServer that answers each named request with a canned
 * JSON reply and keeps the last body sent for each name. setUp sets a static token and user on
 * LTYApplication, registers the DisplayWorkAgreement reply and starts the server. Each test opens
 * the page through open, which waits for the position field to fill. The tests check what the
 * request carried (hiring_id or apply_id, plus the token), how reply fields turn into text, and
 * how the join button's ApplyStart and GetJumpPage replies lead either to JobDetailActivity or to
 * a toast.
 */
package com.evvinex.youyouwork.activity.check_agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.ReplyServer;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.datamodle.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckAgreementActivityTest {
    /**
     * The join tests add replies after start but before opening the page, so replies are looked up
     * per request rather than fixed at start.
     */
    private final ReplyServer server = new ReplyServer();

    @Before
    public void setUp() throws Exception {
        // The token is static app state, read when the request is built; the first test asserts
        // that the request carried it.
        LTYApplication.userToken = "tok-9";
        LTYApplication.userData = new UserData("9", "", "张三", "", "1", "", "13900000000", "", "dev-9", "13900000000", true);
        // date_type 1, pay_type 2, pay_salary 200 and attended 1 become "长期", "200.0元/天" and
        // "需要考勤", and the empty attribute list becomes "暂未添加福利".
        server.replies.put("DisplayWorkAgreement", ReplyServer.ok(new JSONObject().put("work_position", "朝阳路工地")
                .put("work_content", "支模板").put("date_type", 1).put("pay_type", 2).put("pay_salary", 200)
                .put("attended", 1).put("attribute_list", new JSONArray()).put("pic_list", new JSONArray())));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CheckAgreementActivity open(String id, boolean isHiring) throws Exception {
        // is_hiring decides which key the id is sent under and whether the join button shows;
        // is_watch is always true here.
        Intent it = new Intent().putExtra("apply_id", id).putExtra("is_watch", true).putExtra("is_hiring", isHiring);
        CheckAgreementActivity a = Robolectric.buildActivity(CheckAgreementActivity.class, it).setup().get();
        TextView position = a.findViewById(R.id.agreement_work_position);
        // The page fills its fields only after the reply arrives, so reading them before this wait
        // would see empty text.
        ReplyServer.waitFor(() -> position.getText().length() > 0);
        return a;
    }

    private static String text(CheckAgreementActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void postingAgreementShowsTheReplyFields() throws Exception {
        CheckAgreementActivity a = open("5", true);

        // With is_hiring true the id goes out as hiring_id.
        assertEquals("5", server.last("DisplayWorkAgreement").optString("hiring_id"));
        assertEquals("tok-9", server.last("DisplayWorkAgreement").optString("token"));
        assertEquals("朝阳路工地", text(a, R.id.agreement_work_position));
        assertEquals("支模板", text(a, R.id.agreement_work_content));
        assertEquals("长期", text(a, R.id.agreement_work_date));
        assertEquals("需要考勤", text(a, R.id.agreement_attend_tv));
        assertEquals("200.0元/天", text(a, R.id.agreement_pay_tv));
        assertEquals("暂未添加福利", text(a, R.id.agreement_work_attribute));
        assertEquals(View.VISIBLE, a.findViewById(R.id.agreement_join_btn).getVisibility());
    }

    @Test
    public void applicationAgreementIsAskedByApplyIdWithoutJoining() throws Exception {
        CheckAgreementActivity a = open("31", false);

        assertEquals("31", server.last("DisplayWorkAgreement").optString("apply_id"));
        // With is_hiring false the id goes out only as apply_id, and the join button is GONE.
        assertFalse(server.last("DisplayWorkAgreement").has("hiring_id"));
        assertEquals(View.GONE, a.findViewById(R.id.agreement_join_btn).getVisibility());
    }

    @Test
    public void joiningAppliesAndOpensTheApplication() throws Exception {
        // ApplyStart's data is empty; the next page's apply id (77) comes from the GetJumpPage
        // reply instead.
        server.replies.put("ApplyStart", new JSONObject().put("state", true).put("message", "已申请，请等待雇主确认").put("data", ""));
        server.replies.put("GetJumpPage", ReplyServer.ok(new JSONObject().put("page", "工作详情").put("apply_id", "77")));
        CheckAgreementActivity a = open("5", true);

        a.findViewById(R.id.agreement_join_btn).performClick();
        // Waits for a queued activity start, since the join makes two requests before starting the
        // next page.
        ReplyServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals("5", server.last("ApplyStart").optString("hiring_id"));
        // The join sends status_code "6" along with the posting's hiring_id.
        assertEquals("6", server.last("ApplyStart").optString("status_code"));
        assertEquals("已申请，请等待雇主确认", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("77", next.getStringExtra("apply_id"));
        // The agreement page finishes after handing off to the application page.
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedJoinShowsTheServerMessageAndStays() throws Exception {
        server.replies.put("ApplyStart", new JSONObject().put("state", false).put("message", "您已申请过该工作"));
        CheckAgreementActivity a = open("5", true);

        a.findViewById(R.id.agreement_join_btn).performClick();
        // A refused join starts no activity, so the wait is on both the recorded request and a
        // toast.
        ReplyServer.waitFor(() -> server.last("ApplyStart") != null && ShadowToast.getTextOfLatestToast() != null);

        assertEquals("您已申请过该工作", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
