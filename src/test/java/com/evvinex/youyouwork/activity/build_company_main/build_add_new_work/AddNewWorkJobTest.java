/*
 * Exercises publishing a job from the company shell's middle tab under Robolectric. setUp creates
 * a verified company for each test. openSecondStep then walks through the first step, picking a
 * trade by search, and returns the pre-filled second step. The tests fill in salary, benefits,
 * region and address, then choose normal or broadcast publishing. Outcomes are checked through the
 * payment and success dialogs and through direct server calls: GetCompanyWorkList for stored
 * postings and freeCounts for the remaining free posts. One test first spends the free posts with
 * CompanySteps.postJob, so that only online payment is offered, which the stub server refuses.
 */
package com.evvinex.youyouwork.activity.build_company_main.build_add_new_work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_work_details_manage.BuildJobDetailsManageActivity;
import com.evvinex.yoyolib.dialogdispose.AttributeChooseDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 27: publishing a job from the company shell's 发布 button. */
@RunWith(RobolectricTestRunner.class)
public class AddNewWorkJobTest {
    private YoyoServer server;
    private CompanyMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        main = CompanySteps.verifiedCompany(server, "13800000071", "建国建筑");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    /** 发布 → the work type step → 油漆工 → 下一步: the filled-in second step. */
    private AddNewWorkActivity openSecondStep() {
        CompanySteps.click(main, R.id.tab_mid);
        Harness.idleUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        AddNewWorkActivity add = Harness.openStarted(AddNewWorkActivity.class);
        // Pressing confirm before a trade is picked is refused with a toast, and the flow stays on
        // the first step.
        CompanySteps.click(add, R.id.btn_sure);
        CompanySteps.toast("请选择您想招聘的岗位");
        // The opening search (all trades) runs on its own thread; type once it has shown.
        Harness.idleUntil(() -> ((AdapterView<?>) add.findViewById(R.id.search_result_listview)).getAdapter().getCount() > 1, 5000);
        CompanySteps.type(add, R.id.search_work_edit, "油漆");
        // clickRow selects the row by its text, after typing has narrowed the search.
        CompanySteps.clickRow((AdapterView<?>) add.findViewById(R.id.search_result_listview), "油漆工");
        CompanySteps.click(add, R.id.btn_sure);
        // Picking the trade fills in the title and description of the second step by itself.
        assertEquals("招聘油漆工", CompanySteps.text(add, R.id.edit_title));
        assertEquals("负责墙面、木器的打磨、刮腻子和涂刷，保证漆面均匀无流坠。", CompanySteps.text(add, R.id.edit_content));
        return add;
    }

    /**
     * Asks the server for the pay info of one commodity of type 8 and returns the data object; its
     * shoping_list holds the remaining vip_count.
     */
    private static JSONObject freeCounts() throws Exception {
        return Harness.call("GetCommodityPayInfo", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("commoditys", new JSONArray().put(new JSONObject().put("type", 8).put("count", 1)))).getJSONObject("data");
    }

    @Test
    public void publishAJobWithAFreePost() throws Exception {
        AddNewWorkActivity add = openSecondStep();
        CompanySteps.click(add, R.id.btn_negotiable);
        // A start of 300 above an end of 260 is refused. Raising the end to 380 passes the salary
        // check, so the next refusal is about the missing region.
        CompanySteps.type(add, R.id.salary_start, "300");
        CompanySteps.type(add, R.id.salary_end, "260");
        CompanySteps.click(add, R.id.normal_send);
        CompanySteps.toast("起始薪资应该小于最大薪资");
        CompanySteps.type(add, R.id.salary_end, "380");
        CompanySteps.click(add, R.id.normal_send);
        CompanySteps.toast("请选择发布的地区");
        // The benefits dialog must be confirmed with enter_btn before the choice reaches the
        // edit_benefits field.
        CompanySteps.click(add, R.id.edit_benefits);
        AttributeChooseDialog benefits = CompanySteps.dialogOf(AttributeChooseDialog.class);
        CompanySteps.clickRow((AdapterView<?>) benefits.findViewById(R.id.attribute_choose_grid), "包吃");
        assertTrue(benefits.findViewById(R.id.enter_btn).performClick());
        assertEquals("包吃", CompanySteps.text(add, R.id.edit_benefits));
        CompanySteps.pickRegion(add, "北京市", "北京市", "海淀区");
        CompanySteps.type(add, R.id.address_tv, "中关村大街1号");

        // With everything filled in, the payment dialog shows a total of 10.00 and three free
        // posts still available; confirming spends one.
        CompanySteps.click(add, R.id.normal_send);
        View pay = CompanySteps.dialogWith("合计:10.00元").getWindow().getDecorView();
        assertTrue(CompanySteps.allText(pay), CompanySteps.allText(pay).contains("发布工作还可抵扣3次"));
        assertTrue(pay.findViewById(R.id.sure_btn).performClick());
        View done = CompanySteps.dialogWith("已发布成功，您可以选择置顶工作").getWindow().getDecorView();

        // The newest posting is expected first on page 0 of the company's work list.
        JSONObject job = Harness.call("GetCompanyWorkList", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("page", 0).put("work_title", "").put("user_id", LTYApplication.userData.getUser_ID())).getJSONArray("data").getJSONObject(0);
        assertEquals("招聘油漆工", job.getString("title"));
        assertEquals(300, job.getInt("salary_start"));
        assertEquals(380, job.getInt("salary_end"));
        // The single chosen benefit is stored as a JSON array holding the id "1", and the picked
        // district is stored as area id 110108.
        assertEquals("[\"1\"]", job.getString("benefits"));
        assertEquals("110108", job.getString("area_id"));
        assertEquals(121, job.getInt("work_type"));
        // One free post was spent, so vip_count drops from 3 to 2.
        assertEquals("2", freeCounts().getJSONArray("shoping_list").getJSONObject(0).getString("vip_count"));

        // 置顶工作 opens the posting's manage page, asking to pin it
        assertTrue(done.findViewById(R.id.sure_btn).performClick());
        // Choosing to pin the posting closes the add screen before the manage page opens.
        assertTrue(add.isFinishing());
        BuildJobDetailsManageActivity details = Harness.openStarted(BuildJobDetailsManageActivity.class);
        // The manage page receives the new posting's id as job_id, together with set_top true.
        assertEquals(job.getInt("id"), details.getIntent().getIntExtra("job_id", 0));
        assertTrue(details.getIntent().getBooleanExtra("set_top", false));
    }

