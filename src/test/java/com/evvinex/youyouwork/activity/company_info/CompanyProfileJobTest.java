/*
 * Follows a visitor from a company's job to the company's profile and back to the job, against a
 * stub Yoyo server. The owner registers a company, fills in its profile, and posts one company job
 * and one personal job. A second member then opens the job through ApplyPageController, taps the
 * company name, and checks the profile and its job list. The test ends by checking that both pages
 * stop locating when they are destroyed.
 */
package com.evvinex.youyouwork.activity.company_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.help.ApplyPageController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyProfileJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void companyProfileFromAJobAndItsRecentJobs() throws Exception {
        JSONObject owner = YoyoSteps.member(server, "13800000201", "老板");
        String token = owner.getString("token");
        // CompanyRegister returns the new company's id in data, which ties the later calls to this
        // company.
        String companyId = Harness.call("CompanyRegister", new JSONObject().put("token", token)
                .put("name", "宏图劳务").put("account", "hongtu").put("license_id", "87654321-0")).getString("data");
        Harness.call("CompanyInfoUpdate", new JSONObject().put("token", token).put("company_id", companyId)
                .put("introduction", "专业劳务分包").put("address", "北京市海淀区"));
        YoyoSteps.postWork(token, "钢筋绑扎", 300); // the owner's personal job is not the company's
        // The company job names its company through company_id; its work_type is an array of
        // codes.
        Harness.call("AddHiringInfo", new JSONObject().put("token", token).put("hiring_info", new JSONObject().put("title", "木工支模")
                .put("pay", "350").put("company_type", "0").put("company_id", companyId).put("work_type", new JSONArray().put("112")))
                .put("contract_info", new JSONObject().put("pay", "350")));
        // From here on the test runs as a different member, a visitor rather than the owner.
        YoyoSteps.login(server, "13800000020");
        YoyoSteps.loadDicts();

        MainActivity main = YoyoSteps.openMainPage();
        // The company's job history is read with the visitor's token; its first entry is the
        // company job.
        JSONArray jobs = Harness.call("CompanyPublishHistory", new JSONObject().put("token", com.evvinex.LTYApplication.userToken)
                .put("company_id", companyId)).getJSONArray("data");
        new ApplyPageController().jumpPage(main, jobs.getJSONObject(0).getString("hiring_id"), "");
        // Waits until jumpPage has started the job page before taking it.
        YoyoSteps.idleUntilStarted();
        JobInfoActivity job = Harness.openStarted(JobInfoActivity.class);
        Harness.idleUntil(() -> YoyoSteps.text(job, R.id.job_info_title).equals("木工支模"), 5000);
        // Tapping the company name opens the company profile.
        job.findViewById(R.id.job_company_name_layout).performClick();

        CompanyInfoActivity company = Harness.openStarted(CompanyInfoActivity.class);
        Harness.idleUntil(() -> YoyoSteps.text(company, R.id.company_info_name).equals("宏图劳务"), 5000);
        assertEquals("专业劳务分包", YoyoSteps.text(company, R.id.company_info_intro_content));
        assertEquals("北京市海淀区", YoyoSteps.text(company, R.id.company_info_location));

        company.findViewById(R.id.company_info_work).performClick();
        RecyclerView list = company.findViewById(R.id.company_info_work_list);
        // Exactly one job: the owner's personal job is not listed.
        Harness.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        // The RecyclerView has no children until it is measured and laid out, so it is given a
        // 480×800 size here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("木工支模", ((android.widget.TextView) row.findViewById(R.id.job_title_tv)).getText().toString());
        row.findViewById(R.id.company_info_Item_layout).performClick();
        YoyoSteps.idleUntilStarted();
        // The row opens the job page with the hiring id in the id extra.
        assertEquals(jobs.getJSONObject(0).getString("hiring_id"), Harness.openStarted(JobInfoActivity.class).getIntent().getStringExtra("id"));

        // closing the two pages before any location fix stops their location clients
        assertTrue(WorkSteps.locating(company, "aMapHelp") && WorkSteps.locating(job, "aMapHelp"));
        // Destroying both pages through Instrumentation runs their onDestroy; the check after it
        // expects aMapHelp to have stopped locating on both.
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnDestroy(company);
        screen.callActivityOnDestroy(job);
        assertFalse(WorkSteps.locating(company, "aMapHelp") || WorkSteps.locating(job, "aMapHelp"));
    }
}
