/*
 * Checks that the one-key work request history, opened from the attendance page's popup menu,
 * lists only the logged-in member's own requests. The server starts with two requests from
 * different users, and the test expects exactly one row with the publish time and the work type
 * name.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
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

@RunWith(RobolectricTestRunner.class)
public class FastFindHistoryJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        // my one-key work requests as the server holds them (user 10001 is the first member registered below)
        JSONArray requests = new JSONArray()
                .put(new JSONObject().put("id", "1").put("user_id", "10001").put("add_time", "2024-05-02 09:00").put("dist", "3000")
                        .put("pay", "4").put("status", "1").put("statusdesc", "匹配中").put("work_type", new JSONArray().put("111").toString()))
                .put(new JSONObject().put("id", "2").put("user_id", "10002").put("add_time", "2024-05-03 09:00").put("dist", "3000")
                        .put("pay", "4").put("status", "1").put("statusdesc", "匹配中").put("work_type", new JSONArray().put("112").toString()));
        // Both seeded requests are otherwise identical, so the only difference is user_id ("10001"
        // versus "10002").
        server = YoyoSteps.startYoyoWith(new JSONObject().put("onekey_requests", requests));
        YoyoSteps.login(server, "13800000032");
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void myRequestsFromTheAttendanceMenu() {
        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "考勤管理");
        ActivityAttendManager attend = Harness.openStarted(ActivityAttendManager.class);
        attend.findViewById(R.id.sgin_more_btn).performClick();
        // The history entry lives in the popup window shown by sgin_more_btn, which is fetched
        // through the application shadow's latest popup.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.window_menubtn_history).performClick();

        ActivityFastFindHistory history = Harness.openStarted(ActivityFastFindHistory.class);
        ListView rows = history.findViewById(R.id.find_history_list);
        // A count of exactly 1 shows that the other user's request is filtered out.
        Harness.idleUntil(() -> rows.getAdapter().getCount() == 1, 5000);
        View row = rows.getAdapter().getView(0, null, rows);
        // The date text is "发布于" followed by add_time unchanged, here "2024-05-02 09:00".
        assertEquals("发布于2024-05-02 09:00", ((TextView) row.findViewById(R.id.find_date)).getText().toString());
        // Work type code "111" is expected to be shown by name, using the dictionaries loaded in
        // setUp.
        assertEquals("钢筋工", ((TextView) row.findViewById(R.id.find_hope_work)).getText().toString());
    }
}
