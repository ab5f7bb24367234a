/*
 * Robolectric tests that drive MainActivity's Flutter bridge by sending a method name and JSON
 * text on the TO_APP channel, then checking what the app changed: static LTYApplication login
 * fields, shared preferences, queued activity starts, toasts, notifications and local broadcasts.
 * Each test gets a fresh stub YoYo server and a fresh MainActivity from setUp, and tearDown closes
 * both and puts the static login fields back, so no test sees another's login. The helpers
 * postJob, push, listen and readMarks build the JSON the app and server exchange and observe what
 * the app sends out.
 */
package com.evvinex;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.testing.Harness.call;
import static com.evvinex.testing.Harness.idleUntil;
import static com.evvinex.testing.Harness.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.LoadingActivity;
import com.evvinex.youyouwork.activity.LockScreenHintActivity;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity;
import com.evvinex.youyouwork.activity.my_job_details.JobDetailActivity;
import com.evvinex.youyouwork.database.MySqlDispose;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.datamodle.WorkMessageData;
import com.evvinex.yoyolib.lib.help.DESHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import stubserver.yoyo.YoyoServer;

/** The YoYo bridge on MainActivity — login hand-over, opening jobs and applications, push messages. */
@RunWith(RobolectricTestRunner.class)
public class YoyoBridgeJobTest {
    /**
     * JUnit creates a new instance for each test, so this runs before setUp and keeps the value
     * that tearDown writes back into the static field.
     */
    private final String defaultServer = LTYApplication.ipAdd_Main;
    private YoyoServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = Harness.startYoyo();
        main = openMain();
    }

    @After
    public void tearDown() {
        // Closed in Android's order. pushBranches resumes MainActivity again before it ends, so
        // main is always resumed when this runs.
        main.pause().stop().destroy();
        server.stop();
        LTYApplication.ipAdd_Main = defaultServer;
        // These statics outlive the activity, and the bridge calls set them (jumpToYoyoApp sets
        // the token and isVerifyLogin, as the first test asserts), so they are reset after every
        // test.
        LTYApplication.userData = new UserData();
        LTYApplication.userToken = "";
        LTYApplication.isVerifyLogin = false;
        // The area dictionary is a static map filled during loading; clearing it keeps the next
        // test's loading from starting with this one's areas.
        LTYApplication.YOYOAreaDict.clear();
    }

    /**
     * Escapes and double-quotes the text so a whole login or push JSON can travel as one string
     * value; for example {"a":1} becomes "{\"a\":1}".
     */
    private static String quoted(String text) {
        return JSONObject.quote(text);
    }

    /**
     * Returns the bridge's Reply so tests can read getResult, such as the 0 or 1 from
     * ltyYoyoCheckLogin.
     */
    private BinaryMessenger.Reply bridge(String method, String json) throws Exception {
        return send(main.get(), TO_APP, method, json);
    }

    /** Flutter hands its login over and enters the YoYo part; the login is kept and the dictionaries loaded. */
    @Test
    public void flutterLoginEntersTheYoyoPart() throws Exception {
        // register returns the server's login JSON as text; its userid and token fields are what
        // the bridge later stores.
        String loginData = register(server, "13800000101", "secret1");
        JSONObject login = new JSONObject(loginData);
        String userId = login.getString("userid");
        // Before any hand-over the bridge answers 0 for this user.
        assertEquals(0, bridge("ltyYoyoCheckLogin", "{\"userUuid\":" + quoted(userId) + "}").getResult());

        bridge("jumpToYoyoApp", "{\"loginData\":" + quoted(loginData) + "}");
        SharedPreferences saved = main.get().getSharedPreferences("User_Login_Info", Context.MODE_PRIVATE);
        assertEquals(login.getString("token"), saved.getString("Token", ""));
        // The stored Login_Info is DES-encrypted with mDes_Key and wraps the login under "data",
        // so it is decoded and unwrapped before the comparison.
        assertEquals(loginData, new JSONObject(DESHelp.deCodeECB(LTYApplication.mDes_Key, saved.getString("Login_Info", ""))).getString("data"));
        assertEquals(login.getString("token"), LTYApplication.userToken);
        assertTrue(LTYApplication.isVerifyLogin);

        ActivityController<LoadingActivity> loading = open(LoadingActivity.class);
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity; the wait gives up after 5000 ms.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        assertEquals(BuildMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The saved area dictionary is only checked to be JSON array text, by its leading bracket.
        assertTrue(main.get().getSharedPreferences("DictArea", Context.MODE_PRIVATE).getString("DictArea", "").startsWith("["));
        loading.pause().stop().destroy();

        // After the hand-over the check answers 1 only for the uuid that logged in; any other uuid
        // still gets 0.
        assertEquals(1, bridge("ltyYoyoCheckLogin", "{\"userUuid\":" + quoted(userId) + "}").getResult());
        assertEquals(0, bridge("ltyYoyoCheckLogin", "{\"userUuid\":\"someone-else\"}").getResult());
    }

    /** Login hand-over rules: an empty login is refused with a toast; saving only keeps the login and opens nothing; offline the YoYo part asks for the network settings. */
    @Test
    public void emptyLoginIsRefusedAndSavingOpensNothing() throws Exception {
        // An empty loginData is refused with a toast and leaves the token at its empty default.
        bridge("ltyYoyoSaveLoginInfo", "{\"loginData\":\"\"}");
        assertEquals("登录信息获取为空，操作失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("", LTYApplication.userToken);

        String loginData = register(server, "13800000102", "secret2");
        bridge("ltyYoyoSaveLoginInfo", "{\"loginData\":" + quoted(loginData) + "}");
        assertEquals(new JSONObject(loginData).getString("token"), LTYApplication.userToken);
        assertEquals(new JSONObject(loginData).getString("token"),
                main.get().getSharedPreferences("User_Login_Info", Context.MODE_PRIVATE).getString("Token", ""));
        // ltyYoyoSaveLoginInfo stores the token both in the static field and in User_Login_Info,
        // but queues no activity start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ConnectivityManager network = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so LoadingActivity shows a dialog
        // offering the network settings and starts no next page, as the following asserts check.
        shadowOf(network).setActiveNetworkInfo(null);
        bridge("jumpToYoyoApp", "{\"loginData\":" + quoted(loginData) + "}");
        ActivityController<LoadingActivity> loading = open(LoadingActivity.class);
        assertTrue(HostSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("网络不可用，是否前往设置？"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        loading.pause().stop().destroy();
    }

    /** An employer's posting (as the publish page sends it); returns its id. */
    private static String postJob(String employerLogin) throws Exception {
        // The fields the publish page sends: work_type is a JSON array of codes, and pay is given
        // as text.
        JSONObject hiring = new JSONObject().put("title", "急招钢筋工").put("company_type", "1").put("pay", "300")
                .put("work_type", new JSONArray().put("111")).put("intro", "工地钢筋绑扎").put("work_position", "杭州市西湖区文三路1号")
                .put("manage_phone", "13800000201");
        JSONObject reply = call("AddHiringInfo", new JSONObject().put("token", new JSONObject(employerLogin).getString("token"))
                .put("hiring_info", hiring).put("contract_info", new JSONObject().put("pay", "300")));
        // A refused posting fails here with the server's own message.
        assertTrue(reply.optString("message"), reply.optBoolean("state"));
        return reply.getString("data");
    }

    /** Flutter opens a job's details and a worker's application. */
    @Test
    public void flutterOpensAJobAndAnApplication() throws Exception {
        String jobId = postJob(register(server, "13800000201", "boss01"));
        String workerLogin = register(server, "13800000202", "work01");
        bridge("ltyYoyoSaveLoginInfo", "{\"loginData\":" + quoted(workerLogin) + "}");

        // jobId is put in unquoted, so it reaches the bridge as a JSON number; the started
        // BuildJobDetailsActivity carries it as an int extra.
        bridge("ltyYoYoJobDetail", "{\"jobId\":" + jobId + ",\"type\":2}");
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuildJobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Integer.parseInt(jobId), details.getIntExtra("job_id", -1));

        // An application is made with disposeApply, apply_id "0" and status code 101; the reply's
        // data holds the new application's id.
        JSONObject applied = call("disposeApply", new JSONObject().put("token", new JSONObject(workerLogin).getString("token"))
                .put("apply_id", "0").put("hiring_id", jobId).put("status_code", "101"));
        String applyId = applied.getString("data");
        bridge("ltyYoyoGoHiring", "{\"applyId\":" + applyId + "}");
        // Unlike the job details, the application page is started only after a wait, so the test
        // polls the start queue for up to 5000 ms.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent application = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), application.getComponent().getClassName());
        assertEquals(applyId, application.getStringExtra("apply_id"));
    }

    /** Opening rule: without a YoYo login a job cannot be opened. */
    @Test
    public void jobDetailWithoutLoginIsRefused() throws Exception {
        // No login is saved in this test, and tearDown cleared the static token, so the bridge
        // refuses the call with a toast and starts nothing.
        bridge("ltyYoYoJobDetail", "{\"jobId\":7,\"type\":2}");
        assertEquals("未登录，操作失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A push message as Flutter forwards it (the JPush extras). */
    private static String push(int id, String type, String applyId, String desc) throws Exception {
        // The content object is nested as JSON, not as a string; callers pass an empty applyId
        // when a message has no application.
        return new JSONObject().put("id", id).put("type", type).put("from", "system").put("add_time", "2024/05/01 08:00:00")
                .put("content", new JSONObject().put("apply_id", applyId).put("hiring_title", "急招钢筋工").put("apply_status", "102")
                        .put("desc", desc)).toString();
    }

    /**
     * Receivers registered by listen append each action they get, in arrival order; the list lives
     * only as long as this test instance.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private void listen(String action) {
        // LocalBroadcastManager delivers on the main looper rather than during the send, which is
        // why tests wait on this list with idleUntil.
        LocalBroadcastManager.getInstance(main.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(action));
    }

    /** A work message is stored, marked read on the server, notified and broadcast. */
    @Test
    public void workPushIsStoredMarkedReadAndNotified() throws Exception {
        String workerLogin = register(server, "13800000301", "work03");
        String userId = new JSONObject(workerLogin).getString("userid");
        bridge("ltyYoyoSaveLoginInfo", "{\"loginData\":" + quoted(workerLogin) + "}");
        listen("com.work.both.msg");

        bridge("pushMsgToYoyoApp", "{\"msgData\":" + quoted(push(5001, "4", "88", "雇主已同意您的申请")) + ",\"userUuid\":" + quoted(userId) + "}");

        List<WorkMessageData> stored = new MySqlDispose(main.get()).findAllWorkMsg(userId);
        assertEquals(1, stored.size());
        assertEquals("5001", stored.get(0).getMsgId());
        assertEquals("88", stored.get(0).getApplyId());
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // A work message's notification uses its apply_id as the notification id (88 here). The
        // second push has no apply_id and is looked up by its message id 5002.
        Notification shown = shadowOf(notifications).getNotification(88);
        assertEquals("雇主已同意您的申请", shadowOf(shown).getContentTitle().toString());
        NotificationChannel channel = notifications.getNotificationChannel(shown.getChannelId());
        // The notification's channel must exist and have high importance.
        assertTrue("no channel " + shown.getChannelId(), channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_HIGH);
        // getSavedIntent unwraps the PendingIntent to the Intent that a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(com.evvinex.youyouwork.activity.main_page.MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4", tap.getStringExtra("push_message"));
        assertEquals("88", tap.getStringExtra("apply_id"));
        // a second message's tap carries its own extras, not the first one's
        bridge("pushMsgToYoyoApp", "{\"msgData\":" + quoted(push(5002, "6", "", "有新的工作推荐")) + ",\"userUuid\":" + quoted(userId) + "}");
        Intent second = shadowOf(shadowOf(notifications).getNotification(5002).contentIntent).getSavedIntent();
        assertEquals("6", second.getStringExtra("push_message"));
        // A null apply_id shows that the second tap intent does not reuse the first one's extras.
        assertNull(second.getStringExtra("apply_id"));
        // a message without application details is stored too
        String bare = new JSONObject().put("id", 5003).put("type", "6").put("from", "system").put("add_time", "2024/05/01 08:00:00").toString();
        bridge("pushMsgToYoyoApp", "{\"msgData\":" + quoted(bare) + ",\"userUuid\":" + quoted(userId) + "}");
        // The query with an empty second argument is expected to count two of the three stored
        // messages.
        assertEquals(2, new MySqlDispose(main.get()).findAllWorkMsg(userId, "").size());
        // Only one broadcast reaches com.work.both.msg across the three pushes.
        idleUntil(() -> broadcasts.size() == 1, 5000);
        // the server answers no list of read marks: its store is looked at
        idleUntil(() -> readMarks().contains(userId + ":5001"), 5000);
    }

    /**
     * Reads the stub server's private db field by reflection and lists its read_messages rows as
     * "user:message" strings, such as "42:5001" for user 42 and message 5001.
     */
    private List<String> readMarks() {
        Object db = ReflectionHelpers.getField(server, "db");
        List<JSONObject> rows = ReflectionHelpers.callInstanceMethod(db, "all", ReflectionHelpers.ClassParameter.from(String.class, "read_messages"));
        List<String> marks = new ArrayList<>();
        for (JSONObject r : rows) marks.add(r.optString("user_id") + ":" + r.optString("message_id"));
        return marks;
    }

    /**
     * Push message branches: in the background a work message opens the page the server names; a recommendation sets
     * the red dot (and on a locked screen shows the lock-screen hint); an empty message opens the YoYo part
     * or is refused for another user.
     */
    @Test
    @Config(shadows = ScreensOpenTest.NoWallpaper.class)
    public void pushBranches() throws Exception {
        String jobId = postJob(register(server, "13800000401", "boss04"));
        String workerLogin = register(server, "13800000402", "work04");
        String userId = new JSONObject(workerLogin).getString("userid");
        bridge("ltyYoyoSaveLoginInfo", "{\"loginData\":" + quoted(workerLogin) + "}");
        // The same disposeApply call with status 101 as in flutterOpensAJobAndAnApplication gives
        // the application id used by the type-5 push.
        String applyId = call("disposeApply", new JSONObject().put("token", new JSONObject(workerLogin).getString("token"))
                .put("apply_id", "0").put("hiring_id", jobId).put("status_code", "101")).getString("data");
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Pausing and stopping MainActivity puts the app in the background, where a type-5 push
        // posts a notification whose tap opens JobDetailActivity for the application.
        main.pause().stop();
        bridge("pushMsgToYoyoApp", "{\"msgData\":" + quoted(push(6001, "5", applyId, "您的申请有新进展")) + ",\"userUuid\":" + quoted(userId) + "}");
        // The notification id is the application id parsed as an int, so this id must fit in an
        // int.
        idleUntil(() -> shadowOf(notifications).getNotification(Integer.parseInt(applyId)) != null, 5000);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(Integer.parseInt(applyId)).contentIntent).getSavedIntent();
        assertEquals(JobDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(applyId, tap.getStringExtra("apply_id"));
        // Back in front before the recommendation branch, which expects a running foreground page.
        main.start().resume();

        listen("com.push.work.worker.msg");
        KeyguardManager keyguard = (KeyguardManager) main.get().getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard report a locked screen, so the type-6 push
        // starts LockScreenHintActivity as well as notifying and setting the red-dot type "6".
        shadowOf(keyguard).setinRestrictedInputMode(true);
        bridge("pushMsgToYoyoApp", "{\"msgData\":" + quoted(push(6002, "6", "", "有新的工作推荐")) + ",\"userUuid\":" + quoted(userId) + "}");
        Intent hintIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenHintActivity.class.getName(), hintIntent.getComponent().getClassName());
        assertEquals("6", main.get().getSharedPreferences("select_work_data", Context.MODE_PRIVATE).getString("show_red_dot_type", ""));
        assertTrue(shadowOf(notifications).getNotification(6002) != null);
        idleUntil(() -> broadcasts.size() == 1, 5000);
        // tapping the hint unlocks to open the app; the keyguard is back once the hint is gone
        ActivityController<LockScreenHintActivity> hint = Robolectric.buildActivity(LockScreenHintActivity.class, hintIntent).setup();
        hint.get().findViewById(R.id.lock_screen_title).performClick();
        assertTrue(hint.get().isFinishing());
        // Takes the start the click queued, so the later check on the start queue only sees
        // LoadingActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        hint.pause().stop().destroy();
        // After the hint is destroyed a new keyguard lock reports enabled.
        assertTrue(shadowOf(keyguard.newKeyguardLock("")).isEnabled());

        // An empty message for a uuid that is not logged in is refused with the result 0.
        assertEquals(0, bridge("pushMsgToYoyoApp", "{\"msgData\":\"\",\"userUuid\":\"someone-else\"}").getResult());
        // The same empty message for the logged-in user starts LoadingActivity to enter the YoYo
        // part.
        bridge("pushMsgToYoyoApp", "{\"msgData\":\"\",\"userUuid\":" + quoted(userId) + "}");
        assertEquals(LoadingActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
