/*
 * Drives the app's network and main thread from Robolectric tests. startYoyo launches a YoyoServer
 * and writes its address into LTYApplication.ipAdd_Main, and call posts every request to that
 * address, so startYoyo must run first. register chains three calls (code, registration, login) on
 * top of call, and the job test steps build on both. idleUntil and settle pump the main looper and
 * sleep between passes, so replies from network threads get delivered. tap and openStarted feed
 * input and started intents back into the simulated framework.
 */
package com.evvinex.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvinex.LTYApplication;
import com.evvinex.yoyolib.lib.help.DESHelp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.yoyo.YoyoServer;

/** Shared steps of the job tests: the main server stand-in, a member on it, the main looper. */
public final class Harness {
    private Harness() {
    }

    /** Starts the main server stand-in on a free port and points the app at it; stop it after the test. */
    public static YoyoServer startYoyo() {
        YoyoServer server = YoyoServer.start(0);
        // The address is a static of the app, so every later request goes to this server until
        // another start overwrites it.
        LTYApplication.ipAdd_Main = "http://localhost:" + server.getPort() + "/yoyo/api";
        return server;
    }

    /** One request in the app's wire form (data DES-encrypted with bDes_Key), as the Dart side or a second member would send it. */
    public static JSONObject call(String method, JSONObject data) throws Exception {
        // setDoOutput makes the connection a POST. The body is a form: the method name is sent in
        // clear, and the JSON data is DES-encrypted with bDes_Key; both are URL-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(LTYApplication.ipAdd_Main).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String body = "method=" + URLEncoder.encode(method, "UTF-8") + "&data="
                + URLEncoder.encode(DESHelp.enCodeECB(LTYApplication.bDes_Key, data.toString()), "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole reply as one token. An empty reply
            // body throws NoSuchElementException instead of giving an empty object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Registers the phone with its SMS code and logs in; returns the login reply's data text (Flutter's loginData). */
    public static String register(YoyoServer server, String phone, String pwd) throws Exception {
        // The code id comes back as the reply's data text and must parse as an int. The code
        // itself is read from the server with lastCode, so no SMS is involved.
        String codeId = call("SendVerifyCode", new JSONObject().put("phone", phone)).getString("data");
        JSONObject reg = call("FastMemberRegister", new JSONObject().put("phone", phone).put("pwd", pwd).put("deviceid", "dev-" + phone)
                .put("codeid", Integer.parseInt(codeId)).put("code", server.lastCode(phone)).put("recommend_code", ""));
        // When state is false or missing, the server's message becomes the failure text.
        assertTrue(reg.optString("message"), reg.optBoolean("state"));
        JSONObject login = call("MemberLogin", new JSONObject().put("account", phone).put("pwd", pwd).put("deviceid", "dev-" + phone));
        assertTrue(login.optString("message"), login.optBoolean("state"));
        return login.getString("data");
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). A busy machine
     * gets at least 15 s: the wait only lasts that long when something is wrong. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Math.max lifts short timeouts, so a request for 5000 ms still waits up to 15000 ms
        // before failing.
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 15000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle pass, so a condition that already holds
            // returns after a single pass.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The sleep gives network threads time to post their replies to the looper before
                // the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for work whose end shows nowhere. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // A zero or negative ms runs no idle pass at all.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap (down, up) on the middle of the view, which passes it on as the screen does; the view must be laid out. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the down and event time t, so together they form one gesture. A
            // view that was never measured has size 0, so it gets the tap at 0, 0.
            MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling afterwards runs the click work the view posted instead of running at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity the app started last (as Android would), checking its class. */
    public static <T extends Activity> T openStarted(Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started page can be
        // opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the intent the app built.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
