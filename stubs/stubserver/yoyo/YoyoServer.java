// Stand-in for the app's main server ("YoYo" API). Speaks the wire form the app's HttpDispose/HttpLib use:
// HTTP POST (form-urlencoded or multipart with a "file" part) with fields "method" and "data" (plain JSON
// or DES text under LTYApplication.bDes_Key), reply {"state", "message", "data"}. Serves uploaded files
// back over HTTP GET at the relative paths it hands out. Settings (Java system properties):
//   lty.server      the app's server URL; its port is the default port of main()
//   lty.yoyo.port   port for main() (overrides lty.server)
//   lty.yoyo.store  JSON file the data is kept in between runs (none = memory only)
//   lty.yoyo.files  folder for uploaded files (default: next to the store file, else a temp folder)
//   lty.yoyo.dict   the start data file (default: stubserver/yoyo/dict.json on the class path, else
//                   stubs/stubserver/yoyo/dict.json under the working folder)
package stubserver.yoyo;

import com.evvinex.LTYApplication;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class YoyoServer {

    static final String FILE_PATH_PREFIX = "/upload/";

    private final HttpServer http;
    private final ExecutorService pool;
    final Store db;
    final JSONObject dict;
    final File filesDir;
    private final Map<String, Call.Api> apis = new HashMap<>();

    private YoyoServer(int port) throws Exception {
        String storePath = System.getProperty("lty.yoyo.store", "");
        File storeFile = storePath.isEmpty() ? null : new File(storePath);
        db = new Store(storeFile);
        dict = loadDict();
        String filesPath = System.getProperty("lty.yoyo.files", "");
        if (!filesPath.isEmpty()) {
            filesDir = new File(filesPath);
        } else if (storeFile != null) {
            filesDir = new File(storeFile.getAbsoluteFile().getParentFile(), "yoyo-files");
        } else {
            filesDir = Files.createTempDirectory("yoyo-files").toFile();
        }
        filesDir.mkdirs();
        Members.register(apis);
        Companies.register(apis);
        Works.register(apis);
        Applies.register(apis);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::exchange);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on the port (0 = any free port). */
    public static YoyoServer start(int port) {
        try {
            return new YoyoServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the YoYo stand-in server", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code "sent" to the phone (the stand-in has no SMS; codes are also logged). */
    public String lastCode(String phone) {
        synchronized (db) {
            String code = null;
            for (JSONObject r : db.all("codes")) if (phone.equals(r.optString("phone"))) code = r.optString("code");
            return code;
        }
    }

    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (!System.getProperty("lty.yoyo.port", "").isEmpty()) {
            port = Integer.parseInt(System.getProperty("lty.yoyo.port"));
        } else {
            URI u = URI.create(System.getProperty("lty.server", "http://localhost:8800/yoyo/api"));
            port = u.getPort() > 0 ? u.getPort() : 80;
        }
        YoyoServer s = start(port);
        System.out.println("YoYo stand-in server on port " + s.getPort());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveFile(ex);
            } else if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] reply = api(ex).toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, reply.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(reply);
                }
            } else {
                ex.sendResponseHeaders(405, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = null;
        if (path.startsWith(FILE_PATH_PREFIX)) {
            String name = path.substring(FILE_PATH_PREFIX.length());
            if (!name.isEmpty() && !name.contains("/") && !name.contains("..")) f = new File(filesDir, name);
        }
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = Files.probeContentType(f.toPath());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream o = ex.getResponseBody()) {
            Files.copy(f.toPath(), o);
        }
    }

    private JSONObject api(HttpExchange ex) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>();
        String[] fileName = {null};
        byte[][] fileBytes = {null};
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Multipart.parse(type, body, fields, fileName, fileBytes);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, fields);
        }
        return answer(fields.getOrDefault("method", ""), fields.getOrDefault("data", ""), fileName[0], fileBytes[0]);
    }

    /** Handles one API call: decodes data, runs the method's handler, wraps the reply. */
    JSONObject answer(String method, String data, String fileName, byte[] fileBytes) {
        JSONObject out = new JSONObject();
        try {
            Call.Api api = apis.get(method);
            if (api == null) throw new Call.Fail("未知的接口: " + method);
            JSONObject in = decode(data);
            synchronized (db) {
                Call c = new Call(this, method, in, fileName, fileBytes);
                Object result;
                try {
                    result = api.run(c);
                } finally {
                    db.save();
                }
                out.put("state", true);
                out.put("message", c.message);
                out.put("data", result == null ? "" : result);
                for (java.util.Iterator<String> k = c.top.keys(); k.hasNext(); ) {
                    String key = k.next();
                    out.put(key, c.top.get(key));
                }
            }
        } catch (Call.Fail f) {
            Call.put(out, "state", false);
            Call.put(out, "message", f.getMessage());
            Call.put(out, "errorcode", f.code);
            Call.put(out, "data", "");
        } catch (Exception e) {
            e.printStackTrace();
            Call.put(out, "state", false);
            Call.put(out, "message", "服务器错误: " + e);
            Call.put(out, "errorcode", "500");
            Call.put(out, "data", "");
        }
        return out;
    }

    /** data is plain JSON when it starts with "{" (or is empty), else DES text under bDes_Key. */
    static JSONObject decode(String data) throws Exception {
        String t = data == null ? "" : data.trim();
        if (t.isEmpty()) return new JSONObject();
        if (!t.startsWith("{")) {
            String plain;
            try {
                plain = DESHelp.deCodeECB(LTYApplication.bDes_Key, t);
            } catch (Exception e) {
                throw new Call.Fail("数据解密失败");
            }
            if (plain == null) throw new Call.Fail("数据解密失败");
            t = plain.trim();
        }
        try {
            return new JSONObject(t);
        } catch (Exception e) {
            throw new Call.Fail("数据格式错误");
        }
    }

    private static void parseForm(String text, Map<String, String> fields) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** Stores an uploaded file and returns the relative path it is served at. */
    String saveFile(long id, String originalName, byte[] bytes) throws IOException {
        String ext = "";
        if (originalName != null) {
            int dot = originalName.lastIndexOf('.');
            if (dot >= 0 && originalName.length() - dot <= 6) ext = originalName.substring(dot).toLowerCase(Locale.ROOT);
        }
        if (ext.isEmpty() || !ext.matches("\\.[a-z0-9]+")) ext = ".png";
        String name = "f" + id + "_" + Long.toHexString(System.nanoTime()) + ext;
        try (FileOutputStream o = new FileOutputStream(new File(filesDir, name))) {
            o.write(bytes);
        }
        return FILE_PATH_PREFIX + name;
    }

    private static JSONObject loadDict() throws Exception {
        String path = System.getProperty("lty.yoyo.dict", "");
        byte[] bytes = null;
        if (!path.isEmpty()) {
            bytes = Files.readAllBytes(new File(path).toPath());
        } else {
            try (InputStream in = YoyoServer.class.getResourceAsStream("dict.json")) {
                if (in != null) bytes = readAll(in);
            }
            if (bytes == null) {
                File f = new File("stubs/stubserver/yoyo/dict.json");
                if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
            }
        }
        if (bytes == null) throw new IOException("dict.json (start data) not found; set lty.yoyo.dict");
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    /** Minimal multipart/form-data reader: text parts into fields, the part named "file" as the upload. */
    static final class Multipart {
        static void parse(String contentType, byte[] body, Map<String, String> fields, String[] fileName, byte[][] fileBytes) {
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring(9);
                    if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
            if (boundary == null) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start = skipLine(body, start);
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                else if (end >= 1 && body[end - 1] == '\n') end -= 1;
                part(body, start, end, fields, fileName, fileBytes);
                pos = next;
            }
        }

        private static void part(byte[] body, int start, int end, Map<String, String> fields, String[] fileName, byte[][] fileBytes) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headerEnd < 0 || headerEnd > end) return;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            int dataStart = headerEnd + sep;
            byte[] data = new byte[Math.max(0, end - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (file != null) {
                if ("file".equals(name) || fileBytes[0] == null) {
                    fileName[0] = file;
                    fileBytes[0] = data;
                }
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }

        private static String attr(String headers, String key) {
            for (String line : headers.split("\r?\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                for (String p : line.split(";")) {
                    p = p.trim();
                    if (p.startsWith(key + "=")) {
                        String v = p.substring(key.length() + 1);
                        if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                        return v;
                    }
                }
            }
            return null;
        }

        private static int skipLine(byte[] b, int i) {
            while (i < b.length && b[i] != '\n') i++;
            return Math.min(b.length, i + 1);
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
