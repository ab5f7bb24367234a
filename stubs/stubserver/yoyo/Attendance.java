// Stand-in for the app's main server ("YoYo" API): attendance of applications — areas (rules) set for a
// job or an application, clocking in and out inside an area, the log, the manager's audit and the
// attendance overviews.
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.yoyo.Call.Fail;
import static stubserver.yoyo.Call.o;
import static stubserver.yoyo.Call.put;
import static stubserver.yoyo.Call.same;

final class Attendance {

    private Attendance() {
    }

    /** audit_state of a log: 1 waiting, 2 audited valid, 3 audited invalid (2 and 3 cannot be audited again). */
    static final String WAITING = "1";

    static void register(Map<String, Call.Api> m) {
        m.put("SetHiringAttendRule", c -> {
            String uid = c.uid();
            JSONObject rule = newRule(c, uid);
            if (c.has("hiring_id")) {
                JSONObject w = Works.work(c, c.s("hiring_id"));
                if (w == null || !Works.canManage(c, w, uid)) throw new Fail("没有找到该工作");
                put(rule, "hiring_id", w.optString("id"));
            }
            c.db.insert("attend_rules", rule);
            return rule.optString("id");
        });
        m.put("SetApplyAttendRule", c -> {
            JSONObject a = Applies.apply(c, c.s("apply_id"));
            if (!Applies.MANAGER.equals(Applies.role(c, a))) throw new Fail("只有雇主可以设置考勤范围");
            JSONObject rule = newRule(c, c.uid());
            put(rule, "apply_id", a.optString("id"));
            c.db.insert("attend_rules", rule);
            return rule.optString("id");
        });
        m.put("GetHiringAttendRule", c -> {
            String uid = c.uid();
            if (c.has("rule_id")) {
                JSONObject r = c.db.get("attend_rules", c.s("rule_id"));
                JSONArray out = new JSONArray();
                if (r != null && (same(r.opt("user_id"), uid) || ruleVisible(c, r, uid))) out.put(ruleRow(r));
                return out;
            }
            String hid = c.s("hiring_id");
            return rows(c.db.find("attend_rules", r -> same(r.opt("hiring_id"), hid)));
        });
        m.put("GetApplyAttendRule", c -> {
            JSONObject a = Applies.apply(c, c.s("apply_id"));
            Applies.role(c, a);
            return rows(rules(c, a));
        });
        m.put("DeleteHiringAttendRule", c -> {
            String uid = c.uid();
            JSONObject r = c.db.get("attend_rules", c.s("id"));
            if (r == null) throw new Fail("没有找到该考勤范围");
            JSONObject w = r.optString("hiring_id").isEmpty() ? null : c.db.get("works", r.optString("hiring_id"));
            if (!same(r.opt("user_id"), uid) && (w == null || !Works.canManage(c, w, uid))) throw new Fail("您不能删除该考勤范围");
            c.db.remove("attend_rules", x -> same(x.opt("id"), r.opt("id")));
            return "";
        });
        m.put("ApplyWorkAttend", c -> {
            JSONObject a = Applies.apply(c, c.s("apply_id"));
            if (!Applies.WORKER.equals(Applies.role(c, a))) throw new Fail("只有工人可以打卡");
            int st = a.optInt("status_code");
            if (st < 103 || st > 105) throw new Fail("当前不在工作中，不能打卡");
            double lat = c.d("lat", Double.NaN), lng = c.d("lng", Double.NaN);
            List<JSONObject> areas = rules(c, a);
            if (!areas.isEmpty()) {
                if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail("没有获取到您的位置");
                boolean inside = false;
                for (JSONObject r : areas) inside |= inside(r, lat, lng);
                if (!inside) throw new Fail("您不在考勤范围内，不能打卡");
            }
            JSONObject log = today(c, a.optString("id"));
            String now = Store.now();
            if (c.i("type", 1) == 1) {
                if (log != null) throw new Fail("今天已经上班打卡");
                c.db.insert("attend_logs", o("apply_id", a.optString("id"), "user_id", a.optString("user_id"), "attend_start", now, "attend_end", "",
                        "attend_lat", c.s("lat"), "attend_lng", c.s("lng"), "attend_pos", c.s("pos"), "attend_rule_id", c.s("attend_rule_id"),
                        "audit_state", WAITING, "attend_status", "", "audit_time", "", "day", now.substring(0, 10)));
            } else {
                if (log == null) throw new Fail("请先上班打卡");
                if (!log.optString("attend_end").isEmpty()) throw new Fail("今天已经下班打卡");
                put(log, "attend_end", now);
                put(log, "end_lat", c.s("lat"));
                put(log, "end_lng", c.s("lng"));
                put(log, "end_pos", c.s("pos"));
            }
            c.message = "打卡成功";
            return "";
        });
        m.put("GetAttendLog", c -> {
            JSONObject a = Applies.apply(c, c.s("apply_id"));
            Applies.role(c, a);
            JSONArray out = new JSONArray();
            for (JSONObject l : logs(c, a.optString("id"))) {
                out.put(o("id", l.optString("id"), "apply_id", l.optString("apply_id"), "user_id", l.optString("user_id"),
                        "attend_start", l.optString("attend_start"), "attend_end", l.optString("attend_end"), "attend_lng", l.optString("attend_lng"),
                        "attend_lat", l.optString("attend_lat"), "attend_pos", l.optString("attend_pos"), "attend_rule_id", l.optString("attend_rule_id"),
                        "audit_state", l.optString("audit_state"), "attend_status", l.optString("attend_status"), "audit_time", l.optString("audit_time")));
            }
            return out;
        });
        m.put("AuditApplyAttendLog", c -> {
            JSONArray list = c.arr("attendList");
            if (list.length() == 0) throw new Fail("请选择考勤记录");
            List<Object[]> todo = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                JSONObject l = item == null ? null : c.db.get("attend_logs", item.optString("id"));
                if (l == null) throw new Fail("没有找到该考勤记录");
                JSONObject a = Applies.apply(c, l.optString("apply_id"));
                if (!Applies.MANAGER.equals(Applies.role(c, a))) throw new Fail("只有雇主可以审核考勤");
                if (!WAITING.equals(l.optString("audit_state"))) throw new Fail("该考勤已审核");
                todo.add(new Object[]{l, "1".equals(item.optString("attend_status")) ? "1" : "0"});
            }
            for (Object[] t : todo) {
                JSONObject l = (JSONObject) t[0];
                put(l, "attend_status", t[1]);
                put(l, "audit_state", "1".equals(t[1]) ? "2" : "3");
                put(l, "audit_time", Store.now());
            }
            c.message = "审核完成";
            return "";
        });
        m.put("GetHiringAttendInfo", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            for (JSONObject w : c.db.find("works", w -> Works.listed(w) && Works.canManage(c, w, uid))) {
                List<JSONObject> working = c.db.find("applies", a -> same(a.opt("hiring_id"), w.opt("id")) && needsAttend(a, w)
                        && a.optInt("status_code") >= 103 && a.optInt("status_code") <= 105);
                if (working.isEmpty()) continue;
                int attended = 0;
                String last = "";
                for (JSONObject a : working) {
                    if (today(c, a.optString("id")) != null) attended++;
                    for (JSONObject l : logs(c, a.optString("id"))) if (l.optString("attend_start").compareTo(last) > 0) last = l.optString("attend_start");
                }
                out.put(o("hiring_id", w.optString("id"), "hiring_title", w.optString("title"), "manager_id", w.optString("user_id"),
                        "attendcount", String.valueOf(attended), "needattendcount", String.valueOf(working.size()),
                        "update_time", last.isEmpty() ? w.optString("update_dt") : last));
            }
            return out;
        });
        m.put("GetHiringApplyAttendInfo", c -> hiringAttend(c, true));
        m.put("GetHiringApplyAttendInfoFinished", c -> hiringAttend(c, false));
        m.put("GetWorkerAttendInfo", c -> workerAttend(c, true));
        m.put("GetWorkerAttendInfoFinished", c -> workerAttend(c, false));
        m.put("GetUnAttendApplyList", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            for (JSONObject a : c.db.find("applies", a -> same(a.opt("user_id"), uid) && a.optInt("status_code") >= 103 && a.optInt("status_code") <= 104)) {
                JSONObject w = c.db.get("works", a.optString("hiring_id"));
                if (!needsAttend(a, w) || today(c, a.optString("id")) != null) continue;
                out.put(o("apply_id", a.optString("id"), "hiring_id", a.optString("hiring_id"), "hiring_title", w.optString("title")));
            }
            return out;
        });
    }

    private static JSONObject newRule(Call c, String uid) {
        int type = c.i("type", 1);
        String area = c.s("attend_area");
        try {
            if (type == 1) {
                JSONObject circle = new JSONObject(area);
                if (circle.optDouble("radius", 0) <= 0) throw new Fail("请设置考勤范围半径");
            } else {
                if (new JSONArray(area).length() < 3) throw new Fail("请设置考勤范围");
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail("考勤范围格式错误");
        }
        return o("user_id", uid, "type", type, "attend_area", area, "attend_pos", c.s("attend_pos"), "hiring_id", "", "apply_id", "",
                "create_dt", Store.now());
    }

    private static boolean ruleVisible(Call c, JSONObject r, String uid) {
        JSONObject w = r.optString("hiring_id").isEmpty() ? null : c.db.get("works", r.optString("hiring_id"));
        return w != null && (Works.canManage(c, w, uid) || Applies.latestApply(c, w.optString("id"), uid) != null);
    }

    private static JSONObject ruleRow(JSONObject r) {
        return o("id", r.optString("id"), "type", r.optString("type"), "attend_area", r.optString("attend_area"), "attend_pos", r.optString("attend_pos"));
    }

    private static JSONArray rows(List<JSONObject> rules) {
        JSONArray out = new JSONArray();
        for (JSONObject r : rules) out.put(ruleRow(r));
        return out;
    }

    /** Areas of an application: its own, else its job's. */
    static List<JSONObject> rules(Call c, JSONObject a) {
        List<JSONObject> own = c.db.find("attend_rules", r -> same(r.opt("apply_id"), a.opt("id")));
        if (!own.isEmpty()) return own;
        return c.db.find("attend_rules", r -> same(r.opt("hiring_id"), a.opt("hiring_id")));
    }

    /** Whether the point lies in the rule's circle ({lat, lng, radius} metres) or polygon ([{lat, lng}]). */
    static boolean inside(JSONObject rule, double lat, double lng) {
        try {
            if (rule.optInt("type", 1) == 1) {
                JSONObject circle = new JSONObject(rule.optString("attend_area"));
                return Dicts.distance(lat, lng, circle.optDouble("lat"), circle.optDouble("lng")) <= circle.optDouble("radius");
            }
            JSONArray pts = new JSONArray(rule.optString("attend_area"));
            boolean in = false;
            for (int i = 0, j = pts.length() - 1; i < pts.length(); j = i++) {
                double yi = pts.optJSONObject(i).optDouble("lat"), xi = pts.optJSONObject(i).optDouble("lng");
                double yj = pts.optJSONObject(j).optDouble("lat"), xj = pts.optJSONObject(j).optDouble("lng");
                if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
            }
            return in;
        } catch (Exception e) {
            return false;
        }
    }

    static List<JSONObject> logs(Call c, String applyId) {
        return c.db.find("attend_logs", l -> same(l.opt("apply_id"), applyId));
    }

    /** Today's log of the application, or null. */
    static JSONObject today(Call c, String applyId) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return c.db.first("attend_logs", l -> same(l.opt("apply_id"), applyId) && day.equals(l.optString("day")));
    }

    static double hours(JSONObject log) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (log.optString("attend_end").isEmpty()) return 0;
            return (f.parse(log.optString("attend_end")).getTime() - f.parse(log.optString("attend_start")).getTime()) / 3600000.0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean needsAttend(JSONObject a, JSONObject w) {
        JSONObject ag = a.optJSONObject("agreement");
        return ag != null ? ag.optInt("need_attend") == 1 : w != null && w.optBoolean("need_attend");
    }

    private static JSONObject attendRow(Call c, JSONObject a, JSONObject w) {
        JSONObject worker = c.db.get("users", a.optString("user_id"));
        JSONObject t = today(c, a.optString("id"));
        return o("apply_id", a.optString("id"), "hiring_id", a.optString("hiring_id"), "hiring_title", w.optString("title"),
                "attend_start", t == null ? "" : t.optString("attend_start"), "attend_end", t == null ? "" : t.optString("attend_end"),
                "attendcount", String.valueOf(logs(c, a.optString("id")).size()), "avatar", worker == null ? "" : worker.optString("avatar"),
                "hascontract", a.optJSONObject("agreement") != null ? "1" : "0", "manager_id", w.optString("user_id"),
                "worker_id", a.optString("user_id"), "worker_name", worker == null ? "" : worker.optString("real_name"),
                "pre_accept_time", a.optString("hire_dt"));
    }

    private static Object hiringAttend(Call c, boolean current) {
        String uid = c.uid();
        JSONObject w = c.db.get("works", c.s("hiring_id"));
        if (w == null || !Works.canManage(c, w, uid)) throw new Fail("没有找到该工作");
        JSONArray out = new JSONArray();
        for (JSONObject a : c.db.find("applies", a -> same(a.opt("hiring_id"), w.opt("id")) && needsAttend(a, w))) {
            int st = a.optInt("status_code");
            boolean now = st >= 103 && st <= 105;
            if (current ? now : (st > 105 && !logs(c, a.optString("id")).isEmpty())) out.put(attendRow(c, a, w));
        }
        return out;
    }

    private static Object workerAttend(Call c, boolean current) {
        String uid = c.uid();
        JSONArray out = new JSONArray();
        for (JSONObject a : c.db.find("applies", a -> same(a.opt("user_id"), uid))) {
            JSONObject w = c.db.get("works", a.optString("hiring_id"));
            if (w == null || !needsAttend(a, w)) continue;
            int st = a.optInt("status_code");
            boolean now = st >= 103 && st <= 105;
            if (current ? now : (st > 105 && !logs(c, a.optString("id")).isEmpty())) out.put(attendRow(c, a, w));
        }
        return out;
    }
}
