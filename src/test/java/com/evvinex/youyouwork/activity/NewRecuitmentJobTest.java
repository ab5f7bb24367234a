/*
 * Robolectric tests that drive a boss through posting a job, against a stub server that setUp
 * starts before each test and tearDown stops before resetting WorkSteps' static state.
 * recruitment() logs the boss in, loads the dictionaries, opens the main page and follows its
 * drawer to the recruitment page. carpenter() then adds a posting, searches for 木工 and picks the
 * single hit. Each test checks both what the screens show and what the server holds afterwards,
 * read back through WorkSteps.call.
 */
package com.evvinex.youyouwork.activity;

import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.change_agreement.ChangeAgreementActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Posting a job from the main page's 招聘管理 (RecruitmentManagerActivity "+" → NewRecuitmentActivity → ChangeAgreementActivity). */
@RunWith(RobolectricTestRunner.class)
public class NewRecuitmentJobTest {
    /**
     * Stub server, started fresh for each test and stopped in tearDown.
     */
    private YoyoServer server;
    /**
     * The posting member; each test marks it as verified before it is allowed to post.
     */
    private Member boss;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        // The server must already be running, since the member is registered on it.
        boss = WorkSteps.member(server, "13900001201");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after the server stops so static state does not leak into the next test.
        WorkSteps.reset();
    }

    /** Into the YoYo part (dictionaries loaded as LoadingActivity does), the main page, its drawer's 招聘管理. */
    private RecruitmentManagerActivity recruitment() throws Exception {
        WorkSteps.logIn(boss);
        YoyoSteps.loadDicts();
        MainActivity main = WorkSteps.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new Bundle()));
        YoyoSteps.clickDrawer(main, "招聘管理");
        RecruitmentManagerActivity page = WorkSteps.openNext(RecruitmentManagerActivity.class);
        // Confirms the drawer entry led to the recruitment page and not somewhere else.
        assertEquals("招聘管理", text(page, R.id.page_title));
        return page;
    }

    /** The new posting's page with the carpenter type found by search and picked; the edit page shows. */
    private static NewRecuitmentActivity carpenter(RecruitmentManagerActivity page) {
        page.findViewById(R.id.add_recuitment_btn).performClick();
        NewRecuitmentActivity post = WorkSteps.openNext(NewRecuitmentActivity.class);
        ((EditText) post.findViewById(R.id.search_work_edit)).setText("木工");
        ListView found = post.findViewById(R.id.search_result_listview);
        // Polls for up to 5000 ms; the search for 木工 must yield exactly one row.
        Harness.idleUntil(() -> found.getAdapter().getCount() == 1, 5000);
        assertEquals("木工", WorkSteps.rowText(found, 0, R.id.work_type_name));
        // Tapping the row's work_type_lay picks the type, which fills the posting's title field.
        WorkSteps.row(found, 0).findViewById(R.id.work_type_lay).performClick();
        assertEquals("木工", text(post, R.id.edit_work_title));
        return post;
    }

    @Test
    public void bossPostsACarpenterJobWithItsAgreementAndSeesItListed() throws Exception {
        // Verification comes first; without it the add button only shows a dialog, as the second
        // test checks.
        WorkSteps.verify(boss, "张老板");
        RecruitmentManagerActivity page = recruitment();
        NewRecuitmentActivity post = carpenter(page);
        // The posting page pre-fills the contact phone with the logged-in boss's number.
        assertEquals(boss.phone, text(post, R.id.edit_work_phone));
        assertTrue(text(post, R.id.edit_work_intro).startsWith("负责模板制作"));
        ((EditText) post.findViewById(R.id.edit_work_pay)).setText("300");
        ((EditText) post.findViewById(R.id.company_address_tv)).setText("朝阳路工地");
        // Submitting opens the agreement page carrying the typed pay and address.
        post.findViewById(R.id.report_btn).performClick();

        ChangeAgreementActivity agreement = WorkSteps.openNext(ChangeAgreementActivity.class);
        assertEquals("朝阳路工地", text(agreement, R.id.agreement_work_position));
        assertEquals("300", text(agreement, R.id.pay_salary_money));
        // The first tap opens the pay-type choice, and salary_day_lay picks daily pay, which the
        // server later stores as pay_type 2.
        agreement.findViewById(R.id.set_salary_type).performClick();
        agreement.findViewById(R.id.salary_day_lay).performClick();
        assertEquals("发布工作", text(agreement, R.id.set_salary_type));
        agreement.findViewById(R.id.set_salary_type).performClick();
        // The second tap publishes, and the agreement page finishes once the server answers.
        Harness.idleUntil(agreement::isFinishing, 5000);
        assertEquals("已为您发布招工信息", WorkSteps.toast());
        assertTrue(post.isFinishing());
        // The posting page's "amap" location client keeps running until that page is actually
        // destroyed.
        assertTrue(WorkSteps.locating(post, "amap"));
        WorkSteps.back(); // the agreement
        WorkSteps.back(); // the posting page, whose location client stops with it
        // After both back presses the client must have stopped, so it is tied to the posting
        // page's lifetime.
        assertFalse(WorkSteps.locating(post, "amap"));

        ListView mine = page.findViewById(R.id.recuitment_listview);
        // The recruitment page's list refreshes to exactly one posting.
        Harness.idleUntil(() -> mine.getAdapter().getCount() == 1, 5000);
        assertEquals("招聘木工", WorkSteps.rowText(mine, 0, R.id.recuitment_work_title));
        // Reads back the new posting's id from the boss's hiring list so its details and agreement
        // can be fetched.
        JSONObject job = WorkSteps.call(boss, "GetMemberHiringList", new JSONObject()).getJSONObject("data").getJSONArray("datas").getJSONObject(0);
        JSONObject info = WorkSteps.call(boss, "GetHiringInfo", new JSONObject().put("hiring_id", job.getString("hiring_id"))).getJSONObject("data");
        assertEquals("300", info.getString("pay"));
        // work_type is stored as a JSON array in a string, and its first entry must be 112.
        assertEquals("112", new JSONArray(info.getString("work_type")).getString(0));
        JSONObject contract = WorkSteps.call(boss, "DisplayWorkAgreement", new JSONObject().put("hiring_id", job.getString("hiring_id"))).getJSONObject("data");
        assertEquals("朝阳路工地", contract.getString("work_position"));
        // pay_type 2 is the value recorded for the daily pay chosen on the agreement page.
        assertEquals(2, contract.getInt("pay_type"));
    }

    @Test
    public void anUnverifiedBossCannotStartAndAZeroPayOrAnEmptyAmountIsRefused() throws Exception {
        RecruitmentManagerActivity page = recruitment();
        page.findViewById(R.id.add_recuitment_btn).performClick();
        // An unverified boss gets a dialog that mentions 实名认证 instead of the posting page.
        Harness.idleUntil(() -> WorkSteps.dialogText().contains("实名认证"), 5000);
        Harness.settle(300);
        // After a 300 ms settle no activity has been started, so the dialog really blocks the
        // flow.
        assertTrue(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        WorkSteps.verify(boss, "张老板");
        NewRecuitmentActivity post = carpenter(page);
        ((EditText) post.findViewById(R.id.edit_work_pay)).setText("0");
        // A pay of 0 is refused with a toast, and the posting page stays open.
        post.findViewById(R.id.report_btn).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("请填写正确的金额"), 5000);

        ((EditText) post.findViewById(R.id.edit_work_pay)).setText("300");
        post.findViewById(R.id.report_btn).performClick();
        ChangeAgreementActivity agreement = WorkSteps.openNext(ChangeAgreementActivity.class);
        agreement.findViewById(R.id.set_salary_type).performClick();
        ((EditText) agreement.findViewById(R.id.pay_salary_money)).setText("");
        agreement.findViewById(R.id.set_salary_type).performClick();
        Harness.idleUntil(() -> WorkSteps.toast().equals("请输入有效金额"), 5000);
        JSONArray jobs = WorkSteps.call(boss, "GetMemberHiringList", new JSONObject()).getJSONObject("data").getJSONArray("datas");
        // Neither refusal reached the server, so the boss has no postings at all.
        assertEquals(0, jobs.length());
    }
}
