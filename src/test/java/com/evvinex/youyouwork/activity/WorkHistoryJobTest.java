/*
 * Checks the applications list reached from the main drawer, and that each row opens the page that
 * fits its state. The test posts two jobs for a boss, applies to both as the logged-in worker, and
 * moves one application to 103, giving one row in each state. row finds a row by its title rather
 * than its position. Each row is clicked in turn and the started page must carry that row's
 * apply_id.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.activity.my_job_state.MyJobStateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class WorkHistoryJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    /** The row of the job with the title. */
    private static View row(ListView rows, String title) {
        // getView builds a fresh view for each index; a title that no row shows fails the test
        // with that title in the message.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(R.id.histroy_work_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void myApplicationsOpenTheirPages() throws Exception {
        String boss = YoyoSteps.member(server, "13800000231", "老板").getString("token");
        YoyoSteps.login(server, "13800000023");
        YoyoSteps.loadDicts();
        String me = LTYApplication.userToken;
        // startApply returns the apply id the opened pages are later checked against; move then
        // sets this one to 103.
        String hired = YoyoSteps.startApply(me, YoyoSteps.postWork(boss, "钢筋绑扎", 300), 101, null);
        YoyoSteps.move(boss, hired, 103);
        String waiting = YoyoSteps.startApply(me, YoyoSteps.postWork(boss, "木工支模", 350), 101, null);

        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "应聘记录");
        WorkHistoryActivity history = Harness.openStarted(WorkHistoryActivity.class);
        ListView rows = history.findViewById(R.id.history_listview);
        Harness.idleUntil(() -> rows.getAdapter().getCount() == 2, 5000);
        View waitingRow = row(rows, "木工支模");
        // The company name shown is the member name given to the boss when he was created.
        assertEquals("老板", ((TextView) waitingRow.findViewById(R.id.histroy_company_name)).getText().toString());

        waitingRow.findViewById(R.id.work_history_bg).performClick();
        // Waits for the click to start an activity before that activity is taken.
        YoyoSteps.idleUntilStarted();
        // The waiting application opens the job detail page and the one at 103 opens the job state
        // page, each with its apply_id.
        assertEquals(waiting, Harness.openStarted(JobDetailActivity.class).getIntent().getStringExtra("apply_id"));
        row(rows, "钢筋绑扎").findViewById(R.id.work_history_bg).performClick();
        YoyoSteps.idleUntilStarted();
        assertEquals(hired, Harness.openStarted(MyJobStateActivity.class).getIntent().getStringExtra("apply_id"));

        history.findViewById(R.id.close_this_page).performClick();
        // Closing the history page returns to the main page.
        Harness.openStarted(MainActivity.class);
    }
}
