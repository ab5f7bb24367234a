// The host's side of the start (see Start): runs in Robolectric's sandbox, opens MainActivity, delivers
// the calls to its channels, follows the activities the app starts (returning results to the ones
// that asked for them) and prints the activity in front, its texts, toasts, dialogs and what the app
// sent to Flutter. Named without "Test" so the test run leaves it out.
package com.evvinex.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.MainActivity;
import com.evvinex.yoyolib.lib.help.DESHelp;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import stubserver.attend.AttendServer;
import stubserver.yoyo.YoyoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Keeps its own activity stack, because Robolectric runs no started activity by itself: settle
 * opens what the app starts and closes what finishes, and report prints the front after each call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScenario {
    /**
     * Calls the app makes to Flutter are read back from the messenger under this channel name.
     */
    private static final String FROM_APP = "com.evvinex.lxb/channcelFromApp";
    /**
     * Activities opened so far, MainActivity first; the last entry is the one in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept parallel to stack, one entry per activity: the request code it was started with, or -1
     * when no result is expected (MainActivity's is always -1).
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Toasts already printed, compared with ShadowToast's count so that each report prints only a
     * newer toast.
     */
    private int toasts;
    /**
     * How many calls on FROM_APP have already been printed; the printing loop in run starts from
     * here.
     */
    private int sentToFlutter;
    /**
     * The dialog last printed, so the same dialog is not printed again on every report.
     */
    private Dialog lastDialog;
    /**
     * Data of the last dart login, put in place of "$loginData" in later arguments; empty until a
     * login has run.
     */
    private String loginData = "";

    @Test
    public void run() throws Exception {
        List<String[]> calls = readCalls(System.getProperty("start.calls", ""));
        // the stand-ins for the app's servers: the main one where the lty.server setting points,
        // the attendance ones on their hosts (jdk.net.hosts.file) and on a port for urlHead/uploadUrl
        YoyoServer yoyo = YoyoServer.start(new URL(LTYApplication.ipAdd_Main).getPort());
        // The attendance port comes from the attend.port property, 8801 when unset.
        AttendServer attend = AttendServer.start(Integer.getInteger("attend.port", 8801));
        System.out.println("  servers: main " + LTYApplication.ipAdd_Main + ", attendance urlHead http://localhost:" + attend.port());
        // the user grants the permissions the app asks for (the system's permission dialog does not run here)
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        stack.add(main);
        requestCodes.add(-1);
        // All calls are delivered to, and read back from, this one messenger of MainActivity's
        // engine.
        BinaryMessenger messenger = main.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Start-up work is settled and the first screen printed before any call, so the first call
        // meets a resumed app.
        settle();
        report();
        for (String[] call : calls) {
            System.out.println("> " + call[0] + " " + call[1] + " " + call[2]);
            // "dart" lines never reach the app; they do what the Dart side does on its own.
            if (call[0].equals("dart")) {
                dart(yoyo, call[1], new JSONObject(call[2]));
                continue;
            }
            // The token is replaced together with its quotes, so {"data":"$loginData"} becomes
            // {"data":...} with the login data as a JSON string escaped by JSONObject.quote;
            // before any login it becomes "".
            call[2] = call[2].replace("\"$loginData\"", JSONObject.quote(loginData));
            BinaryMessenger.Reply reply = messenger.send(call[0], call[1], BinaryMessenger.fromJson(call[2]));
            settle();
            // A reply that is not done when settle returns is printed as (none).
            System.out.println("< reply: " + (reply.isDone() ? reply.toString() : "(none)"));
            report();
            List<MethodCall> sent = messenger.sentCalls(FROM_APP);
            // Only the calls added since the last command are printed: with 2 already printed and
            // 3 now sent, only index 2 is printed and sentToFlutter becomes 3.
            for (; sentToFlutter < sent.size(); sentToFlutter++) {
                MethodCall c = sent.get(sentToFlutter);
                System.out.println("  to Flutter: " + c.method + " " + c.arguments);
            }
        }
    }

    /** What the Dart side does on its own before it calls the app: "dart login {phone, pwd}" logs in
     * with the main server (registering the phone first if the server does not know it) and keeps
     * the login reply's data for "$loginData" in later arguments. */
    private void dart(YoyoServer yoyo, String method, JSONObject args) throws Exception {
        if (!method.equals("login")) throw new IllegalArgumentException("the Dart side knows: login");
        String phone = args.getString("phone");
        // The device id is built from the phone, so the same phone always logs in as the same
        // device.
        JSONObject login = new JSONObject().put("account", phone).put("pwd", args.getString("pwd")).put("deviceid", "start-" + phone);
        JSONObject reply = post("MemberLogin", login);
        // A failed login is taken as an unknown phone: a verify code is requested, its id (the
        // reply's data, which must parse as an int) and the code yoyo.lastCode gives for the phone
        // go into the registration, and the login is tried once more; if that also fails,
        // loginData becomes that reply's data, "" when it has none.
        if (!reply.optBoolean("state")) {
            String codeId = post("SendVerifyCode", new JSONObject().put("phone", phone)).getString("data");
            post("FastMemberRegister", new JSONObject().put("phone", phone).put("pwd", args.getString("pwd"))
                    .put("deviceid", "start-" + phone).put("codeid", Integer.parseInt(codeId)).put("code", yoyo.lastCode(phone)));
            reply = post("MemberLogin", login);
        }
        System.out.println("  dart: " + reply.optString("message"));
        loginData = reply.optString("data");
    }

    /**
     * Sends one request as the app does: form fields method and data, data being the JSON encoded
     * by DESHelp.enCodeECB with bDes_Key and then URL-encoded. The reply is parsed as plain JSON;
     * the \A delimiter reads the whole body as one token, and an empty body throws.
     */
    private static JSONObject post(String method, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LTYApplication.ipAdd_Main).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String body = "method=" + URLEncoder.encode(method, "UTF-8") + "&data="
                + URLEncoder.encode(DESHelp.enCodeECB(LTYApplication.bDes_Key, data.toString()), "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Each non-blank line not starting with # is split on whitespace into at most three parts, so
     * the JSON may hold spaces: a/b doIt {"x": 1} gives a/b, doIt and {"x": 1}. A line without
     * arguments gets "null"; a one-word line fails with an index error.
     */
    private static List<String[]> readCalls(String file) throws Exception {
        List<String[]> calls = new ArrayList<>();
        if (file.isEmpty()) return calls;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+", 3);
            calls.add(new String[]{parts[0], parts[1], parts.length > 2 ? parts[2] : "null"});
        }
        return calls;
    }

    /** Runs the main looper while the app works (network replies come back on it), opening the
     * activities it starts and closing the ones that finish, until nothing has happened for a while. */
    private void settle() throws InterruptedException {
        // Runs until nothing has happened for 2500 ms or the start.wait deadline (20000 ms by
        // default) passes. Each opened or closed activity resets the quiet time; otherwise the
        // looper is idled every 50 ms, so work posted from other threads has real time to arrive.
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + Long.getLong("start.wait", 20000L);
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 2500) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
            // MainActivity, at the bottom, is never closed here, even when it is finishing.
            if (stack.size() > 1 && front.get().isFinishing()) {
                close();
                quietSince = System.currentTimeMillis();
                continue;
            }
            Thread.sleep(50);
        }
    }

    /**
     * The request code is found by asking every activity on the stack for its next
     * started-for-result intent and matching it by identity with the intent being opened; with no
     * match the new activity gets -1 and its result is never delivered.
     */
    private void open(Intent intent) {
        int requestCode = -1;
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.IntentForResult forResult = shadowOf(c.get()).getNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) requestCode = forResult.requestCode;
        }
        try {
            // An intent without a component gives a NullPointerException here, caught below like a
            // missing class; nothing is pushed then, so stack and requestCodes keep the same
            // length.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("  opens " + cls.getName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("  could not open " + intent + ": " + e);
        }
    }

    /**
     * Pops the front from both lists; the shadow is taken before destroy so the result code and
     * data the finished activity set can still be read.
     */
    private void close() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity finished = done.get();
        System.out.println("  closes " + finished.getClass().getName());
        ShadowActivity shadow = shadowOf(finished);
        done.pause().stop().destroy();
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
        if (requestCode >= 0) {
            // Only an activity that asked for a result gets the finished one's result code and
            // data, delivered through receiveResult to the activity now in front.
            shadowOf(front.get()).receiveResult(new Intent(finished, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        }
        // The uncovered activity is restarted and resumed, as when Android returns to it.
        front.restart().resume();
    }

    private void report() {
        Activity front = stack.get(stack.size() - 1).get();
        System.out.println("  front: " + front.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(front.getWindow().getDecorView(), texts);
        System.out.println("  texts: " + String.join(" | ", texts));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed once: only when it is a different latest dialog from the one last
        // printed and is still showing with a window.
        if (dialog != null && dialog != lastDialog && dialog.isShowing() && dialog.getWindow() != null) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + String.join(" | ", dialogTexts));
            lastDialog = dialog;
        }
        // If several toasts were shown since the last report, only the latest one's text is
        // printed, though the count moves past all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the view tree depth-first; a view that is not VISIBLE (INVISIBLE or GONE) drops its
     * whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and newlines become spaces, so each text stays on one line
            // of output.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
