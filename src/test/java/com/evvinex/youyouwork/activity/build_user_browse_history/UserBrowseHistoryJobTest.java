/*
 * A Robolectric test of the browsing history. Three postings are created, and the worker opens two
 * of them from Home's hot list; each page is allowed to finish loading so the server records the
 * visit. The worker then goes through the 我的 tab to the history screen. The test checks that only
 * the opened postings are listed and that a row reopens its job.
 */
package com.evvinex.youyouwork.activity.build_user_browse_history;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class UserBrowseHistoryJobTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /** Job 18: jobs opened from Home appear under 我的 → 浏览记录 (GetPersonBrowseHistory); a row opens the job again. */
    @Test
    public void reviewBrowsingHistory() throws Exception {
        server = Harness.startYoyo();
        JSONObject boss = BuildSteps.employer(server, "13900000091", "鼎盛建设");
        int rebar = BuildSteps.postJob(boss, "钢筋绑扎", 111, "110100", "110105", 300, 400);
        BuildSteps.postJob(boss, "外墙油漆", 121, "110100", "110108", 280, 380);
        // Created but never opened, so it must stay out of the history.
        BuildSteps.postJob(boss, "没看过的活", 113, "110100", "110101", 200, 300);
        BuildSteps.login(server, "13800000091");
        BuildSteps.savedCity("110100", "北京市");
        BuildMainActivity home = BuildSteps.openHome();
        // Each details page must finish loading (loading_page GONE) before the next opens, so its
        // detail request has completed and the visit is recorded.
        for (String title : new String[]{"钢筋绑扎", "外墙油漆"}) {
            BuildJobDetailsActivity seen = BuildSteps.openHotJob(home, title);
            Harness.idleUntil(() -> seen.findViewById(R.id.loading_page).getVisibility() == View.GONE, 5000);
        }

        // The worker screen is opened from the same Home instance that the details pages were
        // launched from.
        PersonMainActivity worker = BuildSteps.openWorker(home);
        worker.findViewById(R.id.tab_box3).performClick();
        // The 我的 tab builds its views after the click, so browse_btn may not exist until the wait
        // ends.
        Harness.idleUntil(() -> worker.findViewById(R.id.browse_btn) != null, 5000);
        worker.findViewById(R.id.browse_btn).performClick();
        UserBrowseHistoryActivity history = Harness.openStarted(UserBrowseHistoryActivity.class);
        ListView rows = history.findViewById(R.id.history_list);
        Harness.idleUntil(() -> {
            shadowOf(rows).populateItems();
            return shows(rows, "钢筋绑扎") && shows(rows, "外墙油漆");
        }, 5000);
        // Two history rows plus one end row.
        assertEquals(2 + 1, rows.getCount());
        assertTrue(!shows(rows, "没看过的活"));

        // Only the first two children are job rows and their order is not assumed, so the one
        // showing the title is clicked.
        for (int i = 0; i < 2; i++) {
            if (shows(rows.getChildAt(i), "钢筋绑扎")) rows.getChildAt(i).findViewById(R.id.btn_check).performClick();
        }
        assertEquals(rebar, Harness.openStarted(BuildJobDetailsActivity.class).getIntent().getIntExtra("job_id", 0));
    }
}
