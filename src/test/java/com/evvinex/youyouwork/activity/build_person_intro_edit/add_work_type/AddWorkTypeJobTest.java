/*
 * Tests the skill (work type) part of the profile edit page. setUp starts the stub server, logs
 * in, and loads the profile and saved city, so every test starts on an account that already holds
 * one skill. The first test adds a trade through the searchable picker and the years list, checks
 * the server record, then deletes the original skill. The second checks the empty-form message and
 * that the add tile disappears once the account has five skills.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_work_type;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity;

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
public class AddWorkTypeJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000131");
        BuildSteps.profile();
        BuildSteps.savedCity("110100", "北京市");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /**
     * The logged-in user's skills as the server holds them, fetched fresh on every call so counts
     * reflect adds and deletes.
     */
    private static JSONArray skills() throws Exception {
        return Harness.call("GetPersonWorkType", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONArray("data");
    }

    /**
     * Waits until a row with the text has been bound, then clicks that row. populateItems inside
     * the poll makes Robolectric create child views, which it otherwise skips without a layout
     * pass.
     */
    private static void pickRow(ListView list, String text) {
        Harness.idleUntil(() -> {
            shadowOf(list).populateItems();
            return BuildSteps.findText(list, text) != null;
        }, 5000);
        BuildSteps.findText(list, text).performClick();
    }

    /** Job 15: ＋工种 → pick a trade by search and its years → 添加 (AddPersonWorkType); the edit page shows the new tile; a tile's delete removes it. */
    @Test
    public void addAndRemoveSkill() throws Exception {
        PersonIntroEditActivity edit = BuildSteps.openEdit(BuildSteps.openIntro(BuildSteps.openHome()));
        ViewGroup tiles = edit.findViewById(R.id.work_type_lay);
        tiles.findViewById(R.id.add_work_type).performClick();
        AddWorkTypeActivity add = Harness.openStarted(AddWorkTypeActivity.class);

        add.findViewById(R.id.work_type_tv).performClick();
        ListView types = add.findViewById(R.id.work_type_list);
        // The picker's opening search (all trades) runs on its own thread; type once it has shown.
        Harness.idleUntil(() -> types.getAdapter().getCount() > 1, 5000);
        ((EditText) add.findViewById(R.id.search_work_edit)).setText("木");
        Harness.idleUntil(() -> {
            shadowOf(types).populateItems();
            // Typing 木 must narrow the list to a single entry showing 木工. Checking both the count
            // and the text ensures the filtered result, not the earlier full list, is on screen.
            return types.getAdapter().getCount() == 1 && shows(types, "木工");
        }, 5000);
        // After filtering, child 0 is the only row, the 木工 match.
        types.getChildAt(0).findViewById(R.id.work_type_lay).performClick();
        assertEquals("木工", ((TextView) add.findViewById(R.id.work_type_tv)).getText().toString());
        add.findViewById(R.id.work_age_tv).performClick();
        pickRow(add.findViewById(R.id.work_age_list), "5年");
        assertEquals("5年", ((TextView) add.findViewById(R.id.work_age_tv)).getText().toString());
        add.findViewById(R.id.add_btn).performClick();
        Harness.idleUntil(add::isFinishing, 5000);

        JSONArray held = skills();
        assertEquals(2, held.length());
        // The new skill is appended last, at index 1 of two; its three codes and its age are the
        // values the server stored for 木工 and 5年.
        JSONObject added = held.getJSONObject(1);
        assertEquals(12, added.getInt("work_type1"));
        assertEquals(11, added.getInt("work_type2"));
        assertEquals(112, added.getInt("work_type3"));
        assertEquals(5, added.getInt("age"));
        Harness.idleUntil(() -> shows(tiles, "木工") && shows(tiles, "5年"), 5000);

        // Removes the original skill by tapping its tile's delete; afterwards only the new skill,
        // with work_type3 112, may remain.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (shows(tiles.getChildAt(i), "油漆工")) tiles.getChildAt(i).findViewById(R.id.click_delete).performClick();
        }
        Harness.idleUntil(() -> !shows(tiles, "油漆工"), 5000);
        assertEquals(1, skills().length());
        assertEquals(112, skills().getJSONObject(0).getInt("work_type3"));
    }

    /** 添加 needs both a trade and years; with five skills the edit page offers no ＋ tile. */
    @Test
    public void skillRules() throws Exception {
        PersonIntroEditActivity edit = BuildSteps.openEdit(BuildSteps.openIntro(BuildSteps.openHome()));
        edit.findViewById(R.id.work_type_lay).findViewById(R.id.add_work_type).performClick();
        AddWorkTypeActivity add = Harness.openStarted(AddWorkTypeActivity.class);
        add.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        assertEquals("请先选择工种和工作经验！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Adds four more skills directly through the API, without the UI; with the one from setUp
        // that makes five. work_type2 is whatever BuildSteps.tradeGroup returns for each trade
        // code.
        for (int t : new int[]{111, 112, 113, 122}) {
            BuildSteps.ok(Harness.call("AddPersonWorkType", BuildSteps.me().put("work_type1", 12).put("work_type2", BuildSteps.tradeGroup(t)).put("work_type3", t).put("age", 1)));
        }
        // Closing the add page returns to the edit page, which reloads and should then hold five
        // tiles.
        add.findViewById(R.id.close_this_page).performClick();
        ViewGroup tiles = edit.findViewById(R.id.work_type_lay);
        Harness.idleUntil(() -> tiles.getChildCount() == 5, 5000);
        // At five skills the add tile is absent and each of the five tiles shows its delete
        // control.
        assertNull(tiles.findViewById(R.id.add_work_type));
        for (int i = 0; i < 5; i++) assertEquals(View.VISIBLE, tiles.getChildAt(i).findViewById(R.id.click_delete).getVisibility());
    }
}
