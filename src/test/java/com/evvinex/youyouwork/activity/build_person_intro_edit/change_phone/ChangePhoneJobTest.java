/*
 * Tests the three-stage change-phone screen, whose stages are told apart by the title: verify the
 * current number with a code, enter a new number, then verify the new number. setUp logs in as OLD
 * and opens the page from the profile edit screen. Codes come from the stub server's lastCode
 * record, so the tests type the code that was actually issued. The first test checks the client's
 * user data, the server record, and that only the new number can log in. The second walks through
 * the rejection at each stage.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.change_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneJobTest {
    private static final String OLD = "13800000151";
    private static final String NEW = "13800000159";
    private YoyoServer server;
    private ChangePhoneActivity page;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, OLD);
        BuildSteps.profile();
        BuildSteps.savedCity("110100", "北京市");
        PersonIntroEditActivity edit = BuildSteps.openEdit(BuildSteps.openIntro(BuildSteps.openHome()));
        edit.findViewById(R.id.change_phone).performClick();
        page = Harness.openStarted(ChangePhoneActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /**
     * Current stage's title; the tests read the stage from it throughout.
     */
    private String title() {
        return ((TextView) page.findViewById(R.id.page_title)).getText().toString();
    }

    /** Sends a code to the phone with the hint button and waits until the page has its code id. */
    private String sendCode(int hint, String phone) {
        // The wait below ends only when the toast has shown and the server records a code for this
        // phone that differs from the one held before the tap, i.e. a newly issued code.
        String before = server.lastCode(phone);
        page.findViewById(hint).performClick();
        Harness.idleUntil(() -> "已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()) && server.lastCode(phone) != null
                && !server.lastCode(phone).equals(before), 5000);
        return server.lastCode(phone);
    }

    private void typeCode(int[] boxes, String code) {
        // Puts one character in each of the four boxes: code "1234" goes in as "1", "2", "3", "4".
        // The code needs at least four characters, or substring throws.
        for (int i = 0; i < 4; i++) ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
    }

    private static final int[] OLD_BOXES = {R.id.var_code_11, R.id.var_code_12, R.id.var_code_13, R.id.var_code_14};
    private static final int[] NEW_BOXES = {R.id.var_code_21, R.id.var_code_22, R.id.var_code_23, R.id.var_code_24};

    /** Job 17: code to the old phone, a new 11-digit number, code to the new phone → ChangeUserPhone; the new phone logs in. */
    @Test
    public void changeLoginPhone() throws Exception {
        assertEquals("验证现有手机号", title());
        // No next tap follows the old code: filling the boxes alone moves the page to the
        // new-number stage, which the wait on the title confirms.
        typeCode(OLD_BOXES, sendCode(R.id.send_code_hint1, OLD));
        Harness.idleUntil(() -> title().equals("输入新手机"), 5000);
        ((EditText) page.findViewById(R.id.edit_new_phone)).setText(NEW);
        page.findViewById(R.id.next_btn).performClick();
        Harness.settle(50);
        assertEquals("验证新手机", title());
        typeCode(NEW_BOXES, sendCode(R.id.send_code_hint2, NEW));
        Harness.idleUntil(() -> "手机号修改成功，以后请用新手机号登录！".equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertTrue(page.isFinishing());
        assertEquals(NEW, LTYApplication.userData.getUser_phone());
        assertEquals(NEW, LTYApplication.userData.getUser_account());
        JSONObject held = Harness.call("GetPersonDetails", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONObject("data");
        assertEquals(NEW, held.getString("phone"));
        // Both logins use the same password, built from OLD, so only the account differs: the new
        // number must succeed and the old one must fail.
        assertTrue(Harness.call("MemberLogin", new JSONObject().put("account", NEW).put("pwd", "pw" + OLD.substring(5)).put("deviceid", "d")).getBoolean("state"));
        assertFalse(Harness.call("MemberLogin", new JSONObject().put("account", OLD).put("pwd", "pw" + OLD.substring(5)).put("deviceid", "d")).getBoolean("state"));
    }

    /** The steps' rules: no code sent yet, a wrong code (refused by the server), a number that is not 11 digits. */
    @Test
    public void stepsRefuseBadInput() throws Exception {
        page.findViewById(R.id.next_btn).performClick();
        Harness.settle(50);
        assertEquals("请先发送验证码!", ShadowToast.getTextOfLatestToast());
        String code = sendCode(R.id.send_code_hint1, OLD);
        // Chooses a code that surely differs from the real one: if the issued code is 0000 it
        // types 1111, otherwise 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        typeCode(OLD_BOXES, wrong);
        Harness.idleUntil(() -> "失败验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("验证现有手机号", title());

        typeCode(OLD_BOXES, code);
        Harness.idleUntil(() -> title().equals("输入新手机"), 5000);
        ((EditText) page.findViewById(R.id.edit_new_phone)).setText("1380000015");
        page.findViewById(R.id.next_btn).performClick();
        Harness.settle(50);
        assertEquals("请输入11位有效手机号!", ShadowToast.getTextOfLatestToast());
        assertEquals("输入新手机", title());
        assertEquals(OLD, Harness.call("GetPersonDetails", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONObject("data").getString("phone"));
    }
}
