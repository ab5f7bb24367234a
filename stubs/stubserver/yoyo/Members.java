// Stand-in for the app's main server ("YoYo" API): members — verification codes, registering, logging in,
// passwords, profile and resume, real-name check, skills and certificates, followed work types,
// favourites, subscriptions, wallet, uploads, people searches, and the dictionaries.
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.yoyo.Call.Fail;
import static stubserver.yoyo.Call.o;
import static stubserver.yoyo.Call.put;
import static stubserver.yoyo.Call.same;

final class Members {

    private Members() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    static final long CODE_LIFE_MILLIS = 10 * 60 * 1000L;
    static final int CODES_PER_PHONE_PER_DAY = 10;

    static void register(Map<String, Call.Api> m) {
        m.put("SendVerifyCode", Members::sendCode);
        m.put("SendWorkerPhoneSMS", c -> {
            if (byAccount(c, c.s("phone")) == null) throw new Fail("该手机号尚未注册");
            return sendCode(c);
        });
        m.put("CheckPhoneVerifyCode", c -> {
            checkCode(c, false);
            return "";
        });
        m.put("CheckVerifyCode", c -> {
            checkCode(c, false);
            return "";
        });
        m.put("CheckPhoneRegInfo", c -> {
            JSONObject u = byAccount(c, c.need("phone", "请输入手机号"));
            return o("user_reg", u == null ? "0" : "1", "reg_from", u == null ? 1 : u.optInt("reg_from", 1));
        });
        m.put("FastMemberRegister", Members::registerMember);
        m.put("MemberLogin", Members::login);
        m.put("MemberResetPassWord", c -> {
            JSONObject u = byAccount(c, c.need("phone", "请输入手机号"));
            if (u == null) throw new Fail("该手机号尚未注册");
            String pwd = c.need("newpwd", "请输入新密码");
            checkCode(c, true);
            put(u, "pwd", pwd);
            c.db.remove("tokens", t -> same(t.opt("user_id"), u.opt("id")));
            c.message = "密码已重置";
            return "";
        });
        m.put("MemberChangePassWord", c -> {
            JSONObject u = c.user();
            if (!u.optString("pwd").equals(c.s("oldpwd"))) throw new Fail("原密码错误");
            String pwd = c.need("newpwd", "请输入新密码");
            if (c.has("codeid") || c.has("code")) checkCode(c, true);
            put(u, "pwd", pwd);
            c.message = "密码修改成功";
            return "";
        });
        m.put("ChangeUserPhone", c -> {
            JSONObject u = c.user();
            String phone = c.need("phone", "请输入手机号");
            if (!phone.matches("\\d{11}")) throw new Fail("手机号格式错误");
            JSONObject other = byAccount(c, phone);
            if (other != null && other != u) throw new Fail("该手机号已被注册");
            put(u, "phone", phone);
            put(u, "account", phone);
            c.message = "手机号修改成功";
            return "";
        });
        m.put("CheckUserAuthState", c -> {
            JSONObject u = c.user();
            put(c.top, "AuthState", u.optString("auth_state", "0"));
            return o("auth_state", u.optInt("auth_state"));
        });
        m.put("GetMemberInfo", c -> {
            JSONObject me = c.user();
            JSONObject u = c.has("user_id") ? c.db.get("users", c.s("user_id")) : c.has("account") ? byAccount(c, c.s("account")) : me;
            if (u == null) throw new Fail("没有找到该用户");
            return memberInfo(c, u);
        });
        m.put("MemberInfoUpdate", c -> {
            JSONObject u = c.user();
            c.copy(u, "qq", "email", "intro", "will", "birthday", "real_name");
            if (c.has("sex")) put(u, "sex", c.s("sex"));
            if (c.has("work_age")) put(u, "work_exper", c.s("work_age"));
            if (c.in.has("work_type")) put(u, "work_type", String.valueOf(c.in.opt("work_type")));
            if (c.has("id_card")) {
                if (u.optInt("auth_state") == 2 && !c.s("id_card").equals(u.optString("id_card"))) throw new Fail("已实名认证，身份证号不能修改");
                put(u, "id_card", c.s("id_card"));
            }
            if (c.has("phone") && !c.s("phone").equals(u.optString("phone"))) throw new Fail("请通过更换手机号修改手机号");
            c.message = "保存成功";
            return "";
        });
        m.put("UploadAvatar", c -> {
            JSONObject u = c.user();
            String path = storeUpload(c, u, "avatar").optString("path");
            put(u, "avatar", path);
            return path;
        });
        m.put("UpLoadFile", c -> {
            JSONObject f = storeUpload(c, c.user(), c.s("filetype"));
            return o("upfile", f.optString("path"), "id", f.optString("id"));
        });
        m.put("MemberAddWorkHistory", c -> {
            String uid = c.uid();
            String content = c.need("content", "请填写工作经历");
            c.db.insert("work_histories", o("user_id", uid, "statdate", c.s("statdate"), "enddate", c.s("enddate"), "content", content));
            return "";
        });
        m.put("MemberDeleteWorkHistory", c -> {
            String uid = c.uid();
            String id = c.s("id");
            if (c.db.remove("work_histories", r -> same(r.opt("id"), id) && same(r.opt("user_id"), uid)) == 0) throw new Fail("没有找到该工作经历");
            return "";
        });
        m.put("GetPersonDetails", c -> {
            c.user();
            JSONObject u = c.has("user_id") ? c.db.get("users", c.s("user_id")) : byAccount(c, c.s("account"));
            if (u == null) throw new Fail("没有找到该用户");
            return personDetails(c, u);
        });
        m.put("EditUserInfo", c -> {
            JSONObject u = c.user();
            c.copy(u, "province", "city", "area", "street", "address", "intro", "nickname", "will");
            c.message = "修改成功";
            return "";
        });
        m.put("AuthPerson", c -> {
            JSONObject u = c.user();
            String name = c.s("real_name"), no = c.s("idcard_no");
            JSONArray pics = Call.toArray(c.in.opt("idcard_pic"));
            if (pics.length() == 0 && c.has("idcard_pic")) pics.put(c.s("idcard_pic"));
            put(u, "real_name", name);
            put(u, "idcard_no", no);
            put(u, "id_card", no);
            put(u, "idcard_pic", pics);
            boolean ok = name.length() >= 2 && Dicts.validIdCard(no) && pics.length() > 0 && allStored(c, pics);
            put(u, "auth_state", ok ? 2 : 3);
            if (!ok) throw new Fail("认证信息有误，请核对姓名、身份证号和证件照片");
            put(u, "sex", (no.charAt(16) - '0') % 2 == 1 ? "0" : "1"); // the 17th digit: odd 男 ("0"), even 女 ("1")
            c.message = "认证成功";
            return "";
        });
        m.put("GetPersonWorkType", c -> {
            c.user();
            String uid = c.s("user_id");
            JSONArray out = new JSONArray();
            for (JSONObject r : c.db.find("person_work_types", r -> same(r.opt("user_id"), uid))) {
                out.put(o("id", r.optInt("id"), "user_id", uid, "work_type1", r.optInt("work_type1"), "work_type2", r.optInt("work_type2"),
                        "work_type3", r.optInt("work_type3"), "age", r.optInt("age"), "create_dt", r.optString("create_dt"),
                        "work_type_name", Dicts.workTypeName(c.server.dict, mostSpecific(r))));
            }
            return out;
        });
        m.put("AddPersonWorkType", c -> {
            String uid = c.uid();
            int t1 = c.i("work_type1", 0), t2 = c.i("work_type2", 0), t3 = c.i("work_type3", 0);
            if (t1 == 0 && t2 == 0 && t3 == 0) throw new Fail("请选择工种");
            List<JSONObject> mine = c.db.find("person_work_types", r -> same(r.opt("user_id"), uid));
            if (mine.size() >= 5) throw new Fail("最多添加5个工种");
            for (JSONObject r : mine) {
                if (r.optInt("work_type1") == t1 && r.optInt("work_type2") == t2 && r.optInt("work_type3") == t3) throw new Fail("该工种已添加");
            }
            c.db.insert("person_work_types", o("user_id", uid, "work_type1", t1, "work_type2", t2, "work_type3", t3,
                    "age", c.i("age", 0), "create_dt", Store.now()));
            return "";
        });
        m.put("DeletePersonWorkType", c -> {
            String uid = c.uid();
            String id = c.s("id");
            if (c.db.remove("person_work_types", r -> same(r.opt("id"), id) && same(r.opt("user_id"), uid)) == 0) throw new Fail("没有找到该工种");
            return "";
        });
        m.put("GetPersonCert", c -> {
            c.user();
            String uid = c.s("user_id");
            return Call.list(c.db.find("person_certs", r -> same(r.opt("user_id"), uid)));
        });
        m.put("AddPersonCert", c -> {
            String uid = c.uid();
            String title = c.need("cert_title", "请填写证书名称");
            JSONArray pics = Call.toArray(c.in.opt("cert_pics"));
            if (pics.length() == 0 && c.has("cert_pics")) pics.put(c.s("cert_pics"));
            if (pics.length() == 0) throw new Fail("请上传证书照片");
            if (c.db.find("person_certs", r -> same(r.opt("user_id"), uid)).size() >= 5) throw new Fail("最多添加5个证书");
            boolean stored = allStored(c, pics);
            c.db.insert("person_certs", o("user_id", uid, "cert_title", title, "cert_pic", pics.toString(), "upload_dt", Store.now(),
                    "auth_state", stored ? 2 : 3, "auth_user", "", "cert_dict_id", c.i("dict_id", 0)));
            return "";
        });
        m.put("DeletePersonCert", c -> {
            String uid = c.uid();
            String id = c.s("id");
            if (c.db.remove("person_certs", r -> same(r.opt("id"), id) && same(r.opt("user_id"), uid)) == 0) throw new Fail("没有找到该证书");
            return "";
        });
        m.put("AddUserFocus", c -> {
            c.user();
            String uuid = c.need("uuid", "缺少用户");
            int type = c.i("user_type", 1);
            JSONArray list = c.arr("focusList");
            List<JSONObject> mine = c.db.find("focus", r -> same(r.opt("uuid"), uuid) && r.optInt("user_type") == type);
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.optJSONObject(i);
                if (f == null) continue;
                int t1 = f.optInt("work_type1"), t2 = f.optInt("work_type2"), t3 = f.optInt("work_type3");
                boolean dup = false;
                for (JSONObject r : mine) dup |= r.optInt("work_type1") == t1 && r.optInt("work_type2") == t2 && r.optInt("work_type3") == t3;
                if (dup) continue;
                if (mine.size() >= 7) throw new Fail("最多关注7个工种");
                mine.add(c.db.insert("focus", o("user_id", uuid, "uuid", uuid, "user_type", type, "work_type1", t1, "work_type2", t2,
                        "work_type3", t3, "status", 1, "create_dt", Store.now())));
            }
            return "";
        });
        m.put("GetUserFocus", c -> {
            c.user();
            String uuid = c.s("uuid");
            int type = c.i("user_type", 1);
            JSONArray out = new JSONArray();
            for (JSONObject r : c.db.find("focus", r -> same(r.opt("uuid"), uuid) && r.optInt("user_type") == type)) {
                out.put(o("id", r.optInt("id"), "user_id", uuid, "user_type", type, "work_type1", r.optInt("work_type1"),
                        "work_type2", r.optInt("work_type2"), "work_type3", r.optInt("work_type3"), "status", r.optInt("status"),
                        "create_dt", r.optString("create_dt")));
            }
            return out;
        });
        m.put("DelUserFocus", c -> {
            c.user();
            String uuid = c.s("uuid"), id = c.s("id");
            if (c.db.remove("focus", r -> same(r.opt("id"), id) && same(r.opt("uuid"), uuid)) == 0) throw new Fail("没有找到该关注");
            return "";
        });
        m.put("FavoritesAdd", c -> {
            String uid = c.uid();
            String type = c.s("type"), id = c.need("id", "缺少收藏对象");
            if ("2".equals(type) ? c.db.get("users", id) == null : Works.work(c, id) == null) throw new Fail("收藏的对象不存在");
            JSONObject f = favorite(c, uid, type, id);
            if (f == null) f = c.db.insert("favorites", o("user_id", uid, "type", type, "object_id", id, "create_dt", Store.now()));
            c.message = "收藏成功";
            return f.optString("id");
        });
        m.put("FavoritesDelete", c -> {
            String uid = c.uid();
            String type = c.s("type"), id = c.s("id");
            int n = c.db.remove("favorites", r -> same(r.opt("user_id"), uid) && same(r.opt("type"), type)
                    && (same(r.opt("object_id"), id) || same(r.opt("id"), id)));
            if (n == 0) throw new Fail("没有找到该收藏");
            c.message = "已取消收藏";
            return "";
        });
        m.put("GetFavoritesList", c -> {
            String uid = c.uid();
            String type = c.s("type");
            JSONArray out = new JSONArray();
            for (JSONObject f : c.db.find("favorites", r -> same(r.opt("user_id"), uid) && same(r.opt("type"), type))) {
                JSONObject row = o("id", f.optString("id"), "object_id", f.optString("object_id"));
                if ("2".equals(type)) {
                    JSONObject u = c.db.get("users", f.optString("object_id"));
                    if (u == null) continue;
                    put(row, "member_info", o("user_id", u.optString("id"), "real_name", u.optString("real_name"), "sex", u.optString("sex", "0"),
                            "avatar", u.optString("avatar"), "credit", u.optString("credit", "100"), "intro", u.optString("intro"),
                            "address", u.optString("address"), "lat", u.optString("lat"), "lng", u.optString("lng")));
                } else {
                    JSONObject w = Works.work(c, f.optString("object_id"));
                    if (w == null) continue;
                    put(row, "hiring_info", Works.hiringInfo(c, w));
                }
                out.put(row);
            }
            return out;
        });
        m.put("SubscribeHiring", c -> subscribe(c, "hiring"));
        m.put("SubscribeWorker", c -> subscribe(c, "worker"));
        m.put("SubscribeRemove", c -> {
            String uid = c.uid();
            String kind = c.i("type", 0) == 0 ? "hiring" : "worker";
            c.db.remove("subscriptions", r -> same(r.opt("user_id"), uid) && kind.equals(r.optString("kind")));
            return subscription(c, uid, kind);
        });
        m.put("GetSubscribeHiringInfo", c -> subscription(c, c.uid(), "hiring"));
        m.put("GetSubscribeWorkerInfo", c -> subscription(c, c.uid(), "worker"));
        m.put("GetRecommendWorkerList", c -> {
            String me = c.uid();
            List<String> types = typeFilter(c.arr("work_type_list"));
            int sex = c.i("sex", -1);
            String city = c.s("work_city");
            double lat = c.d("work_lat", Double.NaN), lng = c.d("work_lng", Double.NaN);
            boolean nearby = c.i("subscribe_type", 1) != 0;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : c.db.all("users")) {
                if (same(u.opt("id"), me)) continue;
                if (sex >= 0 && u.optInt("sex", 0) != sex) continue;
                if (!hasAnyType(c, u, types)) continue;
                if (nearby) {
                    if (!Double.isNaN(lat) && !Double.isNaN(lng) && u.has("lat")
                            && Dicts.distance(lat, lng, u.optDouble("lat"), u.optDouble("lng")) > 50000) continue;
                } else if (!Dicts.inArea(c.server.dict, u.optString("city", u.optString("area")), city)) continue;
                rows.add(personRow(c, u));
            }
            return Call.list(c.page(rows, 1));
        });
        m.put("uploadLocation", c -> {
            JSONObject u = c.user();
            put(u, "lat", c.d("lat", 0));
            put(u, "lng", c.d("lng", 0));
            put(u, "user_province", c.s("user_province"));
            put(u, "user_city", c.s("user_city"));
            put(u, "user_area", c.s("user_area"));
            if (c.has("address")) put(u, "location_address", c.s("address"));
            put(u, "location_time", Store.now());
            return "";
        });
        m.put("UploadShareLog", c -> {
            JSONObject u = c.user();
            c.db.insert("share_logs", o("user_id", u.optString("id"), "share_way", c.s("share_way"), "share_type", c.s("share_type"), "create_dt", Store.now()));
            put(u, "share_count", u.optInt("share_count") + 1);
            return "";
        });
        m.put("TagReadedMessage", c -> {
            String uid = c.uid();
            JSONArray ids = c.arr("ids");
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                if (c.db.first("read_messages", r -> same(r.opt("user_id"), uid) && same(r.opt("message_id"), id)) == null) {
                    c.db.insert("read_messages", o("user_id", uid, "message_id", id, "read_dt", Store.now()));
                }
            }
            return "";
        });
        m.put("GetMineCardInfo", c -> {
            JSONObject u = c.user();
            JSONObject base = o("user_id", u.optString("id"), "real_name", u.optString("real_name"), "avatar", u.optString("avatar"),
                    "sex", u.optString("sex", "0"), "id_card_auth", u.optInt("auth_state") == 2 ? "1" : "0",
                    "login_count", String.valueOf(u.optInt("login_count")), "share_count", String.valueOf(u.optInt("share_count")),
                    "share_reg_count", String.valueOf(c.db.find("users", r -> same(r.opt("referrer_id"), u.opt("id"))).size()));
            JSONObject health = c.server.dict.optJSONObject("health_check");
            return o("base_info", base, "health_check", health == null ? new JSONObject() : health);
        });
        m.put("GetMemberWallet", c -> {
            JSONObject u = c.user();
            return o("user_id", u.optString("id"), "money", money(u.optDouble("money", 0)), "state", u.optString("wallet_state", "1"));
        });
        m.put("GetMemberWalletLog", c -> {
            String uid = c.uid();
            List<JSONObject> rows = c.db.find("wallet_logs", r -> same(r.opt("user_id"), uid));
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("log_dt")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject r : c.page(rows, 0)) {
                out.put(o("log_id", r.optString("id"), "trans_sn", r.optString("trans_sn"), "change_money", r.optString("change_money"),
                        "money", r.optString("money"), "change_type", r.optString("change_type"), "log_dt", r.optString("log_dt")));
            }
            return out;
        });
        m.put("GetMemberWalletTransList", c -> {
            String uid = c.uid();
            String month = c.s("start_month");
            List<JSONObject> rows = c.db.find("wallet_trans", r -> (same(r.opt("from_user_id"), uid) || same(r.opt("to_user_id"), uid))
                    && (month.isEmpty() || r.optString("end_dt").startsWith(month)));
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("end_dt")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject r : c.page(rows, 0)) {
                out.put(o("end_dt", r.optString("end_dt"), "trans_id", r.optString("id"), "trans_sn", r.optString("trans_sn"),
                        "money", r.optString("money"), "type", r.optString("type"), "title", r.optString("title")));
            }
            return out;
        });
        m.put("GetMemberWalletTransInfo", c -> {
            String uid = c.uid();
            JSONObject r = c.db.by("wallet_trans", "trans_sn", c.need("trans_sn", "缺少交易号"));
            if (r == null || !(same(r.opt("from_user_id"), uid) || same(r.opt("to_user_id"), uid))) throw new Fail("没有找到该交易");
            return o("trans_id", r.optString("id"), "trans_sn", r.optString("trans_sn"), "type", r.optString("type"),
                    "from_user_id", r.optString("from_user_id"), "to_user_id", r.optString("to_user_id"), "obj", r.optJSONObject("obj"));
        });
        m.put("GetAlipayLoginSign", c -> {
            c.user();
            throw new Fail("支付宝授权暂不可用，无法提现");
        });
        m.put("EncashWallet", c -> {
            JSONObject u = c.user();
            double want = c.d("money", 0);
            if (want <= 0) throw new Fail("请输入提现金额");
            if (want > u.optDouble("money", 0)) throw new Fail("余额不足");
            throw new Fail("提现通道暂不可用");
        });
        m.put("searchYoyoUser", c -> {
            c.user();
            JSONObject u = byAccount(c, c.need("phone", "请输入手机号"));
            // the add-manager screen offers an invitation on exactly this message
            if (u == null) throw new Fail("没有找到该用户。");
            return o("avatar", u.optString("avatar"), "gender", u.optInt("sex", 0), "name", u.optString("real_name"),
                    "phone", u.optString("phone"), "user_id", u.optString("id"));
        });
        m.put("SearchMemberList", c -> {
            String me = c.uid();
            String search = c.s("search"), area = c.s("areaid"), type = c.s("worktype"), gender = c.s("gender");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : c.db.all("users")) {
                if (same(u.opt("id"), me)) continue;
                if (!search.isEmpty() && !(u.optString("real_name").contains(search) || u.optString("intro").contains(search))) continue;
                if (!Dicts.inArea(c.server.dict, firstNonEmpty(u.optString("area"), u.optString("city")), area)) continue;
                if (!gender.isEmpty() && !gender.startsWith("-") && !gender.equals(u.optString("sex", "0"))) continue;
                if (!type.isEmpty() && !type.equals("0") && !type.startsWith("-") && !hasAnyType(c, u, single(type))) continue;
                rows.add(personRow(c, u));
            }
            return Call.list(c.page(rows, 0));
        });
        m.put("SearchNearbyPerson", c -> {
            String me = c.uid();
            double lat = c.d("lat", 0), lng = c.d("lng", 0);
            int radius = c.i("radius", 5000);
            String type = c.s("work_type");
            JSONArray out = new JSONArray();
            if (c.i("searchType", 1) == 2) {
                for (JSONObject p : c.db.all("projects")) {
                    if (Dicts.distance(lat, lng, p.optDouble("lat"), p.optDouble("lng")) > radius) continue;
                    String pid = p.optString("id");
                    int inwork = c.db.find("project_workers", r -> same(r.opt("project_id"), pid)).size();
                    out.put(o("project_id", pid, "project_name", p.optString("project_name"), "lat", p.optDouble("lat"), "lng", p.optDouble("lng"), "inwork", inwork));
                }
                return out;
            }
            for (JSONObject u : c.db.all("users")) {
                if (same(u.opt("id"), me)) continue;
                if (!u.has("lat") || Dicts.distance(lat, lng, u.optDouble("lat"), u.optDouble("lng")) > radius) continue;
                if (!type.isEmpty() && !type.equals("0") && !type.startsWith("-") && !hasAnyType(c, u, single(type))) continue;
                out.put(personRow(c, u));
            }
            return out;
        });
        m.put("GetWorkerListFromYoyo", c -> workerList(c, 1));
        m.put("GetWorkerListFromZHJS", c -> workerList(c, 0));
        m.put("GetHotArea", c -> {
            c.user();
            Map<String, Integer> count = new java.util.HashMap<>();
            for (JSONObject w : c.db.all("works")) {
                if (!Works.listed(w)) continue;
                String city = w.optString("city");
                if (!city.isEmpty()) count.merge(city, 1, Integer::sum);
            }
            List<Map.Entry<String, Integer>> top = new ArrayList<>(count.entrySet());
            top.sort((a, b) -> b.getValue() - a.getValue());
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> e : top.subList(0, Math.min(8, top.size()))) {
                out.put(o("area_id", e.getKey(), "area_name", Dicts.areaName(c.server.dict, e.getKey()), "hot_click", String.valueOf(e.getValue())));
            }
            return out;
        });
        m.put("GetAllDict", c -> {
            JSONObject d = c.server.dict;
            return o("area_dict", d.optJSONArray("area_dict"), "range_dict", d.optJSONArray("range_dict"),
                    "attribute_dict", d.optJSONArray("attribute_dict"), "workcontent_dict", d.optJSONArray("workcontent_dict"),
                    "worktype_dict", d.optJSONObject("worktype_dict"));
        });
        m.put("GetEvaluateDict", c -> dictList(c, "evaluate_dict"));
        m.put("GetDictRefused", c -> dictList(c, "refused_dict"));
        m.put("GetOneKeyRequestList", c -> {
            String uid = c.uid();
            return Call.list(c.page(c.db.find("onekey_requests", r -> same(r.opt("user_id"), uid)), 1));
        });
        m.put("GetProjectWorkersInfo", c -> {
            c.user();
            String pid = c.s("project_id"), type = c.s("work_type");
            return Call.list(c.db.find("project_workers", r -> same(r.opt("project_id"), pid) && projectTypeIn(c, r, type)));
        });
        m.put("GetTeamCounts", c -> {
            c.user();
            String pid = c.s("project_id"), type = c.s("work_type");
            return Call.list(c.db.find("project_workers", r -> same(r.opt("project_id"), pid) && projectTypeIn(c, r, type)));
        });
        m.put("GetProjectWorkTypeCount", c -> {
            c.user();
            String pid = c.s("project_id");
            Map<String, Integer> n = new java.util.TreeMap<>();
            for (JSONObject r : c.db.find("project_workers", r -> same(r.opt("project_id"), pid))) n.merge(r.optString("work_type"), 1, Integer::sum);
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> e : n.entrySet()) out.put(o("work_type", e.getKey(), "inwork", String.valueOf(e.getValue())));
            return out;
        });
    }

    /** Whether the project member's work type is the type or under it; "", "0" (the map's "all") and "-1" ask for every type. */
    private static boolean projectTypeIn(Call c, JSONObject member, String type) {
        if (type.isEmpty() || "0".equals(type) || type.startsWith("-")) return true;
        return same(member.opt("work_type"), type) || Dicts.workTypeChain(c.server.dict, member.optString("work_type")).contains(type);
    }

    // ---- verification codes ----

    private static Object sendCode(Call c) {
        String phone = c.need("phone", "请输入手机号");
        if (!phone.matches("\\d{11}")) throw new Fail("手机号格式错误");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long since = day.getTimeInMillis();
        int today = c.db.find("codes", r -> phone.equals(r.optString("phone")) && r.optLong("time") >= since).size();
        if (today >= CODES_PER_PHONE_PER_DAY) throw new Fail("160040 该手机号今天短信发送次数已达上限！");
        int length = Math.max(4, Math.min(8, c.i("codelength", 4)));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(RANDOM.nextInt(10));
        JSONObject r = c.db.insert("codes", o("phone", phone, "code", code.toString(), "time", System.currentTimeMillis(), "used", false));
        System.out.println("[YoYo stand-in] SMS to " + phone + ": verification code " + code);
        c.message = "验证码已发送";
        return r.optString("id");
    }

    /** Checks codeid/code (and phone when sent); consume marks the code used. */
    static void checkCode(Call c, boolean consume) {
        JSONObject r = c.db.get("codes", c.s("codeid"));
        if (r == null || r.optBoolean("used") || !r.optString("code").equals(c.s("code"))) throw new Fail("验证码错误");
        if (c.has("phone") && !c.s("phone").equals(r.optString("phone"))) throw new Fail("验证码与手机号不符");
        if (System.currentTimeMillis() - r.optLong("time") > CODE_LIFE_MILLIS) throw new Fail("验证码已过期，请重新获取");
        if (consume) put(r, "used", true);
    }

    // ---- accounts ----

    static JSONObject byAccount(Call c, String account) {
        if (account == null || account.isEmpty()) return null;
        for (JSONObject u : c.db.all("users")) {
            if (account.equals(u.optString("account")) || account.equals(u.optString("phone"))) return u;
        }
        return null;
    }

    private static Object registerMember(Call c) {
        String phone = c.need("phone", "请输入手机号");
        if (!phone.matches("\\d{11}")) throw new Fail("手机号格式错误");
        String pwd = c.need("pwd", "请设置密码");
        if (byAccount(c, phone) != null) throw new Fail("该手机号已注册");
        JSONObject referrer = null;
        // the registration page sends "0" when no referral code was typed
        if (c.has("recommend_code") && !"0".equals(c.s("recommend_code"))) {
            referrer = c.db.by("users", "recommend_code", c.s("recommend_code"));
            if (referrer == null) throw new Fail("推荐码不存在");
        }
        checkCode(c, true);
        JSONObject u = c.db.insert("users", o("account", phone, "phone", phone, "pwd", pwd, "deviceid", c.s("deviceid"),
                "real_name", "", "nickname", "", "avatar", "", "sex", "0", "birthday", "", "id_card", "", "idcard_no", "", "idcard_pic", new JSONArray(),
                "auth_state", 0, "reg_from", 1, "money", 0, "credit", 100, "create_dt", Store.now(),
                "referrer_id", referrer == null ? "" : referrer.optString("id")));
        put(u, "recommend_code", recommendCode(c, u));
        c.message = "注册成功";
        return "";
    }

    private static String recommendCode(Call c, JSONObject u) {
        String code;
        do {
            code = Long.toString(u.optLong("id") * 7919L + RANDOM.nextInt(7919), 36).toUpperCase();
        } while (c.db.by("users", "recommend_code", code) != null);
        return code;
    }

    private static Object login(Call c) {
        JSONObject u = byAccount(c, c.need("account", "请输入账号"));
        if (u == null || !u.optString("pwd").equals(c.s("pwd"))) throw new Fail("账号或密码错误");
        long expire = System.currentTimeMillis() / 1000 + Call.TOKEN_LIFE_SECONDS;
        String token = UUID.randomUUID().toString().replace("-", "");
        String device = c.s("deviceid");
        c.db.insert("tokens", o("token", token, "user_id", u.optString("id"), "expire", expire, "deviceid", device, "create_dt", Store.now()));
        if (!device.isEmpty()) put(u, "deviceid", device);
        put(u, "login_count", u.optInt("login_count") + 1);
        JSONObject userdata = o("avatar", u.optString("avatar"), "real_name", u.optString("real_name"), "sex", u.optString("sex", "0"),
                "id_card", u.optString("id_card"), "account", u.optString("account"), "birthday", u.optString("birthday"),
                "deviceid", u.optString("deviceid"), "phone", u.optString("phone"));
        c.message = "登录成功";
        return o("token", token, "expire", String.valueOf(expire), "userid", u.optString("id"),
                "recommend_code", u.optString("recommend_code"), "userdata", userdata).toString();
    }

    // ---- replies about people ----

    static JSONObject memberInfo(Call c, JSONObject u) {
        String uid = u.optString("id");
        JSONArray history = new JSONArray();
        for (JSONObject h : c.db.find("work_histories", r -> same(r.opt("user_id"), uid))) {
            history.put(o("id", h.optString("id"), "user_id", uid, "statdate", h.optString("statdate"), "enddate", h.optString("enddate"),
                    "content", h.optString("content")));
        }
        double[] rating = Applies.rating(c, uid);
        return o("user_id", uid, "avatar", u.optString("avatar"), "sex", u.optString("sex", "0"), "real_name", u.optString("real_name"),
                "phone", u.optString("phone"), "address", u.optString("address"), "birthday", u.optString("birthday"),
                "email", u.optString("email"), "id_card", u.optString("id_card"), "work_exper", u.optString("work_exper"),
                "will", u.optString("will"), "intro", u.optString("intro"), "qq", u.optString("qq"),
                "work_type", u.optString("work_type", "[]"), "work_history", history, "lat", u.optString("lat"), "lng", u.optString("lng"),
                "auth_state", u.optInt("auth_state"), "credit", u.optString("credit", "100"),
                "rating", String.valueOf(rating[0]), "rating_count", String.valueOf((int) rating[1]));
    }

    static JSONObject personDetails(Call c, JSONObject u) {
        double[] rating = Applies.rating(c, u.optString("id"));
        JSONArray pics = Call.toArray(u.opt("idcard_pic"));
        return o("id", u.optInt("id"), "user_id", u.optString("id"), "real_name", u.optString("real_name"), "nickname", u.optString("nickname"),
                "idcard_no", u.optString("idcard_no"), "province", region(u, "province"), "city", region(u, "city"),
                "area", region(u, "area"), "street", region(u, "street"), "address", u.optString("address"),
                "rating", rating[0], "rating_count", (int) rating[1], "credit", u.optInt("credit", 100), "money", u.optDouble("money", 0),
                "user_lat", u.optDouble("lat", 0), "user_lng", u.optDouble("lng", 0), "reg_from", u.optInt("reg_from", 1),
                "gender", u.optInt("sex", 0), "avatar", u.optString("avatar"), "phone", u.optString("phone"), "intro", u.optString("intro"),
                "will", u.optString("will"), "showposition", true, "active", true, "idcard_pic", pics.toString(),
                "auth_state", u.optInt("auth_state"), "recommend_code", u.optString("recommend_code"),
                "work_exper", Call.toInt(u.optString("work_exper"), 1));
    }

    /** A region level of the person's address; "0" when none was chosen (as the app's pickers count it). */
    private static String region(JSONObject u, String key) {
        String v = u.optString(key);
        return v.isEmpty() ? "0" : v;
    }

    /** A person row for the map/list/recommendation screens. */
    static JSONObject personRow(Call c, JSONObject u) {
        String uid = u.optString("id");
        List<JSONObject> types = c.db.find("person_work_types", r -> same(r.opt("user_id"), uid));
        JSONArray typeIds = new JSONArray();
        for (JSONObject t : types) typeIds.put(mostSpecific(t));
        JSONArray own = Call.toArray(u.optString("work_type", "[]"));
        for (int i = 0; i < own.length(); i++) typeIds.put(own.optString(i));
        String title = types.isEmpty() ? "" : Dicts.workTypeName(c.server.dict, mostSpecific(types.get(0)));
        int joined = c.db.find("applies", a -> same(a.opt("user_id"), uid) && Applies.finished(a.optInt("status_code"))).size();
        return o("user_id", uid, "real_name", u.optString("real_name"), "user_avatar", u.optString("avatar"),
                "user_area", firstNonEmpty(u.optString("area"), u.optString("city")), "user_lat", u.optString("lat", "0"),
                "user_lng", u.optString("lng", "0"), "user_sex", u.optString("sex", "0"), "job_title", title,
                "job_content", u.optString("intro"), "join_count", String.valueOf(joined), "work_type", typeIds.toString());
    }

    private static Object workerList(Call c, int regFrom) {
        c.user();
        JSONObject company = c.db.get("companies", c.s("company_id"));
        if (company == null) throw new Fail("没有找到该公司");
        JSONObject grant = Companies.grant(c, company);
        boolean seeAll = grant.optBoolean("can_see_worker");
        String type = c.s("work_type"), area = c.s("area_id");
        int gender = c.i("gender", -1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : c.db.all("users")) {
            if (u.optInt("reg_from", 1) != regFrom) continue;
            if (gender >= 0 && u.optInt("sex", 0) != gender) continue;
            if (!Dicts.inArea(c.server.dict, firstNonEmpty(u.optString("area"), u.optString("city")), area)) continue;
            String uid = u.optString("id");
            List<JSONObject> types = c.db.find("person_work_types", r -> same(r.opt("user_id"), uid));
            boolean match = type.isEmpty() || type.equals("0") || type.startsWith("-");
            for (JSONObject t : types) match |= Dicts.underType(c.server.dict, mostSpecific(t), type);
            if (!match) continue;
            rows.add(workerRow(c, u, grant));
        }
        if (!seeAll && c.i("page", 0) > 0) return new JSONArray();
        return Call.list(c.page(rows, 0));
    }

    /** A worker card (WorkerBasicInfo) as a company with these entitlements sees it. */
    static JSONObject workerRow(Call c, JSONObject u, JSONObject grant) {
        String uid = u.optString("id");
        boolean seeAll = grant.optBoolean("can_see_worker");
        JSONArray wt = new JSONArray();
        for (JSONObject t : c.db.find("person_work_types", r -> same(r.opt("user_id"), uid))) {
            wt.put(o("work_type", mostSpecific(t), "age", t.optString("age", "0")));
        }
        return o("zhjs_id", u.optInt("reg_from", 1) == 0 ? u.optInt("id") : 0, "name", u.optString("real_name"), "gender", u.optInt("sex", 0),
                "phone", seeAll ? u.optString("phone") : mask(u.optString("phone")), "avatra", u.optString("avatar"),
                "idcard_no", mask(u.optString("idcard_no")), "province", Call.toInt(u.optString("province"), 0),
                "city", Call.toInt(u.optString("city"), 0), "area", Call.toInt(u.optString("area"), 0), "work_type", wt.toString(),
                "auth_state", u.optInt("auth_state"), "reg_from", u.optInt("reg_from", 1), "can_check_count", grant.optInt("free_phone_count"),
                "isHide", !seeAll, "user_id", uid);
    }

    // ---- subscriptions ----

    private static Object subscribe(Call c, String kind) {
        String uid = c.uid();
        c.db.remove("subscriptions", r -> same(r.opt("user_id"), uid) && kind.equals(r.optString("kind")));
        JSONObject s = o("user_id", uid, "kind", kind, "work_type_list", c.arr("work_type_list"), "subscribe_type", c.i("subscribe_type", 1),
                "work_city", c.s("work_city"), "work_lng", c.d("work_lng", 0), "work_lat", c.d("work_lat", 0),
                "wages_range_id", c.i("wages_range_id", -1), "wages_from", c.i("wages_from", 0), "wages_to", c.i("wages_to", 0),
                "sex", c.i("sex", -1));
        c.db.insert("subscriptions", s);
        return subscription(c, uid, kind);
    }

    private static JSONObject subscription(Call c, String uid, String kind) {
        JSONObject s = c.db.first("subscriptions", r -> same(r.opt("user_id"), uid) && kind.equals(r.optString("kind")));
        if (s == null) {
            s = o("work_type_list", new JSONArray(), "subscribe_type", 1, "work_city", "", "work_lng", 0, "work_lat", 0,
                    "wages_range_id", -1, "wages_from", 0, "wages_to", 0, "sex", -1);
        }
        return o("work_type_list", s.optJSONArray("work_type_list"), "subscribe_type", s.optInt("subscribe_type", 1),
                "work_city", s.optString("work_city"), "city_id", s.optString("work_city"), "work_lng", s.optDouble("work_lng", 0),
                "lng", s.optDouble("work_lng", 0), "work_lat", s.optDouble("work_lat", 0), "lat", s.optDouble("work_lat", 0),
                "wages_range_id", s.optInt("wages_range_id", -1), "wages_from", s.optInt("wages_from"), "wages_to", s.optInt("wages_to"),
                "sex", s.optInt("sex", -1));
    }

    /** Work type ids of a work_type_list ([{work_type, work_type_level}] or plain ids). */
    static List<String> typeFilter(JSONArray list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.optJSONObject(i);
            String id = t != null ? t.optString("work_type") : list.optString(i);
            if (!id.isEmpty() && !id.equals("0")) out.add(id);
        }
        return out;
    }

    private static List<String> single(String id) {
        List<String> l = new ArrayList<>();
        l.add(id);
        return l;
    }

    /** Whether the person has a skill under any of the types (no types = yes). */
    static boolean hasAnyType(Call c, JSONObject u, List<String> types) {
        if (types.isEmpty()) return true;
        String uid = u.optString("id");
        List<String> mine = new ArrayList<>();
        for (JSONObject t : c.db.find("person_work_types", r -> same(r.opt("user_id"), uid))) mine.add(mostSpecific(t));
        JSONArray own = Call.toArray(u.optString("work_type", "[]"));
        for (int i = 0; i < own.length(); i++) mine.add(own.optString(i));
        for (String m : mine) for (String t : types) if (Dicts.underType(c.server.dict, m, t)) return true;
        return false;
    }

    static String mostSpecific(JSONObject r) {
        for (String k : new String[]{"work_type3", "work_type2", "work_type1"}) {
            int v = r.optInt(k);
            if (v != 0) return String.valueOf(v);
        }
        return "";
    }

    // ---- favourites, uploads, misc ----

    static JSONObject favorite(Call c, String uid, String type, String objectId) {
        return c.db.first("favorites", r -> same(r.opt("user_id"), uid) && same(r.opt("type"), type) && same(r.opt("object_id"), objectId));
    }

    /** Stores the request's uploaded file and returns its row (path, id). */
    static JSONObject storeUpload(Call c, JSONObject u, String kind) throws Exception {
        if (c.fileBytes == null || c.fileBytes.length == 0) throw new Fail("没有收到文件");
        JSONObject f = c.db.insert("files", o("user_id", u.optString("id"), "kind", kind, "name", c.fileName == null ? "" : c.fileName,
                "size", c.fileBytes.length, "create_dt", Store.now()));
        put(f, "path", c.server.saveFile(f.optLong("id"), c.fileName, c.fileBytes));
        return f;
    }

    /** Whether every path (or {file_path} / {pic} / {path}) in the array is a file this server stored; host prefixes are allowed. */
    static boolean allStored(Call c, JSONArray paths) {
        for (int i = 0; i < paths.length(); i++) {
            JSONObject o = paths.optJSONObject(i);
            String p = o == null ? paths.optString(i) : o.has("file_path") ? o.optString("file_path") : o.optString("pic", o.optString("path"));
            if (!isStored(c, p)) return false;
        }
        return true;
    }

    static boolean isStored(Call c, String path) {
        if (path == null || path.isEmpty()) return false;
        for (JSONObject f : c.db.all("files")) {
            String p = f.optString("path");
            if (path.equals(p) || path.endsWith(p)) return true;
        }
        return false;
    }

    private static JSONArray dictList(Call c, String key) {
        JSONArray a = c.server.dict.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    static String mask(String s) {
        if (s == null || s.length() < 7) return s == null ? "" : s;
        return s.substring(0, 3) + "****" + s.substring(s.length() - 4);
    }

    static String firstNonEmpty(String a, String b) {
        return a == null || a.isEmpty() ? (b == null ? "" : b) : a;
    }
}
