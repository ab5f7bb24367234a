/*
 * Walks the settings screen opened from the main page's drawer, and the change-password page, as a
 * logged-in member. setUp resets static state before starting the server and logging in, and
 * tearDown stops the server and resets again, so every test starts from the same member. The first
 * test follows settings into the about and help pages and back to the main page. The second drives
 * the password form through each refusal, makes a change, and then proves it with a fresh login
 * against the server.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        YoyoSteps.login(server, "13800000026");
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void hintToggleAboutAndFeedback() throws Exception {
        YoyoSteps.loadDicts();
        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "设  置");
        AppSettingActivity settings = Harness.openStarted(AppSettingActivity.class);
        settings.findViewById(R.id.set_main_list_map_hint_img).performClick();
        // The default of true means this passes only if the tap actually stored false under
        // main_not_list_hint.
        assertFalse(settings.getSharedPreferences("dialog_show_set_table", Context.MODE_PRIVATE).getBoolean("main_not_list_hint", true));

        settings.findViewById(R.id.set_about_as).performClick();
        ActivityAboutAs about = Harness.openStarted(ActivityAboutAs.class);
        // The expected text is built from the package's own versionName, so the check holds
        // whatever version the build sets.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("当前版本" + version, YoyoSteps.text(about, R.id.version_code));

        settings.findViewById(R.id.set_help_report).performClick();
        ActivityHelp help = Harness.openStarted(ActivityHelp.class);
        ((EditText) help.findViewById(R.id.report_edit)).setText("好");
        help.findViewById(R.id.report_btn).performClick();
        // The one-character report is turned away with a toast asking for input; only the longer
        // text below reaches the confirm dialog.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("请您先输入您的意见和建议！"), 5000);
        ((EditText) help.findViewById(R.id.report_edit)).setText("地图加载慢");
        help.findViewById(R.id.report_btn).performClick();
        YoyoSteps.clickInDialog("确认");
        // The help page finishes after the report is accepted, and only then is the success toast
        // read.
        Harness.idleUntil(help::isFinishing, 5000);
        assertEquals("数据已提交，感谢您对我们的支持和理解！", YoyoSteps.toast());

        settings.findViewById(R.id.close_this_page).performClick();
        // Closing settings must bring the main page up as the next started activity.
        Harness.openStarted(MainActivity.class);
    }

    @Test
    public void changePasswordWithTheSmsCode() throws Exception {
        // started as the settings page (ActivityBuildSetting) starts it
        ActivityChangePassword page = Robolectric.buildActivity(ActivityChangePassword.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityChangePassword.class)).setup().get();
        // The phone field arrives filled from the logged-in account, so no number is typed.
        assertEquals("13800000026", ((EditText) page.findViewById(R.id.edit_phone)).getText().toString());
        page.findViewById(R.id.sure_btn).performClick();
        // Submitting before a code has been requested is refused with a toast.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("请先获取验证码"), 5000);

        page.findViewById(R.id.get_code).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("短信发送成功，请注意查收"), 5000);
        ((EditText) page.findViewById(R.id.edit_code)).setText(server.lastCode("13800000026"));
        page.findViewById(R.id.sure_btn).performClick();
        ((EditText) page.findViewById(R.id.edit_oldpassword)).setText("123456");
        // With a code and an old password but no new one, the form asks for the new password.
        page.findViewById(R.id.sure_btn).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("请输入新密码"), 5000);
        ((EditText) page.findViewById(R.id.edit_oldpassword)).setText("654321");
        ((EditText) page.findViewById(R.id.edit_password1)).setText("abcdef");
        ((EditText) page.findViewById(R.id.edit_password2)).setText("abcdef");
        page.findViewById(R.id.sure_btn).performClick();
        // A wrong old password passes the page's own checks but is refused by the server, whose
        // message follows the toast's prefix.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("密码修改失败:原密码错误"), 5000);

        ((EditText) page.findViewById(R.id.edit_oldpassword)).setText("123456");
        page.findViewById(R.id.sure_btn).performClick();
        // With the correct old password the page finishes; the login below, sent with the MD5 of
        // the new password, confirms the change on the server.
        Harness.idleUntil(page::isFinishing, 5000);
        assertEquals("密码修改成功", YoyoSteps.toast());
        JSONObject login = Harness.call("MemberLogin", new JSONObject().put("account", "13800000026")
                .put("pwd", com.evvinex.yoyolib.lib.help.DataDispose.getStringMD5("abcdef")).put("deviceid", "d"));
        // The server's message is used as the assertion text, so a failed login shows its reason.
        assertTrue(login.optString("message"), login.optBoolean("state"));
    }
}
