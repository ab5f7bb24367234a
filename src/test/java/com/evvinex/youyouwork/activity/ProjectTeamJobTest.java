/*
 * Robolectric tests of a project's work-type and contact screens and of the map's team screens,
 * against a stub server seeded with one project and four members. setUp resets YoyoSteps' static
 * state, seeds and starts the server, logs in and loads the dictionaries; tearDown stops the
 * server and resets again. The first test goes from the project's work types to its contacts and
 * then on to a resume or an invite. The second drives the contact adapter directly with a recycled
 * row, and the third checks how the team screen groups members around their leader.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.adapter.ProjectContactAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectTeamJobTest {
    private YoyoServer server;

    /**
     * Builds one project_workers row for project 1. user_id is "9000" plus id, so member 2 gets
     * 90002, the id the resume assertions expect.
     */
    private static JSONObject member(String id, String name, String type, String group, String leader, String inYoyo, String phone) throws Exception {
        return new JSONObject().put("id", id).put("project_id", "1").put("user_id", "9000" + id).put("user_name", name).put("sex", "0")
                .put("phone", phone).put("user_state", "1").put("work_type", type).put("group_id", group).put("isLeader", leader)
                .put("in_yoyo", inYoyo).put("update_time", "2024-05-01 08:00:00").put("post_time", "2024-05-01 08:00:00");
    }

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        // the project and its members, as the server holds them (they come from the attendance side; the app cannot create them)
        JSONArray members = new JSONArray()
                .put(member("1", "班长老李", "111", "7", "1", "0", "13911110001"))
                .put(member("2", "甲", "111", "7", "0", "0", "13911110002"))
                .put(member("3", "乙", "111", "7", "0", "1", "13911110003"))
                .put(member("4", "丙", "112", "8", "0", "0", "13911110004"));
        // The project row that the members' project_id points to, with map coordinates.
        JSONObject tables = new JSONObject().put("projects", new JSONArray().put(new JSONObject().put("id", "1")
                .put("project_name", "望京项目").put("lat", 39.99).put("lng", 116.47))).put("project_workers", members);
        // The seeded tables are what the server answers with; the app has no way to create them.
        server = YoyoSteps.startYoyoWith(tables);
        YoyoSteps.login(server, "13800000031");
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void projectWorkTypesAndContacts() {
        Bundle extras = new Bundle();
        extras.putString("project_id", "1");
        extras.putString("project_name", "望京项目");
        ActivityProjectInfo project = Robolectric.buildActivity(ActivityProjectInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProjectInfo.class).putExtras(extras)).setup().get();
        LinearLayout types = project.findViewById(R.id.project_work_type);
        // One row per distinct work type, so two rows for 111 and 112.
        Harness.idleUntil(() -> types.getChildCount() == 2, 5000);
        View steel = types.getChildAt(0);
        assertEquals("钢筋工", ((TextView) steel.findViewById(R.id.project_item_work)).getText().toString());
        // All three type-111 members count, leader included.
        assertEquals("3人", ((TextView) steel.findViewById(R.id.project_item_count)).getText().toString());
        Harness.tap(steel);

        ActivityProjectContact contacts = Harness.openStarted(ActivityProjectContact.class);
        ListView rows = contacts.findViewById(R.id.listview_project_contact);
        // The adapter is null until the contacts load, hence the null check before counting.
        Harness.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 5000);
        // Row 1 is 甲 (member 2), whose tap opens the resume for user 90002.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.user_contacts_bg).performClick();
        assertEquals("90002", Harness.openStarted(MyResumeActivity.class).getIntent().getStringExtra("watchUserID"));
        // Row 2 is 乙 (in_yoyo "1"), whose tap asks for confirmation before starting an invite.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.user_contacts_bg).performClick();
        YoyoSteps.clickInDialog("确认");
        // Pops the most recently queued started intent, which is the invite after the resume was
        // already taken.
        Intent invite = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The invite goes to the recruitment page with a fixed title and the contact's phone as
        // extras.
        assertEquals(RecruitmentManagerActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("邀请加入悠悠打工", invite.getStringExtra("title"));
        assertEquals("13911110003", invite.getStringExtra("user_phone"));
    }

    /** A recycled contact row taps through to its own contact, also when that contact has no name. */
    @Test
    public void aRecycledContactRowCallsItsOwnContact() {
        ArrayList<HashMap<String, String>> people = new ArrayList<>();
        // Two contacts, the second with an empty name.
        for (String[] p : new String[][]{{"甲", "13911110002"}, {"", "13911110005"}}) {
            HashMap<String, String> person = new HashMap<>();
            person.put("user_name", p[0]);
            person.put("sex", "0");
            person.put("phone", p[1]);
            people.add(person);
        }
        // A one-slot array so the lambda can record the phone it was handed.
        String[] tapped = new String[1];
        ProjectContactAdapter adapter = new ProjectContactAdapter(RuntimeEnvironment.getApplication(), people, (position, phone) -> tapped[0] = phone);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The row built for position 0 is passed back as convertView for position 1. The click
        // must then report position 1's phone, not the one the row was first bound to.
        adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.user_contacts_bg).performClick();
        assertEquals("13911110005", tapped[0]);
    }

    @Test
    public void teamsOfAMapProject() {
        // as the map's team marker starts it: the project and the map's work type filter (0 = all)
        Bundle extras = new Bundle();
        extras.putString("project_id", "1");
        extras.putString("work_type", "0");
        ActivityTeamProjectInfo team = Robolectric.buildActivity(ActivityTeamProjectInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTeamProjectInfo.class).putExtras(extras)).setup().get();
        LinearLayout types = team.findViewById(R.id.project_work_type);
        // As on the project page, two work-type rows appear for the two types.
        Harness.idleUntil(() -> types.getChildCount() == 2, 5000);
        // The first type shows 2人, while the group row below names the leader separately and also
        // counts 2.
        assertEquals("2人", ((TextView) types.getChildAt(0).findViewById(R.id.project_item_count)).getText().toString());
        types.getChildAt(0).performClick();

        ActivityTeamProjectContact contacts = Harness.openStarted(ActivityTeamProjectContact.class);
        ListView groups = contacts.findViewById(R.id.listview_project_contact);
        assertEquals(1, groups.getAdapter().getCount()); // the steel fixers' group with its leader
        // Builds the group row directly from the adapter, since this ListView is not laid out in
        // the test.
        View group = groups.getAdapter().getView(0, null, groups);
        assertEquals("班长老李", ((TextView) group.findViewById(R.id.leader_name_tv)).getText().toString());
        assertEquals("查看班组成员(2人)", ((TextView) group.findViewById(R.id.check_group_tv)).getText().toString());
        LinearLayout people = group.findViewById(R.id.group_person_lay);
        // The first person inside the group is 甲, not the leader, so the tap opens user 90002's
        // resume.
        people.getChildAt(0).findViewById(R.id.user_contacts_bg).performClick();
        assertEquals("90002", Harness.openStarted(MyResumeActivity.class).getIntent().getStringExtra("watchUserID"));
    }
}
