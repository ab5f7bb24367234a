/*
 * Runs a local HTTP endpoint inside the test JVM that the app calls instead of its main server.
 * start and stop swap the address in LTYApplication.ipAdd_Main. Each request body is parsed as a
 * URL-encoded form. Its method field picks a canned reply from replies, and its data field, plain
 * or DES-encoded, is stored with the method in requests. Tests fill replies before acting and
 * inspect last afterwards, using waitFor to pump the Robolectric main looper while the server
 * thread answers.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvinex.LTYApplication;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Main server for the screen tests: answers each method with the reply set for it (state false for
 * the others) and keeps every request as {method, data JSON}.
 */
public class ReplyServer {
    /**
     * Keyed by method name and read on the server thread, so entries must be in place before the
     * app sends the request.
     */
    public final Map<String, JSONObject> replies = new HashMap<>();
    /**
     * Every access is synchronized on the list itself: the handler appends under that lock and
     * last scans under it.
     */
    public final List<JSONObject> requests = new ArrayList<>();
    private HttpServer server;
    /**
     * Saved by start and put back by stop, so one test's port does not stay in the app for the
     * next; stop must follow start.
     */
    private String oldAddress;

    public void start() throws Exception {
        oldAddress = LTYApplication.ipAdd_Main;
        // Port 0 lets the OS pick a free port; the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/yoyo/api", exchange -> {
            String reply;
            try {
                Map<String, String> form = new HashMap<>();
                // Each pair is split at its first '='. A pair with no '=' makes substring throw,
                // as does a missing data field, and either case ends in the catch below.
                for (String pair : read(exchange.getRequestBody()).split("&")) {
                    int eq = pair.indexOf('=');
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                String data = form.get("data");
                // Data starting with '{' is taken as plain JSON; anything else is decrypted with
                // the app's DES key first.
                String json = data.trim().startsWith("{") ? data : DESHelp.deCodeECB(LTYApplication.bDes_Key, data);
                String method = form.get("method");
                synchronized (requests) {
                    requests.add(new JSONObject().put("method", method).put("data", new JSONObject(json)));
                }
                JSONObject r = replies.get(method);
                // An unknown method still gets HTTP 200, with state false and a message naming the
                // method, so the app sees an ordinary failed reply.
                reply = r != null ? r.toString() : new JSONObject().put("state", false).put("message", "no " + method).toString();
            } catch (Exception e) {
                // Any exception becomes the same state-false shape, carrying the exception's text
                // as the message.
                reply = "{\"state\":false,\"message\":\"" + e + "\"}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, not the character count, so Chinese
            // text is sent whole.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Set only after the server is listening, so the app cannot call it before it can answer.
        LTYApplication.ipAdd_Main = "http://127.0.0.1:" + server.getAddress().getPort() + "/yoyo/api";
    }

    public void stop() {
        server.stop(0);
        LTYApplication.ipAdd_Main = oldAddress;
    }

    /** The data of the last request of that method, or null. */
    public JSONObject last(String method) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (method.equals(requests.get(i).optString("method"))) return requests.get(i).optJSONObject("data");
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper delivers callbacks the app posts, and the short sleep gives the
        // server thread time to answer. The final assert checks the condition once more, so a
        // condition met right at the deadline still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops when read returns -1 at end of stream, and also on a zero-length read.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    public static JSONObject ok(Object data) throws Exception {
        // Builds the success envelope with state true, message "ok" and the given data, ready to
        // put into replies.
        return new JSONObject().put("state", true).put("message", "ok").put("data", data);
    }
}
