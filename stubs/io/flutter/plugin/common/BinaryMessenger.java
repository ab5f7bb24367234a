// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter engine is a host
// program and is not served). It joins the app's MethodChannels to a Dart side played by a launcher
// or test: send() delivers a call to a channel's handler and returns the captured reply; calls the
// app makes with invokeMethod are kept per channel and passed to a listener. fromJson() turns JSON
// text into the Java values Flutter's codec would give (HashMap, ArrayList, Integer, Long, Double,
// Boolean, String, byte[], null).
package io.flutter.plugin.common;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BinaryMessenger {
    private static final String TAG = "BinaryMessenger";

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sentToDart = new HashMap<>();
    private volatile DartListener dartListener;

    synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void deliverToDart(String channel, MethodCall call) {
        synchronized (this) {
            List<MethodCall> calls = sentToDart.get(channel);
            if (calls == null) {
                calls = new ArrayList<>();
                sentToDart.put(channel, calls);
            }
            calls.add(call);
        }
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onMethodCall(channel, call);
        }
    }

    // ---- the Dart side ----

    /**
     * Delivers a call from the Dart side to the handler set on the named channel and returns its
     * reply. The handler runs on the calling thread (Flutter runs it on the main thread); it may
     * answer later, from another thread, so check Reply.isDone() or wait with Reply.await(). With
     * no handler on the channel the reply is notImplemented (Dart sees a MissingPluginException).
     * A RuntimeException thrown by the handler before it answers becomes
     * error("error", message, stack trace), as in Flutter.
     */
    public Reply send(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call " + method + " on " + channel, e);
            if (!reply.isDone()) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                reply.error("error", e.getMessage(), trace.toString());
            }
        }
        return reply;
    }

    /** The calls the app has sent with invokeMethod on the named channel, oldest first. */
    public synchronized List<MethodCall> sentCalls(String channel) {
        List<MethodCall> calls = sentToDart.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }

    /** Sets (or with null removes) the listener told of each call the app sends with invokeMethod. */
    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    public interface DartListener {
        /** Called on the thread that called invokeMethod. */
        void onMethodCall(String channel, MethodCall call);
    }

    /**
     * Turns JSON text into the values Flutter's codec gives to Java: object to HashMap, array to
     * ArrayList, whole numbers to Integer (Long when outside int), other numbers to Double, null to
     * null. A Dart Uint8List (byte[]) is written as {"$base64": "..."} or {"$file": "path"} (the
     * file's bytes).
     */
    public static Object fromJson(String json) throws JSONException, IOException {
        return fromJsonValue(new JSONTokener(json).nextValue());
    }

    private static Object fromJsonValue(Object value) throws JSONException, IOException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.opt("$base64") instanceof String) {
                return Base64.decode(object.getString("$base64"), Base64.DEFAULT);
            }
            if (object.length() == 1 && object.opt("$file") instanceof String) {
                return readFile(object.getString("$file"));
            }
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJsonValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    private static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The captured answer of the app's handler to one call from the Dart side. */
    public static class Reply implements MethodChannel.Result {
        public enum Kind { SUCCESS, ERROR, NOT_IMPLEMENTED }

        private final CountDownLatch done = new CountDownLatch(1);
        private Kind kind;
        private Object result;
        private String errorCode;
        private String errorMessage;
        private Object errorDetails;

        @Override
        public void success(Object result) {
            submit(Kind.SUCCESS, result, null, null, null);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit(Kind.ERROR, null, errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            submit(Kind.NOT_IMPLEMENTED, null, null, null, null);
        }

        private synchronized void submit(Kind kind, Object result, String errorCode, String errorMessage,
                                         Object errorDetails) {
            if (this.kind != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.kind = kind;
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
            done.countDown();
        }

        public boolean isDone() {
            return done.getCount() == 0;
        }

        /** Waits up to timeoutMillis for the answer; true when it has come. */
        public boolean await(long timeoutMillis) throws InterruptedException {
            return done.await(timeoutMillis, TimeUnit.MILLISECONDS);
        }

        /** SUCCESS, ERROR or NOT_IMPLEMENTED; null while the handler has not answered. */
        public synchronized Kind getKind() {
            return kind;
        }

        public synchronized Object getResult() {
            return result;
        }

        public synchronized String getErrorCode() {
            return errorCode;
        }

        public synchronized String getErrorMessage() {
            return errorMessage;
        }

        public synchronized Object getErrorDetails() {
            return errorDetails;
        }

        @Override
        public synchronized String toString() {
            if (kind == null) {
                return "pending";
            }
            switch (kind) {
                case SUCCESS:
                    return "success(" + result + ")";
                case ERROR:
                    return "error(" + errorCode + ", " + errorMessage + ")";
                default:
                    return "notImplemented";
            }
        }
    }
}
