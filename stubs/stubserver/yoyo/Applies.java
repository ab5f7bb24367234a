// Stand-in for the app's main server ("YoYo" API): applications to jobs and their state codes — applying,
// inviting, hiring, working, settling the wage (clearing), paying (offline proof only), evaluating — plus
// the agreement, the lists and statistics built on applications.
//
// State codes (status_code). The newer screens (JobDetailActivity, ChangeClearingActivity) act on the
// codes >= 100 and the buttons this server sends (btn_details.btnList[].nextCode); codes they treat
// themselves: 131 opens the clearing page, 132/133 accept/refuse the clearing, 134 opens the pay dialog,
// > 134 shows the pay proof, 141-144 open the evaluation page, > 102 shows attendance.
//   101 worker applied            102 manager invited          103 hired, not started
//   104 working                   105 worker reported done     131 clearing sent to the worker
//   132 clearing accepted         133 clearing refused         135 paid, waiting for the worker
//   136 finished, not evaluated   137 manager evaluated        138 worker evaluated
//   139 both evaluated            201 application refused      202 application withdrawn
//   203 invitation refused        204 invitation withdrawn     205 worker quit   206 manager ended
// The older screens (WorkStateUtils, MyResumeActivity, ApplyInfoAdapter) use codes 1..46; they are mapped
// to and from the codes above (OLD_TO_NEW / toOld).
package stubserver.yoyo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.yoyo.Call.Fail;
import static stubserver.yoyo.Call.o;
import static stubserver.yoyo.Call.put;
import static stubserver.yoyo.Call.same;

final class Applies {

    private Applies() {
    }

    static final String WORKER = "user";
    static final String MANAGER = "manager";

    /** One button: title, colour, next code. */
    private static String[] b(String title, String color, int next) {
        return new String[]{title, color, String.valueOf(next)};
    }

    /** Per state: title, who acts (manager/user/all/none), manager's buttons, worker's buttons. */
    private static final Map<Integer, Object[]> STATES = new HashMap<>();

    static {
        s(101, "等待雇主确认申请", MANAGER, new String[][]{b("同意", "blue", 103), b("拒绝", "red", 201)}, new String[][]{b("取消申请", "red", 202)});
        s(102, "等待工人接受邀请", WORKER, new String[][]{b("取消邀请", "red", 204)}, new String[][]{b("接受邀请", "blue", 103), b("拒绝邀请", "red", 203)});
        s(103, "已录用，等待开工", WORKER, new String[][]{b("终止工作", "red", 206)}, new String[][]{b("开始工作", "blue", 104), b("放弃工作", "red", 205)});
        s(104, "工作中", WORKER, new String[][]{b("结算工资", "blue", 131), b("终止工作", "red", 206)}, new String[][]{b("申请完工", "blue", 105), b("放弃工作", "red", 205)});
        s(105, "工人已申请完工，等待结算", MANAGER, new String[][]{b("结算工资", "blue", 131)}, new String[][]{});
        s(131, "等待工人确认结算", WORKER, new String[][]{b("修改结算", "blue", 131)}, new String[][]{b("确认结算", "blue", 132), b("拒绝结算", "red", 133)});
        s(132, "结算已确认，等待付款", MANAGER, new String[][]{b("转工资", "blue", 134)}, new String[][]{});
        s(133, "工人拒绝了结算", MANAGER, new String[][]{b("重新结算", "blue", 131)}, new String[][]{});
        s(135, "已付款，等待工人确认收款", WORKER, new String[][]{}, new String[][]{b("确认收款", "blue", 136)});
        s(136, "工作已完成，等待评价", "all", new String[][]{b("评价", "blue", 141)}, new String[][]{b("评价", "blue", 141)});
        s(137, "雇主已评价", WORKER, new String[][]{b("查看评价", "blue", 144)}, new String[][]{b("评价", "blue", 142)});
        s(138, "工人已评价", MANAGER, new String[][]{b("评价", "blue", 143)}, new String[][]{b("查看评价", "blue", 144)});
        s(139, "双方已评价", "none", new String[][]{b("查看评价", "blue", 144)}, new String[][]{b("查看评价", "blue", 144)});
        s(201, "雇主拒绝了申请", "none", new String[][]{}, new String[][]{});
        s(202, "工人取消了申请", "none", new String[][]{}, new String[][]{});
        s(203, "工人拒绝了邀请", "none", new String[][]{}, new String[][]{});
        s(204, "雇主取消了邀请", "none", new String[][]{}, new String[][]{});
        s(205, "工人放弃了工作", "none", new String[][]{}, new String[][]{});
        s(206, "雇主终止了工作", "none", new String[][]{}, new String[][]{});
    }

    private static void s(int code, String title, String who, String[][] manager, String[][] worker) {
        STATES.put(code, new Object[]{title, who, manager, worker});
    }

    /** Codes the app opens a page for instead of posting them (see the top of this file). */
    private static boolean pageCode(int code) {
        return code == 131 || code == 134 || (code >= 141 && code <= 144);
    }

