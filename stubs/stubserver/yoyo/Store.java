// Stand-in for the app's main server ("YoYo" API): the in-memory tables the stand-in keeps, optionally
// saved to a JSON file (setting lty.yoyo.store).
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Named tables of JSON rows with numeric ids ("id"), one sequence per table. */
final class Store {

    private final File file;
    private final JSONObject tables;
    private final JSONObject seqs;

    Store(File file) throws Exception {
        this.file = file;
        JSONObject root = new JSONObject();
        if (file != null && file.isFile() && file.length() > 0) {
            root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        tables = root.has("tables") ? root.getJSONObject("tables") : new JSONObject();
        seqs = root.has("seqs") ? root.getJSONObject("seqs") : new JSONObject();
    }

    /** First id handed out per table: users and companies get five-digit ids (the app checks company id length). */
    private static long firstId(String table) {
        if ("users".equals(table)) return 10001;
        if ("companies".equals(table)) return 20001;
        return 1;
    }

    JSONArray table(String name) {
        JSONArray t = tables.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            try {
                tables.put(name, t);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return t;
    }

    long nextId(String table) {
        long next = seqs.optLong(table, firstId(table));
        try {
            seqs.put(table, next + 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return next;
    }

    /** Adds the row, giving it the next id of the table. */
    JSONObject insert(String table, JSONObject row) {
        try {
            row.put("id", nextId(table));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        table(table).put(row);
        return row;
    }

    List<JSONObject> all(String table) {
        JSONArray t = table(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < t.length(); i++) out.add(t.optJSONObject(i));
        return out;
    }

    List<JSONObject> find(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : all(table)) if (p.test(r)) out.add(r);
        return out;
    }

    JSONObject first(String table, Predicate<JSONObject> p) {
        for (JSONObject r : all(table)) if (p.test(r)) return r;
        return null;
    }

    JSONObject get(String table, String id) {
        if (id == null || id.isEmpty()) return null;
        for (JSONObject r : all(table)) if (id.equals(r.optString("id"))) return r;
        return null;
    }

    JSONObject by(String table, String key, String value) {
        if (value == null) return null;
        for (JSONObject r : all(table)) if (value.equals(r.optString(key))) return r;
        return null;
    }

    int remove(String table, Predicate<JSONObject> p) {
        JSONArray t = table(table);
        int n = 0;
        for (int i = t.length() - 1; i >= 0; i--) {
            if (p.test(t.optJSONObject(i))) {
                t.remove(i);
                n++;
            }
        }
        return n;
    }

    synchronized void save() throws IOException {
        if (file == null) return;
        JSONObject root = new JSONObject();
        try {
            root.put("seqs", seqs);
            root.put("tables", tables);
        } catch (Exception e) {
            throw new IOException(e);
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            w.write(root.toString());
        }
        if (!tmp.renameTo(file)) {
            Files.copy(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            tmp.delete();
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
