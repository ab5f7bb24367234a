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
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void myApplicationsOpenTheirPages() throws Exception {
        String boss = YoyoSteps.member(server, "13800000231", "老板").getString("token");
        YoyoSteps.login(server, "13800000023");
        YoyoSteps.loadDicts();
        String me = LTYApplication.userToken;
        String hired = YoyoSteps.startApply(me, YoyoSteps.postWork(boss, "钢筋绑扎", 300), 101, null);
        YoyoSteps.move(boss, hired, 103);
        Thread.sleep(1100); // update times are kept to the second; the newer one is listed first
        String waiting = YoyoSteps.startApply(me, YoyoSteps.postWork(boss, "木工支模", 350), 101, null);

        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "应聘记录");
        WorkHistoryActivity history = Harness.openStarted(WorkHistoryActivity.class);
        ListView rows = history.findViewById(R.id.history_listview);
        Harness.idleUntil(() -> rows.getAdapter().getCount() == 2, 5000);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("木工支模", ((TextView) first.findViewById(R.id.histroy_work_title)).getText().toString());
        assertEquals("老板", ((TextView) first.findViewById(R.id.histroy_company_name)).getText().toString());

        first.findViewById(R.id.work_history_bg).performClick();
        YoyoSteps.idleUntilStarted();
        assertEquals(waiting, Harness.openStarted(JobDetailActivity.class).getIntent().getStringExtra("apply_id"));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.work_history_bg).performClick();
        YoyoSteps.idleUntilStarted();
        assertEquals(hired, Harness.openStarted(MyJobStateActivity.class).getIntent().getStringExtra("apply_id"));

        history.findViewById(R.id.close_this_page).performClick();
        Harness.openStarted(MainActivity.class);
    }
}
