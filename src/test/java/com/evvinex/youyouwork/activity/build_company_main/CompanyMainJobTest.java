/*
 * Tests how a member enters the employer-side shell, CompanyMainActivity, and leaves it for the
 * worker side and back. Each test starts its own YoyoServer and builds its state through
 * CompanySteps with its own phone number, so accounts never collide on the server. tearDown clears
 * the static state the tests assert on, including LTYApplication.chooseCompanyId. Screen changes
 * are checked through Robolectric's queue of started activities and Harness.openStarted.
 */
package com.evvinex.youyouwork.activity.build_company_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Jobs 21 and 36: entering the employer side for a company, and switching to the worker side and back. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMainJobTest {
    private YoyoServer server;

    @Before
    public void setUp() {
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    @Test
    public void enterTheEmployerSideForACompany() throws Exception {
        BuildMainActivity home = CompanySteps.enterHome(server, "13800000001");
        CompanySteps.verifyMember(home);
        CompanySteps.createCompany(home, "建国建筑");
        CompanyMainActivity main = CompanySteps.enterCompany(home, "建国建筑");

        // The member manages only the company just created, so the first entry of the list must be
        // the one whose id entering it chose.
        JSONArray mine = Harness.call("GetUserManageCompanyList", CompanySteps.auth()).getJSONArray("data");
        assertEquals(mine.getJSONObject(0).getString("company_id"), LTYApplication.chooseCompanyId);
        assertEquals("招工人", CompanySteps.text(main, R.id.page_title));
    }

    @Test
    public void theCompanyButtonNeedsAVerifiedMemberAndAChosenCompany() throws Exception {
        BuildMainActivity home = CompanySteps.enterHome(server, "13800000002");
        CompanySteps.click(home, R.id.btn_build_company);
        CompanySteps.dialogWith("该功能需要先进行实名认证");
        // An empty started-activity queue shows that the real-name gate kept the home screen from
        // opening anything.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        CompanySteps.verifyMember(home);
        CompanySteps.createCompany(home, "建国建筑");
        // Pressing 确定 with no row selected only raises a toast and still starts nothing.
        assertTrue(CompanySteps.companyPicker(home).findViewById(R.id.sure_btn).performClick());
        CompanySteps.toast("您还没有选择任何公司");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void switchBetweenTheEmployerAndWorkerShells() throws Exception {
        CompanyMainActivity main = CompanySteps.verifiedCompany(server, "13800000003", "建国建筑");
        // The chosen id is saved before leaving, so the round trip can be checked to come back to
        // the same company.
        String company = LTYApplication.chooseCompanyId;
        CompanySteps.tab(main, R.id.tab_box4);
        // find_work finishes the employer shell, and PersonMainActivity is the screen it starts.
        CompanySteps.click(main, R.id.find_work);
        assertTrue(main.isFinishing());
        PersonMainActivity person = Harness.openStarted(PersonMainActivity.class);

        CompanySteps.tab(person, R.id.tab_box3);
        CompanySteps.click(person, R.id.invite_btn);
        View picker = CompanySteps.dialogWith("切换公司").getWindow().getDecorView();
        CompanySteps.clickText(picker, "建国建筑");
        assertTrue(picker.findViewById(R.id.sure_btn).performClick());
        // Confirming a company in the worker shell's picker finishes that shell and starts
        // CompanyMainActivity again.
        assertTrue(person.isFinishing());
        Harness.openStarted(CompanyMainActivity.class);
        assertEquals(company, LTYApplication.chooseCompanyId);
    }
}