    @Test
    public void withoutFreePostsOnlyOnlinePaymentIsOfferedAndItStaysUnpaid() throws Exception {
        // Three postings through CompanySteps.postJob use up the three free posts the new company
        // starts with, as the first test shows.
        for (int i = 0; i < 3; i++) CompanySteps.postJob("招聘水电工" + i, 122);
        AddNewWorkActivity add = openSecondStep();
        CompanySteps.pickRegion(add, "北京市", "北京市", "朝阳区");
        CompanySteps.type(add, R.id.address_tv, "建国路1号");
        CompanySteps.click(add, R.id.normal_send);
        // Without free posts the deduction option is disabled, so only online payment remains.
        View pay = CompanySteps.dialogWith("抵扣次数不足").getWindow().getDecorView();
        assertFalse(pay.findViewById(R.id.vip_discount).isEnabled());
        // Confirming with no payment method chosen is refused; once one is chosen, the stub server
        // reports online payment as unavailable.
        assertTrue(pay.findViewById(R.id.sure_btn).performClick());
        CompanySteps.toast("请选择支付方式");
        assertTrue(pay.findViewById(R.id.choose_apay_lay).performClick());
        assertTrue(pay.findViewById(R.id.sure_btn).performClick());
        CompanySteps.toast("在线支付暂不可用，请使用免费次数发布");
        // The failed payment leaves the add screen open and no fourth posting on the server.
        assertFalse(add.isFinishing());
        assertEquals(3, Harness.call("GetCompanyWorkList", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("page", 0).put("work_title", "")).getJSONArray("data").length());
    }

    @Test
    public void broadcastPublishingPricesEachCityAndStaysUnpaid() throws Exception {
        AddNewWorkActivity add = openSecondStep();
        CompanySteps.pickRegion(add, "广东省", "深圳市", "南山区");
        CompanySteps.type(add, R.id.address_tv, "科技园1号");
        CompanySteps.click(add, R.id.broadcast_send);
        // The city dialog is found by its 全省 option. Adding 广州市 to the region's own city gives two
        // cities.
        View cities = CompanySteps.dialogWith("全省").getWindow().getDecorView();
        CompanySteps.clickText(cities, "广州市");
        assertTrue(cities.findViewById(R.id.next_btn).performClick());
        // The total appears after next_btn and is waited for; 20.00 is twice the 10.00 of a
        // single-city posting.
        Harness.idleUntil(() -> CompanySteps.allText(cities).contains("合计:20.00元"), 10000);
        // The broadcast total is expected to show 抵扣次数不足 even though this company has not spent
        // its free posts.
        assertTrue(CompanySteps.allText(cities), CompanySteps.allText(cities).contains("抵扣次数不足"));
        assertTrue(cities.findViewById(R.id.choose_wechat_lay).performClick());
        assertTrue(cities.findViewById(R.id.pay_btn).performClick());
        CompanySteps.toast("在线支付暂不可用，请使用免费次数发布");
        // Nothing is stored, because the payment failed.
        assertEquals(0, Harness.call("GetCompanyWorkList", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("page", 0).put("work_title", "")).getJSONArray("data").length());
    }
}
