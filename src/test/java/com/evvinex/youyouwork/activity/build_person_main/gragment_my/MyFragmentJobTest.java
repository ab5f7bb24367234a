/*
 * Robolectric tests of the worker's 我的 tab. setUp logs a worker in and saves a city; each test may
 * first change the worker's server data, then opens the tab through openMy and checks which panel
 * is shown. For a verified worker it shows the profile summary; for an unverified one it shows the
 * 请完善资料 prompt. tearDown stops the server and resets BuildSteps.
 */
package com.evvinex.youyouwork.activity.build_person_main.gragment_my;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentJobTest {
    private YoyoServer server;

    /**
     * Runs before each test, so every test starts logged in with the same city saved and can add
     * verification or profile data before opening the screen.
     */
    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000081");
        BuildSteps.savedCity("110100", "北京市");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /**
     * The wait accepts VISIBLE or GONE for user_basic_info, so it ends for both verified and
     * unverified workers; only INVISIBLE counts as not yet decided.
     */
    private static PersonMainActivity openMy() {
        PersonMainActivity worker = BuildSteps.openWorker(BuildSteps.openHome());
        worker.findViewById(R.id.tab_box3).performClick();
        Harness.idleUntil(() -> worker.findViewById(R.id.user_basic_info) != null
                && worker.findViewById(R.id.user_basic_info).getVisibility() != View.INVISIBLE, 5000);
        return worker;
    }

    private static String text(PersonMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 11: a verified worker's 我的 shows name, gender, age (from the ID number), address and skills "[name N年]". */
    @Test
    public void profileSummaryOfVerifiedWorker() throws Exception {
        // Verification must come first, because only a verified worker gets the summary panel.
        BuildSteps.verifiedMe();
        BuildSteps.ok(Harness.call("EditUserInfo", BuildSteps.me().put("province", "110000").put("city", "110100").put("area", "110105").put("address", "朝阳路8号")));
        // The skill entry shown below is built from this work type and its age of 3, giving
        // [油漆工3年].
        BuildSteps.ok(Harness.call("AddPersonWorkType", BuildSteps.me().put("work_type1", 12).put("work_type2", 13).put("work_type3", 121).put("age", 3)));
        PersonMainActivity worker = openMy();
        // Waits for the skill text specifically, so the later checks run only after that part has
        // been filled.
        Harness.idleUntil(() -> text(worker, R.id.work_type).contains("[油漆工3年]"), 5000);
        assertEquals("我的", text(worker, R.id.page_title));
        assertEquals(View.VISIBLE, worker.findViewById(R.id.user_basic_info).getVisibility());
        assertEquals(View.GONE, worker.findViewById(R.id.please_complete_info).getVisibility());
        assertEquals("李四", text(worker, R.id.real_name));
        assertEquals("女", text(worker, R.id.gender));
        // The expected age is counted in full years from the birth date, relative to today, so the
        // assertion keeps holding as time passes; a day before the anniversary, the previous
        // year's count applies.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears() + "岁", text(worker, R.id.age));
        assertEquals("朝阳路8号", text(worker, R.id.address));
    }

    /** Job 11, not verified (auth_state 0): "请完善资料" instead of the summary; 完善资料 opens the verification screen. */
    @Test
    public void unverifiedWorkerIsAskedToCompleteProfile() throws Exception {
        // With no verifiedMe call the worker stays unverified, so the prompt shows and the summary
        // is hidden.
        PersonMainActivity worker = openMy();
        assertEquals(View.VISIBLE, worker.findViewById(R.id.please_complete_info).getVisibility());
        assertEquals(View.GONE, worker.findViewById(R.id.user_basic_info).getVisibility());
        worker.findViewById(R.id.complete_btn).performClick();
        // Passes only if the completion button started the verification activity.
        Harness.openStarted(UserAuthActivity.class);
    }
}