    /** Old screen codes to the codes above; 22/24/27/29 (end the work) depend on who ends it (see toNew). */
    private static final int[][] OLD_TO_NEW = {{1, 102}, {2, 204}, {3, 203}, {6, 101}, {7, 201}, {8, 202}, {21, 103}, {26, 104}, {31, 105}, {36, 136}};

    static int toOld(int code) {
        switch (code) {
            case 101: return 6;
            case 102: return 1;
            case 103: return 21;
            case 104: return 26;
            case 105: case 131: case 132: case 133: case 135: return 31;
            case 136: return 36;
            case 137: case 138: return 41;
            case 139: return 46;
            case 201: return 7;
            case 202: return 8;
            case 203: return 3;
            case 204: return 2;
            default: return code >= 200 ? 29 : code;
        }
    }

    private static int toNew(int code, String role) {
        if (code >= 100) return code;
        if (code == 22 || code == 24 || code == 27 || code == 29) return WORKER.equals(role) ? 205 : 206;
        for (int[] p : OLD_TO_NEW) if (p[0] == code) return p[1];
        throw new Fail("请在工作详情中处理该状态");
    }

    static boolean finished(int code) {
        return code >= 136 && code < 200;
    }

    static boolean active(int code) {
        return code < 136;
    }

    static String title(int code) {
        Object[] st = STATES.get(code);
        return st == null ? "" : (String) st[0];
    }

