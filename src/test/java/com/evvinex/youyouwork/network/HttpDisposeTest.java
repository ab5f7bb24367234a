package com.evvinex.youyouwork.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.help.LoadingDialog;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.http.HttpLib;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpDisposeTest {

    private HttpServer server;
    /**
     * Each entry is the content type, a newline, then the body. Handler threads add entries under
     * the list's lock.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * The address from before the test, restored in stopServer so later tests see the usual
     * server.
     */
    private String oldAddress;

    @Before
    public void startServer() throws Exception {
        oldAddress = LTYApplication.ipAdd_Main;
        // Port 0 lets the system pick a free port; the actual port is read back from getAddress
        // when ipAdd_Main is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers like the main server: echoes the method and the (decrypted) token.
        server.createContext("/yoyo/api", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (requests) {
                requests.add(contentType + "\n" + body);
            }
            String reply;
            try {
                // Multipart requests are uploads, and their reply does not depend on the body.
                if (contentType.startsWith("multipart/form-data")) {
                    reply = new JSONObject().put("state", true).put("message", "上传成功")
                            .put("data", "/upload/1.png").toString();
                } else {
                    Map<String, String> form = parseForm(body);
                    String data = form.get("data");
                    // A data value starting with '{' is taken as plain JSON; anything else is
                    // decrypted with the app's DES key first.
                    String json = data.trim().startsWith("{") ? data : DESHelp.deCodeECB(LTYApplication.bDes_Key, data);
                    reply = new JSONObject().put("state", true).put("message", "ok")
                            .put("data", new JSONObject().put("method", form.get("method"))
                                    .put("token", new JSONObject(json).optString("token"))).toString();
                }
            } catch (Exception e) {
                // Any failure, such as a missing data field or undecryptable data, becomes a
                // state-false reply carrying the exception text.
                reply = "{\"state\":false,\"message\":\"" + e + "\"}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The exact length is sent with the headers, before the body is written.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // yyHttpPostDefault relies on this static address, while the other calls are passed it
        // explicitly.
        LTYApplication.ipAdd_Main = "http://127.0.0.1:" + server.getAddress().getPort() + "/yoyo/api";
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
        LTYApplication.ipAdd_Main = oldAddress;
    }

    @Test
    public void encryptedPostShowsLoadingAndRepliesOnTheMainThread() throws Exception {
        // With true and a real activity the call shows a LoadingDialog; the closed-port test
        // passes false with the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is DES-encrypted with the app key, so the handler must decrypt it to echo back
        // tok-1.
        String data = DESHelp.enCodeECB(LTYApplication.bDes_Key,
                new JSONObject().put("token", "tok-1").put("deviceid", "d1").toString());
        Result result = new Result();

        new HttpDispose().yyHttpPost(activity, true, LTYApplication.bDes_Key, LTYApplication.ipAdd_Main,
                "GetHiringInfo", data, false, result);

        // The dialog is checked straight after the call, before the reply is delivered.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());

        JSONObject reply = result.await();
        assertTrue(reply.optBoolean("state"));
        assertEquals("GetHiringInfo", reply.optJSONObject("data").optString("method"));
        assertEquals("tok-1", reply.optJSONObject("data").optString("token"));
        // The callback ran on the main looper, and by then the loading dialog has been dismissed.
        assertSame(Looper.getMainLooper(), result.looper);
        assertFalse(loading.isShowing());

        // The request went as a URL-encoded form whose data field is exactly the ciphertext that
        // was passed in.
        String request = requests.get(0);
        assertTrue(request.startsWith("application/x-www-form-urlencoded"));
        assertEquals(data, parseForm(request.substring(request.indexOf('\n') + 1)).get("data"));
    }

    @Test
    public void defaultPostSendsPlainJsonToTheServerAddress() throws Exception {
        Result result = new Result();
        new HttpDispose().yyHttpPostDefault(RuntimeEnvironment.getApplication(), "GetMemberInfo",
                new JSONObject().put("token", "tok-2").toString(), result);

        JSONObject reply = result.await();
        // state is compared as text, so the check passes whether the reply holds a boolean or the
        // string true.
        assertEquals("true", reply.optString("state"));
        assertEquals("GetMemberInfo", reply.optJSONObject("data").optString("method"));
        assertEquals("tok-2", reply.optJSONObject("data").optString("token"));
    }

    @Test
    public void closedPortGivesStateFalse() throws Exception {
        int port;
        // Binds and then closes a socket to get a port with nothing listening, so the connection
        // is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Result result = new Result();
        new HttpDispose().yyHttpPost(RuntimeEnvironment.getApplication(), false, LTYApplication.bDes_Key,
                "http://127.0.0.1:" + port + "/yoyo/api", "GetAllDict", "{}", false, result);

        JSONObject reply = result.await();
        // A failed connection still calls back, with state false and a non-empty message.
        assertFalse(reply.optBoolean("state"));
        assertFalse(reply.optString("message").isEmpty());
    }

    @Test
    public void uploadSendsTheFilePartAndReportsProgress() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        file.deleteOnExit();
        // 64 KiB of cycling byte values as the file content.
        byte[] content = new byte[64 * 1024];
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        Files.write(file.toPath(), content);
        Result result = new Result();

        HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, file.getPath(),
                "cipher-data", "UploadAvatar", "image/png", result);

        JSONObject reply = result.await();
        assertTrue(reply.optBoolean("state"));
        // Progress has reached 100 by the time the reply arrives; -1 would mean no progress was
        // ever reported.
        assertEquals(100, result.lastProgress);
        String request = requests.get(0);
        assertTrue(request.startsWith("multipart/form-data"));
        assertTrue(request.contains("name=\"method\"") && request.contains("UploadAvatar") && request.contains("cipher-data"));
        // The file part carries the file's own name, with the given content type on the next
        // header line.
        assertTrue(request.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/png"));
    }

    /**
     * Collects callbacks that arrive on other threads. The fields are volatile so that the polling
     * test thread sees their writes.
     */
    private static final class Result implements HttpLib.httpInterface {
        volatile JSONObject reply;
        volatile Looper looper;
        volatile int lastProgress = -1;

        @Override
        public void httpReturn(JSONObject json) {
            // Records the calling thread's looper, which is null off any looper thread, for the
            // main-thread check.
            looper = Looper.myLooper();
            reply = json;
        }

        @Override
        public void httpProgress(int progress) {
            lastProgress = progress;
        }

        /**
         * Polls for up to 20 s, idling the main looper on each pass so replies posted to it run.
         * It fails if no reply came.
         */
        JSONObject await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (reply == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no reply", reply);
            return reply;
        }
    }

    /**
     * Splits a URL-encoded form body into decoded name/value pairs. Pairs with no name before '='
     * are skipped, and a repeated name keeps its last value.
     */
    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Reads the stream to its end into one byte array.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
