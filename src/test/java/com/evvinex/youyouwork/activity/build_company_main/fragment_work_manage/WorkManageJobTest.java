/*
 * Robolectric tests for the company's posting-management tab. `setUp` signs in a verified company,
 * posts three jobs, opens tab 2 and waits until the list shows them newest first. `titles` turns
 * the visible rows into one pipe-separated string that the waits compare against. `onServer` reads
 * the same list back from the stub server, so on-screen and server state can be checked after a
 * search, an open or a delete.
 */
package com.evvinex.youyouwork.activity.build_company_main.fragment_work_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_work_details_manage.BuildJobDetailsManageActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 28: managing and deleting the company's postings (工作管理). */
@RunWith(RobolectricTestRunner.class)
public class WorkManageJobTest {
    private YoyoServer server;
    private CompanyMainActivity main;
    /**
     * The posting list inside `WorkManageFragment`; `titles` reads it.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        main = CompanySteps.verifiedCompany(server, "13800000081", "建国建筑");
        CompanySteps.postJob("招聘油漆工甲", 121);
        CompanySteps.postJob("招聘水电工乙", 122);
        CompanySteps.postJob("招聘油漆工丙", 121);
        CompanySteps.tab(main, R.id.tab_box2);
        list = CompanySteps.page(main, WorkManageFragment.class).findViewById(R.id.job_list);
        // Postings are listed newest first, so the third posted comes first.
        Harness.idleUntil(() -> titles().equals("招聘油漆工丙|招聘水电工乙|招聘油漆工甲|"), 10000);
        CompanySteps.quiet();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    /** The titles of the rows shown (the footer left out). */
    private String titles() {
        String s = "";
        // The adapter's last row is a footer and is left out, so an empty list gives an empty
        // string.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            s += ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText() + "|";
        }
        return s;
    }

    private static JSONArray onServer() throws Exception {
        // Page 0 with an empty title filter asks for the company's postings unfiltered.
        return Harness.call("GetCompanyWorkList", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)
                .put("page", 0).put("work_title", "")).getJSONArray("data");
    }

    @Test
    public void searchOpenAndDeletePostings() throws Exception {
        CompanySteps.type(main, R.id.search_work_title, "水电");
        // Typing alone filters the list; only the one title containing 水电 remains.
        Harness.idleUntil(() -> titles().equals("招聘水电工乙|"), 10000);
        CompanySteps.click(main, R.id.cancel_search_btn);
        Harness.idleUntil(() -> titles().equals("招聘油漆工丙|招聘水电工乙|招聘油漆工甲|"), 10000);

        CompanySteps.clickRow(list, "招聘水电工乙");
        BuildJobDetailsManageActivity details = Harness.openStarted(BuildJobDetailsManageActivity.class);
        // Server order matches list order, so index 1 is the middle posting, 招聘水电工乙, whose id must
        // be passed as `job_id`.
        assertEquals(onServer().getJSONObject(1).getInt("id"), details.getIntent().getIntExtra("job_id", 0));
        assertFalse(details.getIntent().getBooleanExtra("set_top", true));

        // The manage button toggles selection mode; while it is on, the bottom tab bar is hidden.
        CompanySteps.click(main, R.id.dispose_btn_lay);
        assertEquals(View.GONE, main.findViewById(R.id.tab_box_lay).getVisibility());
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.choose_img).performClick());
        // Rows 0 and 2 are 招聘油漆工丙 and 招聘油漆工甲, so deleting them leaves only the middle posting.
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.choose_img).performClick());
        CompanySteps.click(main, R.id.delete_btn);
        Harness.idleUntil(() -> titles().equals("招聘水电工乙|"), 10000);
        JSONArray left = onServer();
        assertEquals(1, left.length());
        assertEquals("招聘水电工乙", left.getJSONObject(0).getString("title"));

        // A second tap leaves selection mode and brings the tab bar back.
        CompanySteps.click(main, R.id.dispose_btn_lay);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_box_lay).getVisibility());
    }

    @Test
    public void selectAllTogglesAndDeletingNothingIsRefused() throws Exception {
        CompanySteps.click(main, R.id.dispose_btn_lay);
        CompanySteps.click(main, R.id.choose_all_btn);
        // The second tap on select-all clears every selection, so the delete that follows has
        // nothing to remove.
        CompanySteps.click(main, R.id.choose_all_btn);
        CompanySteps.click(main, R.id.delete_btn);
        CompanySteps.toast("请最少选择一个工作");
        // The refused delete sends nothing, so all three postings remain on the server.
        assertEquals(3, onServer().length());

        CompanySteps.click(main, R.id.choose_all_btn);
        CompanySteps.click(main, R.id.delete_btn);
        // With every row deleted only the footer is left, which `titles` skips, giving an empty
        // string.
        Harness.idleUntil(() -> titles().isEmpty(), 10000);
        assertEquals(0, onServer().length());
    }
}
