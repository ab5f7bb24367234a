/*
 * Robolectric tests of LTYApplication's static state. Work-type and range dictionaries saved in
 * shared preferences are parsed into static collections. A saved login is restored by the init
 * methods until its expiry passes or a logout clears it. The front-app flag and topActivity follow
 * the lifecycle of started activities. The After hook resets the token and user data the login
 * test sets, and TestLTYApplication resets the rest when each test's application is created.
 */
package com.evvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LTYApplicationTest {

    /**
     * Runs after every test so that a token or a logged-in UserData left in the static fields
     * cannot leak into the next test. The login test also calls it directly, to empty memory
     * before checking that the init methods restore the login from storage.
     */
    @After
    public void clearLogin() {
        LTYApplication.userToken = "";
        LTYApplication.userData = new UserData();
    }

    @Test
    public void savedDictionariesFillWorkTypesAndRanges() throws Exception {
        // A plain activity serves only as the Context for preferences; setup() drives it to
        // resumed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A two-level tree: root 1 has child 11 with grandchild 111, and root 2 has no childs key.
        // work_type keeps the 2 roots, while workType holds every node: 1, 11, 111 and 2 give 4
        // entries. The asserts expect leaf 111 at index 2 with its parent's id and name, and root
        // 2 at index 3 with parent id 0, as a depth-first flattening yields.
        JSONArray tree = new JSONArray()
                .put(new JSONObject().put("dict_id", "1").put("intro", "建筑").put("childs", new JSONArray()
                        .put(new JSONObject().put("dict_id", "11").put("intro", "木工").put("childs", new JSONArray()
                                .put(new JSONObject().put("dict_id", "111").put("intro", "模板工"))))))
                .put(new JSONObject().put("dict_id", "2").put("intro", "装修"));
        // Entries are split by type, keeping input order. Type 1 goes to workSalaryRang (ids 5
        // then 6, so index 1 is 6), and type 2 goes to workDistanceRang (one entry).
        JSONArray rang = new JSONArray()
                .put(new JSONObject().put("type", "1").put("id", "5").put("intro", "200-300元"))
                .put(new JSONObject().put("type", "2").put("id", "9").put("intro", "5公里内"))
                .put(new JSONObject().put("type", "1").put("id", "6").put("intro", "300元以上"));
        // File name and key are both the dictionary name; syncSystemConfig reads these preferences
        // back, with no network involved.
        SharedPreferencesHelp.saveDataString(activity, "DictWorkType", "DictWorkType", tree.toString());
        SharedPreferencesHelp.saveDataString(activity, "DictRang", "DictRang", rang.toString());

        LTYApplication.syncSystemConfig(activity);

        assertEquals(2, LTYApplication.work_type.length());
        assertEquals(4, LTYApplication.workType.size());
        WorkTypeContent leaf = LTYApplication.workType.get(2);
        assertEquals("111", leaf.getTypeId());
        assertEquals("模板工", leaf.getType());
        assertEquals("11", leaf.getParentId());
        assertEquals("木工", leaf.getParentName());
        assertEquals("0", LTYApplication.workType.get(3).getParentId());
        assertEquals(2, LTYApplication.workSalaryRang.size());
        assertEquals("6", LTYApplication.workSalaryRang.get(1).getId());
        assertEquals(1, LTYApplication.workDistanceRang.size());
        assertEquals("5公里内", LTYApplication.workDistanceRang.get(0).getIntro());
    }

    @Test
    public void savedLoginIsRestoredUntilItExpiresOrTheUserLogsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Expiry is counted in seconds since the epoch, so one hour ahead keeps the saved login
        // valid for the first restore.
        long later = System.currentTimeMillis() / 1000 + 3600;
        new MemberLoginDispose().userLogin(activity, loginReply("tok-9", "u-9", later), "13800000000", "pw");
        // Empties memory, so the asserts below pass only if initDataYouYouWork reads the login
        // back from storage.
        clearLogin();

        LTYApplication.initDataYouYouWork(activity);
        assertEquals("tok-9", LTYApplication.userToken);
        assertEquals("u-9", LTYApplication.userData.getUser_ID());
        assertEquals("acc-9", LTYApplication.userData.getUser_account());
        assertTrue(LTYApplication.userData.isLogin_state());

        // Overwrites the stored expiry with a time ten seconds in the past, so the next restore
        // must treat the login as expired and leave the token empty.
        SharedPreferencesHelp.saveDataString(activity, "User_Login_Info", "Out_time",
                String.valueOf(System.currentTimeMillis() / 1000 - 10));
        clearLogin();
        LTYApplication.initData(activity);
        assertEquals("", LTYApplication.userToken);

        // Logs in again and then out. Logout must clear the stored login, so initData restores
        // nothing and the user stays marked as logged out.
        new MemberLoginDispose().userLogin(activity, loginReply("tok-9", "u-9", later), "13800000000", "pw");
        new MemberLoginDispose().userLoginOut(activity);
        LTYApplication.initData(activity);
        assertEquals("", LTYApplication.userToken);
        assertFalse(LTYApplication.userData.isLogin_state());
    }

    @Test
    public void frontAppFollowsTheStartedActivities() {
        // After setup the only activity is resumed, so the application's lifecycle tracking must
        // count the app as in front and record the activity as topActivity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LTYApplication.getInstance().isFrontApp());
        assertSame(controller.get(), LTYApplication.topActivity);
        // Pausing and stopping the only started activity must make the app count as in the
        // background.
        controller.pause().stop();
        assertFalse(LTYApplication.getInstance().isFrontApp());
    }

    /**
     * Builds a reply shaped like the server's login answer: state true and data as a JSON string
     * rather than a nested object. The data holds the token, the user id, the expiry as text in
     * seconds, and a userdata block whose account acc-9 the restore asserts check.
     */
    private static JSONObject loginReply(String token, String userId, long expire) throws Exception {
        JSONObject data = new JSONObject().put("token", token).put("userid", userId)
                .put("expire", String.valueOf(expire)).put("recommend_code", "R1")
                .put("userdata", new JSONObject().put("account", "acc-9").put("real_name", "李四")
                        .put("deviceid", "dev-9").put("phone", "13800000000"));
        return new JSONObject().put("state", "true").put("data", data.toString());
    }
}
