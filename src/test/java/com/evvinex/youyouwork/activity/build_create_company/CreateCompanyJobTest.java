/*
 * Robolectric tests for registering a company from the company picker. `setUp` starts the stub
 * server, enters the home screen as a signed-in user and verifies that user as a member. The first
 * test saves a company through `CompanySteps.createCompany` and reads its stored fields back from
 * the server. The second test taps save again and again while filling the form step by step,
 * checking that each missing field is refused in turn and that a duplicate name is rejected.
 */
package com.evvinex.youyouwork.activity.build_create_company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 22: registering a new company from the company picker. */
@RunWith(RobolectricTestRunner.class)
public class CreateCompanyJobTest {
    private YoyoServer server;
    private BuildMainActivity home;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        // The member must be verified before the picker's create path is used.
        home = CompanySteps.enterHome(server, "13800000011");
        CompanySteps.verifyMember(home);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    @Test
    public void registerANewCompany() throws Exception {
        CompanySteps.createCompany(home, "建国建筑");
        CompanySteps.toast("创建成功");

        // The user manages only the newly created company, so it is entry 0 and its `company_id`
        // is used for the details call.
        JSONObject mine = Harness.call("GetUserManageCompanyList", CompanySteps.auth()).getJSONArray("data").getJSONObject(0);
        JSONObject co = Harness.call("GetCompanyDetails", CompanySteps.auth().put("company_id", mine.getString("company_id"))).getJSONObject("data");
        assertEquals("建国建筑", co.getString("company_name"));
        // The address, area and licence are values filled in by `createCompany`; only the name is
        // passed in here.
        assertEquals("建国路88号", co.getString("company_address"));
        assertEquals("110105", co.getString("area"));
        assertEquals("91110105MA01", co.getString("licence_id"));
        // The avatar is stored as an uploaded file URL on the stub's file host, with a generated
        // name ending in .png.
        assertTrue(co.getString("avatar"), co.getString("avatar").matches("http://files\\.example/upload/.+\\.png"));
        // A freshly created company starts with `auth_state` 0.
        assertEquals(0, co.getInt("auth_state"));
    }

    @Test
    public void missingFieldsAndATakenNameAreRefused() throws Exception {
        // A company with this name is created first, so the second registration below fails only
        // on the duplicate name.
        CompanySteps.createCompany(home, "建国建筑");
        assertTrue(CompanySteps.companyPicker(home).findViewById(R.id.add_company).performClick());
        CreateCompanyActivity create = Harness.openStarted(CreateCompanyActivity.class);
        // Each save refuses on the first missing field in form order: name, then avatar, then
        // region.
        CompanySteps.click(create, R.id.save_btn);
        CompanySteps.toast("请输入公司名称");
        CompanySteps.type(create, R.id.company_name_edit, "建国建筑");
        CompanySteps.type(create, R.id.company_account_edit, "jg2");
        CompanySteps.click(create, R.id.save_btn);
        CompanySteps.toast("请上传头像");
        CompanySteps.click(create, R.id.company_avatar);
        // Picking and cropping the image are answered in that order; the upload finishes before
        // the form continues.
        CompanySteps.answerPick(create);
        CompanySteps.answerCrop(create);
        CompanySteps.toast("上传完成！");
        CompanySteps.type(create, R.id.company_intro_edit, "装修");
        CompanySteps.type(create, R.id.address_tv, "人民路1号");
        CompanySteps.click(create, R.id.save_btn);
        CompanySteps.toast("请选择所在省/市/区县");
        CompanySteps.pickRegion(create, "广东省", "深圳市", "南山区");
        CompanySteps.type(create, R.id.license_id_edit, "91440300MA02");
        CompanySteps.click(create, R.id.save_btn);
        // Every field is now valid, so the refusal comes from the server's duplicate-name check.
        CompanySteps.toast("失败！该单位名称已存在");
        // The form stays open after the refusal, and the server still lists only the first
        // company.
        assertFalse(create.isFinishing());
        assertEquals(1, Harness.call("GetUserManageCompanyList", CompanySteps.auth()).getJSONArray("data").length());
    }
}
