/*
 * Robolectric tests of verifying a company through its auth form. setUp starts the server, enters
 * the home page, verifies the member, then creates and enters a company. company() reads that
 * company back from the server by LTYApplication.chooseCompanyId. One test runs the whole
 * verification through CompanySteps; the other walks the form's refusals and ends with a failed
 * server-side check.
 */
package com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.yoyo.YoyoServer;

/** Job 23: verifying the company, from the company gate on 发布. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decode as on a phone: a pick without a file gives no picture
public class CompanyAuthJobTest {
    private YoyoServer server;
    private CompanyMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        BuildMainActivity home = CompanySteps.enterHome(server, "13800000021");
        CompanySteps.verifyMember(home);
        CompanySteps.createCompany(home, "建国建筑");
        main = CompanySteps.enterCompany(home, "建国建筑");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    private JSONObject company() throws Exception {
        // Asks the server directly, using the company id LTYApplication holds for the entered
        // company.
        return Harness.call("GetCompanyDetails", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)).getJSONObject("data");
    }

    @Test
    public void verifyTheCompany() throws Exception {
        CompanySteps.verifyCompany(main);

        JSONObject co = company();
        // auth_state 2 follows a successful verification; the refusal test expects 3.
        assertEquals(2, co.getInt("auth_state"));
        assertEquals("张建国", co.getString("corporation_name"));
        assertEquals(CompanySteps.ID_NO, co.getString("corporation_idcard"));
        assertEquals("13900000000", co.getString("corporation_phone"));
        // Picture fields are JSON arrays stored as strings: two ID-card photos and one licence
        // photo.
        assertEquals(2, new org.json.JSONArray(co.getString("corporation_idcard_pic")).length());
        assertEquals(1, new org.json.JSONArray(co.getString("licence_pic")).length());
    }

    @Test
    public void incompleteOrWrongDataIsRefused() throws Exception {
        CompanySteps.click(main, R.id.tab_mid);
        // The middle tab shows a 未认证 dialog for an unverified company, and its 去认证 button opens
        // the form.
        CompanySteps.clickText(CompanySteps.dialogWith("未认证").getWindow().getDecorView(), "去认证");
        CompanyAuthActivity auth = Harness.openStarted(CompanyAuthActivity.class);
        CompanySteps.type(auth, R.id.realname_tv, "张建国");
        CompanySteps.type(auth, R.id.idcard_no_tv, "110105194912310021");
        CompanySteps.type(auth, R.id.phone, "1390000000");
        CompanySteps.type(auth, R.id.licence_id, "91110105MA01");
        CompanySteps.click(auth, R.id.add_btn);
        // A ten-digit phone number is refused before any photo check.
        CompanySteps.toast("请输入11位手机号");
        CompanySteps.type(auth, R.id.phone, "13900000000");
        CompanySteps.click(auth, R.id.add_btn);
        // With a valid phone, missing photos are the next refusal.
        CompanySteps.toast("请先将照片上传完成");
        int shown = auth.findViewById(R.id.upload_btn1).getVisibility();
        // A pick with no file path yields an empty result and leaves the upload button as it was,
        // with the reupload button still hidden.
        assertEquals("[]", BuildSteps.pickPhotoWithoutPath(auth, auth.findViewById(R.id.upload_btn1)).toString());
        assertEquals(shown, auth.findViewById(R.id.upload_btn1).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.reupload_btn1).getVisibility());
        // The three photo slots as pairs of upload and reupload buttons; an answered pick shows
        // the slot's reupload button.
        int[][] slots = {{R.id.upload_btn1, R.id.reupload_btn1}, {R.id.upload_btn2, R.id.reupload_btn2},
                {R.id.licence_id_img_btn, R.id.reupload_licence_id_img}};
        for (int[] s : slots) {
            CompanySteps.click(auth, s[0]);
            CompanySteps.answerPick(auth);
            Harness.idleUntil(() -> auth.findViewById(s[1]).getVisibility() == View.VISIBLE, 10000);
        }
        // 18 characters, but the check digit is wrong: the server refuses and marks the company failed
        CompanySteps.click(auth, R.id.add_btn);
        // All local checks pass, so the request reaches the server, which refuses it.
        CompanySteps.toast("失败：认证信息有误，请核对法人信息、营业执照号和照片");
        assertFalse(auth.isFinishing());
        // The refusal is recorded on the server as auth_state 3, while the form stays open.
        assertEquals(3, company().getInt("auth_state"));

        CompanySteps.click(main, R.id.tab_mid);
        // Back on the company page, the middle tab now reports an abnormal state instead of 未认证.
        CompanySteps.dialogWith("您公司当前的状态异常");
    }
}
