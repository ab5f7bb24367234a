/*
 * Exercises the job subscription page reached from a push message, against a stub server that
 * holds two posted jobs of different work types. setUp posts the jobs with one member's token,
 * then logs in as another member and loads the dictionaries the work-type chooser needs. Each test
 * opens MainActivity with push_message "6" and takes the started RecommendActivity. It waits out
 * the page's loading dialogs through CompanySteps.quiet before acting. subscription() reads the
 * saved subscription straight from the server to check what the page stored. Static YoyoSteps
 * state is reset both before and after each test.
 */
package com.evvinex.youyouwork.activity.recommend_page;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        // Only the boss's token is kept. It posts the two jobs, typed 111 and 112, between which
        // the subscription filter chooses.
        String boss = YoyoSteps.member(server, "13800000211", "老板").getString("token");
        YoyoSteps.postWork(boss, "钢筋绑扎", 300, "111");
        YoyoSteps.postWork(boss, "木工支模", 350, "112");
        // After this login, subscription() and the direct SubscribeHiring call read
        // LTYApplication.userToken, so they act for this member and not for the poster.
        YoyoSteps.login(server, "13800000021");
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    /**
     * Calls GetSubscribeHiringInfo with the current token and returns its data object, which is
     * the server's copy of the subscription.
     */
    private JSONObject subscription() throws Exception {
        return Harness.call("GetSubscribeHiringInfo", new JSONObject().put("token", LTYApplication.userToken)).getJSONObject("data");
    }

    /** Confirming after the reset image, with nothing changed, keeps the saved city and wage range. */
    @Test
    public void confirmingAnUnchangedSubscriptionKeepsItsCityAndWages() throws Exception {
        // Saves a subscription directly on the server before the page opens: work type 111 at
        // level 3, city 110100, and wage range 3 from 200 to 300.
        Harness.call("SubscribeHiring", new JSONObject().put("token", LTYApplication.userToken)
                .put("work_type_list", new JSONArray().put(new JSONObject().put("work_type", "111").put("work_type_level", 3)))
                .put("subscribe_type", 0).put("work_city", "110100").put("wages_range_id", 3).put("wages_from", 200).put("wages_to", 300));
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push_message", "6");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        View page = Harness.openStarted(RecommendActivity.class).getWindow().getDecorView();
        CompanySteps.quiet();
        // Reset image, then confirm, with no choice changed; the assertions check that the stored
        // type, city and wage range id come back unchanged.
        page.findViewById(R.id.label_bar_reset_img).performClick();
        page.findViewById(R.id.enter_btn_layout).performClick();
        CompanySteps.quiet();
        JSONObject saved = subscription();
        assertEquals(0, saved.getInt("subscribe_type"));
        assertEquals("110100", saved.getString("work_city"));
        assertEquals(3, saved.getInt("wages_range_id"));
    }

    @Test
    public void subscribeToSteelFixerJobsThenRemoveIt() throws Exception {
        // a push of type 6 tapped while the app is in front opens the main page with push_message "6"
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push_message", "6");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        RecommendActivity recommend = Harness.openStarted(RecommendActivity.class);
        View page = recommend.getWindow().getDecorView();
        // The selection layout must be visible before the loading dialogs are waited out.
        Harness.idleUntil(() -> page.findViewById(R.id.select_recommend_layout).isShown(), 5000);
        // the saved subscription loads behind a modal loading dialog: the user can choose only after it (a late
        // reply would load the list a second time)
        CompanySteps.quiet();

        // Confirming with no work type chosen is refused with a toast.
        page.findViewById(R.id.enter_btn_layout).performClick();
        assertEquals("请选择要订阅的类型条件", YoyoSteps.toast());
        page.findViewById(R.id.add_select_label).performClick();
        // Chooses 钢筋工 through three levels; the assertion below shows this saves type 111, the
        // type of the first posted job.
        YoyoSteps.chooseWorkType("建筑业", "土建施工", "钢筋工");
        page.findViewById(R.id.enter_btn_layout).performClick();
        ListView list = page.findViewById(R.id.recommend_work_list_view);
        // One row means the list is filtered to the chosen type: of the two posted jobs only
        // '钢筋绑扎' is listed.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 1, 5000);
        View row = WorkSteps.row(list, 0);
        assertEquals(true, YoyoSteps.shows(row, "钢筋绑扎"));
        // Tapping the row starts JobInfoActivity; openStarted takes that started intent off the
        // queue before the page is used again.
        Harness.tap(row);
        YoyoSteps.idleUntilStarted();
        Harness.openStarted(JobInfoActivity.class);
        // By now the confirm has stored type 111 on the server.
        assertEquals("111", subscription().getJSONArray("work_type_list").getJSONObject(0).optString("work_type"));

        // Reset, then clear, removes the subscription. Afterwards the server holds an empty
        // work-type list.
        page.findViewById(R.id.label_bar_reset_img).performClick();
        page.findViewById(R.id.clear_recommend).performClick();
        // the reset already empties the list: the job ends when the removal's loading dialog closes
        CompanySteps.quiet();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, subscription().getJSONArray("work_type_list").length());
    }
}
