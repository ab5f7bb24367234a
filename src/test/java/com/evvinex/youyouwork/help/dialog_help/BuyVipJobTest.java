/*
 * Walks the VIP purchase dialog of the company main page up to the payment request, against a stub
 * server that refuses the order. setUp logs in, registers a company and uploads one picture. It
 * certifies the company and sets it as LTYApplication.chooseCompanyId, which the company main page
 * works on. The test opens the fourth tab, the buy dialog and its first tier. It checks that both
 * the agreement and a payment method are required. After the refusal, the dialog must remain and
 * the company must still have no VIP.
 */
package com.evvinex.youyouwork.help.dialog_help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class BuyVipJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        YoyoSteps.login(server, "13800000034");
        YoyoSteps.loadDicts();
        String me = LTYApplication.userToken;
        // my certified company, chosen as the company main page's company
        String companyId = Harness.call("CompanyRegister", new JSONObject().put("token", me).put("name", "顺达建筑")
                .put("account", "shunda").put("license_id", "12345678-5")).getString("data");
        // One uploaded picture serves as both the licence picture and the ID-card picture.
        String pic = YoyoSteps.uploadPicture(me);
        JSONObject auth = Harness.call("AuthCompanyInfo", new JSONObject().put("token", me).put("company_id", companyId)
                .put("licence_id", "12345678-5").put("corporation_name", "张三").put("corporation_idcard", "11010519491231002X")
                .put("corporation_phone", "13800000034").put("licence_pic", new JSONArray().put(pic)).put("corporation_idcard_pic", new JSONArray().put(pic)));
        // setUp fails with the server's message if certification is refused, since the test needs
        // a certified company.
        assertTrue(auth.optString("message"), auth.optBoolean("state"));
        LTYApplication.chooseCompanyId = companyId;
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    /**
     * Finds a showing YoYoDialogBuyVip among all dialogs shown so far, or returns null while none
     * is up.
     */
    private static Dialog buyDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof YoYoDialogBuyVip && d.isShowing()) return d;
        return null;
    }

    @Test
    public void buyingAVipIsRefusedAndNothingIsPaid() throws Exception {
        CompanyMainActivity company = Robolectric.buildActivity(CompanyMainActivity.class).setup().get();
        company.findViewById(R.id.tab_box4).performClick();
        // The tab's content is built after the click, so the test waits until the buy button
        // exists.
        Harness.idleUntil(() -> company.findViewById(R.id.buy_vip) != null, 5000);
        company.findViewById(R.id.buy_vip).performClick();
        // Waits until the dialog shows and its tier pager has an adapter, so the tiers have
        // loaded.
        Harness.idleUntil(() -> buyDialog() != null && ((ViewPager) buyDialog().findViewById(R.id.vip_buy_viewpager)).getAdapter() != null, 5000);
        Dialog buy = buyDialog();
        ViewPager tiers = buy.findViewById(R.id.vip_buy_viewpager);
        // Child 0 of the pager is the first tier page, '月度VIP'.
        View first = tiers.getChildAt(0);
        assertTrue(YoyoSteps.shows(first, "月度VIP"));

        // the agreement must be accepted before buying
        first.findViewById(R.id.agreement_lay).performClick();
        // After one tap on the agreement row, buying is refused with a toast. After a second tap,
        // buying goes on to the payment choice.
        first.findViewById(R.id.btn_buy).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("请先阅读并同意用户协议！"), 5000);
        first.findViewById(R.id.agreement_lay).performClick();
        first.findViewById(R.id.btn_buy).performClick();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.choose_pay_type).getVisibility());

        // Confirming without a payment method is refused with a toast.
        buy.findViewById(R.id.sure_btn).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("先选择一个支付方式"), 5000);
        buy.findViewById(R.id.choose_apay_lay).performClick();
        buy.findViewById(R.id.sure_btn).performClick();
        // Gives the refused order's reply 500 ms to arrive before checking.
        Harness.settle(500);
        // the server refuses the order (payments answer unpaid): no Alipay payment starts, the dialog stays, no VIP
        assertTrue(buy.isShowing());
        // Reads the chosen company's VIP permissions from the server; company_vip must still be 0.
        JSONObject perms = Harness.call("GetCompanyVipPermisssion", new JSONObject().put("token", LTYApplication.userToken)
                .put("company_id", LTYApplication.chooseCompanyId)).getJSONObject("data");
        assertEquals(0, perms.getJSONObject("company_info").getInt("company_vip"));
    }
}
