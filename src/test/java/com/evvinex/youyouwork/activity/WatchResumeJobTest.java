/*
 * Views another member's resume in watch mode as the logged-in member, adds and then removes it as
 * a favourite, and starts a job invitation from it. setUp registers the other member, gives them a
 * name and intro through the server, then logs the main member in and loads the dictionaries.
 * watch builds MyResumeActivity with the extras a people row passes. favourites reads the stored
 * favourites straight from the server to check what each tap changed.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class WatchResumeJobTest {
    private YoyoServer server;
    /**
     * The registered member's userid, used to open the resume and to match both the favourite's
     * object_id and the invite's user_id.
     */
    private String otherId;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        // register's reply carries userid and token; the token is used once here, for the profile
        // update.
        JSONObject other = new JSONObject(Harness.register(server, "13800000171", "pw"));
        otherId = other.getString("userid");
        Harness.call("MemberInfoUpdate", new JSONObject().put("token", other.getString("token")).put("real_name", "王五").put("intro", "木工"));
        YoyoSteps.login(server, "13800000017");
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    /** MyResumeActivity in watch mode, started as the main list's people rows start it. */
    private MyResumeActivity watch(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("watchUserID", userId);
        bundle.putBoolean("isWatch", true);
        bundle.putInt("watchState", -1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyResumeActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(MyResumeActivity.class, intent).setup().get();
    }

    private JSONArray favourites() throws Exception {
        // Type "2" selects the list the resume's button writes to, as the object_id check shows.
        return Harness.call("GetFavoritesList", new JSONObject().put("token", LTYApplication.userToken).put("type", "2")).getJSONArray("data");
    }

    @Test
    public void watchFavouriteAndInvite() throws Exception {
        MyResumeActivity resume = watch(otherId);
        // user_base_info starts with the real name once the profile has loaded.
        Harness.idleUntil(() -> YoyoSteps.text(resume, R.id.user_base_info).startsWith("王五"), 5000);
        assertEquals("木工", YoyoSteps.text(resume, R.id.resume_intro));

        // In watch mode this button toggles the favourite: the first tap adds it and the next
        // removes it.
        resume.findViewById(R.id.edit_resyme_btn).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("已为您加入收藏，您可点击收藏查看"), 5000);
        assertEquals(otherId, favourites().getJSONObject(0).getString("object_id"));
        // the reload of the favourites that tells the next tap to remove ends with its loading dialog
        CompanySteps.quiet();
        resume.findViewById(R.id.edit_resyme_btn).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("已取消收藏"), 5000);
        assertEquals(0, favourites().length());

        Button invite = resume.findViewById(R.id.agree_btn);
        assertEquals("发送一个工作邀请", invite.getText().toString());
        // Confirming the dialog must start the invite screen with the title and user_id that
        // RecruitmentManagerActivity is opened with.
        invite.performClick();
        YoyoSteps.clickInDialog("确认");
        // getNextStartedActivity hands over the intent without launching it, so its extras can be
        // read directly.
        Intent started = org.robolectric.Shadows.shadowOf(resume).getNextStartedActivity();
        assertEquals(RecruitmentManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("选择邀请工作", started.getStringExtra("title"));
        assertEquals(otherId, started.getStringExtra("user_id"));
    }

    @Test
    public void unknownPersonShowsTheServersMessage() {
        MyResumeActivity resume = watch("99999");
        // An id the server does not know shows the server's own message as a toast.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("没有找到该用户"), 5000);
    }
}
