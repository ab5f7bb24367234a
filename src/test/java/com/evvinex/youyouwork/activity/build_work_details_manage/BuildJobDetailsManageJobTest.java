/*
 * Robolectric tests of the employer's posting-management screen. setUp creates a verified company,
 * opens its main activity and posts one job; openFromList reaches the management screen through
 * the 工作管理 tab. One test has five workers browse the posting, one of whom also contacts it, and
 * checks the counts and the name slots. The other test pins the posting with the free pin, then
 * opens a second posting with the set_top extra and walks the payment dialog to the unavailable
 * online path. tearDown stops the server and resets CompanySteps.
 */
package com.evvinex.youyouwork.activity.build_work_details_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage.WorkManageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Jobs 29 and 30: a posting's reach (who browsed and contacted it) and pinning it to the top. */
@RunWith(RobolectricTestRunner.class)
public class BuildJobDetailsManageJobTest {
    private YoyoServer server;
    /**
     * The company's main activity from verifiedCompany; openFromList reaches the management screen
     * through it.
     */
    private CompanyMainActivity main;
    /**
     * Id of the posting created in setUp; the tests query the server for it with
     * CompanySteps.auth().
     */
    private int job;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        main = CompanySteps.verifiedCompany(server, "13800000091", "建国建筑");
        job = CompanySteps.postJob("招聘油漆工甲", 121);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    /** 工作管理 → the posting's 管理 button. */
    private BuildJobDetailsManageActivity openFromList(String title) {
        CompanySteps.tab(main, R.id.tab_box2);
        android.widget.ListView list = CompanySteps.page(main, WorkManageFragment.class).findViewById(R.id.job_list);
        // More than one adapter item is required before clicking, so the wait does not end on a
        // list that holds only a single row.
        Harness.idleUntil(() -> list.getAdapter().getCount() > 1, 10000);
        CompanySteps.clickRow(list, title);
        BuildJobDetailsManageActivity details = Harness.openStarted(BuildJobDetailsManageActivity.class);
        // Returns only once the title has loaded, so callers can read the other fields straight
        // away.
        Harness.idleUntil(() -> title.equals(CompanySteps.text(details, R.id.job_info_title)), 10000);
        return details;
    }

    /**
     * A slot with no children has no user_name view, so it yields an empty string; tests use that
     * to assert a slot is unused.
     */
    private static String name(View slot) {
        return ((ViewGroup) slot).getChildCount() == 0 ? "" : CompanySteps.text(slot, R.id.user_name);
    }

    @Test
    public void inspectAPostingsReach() throws Exception {
        String[] names = {"王一", "王二", "王三", "王四", "王五"};
        for (int i = 0; i < names.length; i++) {
            String phone = "1370000001" + i;
            CompanySteps.worker(server, phone, names[i], 0, CompanySteps.CHAOYANG, 121, 2);
            // MemberLogin returns its data as a JSON string, which is parsed again to get the
            // token.
            JSONObject me = new JSONObject(Harness.call("MemberLogin", new JSONObject().put("account", phone).put("pwd", CompanySteps.PWD)).getString("data"));
            JSONObject as = new JSONObject().put("token", me.getString("token")).put("deviceid", "dev-" + phone);
            // Each request gets a fresh copy of the credentials made through toString, because put
            // changes the object it is called on.
            CompanySteps.ok(Harness.call("GetWorkInfoDetails", new JSONObject(as.toString()).put("id", job)));
            // Only the second worker (i == 1) also fetches the contact phone, so exactly one
            // contact is expected.
            if (i == 1) CompanySteps.ok(Harness.call("GetContactPhone", new JSONObject(as.toString()).put("id", job).put("company_id", "").put("type", 3)));
        }
        BuildJobDetailsManageActivity details = openFromList("招聘油漆工甲");
        // The salary comes from CompanySteps.postJob, which took no salary arguments here.
        assertEquals("300-400元", CompanySteps.text(details, R.id.salary_rang));
        assertEquals("5次浏览", CompanySteps.text(details, R.id.browse_count));
        assertEquals("1次联系", CompanySteps.text(details, R.id.contact_count));
        // Waits until both the browse summary and the first contact slot have filled.
        Harness.idleUntil(() -> CompanySteps.text(details, R.id.none_browse).startsWith("总共有")
                && !name(details.findViewById(R.id.contact_history_lay1)).isEmpty(), 10000);
        assertEquals("总共有5人浏览过！", CompanySteps.text(details, R.id.none_browse));
        // Slots run newest first: the fifth worker to browse fills slot 1, and the second fills
        // slot 4.
        assertEquals("王五", name(details.findViewById(R.id.browse_history_lay1)));
        assertEquals("王二", name(details.findViewById(R.id.browse_history_lay4)));
        assertEquals("王二", name(details.findViewById(R.id.contact_history_lay1)));
        // With only one contact, the second contact slot stays empty.
        assertEquals("", name(details.findViewById(R.id.contact_history_lay2)));
        assertEquals("没有更多的浏览记录了", CompanySteps.text(details, R.id.none_contact));
    }

    @Test
    public void pinAPostingWithTheFreePinAndTheUnpaidOnlinePath() throws Exception {
        BuildJobDetailsManageActivity details = openFromList("招聘油漆工甲");
        CompanySteps.click(details, R.id.btn_set_top);
        // The pay dialog reports one remaining deduction, so paying uses it without online
        // payment.
        View pay = CompanySteps.dialogWith("工作置顶还可抵扣1次").getWindow().getDecorView();
        // performClick returns true only when a click listener handled it.
        assertTrue(pay.findViewById(R.id.pay_btn).performClick());
        CompanySteps.toast("置顶成功");
        // Once pinned, the pin button is hidden and the server reports set_top.
        assertEquals(View.GONE, details.findViewById(R.id.btn_set_top).getVisibility());
        assertTrue(Harness.call("GetWorkInfoDetails", CompanySteps.auth().put("id", job)).getJSONObject("data").getBoolean("set_top"));

        // a second posting, opened as the publish screen opens it (set_top): the pin offer comes by itself
        int second = CompanySteps.postJob("招聘水电工乙", 122);
        // The set_top extra alone makes the screen offer the pin after setup(), with no button
        // press.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildJobDetailsManageActivity.class).putExtra("job_id", second).putExtra("set_top", true);
        BuildJobDetailsManageActivity other = Robolectric.buildActivity(BuildJobDetailsManageActivity.class, intent).setup().get();
        View offer = CompanySteps.dialogWith("抵扣次数不足").getWindow().getDecorView();
        // The free pin was used on the first posting, so the discount option is disabled here.
        assertFalse(offer.findViewById(R.id.vip_discount).isEnabled());
        assertTrue(offer.findViewById(R.id.pay_btn).performClick());
        // Paying before choosing a method only shows a prompt.
        CompanySteps.toast("请选择支付方式");
        assertTrue(offer.findViewById(R.id.choose_apay_lay).performClick());
        assertTrue(offer.findViewById(R.id.pay_btn).performClick());
        // Choosing a method and paying ends at the unavailable online path, so nothing is charged.
        CompanySteps.toast("在线支付暂不可用");
        // The second posting stays unpinned, both on screen and on the server.
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_set_top).getVisibility());
        assertFalse(Harness.call("GetWorkInfoDetails", CompanySteps.auth().put("id", second)).getJSONObject("data").getBoolean("set_top"));
    }
}
