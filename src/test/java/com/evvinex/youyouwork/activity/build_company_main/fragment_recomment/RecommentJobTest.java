/*
 * Robolectric tests for the company's recommend tab, run against a stub server that each test
 * starts and tearDown stops. Workers are seeded first, then the company signs in and posts jobs,
 * so `main` is set inside each test. `openDetails` reads `main`'s views and must run after that.
 * `call` taps a worker's contact button, confirms the charge dialog and returns the number the
 * dialer got. `freeContacts` asks the server directly for the contacts left. `CompanySteps.reset`
 * clears helper state between tests.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_recomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details.RecommentDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Jobs 31 and 26: recommended workers for the company's postings, and calling one (a free contact each). */
@RunWith(RobolectricTestRunner.class)
public class RecommentJobTest {
    private YoyoServer server;
    /**
     * Set by each test after its workers are seeded; null until then, and both `openDetails` and
     * the tab switch read it.
     */
    private CompanyMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after the server stops so the next test starts with neither a running server nor
        // leftover helper state.
        CompanySteps.reset();
    }

    /** 推荐查看 → the posting's 查看. */
    private RecommentDetailsActivity openDetails(String title) {
        CompanySteps.tab(main, R.id.tab_box3);
        ListView list = main.findViewById(R.id.recomment_list);
        // The loop below skips the adapter's last row, so at least one other row must exist before
        // a posting can be matched.
        Harness.idleUntil(() -> list.getAdapter().getCount() > 1, 10000);
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row whose text contains the title is clicked, so titles that are substrings of
            // each other would open more than one details screen.
            if (CompanySteps.allText(row).contains(title)) assertTrue(row.findViewById(R.id.btn_check).performClick());
        }
        RecommentDetailsActivity details = Harness.openStarted(RecommentDetailsActivity.class);
        // The worker list is only filled once the loading page is gone; reading it earlier would
        // see an empty adapter.
        Harness.idleUntil(() -> details.findViewById(R.id.loading_page).getVisibility() == View.GONE, 10000);
        return details;
    }

    /** 联系 on the row, confirmed; returns the phone the dialer was opened with, or null. */
    private static String call(RecommentDetailsActivity details, int row) {
        ListView list = details.findViewById(R.id.recomment_list);
        // The contact button only asks for confirmation; the dialog found by its charge warning
        // must be confirmed before any request goes out.
        assertTrue(list.getAdapter().getView(row, null, list).findViewById(R.id.btn_contact).performClick());
        // The button label is matched with its padding spaces exactly as shown in the dialog.
        CompanySteps.clickText(CompanySteps.dialogWith("将会扣除一次联系次数").getWindow().getDecorView(), "    联系    ");
        // the dialer opens from the reply, which closes the request's loading dialog
        CompanySteps.quiet();
        // `getNextStartedActivity` removes the intent it returns, so a second `call` never sees
        // the first dialer; null means nothing was started, which is how a refused contact shows.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (dial == null) return null;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a dial URI the scheme-specific part is the bare phone number.
        return dial.getData().getSchemeSpecificPart();
    }

    private static int freeContacts() throws Exception {
        // Only the first permission entry is read; its `free_phone_count` is the remaining free
        // contacts.
        return Harness.call("GetCompanyVipPermisssion", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId))
                .getJSONObject("data").getJSONArray("promisssion_list").getJSONObject(0).getInt("free_phone_count");
    }

    @Test
    public void reviewRecommendedWorkersAndCallOne() throws Exception {
        // Only this worker shares trade 121 with the first posting; the second worker, on 122,
        // matches neither posting.
        CompanySteps.worker(server, "13700000021", "王大海", 0, CompanySteps.CHAOYANG, 121, 5);
        CompanySteps.worker(server, "13700000022", "李秀英", 1, CompanySteps.HAIDIAN, 122, 3);
        main = CompanySteps.verifiedCompany(server, "13800000101", "建国建筑");
        CompanySteps.postJob("招聘油漆工甲", 121);
        CompanySteps.postJob("招聘木工乙", 112);

        CompanySteps.tab(main, R.id.tab_box3);
        ListView list = main.findViewById(R.id.recomment_list);
        // Three rows means the two postings plus the trailing row; the newer posting, 招聘木工乙, comes
        // first.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
        assertTrue(CompanySteps.allText(list.getAdapter().getView(0, null, list)).contains("招聘木工乙|暂时没有查询到适合的人才！"));
        assertTrue(CompanySteps.allText(list.getAdapter().getView(1, null, list)).contains("招聘油漆工甲|1人适合此工作"));

        RecommentDetailsActivity details = openDetails("招聘油漆工甲");
        ListView workers = details.findViewById(R.id.recomment_list);
        // One matching worker plus the trailing row gives 2.
        assertEquals(2, workers.getAdapter().getCount());
        String card = CompanySteps.allText(workers.getAdapter().getView(0, null, workers));
        // The card shows the surname with 先生 rather than the full name, followed by the trade and
        // years.
        assertTrue(card, card.contains("王先生|") && card.contains("油漆工1年|"));

        assertEquals("13700000021", call(details, 0));
        // One charged call leaves 4, so the company starts with 5 free contacts.
        assertEquals(4, freeContacts());
        // calling the same worker again costs nothing
        assertEquals("13700000021", call(details, 0));
        assertEquals(4, freeContacts());
    }

    @Test
    public void theSixthNewWorkerCannotBeCalledWithoutVip() throws Exception {
        // Six workers on trade 121 with phones ending 0 to 5, one more than the free contacts.
        for (int i = 0; i < 6; i++) CompanySteps.worker(server, "1370000003" + i, "王" + i, 0, CompanySteps.CHAOYANG, 121, 1);
        main = CompanySteps.verifiedCompany(server, "13800000102", "建国建筑");
        CompanySteps.postJob("招聘油漆工甲", 121);
        RecommentDetailsActivity details = openDetails("招聘油漆工甲");
        // Each of the five calls reaches a different worker, so each one costs a contact and the
        // count falls from 5 to 0.
        for (int i = 0; i < 5; i++) assertEquals("1370000003" + i, call(details, i));
        assertEquals(0, freeContacts());
        // With no contacts left the confirmation leads to no dialer, so `call` returns null.
        assertNull(call(details, 5));
        // The refusal text is read by sending the contact request straight to the server, since
        // the app shows no dialer to check.
        JSONObject refused = Harness.call("GetContactPhone", CompanySteps.auth().put("id", "10006").put("company_id", LTYApplication.chooseCompanyId).put("type", 1));
        assertEquals("联系次数不足，请开通VIP", refused.getString("message"));
    }
}
