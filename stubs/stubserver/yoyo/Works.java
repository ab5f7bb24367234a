// Stand-in for the app's main server ("YoYo" API): jobs ("hiring" in the older screens, "work"/"recruitment"
// in the newer ones; one table for both) — posting, deleting, details, lists and searches, favourites,
// browse and contact history, recommendations, broadcasts, adverts and activities.
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.yoyo.Call.Fail;
import static stubserver.yoyo.Call.o;
import static stubserver.yoyo.Call.put;
import static stubserver.yoyo.Call.same;

/**
 * Registers the job endpoints by name in the given map; each handler reads request fields from the
 * Call, reads and updates job, favourite, browse and contact rows through c.db, and returns a JSON
 * reply, setting c.message on success. Deleting a job only flags it as deleted, and work() and
 * sorted() then hide it. The invitation handler stores a message row and prints the SMS text to
 * standard output; it does not send it.
 */
final class Works {

    private Works() {
    }

    static void register(Map<String, Call.Api> m) {
        m.put("AddRecruitmentInfo", Works::addRecruitment);
        m.put("AddHiringInfo", Works::addHiring);
        m.put("HiringInfoDelete", c -> {
            JSONObject u = c.user();
            JSONObject w = work(c, c.s("hiring_id"));
            if (w == null) throw new Fail("没有找到该招工信息");
            if (!canManage(c, w, u.optString("id"))) throw new Fail("您不能删除该招工信息");
            delete(c, w);
            c.message = "删除成功";
            return "";
        });
        m.put("DeleteRecruitment", c -> {
            JSONObject u = c.user();
            JSONArray ids = c.arr("id");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject w = work(c, ids.optString(i));
                if (w == null) throw new Fail("没有找到该工作");
                if (!canManage(c, w, u.optString("id"))) throw new Fail("您不能删除该工作");
                list.add(w);
            }
            for (JSONObject w : list) delete(c, w);
            c.message = "删除成功";
            return "";
        });
        m.put("GetHiringInfo", c -> {
            JSONObject me = c.userOrNull();
            JSONObject w = work(c, c.s("hiring_id"));
            if (w == null) throw new Fail("该招工信息不存在或已删除", "404");
            return hiringDetail(c, w, me);
        });
        m.put("GetWorkInfoDetails", c -> {
            JSONObject u = c.user();
            JSONObject w = work(c, c.s("id"));
            if (w == null) throw new Fail("该工作不存在或已删除");
            String uid = u.optString("id");
            boolean manager = canManage(c, w, uid);
            if (!manager) {
                put(w, "browse_count", w.optInt("browse_count") + 1);
                c.db.insert("browses", o("user_id", uid, "work_id", w.optString("id"), "company_id", w.optString("company_id"), "create_dt", Store.now()));
            }
            JSONObject fav = Members.favorite(c, uid, "1", w.optString("id"));
            JSONObject row = newRow(c, w);
            put(row, "create_dt", w.optString("create_dt"));
            put(row, "province_id", w.optString("province"));
            put(row, "city_id", w.optString("city"));
            put(row, "browse_count", w.optInt("browse_count"));
            put(row, "address", w.optString("address"));
            put(row, "exp_demand", w.optInt("exp_demand"));
            put(row, "content", w.optString("content"));
            put(row, "company_avatar", companyAvatar(c, w));
            put(row, "is_favorites", fav != null);
            put(row, "favrites_id", fav == null ? 0 : fav.optInt("id"));
            put(row, "contact_phone", manager ? contactPhone(c, w) : Members.mask(contactPhone(c, w)));
            return row;
        });
        m.put("GetQueryWorkList", c -> {
            c.user();
            String area = c.s("area_id"), type = c.s("work_type");
            int from = c.i("salary_start", 0), to = c.i("salary_end", 0);
            List<JSONObject> rows = sorted(c, w -> Dicts.inArea(c.server.dict, w.optString("area"), area)
                    && typeMatches(c, w, type) && salaryIn(w, from, to));
            return rows(c, c.page(rows, 0), true);
        });
        m.put("getHotWorkList", c -> {
            String area = c.s("area_id");
            List<JSONObject> rows = c.db.find("works", w -> listed(w) && (Dicts.inArea(c.server.dict, w.optString("area"), area)
                    || Dicts.inArea(c.server.dict, w.optString("city"), area)));
            rows.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("browse_count")).reversed());
            return rows(c, rows.subList(0, Math.min(10, rows.size())), true);
        });
        m.put("GetCompanyWorkList", c -> {
            c.user();
            JSONObject co = Companies.managed(c, c.s("company_id"));
            String title = c.s("work_title");
            List<JSONObject> rows = sorted(c, w -> same(w.opt("company_id"), co.opt("id")) && (title.isEmpty() || w.optString("title").contains(title)));
            return rows(c, c.page(rows, 0), true);
        });
        m.put("CompanyPublishHistory", c -> {
            c.user();
            String cid = c.s("company_id");
            List<JSONObject> rows = sorted(c, w -> same(w.opt("company_id"), cid));
            JSONArray out = new JSONArray();
            for (JSONObject w : c.page(rows, 1)) out.put(workInfo(c, w));
            return out;
        });
        m.put("GetPersonBrowseHistory", c -> {
            String uid = c.uid();
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            List<JSONObject> seen = c.db.find("browses", r -> same(r.opt("user_id"), uid));
            seen.sort(Comparator.comparing((JSONObject r) -> r.optString("create_dt")).reversed());
            for (JSONObject r : seen) latest.putIfAbsent(r.optString("work_id"), r);
            List<JSONObject> works = new ArrayList<>();
            for (String id : latest.keySet()) {
                JSONObject w = work(c, id);
                if (w != null) works.add(w);
            }
            return rows(c, c.page(works, 0), true);
        });
        m.put("GetWorkBrowseHistory", c -> history(c, "browses"));
        m.put("GetContactHistory", c -> history(c, "contacts"));
        m.put("AddFavoritesWork", c -> {
            String uid = c.uid();
            JSONObject w = work(c, c.s("id"));
            if (w == null) throw new Fail("没有找到该工作");
            JSONObject f = Members.favorite(c, uid, "1", w.optString("id"));
            if (f == null) f = c.db.insert("favorites", o("user_id", uid, "type", "1", "object_id", w.optString("id"), "create_dt", Store.now()));
            c.message = "收藏成功";
            return f.optInt("id");
        });
        m.put("DelFavoritesWork", c -> {
            String uid = c.uid();
            JSONArray ids = c.arr("id");
            if (ids.length() == 0 && c.has("id")) ids.put(c.s("id"));
            int n = 0;
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                n += c.db.remove("favorites", r -> same(r.opt("id"), id) && same(r.opt("user_id"), uid));
            }
            if (n == 0) throw new Fail("没有找到该收藏");
            c.message = "已取消收藏";
            return "";
        });
        m.put("GetFavoritesWorkList", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            List<JSONObject> favs = c.db.find("favorites", r -> same(r.opt("user_id"), uid) && "1".equals(r.optString("type")));
            favs.sort(Comparator.comparing((JSONObject r) -> r.optString("create_dt")).reversed());
            for (JSONObject f : c.page(favs, 0)) {
                JSONObject w = work(c, f.optString("object_id"));
                if (w == null) continue;
                JSONObject row = newRow(c, w);
                put(row, "id", f.optInt("id"));
                put(row, "work_id", w.optInt("id"));
                out.put(row);
            }
            return out;
        });
        m.put("getCityBroadcastList", c -> {
            String area = c.s("area_id");
            JSONArray out = new JSONArray();
            for (JSONObject w : sorted(c, w -> w.optBoolean("use_broadcast"))) {
                JSONArray cities = Call.toArray(w.opt("broadcast_city"));
                boolean hit = area.isEmpty();
                for (int i = 0; i < cities.length() && !hit; i++) {
                    String city = cities.optString(i);
                    hit = Dicts.inArea(c.server.dict, city, area) || Dicts.inArea(c.server.dict, area, city);
                }
                if (hit) out.put(o("bc_title", companyName(c, w) + "招聘" + w.optString("title") + "，" + payText(w), "work_id", w.optInt("id")));
            }
            return out;
        });
        m.put("GetAdvertisingInfo", c -> byArea(c, "adverts"));
        m.put("GetActivityList", c -> {
            c.user();
            return byArea(c, "activities");
        });
        m.put("GetRecommentWorkList", c -> {
            c.user();
            JSONObject co = Companies.managed(c, c.s("company_id"));
            JSONArray out = new JSONArray();
            for (JSONObject w : c.page(sorted(c, w -> same(w.opt("company_id"), co.opt("id"))), 0)) {
                JSONArray workers = new JSONArray();
                JSONObject g = Companies.grant(c, co);
                for (JSONObject u : suitableWorkers(c, w)) {
                    if (workers.length() >= 10) break;
                    workers.put(Members.workerRow(c, u, g));
                }
                out.put(o("work_info", o("id", w.optInt("id"), "title", w.optString("title")), "worker_info", workers));
            }
            return out;
        });
        m.put("GetWorkRecomment", c -> {
            JSONObject w = work(c, c.s("work_id"));
            if (w == null) throw new Fail("没有找到该工作");
            JSONObject co = c.db.get("companies", w.optString("company_id"));
            JSONObject g = co == null ? Companies.grant(c, new JSONObject()) : Companies.grant(c, co);
            JSONArray out = new JSONArray();
            for (JSONObject u : c.page(suitableWorkers(c, w), 0)) {
                // the details screen shows one trade per worker: work_type is the skill that suits the job
                out.put(put(Members.workerRow(c, u, g), "work_type", matchingSkill(c, w, u)));
            }
            return o("recomment_list", out);
        });
        m.put("GetAreaHiringList", c -> {
            c.user();
            String search = c.s("search"), area = c.s("areaid"), type = c.s("worktype");
            int from = c.i("salary_start", 0), to = c.i("salary_end", 0);
            List<JSONObject> rows = sorted(c, w -> Dicts.inArea(c.server.dict, w.optString("area"), area) && typeMatches(c, w, type)
                    && salaryIn(w, from, to) && (search.isEmpty() || w.optString("title").contains(search) || w.optString("content").contains(search)));
            double a = c.d("lat", Double.NaN), b = c.d("lng", Double.NaN);
            if (!Double.isNaN(a) && !Double.isNaN(b) && a != 0 && b != 0) {
                final double lat = Math.abs(a) > 60 && Math.abs(b) <= 60 ? b : a;
                final double lng = lat == a ? b : a;
                rows.sort(Comparator.comparingDouble(w -> Dicts.distance(lat, lng, w.optDouble("lat", 0), w.optDouble("lng", 0))));
            }
            JSONArray out = new JSONArray();
            for (JSONObject w : c.page(rows, 0)) out.put(oldRow(c, w));
            return out;
        });
        m.put("SearchNearByWork", c -> {
            c.user();
            double lat = c.d("lat", 0), lng = c.d("lng", 0);
            int radius = c.i("radius", 5000);
            String type = c.s("work_type");
            JSONArray out = new JSONArray();
            for (JSONObject w : sorted(c, w -> typeMatches(c, w, type)
                    && Dicts.distance(lat, lng, w.optDouble("lat", 0), w.optDouble("lng", 0)) <= radius)) {
                out.put(workInfo(c, w));
            }
            return out;
        });
        m.put("GetRecommendHiringList", c -> {
            c.user();
            List<String> types = Members.typeFilter(c.arr("work_type_list"));
            boolean nearby = c.i("subscribe_type", 1) != 0;
            double lat = c.d("work_lat", Double.NaN), lng = c.d("work_lng", Double.NaN);
            String city = c.s("work_city");
            int from = c.i("wages_from", 0), to = c.i("wages_to", 0);
            List<JSONObject> rows = sorted(c, w -> {
                boolean typeOk = types.isEmpty();
                for (String t : types) typeOk |= typeMatches(c, w, t);
                if (!typeOk || !salaryIn(w, from, to)) return false;
                if (nearby) {
                    return Double.isNaN(lat) || Double.isNaN(lng) || lat == 0
                            || Dicts.distance(lat, lng, w.optDouble("lat", 0), w.optDouble("lng", 0)) <= 50000;
                }
                return Dicts.inArea(c.server.dict, w.optString("area"), city) || Dicts.inArea(c.server.dict, w.optString("city"), city);
            });
            JSONArray out = new JSONArray();
            for (JSONObject w : c.page(rows, 1)) out.put(oldRow(c, w));
            return out;
        });
        m.put("GetMatchedHiringList", c -> {
            JSONObject u = c.user();
            String uid = u.optString("id");
            List<String> mine = new ArrayList<>();
            for (JSONObject t : c.db.find("person_work_types", r -> same(r.opt("user_id"), uid))) mine.add(Members.mostSpecific(t));
            JSONArray own = Call.toArray(u.optString("work_type", "[]"));
            for (int i = 0; i < own.length(); i++) mine.add(own.optString(i));
            JSONArray out = new JSONArray();
            for (JSONObject w : sorted(c, w -> {
                if (canManage(c, w, uid)) return false;
                for (String t : mine) if (typeMatches(c, w, t)) return true;
                return false;
            })) {
                out.put(hiringFull(c, w, uid));
            }
            return out;
        });
        m.put("GetMemberHiringList", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            for (JSONObject w : sorted(c, w -> canManage(c, w, uid))) out.put(hiringFull(c, w, uid));
            return o("datas", out);
        });
        m.put("GetCanInvoteWorkList", c -> {
            String uid = c.uid();
            String other = c.need("user_id", "缺少邀请的用户");
            JSONArray out = new JSONArray();
            for (JSONObject w : sorted(c, w -> canManage(c, w, uid) && Applies.openApply(c, w.optString("id"), other) == null)) {
                out.put(hiringFull(c, w, uid));
            }
            return o("datas", out);
        });
        m.put("SendCheckWorkInfoMsg", c -> {
            JSONObject u = c.user();
            JSONObject w = work(c, c.s("hiring_id"));
            if (w == null || !canManage(c, w, u.optString("id"))) throw new Fail("没有找到该工作");
            JSONObject to = c.db.get("users", c.s("user_id"));
            String phone = to != null ? to.optString("phone") : c.s("user_phone");
            if (phone.isEmpty()) throw new Fail("没有找到对方的手机号");
            c.db.insert("messages", o("to_user_id", to == null ? "" : to.optString("id"), "phone", phone, "from_user_id", u.optString("id"),
                    "hiring_id", w.optString("id"), "content", u.optString("real_name") + "邀请您查看工作：" + w.optString("title"), "create_dt", Store.now()));
            System.out.println("[YoYo stand-in] SMS to " + phone + ": invitation to job " + w.optString("id") + " " + w.optString("title"));
            c.message = "已发送邀请";
            return "";
        });
    }

    // ---- posting ----

    private static Object addRecruitment(Call c) {
        JSONObject u = c.user();
        JSONObject co = Companies.managed(c, c.s("company_id"));
        if (co.optInt("auth_state") != 2) throw new Fail("公司尚未通过认证，不能发布工作");
        String title = c.need("title", "请填写工作标题");
        String content = c.need("content", "请填写工作内容");
        int t1 = c.i("work_type1", 0), t2 = c.i("work_type2", 0), t3 = c.i("work_type3", 0);
        if (t1 == 0 && t2 == 0 && t3 == 0) throw new Fail("请选择工种");
        if (c.s("area").isEmpty() || "0".equals(c.s("area"))) throw new Fail("请选择发布的地区");
        boolean negotiable = c.b("salary_negotiable");
        int from = c.i("salary_start", 0), to = c.i("salary_end", 0);
        if (!negotiable && (from <= 0 || to < from)) throw new Fail("请填写正确的薪资范围");
        boolean broadcast = c.b("useBroadcast");
        JSONArray cities = broadcast ? c.arr("BroadcastCity") : new JSONArray();
        if (broadcast && cities.length() == 0) throw new Fail("请选择广播的城市");
        int payType = c.i("pay_type", 0);
        if (payType == 2 || payType == 3) throw new Fail("在线支付暂不可用，请使用免费次数发布");
        if (payType != 4) throw new Fail("请选择支付方式");
        if (co.optInt("free_send_work") < 1) throw new Fail("免费发布次数不足");
        if (broadcast && co.optInt("free_send_broadcast") < cities.length()) throw new Fail("免费广播次数不足");
        put(co, "free_send_work", co.optInt("free_send_work") - 1);
        if (broadcast) put(co, "free_send_broadcast", co.optInt("free_send_broadcast") - cities.length());
        JSONArray benefits = c.arr("benefits");
        JSONObject w = o("source", "recruit", "user_id", u.optString("id"), "company_id", co.optString("id"), "company_type", "0",
                "title", title, "content", content, "salary_start", from, "salary_end", to, "salary_negotiable", negotiable,
                "pay", negotiable ? "" : String.valueOf(from), "work_type1", t1, "work_type2", t2, "work_type3", t3,
                "attribute", benefits, "exp_demand", c.i("exp_demand", 0), "province", c.s("province"), "city", c.s("city"),
                "area", c.s("area"), "street", c.s("street"), "address", c.s("address"), "lat", c.d("lat", 0), "lng", c.d("lng", 0),
                "phone", c.s("phone"), "pics", new JSONArray(), "use_broadcast", broadcast, "broadcast_city", cities,
                "browse_count", 0, "contact_count", 0, "set_top", false, "deleted", false, "need_attend", false,
                "create_dt", Store.now(), "update_dt", Store.now());
        c.db.insert("works", w);
        JSONArray shops = new JSONArray();
        shops.put(o("shoping_id", 8, "ids", new JSONArray().put(w.optInt("id"))));
        if (broadcast) shops.put(o("shoping_id", 10, "ids", cities));
        c.message = "发布成功";
        return o("shoping_list", shops, "pay_info", "");
    }

    private static Object addHiring(Call c) {
        JSONObject u = c.user();
        String uid = u.optString("id");
        JSONObject h = c.obj("hiring_info");
        JSONObject contract = c.obj("contract_info");
        String title = h.optString("title").trim();
        if (title.isEmpty()) throw new Fail("请填写招工标题");
        boolean personal = !"0".equals(h.optString("company_type"));
        String companyId = personal ? uid : h.optString("company_id");
        if (!personal) Companies.managed(c, companyId);
        int pay = Call.toInt(h.optString("pay", contract.optString("pay")), 0);
        if (pay <= 0) throw new Fail("请填写报酬");
        JSONArray types = Call.toArray(h.opt("work_type"));
        if (types.length() == 0 && !h.optString("work_type").isEmpty() && !h.optString("work_type").startsWith("[")) types.put(h.optString("work_type"));
        if (types.length() == 0) throw new Fail("请选择工种");
        List<String> chain = Dicts.workTypeChain(c.server.dict, types.optString(0));
        JSONArray pics = Call.toArray(h.opt("pics"));
        String ruleId = c.s("rule_id");
        boolean needAttend = c.i("need_attend", 0) == 1;
        JSONObject w = o("source", "hiring", "user_id", uid, "company_id", companyId, "company_type", personal ? "1" : "0",
                "title", title, "content", h.optString("intro"), "pay", String.valueOf(pay), "salary_start", pay, "salary_end", pay,
                "salary_negotiable", false, "date_type", contract.optInt("date_type", Call.toInt(h.optString("date"), 2)),
                "work_types", types, "work_type1", chainAt(chain, 0), "work_type2", chainAt(chain, 1), "work_type3", chainAt(chain, 2),
                "attribute", Call.toArray(h.opt("attribute")), "exp_demand", 0, "province", h.optString("work_province"),
                "city", h.optString("work_city"), "area", h.optString("work_area"), "street", "", "address", h.optString("work_position"),
                "lat", h.optDouble("work_lat", 0),
                "lng", h.optDouble("work_lng", 0), "phone", h.optString("manage_phone"), "pics", pics,
                "use_broadcast", false, "browse_count", 0, "contact_count", 0, "set_top", false, "deleted", false,
                "need_attend", needAttend, "rule_id", ruleId, "create_dt", Store.now(), "update_dt", Store.now());
        JSONObject agreement = o("work_position", contract.optString("work_position", h.optString("work_position")),
                "work_content", contract.optString("intro", h.optString("intro")), "date_type", contract.optInt("date_type", 2),
                "pay_type", contract.optInt("pay_type", 1), "pay_money", (double) Call.toInt(contract.optString("pay"), pay),
                "need_attend", needAttend ? 1 : 0, "attribute", Call.toArray(h.opt("attribute")), "pics", Call.toArray(contract.opt("pics")));
        put(w, "contract", agreement);
        c.db.insert("works", w);
        if (!ruleId.isEmpty() && !"0".equals(ruleId)) {
            JSONObject rule = c.db.get("attend_rules", ruleId);
            if (rule != null && same(rule.opt("user_id"), uid)) put(rule, "hiring_id", w.optString("id"));
        }
        c.message = "已为您发布招工信息";
        return w.optString("id");
    }

    private static int chainAt(List<String> chain, int i) {
        return i < chain.size() ? Call.toInt(chain.get(i), 0) : 0;
    }

    private static void delete(Call c, JSONObject w) {
        put(w, "deleted", true);
        put(w, "update_dt", Store.now());
    }

    // ---- look-ups ----

    /** The job with this id, unless deleted. */
    static JSONObject work(Call c, String id) {
        JSONObject w = c.db.get("works", id);
        return w == null || w.optBoolean("deleted") ? null : w;
    }

    static boolean listed(JSONObject w) {
        return !w.optBoolean("deleted");
    }

    /** The publisher, or a manager of the company it was posted for. */
    static boolean canManage(Call c, JSONObject w, String uid) {
        if (same(w.opt("user_id"), uid)) return true;
        return "0".equals(w.optString("company_type", "0")) && Companies.manager(c, w.optString("company_id"), uid) != null;
    }

    private static List<JSONObject> sorted(Call c, java.util.function.Predicate<JSONObject> p) {
        List<JSONObject> rows = c.db.find("works", w -> listed(w) && p.test(w));
        rows.sort(Comparator.comparing((JSONObject w) -> !w.optBoolean("set_top")).thenComparing(
                Comparator.comparing((JSONObject w) -> w.optString("create_dt")).reversed())
                .thenComparing(Comparator.comparingLong((JSONObject w) -> w.optLong("id")).reversed()));
        return rows;
    }

    static JSONArray typeIds(JSONObject w) {
        JSONArray t = Call.toArray(w.opt("work_types"));
        if (t.length() > 0) return t;
        String id = Members.mostSpecific(w);
        JSONArray out = new JSONArray();
        if (!id.isEmpty()) out.put(id);
        return out;
    }

    static boolean typeMatches(Call c, JSONObject w, String filter) {
        if (filter == null || filter.isEmpty() || filter.equals("0") || filter.startsWith("-")) return true;
        JSONArray ids = typeIds(w);
        for (int i = 0; i < ids.length(); i++) if (Dicts.underType(c.server.dict, ids.optString(i), filter)) return true;
        return false;
    }

    private static boolean salaryIn(JSONObject w, int from, int to) {
        if (from <= 0 && to <= 0) return true;
        if (w.optBoolean("salary_negotiable")) return true;
        int lo = w.optInt("salary_start"), hi = Math.max(lo, w.optInt("salary_end"));
        return (to <= 0 || lo <= to) && hi >= from;
    }

    static JSONArray attributes(JSONObject w) {
        JSONArray a = Call.toArray(w.opt("attribute"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) out.put(a.optString(i));
        return out;
    }

    static String payText(JSONObject w) {
        if (w.optBoolean("salary_negotiable")) return "面议";
        if (!w.optString("pay").isEmpty()) return w.optString("pay");
        return String.valueOf(w.optInt("salary_start"));
    }

    static String companyName(Call c, JSONObject w) {
        if ("1".equals(w.optString("company_type"))) {
            JSONObject u = c.db.get("users", w.optString("user_id"));
            return u == null ? "" : u.optString("real_name");
        }
        JSONObject co = c.db.get("companies", w.optString("company_id"));
        return co == null ? "" : co.optString("company_name");
    }

    static String companyAvatar(Call c, JSONObject w) {
        if ("1".equals(w.optString("company_type"))) {
            JSONObject u = c.db.get("users", w.optString("user_id"));
            return u == null ? "" : u.optString("avatar");
        }
        JSONObject co = c.db.get("companies", w.optString("company_id"));
        return co == null ? "" : co.optString("avatar");
    }

    private static String companyCredit(Call c, JSONObject w) {
        JSONObject co = c.db.get("companies", w.optString("company_id"));
        return co == null ? "100" : co.optString("credit", "100");
    }

    private static int companyVip(Call c, JSONObject w) {
        JSONObject co = c.db.get("companies", w.optString("company_id"));
        return co == null ? 0 : Companies.vipLevel(co);
    }

    static String contactPhone(Call c, JSONObject w) {
        if (!w.optString("phone").isEmpty()) return w.optString("phone");
        JSONObject u = c.db.get("users", w.optString("user_id"));
        return u == null ? "" : u.optString("phone");
    }

    // ---- reply rows ----

    /** Row of the newer job lists. */
    static JSONObject newRow(Call c, JSONObject w) {
        return o("id", w.optInt("id"), "title", w.optString("title"), "area_id", w.optString("area"), "benefits", attributes(w).toString(),
                "company_name", companyName(c, w), "company_vip", companyVip(c, w), "contact_count", w.optInt("contact_count"),
                "salary_start", w.optInt("salary_start"), "salary_end", w.optInt("salary_end"),
                "salary_negotiable", w.optBoolean("salary_negotiable"), "work_type", Call.toInt(Members.mostSpecific(w), 0),
                "set_top", w.optBoolean("set_top"));
    }

    private static JSONArray rows(Call c, List<JSONObject> works, boolean newer) {
        JSONArray out = new JSONArray();
        for (JSONObject w : works) out.put(newer ? newRow(c, w) : oldRow(c, w));
        return out;
    }

    /** Row of the older job lists. */
    static JSONObject oldRow(Call c, JSONObject w) {
        return o("hiring_id", w.optString("id"), "title", w.optString("title"), "area", w.optString("area"), "add_time", w.optString("create_dt"),
                "company_name", companyName(c, w), "pay", payText(w), "work_type", typeIds(w), "attribute", attributes(w),
                "work_lat", w.optString("lat", "0"), "work_lng", w.optString("lng", "0"), "company_type", w.optString("company_type", "0"));
    }

    /** The job as the map and the company's job list read it (WorkInfo). */
    static JSONObject workInfo(Call c, JSONObject w) {
        return o("hiring_id", w.optString("id"), "title", w.optString("title"), "intro", w.optString("content"), "pay", payText(w),
                "work_lat", w.optDouble("lat", 0), "work_lng", w.optDouble("lng", 0), "work_experience", String.valueOf(w.optInt("exp_demand")),
                "credit", companyCredit(c, w), "company_name", companyName(c, w), "avatar", companyAvatar(c, w),
                "work_type", typeIds(w), "attribute", attributes(w), "area_id", w.optString("area"));
    }

    /** The job as nested in favourites. */
    static JSONObject hiringInfo(Call c, JSONObject w) {
        return o("hiring_id", w.optString("id"), "title", w.optString("title"), "pay", payText(w),
                "work_experience", String.valueOf(w.optInt("exp_demand")), "work_lat", w.optString("lat", "0"), "work_lng", w.optString("lng", "0"),
                "company_info", o("name", companyName(c, w), "avatar", companyAvatar(c, w), "credit", companyCredit(c, w)));
    }

    private static JSONObject hiringDetail(Call c, JSONObject w, JSONObject me) {
        String uid = me == null ? "" : me.optString("id");
        JSONObject apply = uid.isEmpty() ? null : Applies.latestApply(c, w.optString("id"), uid);
        boolean hasContract = w.optJSONObject("contract") != null;
        return o("hiring_id", w.optString("id"), "title", w.optString("title"), "intro", w.optString("content"), "area", w.optString("area"),
                "work_type", typeIds(w).toString(), "attribute", attributes(w).toString(), "add_time", w.optString("create_dt"),
                "company_id", w.optString("company_id"), "company_name", companyName(c, w), "company_face", companyAvatar(c, w),
                "pay", payText(w), "work_lat", w.optString("lat", "0"), "work_lng", w.optString("lng", "0"),
                "work_position", w.optString("address"), "manage_phone", contactPhone(c, w), "manager_id", w.optString("user_id"),
                "pics", Call.toArray(w.opt("pics")).toString(), "hiring_apply_id", hasContract ? w.optString("id") : "0",
                "apply_id", apply == null ? "" : apply.optString("id"),
                "state_foryou", apply == null ? "0" : apply.optString("status_code"));
    }

    /** The job with publisher, company and (when there is one) the viewer's application. */
    static JSONObject hiringFull(Call c, JSONObject w, String viewer) {
        JSONObject publisher = c.db.get("users", w.optString("user_id"));
        JSONObject co = c.db.get("companies", w.optString("company_id"));
        JSONArray pics = new JSONArray();
        JSONArray p = Call.toArray(w.opt("pics"));
        for (int i = 0; i < p.length(); i++) {
            JSONObject pic = p.optJSONObject(i);
            pics.put(o("file_path", pic != null ? pic.optString("file_path") : p.optString(i)));
        }
        String wid = w.optString("id");
        JSONObject row = o("hiring_id", wid, "title", w.optString("title"), "desc", w.optString("content"), "intro", w.optString("content"),
                "work_position", w.optString("address"), "pay", payText(w), "add_time", w.optString("create_dt"),
                "update_time", w.optString("update_dt"), "apply_count", String.valueOf(c.db.find("applies", a -> same(a.opt("hiring_id"), wid)).size()),
                "work_lat", w.optString("lat", "0"), "work_lng", w.optString("lng", "0"), "work_experience", String.valueOf(w.optInt("exp_demand")),
                "phone", contactPhone(c, w), "pic_list", pics,
                "member_info", publisher == null ? new JSONObject() : Members.memberInfo(c, publisher),
                "company_info", co != null ? Companies.summary(c, co) : publisher != null ? Companies.personAsCompany(c, publisher) : new JSONObject());
        JSONObject apply = viewer == null ? null : Applies.latestApply(c, wid, viewer);
        if (apply != null) {
            put(row, "apply_info", Applies.applyUser(c, apply));
            put(row, "apply_timeline", apply.optJSONArray("time_line"));
        }
        return row;
    }

    /** The rows of the dictionary list for the asked area; a page of them when "page" is sent. */
    private static JSONArray byArea(Call c, String key) {
        String area = c.s("area_id");
        JSONArray all = c.server.dict.optJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        if (all == null) return new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            String where = r.optString("area_id");
            if (where.isEmpty() || area.isEmpty() || Dicts.inArea(c.server.dict, area, where)) out.add(r);
        }
        return Call.list(c.page(out, 0));
    }

    /**
     * Browse or contact history of one job, for a manager of its company: one row per person, the
     * latest first; browse_count is the number of people (the screen shows "总共有N人浏览过" from the first row).
     */
    private static Object history(Call c, String table) {
        JSONObject co = Companies.managed(c, c.s("company_id"));
        JSONObject w = work(c, c.s("work_id"));
        if (w == null || !same(w.opt("company_id"), co.opt("id"))) throw new Fail("没有找到该工作");
        JSONObject g = Companies.grant(c, co);
        boolean see = g.optBoolean("browses".equals(table) ? "can_see_browse_history" : "can_see_contact_history");
        Map<String, JSONObject> last = new LinkedHashMap<>();
        List<JSONObject> list = c.db.find(table, r -> same(r.opt("work_id"), w.opt("id")));
        list.sort(Comparator.comparing((JSONObject r) -> r.optString("create_dt")).reversed()
                .thenComparing(Comparator.comparingLong((JSONObject r) -> r.optLong("id")).reversed()));
        for (JSONObject r : list) last.putIfAbsent(r.optString("user_id"), r);
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : last.entrySet()) {
            JSONObject u = c.db.get("users", e.getKey());
            if (u == null) continue;
            rows.add(o("user_id", u.optString("id"), "name", u.optString("real_name"), "gender", String.valueOf(u.optInt("sex", 0)),
                    "phone", see ? u.optString("phone") : Members.mask(u.optString("phone")), "avatra", u.optString("avatar"),
                    "date_time", e.getValue().optString("create_dt"), "can_check_count", String.valueOf(g.optInt("free_phone_count")),
                    "isHide", !see, "browse_count", String.valueOf(last.size())));
        }
        return Call.list(c.page(rows, 0));
    }

    /** The worker's skill (most specific work type id) that suits the job, or "" when none does. */
    private static String matchingSkill(Call c, JSONObject w, JSONObject u) {
        String type = jobType(w);
        String uid = u.optString("id");
        for (JSONObject t : c.db.find("person_work_types", r -> same(r.opt("user_id"), uid))) {
            String skill = Members.mostSpecific(t);
            if (Dicts.underType(c.server.dict, skill, type) || Dicts.underType(c.server.dict, type, skill)) return skill;
        }
        return "";
    }

    private static String jobType(JSONObject w) {
        JSONArray ids = typeIds(w);
        return ids.length() > 0 ? ids.optString(0) : Members.mostSpecific(w);
    }

    private static List<JSONObject> suitableWorkers(Call c, JSONObject w) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : c.db.all("users")) {
            if (canManage(c, w, u.optString("id"))) continue;
            if (!matchingSkill(c, w, u).isEmpty()) out.add(u);
        }
        return out;
    }
}
