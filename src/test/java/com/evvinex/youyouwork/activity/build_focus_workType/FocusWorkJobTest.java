/*
 * Drives the worker's 关注工种 screen against a stub Yoyo server. setUp logs a worker in and opens the
 * worker page, openFocus reaches the focus screen from there, and pick chooses a type by search.
 * The tests check the screen (chips, the confirm button's count, toasts) and what GetUserFocus
 * returns. followSeven saves seven follows straight on the server, so a test can start at the
 * limit or reach it behind an open screen. The screen's search runs on its own thread, so each
 * step waits with Harness.idleUntil before it reads the list.
 */
package com.evvinex.youyouwork.activity.build_focus_workType;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class FocusWorkJobTest {
    private YoyoServer server;
    private PersonMainActivity worker;

    @Before
    public void setUp() throws Exception {
        // The server starts first because login is given it; the worker page opened here is the
        // one every openFocus call starts from.
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000031");
        BuildSteps.savedCity("110100", "北京市");
        worker = BuildSteps.openWorker(BuildSteps.openHome());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    private FocusWorkActivity openFocus() {
        // Waits for the title bar before add_work_type is clicked; each call opens a fresh
        // FocusWorkActivity from the same worker page, and the first test does this twice.
        Harness.idleUntil(() -> worker.findViewById(R.id.title_bar).isShown(), 5000);
        worker.findViewById(R.id.add_work_type).performClick();
        FocusWorkActivity focus = Harness.openStarted(FocusWorkActivity.class);
        // The comeFrom extra tells the screen it was opened from the person side.
        assertEquals("person", focus.getIntent().getStringExtra("comeFrom"));
        // The opening search (all trades) runs on its own thread; the steps type once it has shown.
        ListView results = focus.findViewById(R.id.search_result_listview);
        // More than one row means the all-trades list has arrived; a count of 1 could not be told
        // apart from a narrowed search.
        Harness.idleUntil(() -> results.getAdapter().getCount() > 1, 5000);
        return focus;
    }

    private static void pick(FocusWorkActivity focus, String search, String type) {
        ((EditText) focus.findViewById(R.id.search_work_edit)).setText(search);
        ListView results = focus.findViewById(R.id.search_result_listview);
        // Waits until the search has narrowed to exactly one row showing the wanted type; the row
        // is read through getView because the ListView has no children yet.
        Harness.idleUntil(() -> results.getAdapter().getCount() == 1 && shows(results.getAdapter().getView(0, null, results), type), 5000);
        // populateItems creates the child views, so the real row can be clicked; clicking its
        // work_type_lay adds the type as a chip, or is refused once seven are held.
        shadowOf(results).populateItems();
        assertTrue(shows(results.getChildAt(0), type));
        results.getChildAt(0).findViewById(R.id.work_type_lay).performClick();
    }

    private static JSONArray focusOnServer() throws Exception {
        // Reads the logged-in worker's follows (user_type 1, keyed by the user id) straight from
        // the server, whatever the screen shows.
        return Harness.call("GetUserFocus", BuildSteps.me().put("user_type", 1).put("uuid", LTYApplication.userData.getUser_ID())).getJSONArray("data");
    }

    /** Seven work types followed on the server, the most one may follow. */
    private static void followSeven() throws Exception {
        JSONArray seven = new JSONArray();
        for (int t : new int[]{111, 112, 113, 211, 212, 221, 222}) {
            // Each code t becomes a three-level entry: 113 gives work_type1 12, work_type2 11,
            // work_type3 113, and 211 gives 2, 21, 211.
            seven.put(new JSONObject().put("work_type1", t < 200 ? 12 : 2).put("work_type2", t / 10).put("work_type3", t));
        }
        // These follows are saved through AddUserFocus directly and never pass through the screen.
        BuildSteps.ok(Harness.call("AddUserFocus", BuildSteps.me().put("user_type", 1).put("uuid", LTYApplication.userData.getUser_ID()).put("focusList", seven)));
    }

    /** Job 8: pick two work types (钢筋工 under 建筑业 by a 钢筋 search) and confirm (AddUserFocus); the job tab gets one tab each; deleting a saved chip calls DelUserFocus. */
    @Test
    public void followAndUnfollowWorkTypes() throws Exception {
        FocusWorkActivity focus = openFocus();
        pick(focus, "油漆", "油漆工");
        pick(focus, "钢筋", "钢筋工");
        ViewGroup chips = focus.findViewById(R.id.choose_work_type);
        assertEquals(2, chips.getChildCount());
        // The button counts the chips against the limit of seven.
        assertEquals("(2/7)确认", ((Button) focus.findViewById(R.id.btn_sure)).getText().toString());
        focus.findViewById(R.id.btn_sure).performClick();
        // Waiting on isFinishing lets the AddUserFocus save complete before the server is read.
        Harness.idleUntil(focus::isFinishing, 5000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONArray held = focusOnServer();
        assertEquals(2, held.length());
        // The server keeps the picks in pick order: the first pick (油漆工) is 121, and the second
        // (钢筋工) has the codes 12, 11, 111.
        assertEquals(121, held.getJSONObject(0).getInt("work_type3"));
        assertEquals(12, held.getJSONObject(1).getInt("work_type1"));
        assertEquals(11, held.getJSONObject(1).getInt("work_type2"));
        assertEquals(111, held.getJSONObject(1).getInt("work_type3"));
        ViewGroup tabs = worker.findViewById(R.id.work_type_lay);
        // The worker page gains one tab per followed type without being reopened.
        Harness.idleUntil(() -> shows(tabs, "油漆工") && shows(tabs, "钢筋工"), 5000);

        FocusWorkActivity again = openFocus();
        ViewGroup saved = again.findViewById(R.id.choose_work_type);
        // A reopened screen loads the saved follows from the server as chips.
        Harness.idleUntil(() -> saved.getChildCount() == 2, 5000);
        // Deleting a saved chip removes it from the server at once, with no confirm. Chip 0 is
        // 油漆工, so 钢筋工 (111) is what remains.
        saved.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        Harness.idleUntil(() -> saved.getChildCount() == 1, 5000);
        assertTrue(shows(saved, "钢筋工"));
        held = focusOnServer();
        assertEquals(1, held.length());
        assertEquals(111, held.getJSONObject(0).getInt("work_type3"));
    }

    /** With seven types followed, picking another is refused with a toast and nothing is added. */
    @Test
    public void atMostSevenWorkTypes() throws Exception {
        followSeven();
        FocusWorkActivity focus = openFocus();
        ViewGroup chips = focus.findViewById(R.id.choose_work_type);
        // All seven server follows show as chips before the extra pick is tried.
        Harness.idleUntil(() -> chips.getChildCount() == 7, 5000);
        pick(focus, "油漆", "油漆工");
        // This refusal comes from the screen itself; its wording differs from the server's refusal
        // in the next test.
        assertEquals("您最多只能关注7个种类！", ShadowToast.getTextOfLatestToast());
        assertEquals(7, chips.getChildCount());
        assertEquals("(7/7)确认", ((Button) focus.findViewById(R.id.btn_sure)).getText().toString());
    }

    /** A pick that the server refuses stays on the screen and is sent again by the next confirm. */
    @Test
    public void aRefusedPickIsKeptForTheNextConfirm() throws Exception {
        FocusWorkActivity focus = openFocus();
        pick(focus, "油漆", "油漆工");
        // The follows are filled on the server after the pick, so the screen still shows one chip
        // and lets the confirm go through; the server then refuses an eighth.
        followSeven();
        focus.findViewById(R.id.btn_sure).performClick();
        // The refusal leaves the screen open, with the 油漆工 chip still picked.
        Harness.idleUntil(() -> "最多关注7个工种".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // Frees one slot by deleting the first held follow through DelUserFocus, which leaves six.
        BuildSteps.ok(Harness.call("DelUserFocus", BuildSteps.me().put("uuid", LTYApplication.userData.getUser_ID()).put("id", focusOnServer().getJSONObject(0).get("id"))));
        focus.findViewById(R.id.btn_sure).performClick();
        Harness.idleUntil(focus::isFinishing, 5000);
        // The second confirm sends the kept pick, so the server now holds 121. The held list
        // serves as the failure message.
        assertTrue(focusOnServer().toString(), focusOnServer().toString().contains("\"work_type3\":121"));
    }
}
