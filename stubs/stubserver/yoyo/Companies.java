// Stand-in for the app's main server ("YoYo" API): companies — creating, editing and verifying them,
// their administrators, entitlements (VIP, free counts) and prices, invoices, and contact phones.
// Online payment is not available: every pay request is refused, so nothing is ever paid.
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.yoyo.Call.Fail;
import static stubserver.yoyo.Call.o;
import static stubserver.yoyo.Call.put;
import static stubserver.yoyo.Call.same;

final class Companies {

    private Companies() {
    }

    static final int LEVEL_OWNER = 0;
    static final int LEVEL_ADMIN = 1;

    /** Commodity types the app buys with: 8 post a job, 9 pin a job, 10 broadcast per city, 11 worker phone. */
    static final String[][] GRANT_OF_TYPE = {{"8", "free_send_work"}, {"9", "free_set_top"}, {"10", "free_send_broadcast"}, {"11", "free_phone_count"}};

    static void register(Map<String, Call.Api> m) {
        m.put("CompanyRegister", c -> {
            JSONObject u = c.user();
            String name = c.need("name", "请输入单位名称");
            String licence = c.s("license_id", "licence_id");
            checkUnique(c, name, licence, null);
            JSONObject co = create(c, u, o("company_name", name, "account", c.s("account"), "licence_id", licence));
            c.message = "创建成功";
            return co.optString("id");
        });
        m.put("AddCompanyInfo", c -> {
            JSONObject u = c.user();
            String name = c.need("company_name", "请输入公司名称");
            String licence = c.s("license_id", "licence_id");
            checkUnique(c, name, licence, null);
            JSONObject co = create(c, u, o("company_name", name, "account", c.s("account"), "licence_id", licence,
                    "avatar", c.s("avatar"), "introduction", c.s("introduction"), "company_address", c.s("address"),
                    "province", c.s("province"), "city", c.s("city"), "area", c.s("area"), "street", c.s("street"),
                    "company_lat", c.d("company_lat", 0), "company_lng", c.d("company_lng", 0)));
            c.message = "创建成功";
            return co.optString("id");
        });
        m.put("CompanyInfoUpdate", c -> {
            JSONObject co = managed(c, c.s("company_id"));
            if (c.has("company_name")) checkUnique(c, c.s("company_name"), "", co);
            c.copy(co, "company_name", "tel", "licence_id", "trade_type", "introduction");
            if (c.has("address")) put(co, "company_address", c.s("address"));
            if (c.has("phone")) put(co, "contact_phone", c.s("phone"));
            c.message = "保存成功";
            return "";
        });
        m.put("EditCompanyInfo", c -> {
            JSONObject co = managed(c, c.s("company_id"));
            if (c.has("company_name")) checkUnique(c, c.s("company_name"), "", co);
            c.copy(co, "company_name", "company_address", "contact_phone", "contact_name", "introduction", "avatar",
                    "province", "city", "area", "street", "company_lat", "company_lng");
            c.message = "修改成功";
            return "";
        });
        m.put("UpLoadCompanyAvatar", c -> {
            JSONObject u = c.user();
            JSONObject co = managed(c, c.s("company_id"));
            String path = Members.storeUpload(c, u, "company_avatar").optString("path");
            put(co, "avatar", path);
            return path;
        });
        m.put("AuthCompanyInfo", c -> {
            JSONObject co = managed(c, c.s("company_id"));
            JSONArray licencePics = pics(c, "licence_pic"), idPics = pics(c, "corporation_idcard_pic");
            put(co, "licence_pic", licencePics);
            put(co, "corporation_idcard_pic", idPics);
            c.copy(co, "licence_id", "corporation_idcard", "corporation_phone", "corporation_name");
            boolean ok = c.s("corporation_name").length() >= 2 && Dicts.validIdCard(c.s("corporation_idcard"))
                    && c.s("corporation_phone").matches("\\d{11}") && c.s("licence_id").length() >= 8
                    && licencePics.length() > 0 && idPics.length() > 0 && Members.allStored(c, licencePics) && Members.allStored(c, idPics);
            put(co, "auth_state", ok ? 2 : 3);
            if (!ok) throw new Fail("认证信息有误，请核对法人信息、营业执照号和照片");
            c.message = "认证成功";
            return "";
        });
        m.put("GetComnanyInfo", c -> {
            c.user();
            JSONArray out = new JSONArray();
            if (c.has("company_id")) {
                JSONObject co = c.db.get("companies", c.s("company_id"));
                JSONObject person = co == null ? c.db.get("users", c.s("company_id")) : null;
                if (co == null && person == null) throw new Fail("没有找到该单位");
                out.put(co != null ? summary(c, co) : personAsCompany(c, person));
            } else {
                String licence = c.s("licence_id"), name = c.s("company_name");
                if (licence.isEmpty() && name.isEmpty()) throw new Fail("请输入单位名称或组织机构代码");
                for (JSONObject co : c.db.all("companies")) {
                    if (!licence.isEmpty() ? licence.equals(co.optString("licence_id")) : co.optString("company_name").contains(name)) {
                        out.put(summary(c, co));
                    }
                }
            }
            return out;
        });
        m.put("GetCompanyDetails", c -> {
            c.user();
            JSONObject co = c.db.get("companies", c.s("company_id"));
            if (co == null) throw new Fail("没有找到该公司");
            return details(c, co);
        });
        m.put("DisplayCompanyInfo", c -> {
            c.user();
            JSONObject co = c.db.get("companies", c.s("company_id"));
            if (co != null) {
                return o("company_id", co.optString("id"), "company_name", co.optString("company_name"), "company_avatar", co.optString("avatar"),
                        "company_intro", co.optString("introduction"), "company_position", co.optString("company_address"));
            }
            JSONObject u = c.db.get("users", c.s("company_id"));
            if (u == null) throw new Fail("没有找到该单位");
            return o("company_id", u.optString("id"), "company_name", u.optString("real_name"), "company_avatar", u.optString("avatar"),
                    "company_intro", u.optString("intro"), "company_position", u.optString("address"));
        });
        m.put("GetCompanyManagerPhone", c -> {
            c.user();
            JSONObject owner = owner(c, c.s("company_id"));
            if (owner == null) throw new Fail("没有找到该单位的负责人");
            return o("phone", owner.optString("phone"));
        });
        m.put("AddCompanyManager", c -> {
            JSONObject u = c.user();
            String cid = c.s("company_id");
            JSONObject owner = owner(c, cid);
            if (owner == null) throw new Fail("没有找到该单位");
            JSONObject code = c.db.get("codes", c.s("codeid"));
            if (code == null || !owner.optString("phone").equals(code.optString("phone"))) throw new Fail("验证码错误");
            Members.checkCode(c, true);
            if (manager(c, cid, u.optString("id")) != null) throw new Fail("您已是该单位的管理员");
            c.db.insert("managers", o("company_id", cid, "user_id", u.optString("id"), "level", Call.toInt(c.s("manager_role"), 2), "create_dt", Store.now()));
            c.message = "已关联单位!";
            return "";
        });
        m.put("AddBuildCompanyManager", c -> {
            JSONObject u = c.user();
            String cid = c.s("company_id");
            JSONObject me = manager(c, cid, u.optString("id"));
            if (me == null || me.optInt("level") > LEVEL_ADMIN) throw new Fail("您没有权限添加管理员");
            JSONObject other = c.db.get("users", c.s("user_id"));
            if (other == null) throw new Fail("没有找到该用户");
            if (manager(c, cid, other.optString("id")) != null) throw new Fail("该用户已是管理员");
            c.db.insert("managers", o("company_id", cid, "user_id", other.optString("id"), "level", Math.max(LEVEL_ADMIN, c.i("level", 2)), "create_dt", Store.now()));
            c.message = "添加成功";
            return "";
        });
        m.put("DelBuildCompanyManager", c -> {
            JSONObject u = c.user();
            JSONObject target = c.db.get("managers", c.s("manager_id"));
            if (target == null) throw new Fail("没有找到该管理员");
            JSONObject me = manager(c, target.optString("company_id"), u.optString("id"));
            if (me == null || me.optInt("level") > LEVEL_ADMIN) throw new Fail("您没有权限删除管理员");
            if (target.optInt("level") == LEVEL_OWNER) throw new Fail("不能删除单位负责人");
            c.db.remove("managers", r -> same(r.opt("id"), target.opt("id")));
            c.message = "删除成功";
            return "";
        });
        m.put("GetManagerList", c -> {
            c.user();
            String cid = c.s("company_id");
            JSONObject co = c.db.get("companies", cid);
            JSONArray out = new JSONArray();
            for (JSONObject r : c.db.find("managers", r -> same(r.opt("company_id"), cid))) {
                JSONObject u = c.db.get("users", r.optString("user_id"));
                if (u == null) continue;
                out.put(o("manager_id", r.optInt("id"), "company_id", cid, "company_name", co == null ? "" : co.optString("company_name"),
                        "user_id", u.optString("id"), "user_name", u.optString("real_name"), "user_phone", u.optString("phone"),
                        "user_avatar", u.optString("avatar"), "manager_level", r.optInt("level"), "gender", u.optInt("sex", 0)));
            }
            return out;
        });
        m.put("GetMemberCompanys", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            for (JSONObject co : companiesOf(c, uid)) {
                out.put(o("company_id", co.optString("id"), "company_name", co.optString("company_name"),
                        "phone", co.optString("contact_phone"), "avatar", co.optString("avatar")));
            }
            return out;
        });
        m.put("GetUserManageCompanyList", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            for (JSONObject co : companiesOf(c, uid)) {
                JSONObject r = manager(c, co.optString("id"), uid);
                out.put(o("company_id", co.optString("id"), "company_name", co.optString("company_name"), "avatar", co.optString("avatar"),
                        "auth_state", co.optInt("auth_state"), "manager_level", r == null ? 2 : r.optInt("level"), "vip_level", vipLevel(co)));
            }
            return out;
        });
        m.put("GetCompanyVipPermisssion", c -> {
            c.user();
            JSONObject co = c.db.get("companies", c.s("company_id"));
            if (co == null) throw new Fail("没有找到该公司");
            JSONObject info = o("company_name", co.optString("company_name"), "company_vip_last_dt", co.optString("vip_last_dt"),
                    "company_contact_phone", co.optString("contact_phone"), "company_corporation_phone", co.optString("corporation_phone"),
                    "company_corporation_name", co.optString("corporation_name"), "company_licence_id", co.optString("licence_id"),
                    "company_address", co.optString("company_address"), "auth_state", co.optInt("auth_state"),
                    "company_avatar", co.optString("avatar"), "company_vip", vipLevel(co));
            JSONArray list = new JSONArray();
            JSONObject g = grant(c, co);
            if (vipLevel(co) > 0) {
                list.put(entitlement("VIP会员", 1, co.optString("vip_buy_dt"), co.optString("vip_last_dt"), vipLevel(co), g));
            } else if (g.optInt("free_send_work") + g.optInt("free_set_top") + g.optInt("free_send_broadcast") + g.optInt("free_phone_count") > 0) {
                list.put(entitlement("新企业赠送", 2, co.optString("create_dt"), "", 0, g));
            }
            return o("company_info", info, "promisssion_list", list);
        });
        m.put("GetVipPriceInfo", c -> {
            c.user();
            return prices(c, "vip_prices");
        });
        m.put("GetCommodityPriceInfo", c -> {
            c.user();
            return prices(c, "commodity_prices");
        });
        m.put("GetCommodityPayInfo", c -> {
            c.user();
            JSONObject co = c.db.get("companies", c.s("company_id"));
            if (co == null) throw new Fail("没有找到该公司");
            return payInfo(c, co, c.arr("commoditys"));
        });
        m.put("GetShopingListPayInfo", c -> {
            c.user();
            managed(c, c.s("company_id"));
            throw new Fail("在线支付暂不可用");
        });
        m.put("GetCompanyInvoiceList", c -> {
            c.user();
            String cid = c.s("company_id");
            JSONArray out = new JSONArray();
            JSONObject co = c.db.get("companies", cid);
            for (JSONObject r : c.db.find("orders", r -> same(r.opt("company_id"), cid) && r.optBoolean("paid") && !r.optBoolean("invoiced"))) {
                out.put(o("id", r.optInt("id"), "company_name", co == null ? "" : co.optString("company_name"), "date", r.optString("pay_dt"),
                        "order_no", r.optString("order_no"), "pay", r.optString("money"), "title", r.optString("title"), "type", r.optInt("type")));
            }
            return out;
        });
        m.put("RequestCompanyInvoice", c -> {
            c.user();
            JSONObject co = managed(c, c.s("company_id"));
            JSONArray ids = c.arr("ids");
            if (ids.length() == 0) throw new Fail("请选择需要开票的订单");
            List<JSONObject> orders = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject r = c.db.get("orders", ids.optString(i));
                if (r == null || !same(r.opt("company_id"), co.opt("id")) || !r.optBoolean("paid") || r.optBoolean("invoiced")) {
                    throw new Fail("订单不存在或不能开票");
                }
                orders.add(r);
            }
            if (c.s("title").isEmpty()) throw new Fail("请填写发票抬头");
            JSONObject inv = o("company_id", co.optString("id"), "ids", ids, "title", c.s("title"), "type", c.i("type", 1), "email", c.s("emali", "email"),
                    "tax_no", c.s("tax_no"), "bank_name", c.s("bank_name"), "bank_no", c.s("bank_no"), "address", c.s("address"),
                    "phone", c.s("phone"), "remark", c.s("remark"), "create_dt", Store.now());
            c.db.insert("invoices", inv);
            for (JSONObject r : orders) put(r, "invoiced", true);
            c.message = "申请成功，请耐心等待。";
            return "";
        });
        m.put("GetContactPhone", c -> {
            JSONObject u = c.user();
            String id = c.s("id");
            if (c.i("type", 3) == 1) {
                JSONObject co = managed(c, c.s("company_id"));
                JSONObject worker = c.db.get("users", id);
                if (worker == null) throw new Fail("没有找到该工人");
                boolean before = c.db.first("contacts", r -> same(r.opt("company_id"), co.opt("id")) && same(r.opt("target_user_id"), id)) != null;
                JSONObject g = grant(c, co);
                if (!before && !g.optBoolean("unlimited_phone")) {
                    if (co.optInt("free_phone_count") <= 0) throw new Fail("联系次数不足，请开通VIP");
                    put(co, "free_phone_count", co.optInt("free_phone_count") - 1);
                }
                c.db.insert("contacts", o("company_id", co.optString("id"), "user_id", u.optString("id"), "target_user_id", id, "type", 1, "create_dt", Store.now()));
                return worker.optString("phone");
            }
            JSONObject w = Works.work(c, id);
            if (w == null) throw new Fail("没有找到该工作");
            c.db.insert("contacts", o("company_id", w.optString("company_id"), "user_id", u.optString("id"), "work_id", w.optString("id"), "type", 3, "create_dt", Store.now()));
            put(w, "contact_count", w.optInt("contact_count") + 1);
            return Works.contactPhone(c, w);
        });
        m.put("buyWorkSetTop", c -> {
            c.user();
            JSONObject co = managed(c, c.s("company_id"));
            JSONObject w = Works.work(c, c.s("work_id"));
            if (w == null || !same(w.opt("company_id"), co.opt("id"))) throw new Fail("没有找到该工作");
            if (w.optBoolean("set_top")) throw new Fail("该工作已置顶");
            if (c.i("pay_type", 0) != 4) throw new Fail("在线支付暂不可用");
            if (co.optInt("free_set_top") <= 0) throw new Fail("置顶次数不足");
            put(co, "free_set_top", co.optInt("free_set_top") - 1);
            put(w, "set_top", true);
            put(w, "set_top_dt", Store.now());
            c.message = "置顶成功";
            return o("pay_info", "");
        });
    }

    // ---- helpers ----

    private static JSONObject create(Call c, JSONObject owner, JSONObject fields) {
        JSONObject co = o("user_id", owner.optString("id"), "avatar", "", "introduction", "", "tel", "", "trade_type", "",
                "company_address", "", "province", "0", "city", "0", "area", "0", "street", "0", "company_lat", 0, "company_lng", 0,
                "licence_pic", new JSONArray(), "corporation_name", "", "corporation_idcard", "", "corporation_idcard_pic", new JSONArray(),
                "corporation_phone", "", "auth_state", 0, "status", 1, "company_type", 0, "contact_phone", owner.optString("phone"),
                "contact_name", owner.optString("real_name"), "vip_level", 0, "vip_last_dt", "", "reg_from", 1, "credit", 100,
                "create_dt", Store.now());
        for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            put(co, key, fields.opt(key));
        }
        JSONObject start = c.server.dict.optJSONObject("new_company_grant");
        if (start != null) {
            for (java.util.Iterator<String> k = start.keys(); k.hasNext(); ) {
                String key = k.next();
                put(co, key, start.opt(key));
            }
        }
        c.db.insert("companies", co);
        c.db.insert("managers", o("company_id", co.optString("id"), "user_id", owner.optString("id"), "level", LEVEL_OWNER, "create_dt", Store.now()));
        return co;
    }

    private static void checkUnique(Call c, String name, String licence, JSONObject self) {
        for (JSONObject co : c.db.all("companies")) {
            if (co == self) continue;
            if (name.equals(co.optString("company_name"))) throw new Fail("该单位名称已存在");
            if (!licence.isEmpty() && licence.equals(co.optString("licence_id"))) throw new Fail("该组织机构代码已注册");
        }
    }

    private static JSONArray pics(Call c, String key) {
        JSONArray a = c.arr(key);
        if (a.length() == 0 && c.has(key)) a.put(c.s(key));
        return a;
    }

    static JSONObject manager(Call c, String companyId, String userId) {
        return c.db.first("managers", r -> same(r.opt("company_id"), companyId) && same(r.opt("user_id"), userId));
    }

    /** The company, when the caller manages it; fails otherwise. */
    static JSONObject managed(Call c, String companyId) {
        JSONObject u = c.user();
        JSONObject co = c.db.get("companies", companyId);
        if (co == null) throw new Fail("没有找到该公司");
        if (manager(c, companyId, u.optString("id")) == null) throw new Fail("您不是该公司的管理员");
        return co;
    }

    static JSONObject owner(Call c, String companyId) {
        JSONObject r = c.db.first("managers", m -> same(m.opt("company_id"), companyId) && m.optInt("level") == LEVEL_OWNER);
        return r == null ? null : c.db.get("users", r.optString("user_id"));
    }

    static List<JSONObject> companiesOf(Call c, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : c.db.find("managers", m -> same(m.opt("user_id"), userId))) {
            JSONObject co = c.db.get("companies", r.optString("company_id"));
            if (co != null) out.add(co);
        }
        return out;
    }

    static int vipLevel(JSONObject co) {
        String last = co.optString("vip_last_dt");
        if (co.optInt("vip_level") <= 0 || last.isEmpty() || last.compareTo(Store.now()) < 0) return 0;
        return co.optInt("vip_level");
    }

    /** What the company may do now: VIP views and the remaining free counts. */
    static JSONObject grant(Call c, JSONObject co) {
        boolean vip = vipLevel(co) > 0;
        return o("can_see_worker", vip, "can_see_recomment", vip, "can_see_browse_history", vip, "can_see_contact_history", vip,
                "unlimited_phone", vip, "free_send_work", co.optInt("free_send_work"), "free_send_broadcast", co.optInt("free_send_broadcast"),
                "free_set_top", co.optInt("free_set_top"), "free_phone_minute", co.optInt("free_phone_minute"),
                "free_phone_count", co.optInt("free_phone_count"));
    }

    private static JSONObject entitlement(String name, int type, String buy, String end, int level, JSONObject g) {
        return o("promisssion_name", name, "type", type, "buy_dt", buy, "end_dt", end, "period_dt", end, "vip_level", level,
                "can_see_worker", g.optBoolean("can_see_worker"), "can_see_recomment", g.optBoolean("can_see_recomment"),
                "can_see_browse_history", g.optBoolean("can_see_browse_history"), "can_see_contact_history", g.optBoolean("can_see_contact_history"),
                "free_send_work", g.optInt("free_send_work"), "free_send_broadcast", g.optInt("free_send_broadcast"),
                "free_set_top", g.optInt("free_set_top"), "free_phone_minute", g.optInt("free_phone_minute"), "free_phone_count", g.optInt("free_phone_count"));
    }

    private static JSONArray prices(Call c, String key) {
        JSONArray a = c.server.dict.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** Price sheet for [{type, count}]: money per item, free counts left (vip_count), whether free counts cover it all. */
    static JSONObject payInfo(Call c, JSONObject co, JSONArray items) {
        JSONArray list = new JSONArray();
        double total = 0;
        boolean covered = items.length() > 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            if (it == null) continue;
            String type = it.optString("type");
            int count = Math.max(1, it.optInt("count", 1));
            JSONObject price = commodity(c, type);
            if (price == null) throw new Fail("未知的商品: " + type);
            double unit = price.optDouble("price", 0);
            String field = grantField(type);
            int free = field == null ? 0 : co.optInt(field);
            covered &= free >= count;
            double money = unit * count;
            total += money;
            list.put(o("shoping_id", Call.toInt(type, 0), "name", price.optString("name"), "price", Members.money(unit), "count", String.valueOf(count),
                    "discount", "1", "money", Members.money(money), "vip_count", String.valueOf(free)));
        }
        return o("total_money", Members.money(total), "shoping_list", list, "can_discount", covered);
    }

    static JSONObject commodity(Call c, String type) {
        JSONArray a = c.server.dict.optJSONArray("commodities");
        if (a == null) return null;
        for (int i = 0; i < a.length(); i++) if (type.equals(a.optJSONObject(i).optString("type"))) return a.optJSONObject(i);
        return null;
    }

    static String grantField(String type) {
        for (String[] g : GRANT_OF_TYPE) if (g[0].equals(type)) return g[1];
        return null;
    }

    static JSONObject summary(Call c, JSONObject co) {
        double[] rating = Applies.companyRating(c, co.optString("id"));
        return o("company_id", co.optString("id"), "avatar", co.optString("avatar"), "name", co.optString("company_name"),
                "company_name", co.optString("company_name"), "credit", co.optString("credit", "100"), "introduction", co.optString("introduction"),
                "tel", co.optString("tel"), "address", co.optString("company_address"), "licence_id", co.optString("licence_id"),
                "trade_type", co.optString("trade_type"), "rating", String.valueOf(rating[0]), "rating_count", String.valueOf((int) rating[1]),
                "auth_state", co.optInt("auth_state"));
    }

    /** A person who posts jobs in their own name, in the company summary's shape. */
    static JSONObject personAsCompany(Call c, JSONObject u) {
        double[] rating = Applies.rating(c, u.optString("id"));
        return o("company_id", u.optString("id"), "avatar", u.optString("avatar"), "name", u.optString("real_name"),
                "company_name", u.optString("real_name"), "credit", u.optString("credit", "100"), "introduction", u.optString("intro"),
                "tel", u.optString("phone"), "address", u.optString("address"), "licence_id", "", "trade_type", "",
                "rating", String.valueOf(rating[0]), "rating_count", String.valueOf((int) rating[1]), "auth_state", u.optInt("auth_state"));
    }

    static JSONObject details(Call c, JSONObject co) {
        double[] rating = Applies.companyRating(c, co.optString("id"));
        return o("id", co.optInt("id"), "company_id", co.optString("id"), "company_name", co.optString("company_name"),
                "reg_from", co.optInt("reg_from", 1), "licence_id", co.optString("licence_id"), "account", co.optString("account"),
                "avatar", co.optString("avatar"), "avatar_no", 0, "introduction", co.optString("introduction"), "rating", rating[0],
                "rating_count", (int) rating[1], "credit", co.optDouble("credit", 100), "status", co.optInt("status", 1),
                "company_type", co.optInt("company_type"), "company_address", co.optString("company_address"),
                "company_lat", co.optDouble("company_lat", 0), "company_lng", co.optDouble("company_lng", 0),
                "province", co.optString("province", "0"), "city", co.optString("city", "0"), "area", co.optString("area", "0"),
                "street", co.optString("street", "0"), "licence_pic", Call.toArray(co.opt("licence_pic")).toString(),
                "corporation_name", co.optString("corporation_name"), "corporation_idcard", co.optString("corporation_idcard"),
                "corporation_idcard_pic", Call.toArray(co.opt("corporation_idcard_pic")).toString(),
                "corporation_phone", co.optString("corporation_phone"), "auth_state", co.optInt("auth_state"),
                "contact_phone", co.optString("contact_phone"), "vip_last_dt", co.optString("vip_last_dt"), "vip_level", vipLevel(co),
                "contact_name", co.optString("contact_name"));
    }
}
