/*
 * Tests the worker search a company without VIP sees, and the VIP offer that contacting a worker
 * brings up, under Robolectric. setUp registers four workers with different genders, areas and
 * trades, then creates a verified company whose main screen lists workers. The first test reads
 * the cards and narrows them with the gender filter. The second contacts a worker and walks
 * through the VIP dialog's agreement and payment checks. It then confirms through the server that
 * the order stays unpaid and the list stays limited.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.help.dialog_help.YoYoDialogBuyVip;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Jobs 25 and 26: finding workers for a trade (招工人) without VIP, and contacting one (the VIP offer, unpaid). */
@RunWith(RobolectricTestRunner.class)
public class DisplayWorkerJobTest {
    private YoyoServer server;
    private CompanyMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        CompanySteps.worker(server, "13700000001", "王大海", 0, CompanySteps.CHAOYANG, 121, 5);
        CompanySteps.worker(server, "13700000002", "李秀英", 1, CompanySteps.HAIDIAN, 122, 3);
        CompanySteps.worker(server, "13700000003", "赵钢", 0, CompanySteps.CHAOYANG, 111, 8);
        CompanySteps.worker(server, "13700000004", "钱浦", 0, CompanySteps.PUDONG, 121, 2);
        main = CompanySteps.verifiedCompany(server, "13800000061", "建国建筑");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    /** The worker cards shown (free accounts see them in the limited view), each as its texts. */
    private String cards() {
        ViewGroup rows = main.findViewById(R.id.linear_list_lay);
        String s = "";
        // Each card's texts, each followed by a bar, make up one line of the result.
        for (int i = 0; i < rows.getChildCount(); i++) s += CompanySteps.allText(rows.getChildAt(i)) + "\n";
        return s;
    }

    @Test
    public void findWorkersForATrade() throws Exception {
        // Three of the four registered workers are expected as cards; the one registered with
        // CompanySteps.PUDONG is not among those asserted.
        Harness.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.linear_list_lay)).getChildCount() == 3, 10000);
        // Waits a further 1100 ms once the count is reached, before the cards are read.
        CompanySteps.idleFor(1100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_list_lay).getVisibility());
        // open_vip is shown because the company has no VIP.
        assertEquals(View.VISIBLE, main.findViewById(R.id.open_vip).getVisibility());
        String cards = cards();
        // Cards show the surname with 先生 or 女士, the trade with its years, and the district.
        assertTrue(cards, cards.contains("王先生|") && cards.contains("油漆工5年|") && cards.contains("朝阳区|"));
        assertTrue(cards, cards.contains("李女士|") && cards.contains("水电工3年|") && cards.contains("海淀区|"));
        assertTrue(cards, cards.contains("赵先生|") && cards.contains("钢筋工8年|"));

        // The filter dialog is found by its 不限 option. Choosing 女 and confirming drops the male
        // workers' cards and rewrites the condition line.
        CompanySteps.click(main, R.id.condition_btn1);
        View filter = CompanySteps.dialogWith("不限").getWindow().getDecorView();
        CompanySteps.clickText(filter, "女");
        assertTrue(filter.findViewById(R.id.sure_btn).performClick());
        Harness.idleUntil(() -> !cards().contains("王先生"), 10000);
        assertEquals("筛选条件:北京市   性别:女", ((TextView) main.findViewById(R.id.condition)).getText().toString());
        assertTrue(cards(), cards().contains("李女士|"));
    }

    @Test
    public void contactingAWorkerWithoutVipOffersVipWhichStaysUnpaid() throws Exception {
        Harness.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.linear_list_lay)).getChildCount() == 3, 10000);
        ViewGroup rows = main.findViewById(R.id.linear_list_lay);
        assertTrue(rows.getChildAt(0).findViewById(R.id.btn_contact).performClick());
        // The button text must match exactly, surrounding spaces included.
        CompanySteps.clickText(CompanySteps.dialogWith("权限不足").getWindow().getDecorView(), "    开通    ");
        Dialog vip = CompanySteps.dialogOf(YoYoDialogBuyVip.class);
        ViewPager pager = vip.findViewById(R.id.vip_buy_viewpager);
        Harness.idleUntil(() -> pager.getAdapter() != null, 10000);
        // Two tiers are offered, and page 0 is expected to show 199.00.
        assertEquals(2, pager.getAdapter().getCount());
        View month = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(CompanySteps.allText(month), CompanySteps.allText(month).contains("199.00元"));

        // the agreement must stay accepted
        assertTrue(month.findViewById(R.id.agreement_lay).performClick());
        // With the agreement unticked, buy is refused with a toast; ticking it again lets buy show
        // the payment choice.
        assertTrue(month.findViewById(R.id.btn_buy).performClick());
        CompanySteps.toast("请先阅读并同意用户协议！");
        assertTrue(month.findViewById(R.id.agreement_lay).performClick());
        assertTrue(month.findViewById(R.id.btn_buy).performClick());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.choose_pay_type).getVisibility());
        // Confirming with no payment method chosen is refused with a toast.
        assertTrue(vip.findViewById(R.id.sure_btn).performClick());
        CompanySteps.toast("先选择一个支付方式");

        assertTrue(vip.findViewById(R.id.choose_apay_lay).performClick());
        assertTrue(vip.findViewById(R.id.sure_btn).performClick());
        // The dialog stays open after 300 ms, since the payment never completes.
        Harness.settle(300);
        // the order is not paid: no VIP, the company still sees the limited list
        assertTrue(vip.isShowing());
        JSONObject info = Harness.call("GetCompanyVipPermisssion", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("user_id", LTYApplication.userData.getUser_ID())).getJSONObject("data");
        assertEquals(0, info.getJSONObject("company_info").getInt("company_vip"));
        // Asked directly, the worker list still returns its first row with isHide true.
        JSONObject row = Harness.call("GetWorkerListFromYoyo", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("work_type", 12).put("gender", -1).put("area_id", "110100").put("page", 0)).getJSONArray("data").getJSONObject(0);
        assertTrue(row.getBoolean("isHide"));
    }
}
