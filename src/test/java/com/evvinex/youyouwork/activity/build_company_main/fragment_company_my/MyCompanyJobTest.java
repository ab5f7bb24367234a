/*
 * Checks the company centre tab and the VIP and commodity purchase dialogs under Robolectric.
 * setUp only starts the stub server. Each test creates its own company, verified or not, and keeps
 * its main screen in main; openCentre then switches to the centre tab and waits for the company
 * name. The first test reads the card and the free package from the screen and watches a posting
 * reduce the package after a pull to refresh. The second checks that an unverified company is sent
 * to authentication. The third buys without the payment completing and confirms through the server
 * that nothing changed.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_company_my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth.CompanyAuthActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogBuyCommodity;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogBuyVip;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Jobs 32 and 33: the company centre (card, VIP state, entitlements) and buying VIP or commodities (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyJobTest {
    private YoyoServer server;
    /**
     * Set by each test, since the verified or new company is created there and not in setUp.
     */
    private CompanyMainActivity main;

    @Before
    public void setUp() {
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    private void openCentre() {
        CompanySteps.tab(main, R.id.tab_box4);
        Harness.idleUntil(() -> "建国建筑".equals(CompanySteps.text(main, R.id.company_name)), 10000);
        CompanySteps.quiet();
    }

    /**
     * Texts of the entitlement block, each followed by a bar, in the form the tests compare.
     */
    private String extras() {
        return CompanySteps.allText(main.findViewById(R.id.more_vip_promisssion));
    }

    @Test
    public void checkVipStatusAndEntitlements() throws Exception {
        main = CompanySteps.verifiedCompany(server, "13800000111", "建国建筑");
        openCentre();
        assertEquals(View.VISIBLE, main.findViewById(R.id.company_basic_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.please_complete_lay).getVisibility());
        assertEquals("普通会员", CompanySteps.text(main, R.id.vip_last_date));
        assertEquals("联系电话  13800000111", CompanySteps.text(main, R.id.contact_phone));
        assertEquals("法人姓名  张建国", CompanySteps.text(main, R.id.corporation_name));
        assertEquals("法人电话  13900000000", CompanySteps.text(main, R.id.corporation_phone));
        assertEquals("营业执照  91110105MA01", CompanySteps.text(main, R.id.licence_id));
        assertEquals("建国路88号", CompanySteps.text(main, R.id.company_address));
        // no VIP: the buy block; the new company's free counts as a package
        assertEquals(View.VISIBLE, main.findViewById(R.id.buy_vip_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vip_lay).getVisibility());
        // The package lists 3 postings, 5 contact lookups and 1 pin, each shown as its remaining
        // count.
        assertEquals("新企业赠送剩余|有效期截止:  |发布工作|剩余3次|获得联系电话|剩余5次|置顶|剩余1次|", extras());

        // Posting one job spends one free post, but the block only shows 剩余2次 after the fragment
        // is pulled to refresh.
        CompanySteps.postJob("招聘油漆工甲", 121);
        CompanySteps.pull(CompanySteps.page(main, MyCompanyFragment.class).findViewById(R.id.swipe_refresh_view));
        Harness.idleUntil(() -> extras().contains("发布工作|剩余2次|"), 10000);
    }

    @Test
    public void anUnverifiedCompanyIsAskedToCompleteItsData() throws Exception {
        main = CompanySteps.newCompany(server, "13800000112", "建国建筑");
        openCentre();
        assertEquals(View.VISIBLE, main.findViewById(R.id.please_complete_lay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.company_basic_lay).getVisibility());

        // An unverified company gets a dialog instead of the manager screen, and the assertNull
        // proves no activity was started.
        CompanySteps.click(main, R.id.set_manager_lay);
        CompanySteps.dialogWith("该功能需要先认证公司资料方可使用");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        CompanySteps.click(main, R.id.go_auth_btn);
        Harness.openStarted(CompanyAuthActivity.class);
    }

    @Test
    public void buyingVipOrCommoditiesStaysUnpaid() throws Exception {
        main = CompanySteps.verifiedCompany(server, "13800000113", "建国建筑");
        openCentre();
        CompanySteps.click(main, R.id.buy_vip);
        Dialog vip = CompanySteps.dialogOf(YoYoDialogBuyVip.class);
        ViewPager tiers = vip.findViewById(R.id.vip_buy_viewpager);
        Harness.idleUntil(() -> tiers.getAdapter() != null, 10000);
        // The adapter is set once the server answers. Page 1 is built with instantiateItem and is
        // expected to show 1999.00.
        View year = (View) tiers.getAdapter().instantiateItem(tiers, 1);
        assertTrue(CompanySteps.allText(year), CompanySteps.allText(year).contains("1999.00元"));
        assertTrue(year.findViewById(R.id.btn_buy).performClick());
        assertTrue(vip.findViewById(R.id.choose_wechat_lay).performClick());
        assertTrue(vip.findViewById(R.id.sure_btn).performClick());
        // After 300 ms the dialog is still showing, since the payment never completes.
        Harness.settle(300);
        assertTrue(vip.isShowing());
        assertTrue(vip.findViewById(R.id.close_dialog).performClick());

        CompanySteps.click(main, R.id.buy_commodity);
        Dialog shop = CompanySteps.dialogOf(YoYoDialogBuyCommodity.class);
        ViewPager goods = shop.findViewById(R.id.vip_buy_viewpager);
        Harness.idleUntil(() -> goods.getAdapter() != null, 10000);
        // The first commodity page is bought the same way, and that dialog stays open too.
        View first = (View) goods.getAdapter().instantiateItem(goods, 0);
        assertTrue(first.findViewById(R.id.btn_buy).performClick());
        assertTrue(shop.findViewById(R.id.choose_apay_lay).performClick());
        assertTrue(shop.findViewById(R.id.sure_btn).performClick());
        Harness.settle(300);
        assertTrue(shop.isShowing());

        // The server confirms the company still has company_vip 0 and its 3 free postings.
        JSONObject info = Harness.call("GetCompanyVipPermisssion", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)).getJSONObject("data");
        assertEquals(0, info.getJSONObject("company_info").getInt("company_vip"));
        assertEquals(3, info.getJSONArray("promisssion_list").getJSONObject(0).getInt("free_send_work"));
    }
}
