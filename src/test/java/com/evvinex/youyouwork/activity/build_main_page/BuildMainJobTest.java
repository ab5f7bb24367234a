/*
 * Robolectric tests for the build home screen. Each test starts its own stub server, some with
 * extra seed data passed through `BuildSteps.startYoyo`, then creates employers and postings, logs
 * in and saves a city before `openHome`. The tests check dictionary caching, the not-logged-in
 * prompts, city switching, ad, hot-job and broadcast navigation, and the pending-work bar. `pref`
 * reads values the app saved, and tearDown clears `BuildSteps` state between tests.
 */
package com.evvinex.youyouwork.activity.build_main_page;

import static com.evvinex.youyouwork.activity.BuildSteps.root;
import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.ActivityChooseCity;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_main_web_view.ActivityMainWebView;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class BuildMainJobTest {
    /**
     * Null-checked in tearDown because each test assigns it itself.
     */
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        BuildSteps.reset();
    }

    private static String pref(String file, String key) {
        // A missing key reads as an empty string.
        return SharedPreferencesHelp.OpenDataString(RuntimeEnvironment.getApplication(), file, key, "");
    }

    /** Job 1: a cold start loads the dictionaries (GetAllDict) and Home shows the saved city and its hot jobs. */
    @Test
    public void openHomeLoadsDictionariesAndShowsCityAndHotJobs() throws Exception {
        server = Harness.startYoyo();
        JSONObject boss = BuildSteps.employer(server, "13900000001", "宏达建筑");
        // The posting is in city 110100, the city saved below, so it appears among that city's hot
        // jobs.
        BuildSteps.postJob(boss, "钢筋工招聘", 111, "110100", "110105", 300, 500);
        BuildSteps.login(server, "13800000001");
        BuildSteps.savedCity("110100", "北京市");

        BuildMainActivity home = BuildSteps.openHome();

        JSONObject dict = Harness.call("GetAllDict", new JSONObject()).getJSONObject("data");
        // The cached area dictionary must hold as many entries as the server's, and the cached
        // work types must equal the server's group "1" exactly.
        assertEquals(dict.getJSONArray("area_dict").length(), new JSONArray(pref("DictArea", "DictArea")).length());
        assertEquals(dict.getJSONObject("worktype_dict").getJSONArray("1").toString(), new JSONArray(pref("DictWorkType", "DictWorkType")).toString());
        View hot = home.findViewById(R.id.hot_work_list);
        Harness.idleUntil(() -> hot.getVisibility() == View.VISIBLE, 5000);
        assertEquals("北京市", ((TextView) home.findViewById(R.id.city_name)).getText().toString());
        assertTrue(shows(hot, "钢筋工招聘"));
        // The wage range is shown as min-max元, so 300 and 500 give 300-500元.
        assertTrue(shows(hot, "300-500元"));
        assertTrue(shows(hot, "钢筋工"));
        assertEquals(View.GONE, home.findViewById(R.id.login_btn).getVisibility());
        // Opening Home also sets the app-wide city id from the saved city.
        assertEquals("110100", LTYApplication.chooseCityId);
    }

    /** Job 1, not logged in: Home asks to log in, and 去登录 goes back to Flutter (Home finishes). */
    @Test
    public void notLoggedInHomeAsksToLogInAndReturns() throws Exception {
        server = Harness.startYoyo();
        // No login step is run, so Home opens signed out and shows the login prompt at once.
        BuildMainActivity home = BuildSteps.openHome();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(shows(prompt.getWindow().getDecorView(), "您当前尚未登录，是否去登录？"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_btn).getVisibility());
        home.findViewById(R.id.btn_build_preson).performClick();
        // The person button is blocked by a second prompt and starts no activity.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您未登录，登录后体验更多功能！"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        home.findViewById(R.id.login_btn).performClick();
        // Tapping login closes Home rather than opening a screen here.
        assertTrue(home.isFinishing());
    }

    /** Job 2: the city chip opens the chooser; picking 上海市 saves it and reloads Home's hot jobs and ads (2 → 1) for it. */
    @Test
    public void chooseAnotherCityReloadsHome() throws Exception {
        server = BuildSteps.startYoyo(start -> {
            try {
                // Two ads for 110100 and one for 310100, so the banner dots drop from 2 to 1 after
                // switching city.
                start.put("adverts", new JSONArray().put(new JSONObject().put("adv_name", "京1").put("area_id", "110100"))
                        .put(new JSONObject().put("adv_name", "京2").put("area_id", "110100"))
                        .put(new JSONObject().put("adv_name", "沪1").put("area_id", "310100")));
            } catch (Exception e) {
                // `JSONObject.put` declares a checked `JSONException`; it is rethrown unchecked so
                // the lambda body throws no checked exception.
                throw new IllegalStateException(e);
            }
        });
        JSONObject boss = BuildSteps.employer(server, "13900000002", "申城建设");
        BuildSteps.postJob(boss, "北京木工", 112, "110100", "110108", 200, 300);
        BuildSteps.postJob(boss, "上海油漆工", 121, "310100", "310104", 250, 350);
        BuildSteps.login(server, "13800000002");
        BuildSteps.savedCity("110100", "北京市");
        BuildMainActivity home = BuildSteps.openHome();
        View hot = home.findViewById(R.id.hot_work_list);
        ViewGroup dots = home.findViewById(R.id.dot_group);
        Harness.idleUntil(() -> shows(hot, "北京木工") && dots.getChildCount() == 2, 5000);

        home.findViewById(R.id.btn_city_choose).performClick();
        // Peeked rather than taken, so the intent stays queued for `openStarted` to launch the
        // chooser.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("BuildMainActivity", asked.getStringExtra("fromPage"));
        ActivityChooseCity chooser = Harness.openStarted(ActivityChooseCity.class);
        ListView cities = chooser.findViewById(R.id.main_city_list);
        // List rows are populated so the city's row view can be found and clicked.
        shadowOf(cities).populateItems();
        BuildSteps.text(cities, "上海市").performClick();

        assertTrue(chooser.isFinishing());
        // Choosing a city closes the chooser and reloads Home's hot jobs and ads for that city.
        Harness.idleUntil(() -> shows(hot, "上海油漆工") && dots.getChildCount() == 1, 5000);
        assertFalse(shows(hot, "北京木工"));
        assertEquals("上海市", ((TextView) home.findViewById(R.id.city_name)).getText().toString());
        // The choice is saved under the `choose_city` file as both id and name.
        assertEquals("310100", pref("choose_city", "choose_city"));
        assertEquals("上海市", pref("choose_city", "choose_city_name"));
        assertEquals("310100", LTYApplication.chooseCityId);
    }

    /** Job 3: an ad opens the web page, a hot job and a broadcast line open the job's details. */
    @Test
    public void adsHotJobsAndBroadcastsOpenTheirPages() throws Exception {
        server = BuildSteps.startYoyo(start -> {
            // Seeds one broadcast line so the broadcast area has a row to show.
            BuildSteps.oneFreeBroadcast(start);
            try {
                start.put("adverts", new JSONArray().put(new JSONObject().put("adv_name", "安全月").put("img_url", "").put("jump_type", 0)
                        .put("click_link", "http://act.example/safe").put("area_id", "110100")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONObject boss = BuildSteps.employer(server, "13900000003", "京广建工");
        int hotId = BuildSteps.postJob(boss, "泥瓦工急招", 113, "110100", "110101", 300, 400);
        int bcId = BuildSteps.postBroadcastJob(boss, "水电工", 122, "110100", "110105");
        BuildSteps.login(server, "13800000003");
        BuildSteps.savedCity("110100", "北京市");
        BuildMainActivity home = BuildSteps.openHome();
        TextView line1 = home.findViewById(R.id.broadcast_tv1);
        // Waits for all three parts to load: the broadcast line, which joins the company name and
        // trade, the hot job, and the ad image view.
        Harness.idleUntil(() -> line1.getText().toString().contains("京广建工招聘水电工") && shows(home.findViewById(R.id.hot_work_list), "泥瓦工急招")
                && home.findViewById(R.id.adv_item_img) != null, 5000);

        home.findViewById(R.id.adv_item_img).performClick();
        ActivityMainWebView web = Harness.openStarted(ActivityMainWebView.class);
        // An ad with `jump_type` 0 opens the web page with its `click_link` as url and its
        // `adv_name` as title.
        assertEquals("http://act.example/safe", web.getIntent().getStringExtra("url"));
        assertEquals("安全月", ((TextView) web.findViewById(R.id.title)).getText().toString());

        // The hot job's 查看 opens details for that posting's id; the broadcast line opens the
        // broadcast posting's id.
        BuildSteps.text(home.findViewById(R.id.hot_work_list), "查看").performClick();
        assertEquals(hotId, Harness.openStarted(BuildJobDetailsActivity.class).getIntent().getIntExtra("job_id", 0));
        home.findViewById(R.id.broadcast_ly1).performClick();
        assertEquals(bcId, Harness.openStarted(BuildJobDetailsActivity.class).getIntent().getIntExtra("job_id", 0));
    }

    /** Job 4: an invitation waiting for the worker shows in the pending bar; 去处理 opens its state screen. */
    @Test
    public void pendingWorkOpensItsStateScreen() throws Exception {
        server = Harness.startYoyo();
        JSONObject boss = BuildSteps.employer(server, "13900000004", "恒通建筑");
        int jobId = BuildSteps.postJob(boss, "木工班组", 112, "110100", "110105", 300, 500);
        BuildSteps.login(server, "13800000004");
        // The employer calls `ApplyStart` with `status_code` 1 for this worker, which leaves a job
        // waiting for the worker, shown as 等待工人接受邀请.
        BuildSteps.ok(Harness.call("ApplyStart", BuildSteps.with(boss).put("hiring_id", jobId).put("status_code", 1)
                .put("user_id", LTYApplication.userData.getUser_ID())));
        BuildSteps.savedCity("110100", "北京市");
        BuildMainActivity home = BuildSteps.openHome();
        View bar = home.findViewById(R.id.unfinish_work_lay);
        // The pending bar only becomes visible once Home has loaded unfinished work.
        Harness.idleUntil(() -> bar.getVisibility() == View.VISIBLE, 5000);

        bar.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(shows(list.getWindow().getDecorView(), "当前还有1个工作没有处理"));
        ListView rows = list.findViewById(R.id.job_list);
        shadowOf(rows).populateItems();
        assertTrue(shows(rows, "木工班组"));
        assertTrue(shows(rows, "当前步骤：等待工人接受邀请"));
        rows.getChildAt(0).findViewById(R.id.goto_dispose).performClick();
        // The state screen starts only after a request returns, so the test waits until an intent
        // is queued.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        JSONArray pending = Harness.call("GetUnFinishWorks", BuildSteps.me()).getJSONArray("data");
        // The state screen is given the `apply_id` that the server lists for the pending work.
        assertEquals(pending.getJSONObject(0).getString("apply_id"), next.getStringExtra("apply_id"));
    }
}
