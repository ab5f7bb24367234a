/*
 * Drives the user-statistics pages against a local YoyoServer: the main page's drawer header opens
 * the resume, the resume opens ActivityStatistics, and that page opens its finished-work list and
 * its evaluation list. The single test builds one finished, rated job and one application still
 * waiting, then checks the counts, that the score gauge draws arcs, and that a finished row opens
 * JobDetailActivity for that application. YoyoSteps keeps static state, so it is reset both before
 * and after the test.
 */
package com.evvinex.youyouwork.activity.statistics_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.activity.statistics_evaluate_activity.ActivityStatisticsEvaluate;
import com.evvinex.youyouwork.activity.statistics_status_activity.ActivityStatisticsStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
    /**
     * Started fresh in setUp and stopped in tearDown.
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
        YoyoSteps.reset();
    }

    @Test
    public void myStatisticsListsAndEvaluations() throws Exception {
        // The worker is created first; the page is then used as a different member, so me is the
        // poster whose statistics are shown.
        JSONObject worker = YoyoSteps.member(server, "13800000181", "赵六");
        YoyoSteps.login(server, "13800000018");
        YoyoSteps.loadDicts();
        String me = LTYApplication.userToken, w = worker.getString("token");
        // one job finished and rated by the worker, one application still waiting
        String done = YoyoSteps.startApply(w, YoyoSteps.postWork(me, "钢筋绑扎", 300), 101, null);
        YoyoSteps.move(me, done, 103);
        YoyoSteps.move(w, done, 104);
        YoyoSteps.move(me, done, 36);
        Harness.call("EvaluateApply", new JSONObject().put("token", w).put("apply_id", done).put("rating_level", 8).put("evaluate_content", "准时结账"));
        // Left at 101, this second application supplies the "waiting" count of one.
        YoyoSteps.startApply(w, YoyoSteps.postWork(me, "模板支护", 280), 101, null);

        MainActivity main = YoyoSteps.openMainPage();
        main.findViewById(R.id.main_drawer_user).performClick();
        MyResumeActivity resume = Harness.openStarted(MyResumeActivity.class);
        // The resume is ready once its phone field is filled; its statistics button is tapped only
        // after that.
        Harness.idleUntil(() -> !YoyoSteps.text(resume, R.id.resume_phone).isEmpty(), 5000);
        resume.findViewById(R.id.edit_statistics_btn).performClick();
        ActivityStatistics stats = Harness.openStarted(ActivityStatistics.class);
        // The finished count is the signal that the statistics have loaded; the other fields are
        // read after it.
        Harness.idleUntil(() -> YoyoSteps.text(stats, R.id.statisics_finish_tv).equals("1条"), 5000);
        assertEquals("用户统计", YoyoSteps.text(stats, R.id.page_title));
        assertEquals("1条", YoyoSteps.text(stats, R.id.statisics_ready_tv));
        // The single rating from the worker gives an evaluation total of one.
        assertEquals("评价总数:1条", YoyoSteps.text(stats, R.id.evaluate_count_tv));
        // the score gauge paints its arcs when its screen is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        ((android.view.View) stats.findViewById(R.id.statisics_dashboard_view).getParent()).draw(canvas);
        assertTrue(((ShadowLegacyCanvas) Shadow.extract(canvas)).getArcPaintHistoryCount() > 0);

        stats.findViewById(R.id.statistics_finish_lay).performClick();
        ActivityStatisticsStatus finished = Harness.openStarted(ActivityStatisticsStatus.class);
        Harness.idleUntil(() -> YoyoSteps.text(finished, R.id.statistics_stauts_count).equals("总共有1个已完成的工作"), 5000);
        ListView rows = finished.findViewById(R.id.statistics_stauts_listview);
        // The row is built straight from the adapter, so no layout pass is needed to get it.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("钢筋绑扎", ((android.widget.TextView) row.findViewById(R.id.job_title_tv)).getText().toString());
        row.findViewById(R.id.main_list_bg).performClick();
        // The click starts the detail page asynchronously; peek waits on the application's queue
        // without consuming the intent that openStarted reads next.
        Harness.idleUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // The opened detail carries the finished application's id.
        assertEquals(done, Harness.openStarted(JobDetailActivity.class).getIntent().getStringExtra("apply_id"));

        stats.findViewById(R.id.evaluate_statistics_btn).performClick();
        ActivityStatisticsEvaluate evaluations = Harness.openStarted(ActivityStatisticsEvaluate.class);
        // One evaluation is listed, matching the count on the statistics page.
        Harness.idleUntil(() -> YoyoSteps.text(evaluations, R.id.statistics_stauts_count).equals("总共有1个评价内容"), 5000);
    }
}
