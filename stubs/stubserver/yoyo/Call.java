// Stand-in for the app's main server ("YoYo" API): one request as the handlers see it (method, decoded
// JSON data, uploaded file), the token check and small helpers shared by all handlers.
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Call {

    /** A handler for one method; returns the reply's data (JSONObject, JSONArray, String, number or null). */
    interface Api {
        Object run(Call c) throws Exception;
    }

    /** Ends a call with state false and the message (errorcode "401" for a bad token). */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String message) {
            this(message, "1");
        }

        Fail(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    static final int PAGE_SIZE = 10;
    static final long TOKEN_LIFE_SECONDS = 30L * 24 * 3600;

    final YoyoServer server;
    final Store db;
    final String method;
    final JSONObject in;
    final String fileName;
    final byte[] fileBytes;
    /** Extra top-level reply fields (beside state, message, data). */
    final JSONObject top = new JSONObject();
    String message = "成功";

    Call(YoyoServer server, String method, JSONObject in, String fileName, byte[] fileBytes) {
        this.server = server;
        this.db = server.db;
        this.method = method;
        this.in = in;
        this.fileName = fileName;
        this.fileBytes = fileBytes;
    }

    // ---- request fields ----

    String s(String key) {
        Object v = in.opt(key);
        if (v == null || v == JSONObject.NULL) return "";
        String t = String.valueOf(v).trim();
        return "null".equals(t) ? "" : t;
    }

    /** The first non-empty of the keys (callers name the same thing differently). */
    String s(String... keys) {
        for (String k : keys) {
            String v = s(k);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    boolean has(String key) {
        return !s(key).isEmpty();
    }

    int i(String key, int def) {
        return toInt(s(key), def);
    }

    double d(String key, double def) {
        try {
            String v = s(key);
            return v.isEmpty() ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean b(String key) {
        String v = s(key);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** A request field holding a JSON array, sent either as an array or as its text. */
    JSONArray arr(String key) {
        return toArray(in.opt(key));
    }

    /** A request field holding a JSON object, sent either as an object or as its text. */
    JSONObject obj(String key) {
        Object v = in.opt(key);
        if (v instanceof JSONObject) return (JSONObject) v;
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            try {
                return new JSONObject((String) v);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    String need(String key, String what) {
        String v = s(key);
        if (v.isEmpty()) throw new Fail(what);
        return v;
    }

    // ---- token ----

    /** The user the request's token belongs to; fails when the token is missing, unknown or expired. */
    JSONObject user() {
        JSONObject u = userOrNull();
        if (u == null) throw new Fail("对不起，登录信息已过期，请重新登录！", "401");
        return u;
    }

    JSONObject userOrNull() {
        String token = s("token");
        if (token.isEmpty()) return null;
        JSONObject t = db.by("tokens", "token", token);
        if (t == null) return null;
        if (t.optLong("expire") < System.currentTimeMillis() / 1000) return null;
        return db.get("users", t.optString("user_id"));
    }

    String uid() {
        return user().optString("id");
    }

    // ---- paging ----

    /** The page of rows asked for by "page" (or "pageno"); firstPage is 0 or 1 as the screen counts. */
    <T> List<T> page(List<T> rows, int firstPage) {
        String p = s("page", "pageno");
        if (p.isEmpty()) return rows;
        int n = toInt(p, firstPage) - firstPage;
        if (n < 0) n = 0;
        int from = Math.min(rows.size(), n * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, to));
    }

    // ---- helpers ----

    static int toInt(String v, int def) {
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    static JSONArray toArray(Object v) {
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            try {
                return new JSONArray((String) v);
            } catch (Exception ignored) {
            }
        }
        return new JSONArray();
    }

    /** Builds a JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int k = 0; k + 1 < kv.length; k += 2) j.put((String) kv[k], kv[k + 1] == null ? "" : kv[k + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return j;
    }

    static JSONObject put(JSONObject j, String key, Object value) {
        try {
            j.put(key, value == null ? "" : value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return j;
    }

    /** Copies the given keys that the request carries into the row. */
    void copy(JSONObject row, String... keys) {
        for (String k : keys) if (in.has(k)) put(row, k, in.opt(k));
    }

    static JSONArray list(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return a;
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }
}
