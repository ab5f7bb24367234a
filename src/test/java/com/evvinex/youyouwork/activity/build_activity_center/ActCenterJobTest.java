/*
 * Robolectric tests of the company's activity center. setUp seeds the server with one Beijing, one
 * Shanghai and twelve Shenzhen activities, enters the home page, verifies the member and creates a
 * company. openActCenter picks a city, enters the company, opens the fourth tab's activity button
 * and waits for the loading page to go. The tests check filtering by city, the empty and failed
 * states, and loading a second page.
 */
package com.evvinex.youyouwork.activity.build_activity_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_main_web_view.ActivityMainWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 19: the city's activities, from Company → 企业中心 → 活动中心. */
@RunWith(RobolectricTestRunner.class)
public class ActCenterJobTest {
    private YoyoServer server;
    private BuildMainActivity home;
    /**
     * Kept from openActCenter so the failure test can tap the company page's button again.
     */
    private CompanyMainActivity main;

    /**
     * activity_city is the area code parsed to an int, or 0 when empty. link_url is built from the
     * id, which the web-view check relies on for id 1.
     */
    private static JSONObject activity(int id, String title, String area) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("link_url", "http://act.example/a" + id)
                .put("join_count", 0).put("activity_city", area.isEmpty() ? 0 : Integer.parseInt(area))
                .put("start_dt", "2024-05-01 00:00:00").put("end_dt", "2024-06-01 00:00:00").put("img_url", "").put("area_id", area);
    }

    @Before
    public void setUp() throws Exception {
        JSONArray activities = new JSONArray().put(activity(1, "北京建筑工人节", "110100")).put(activity(2, "上海安全月", "310100"));
        // Ids 11 to 22 in one city, twelve items, which is more than the first page of ten holds.
        for (int i = 1; i <= 12; i++) activities.put(activity(10 + i, "深圳活动" + i, "440300"));
        server = CompanySteps.startYoyoWith("activities", activities);
        home = CompanySteps.enterHome(server, "13800000031");
        CompanySteps.verifyMember(home);
        CompanySteps.createCompany(home, "建国建筑");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        CompanySteps.reset();
    }

    private ActCenterActivity openActCenter(String city) {
        CompanySteps.chooseCity(home, city);
        main = CompanySteps.enterCompany(home, "建国建筑");
        CompanySteps.tab(main, R.id.tab_box4);
        CompanySteps.click(main, R.id.act_btn_lay);
        ActCenterActivity act = Harness.openStarted(ActCenterActivity.class);
        // Up to 10000 ms for the loading page to hide, meaning the first page has arrived.
        Harness.idleUntil(() -> act.findViewById(R.id.loading_page).getVisibility() == View.GONE, 10000);
        return act;
    }

    @Test
    public void browseTheCityActivities() throws Exception {
        ActCenterActivity act = openActCenter("北京市");
        ListView list = act.findViewById(R.id.act_list);
        String shown = "";
        // Stops before the last row, which is an extra footer row; each row's text ends with a
        // separator.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) shown += CompanySteps.allText(list.getAdapter().getView(i, null, list));
        // Only the Beijing activity shows, so the Shanghai and Shenzhen ones are filtered out by
        // city.
        assertEquals("北京建筑工人节|", shown);

        CompanySteps.clickRow(list, "北京建筑工人节");
        ActivityMainWebView web = Harness.openStarted(ActivityMainWebView.class);
        assertEquals("北京建筑工人节", CompanySteps.text(web, R.id.title));
        assertEquals("http://act.example/a1", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aCityWithoutActivitiesAndAFailedLoad() throws Exception {
        ActCenterActivity act = openActCenter("广州市");
        ListView list = act.findViewById(R.id.act_list);
        assertEquals(1, list.getAdapter().getCount());
        // A city with no activities gets a single message row and nothing else.
        assertEquals("当前地区还没有活动...|", CompanySteps.allText(list.getAdapter().getView(0, null, list)));
        act.finish();

        server.stop();
        // Nulled so tearDown does not stop the server a second time.
        server = null;
        CompanySteps.click(main, R.id.act_btn_lay);
        ActCenterActivity failed = Harness.openStarted(ActCenterActivity.class);
        // With the server down, the load fails with a toast and a tap-to-reload message.
        CompanySteps.toast("网络连接失败，请检查网络后重试");
        assertEquals("点击屏幕重新加载", CompanySteps.text(failed, R.id.data_loading));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.load_error).getVisibility());
    }

    /** Reaching the end of a full page asks for the next page, which adds the rest once each. */
    @Test
    public void reachingTheEndLoadsTheNextPage() throws Exception {
        ActCenterActivity act = openActCenter("深圳市");
        ListView list = act.findViewById(R.id.act_list);
        // The first page holds ten activities plus the footer row.
        assertEquals(10 + 1, list.getCount());
        // Selecting the footer row and repopulating the shadow list is what triggers the next-page
        // request.
        list.setSelection(10);
        Harness.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > 10 + 1;
        }, 5000);
        CompanySteps.idleFor(300);
        // After another 300 ms the count is 13, so the two remaining activities were added exactly
        // once and no third request duplicated them.
        assertEquals(12 + 1, list.getCount());
    }
}
