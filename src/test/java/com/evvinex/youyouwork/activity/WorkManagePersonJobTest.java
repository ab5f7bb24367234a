/*
 * Robolectric tests of the screen where a boss manages a posting's applicants in three fragment
 * tabs. Each test starts its own server, creates members and a posting through WorkSteps, and
 * moves applications into states; tearDown stops the server and resets WorkSteps. list() and
 * count() read a tab's fragment_work_list and return null or -1 while the tab has no view yet, so
 * idleUntil can poll them before the fragments exist.
 */
package com.evvinex.youyouwork.activity;

import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import androidx.fragment.app.Fragment;
import stubserver.yoyo.YoyoServer;

/** J14b: the boss manages the applicants of his posting (JobInfoActivity "员工管理" → WorkManagePersonActivity). */
@RunWith(RobolectricTestRunner.class)
public class WorkManagePersonJobTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    @Test
    public void applicantsAreListedByStateAndOneIsOpened() throws Exception {
        server = WorkSteps.start();
        Member boss = WorkSteps.member(server, "13900000201");
        Member applied = WorkSteps.member(server, "13900000202");
        Member hired = WorkSteps.member(server, "13900000203");
        Member refused = WorkSteps.member(server, "13900000204");
        // A 钢筋工 posting paying 260 with work type 111.
        String job = WorkSteps.postJob(boss, "钢筋工", 260, "111", null);
        // This application is left in its initial state, and its apply id is kept for the
        // detail-page check.
        String waiting = WorkSteps.apply(applied, job);
        // States 103 and 201 move the other two applications. The 103 one lands in the second tab,
        // and the 201 one appears in none of the three tabs.
        WorkSteps.move(boss, WorkSteps.apply(hired, job), 103);
        WorkSteps.move(boss, WorkSteps.apply(refused, job), 201);
        WorkSteps.logIn(boss);

        JobInfoActivity info = WorkSteps.open(JobInfoActivity.class, "id", job);
        // The info page's button reads 员工管理 only once the posting has loaded for its owner.
        Harness.idleUntil(() -> text(info, R.id.change_state_btn).equals("员工管理"), 5000);
        info.findViewById(R.id.change_state_btn).performClick();
        WorkManagePersonActivity page = WorkSteps.openNext(WorkManagePersonActivity.class);
        List<Fragment> tabs = page.getSupportFragmentManager().getFragments();
        // Waits for all three tabs, one row in each of the first two, and the third tab's loading
        // text no longer starting with 正在, meaning its load finished.
        Harness.idleUntil(() -> tabs.size() == 3 && count(tabs.get(0)) == 1 && count(tabs.get(1)) == 1
                && !((android.widget.TextView) tabs.get(2).getView().findViewById(R.id.loading_text)).getText().toString().startsWith("正在"), 5000);

        // Each row's apply_now_state view carries the applicant's phone.
        assertEquals(applied.phone, WorkSteps.rowText(list(tabs.get(0)), 0, R.id.apply_now_state));
        assertEquals(hired.phone, WorkSteps.rowText(list(tabs.get(1)), 0, R.id.apply_now_state));
        assertEquals(0, count(tabs.get(2)));
        assertEquals("暂时还没有人参与到工作中...", ((android.widget.TextView) tabs.get(2).getView().findViewById(R.id.loading_text)).getText().toString());

        WorkSteps.row(list(tabs.get(0)), 0).findViewById(R.id.now_apply_info).performClick();
        // Tapping the waiting applicant opens the job detail with that application's id.
        assertEquals(waiting, WorkSteps.waitStarted(JobDetailActivity.class).getStringExtra("apply_id"));
    }

    /** The tabs come back with their posting and state when the system recreates the screen. */
    @Test
    public void theTabsSurviveRecreation() throws Exception {
        server = WorkSteps.start();
        Member boss = WorkSteps.member(server, "13900000211");
        Member applied = WorkSteps.member(server, "13900000212");
        String job = WorkSteps.postJob(boss, "钢筋工", 260, "111", null);
        WorkSteps.apply(applied, job);
        WorkSteps.logIn(boss);

        // Starts the page directly with the ID and workContent extras, with no info page in front.
        ActivityController<WorkManagePersonActivity> page = Robolectric.buildActivity(WorkManagePersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkManagePersonActivity.class).putExtra("ID", job).putExtra("workContent", "钢筋工")).setup();
        // Recreation replaces the activity, so the fragments are read from page.get() afterwards,
        // not from the instance before it.
        page.recreate();
        List<Fragment> tabs = page.get().getSupportFragmentManager().getFragments();
        Harness.idleUntil(() -> tabs.size() == 3 && count(tabs.get(0)) == 1, 5000);
        assertEquals(applied.phone, WorkSteps.rowText(list(tabs.get(0)), 0, R.id.apply_now_state));
    }

    private static ListView list(Fragment tab) {
        View v = tab.getView();
        // Null while the fragment has not created its view.
        return v == null ? null : v.findViewById(R.id.fragment_work_list);
    }

    private static int count(Fragment tab) {
        ListView l = list(tab);
        // -1 marks a tab with no list yet, which differs from an empty list's 0.
        return l == null ? -1 : l.getAdapter().getCount();
    }
}
