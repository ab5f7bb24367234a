/*
 * End-to-end Robolectric tests against a stub Yoyo server for the favourites and evaluations
 * pages. Each test seeds data through direct API calls, then opens the two-tab page from the main
 * drawer. It checks the rows and which activity a tapped row starts. The page's fragments fill
 * their lists asynchronously, so every read of a row waits with idleUntil until the adapters
 * exist. YoyoSteps static state is cleared both before and after each test, so test order does not
 * matter.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.job_evaluate_page.JobEvaluateActivity;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndEvaluationsJobTest {
    /**
     * A fresh stub server per test, started in setUp and stopped in tearDown.
     */
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset runs again after stopping, so a login token left in static application state
        // cannot leak into the next test class.
        YoyoSteps.reset();
    }

    /** The list of the page's fragment (0 or 1 of the view pager). */
    private static ListView list(ActivityTwoTabs tabs, int page, int id) {
        // The page index is the position in the fragment manager's list; if the second fragment
        // has not been added yet this throws IndexOutOfBoundsException.
        Fragment f = tabs.getSupportFragmentManager().getFragments().get(page);
        // getView is null until the fragment has created its view, which is why callers wait
        // before touching the list.
        return f.getView().findViewById(id);
    }

    private static View row(ListView list, int i) {
        // Inflates a new row with no convertView, so it is not attached to the list, but its click
        // listeners still run when performClick is called on it.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void favouriteJobsAndPeople() throws Exception {
        // The member returned here is the person being favourited; its token posts the job and its
        // userid is the expected extra later.
        JSONObject boss = YoyoSteps.member(server, "13800000241", "王五");
        String job = YoyoSteps.postWork(boss.getString("token"), "钢筋绑扎", 300);
        // The logged-in user is a second member; the favourites below are added with that member's
        // token.
        YoyoSteps.login(server, "13800000024");
        YoyoSteps.loadDicts();
        // Type "1" carries a job id and type "2" a member id; the assertions below read the job
        // from tab 0 and the person from tab 1.
        Harness.call("FavoritesAdd", new JSONObject().put("token", LTYApplication.userToken).put("type", "1").put("id", job));
        Harness.call("FavoritesAdd", new JSONObject().put("token", LTYApplication.userToken).put("type", "2").put("id", boss.getString("userid")));

        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "我的收藏");
        ActivityTwoTabs tabs = Harness.openStarted(ActivityTwoTabs.class);
        assertEquals("我的收藏", YoyoSteps.text(tabs, R.id.two_tabs_title));
        // Both fragments reuse the same list id, so both adapters must be set before either row is
        // read.
        Harness.idleUntil(() -> list(tabs, 0, R.id.collect_work_listview).getAdapter() != null
                && list(tabs, 1, R.id.collect_work_listview).getAdapter() != null, 5000);

        View jobRow = row(list(tabs, 0, R.id.collect_work_listview), 0);
        assertEquals("钢筋绑扎", ((TextView) jobRow.findViewById(R.id.job_title_tv)).getText().toString());
        // The click target is main_list_bg inside the row, not the row itself.
        jobRow.findViewById(R.id.main_list_bg).performClick();
        YoyoSteps.idleUntilStarted();
        assertEquals(job, Harness.openStarted(JobInfoActivity.class).getIntent().getStringExtra("id"));

        // The second tab is selected before reading its list, matching what a user would do; the
        // fragment itself was already loaded above.
        tabs.findViewById(R.id.two_tabs_tv2).performClick();
        View personRow = row(list(tabs, 1, R.id.collect_work_listview), 0);
        assertEquals("王五", ((TextView) personRow.findViewById(R.id.job_title_tv)).getText().toString());
        personRow.findViewById(R.id.main_list_bg).performClick();
        assertEquals(boss.getString("userid"), Harness.openStarted(MyResumeActivity.class).getIntent().getStringExtra("watchUserID"));
    }

    @Test
    public void waitingAndDoneEvaluations() throws Exception {
        String boss = YoyoSteps.member(server, "13800000242", "老板").getString("token");
        YoyoSteps.login(server, "13800000025");
        // The name is set on the server, then the test logs in again so the session is read after
        // the change.
        Harness.call("MemberInfoUpdate", new JSONObject().put("token", LTYApplication.userToken).put("real_name", "张三"));
        YoyoSteps.relogin("13800000025");
        YoyoSteps.loadDicts();
        // The token is taken after relogin, since that is the session the page will use.
        String me = LTYApplication.userToken;
        String[] applies = new String[2];
        // Two applications are created and each is moved through the same status sequence,
        // alternating between boss and worker tokens.
        for (int i = 0; i < 2; i++) {
            applies[i] = YoyoSteps.startApply(me, YoyoSteps.postWork(boss, "工作" + i, 300), 101, null);
            YoyoSteps.move(boss, applies[i], 103);
            YoyoSteps.move(me, applies[i], 104);
            YoyoSteps.move(boss, applies[i], 36);
        }
        // Only the second application is evaluated, so the first must stay in the waiting list and
        // the second must appear in the done tab.
        Harness.call("EvaluateApply", new JSONObject().put("token", me).put("apply_id", applies[1]).put("rating_level", 10).put("evaluate_content", "好"));

        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "我的评价");
        ActivityTwoTabs tabs = Harness.openStarted(ActivityTwoTabs.class);
        assertEquals("我的评价", YoyoSteps.text(tabs, R.id.two_tabs_title));
        // The done tab's "1条" count text loads separately from the waiting list, so both are
        // waited for.
        Harness.idleUntil(() -> list(tabs, 0, R.id.list_waiting_evaluate).getAdapter() != null
                && YoyoSteps.shows(tabs.getSupportFragmentManager().getFragments().get(1).getView(), "1条"), 5000);
        View waiting = row(list(tabs, 0, R.id.list_waiting_evaluate), 0);
        assertEquals(1, list(tabs, 0, R.id.list_waiting_evaluate).getAdapter().getCount());
        waiting.findViewById(R.id.evaluate_lay_bg).performClick();
        assertEquals(applies[0], Harness.openStarted(JobEvaluateActivity.class).getIntent().getStringExtra("apply_id"));

        View done = tabs.getSupportFragmentManager().getFragments().get(1).getView();
        // One entry is counted under worker_num_tv and none under work_num_tv after the single
        // evaluation.
        assertEquals("1条", ((TextView) done.findViewById(R.id.worker_num_tv)).getText().toString());
        assertEquals("0条", ((TextView) done.findViewById(R.id.work_num_tv)).getText().toString());
        ListView mine = done.findViewById(R.id.finish_evaluate_worker);
        // Tapping a finished evaluation opens the same JobEvaluateActivity, this time for the
        // evaluated application.
        row(mine, 0).findViewById(R.id.evaluate_lay_bg).performClick();
        assertEquals(applies[1], Harness.openStarted(JobEvaluateActivity.class).getIntent().getStringExtra("apply_id"));
    }
}
