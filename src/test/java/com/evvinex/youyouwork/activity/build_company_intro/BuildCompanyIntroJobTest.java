/*
 * Drives the company profile screens from start to finish against a YoyoServer started for each
 * test. setUp builds a verified member with a verified company through CompanySteps, opens the
 * shell's fourth tab and its edit icon, and waits until BuildCompanyIntroActivity shows the
 * company name. Each test reads the profile screen, then moves to BuildCompanyIntroEditActivity
 * through openEdit. It checks both what the screens show and the server's own record, read back
 * with GetCompanyDetails. tearDown stops the server and resets the app's static state, so the next
 * test starts as a new process would.
 */
package com.evvinex.youyouwork.activity.build_company_intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_intro_edit.BuildCompanyIntroEditActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 24: viewing and editing the company profile, from 企业中心 → the edit icon. */
@RunWith(RobolectricTestRunner.class)
public class BuildCompanyIntroJobTest {
    private YoyoServer server;
    private BuildCompanyIntroActivity intro;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        CompanyMainActivity main = CompanySteps.verifiedCompany(server, "13800000051", "建国建筑");
        CompanySteps.tab(main, R.id.tab_box4);
        CompanySteps.click(main, R.id.edit_btn);
        intro = Harness.openStarted(BuildCompanyIntroActivity.class);
        // The intro screen fills its views from a server reply after it starts, so its fields are
        // read only once the name has arrived.
        Harness.idleUntil(() -> "建国建筑".equals(CompanySteps.text(intro, R.id.company_name)), 10000);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    /**
     * Opens the edit screen from the intro screen's edit button. It waits until the name field
     * holds the stored name, which shows the screen's data has loaded before any field is typed
     * into.
     */
    private BuildCompanyIntroEditActivity openEdit() {
        CompanySteps.click(intro, R.id.edit_btn);
        BuildCompanyIntroEditActivity edit = Harness.openStarted(BuildCompanyIntroEditActivity.class);
        Harness.idleUntil(() -> "建国建筑".equals(CompanySteps.text(edit, R.id.company_name_edit)), 10000);
        return edit;
    }

    @Test
    public void viewAndEditTheCompanyProfile() throws Exception {
        assertEquals("建国路88号", CompanySteps.text(intro, R.id.address_tv));
        assertEquals("朝阳区", CompanySteps.text(intro, R.id.area_tv));
        assertEquals("张建国", CompanySteps.text(intro, R.id.real_name));
        assertEquals("公司已认证，不可修改", CompanySteps.text(intro, R.id.auth_finish_tv));

        BuildCompanyIntroEditActivity edit = openEdit();
        assertEquals("公司资料编辑", CompanySteps.text(edit, R.id.page_title));
        // Only the name, phone and region change here. The introduction and address keep the
        // values createCompany gave them, and the server checks below confirm they survive the
        // save.
        CompanySteps.type(edit, R.id.company_name_edit, "建国建设集团");
        CompanySteps.type(edit, R.id.company_phone_edit, "13911112222");
        CompanySteps.pickRegion(edit, "上海市", "上海市", "浦东新区");
        CompanySteps.click(edit, R.id.save_btn);
        // The edit screen finishing is the sign that the save succeeded. The intro screen is then
        // expected to show the new name without being reopened.
        Harness.idleUntil(edit::isFinishing, 10000);
        Harness.idleUntil(() -> "建国建设集团".equals(CompanySteps.text(intro, R.id.company_name)), 10000);
        assertEquals("浦东新区", CompanySteps.text(intro, R.id.area_tv));

        // The record is read over the wire with the member's token, for the company chosen when
        // the shell was entered.
        JSONObject co = Harness.call("GetCompanyDetails", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)).getJSONObject("data");
        assertEquals("13911112222", co.getString("contact_phone"));
        // The picked region is stored as ids, the same province and area ids as
        // CompanySteps.PUDONG.
        assertEquals("310000", co.getString("province"));
        assertEquals("310115", co.getString("area"));
        assertEquals("承接土建施工", co.getString("introduction"));
        assertEquals("建国路88号", co.getString("company_address"));
    }

    @Test
    public void aTakenNameIsRefused() throws Exception {
        // A second company is created directly on the server, holding the name the test then tries
        // to take.
        JSONObject other = CompanySteps.auth().put("company_name", "宏达建设").put("account", "hd").put("license_id", "91110105HD99");
        Harness.call("AddCompanyInfo", other);
        BuildCompanyIntroEditActivity edit = openEdit();
        CompanySteps.type(edit, R.id.company_name_edit, "宏达建设");
        CompanySteps.click(edit, R.id.save_btn);
        // A refused save shows the toast, leaves the edit screen open and keeps the old name on
        // the server.
        CompanySteps.toast("操作失败:该单位名称已存在");
        assertFalse(edit.isFinishing());
        assertEquals("建国建筑", Harness.call("GetCompanyDetails", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId))
                .getJSONObject("data").getString("company_name"));
    }
}
