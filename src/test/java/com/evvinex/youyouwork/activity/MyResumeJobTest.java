/*
 * Drives the member's resume editor under Robolectric against a stub server, with a logged-in
 * member and dictionaries loaded. openEditor walks from the main page's drawer through the resume
 * page into IntroductionEditActivity. addHistory adds a work history through
 * EditSelfHistoryActivity and hands the result back to the editor. Tests check both the screens
 * and the record GetMemberInfo returns, so an edit passes only if it reached the server. tearDown
 * stops the server and then resets static state again.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class MyResumeJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        YoyoSteps.login(server, "13800000016");
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    private JSONObject me() throws Exception {
        // Reads the member's record from the server with the current token; tests check qq, intro
        // and the length of the work_history array.
        return Harness.call("GetMemberInfo", new JSONObject().put("token", LTYApplication.userToken)).getJSONObject("data");
    }

    private IntroductionEditActivity openEditor() {
        MainActivity main = YoyoSteps.openMainPage();
        main.findViewById(R.id.main_drawer_user).performClick();
        MyResumeActivity resume = Harness.openStarted(MyResumeActivity.class);
        // The resume page must show the login phone before edit is tapped, so the page has this
        // member's data when the editor opens.
        Harness.idleUntil(() -> YoyoSteps.text(resume, R.id.resume_phone).equals("13800000016"), 5000);
        resume.findViewById(R.id.edit_resyme_btn).performClick();
        IntroductionEditActivity edit = Harness.openStarted(IntroductionEditActivity.class);
        // The editor is used only after myScrollView turns visible.
        Harness.idleUntil(() -> edit.findViewById(R.id.myScrollView).getVisibility() == View.VISIBLE, 5000);
        return edit;
    }

    /** Adds a work history through EditSelfHistoryActivity with today's dates; the result goes back to the editor. */
    private void addHistory(IntroductionEditActivity edit, String content) {
        edit.findViewById(R.id.new_history_btn).performClick();
        EditSelfHistoryActivity history = Harness.openStarted(EditSelfHistoryActivity.class);
        history.findViewById(R.id.start_date_choose).performClick();
        // Each date dialog is confirmed without changes, so it keeps its preset date.
        YoyoSteps.clickInDialog(R.id.tv_ensure);
        history.findViewById(R.id.end_date_choose).performClick();
        YoyoSteps.clickInDialog(R.id.tv_ensure);
        ((EditText) history.findViewById(R.id.edit_self_history)).setText(content);
        history.findViewById(R.id.save_history_edit).performClick();
        YoyoSteps.clickInDialog("确认");
        Harness.idleUntil(history::isFinishing, 5000);
        // The history page must finish with code 888. The editor then gets that code, with no
        // data, through the request it started, which is how the new entry reaches the editor's
        // list.
        assertEquals(888, shadowOf(history).getResultCode());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 888, null);
    }

    @Test
    public void editOwnProfileAndWorkHistory() throws Exception {
        IntroductionEditActivity edit = openEditor();
        addHistory(edit, "在工地砌墙三年");
        LinearLayout histories = edit.findViewById(R.id.new_history_lay);
        Harness.idleUntil(() -> histories.getChildCount() == 1, 5000);

        ((EditText) edit.findViewById(R.id.edit_user_qq)).setText("12345");
        ((EditText) edit.findViewById(R.id.edit_user_email)).setText("w@example.com");
        ((EditText) edit.findViewById(R.id.edit_user_intro)).setText("能吃苦");
        ((EditText) edit.findViewById(R.id.edit_work_age)).setText("3");
        // the avatar picker opens and is left without a pick: back on the page the edits stay
        edit.findViewById(R.id.edit_user_face).performClick();
        // Pausing, answering the avatar picker's request with RESULT_CANCELED and resuming stands
        // in for leaving the picker with no pick. The four edited fields are saved only
        // afterwards, so they must survive that round trip for the later checks to pass.
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(edit);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.callActivityOnResume(edit);
        Harness.settle(500);
        edit.findViewById(R.id.save_resume_edit).performClick();
        Harness.idleUntil(edit::isFinishing, 5000);
        assertEquals("修改成功", YoyoSteps.toast());

        MyResumeActivity resume = Harness.openStarted(MyResumeActivity.class);
        // A fresh resume page must show the saved email and the history text, and the server
        // record must hold exactly one history entry.
        Harness.idleUntil(() -> YoyoSteps.text(resume, R.id.resume_email).equals("w@example.com"), 5000);
        YoyoSteps.assertShows(resume, "在工地砌墙三年");
        JSONObject me = me();
        assertEquals("12345", me.getString("qq"));
        assertEquals("能吃苦", me.getString("intro"));
        assertEquals(1, me.getJSONArray("work_history").length());
    }

    @Test
    public void historyNeedsDatesAndCanBeDeleted() throws Exception {
        IntroductionEditActivity edit = openEditor();
        edit.findViewById(R.id.new_history_btn).performClick();
        EditSelfHistoryActivity history = Harness.openStarted(EditSelfHistoryActivity.class);
        ((EditText) history.findViewById(R.id.edit_self_history)).setText("搬砖");
        // Saving with no dates picked must, after the confirm dialog, show the start-date toast
        // and send nothing to the server.
        history.findViewById(R.id.save_history_edit).performClick();
        YoyoSteps.clickInDialog("确认");
        Harness.settle(100);
        assertEquals("请选择开始日期", YoyoSteps.toast());
        assertEquals(0, me().getJSONArray("work_history").length());

        addHistory(edit, "在工地砌墙三年");
        LinearLayout histories = edit.findViewById(R.id.new_history_lay);
        Harness.idleUntil(() -> histories.getChildCount() == 1, 5000);
        // Deleting with the row's button and confirming must empty both the list on screen and the
        // server's work_history.
        histories.getChildAt(0).findViewById(R.id.work_history_delect).performClick();
        YoyoSteps.clickInDialog("确认");
        Harness.idleUntil(() -> histories.getChildCount() == 0, 5000);
        assertEquals(0, me().getJSONArray("work_history").length());
    }
}