    static void register(Map<String, Call.Api> m) {
        m.put("ApplyStart", c -> start(c, c.s("hiring_id", "work_id"), Call.toInt(c.s("status_code", "statusCode"), 0), true));
        m.put("ApplyProcess", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            String role = role(c, a);
            change(c, a, role, toNew(Call.toInt(c.s("status_code"), 0), role), c.s("content"), true);
            return "";
        });
        m.put("disposeApply", c -> {
            String applyId = c.s("apply_id");
            int code = Call.toInt(c.s("status_code", "statusCode"), 0);
            if (applyId.isEmpty() || "0".equals(applyId)) return start(c, c.s("hiring_id", "work_id"), code, false);
            JSONObject a = apply(c, applyId);
            String role = role(c, a);
            change(c, a, role, toNew(code, role), c.s("content"), false);
            return "";
        });
        m.put("GetApplydetailInfo", c -> detail(c, apply(c, c.s("apply_id"))));
        m.put("GetAllowApplyActions", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            return buttons(a, role(c, a));
        });
        m.put("GetApplyInfo", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            role(c, a);
            JSONArray tl = a.optJSONArray("time_line");
            JSONArray out = new JSONArray();
            for (int i = tl.length() - 1; i >= 0; i--) {
                JSONObject t = tl.optJSONObject(i);
                out.put(o("status", String.valueOf(toOld(t.optInt("status_code"))), "status_code", t.optString("status_code"),
                        "trigger_user_id", t.optString("dispose_user"), "content", t.optString("content"), "create_date", t.optString("create_date")));
            }
            return o("apply_id", a.optString("id"), "status_code", a.optString("status_code"), "time_line", out);
        });
        m.put("GetJumpPage", c -> {
            String uid = c.uid();
            JSONObject a = c.db.get("applies", c.s("apply_id"));
            if (a != null && (same(a.opt("user_id"), uid) || manages(c, a, uid))) {
                return o("page", a.optInt("status_code") == 103 ? "地图界面" : "工作详情", "apply_id", a.optString("id"));
            }
            String hid = c.s("hiring_id");
            if (!hid.isEmpty()) {
                JSONObject mine = latestApply(c, hid, uid);
                if (mine != null) return o("page", "工作详情", "apply_id", mine.optString("id"));
                if (Works.work(c, hid) != null) return o("page", "进入工作浏览界面", "apply_id", "");
            }
            if (a == null && Works.work(c, c.s("apply_id")) != null) return o("page", "进入工作浏览界面", "apply_id", "");
            throw new Fail("没有找到相关的工作");
        });
        m.put("DisplayWorkUserPosition", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            String role = role(c, a);
            JSONObject w = c.db.get("works", a.optString("hiring_id"));
            JSONObject worker = c.db.get("users", a.optString("user_id"));
            JSONArray btns = new JSONArray();
            boolean page = false;
            for (String[] bt : buttonsOf(a.optInt("status_code"), role)) {
                int next = Call.toInt(bt[2], 0);
                if (pageCode(next) || next == 132) page = true;
                else btns.put(o("title", bt[0], "dispose_action", "disposeApply", "action_code", bt[2], "btn_color", bt[1]));
            }
            if (page) {
                btns = new JSONArray().put(o("title", "处理工作", "dispose_action", "disposeApply", "action_code", "", "btn_color", "blue"));
            }
            return o("hiring_title", w.optString("title"), "hiring_id", w.optInt("id"), "company_lat", w.optDouble("lat", 0),
                    "company_lng", w.optDouble("lng", 0), "user_lat", worker.optDouble("lat", 0), "user_lng", worker.optDouble("lng", 0),
                    "company_face", Works.companyAvatar(c, w), "company_id", w.optString("company_id"), "manage_phone", Works.contactPhone(c, w),
                    "company_name", Works.companyName(c, w), "user_face", worker.optString("avatar"), "user_id", worker.optString("id"),
                    "user_phone", worker.optString("phone"), "user_name", worker.optString("real_name"),
                    "state_dispose", o("state_title", title(a.optInt("status_code")), "btn_dispose", btns));
        });
        m.put("DisplayWorkAgreement", c -> {
            c.user();
            if (c.has("hiring_id") || c.b("is_hiring")) {
                JSONObject w = Works.work(c, c.s("hiring_id", "apply_id"));
                if (w == null || w.optJSONObject("contract") == null) throw new Fail("对不起，没有找到相应的协议!");
                return agreementReply(w.optString("id"), w.optJSONObject("contract"));
            }
            JSONObject a = apply(c, c.s("apply_id"));
            role(c, a);
            JSONObject ag = a.optJSONObject("agreement");
            if (ag == null) throw new Fail("对不起，没有找到相应的协议!");
            return agreementReply(a.optString("id"), ag);
        });
        m.put("ChangeWorkAgreement", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            if (!MANAGER.equals(role(c, a))) throw new Fail("只有雇主可以修改协议");
            if (a.optInt("status_code") >= 131) throw new Fail("工作已进入结算，不能修改协议");
            if (c.s("work_position").isEmpty() || c.s("work_content").isEmpty()) throw new Fail("请填写工作地点和工作内容");
            if (c.d("pay_money", 0) <= 0) throw new Fail("请填写报酬");
            JSONObject ag = o("work_position", c.s("work_position"), "work_content", c.s("work_content"), "date_type", c.i("date_type", 2),
                    "pay_type", c.i("pay_type", 1), "pay_money", c.d("pay_money", 0), "need_attend", c.i("need_attend", 0),
                    "attribute", c.arr("attribute"), "pics", c.arr("pics"));
            put(a, "agreement", ag);
            timeline(c, a, a.optInt("status_code"), "雇主修改了工作协议", c.uid());
            c.message = "协议已修改";
            return agreementReply(a.optString("id"), ag);
        });
        m.put("GetClearingInfo", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            String role = role(c, a);
            JSONObject w = c.db.get("works", a.optString("hiring_id"));
            JSONObject ag = agreement(a, w);
            JSONObject cl = a.optJSONObject("clearing");
            double original = originalPay(c, a, ag);
            return o("my_is_boss", MANAGER.equals(role), "agree_state", cl == null ? 0 : cl.optInt("agree_state"),
                    "work_position", ag.optString("work_position"), "work_content", ag.optString("work_content"),
                    "create_time", cl == null ? a.optString("create_dt") : cl.optString("create_time"),
                    "salary_totle", (int) Math.round(cl == null ? original : cl.optDouble("pay_totle")),
                    "salary_type", ag.optInt("date_type", 2), "salary_money", (int) Math.round(ag.optDouble("pay_money", 0)),
                    "pay_reason", cl == null ? "" : cl.optString("pay_reason"), "original_pay", Members.money(original));
        });
        m.put("SendClearingInfo", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            if (!MANAGER.equals(role(c, a))) throw new Fail("只有雇主可以发送结算");
            int st = a.optInt("status_code");
            if (st != 104 && st != 105 && st != 131 && st != 133) throw new Fail("当前状态不能结算");
            double total = c.d("pay_totle", 0);
            if (total < 1) throw new Fail("结算金额不能少于1元");
            JSONObject w = c.db.get("works", a.optString("hiring_id"));
            put(a, "clearing", o("pay_totle", total, "pay_reason", c.s("pay_reason"), "original_pay", originalPay(c, a, agreement(a, w)),
                    "create_time", Store.now(), "agree_state", 1));
            set(c, a, 131, "结算金额：" + Members.money(total) + "元" + (c.s("pay_reason").isEmpty() ? "" : "，" + c.s("pay_reason")), c.uid());
            c.message = "已发送给工人";
            return "";
        });
        m.put("GetPaySxf", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            if (!MANAGER.equals(role(c, a))) throw new Fail("只有雇主可以付款");
            JSONObject cl = a.optJSONObject("clearing");
            if (a.optInt("status_code") != 132 || cl == null) throw new Fail("结算尚未确认");
            double total = cl.optDouble("pay_totle");
            JSONObject fees = c.server.dict.optJSONObject("pay_fees");
            JSONObject out = o("total_money", total);
            for (String k : new String[]{"1", "2"}) {
                JSONObject f = fees == null ? null : fees.optJSONObject(k);
                double rate = f == null ? 0 : f.optDouble("rate", 0);
                put(out, k, o("sxf_descript", f == null ? "" : f.optString("sxf_descript"), "money", Math.round(total * rate * 100) / 100.0));
            }
            return out;
        });
        m.put("GetAliPayTradeInfo", c -> {
            payable(c);
            throw new Fail("在线支付暂不可用，请选择线下支付");
        });
        m.put("GetWechatPayTradeInfo", c -> {
            payable(c);
            throw new Fail("在线支付暂不可用，请选择线下支付");
        });
        m.put("GetChargeBillPics", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            role(c, a);
            JSONArray out = new JSONArray();
            for (JSONObject p : billPics(c, a)) out.put(o("id", p.optString("id"), "file_path", p.optString("file_path")));
            return out;
        });
        m.put("SubmitChargeBillPic", c -> {
            JSONObject a = payable(c);
            String path = c.need("file_path", "缺少凭证图片");
            if (!Members.isStored(c, path)) throw new Fail("凭证图片未上传");
            if (billPics(c, a).size() >= 6) throw new Fail("最多上传6张凭证");
            return c.db.insert("bill_pics", o("apply_id", a.optString("id"), "file_path", path, "create_dt", Store.now())).optString("id");
        });
        m.put("DeleteChargeBillPic", c -> {
            JSONObject p = c.db.get("bill_pics", c.s("id"));
            if (p == null) throw new Fail("没有找到该凭证");
            JSONObject a = apply(c, p.optString("apply_id"));
            if (!MANAGER.equals(role(c, a)) || a.optInt("status_code") != 132) throw new Fail("不能删除该凭证");
            c.db.remove("bill_pics", r -> same(r.opt("id"), p.opt("id")));
            return "";
        });
        m.put("ConfirmChargeOffline", c -> {
            JSONObject a = payable(c);
            List<JSONObject> pics = billPics(c, a);
            if (pics.isEmpty()) throw new Fail("请先上传付款凭证");
            JSONObject cl = a.optJSONObject("clearing");
            JSONObject w = c.db.get("works", a.optString("hiring_id"));
            JSONObject worker = c.db.get("users", a.optString("user_id"));
            String sn = "T" + System.currentTimeMillis() + a.optString("id");
            JSONArray paths = new JSONArray();
            for (JSONObject p : pics) paths.put(p.optString("file_path"));
            String now = Store.now();
            put(a, "pay", o("pay_type", 1, "pay_sn", sn, "pay_pics", paths, "pay_dt", now));
            c.db.insert("wallet_trans", o("trans_sn", sn, "type", "1", "title", "工资支付(线下)", "from_user_id", c.uid(),
                    "to_user_id", a.optString("user_id"), "money", Members.money(cl.optDouble("pay_totle")), "apply_id", a.optString("id"), "end_dt", now,
                    "obj", o("money", Members.money(cl.optDouble("pay_totle")), "work_name", w.optString("title"), "work_dt", a.optString("finish_dt", now),
                            "user_name", worker == null ? "" : worker.optString("real_name"), "start_dt", a.optString("hire_dt"), "end_dt", now,
                            "encash_type", "", "state", 1)));
            set(c, a, 135, "雇主已线下付款 " + Members.money(cl.optDouble("pay_totle")) + "元", c.uid());
            c.message = "已提交付款凭证";
            return "";
        });
        m.put("DisplayPayProve", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            role(c, a);
            JSONObject p = a.optJSONObject("pay");
            if (p == null) throw new Fail("尚未付款");
            return o("pay_type", p.optInt("pay_type"), "pay_sn", p.optString("pay_sn"), "pay_pics", p.optJSONArray("pay_pics"));
        });
        m.put("DisplayEvaluate", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            String role = role(c, a);
            JSONObject byUser = a.optJSONObject("eval_user"), byManager = a.optJSONObject("eval_manage");
            return o("my_is_boss", MANAGER.equals(role), "user_id", a.optString("user_id"), "manage_id", a.optString("manager_id"),
                    "user_evaluate_level", byUser == null ? 0 : byUser.optInt("level"), "user_evaluate_content", byUser == null ? "" : byUser.optString("content"),
                    "user_evaluate_id", byUser == null ? new JSONArray() : byUser.optJSONArray("ids"),
                    "manage_evaluate_level", byManager == null ? 0 : byManager.optInt("level"),
                    "manage_evaluate_content", byManager == null ? "" : byManager.optString("content"),
                    "manage_evaluate_id", byManager == null ? new JSONArray() : byManager.optJSONArray("ids"));
        });
        m.put("EvaluateApply", c -> {
            JSONObject a = apply(c, c.s("apply_id"));
            String role = role(c, a);
            int st = a.optInt("status_code");
            if (st < 136 || st > 138) throw new Fail("当前状态不能评价");
            String key = MANAGER.equals(role) ? "eval_manage" : "eval_user";
            if (a.optJSONObject(key) != null) throw new Fail("您已评价过");
            int level = c.i("rating_level", 0);
            if (level < 1 || level > 10) throw new Fail("请选择评价星级");
            JSONArray ids = new JSONArray();
            JSONArray raw = c.arr("rating_id");
            for (int i = 0; i < raw.length(); i++) ids.put(raw.optInt(i));
            put(a, key, o("level", level, "content", c.s("evaluate_content"), "ids", ids, "dt", Store.now()));
            int next = a.optJSONObject("eval_manage") != null && a.optJSONObject("eval_user") != null ? 139 : MANAGER.equals(role) ? 137 : 138;
            set(c, a, next, c.s("evaluate_content"), c.uid());
            c.message = "评价成功";
            return "";
        });
        m.put("GetHiringApplyList", c -> {
            String uid = c.uid();
            JSONObject w = c.db.get("works", c.s("hiring_id"));
            if (w == null || !Works.canManage(c, w, uid)) throw new Fail("没有找到该工作");
            int type = c.i("type", 1);
            JSONArray out = new JSONArray();
            for (JSONObject a : c.db.find("applies", r -> same(r.opt("hiring_id"), w.opt("id")))) {
                int st = a.optInt("status_code");
                boolean in = type == 1 ? st == 101 || st == 102 : type == 2 ? st >= 103 && st < 136 : finished(st);
                if (in) out.put(applyUser(c, a));
            }
            return out;
        });
        m.put("GetWorkerApplyList", c -> {
            String uid = c.uid();
            List<JSONObject> mine = c.db.find("applies", r -> same(r.opt("user_id"), uid));
            mine.sort(Comparator.comparing((JSONObject r) -> r.optString("update_dt")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject a : c.page(mine, 0)) {
                JSONObject w = c.db.get("works", a.optString("hiring_id"));
                out.put(o("apply_id", a.optString("id"), "hiring_id", a.optString("hiring_id"), "hiring_title", w.optString("title"),
                        "action_status_type", String.valueOf(category(a.optInt("status_code"))), "company_face", Works.companyAvatar(c, w),
                        "name", Works.companyName(c, w), "update_time", a.optString("update_dt")));
            }
            return o("datas", out);
        });
        m.put("GetFinishedApplyList", c -> {
            String uid = c.uid();
            boolean done = c.i("type", 0) == 1;
            JSONArray out = new JSONArray();
            for (JSONObject a : mine(c, uid)) {
                if (!finished(a.optInt("status_code"))) continue;
                boolean boss = !same(a.opt("user_id"), uid);
                boolean evaluated = a.optJSONObject(boss ? "eval_manage" : "eval_user") != null;
                if (evaluated != done) continue;
                JSONObject w = c.db.get("works", a.optString("hiring_id"));
                JSONObject worker = c.db.get("users", a.optString("user_id"));
                JSONObject co = c.db.get("companies", w.optString("company_id"));
                out.put(o("apply_id", a.optString("id"), "hiring_id", a.optString("hiring_id"), "hiring_title", w.optString("title"),
                        "finish_time", a.optString("finish_dt"), "member_info", worker == null ? new JSONObject() : Members.memberInfo(c, worker),
                        "company_info", co != null ? Companies.summary(c, co) : personAsCompany(c, w)));
            }
            return o("datas", out);
        });
        m.put("GetUnFinishWorks", c -> {
            String uid = c.uid();
            JSONArray out = new JSONArray();
            for (JSONObject a : mine(c, uid)) {
                int st = a.optInt("status_code");
                String role = same(a.opt("user_id"), uid) ? WORKER : MANAGER;
                if (st >= 139 || buttonsOf(st, role).length == 0) continue;
                JSONObject w = c.db.get("works", a.optString("hiring_id"));
                JSONObject other = WORKER.equals(role) ? null : c.db.get("users", a.optString("user_id"));
                out.put(o("apply_id", a.optString("id"), "title", w.optString("title"), "state", title(st),
                        "name", other == null ? Works.companyName(c, w) : other.optString("real_name"),
                        "show_avatar", other == null ? Works.companyAvatar(c, w) : other.optString("avatar")));
            }
            return out;
        });
        m.put("GetMemberHiringListInStatusType", c -> {
            String uid = c.uid();
            int type = c.i("type", 1);
            JSONArray out = new JSONArray();
            for (JSONObject a : mine(c, uid)) {
                int st = a.optInt("status_code");
                int group = st <= 103 ? 1 : st < 136 ? 2 : st < 200 ? 3 : 4;
                if (group != type) continue;
                JSONObject w = c.db.get("works", a.optString("hiring_id"));
                JSONObject worker = c.db.get("users", a.optString("user_id"));
                JSONObject cl = a.optJSONObject("clearing");
                out.put(o("apply_id", a.optInt("id"), "hiring_id", a.optInt("hiring_id"), "work_title", w.optString("title"),
                        "work_intro", w.optString("content"), "company_name", Works.companyName(c, w), "company_avatar", Works.companyAvatar(c, w),
                        "user_name", worker == null ? "" : worker.optString("real_name"), "user_avatar", worker == null ? "" : worker.optString("avatar"),
                        "work_monery", cl == null ? Works.payText(w) : Members.money(cl.optDouble("pay_totle")), "status_code", st,
                        "create_time", a.optString("create_dt")));
            }
            return out;
        });
        m.put("GetStatisticsApplyInfo", c -> {
            c.user();
            String uuid = c.s("uuid");
            boolean company = "2".equals(c.s("type"));
            int[] n = new int[4];
            int evaluated = 0;
            for (JSONObject a : c.db.all("applies")) {
                if (company ? !same(a.opt("company_id"), uuid) : !(same(a.opt("user_id"), uuid) || same(a.opt("manager_id"), uuid))) continue;
                int st = a.optInt("status_code");
                n[st <= 103 ? 0 : st < 136 ? 1 : st < 200 ? 2 : 3]++;
                if (a.optJSONObject("eval_user") != null || a.optJSONObject("eval_manage") != null) evaluated++;
            }
            double[] r = company ? companyRating(c, uuid) : rating(c, uuid);
            return o("score", (int) Math.round(r[0] * 20), "ready_count", n[0], "doing_count", n[1], "finish_count", n[2],
                    "cancel_count", n[3], "evaluate_count", evaluated);
        });
        m.put("getUUIDEvaluateList", c -> {
            c.user();
            String uuid = c.s("uuid");
            boolean company = c.i("type", 1) == 2;
            JSONArray out = new JSONArray();
            for (JSONObject a : c.db.all("applies")) {
                JSONObject w = c.db.get("works", a.optString("hiring_id"));
                JSONObject worker = c.db.get("users", a.optString("user_id"));
                JSONObject e = null;
                boolean byWorker = false;
                if (company ? same(a.opt("company_id"), uuid) : same(a.opt("manager_id"), uuid)) {
                    e = a.optJSONObject("eval_user");
                    byWorker = true;
                }
                if (e == null && !company && same(a.opt("user_id"), uuid)) e = a.optJSONObject("eval_manage");
                if (e == null) continue;
                out.put(o("hiring_id", a.optInt("hiring_id"), "apply_id", a.optInt("id"), "work_title", w.optString("title"),
                        "work_intro", w.optString("content"), "company_name", Works.companyName(c, w), "company_avatar", Works.companyAvatar(c, w),
                        "user_name", worker == null ? "" : worker.optString("real_name"), "user_avatar", worker == null ? "" : worker.optString("avatar"),
                        "finish_date", a.optString("finish_dt"), "evaluate_level", e.optInt("level"), "show_user", byWorker));
            }
            return out;
        });
        Attendance.register(m);
    }

    // ---- creating and moving applications ----

    private static Object start(Call c, String hiringId, int code, boolean old) throws Exception {
        JSONObject u = c.user();
        String uid = u.optString("id");
        JSONObject w = Works.work(c, hiringId);
        if (w == null) throw new Fail("该工作不存在或已删除");
        boolean manager = Works.canManage(c, w, uid);
        int target = code >= 100 ? code : code == 1 ? 102 : code == 6 ? 101 : (manager && c.has("user_id") ? 102 : 101);
        String workerId;
        if (target == 102) {
            if (!manager) throw new Fail("只有雇主可以发出邀请");
            workerId = c.need("user_id", "请选择邀请的工人");
            if (workerId.equals(uid)) throw new Fail("不能邀请自己");
            if (c.db.get("users", workerId) == null) throw new Fail("没有找到该工人");
        } else if (target == 101) {
            if (manager) throw new Fail("不能申请自己发布的工作");
            workerId = uid;
        } else {
            throw new Fail("无效的状态");
        }
        if (openApply(c, w.optString("id"), workerId) != null) throw new Fail(target == 102 ? "该工人已在此工作中" : "您已申请过该工作");
        String now = Store.now();
        JSONObject a = o("hiring_id", w.optString("id"), "user_id", workerId, "manager_id", w.optString("user_id"),
                "company_id", w.optString("company_id"), "status_code", target, "create_dt", now, "update_dt", now, "time_line", new JSONArray());
        JSONObject contract = w.optJSONObject("contract");
        if (contract != null) put(a, "agreement", new JSONObject(contract.toString()));
        c.db.insert("applies", a);
        timeline(c, a, target, c.s("content"), uid);
        c.message = target == 102 ? "已发送邀请" : "已申请，请等待雇主确认";
        return old ? "" : a.optString("id");
    }

    /** Moves the application to code when the caller's role may do that now. */
    private static void change(Call c, JSONObject a, String role, int code, String content, boolean old) {
        int st = a.optInt("status_code");
        boolean allowed = false;
        for (String[] bt : buttonsOf(st, role)) {
            int next = Call.toInt(bt[2], 0);
            if (next == code && !pageCode(next)) allowed = true;
        }
        if (old && code == 136 && MANAGER.equals(role) && (st == 104 || st == 105)) allowed = true;
        if (!allowed) throw new Fail("当前状态不能进行此操作");
        if (code == 132 || code == 133) {
            JSONObject cl = a.optJSONObject("clearing");
            put(cl, "agree_state", code == 132 ? 2 : 0);
            if (code == 133) put(cl, "refuse_reason", content);
        }
        set(c, a, code, content, c.uid());
    }

    private static void set(Call c, JSONObject a, int code, String content, String by) {
        String now = Store.now();
        put(a, "status_code", code);
        put(a, "update_dt", now);
        if (code == 103) put(a, "hire_dt", now);
        if (code == 104) put(a, "start_dt", now);
        if (code == 136 || code == 105) put(a, "finish_dt", now);
        timeline(c, a, code, content, by);
    }

    private static void timeline(Call c, JSONObject a, int code, String content, String by) {
        JSONArray tl = a.optJSONArray("time_line");
        if (tl == null) {
            tl = new JSONArray();
            put(a, "time_line", tl);
        }
        tl.put(o("status_code", String.valueOf(code), "content", content == null ? "" : content, "create_date", Store.now(),
                "dispose_user", by, "desc", title(code)));
    }

    // ---- look-ups ----

    static JSONObject apply(Call c, String id) {
        JSONObject a = c.db.get("applies", id);
        if (a == null) throw new Fail("没有找到该工作申请");
        return a;
    }

    /** WORKER or MANAGER for the caller; fails when the caller is neither. */
    static String role(Call c, JSONObject a) {
        String uid = c.uid();
        if (same(a.opt("user_id"), uid)) return WORKER;
        if (manages(c, a, uid)) return MANAGER;
        throw new Fail("您无权查看该工作");
    }

    static boolean manages(Call c, JSONObject a, String uid) {
        JSONObject w = c.db.get("works", a.optString("hiring_id"));
        return w != null && Works.canManage(c, w, uid);
    }

    private static String[][] buttonsOf(int status, String role) {
        Object[] st = STATES.get(status);
        if (st == null) return new String[0][];
        return (String[][]) (MANAGER.equals(role) ? st[2] : st[3]);
    }

    private static JSONArray buttons(JSONObject a, String role) {
        JSONArray out = new JSONArray();
        for (String[] bt : buttonsOf(a.optInt("status_code"), role)) out.put(o("title", bt[0], "color", bt[1], "nextCode", bt[2]));
        return out;
    }

    /** The caller's (or the worker's) most recent application to the job. */
    static JSONObject latestApply(Call c, String hiringId, String workerId) {
        JSONObject last = null;
        for (JSONObject a : c.db.find("applies", r -> same(r.opt("hiring_id"), hiringId) && same(r.opt("user_id"), workerId))) {
            if (last == null || a.optLong("id") > last.optLong("id")) last = a;
        }
        return last;
    }

    /** An application of the worker to the job that is still going on. */
    static JSONObject openApply(Call c, String hiringId, String workerId) {
        return c.db.first("applies", r -> same(r.opt("hiring_id"), hiringId) && same(r.opt("user_id"), workerId) && active(r.optInt("status_code")));
    }

    /** Applications where the user is the worker or manages the job. */
    static List<JSONObject> mine(Call c, String uid) {
        List<JSONObject> out = c.db.find("applies", a -> same(a.opt("user_id"), uid) || manages(c, a, uid));
        out.sort(Comparator.comparing((JSONObject r) -> r.optString("update_dt")).reversed());
        return out;
    }

    /** State group of the older "history" screen: 1 invited, 2 applied, 3 cancelled, 4 ended, 5 to evaluate, 7 going on, 6 done. */
    private static int category(int st) {
        if (st == 102) return 1;
        if (st == 101) return 2;
        if (st >= 201 && st <= 204) return 3;
        if (st >= 205) return 4;
        if (st >= 136 && st <= 138) return 5;
        if (st >= 103 && st < 136) return 7;
        return 6;
    }

    private static JSONObject personAsCompany(Call c, JSONObject w) {
        JSONObject u = c.db.get("users", w.optString("user_id"));
        return u == null ? new JSONObject() : Companies.personAsCompany(c, u);
    }

    static JSONObject agreement(JSONObject a, JSONObject w) {
        JSONObject ag = a.optJSONObject("agreement");
        if (ag != null) return ag;
        return o("work_position", w == null ? "" : w.optString("address"), "work_content", w == null ? "" : w.optString("content"),
                "date_type", w == null ? 2 : w.optInt("date_type", 2), "pay_type", 1,
                "pay_money", w == null ? 0 : (double) Call.toInt(Works.payText(w), w.optInt("salary_start")), "need_attend", 0);
    }

    private static JSONObject agreementReply(String applyId, JSONObject ag) {
        JSONArray pics = Call.toArray(ag.opt("pics"));
        JSONArray attrs = Call.toArray(ag.opt("attribute"));
        return o("apply_id", applyId, "work_position", ag.optString("work_position"), "work_content", ag.optString("work_content"),
                "date_type", ag.optInt("date_type", 2), "pay_type", ag.optInt("pay_type", 1), "pay_salary", ag.optDouble("pay_money", 0),
                "pay_money", ag.optDouble("pay_money", 0), "attended", ag.optInt("need_attend"), "need_attend", ag.optInt("need_attend"),
                "attribute_list", attrs, "attribute", attrs, "pic_list", pics, "pics", pics);
    }

    /** Wage from the agreement: unit pay times the attended hours/days/months (1 unit at least); a lump sum as is. */
    static double originalPay(Call c, JSONObject a, JSONObject ag) {
        double pay = ag.optDouble("pay_money", 0);
        int type = ag.optInt("date_type", 2);
        if (type == 4) return pay;
        List<JSONObject> logs = Attendance.logs(c, a.optString("id"));
        int days = 0;
        double hours = 0;
        for (JSONObject l : logs) {
            if ("0".equals(l.optString("attend_status"))) continue;
            days++;
            hours += Attendance.hours(l);
        }
        if (type == 1) return pay * Math.max(1, Math.round(hours));
        if (type == 3) return pay * Math.max(1, (int) Math.ceil(days / 30.0));
        return pay * Math.max(1, days);
    }

    private static List<JSONObject> billPics(Call c, JSONObject a) {
        return c.db.find("bill_pics", r -> same(r.opt("apply_id"), a.opt("id")));
    }

    /** The application named by apply_id when the caller is its manager and it waits for payment. */
    private static JSONObject payable(Call c) {
        JSONObject a = apply(c, c.s("apply_id"));
        if (!MANAGER.equals(role(c, a))) throw new Fail("只有雇主可以付款");
        if (a.optInt("status_code") != 132) throw new Fail("当前状态不能付款");
        return a;
    }

    private static JSONObject detail(Call c, JSONObject a) {
        String role = role(c, a);
        int st = a.optInt("status_code");
        JSONObject w = c.db.get("works", a.optString("hiring_id"));
        JSONObject worker = c.db.get("users", a.optString("user_id"));
        JSONObject manager = c.db.get("users", a.optString("manager_id"));
        JSONObject ag = a.optJSONObject("agreement");
        boolean needAttend = ag != null ? ag.optInt("need_attend") == 1 : w.optBoolean("need_attend");
        JSONObject today = Attendance.today(c, a.optString("id"));
        Object[] state = STATES.get(st);
        return o("apply_id", a.optString("id"), "hiring_id", a.optString("hiring_id"), "hiring_title", w.optString("title"),
                "status_code", String.valueOf(st), "user_id", a.optString("user_id"),
                "user_name", worker == null ? "" : worker.optString("real_name"), "user_face", worker == null ? "" : worker.optString("avatar"),
                "user_phone", worker == null ? "" : worker.optString("phone"), "manage_phone", Works.contactPhone(c, w),
                "manage_user_name", manager == null ? "" : manager.optString("real_name"), "company_name", Works.companyName(c, w),
                "company_face", Works.companyAvatar(c, w), "hascontract", ag != null, "need_attend", needAttend,
                "can_attend", WORKER.equals(role) && needAttend && st >= 103 && st <= 105,
                "on_work_dt", today == null ? "" : today.optString("attend_start"), "off_work_dt", today == null ? "" : today.optString("attend_end"),
                "has_clearing", a.optJSONObject("clearing") != null, "user_info", o("user_id", a.optString("user_id")),
                "company_info", o("company_id", w.optString("company_id")), "time_line", a.optJSONArray("time_line"),
                "btn_details", o("title", state == null ? "" : state[0], "disposeUser", state == null ? "none" : state[1], "btnList", buttons(a, role)));
    }

    /** The application as a person row of the older screens (ApplyUserData). */
    static JSONObject applyUser(Call c, JSONObject a) {
        JSONObject u = c.db.get("users", a.optString("user_id"));
        JSONArray tl = a.optJSONArray("time_line");
        JSONObject last = tl == null || tl.length() == 0 ? new JSONObject() : tl.optJSONObject(tl.length() - 1);
        return o("userName", u == null ? "" : u.optString("real_name"), "userID", a.optString("user_id"), "userFace", u == null ? "" : u.optString("avatar"),
                "applyDate", a.optString("create_dt"), "userPhone", u == null ? "" : u.optString("phone"), "applyID", a.optString("id"),
                "hiringID", a.optString("hiring_id"), "applyState", String.valueOf(toOld(a.optInt("status_code"))),
                "applyStauts", a.optString("status_code"), "triggerUserId", last.optString("dispose_user"),
                "lat", u == null ? "0" : u.optString("lat", "0"), "lng", u == null ? "0" : u.optString("lng", "0"));
    }

    /** Average stars (rating_level / 2) a person received, as worker and as manager, and how many. */
    static double[] rating(Call c, String uid) {
        double sum = 0;
        int n = 0;
        for (JSONObject a : c.db.all("applies")) {
            JSONObject e = null;
            if (same(a.opt("user_id"), uid)) e = a.optJSONObject("eval_manage");
            else if (same(a.opt("manager_id"), uid)) e = a.optJSONObject("eval_user");
            if (e == null) continue;
            sum += e.optInt("level") / 2.0;
            n++;
        }
        return new double[]{n == 0 ? 0 : Math.round(sum / n * 10) / 10.0, n};
    }

    static double[] companyRating(Call c, String companyId) {
        double sum = 0;
        int n = 0;
        for (JSONObject a : c.db.find("applies", r -> same(r.opt("company_id"), companyId))) {
            JSONObject e = a.optJSONObject("eval_user");
            if (e == null) continue;
            sum += e.optInt("level") / 2.0;
            n++;
        }
        return new double[]{n == 0 ? 0 : Math.round(sum / n * 10) / 10.0, n};
    }
}
