// Stand-in for the app's main server ("YoYo" API): look-ups in the start data (dict.json): work type tree,
// areas and attributes.
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Dicts {

    private Dicts() {
    }

    /** The work type tree (worktype_dict."1": nodes with dict_id, intro, childs). */
    static JSONArray workTypes(JSONObject dict) {
        JSONObject wt = dict.optJSONObject("worktype_dict");
        JSONArray a = wt == null ? null : wt.optJSONArray("1");
        return a == null ? new JSONArray() : a;
    }

    /** Ids from the top of the tree down to the type (empty when unknown). */
    static List<String> workTypeChain(JSONObject dict, String id) {
        List<String> path = new ArrayList<>();
        if (id == null || id.isEmpty()) return path;
        find(workTypes(dict), id, path);
        return path;
    }

    private static boolean find(JSONArray nodes, String id, List<String> path) {
        if (nodes == null) return false;
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.optJSONObject(i);
            if (n == null) continue;
            path.add(n.optString("dict_id"));
            if (id.equals(n.optString("dict_id")) || find(n.optJSONArray("childs"), id, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }

    static String workTypeName(JSONObject dict, String id) {
        JSONObject n = node(workTypes(dict), id);
        return n == null ? "" : n.optString("intro");
    }

    private static JSONObject node(JSONArray nodes, String id) {
        if (nodes == null || id == null) return null;
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.optJSONObject(i);
            if (n == null) continue;
            if (id.equals(n.optString("dict_id"))) return n;
            JSONObject f = node(n.optJSONArray("childs"), id);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Whether a row whose work type is typeId falls under the filter type (a filter of "", "0" or a
     * negative id matches everything).
     */
    static boolean underType(JSONObject dict, String typeId, String filter) {
        if (filter == null || filter.isEmpty() || filter.equals("0") || filter.startsWith("-")) return true;
        if (filter.equals(typeId)) return true;
        return workTypeChain(dict, typeId).contains(filter);
    }

    static JSONObject area(JSONObject dict, String id) {
        JSONArray a = dict.optJSONArray("area_dict");
        if (a == null || id == null) return null;
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.optJSONObject(i);
            if (r != null && id.equals(r.optString("area_id"))) return r;
        }
        return null;
    }

    static String areaName(JSONObject dict, String id) {
        JSONObject r = area(dict, id);
        return r == null ? "" : r.optString("area_name");
    }

    /** Whether area id lies in (or is) the area "within" (an empty, "0" or negative filter matches all). */
    static boolean inArea(JSONObject dict, String id, String within) {
        if (within == null || within.isEmpty() || within.equals("0") || within.startsWith("-")) return true;
        String cur = id;
        for (int guard = 0; cur != null && !cur.isEmpty() && guard < 6; guard++) {
            if (cur.equals(within)) return true;
            JSONObject r = area(dict, cur);
            if (r == null) return false;
            cur = r.optString("parent_id");
        }
        return false;
    }

    static String attributeName(JSONObject dict, String id) {
        JSONArray a = dict.optJSONArray("attribute_dict");
        if (a == null) return "";
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.optJSONObject(i);
            if (r != null && id.equals(r.optString("attribute_id"))) return r.optString("attribute_name");
        }
        return "";
    }

    /** Distance in metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Checks a mainland resident ID number (18 characters, GB 11643 check digit). */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] check = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return Character.toUpperCase(id.charAt(17)) == check[sum % 11];
    }
}
