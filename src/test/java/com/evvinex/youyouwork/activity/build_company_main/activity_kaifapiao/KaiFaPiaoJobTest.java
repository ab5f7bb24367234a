package com.evvinex.youyouwork.activity.build_company_main.activity_kaifapiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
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
 * unpaid), so a company has no paid orders: the list is empty and the request cannot be made.
 */
@RunWith(RobolectricTestRunner.class)
public class KaiFaPiaoJobTest {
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
    public void withoutPaidOrdersThereIsNothingToInvoice() throws Exception {
        CompanyMainActivity main = CompanySteps.verifiedCompany(server, "13800000131", "建国建筑");
        // a free post and a refused online payment leave no paid order behind
        CompanySteps.postJob("招聘油漆工甲", 121);
        JSONObject refused = Harness.call("GetShopingListPayInfo", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("shoping_list", new JSONArray().put(new JSONObject().put("type", 1).put("count", 1)).toString()).put("pay_type", 2));
        assertEquals(false, refused.getBoolean("state"));

        CompanySteps.tab(main, R.id.tab_box4);
        CompanySteps.click(main, R.id.set_invoice);
        Harness.idleUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        BuildKaiFaPiaoActivity invoice = Harness.openStarted(BuildKaiFaPiaoActivity.class);
        Harness.settle(300);
        assertEquals(0, ((ListView) invoice.findViewById(R.id.invoice_list)).getAdapter().getCount());

        CompanySteps.click(invoice, R.id.choose_more);
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.choose_lay).getVisibility());
        CompanySteps.click(invoice, R.id.choose_all_btn);
        CompanySteps.click(invoice, R.id.next_btn);
        CompanySteps.toast("请先选择需要开发票的记录");
        assertEquals(View.GONE, invoice.findViewById(R.id.invoice_info_page).getVisibility());
        assertTrue(Harness.call("GetCompanyInvoiceList", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)).getJSONArray("data").length() == 0);
    }
}
