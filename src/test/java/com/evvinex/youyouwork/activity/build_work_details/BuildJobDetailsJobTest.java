/*
 * Robolectric tests of the job details screen as a worker sees it. setUp starts the server, has an
 * employer post one job, logs the worker in, saves a city and opens Home. Each test then opens
 * that posting from the hot list and waits for loading to finish through loaded. The tests check
 * the displayed fields, saving and unsaving, the contact flow for verified and unverified workers,
 * and the error page for a deleted job. Server-side effects are confirmed with direct calls, using
 * the worker's credentials from me() or the employer's from with(boss).
 */
package com.evvinex.youyouwork.activity.build_work_details;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class BuildJobDetailsJobTest {
    private YoyoServer server;
    /**
     * Kept so tests can query the posting with the employer's credentials through with(boss).
     */
    private JSONObject boss;
    /**
     * The id returned when setUp posts the job; tests compare it with intent extras and server
     * rows.
     */
    private int jobId;
    private BuildMainActivity home;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        boss = BuildSteps.employer(server, "13900000011", "城建一公司");
        jobId = BuildSteps.postJob(boss, "钢筋班组长", 111, "110100", "110105", 400, 600);
        BuildSteps.login(server, "13800000011");
        BuildSteps.savedCity("110100", "北京市");
        home = BuildSteps.openHome();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    private static String text(BuildJobDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 5000 for loading_page to become GONE, then returns the same activity, so field
     * reads follow the data load.
     */
    private static BuildJobDetailsActivity loaded(BuildJobDetailsActivity a) {
        Harness.idleUntil(() -> a.findViewById(R.id.loading_page).getVisibility() == View.GONE, 5000);
        return a;
    }

    /** Job 5: the hot job opens its posting, shown as GetWorkInfoDetails holds it; the view is kept in the browse history. */
    @Test
    public void readJobPosting() throws Exception {
        BuildJobDetailsActivity details = loaded(BuildSteps.openHotJob(home, "钢筋班组长"));
        assertEquals(jobId, details.getIntent().getIntExtra("job_id", 0));
        assertEquals("钢筋班组长", text(details, R.id.job_info_title));
        assertEquals("400-600元", text(details, R.id.salary_rang));
        assertEquals("钢筋工", text(details, R.id.work_type));
        assertEquals("北京市-朝阳区-建设路1号", text(details, R.id.address));
        assertEquals("2年工作经验", text(details, R.id.exp));
        assertEquals("钢筋班组长，按图施工", text(details, R.id.work_content));
        assertEquals("城建一公司", text(details, R.id.company_name));
        // This single open counts as one view, and no contact has been made yet.
        assertEquals("1次浏览", text(details, R.id.browse_count));
        assertEquals("0次联系", text(details, R.id.contact_count));
        assertTrue(shows(details.findViewById(R.id.benefits_linear_lay), "包吃"));
        assertTrue(shows(details.findViewById(R.id.benefits_linear_lay), "包住"));
        JSONArray seen = Harness.call("GetPersonBrowseHistory", BuildSteps.me().put("page", 0)).getJSONArray("data");
        // History rows carry the job id under id, while favourites rows use work_id.
        assertEquals(jobId, seen.getJSONObject(0).getInt("id"));
    }

    /** Job 6: 收藏 saves the job (the star turns to 取消), 取消 removes it again; the server's favourites follow. */
    @Test
    public void saveAndUnsaveJob() throws Exception {
        BuildJobDetailsActivity details = loaded(BuildSteps.openHotJob(home, "钢筋班组长"));
        assertEquals("收藏", text(details, R.id.favrites_tv));
        details.findViewById(R.id.favrites_btn).performClick();
        // The label flips only after the server call returns, so the check waits for 取消 before
        // reading the server.
        Harness.idleUntil(() -> text(details, R.id.favrites_tv).equals("取消"), 5000);
        JSONArray saved = Harness.call("GetFavoritesWorkList", BuildSteps.me().put("page", 0)).getJSONArray("data");
        assertEquals(1, saved.length());
        assertEquals(jobId, saved.getJSONObject(0).getInt("work_id"));

        details.findViewById(R.id.favrites_btn).performClick();
        Harness.idleUntil(() -> text(details, R.id.favrites_tv).equals("收藏"), 5000);
        // Unsaving empties page 0 of the favourites again.
        assertEquals(0, Harness.call("GetFavoritesWorkList", BuildSteps.me().put("page", 0)).getJSONArray("data").length());
    }

    /** Job 7: a verified worker confirms 联系 and the dialer opens with the employer's number; the contact is counted. */
    @Test
    public void callEmployerAboutJob() throws Exception {
        // Must come before opening, otherwise 联系 takes the unverified path.
        BuildSteps.verifiedMe();
        BuildJobDetailsActivity details = loaded(BuildSteps.openHotJob(home, "钢筋班组长"));
        details.findViewById(R.id.contact_btn).performClick();
        // Waits for the latest dialog to be the 联系对方 one, not just for any dialog.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系对方"), 5000);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "您可以免费联系对方！"));
        ask.findViewById(R.id.btn1).performClick();
        // The dial intent is started after the confirm click, so this waits for it before
        // consuming it.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial target is the employer's number from setUp.
        assertEquals("tel:13900000011", dial.getDataString());
        // Read with the employer's credentials; the confirmed contact raises the count to 1.
        JSONObject held = Harness.call("GetWorkInfoDetails", BuildSteps.with(boss).put("id", jobId)).getJSONObject("data");
        assertEquals(1, held.getInt("contact_count"));
    }

    /** Job 7, unverified: 联系 shows the 未认证 dialog whose 去认证 opens the verification screen; nothing is dialled. */
    @Test
    public void unverifiedWorkerIsSentToVerification() throws Exception {
        BuildJobDetailsActivity details = loaded(BuildSteps.openHotJob(home, "钢筋班组长"));
        details.findViewById(R.id.contact_btn).performClick();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未认证"), 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        Harness.openStarted(UserAuthActivity.class);
        // The contact count stays 0, so the unverified path never registers a contact.
        assertEquals(0, Harness.call("GetWorkInfoDetails", BuildSteps.with(boss).put("id", jobId)).getJSONObject("data").getInt("contact_count"));
    }

    /** A job that is gone: the server's message is shown and the page offers to retry. */
    @Test
    public void deletedJobShowsErrorAndRetry() throws Exception {
        // Waits for the hot list to show the posting before deleting it; the row can still be
        // tapped even though the job is gone on the server.
        Harness.idleUntil(() -> shows(home.findViewById(R.id.hot_work_list), "钢筋班组长"), 5000);
        // DeleteRecruitment takes its ids as a JSON array.
        BuildSteps.ok(Harness.call("DeleteRecruitment", BuildSteps.with(boss).put("id", new JSONArray().put(jobId))));
        BuildJobDetailsActivity details = BuildSteps.openHotJob(home, "钢筋班组长");
        // The failed load replaces the page with the retry prompt, and the server's message is
        // shown as a toast.
        Harness.idleUntil(() -> text(details, R.id.data_loading).equals("加载出错，点击屏幕重试！"), 5000);
        assertEquals("该工作不存在或已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, details.findViewById(R.id.load_error).getVisibility());
    }
}
