/*
 * Robolectric tests that drive MainActivity through its real lifecycle while a local ReplyServer
 * answers its requests, then check which page it starts and what it shows. setUp seeds the static
 * token, user data and verify flag in LTYApplication before any test builds the page, so the page
 * starts as a logged-in user. Each test opens the page through open(), which stores the controller
 * that tearDown later shuts down. Behaviour is triggered by intents carrying push_message, by
 * Watched.updataPage messages, by drawer clicks and by a server reply that raises a dialog.
 */
package com.evvinex.youyouwork.activity.main_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.WorkSteps;
import com.evvinex.youyouwork.activity.ActivityTwoTabs;
import com.evvinex.youyouwork.activity.ActivityWalletManager;
import com.evvinex.youyouwork.activity.MyResumeActivity;
import com.evvinex.youyouwork.activity.ReplyServer;
import com.evvinex.youyouwork.activity.login.LoginActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.datamodle.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One server per test instance: replies maps a request name to the answer it gets, and
     * last(name) returns the body of the latest request of that name, which the tests use to check
     * what the page sent.
     */
    private final ReplyServer server = new ReplyServer();
    /**
     * Assigned only by open(); tearDown dereferences it, so each test must open the page first or
     * tearDown fails with a NullPointerException.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The real-name test checks that this exact token is the one sent with CheckUserAuthState.
        LTYApplication.userToken = "tok-9";
        // The third argument is the name that the drawer-header test expects to read back.
        LTYApplication.userData = new UserData("9", "", "张三", "", "1", "", "13900000000", "", "dev-9", "13900000000", true);
        // Kept false so the real-name check runs only in the test that sets it to true.
        LTYApplication.isVerifyLogin = false;
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset even though the page clears the flag itself, because a test that fails before that
        // point would otherwise leave it true for the next test.
        LTYApplication.isVerifyLogin = false;
        // closingTheMainPageStopsLocating has already destroyed the page, and this guard stops a
        // second destroy.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private MainActivity open(Intent intent) {
        // setup() takes the page through create, start and resume, so its fragments and views
        // exist when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static String startedClass(MainActivity a) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started page; two assertions in a row need two starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pushesOpenTheApplicationOrTheRecommendations() throws Exception {
        // A reply that names the job-detail page with apply_id 31 is expected to make the page
        // open JobDetailActivity for that id.
        server.replies.put("GetJumpPage", ReplyServer.ok(new JSONObject().put("page", "工作详情").put("apply_id", "31")));
        MainActivity a = open(new Intent().putExtra("push_message", "4").putExtra("apply_id", "31"));
        // The jump follows the asynchronous reply, so the test polls with peek, which does not
        // consume the intent, before reading it.
        ReplyServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("31", server.last("GetJumpPage").optString("apply_id"));
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("31", page.getStringExtra("apply_id"));

        // newIntent delivers a second push to the running page; push 7 starts RecommendActivity
        // without a server round trip, so no wait is needed.
        controller.newIntent(new Intent().putExtra("push_message", "7"));
        Intent recommend = shadowOf(a).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals("7", recommend.getStringExtra("push_message"));
    }

    @Test
    public void mapAndListSwitchOnTheirMessagesAndTheCityIsShown() {
        MainActivity a = open(new Intent());
        // Fragment 0 is the map and fragment 1 is the list; only the map is visible at first.
        android.app.Fragment map = a.getFragmentManager().getFragments().get(0);
        android.app.Fragment list = a.getFragmentManager().getFragments().get(1);
        assertFalse(map.isHidden());
        assertTrue(list.isHidden());

        // Hiding and showing happen in a fragment transaction, so pending transactions are run
        // before the visibility is checked.
        Watched.updataPage("mainpage.onclick.showlist");
        a.getFragmentManager().executePendingTransactions();
        assertTrue(map.isHidden());
        assertFalse(list.isHidden());

        Watched.updataPage("mainpage.onclick.showmap");
        a.getFragmentManager().executePendingTransactions();
        assertFalse(map.isHidden());
        assertTrue(list.isHidden());

        // The JSON follows the message prefix directly; only city_name is expected to reach the
        // title bar.
        Watched.updataPage("main.change.city{\"city_name\":\"北京市\",\"city_id\":\"110000\"}");
        assertEquals("北京市", ((TextView) a.findViewById(R.id.main_city_tv)).getText().toString());
    }

    /** Closing the main page stops the location updates of its map and of its list (no city located yet). */
    @Test
    public void closingTheMainPageStopsLocating() throws Exception {
        MainActivity a = open(new Intent());
        android.app.Fragment map = a.getFragmentManager().getFragments().get(0);
        android.app.Fragment list = a.getFragmentManager().getFragments().get(1);
        // A GPS fix is given first so that both fragments are known to be locating before the page
        // closes.
        WorkSteps.gpsAt(39.91, 116.40);
        assertTrue(WorkSteps.locating(map, "aMapHelp") && WorkSteps.locating(list, "aMapHelp"));
        // Destroys the page through its lifecycle; tearDown's guard then skips its own destroy.
        controller.pause().stop().destroy();
        assertFalse(WorkSteps.locating(map, "aMapHelp") || WorkSteps.locating(list, "aMapHelp"));
    }

    @Test
    public void drawerRowsOpenTheirPagesAndTheHeaderFollowsTheLogin() {
        MainActivity a = open(new Intent());
        ListView drawer = a.findViewById(R.id.main_drawer_list);
        // performItemClick takes (view, position, id): position 0 opens the wallet, and position 6
        // opens the two-tab page on its "evaluate" tab.
        drawer.performItemClick(null, 0, 0);
        assertEquals(ActivityWalletManager.class.getName(), startedClass(a));
        drawer.performItemClick(null, 6, 6);
        Intent tabs = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityTwoTabs.class.getName(), tabs.getComponent().getClassName());
        assertEquals("evaluate", tabs.getStringExtra("page"));

        assertEquals("张三", ((TextView) a.findViewById(R.id.main_drawer_name)).getText().toString());
        a.findViewById(R.id.main_drawer_user).performClick();
        assertEquals(MyResumeActivity.class.getName(), startedClass(a));

        // An empty token plus the login-state message makes the header click go to login instead
        // of the resume.
        LTYApplication.userToken = "";
        Watched.updataPage("com.update.userlogin.state.");
        a.findViewById(R.id.main_drawer_user).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(a));
    }

    @Test
    public void aLoginThatIsNotVerifiedIsAskedToCompleteTheRealName() throws Exception {
        // put is called on the result of ok(...), so AuthState is set on that returned object,
        // outside the JSONObject passed in.
        server.replies.put("CheckUserAuthState", ReplyServer.ok(new JSONObject()).put("AuthState", "1"));
        LTYApplication.isVerifyLogin = true;
        MainActivity a = open(new Intent());
        // The dialog is only accepted once it is showing and holds the single confirm button,
        // because the check runs after an asynchronous server reply.
        ReplyServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog01_only_enter_btn) != null);

        assertEquals("tok-9", server.last("CheckUserAuthState").optString("token"));
        // The page clears the flag after running the check.
        assertFalse(LTYApplication.isVerifyLogin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog01_only_enter_btn).performClick();
        // The target is compared by its class name as a string.
        assertEquals("com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity", startedClass(a));
    }
}
