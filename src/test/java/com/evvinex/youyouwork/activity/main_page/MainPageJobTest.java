/*
 * Seeds the stub server through WorkSteps with one boss's jobs, then logs a second member in as
 * the worker and loads the dictionaries. Six jobs use the plain postJob call, and a seventh is
 * posted with an extra area argument. Tests open MainActivity, set a GPS fix, and pick Beijing
 * through ActivityChooseCity. They then switch to the list fragment, filter or search, and read
 * row counts and titles from its ListView. The helpers find rows by walking laid-out children, so
 * they lay views out before clicking. tearDown resets the static WorkSteps state.
 */
package com.evvinex.youyouwork.activity.main_page;

import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.ActivityChooseCity;
import com.evvinex.youyouwork.activity.job_info.JobInfoActivity;
import com.evvinex.youyouwork.fragment.FragmentMainList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/**
 * Finding work on the main page (MainActivity, as the home page's 临时-联创主界面 button opens it): the map uploads
 * the phone's position; its list with city, filters and search. (The map's own search runs on camera moves, which the
 * map only reports while it draws; it does not draw here.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageJobTest {
    private YoyoServer server;
    /**
     * Id of the carpentry job; tapping its row must pass this as the id extra.
     */
    private String carpentry;
    private Member worker;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        Member boss = WorkSteps.member(server, "13900001301");
        // Four numbered painter jobs, together with the carpentry and rebar jobs below, make the
        // six that the Beijing list expects.
        for (int i = 1; i <= 4; i++) WorkSteps.postJob(boss, "油漆工" + i, 240, "121", null);
        carpentry = WorkSteps.postJob(boss, "木工", 300, "112", null);
        WorkSteps.postJob(boss, "钢筋工", 260, "111", null);
        // Posted with an extra area argument; the Beijing list leaves it out, since it still
        // counts six.
        WorkSteps.postJob(boss, "油漆工", 240, "121", null, "310104");
        worker = WorkSteps.member(server, "13900001302");
        WorkSteps.logIn(worker);
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /** The main page with Beijing picked as the city (its jobs loaded meanwhile), switched from its map to its list. */
    private static ListView beijingList(MainActivity main) throws Exception {
        main.findViewById(R.id.main_city_tv).performClick();
        ActivityChooseCity cities = WorkSteps.openNext(ActivityChooseCity.class);
        ListView all = cities.findViewById(R.id.main_city_list);
        // Lays the chooser out so getChildCount sees its rows; if no row reads 北京市, nothing is
        // tapped and the finishing check fails.
        WorkSteps.laidOut(all);
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView name = all.getChildAt(i).findViewById(R.id.city_name);
            if (name != null && name.getText().toString().equals("北京市")) name.performClick();
        }
        assertTrue(cities.isFinishing());
        WorkSteps.back();
        assertEquals("北京市", text(main, R.id.main_city_tv));
        Fragment list = listFragment(main);
        ListView rows = list.getView().findViewById(R.id.main_fragment_listview);
        // Jobs load while the map is still showing, so the count must reach six before switching
        // to the list.
        Harness.idleUntil(() -> jobs(rows) == 6, 5000);
        main.findViewById(R.id.show_list_btn).performClick();
        // Waits until the list fragment is visible and the container holds a fragment.
        Harness.idleUntil(() -> !list.isHidden() && main.getFragmentManager().findFragmentById(R.id.main_fragment_lay) != null, 5000);
        return rows;
    }

    private static Fragment listFragment(MainActivity main) {
        // Found by type; fails the test if the page holds no FragmentMainList.
        for (Fragment f : main.getFragmentManager().getFragments()) if (f instanceof FragmentMainList) return f;
        throw new AssertionError("no list on the main page");
    }

    /** Where the server has the worker (the map uploads the phone's position). */
    private String position() {
        try {
            // Reads back the latitude stored for the worker. Any failure is turned into an
            // AssertionError so the lambda passed to idleUntil throws no checked exception.
            return WorkSteps.call(worker, "GetMemberInfo", new JSONObject()).getJSONObject("data").getString("lat");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int jobs(ListView list) {
        // Footer rows are subtracted so that only job rows count; an adapter reporting 7 with one
        // footer gives 6.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String title(ListView list, int i) {
        return WorkSteps.rowText(list, i, R.id.job_title_tv);
    }

    /** Taps the filter bar item, then the criteria rows with these names in turn. */
    private static void filter(MainActivity main, int bar, String... rows) {
        View page = listFragment(main).getView();
        // The bar item opens the criteria list. Each name is then looked up among the rows left by
        // the previous tap, so names must be given in drill-down order.
        page.findViewById(bar).performClick();
        ListView criteria = page.findViewById(R.id.change_criteria_list);
        for (String name : rows) {
            // Laid out again each round, because the previous tap changed the rows.
            WorkSteps.laidOut(criteria);
            boolean found = false;
            // Only laid-out children are searched, so a row scrolled out of view counts as not
            // found; the first match is tapped.
            for (int i = 0; i < criteria.getChildCount() && !found; i++) {
                if (((TextView) criteria.getChildAt(i).findViewById(R.id.criteria_item_tv)).getText().toString().equals(name)) {
                    criteria.getChildAt(i).findViewById(R.id.criteria_item_bg).performClick();
                    found = true;
                }
            }
            assertTrue("no criteria row " + name, found);
        }
    }

    private static MainActivity mainPage() {
        return WorkSteps.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new Bundle()));
    }

    @Test
    public void workerListsTheCitysJobsNarrowsThemToCarpentryAndOpensOne() throws Exception {
        MainActivity main = mainPage();
        WorkSteps.gpsAt(39.92, 116.46);
        // The map uploads the fix, and polling the server's stored lat shows it has arrived; for
        // example, 39.92 is stored as a string starting with 39.92.
        Harness.idleUntil(() -> position().startsWith("39.92"), 5000);
        ListView list = beijingList(main);
        Harness.idleUntil(() -> jobs(list) == 6, 5000);
        // The expected order puts rebar first and carpentry second.
        assertEquals("钢筋工", title(list, 0));
        assertEquals("木工", title(list, 1));

        // Drills the trade filter down to carpentry, which leaves the single carpentry job; the
        // bar label then shows the chosen trade.
        filter(main, R.id.change_worktype_lay, "建筑业", "土建施工", "木工");
        Harness.idleUntil(() -> jobs(list) == 1, 5000);
        assertEquals("木工", title(list, 0));
        assertEquals("木工", label(main.findViewById(R.id.change_worktype_tv)));

        Harness.tap(WorkSteps.row(list, 0));
        // waitStarted returns the started intent, whose id extra must be the carpentry job posted
        // in setUp.
        assertEquals(carpentry, WorkSteps.waitStarted(JobInfoActivity.class).getStringExtra("id"));
    }

    @Test
    public void aJobCardOnTheMapOpensItsJob() throws Exception {
        MainActivity main = mainPage();
        WorkSteps.gpsAt(39.92, 116.46);
        Harness.idleUntil(() -> position().startsWith("39.92"), 5000);
        main.findViewById(R.id.choose_type_btn).performClick(); // the map's trade picker confirmed as it stands
        View cards = main.findViewById(R.id.job_info_viewpager);
        // Cards appear only after the trade is confirmed and jobs load, so the pager must be shown
        // with a page before the tap.
        Harness.idleUntil(() -> cards.isShown() && ((ViewGroup) cards).getChildCount() > 0, 5000);
        // laidOut gives the pager a size, so the tap lands on its card.
        Harness.tap(WorkSteps.laidOut(cards));
        WorkSteps.waitStarted(JobInfoActivity.class);
    }

    @Test
    public void theSearchBoxAndADistrictWithoutJobsNarrowTheList() throws Exception {
        MainActivity main = mainPage();
        ListView list = beijingList(main);
        Harness.idleUntil(() -> jobs(list) == 6, 5000);
        EditText search = main.findViewById(R.id.main_search_edit);
        search.setText("钢筋");
        // Search runs on the IME search action, not on text change, so the action is sent after
        // each edit.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.idleUntil(() -> jobs(list) == 1, 5000);
        assertEquals("钢筋工", title(list, 0));

        search.setText("");
        // An empty search brings back all six jobs.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.idleUntil(() -> jobs(list) == 6, 5000);
        filter(main, R.id.change_area_lay, "海淀区");
        Harness.idleUntil(() -> jobs(list) == 0, 5000);
        // No job lies in Haidian, so the list empties and the empty-content view shows.
        assertEquals(View.VISIBLE, listFragment(main).getView().findViewById(R.id.none_content_tv).getVisibility());
        assertEquals("海淀区", label(main.findViewById(R.id.change_area_tv)));
    }

    private static String label(View v) {
        return ((TextView) v).getText().toString();
    }
}
