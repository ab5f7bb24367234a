/*
 * Drives the login page end to end under Robolectric against the stub Yoyo server that Harness
 * starts. Each test reaches LoginActivity from the logged-out main page, then taps through
 * registration, login or password recovery. It checks the UI (toasts, started activities,
 * visibility) and also the server, by calling MemberLogin directly. YoyoSteps keeps static state,
 * so setUp and tearDown both reset it around a fresh server. SMS codes are read back with the
 * server's lastCode instead of arriving by text message.
 */
package com.evvinex.youyouwork.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.ActivityFindPassword;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.enroll_set_password.SetPWDActivity;
import com.evvinex.youyouwork.activity.enroll_verify_phone.EnrollVerifyActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.yoyolib.lib.help.DataDispose;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class NativeLoginJobTest {
    /**
     * Started in setUp and stopped in tearDown for every test; lastCode returns the SMS code it
     * issued to a phone.
     */
    private YoyoServer server;

    @Before
    public void setUp() {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset again after stopping, so this test's login and static state do not carry into the
        // next test.
        YoyoSteps.reset();
    }

    /** The login page as the logged-out main page opens it from the drawer's user row. */
    private LoginActivity openLogin() {
        MainActivity main = YoyoSteps.openMainPage();
        // The drawer's user row leads to the login page only while logged out, so asserting the
        // label first makes a leftover login fail here rather than later.
        assertEquals("未登录，点击登录", YoyoSteps.text(main, R.id.main_drawer_name));
        main.findViewById(R.id.main_drawer_user).performClick();
        // openStarted takes the activity the click started and brings it up, so the click must
        // come before it.
        return Harness.openStarted(LoginActivity.class);
    }

    /**
     * Sends MemberLogin straight to the server, hashing the password with the app's own MD5
     * helper, so a test can check what the server accepts apart from the UI; callers read its
     * state or message field.
     */
    private static JSONObject login(String phone, String pwd) throws Exception {
        return Harness.call("MemberLogin", new JSONObject().put("account", phone).put("pwd", DataDispose.getStringMD5(pwd)).put("deviceid", "d"));
    }

    @Test
    public void registerWithTheSmsCodeAndBeLoggedIn() throws Exception {
        openLogin().findViewById(R.id.btn_reg).performClick();
        EnrollVerifyActivity enroll = Harness.openStarted(EnrollVerifyActivity.class);
        // The enroll page opens with its agreement hint showing, and the test agrees before typing
        // the phone.
        assertEquals(View.VISIBLE, enroll.findViewById(R.id.rrv_dialog_hint_layout).getVisibility());
        enroll.findViewById(R.id.rrv_dialog_hint_agree).performClick();
        ((EditText) enroll.findViewById(R.id.rrv_input_phone_et)).setText("13800000028");
        enroll.findViewById(R.id.rrv_next_btn).performClick();
        // The code boxes appear only after the send-code request is answered, so waiting for them
        // also ensures lastCode can find the code.
        Harness.idleUntil(() -> enroll.findViewById(R.id.rrv_input_ver_code_layout).getVisibility() == View.VISIBLE, 5000);
        String code = server.lastCode("13800000028");
        int[] boxes = {R.id.rrv_input_code01, R.id.rrv_input_code02, R.id.rrv_input_code03, R.id.rrv_input_code04};
        // Puts one character of the code into each box in turn; for example, code 4821 puts 4, 8,
        // 2 and 1 into boxes 01 to 04. A code shorter than four characters makes substring throw.
        for (int i = 0; i < 4; i++) ((EditText) enroll.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        // No button is pressed here: the wait relies on the filled boxes moving the flow on by
        // themselves.
        YoyoSteps.idleUntilStarted();

        SetPWDActivity setPwd = Harness.openStarted(SetPWDActivity.class);
        ((EditText) setPwd.findViewById(R.id.s_pwd_input_pwd)).setText("abc123");
        ((EditText) setPwd.findViewById(R.id.s_pwd_input_pwd_again)).setText("abc123");
        ((EditText) setPwd.findViewById(R.id.s_pwd_input_ref_code)).setText("NOSUCH");
        setPwd.findViewById(R.id.s_pwd_ok_btn).performClick();
        // An unknown referral code is refused with a toast and the page stays open, so the same
        // page is reused with the field cleared.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("推荐码不存在"), 5000);
        ((EditText) setPwd.findViewById(R.id.s_pwd_input_ref_code)).setText("");
        setPwd.findViewById(R.id.s_pwd_ok_btn).performClick();
        YoyoSteps.idleUntilStarted();
        Harness.openStarted(BuildMainActivity.class);
        assertEquals("13800000028", LTYApplication.userData.getUser_phone());
        // The token held in memory must equal the one stored under Token in the User_Login_Info
        // preferences.
        assertEquals(LTYApplication.userToken, enroll.getSharedPreferences("User_Login_Info", Context.MODE_PRIVATE).getString("Token", ""));
        // Confirms on the server that the password chosen during registration now logs in.
        assertTrue(login("13800000028", "abc123").optBoolean("state"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAKnownPhoneCannotRegister() throws Exception {
        // Registers the phone on the server directly, without the UI, sending the MD5 of the
        // password just as login() does.
        Harness.register(server, "13800000029", DataDispose.getStringMD5("abc123"));
        LoginActivity page = openLogin();
        ((EditText) page.findViewById(R.id.edit_phone_edv)).setText("13800000029");
        ((EditText) page.findViewById(R.id.edit_password_edv)).setText("wrong1");
        // Fetches the server's own refusal message first, so the toast check does not hard-code
        // its wording.
        String refused = login("13800000029", "wrong1").optString("message");
        page.findViewById(R.id.btn_login).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals(refused), 5000);
        // A refused login must leave the app with no token.
        assertEquals("", LTYApplication.userToken);

        ((EditText) page.findViewById(R.id.edit_password_edv)).setText("abc123");
        page.findViewById(R.id.btn_login).performClick();
        YoyoSteps.idleUntilStarted();
        Harness.openStarted(BuildMainActivity.class);
        assertEquals("登录成功", YoyoSteps.toast());
        // A successful login records the phone under Login_history_account.
        assertEquals("13800000029", page.getSharedPreferences("Login_history_account", Context.MODE_PRIVATE).getString("Login_history_account", ""));

        // The same login page is reused to try registering the phone that is already known.
        page.findViewById(R.id.btn_reg).performClick();
        EnrollVerifyActivity enroll = Harness.openStarted(EnrollVerifyActivity.class);
        enroll.findViewById(R.id.rrv_dialog_hint_agree).performClick();
        ((EditText) enroll.findViewById(R.id.rrv_input_phone_et)).setText("13800000029");
        enroll.findViewById(R.id.rrv_next_btn).performClick();
        YoyoSteps.idleUntilDialog("该手机号码已在");
        // The server refuses the known phone with a dialog, so the code entry never appears.
        assertEquals(View.GONE, enroll.findViewById(R.id.rrv_input_ver_code_layout).getVisibility());
    }

    @Test
    public void resetTheForgottenPassword() throws Exception {
        Harness.register(server, "13800000030", DataDispose.getStringMD5("abc123"));
        openLogin().findViewById(R.id.find_back_password).performClick();
        ActivityFindPassword find = Harness.openStarted(ActivityFindPassword.class);
        ((EditText) find.findViewById(R.id.edit_phone)).setText("13800000030");
        // get_code requests the SMS; waiting for the success toast also ensures lastCode can read
        // the code.
        find.findViewById(R.id.get_code).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("短信发送成功，请注意查收"), 5000);
        ((EditText) find.findViewById(R.id.edit_code)).setText(server.lastCode("13800000030"));
        // The same sure_btn first checks the code; once the password fields show, it submits the
        // new password.
        find.findViewById(R.id.sure_btn).performClick();
        Harness.idleUntil(() -> find.findViewById(R.id.edit_password_lay1).getVisibility() == View.VISIBLE, 5000);
        ((EditText) find.findViewById(R.id.edit_password1)).setText("newpw1");
        ((EditText) find.findViewById(R.id.edit_password2)).setText("newpw2");
        find.findViewById(R.id.sure_btn).performClick();
        // Mismatched new passwords are refused with a toast and the page stays open for a retry.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("两次输入的新密码不一致"), 5000);
        ((EditText) find.findViewById(R.id.edit_password2)).setText("newpw1");
        find.findViewById(R.id.sure_btn).performClick();
        // The page finishes itself once the new password is accepted.
        Harness.idleUntil(find::isFinishing, 5000);
        assertEquals("密码修改成功", YoyoSteps.toast());
        assertTrue(login("13800000030", "newpw1").optBoolean("state"));
    }
}
