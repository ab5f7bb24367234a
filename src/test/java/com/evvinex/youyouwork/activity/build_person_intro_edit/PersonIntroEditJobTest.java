/*
 * Checks that the profile edit screen saves a region and street address. The test opens the edit
 * page from the profile page, walks the province, city and area picker, and saves. It then
 * confirms that both the server record and the still-open profile page show the new values. The
 * same city_list view serves every picker level, which is why one helper handles each pick.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class PersonIntroEditJobTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until a row with the given text exists, then clicks the first visible child that shows
     * it. populateItems runs inside the wait because Robolectric does not lay out the list, so
     * child views exist only after it is called. If no visible child matches, nothing is clicked
     * and the helper just returns.
     */
    private static void choose(PersonIntroEditActivity edit, String name) {
        ListView cities = edit.findViewById(R.id.city_list);
        Harness.idleUntil(() -> {
            shadowOf(cities).populateItems();
            return BuildSteps.findText(cities, name) != null;
        }, 5000);
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (shows(cities.getChildAt(i), name)) {
                cities.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Job 14: a member with no region yet picks province, city and area, types the address and saves (EditUserInfo); the profile page reloads. */
    @Test
    public void editRegionAndAddress() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000121");
        BuildSteps.savedCity("110100", "北京市");
        PersonIntroActivity intro = BuildSteps.openIntro(BuildSteps.openHome());
        PersonIntroEditActivity edit = BuildSteps.openEdit(intro);
        assertEquals("修改资料", text(edit, R.id.page_title));
        // Before any pick the province label shows its placeholder, which marks an account with no
        // region yet.
        assertEquals("选择省", text(edit, R.id.province_tv));

        edit.findViewById(R.id.province_tv).performClick();
        // Three picks, one per level: the province and the city share the name 北京市, so the same
        // text is chosen twice, the second time from the reloaded city list.
        choose(edit, "北京市");
        choose(edit, "北京市");
        choose(edit, "海淀区");
        assertEquals("北京市", text(edit, R.id.province_tv));
        assertEquals("海淀区", text(edit, R.id.area_tv));
        ((EditText) edit.findViewById(R.id.address_tv)).setText("中关村大街1号");
        edit.findViewById(R.id.save_btn).performClick();
        // Saving ends with the edit page finishing; waiting on isFinishing rather than a fixed
        // delay lets the request complete first.
        Harness.idleUntil(edit::isFinishing, 5000);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        JSONObject held = Harness.call("GetPersonDetails", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONObject("data");
        assertEquals("110000", held.getString("province"));
        assertEquals("110100", held.getString("city"));
        assertEquals("110108", held.getString("area"));
        assertEquals("中关村大街1号", held.getString("address"));
        // The profile page updates on its own after the edit closes, so its address label is
        // polled rather than read at once.
        Harness.idleUntil(() -> text(intro, R.id.address_tv).equals("中关村大街1号"), 5000);
        assertEquals("海淀区", text(intro, R.id.area_tv));
    }
}
