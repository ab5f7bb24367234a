/*
 * Walks the boss through setting an attendance area while publishing a job, then checks the stored
 * rule with direct server calls. Setup registers, verifies and logs in the boss. publishPage opens
 * ChangeAgreementActivity with the extras NewRecuitmentActivity passes. From there need_attend_lay
 * opens ActivityAttendSetting: a circle or four-corner area is drawn around the GPS fix, confirmed
 * until the counter reads 1/1, then saved. The circle test publishes the job and finds the rule by
 * hiring_id; the polygon test reads the rule_id that the screen returns in its result intent.
 */
package com.evvinex.youyouwork.activity;

import static com.evvinex.youyouwork.WorkSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.WorkSteps.Member;
import com.evvinex.youyouwork.activity.change_agreement.ChangeAgreementActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** The attendance area of a posting (ActivityAttendSetting, opened from the publish page's "需要考勤"). */
@RunWith(RobolectricTestRunner.class)
public class AttendSettingJobTest {
    private YoyoServer server;
    private Member boss;

    @Before
    public void setUp() throws Exception {
        server = WorkSteps.start();
        boss = WorkSteps.member(server, "13900000901");
        WorkSteps.verify(boss, "张老板");
        WorkSteps.logIn(boss);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        WorkSteps.reset();
    }

    /** The publish page as NewRecuitmentActivity opens it for a personal posting of a carpenter. */
    private ChangeAgreementActivity publishPage() throws Exception {
        // hiring_data is the form the page shows and hiring_json the posting body; attribute and
        // work_type are JSON arrays encoded as strings, while pics is a real array.
        JSONObject data = new JSONObject().put("address", "朝阳路工地").put("money", 1).put("content", "支模板").put("date", 0).put("attribute", "[1]");
        JSONObject hiring = new JSONObject().put("manage_phone", boss.phone).put("title", "木工").put("company_id", boss.id).put("company_type", "1")
                .put("work_type", "[112]").put("intro", "支模板").put("pay", "300").put("attribute", "[1]").put("work_days", "999").put("pics", new JSONArray());
        return WorkSteps.open(ChangeAgreementActivity.class, "hiring_data", data.toString(), "is_hiring", true, "hiring_json", hiring.toString());
    }

    @Test
    public void aCircleAroundTheBossIsSetAndThePostingIsPublishedWithIt() throws Exception {
        ChangeAgreementActivity publish = publishPage();
        publish.findViewById(R.id.need_attend_lay).performClick();
        ActivityAttendSetting area = WorkSteps.openNext(ActivityAttendSetting.class);
        // The setting page prompts with 请设置考勤范围 as soon as it opens, before any area exists.
        assertEquals("请设置考勤范围", WorkSteps.toast());
        WorkSteps.gpsAt(39.91, 116.40);
        // The circle is drawn around the current fix, and sure confirms it; the counter reading
        // 1/1 means exactly one area is held.
        area.findViewById(R.id.setting_circle_btn).performClick();
        area.findViewById(R.id.setting_sure_btn).performClick();
        Harness.idleUntil(() -> text(area, R.id.rang_page_tv).equals("1/1"), 5000);
        assertEquals("设置打卡范围成功!", WorkSteps.toast());
        area.findViewById(R.id.sure_save_btn).performClick();
        // Going back returns to the publish form, which now holds the saved rule.
        WorkSteps.back();

        // set_salary_type is tapped twice: first to open the salary choice, where day pay 300 is
        // filled in, then again, after which the page publishes and finishes with the 已为您发布招工信息
        // toast.
        publish.findViewById(R.id.set_salary_type).performClick();
        publish.findViewById(R.id.salary_day_lay).performClick();
        ((EditText) publish.findViewById(R.id.pay_salary_money)).setText("300");
        publish.findViewById(R.id.set_salary_type).performClick();
        Harness.idleUntil(publish::isFinishing, 5000);
        assertEquals("已为您发布招工信息", WorkSteps.toast());

        // Index 0 of the boss's list is taken as the posting just made.
        JSONArray jobs = WorkSteps.call(boss, "GetMemberHiringList", new JSONObject()).getJSONObject("data").getJSONArray("datas");
        String job = jobs.getJSONObject(0).getString("hiring_id");
        JSONArray rules = WorkSteps.call(boss, "GetHiringAttendRule", new JSONObject().put("hiring_id", job)).getJSONArray("data");
        assertEquals(1, rules.length());
        // attend_area is a JSON string holding radius, lat and lng. The expected centre, 39.9114,
        // 116.4063, differs from the fix fed in (39.91, 116.40) and is checked within 0.001; the
        // radius must be 200 within 0.5.
        JSONObject circle = new JSONObject(rules.getJSONObject(0).getString("attend_area"));
        assertEquals(200, circle.getDouble("radius"), 0.5);
        assertEquals(39.9114, circle.getDouble("lat"), 0.001);
        assertEquals(116.4063, circle.getDouble("lng"), 0.001);
    }

    @Test
    public void noAreaIsSavedBeforeOneIsDrawnAndAFourCornerAreaIsSavedAroundTheBoss() throws Exception {
        ChangeAgreementActivity publish = publishPage();
        publish.findViewById(R.id.need_attend_lay).performClick();
        ActivityAttendSetting area = WorkSteps.openNext(ActivityAttendSetting.class);
        area.findViewById(R.id.setting_circle_btn).performClick();
        // With no GPS fix, drawing fails with 定位失败，请稍等, and confirming has nothing to save, giving
        // 请您先设定一个范围.
        assertEquals("定位失败，请稍等", WorkSteps.toast());
        area.findViewById(R.id.setting_sure_btn).performClick();
        assertEquals("请您先设定一个范围", WorkSteps.toast());

        WorkSteps.gpsAt(39.91, 116.40);
        area.findViewById(R.id.setting_polygon_btn).performClick();
        area.findViewById(R.id.setting_sure_btn).performClick();
        Harness.idleUntil(() -> text(area, R.id.rang_page_tv).equals("1/1"), 5000);
        area.findViewById(R.id.sure_save_btn).performClick();
        // The screen returns the saved rule's id as rule_id in its result intent; the rule is
        // looked up by that id.
        String ruleId = shadowOf(area).getResultIntent().getStringExtra("rule_id");
        JSONArray rules = WorkSteps.call(boss, "GetHiringAttendRule", new JSONObject().put("rule_id", ruleId)).getJSONArray("data");
        // The four-corner rule is stored with type "2".
        assertEquals("2", rules.getJSONObject(0).getString("type"));
        JSONArray corners = new JSONArray(rules.getJSONObject(0).getString("attend_area"));
        assertEquals(4, corners.length());
        // The corners lie 0.003 degrees from the same centre: corner 0's lat is 39.9114 − 0.003 =
        // 39.9084, and corner 2's lng is 116.4063 + 0.003 = 116.4093, each within 0.001.
        assertEquals(39.9114 - 0.003, corners.getJSONObject(0).getDouble("lat"), 0.001);
        assertEquals(116.4063 + 0.003, corners.getJSONObject(2).getDouble("lng"), 0.001);
    }
}
