/*
 * Checks the settings screen a company member opens from the company page's fourth tab. The test
 * creates the company and finds the settings button hidden until that tab is chosen. It then
 * checks which entries are shown and flips the list/map hint. Opening settings a second time and
 * tapping the hint again proves the stored choice is read back, because the value then becomes
 * true.
 */
package com.evvinex.youyouwork.activity.build_app_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.ActivityAboutAs;
import com.evvinex.youyouwork.activity.ActivityHelp;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 20: the settings screen, from Company → 企业中心 → 设置. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBuildSettingJobTest {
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
    public void adjustTheAppSettings() throws Exception {
        CompanyMainActivity main = CompanySteps.newCompany(server, "13800000041", "建国建筑");
        // The button is hidden on the first tab, and choosing tab_box4 brings it up.
        assertEquals(View.GONE, main.findViewById(R.id.setting_btn).getVisibility());
        CompanySteps.tab(main, R.id.tab_box4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_btn).getVisibility());
        CompanySteps.click(main, R.id.setting_btn);
        ActivityBuildSetting setting = Harness.openStarted(ActivityBuildSetting.class);

        // logged in: help is offered; logout, share, password and clear cache stay hidden in this build
        assertEquals(View.VISIBLE, setting.findViewById(R.id.set_help_report).getVisibility());
        for (int id : new int[]{R.id.set_login_out, R.id.set_share_app, R.id.set_account_password, R.id.clear_cache}) {
            assertEquals(View.GONE, setting.findViewById(id).getVisibility());
        }

        CompanySteps.click(setting, R.id.set_main_list_map_hint_img);
        // The default of true means this passes only if the tap stored false.
        assertFalse(setting.getSharedPreferences("dialog_show_set_table", Context.MODE_PRIVATE).getBoolean("main_not_list_hint", true));

        CompanySteps.click(setting, R.id.set_about_as);
        // About and help open as started activities while settings stays open underneath and takes
        // the next click.
        Harness.openStarted(ActivityAboutAs.class);
        CompanySteps.click(setting, R.id.set_help_report);
        Harness.openStarted(ActivityHelp.class);
        CompanySteps.click(setting, R.id.close_this_page);
        // close_this_page finishes the settings screen.
        assertTrue(setting.isFinishing());

        // the choice is kept: the next settings screen starts from it
        CompanySteps.click(main, R.id.setting_btn);
        ActivityBuildSetting again = Harness.openStarted(ActivityBuildSetting.class);
        CompanySteps.click(again, R.id.set_main_list_map_hint_img);
        // The default is false here, so passing means the second tap stored true, toggling from
        // the saved false.
        assertTrue(again.getSharedPreferences("dialog_show_set_table", Context.MODE_PRIVATE).getBoolean("main_not_list_hint", false));
    }
}
