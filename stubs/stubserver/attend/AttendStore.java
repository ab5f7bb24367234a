// Stand-in for the data behind the attendance servers (see AttendServer): people, lxb companies and
// departments, zhjs projects with their groups and gates, work types and areas (from seed.json), and
// what the app stores: lxb attendance positions, project ranges, clock-in logs, gate openings, group
// memberships and uploaded images. Kept in memory for the run; callers lock on the store.
package stubserver.attend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AttendStore {

    static final String SEED = "stubserver/attend/seed.json";

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> companies = new LinkedHashMap<>();
    final Map<String, JSONObject> projects = new LinkedHashMap<>();
    final List<JSONObject> skills = new ArrayList<>();
    final List<JSONObject> areas = new ArrayList<>();

    /** lxb attendance positions: positionId, scope (1 company, 2 department, 3 person), ids, shape. */
    public final List<JSONObject> positions = new ArrayList<>();
    /** zhjs / subcontract project ranges: range_id, project_id, type, position (JSON text). */
    public final List<JSONObject> ranges = new ArrayList<>();
    /** Clock-in logs of all three APIs. */
    public final List<JSONObject> logs = new ArrayList<>();
    /** Gate openings. */
    public final List<JSONObject> passages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    static AttendStore load() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(AttendServer.resource(SEED), StandardCharsets.UTF_8));
        AttendStore s = new AttendStore();
        fill(seed.optJSONArray("users"), "id", s.users);
        fill(seed.optJSONArray("companies"), "uuid", s.companies);
        fill(seed.optJSONArray("projects"), "id", s.projects);
        fill(seed.optJSONArray("skills"), null, null, s.skills);
        fill(seed.optJSONArray("areas"), null, null, s.areas);
        return s;
    }

    private static void fill(JSONArray a, String key, Map<String, JSONObject> into) {
        fill(a, key, into, null);
    }

    private static void fill(JSONArray a, String key, Map<String, JSONObject> into, List<JSONObject> list) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (into != null) {
                into.put(o.optString(key), o);
            } else {
                list.add(o);
            }
        }
    }

    String nextId(String kind) {
        int n = counters.containsKey(kind) ? counters.get(kind) + 1 : 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    // ---------------------------------------------------------------------------------------------
    // people

    public JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JSONObject u : users.values()) {
            if (token.equals(u.optString("token"))) {
                return u;
            }
        }
        return null;
    }

    public JSONObject user(String id) {
        return id == null ? null : users.get(id);
    }

    public JSONObject userByUuid(String uuid) {
        for (JSONObject u : users.values()) {
            if (!uuid.isEmpty() && uuid.equals(u.optString("uuid"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject userByIdCard(String idCard) {
        for (JSONObject u : users.values()) {
            if (idCard.equalsIgnoreCase(u.optString("id_card"))) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // lxb companies, zhjs projects

    JSONObject department(JSONObject company, String id) {
        JSONArray a = company.optJSONArray("departments");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i).optString("id").equals(id)) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject project(String id) {
        return id == null ? null : projects.get(id);
    }

    JSONObject group(String id) {
        for (JSONObject p : projects.values()) {
            JSONArray a = p.optJSONArray("groups");
            for (int i = 0; a != null && i < a.length(); i++) {
                if (a.optJSONObject(i).optString("id").equals(id)) {
                    return a.optJSONObject(i);
                }
            }
        }
        return null;
    }

    JSONObject projectOfGroup(String groupId) {
        for (JSONObject p : projects.values()) {
            JSONArray a = p.optJSONArray("groups");
            for (int i = 0; a != null && i < a.length(); i++) {
                if (a.optJSONObject(i).optString("id").equals(groupId)) {
                    return p;
                }
            }
        }
        return null;
    }

    static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void add(JSONObject o, String listName, String value) throws JSONException {
        JSONArray a = o.optJSONArray(listName);
        if (a == null) {
            a = new JSONArray();
            o.put(listName, a);
        }
        if (!contains(a, value)) {
            a.put(value);
        }
    }

    public boolean isMember(JSONObject project, String userId) {
        return contains(project.optJSONArray("members"), userId);
    }

    /** The projects the user belongs to, in seed order. */
    List<JSONObject> projectsOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : projects.values()) {
            if (isMember(p, userId)) {
                list.add(p);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // shapes: circle {lat, lng, radius}, polygon [{lat, lng}, ...]

    /** Checks a circle object; returns a message for what is wrong, or null. */
    static String badCircle(JSONObject c) {
        if (c == null) {
            return "圆形范围数据有误";
        }
        double lat = c.optDouble("lat", Double.NaN);
        double lng = c.optDouble("lng", Double.NaN);
        double radius = c.optDouble("radius", Double.NaN);
        if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)) {
            return "圆心坐标有误";
        }
        if (!(radius > 0)) {
            return "半径须大于0";
        }
        return null;
    }

    /** Checks a polygon point list; returns a message for what is wrong, or null. */
    static String badPolygon(JSONArray a) {
        if (a == null || a.length() < 3) {
            return "多边形范围至少需要3个点";
        }
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.optJSONObject(i);
            if (p == null || badCircle(withRadius(p)) != null) {
                return "多边形第" + (i + 1) + "个点坐标有误";
            }
        }
        return null;
    }

    private static JSONObject withRadius(JSONObject p) {
        try {
            return new JSONObject().put("lat", p.optDouble("lat", Double.NaN)).put("lng", p.optDouble("lng", Double.NaN)).put("radius", 1);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Checks a zhjs range position text for range type 1 (circle) or 2 (polygon); message or null. */
    static String badRange(int type, String position) {
        try {
            if (type == 1) {
                return badCircle(new JSONObject(position));
            }
            if (type == 2) {
                return badPolygon(new JSONArray(position));
            }
            return "范围类型有误";
        } catch (JSONException e) {
            return "范围数据不是有效的JSON";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // files

    byte[] file(String path) {
        return files.get(path);
    }

    /** Stores bytes under folder/<n>.<ext>; returns the relative path. */
    String storeFile(String folder, String name, byte[] data) {
        String path = folder + "/" + name + "_" + nextId("file") + (imageType(data).endsWith("png") ? ".png" : ".jpg");
        files.put(path, data);
        return path;
    }

    /** Keeps the image as the user's face; returns its relative path (also in the user's face_file). */
    String storeFace(JSONObject user, byte[] image) throws JSONException {
        String path = storeFile("face", user.optString("id"), image);
        user.put("face_file", path);
        return path;
    }

    /**
     * Decodes an image the app sent as Base64 text (plain, URL-encoded once or twice, with line breaks,
     * or as a data: URL). Returns null when the text is not a JPEG or PNG image.
     */
    static byte[] decodeImage(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (int i = 0; i < 2 && t.contains("%"); i++) {
            t = AttendServer.decode(t);
        }
        int comma = t.indexOf("base64,");
        if (t.startsWith("data:") && comma > 0) {
            t = t.substring(comma + 7);
        }
        // a '+' that went through form decoding unencoded came back as a space
        t = t.replace(' ', '+');
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(t);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return imageType(data).startsWith("image/") ? data : null;
    }

    static String imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && (d[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------------
    // resident ID numbers (GB 11643): 17 digits and a check character

    static boolean idCardValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** "0" (male) or "1" (female) from the 17th digit of an ID number, as the app shows sex "0" as 男. */
    static String sexOf(String idCard) {
        return (idCard.charAt(16) - '0') % 2 == 1 ? "0" : "1";
    }

    // ---------------------------------------------------------------------------------------------
    // clock-in logs

    JSONObject addLog(String source, JSONObject user, String placeId, String workOnOff, double lat, double lng,
                      double similar, String photo, String device) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("id", nextId("log"));
        log.put("source", source);
        log.put("user_id", user.optString("id"));
        log.put("place_id", placeId);
        log.put("work_on_off", workOnOff);
        log.put("lat", lat);
        log.put("lng", lng);
        log.put("similar_degree", similar);
        log.put("photo", photo);
        log.put("device", device);
        log.put("time", System.currentTimeMillis());
        logs.add(log);
        return log;
    }
}
