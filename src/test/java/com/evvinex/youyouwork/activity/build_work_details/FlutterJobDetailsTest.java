/*
 * Robolectric tests of opening a job posting from the host MainActivity through the
 * HostSteps.TO_APP channel. A successful request needs a prior jumpToYoyoApp carrying login data:
 * that starts LoadingActivity, which then starts BuildMainActivity. After that, ltyYoYoJobDetail
 * starts the details screen for the given job id. Without that login, the same message only
 * produces a toast, and no activity is started.
 */
package com.evvinex.youyouwork.activity.build_work_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evvinex.HostSteps;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.LoadingActivity;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class FlutterJobDetailsTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /** Job 5 from Flutter: after jumpToYoyoApp (login, LoadingActivity → Home), ltyYoYoJobDetail {jobId, type 2} opens the posting. */
    @Test
    public void flutterOpensJobPosting() throws Exception {
        server = Harness.startYoyo();
        int jobId = BuildSteps.postJob(BuildSteps.employer(server, "13900000161", "远航建设"), "架子工", 113, "110100", "110105", 400, 500);
        // The string returned by register is passed on unchanged as loginData in the jump message
        // below.
        String loginData = Harness.register(server, "13800000161", "pw00161");
        MainActivity main = HostSteps.openMain().get();
        HostSteps.send(main, HostSteps.TO_APP, "jumpToYoyoApp", new JSONObject().put("loginData", loginData).toString());
        Harness.openStarted(LoadingActivity.class);
        // LoadingActivity starts Home by itself, so the test waits for that start to be queued
        // before consuming it.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Harness.openStarted(BuildMainActivity.class);

        // The payload JSON is built by string concatenation with the numeric jobId.
        HostSteps.send(main, HostSteps.TO_APP, "ltyYoYoJobDetail", "{\"jobId\":" + jobId + ",\"type\":2}");
        BuildJobDetailsActivity details = Harness.openStarted(BuildJobDetailsActivity.class);
        assertEquals(jobId, details.getIntent().getIntExtra("job_id", 0));
        // Checking the title and company afterwards shows that the details were fetched from the
        // server for this id.
        Harness.idleUntil(() -> details.findViewById(R.id.loading_page).getVisibility() == View.GONE, 5000);
        assertEquals("架子工", ((TextView) details.findViewById(R.id.job_info_title)).getText().toString());
        assertEquals("远航建设", ((TextView) details.findViewById(R.id.company_name)).getText().toString());
    }

    /** Not logged in: the call is refused with a toast and nothing opens. */
    @Test
    public void flutterJobPostingNeedsLogin() throws Exception {
        server = Harness.startYoyo();
        MainActivity main = HostSteps.openMain().get();
        // Clears starts left over from opening MainActivity, so the final null check sees only
        // what this message caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HostSteps.send(main, HostSteps.TO_APP, "ltyYoYoJobDetail", "{\"jobId\":5,\"type\":2}");
        // There is no view state to wait on here, so the test settles for a fixed 100 before
        // checking.
        Harness.settle(100);
        assertEquals("未登录，操作失败！", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the details screen never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
