/*
 * Drives the invoice request flow end to end under Robolectric, against a stub server seeded with
 * two paid orders of the first company created. setUp seeds the orders before any company exists.
 * The test then creates and verifies a company, opens the centre tab and the invoice screen,
 * selects every order, checks the summed amount, and submits first without and then with an e-mail
 * address. A direct server call and a second visit to the screen then confirm that the invoiced
 * orders are no longer offered. tearDown stops the server and resets the shared step state so each
 * test starts fresh.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/**
 * Job 35: requesting an invoice (企业中心 → 开发票). Payments never complete (the payment stand-ins answer
 * unpaid), so the company's paid orders are given as the server's own data.
 */
@RunWith(RobolectricTestRunner.class)
public class KaiFaPiaoJobTest {
    private YoyoServer server;

    /**
     * Builds one paid order for company 20001. The id is also appended to the order number and
     * used as the single day digit of pay_dt, so it only forms a well-shaped timestamp for ids 1
     * to 9.
     */
    private static JSONObject paidOrder(int id, String title, int type, String money) throws Exception {
        return new JSONObject().put("id", id).put("company_id", "20001").put("paid", true).put("order_no", "YY2024050" + id)
                .put("title", title).put("type", type).put("money", money).put("pay_dt", "2024-05-0" + id + " 10:00:00");
    }

    @Before
    public void setUp() throws Exception {
        // two paid orders of company 20001, the first company created below
        server = YoyoSteps.startYoyoWith(new JSONObject().put("orders", new JSONArray()
                .put(paidOrder(1, "铜牌VIP会员", 2, "199")).put(paidOrder(2, "职位置顶", 9, "20"))));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    /**
     * The wait comes before Harness.openStarted, so the activity started by the set_invoice click
     * is already recorded when it is looked up; it gives up after 10000 ms.
     */
    private static BuildKaiFaPiaoActivity openInvoice(CompanyMainActivity main) {
        CompanySteps.click(main, R.id.set_invoice);
        Harness.idleUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        BuildKaiFaPiaoActivity invoice = Harness.openStarted(BuildKaiFaPiaoActivity.class);
        CompanySteps.quiet();
        return invoice;
    }

    @Test
    public void paidOrdersAreInvoicedAndNoLongerOffered() throws Exception {
        CompanyMainActivity main = CompanySteps.verifiedCompany(server, "13800000131", "建国建筑");
        assertEquals("20001", LTYApplication.chooseCompanyId);
        CompanySteps.tab(main, R.id.tab_box4);
        BuildKaiFaPiaoActivity invoice = openInvoice(main);
        ListView list = invoice.findViewById(R.id.invoice_list);
        // The adapter is filled from the server, so the test waits until both seeded orders are
        // listed.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 2, 10000);

        CompanySteps.click(invoice, R.id.choose_more);
        CompanySteps.click(invoice, R.id.choose_all_btn);
        CompanySteps.click(invoice, R.id.next_btn);
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.invoice_info_page).getVisibility());
        // 219 is the sum of the two seeded amounts, 199 plus 20, which shows that choose_all_btn
        // selected both rows.
        assertEquals("219", CompanySteps.text(invoice, R.id.money_tv));
        assertEquals("建国建筑", CompanySteps.text(invoice, R.id.company_name));
        // The first submit has no e-mail address and must be refused with a toast; only the
        // second, after one is typed, succeeds and finishes the screen.
        CompanySteps.click(invoice, R.id.btn_invoice);
        CompanySteps.toast("请输入电子邮件地址");
        CompanySteps.type(invoice, R.id.email_address, "cw@jianguo.cn");
        CompanySteps.click(invoice, R.id.btn_invoice);
        CompanySteps.toast("申请成功，请耐心等待。");
        assertTrue(invoice.isFinishing());
        // Asked directly, the server now returns an empty invoiceable list for company 20001.
        assertEquals(0, Harness.call("GetCompanyInvoiceList", CompanySteps.auth().put("company_id", "20001")).getJSONArray("data").length());

        // the invoiced orders are gone: nothing left to pick
        BuildKaiFaPiaoActivity again = openInvoice(main);
        assertEquals(0, ((ListView) again.findViewById(R.id.invoice_list)).getAdapter().getCount());
        // With nothing listed, next_btn is refused with a toast instead of moving on to the info
        // page.
        CompanySteps.click(again, R.id.next_btn);
        CompanySteps.toast("请先选择需要开发票的记录");
    }
}
