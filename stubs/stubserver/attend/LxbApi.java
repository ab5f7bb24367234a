// Stand-in for the lxb attendance API at https://attend-api.example/business/ (client: help/OKHttpUtils_LXB):
// JSON bodies, header X-Token, reply {"result": 1, "data": ...} or {"result": 0, "errCode", "errMsg"}.
package stubserver.attend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LxbApi {

    private LxbApi() {
    }

    static AttendServer.Reply handle(AttendServer.Req r, AttendStore s) throws JSONException {
        JSONObject user = s.userByToken(r.header("X-Token"));
        if (user == null) {
            return fail("401", "登录已失效，请重新登录");
        }
        JSONObject in;
        try {
            in = r.json();
        } catch (JSONException e) {
            return fail("400", "请求数据不是有效的JSON");
        }
        switch (r.path.substring("/business/".length())) {
            case "phoneAttend/setAttendPosition":
                return setPosition(in, s);
            case "phoneAttend/delAttendPosition":
                return deletePosition(in, s);
            case "phoneAttend/getAttendPosition":
                return listPositions(in, s);
            case "attend/getWorkerAttendRule":
                return workerRule(in, s);
            case "file/faceImgDownload":
                return faceDownload(user);
            case "file/faceImgUpload":
                return faceUpload(in, s);
            case "phoneAttend/addAttendLog":
                return addLog(in, s);
            default:
                return fail("404", "未知接口：" + r.path);
        }
    }

    static AttendServer.Reply ok(Object data) throws JSONException {
        return AttendServer.Reply.json(new JSONObject().put("result", 1).put("data", data));
    }

    static AttendServer.Reply fail(String code, String msg) throws JSONException {
        return AttendServer.Reply.json(new JSONObject().put("result", 0).put("errCode", code).put("errMsg", msg));
    }

    /** type 1 = the company, 2 = a department, 3 = one person of a department. */
    private static AttendServer.Reply setPosition(JSONObject in, AttendStore s) throws JSONException {
        int scope = parseInt(in.optString("type"));
        if (scope < 1 || scope > 3) {
            return fail("400", "设置类型有误");
        }
        JSONObject company = s.companies.get(in.optString("companyUuid"));
        if (company == null) {
            return fail("404", "公司不存在");
        }
        String departmentId = "";
        String userUuid = "";
        if (scope >= 2) {
            departmentId = in.optString("departmentId");
            if (s.department(company, departmentId) == null) {
                return fail("404", "部门不存在");
            }
        }
        if (scope == 3) {
            userUuid = in.optString("userUuid");
            JSONObject u = s.userByUuid(userUuid);
            if (u == null || !company.optString("uuid").equals(u.optString("company"))) {
                return fail("404", "该人员不在此公司");
            }
        }
        JSONObject pos;
        try {
            pos = new JSONObject(in.optString("position"));
        } catch (JSONException e) {
            return fail("400", "考勤位置数据有误");
        }
        JSONObject rec = new JSONObject();
        int shape = pos.optInt("type");
        if (shape == 1) {
            String bad = AttendStore.badCircle(pos);
            if (bad != null) {
                return fail("400", bad);
            }
            rec.put("lat", pos.optDouble("lat")).put("lng", pos.optDouble("lng")).put("radius", pos.optDouble("radius"));
        } else if (shape == 2) {
            JSONArray polygon = pos.optJSONArray("polygon");
            String bad = AttendStore.badPolygon(polygon);
            if (bad != null) {
                return fail("400", bad);
            }
            rec.put("polygon", polygon);
        } else {
            return fail("400", "考勤位置类型有误");
        }
        rec.put("positionId", s.nextId("position")).put("type", shape).put("scope", scope)
                .put("companyUuid", company.optString("uuid")).put("departmentId", departmentId).put("userUuid", userUuid);
        s.positions.add(rec);
        return ok(rec.optString("positionId"));
    }

    private static AttendServer.Reply deletePosition(JSONObject in, AttendStore s) throws JSONException {
        String company = in.optString("companyUuid");
        String id = in.optString("positionId");
        for (JSONObject p : s.positions) {
            if (p.optString("positionId").equals(id) && p.optString("companyUuid").equals(company)) {
                s.positions.remove(p);
                return ok(id);
            }
        }
        return fail("404", "考勤位置不存在");
    }

    /** The positions in force for the ids given: the company's, the department's and the person's. */
    private static JSONArray inForce(AttendStore s, String company, String departmentId, String userUuid, boolean withIds)
            throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : s.positions) {
            if (!p.optString("companyUuid").equals(company)) {
                continue;
            }
            String d = p.optString("departmentId");
            String u = p.optString("userUuid");
            if ((!d.isEmpty() && !d.equals(departmentId)) || (!u.isEmpty() && !u.equals(userUuid))) {
                continue;
            }
            JSONObject o = new JSONObject().put("type", p.optInt("type"));
            if (withIds) {
                o.put("positionId", p.optString("positionId"));
            }
            if (p.optInt("type") == 1) {
                o.put("lat", p.optDouble("lat")).put("lng", p.optDouble("lng")).put("radius", p.optDouble("radius"));
            } else {
                // the app reads polygon as JSON text
                o.put("polygon", p.optJSONArray("polygon").toString());
            }
            out.put(o);
        }
        return out;
    }

    private static AttendServer.Reply listPositions(JSONObject in, AttendStore s) throws JSONException {
        String company = in.optString("companyUuid");
        if (!s.companies.containsKey(company)) {
            return fail("404", "公司不存在");
        }
        return ok(inForce(s, company, in.optString("departmentId"), in.optString("userUuid"), true).toString());
    }

    private static AttendServer.Reply workerRule(JSONObject in, AttendStore s) throws JSONException {
        JSONObject company = s.companies.get(in.optString("companyUuid"));
        if (company == null) {
            return fail("404", "公司不存在");
        }
        JSONObject u = s.userByUuid(in.optString("userUuid"));
        if (u == null || !company.optString("uuid").equals(u.optString("company"))) {
            return fail("404", "该人员不在此公司");
        }
        String departmentId = u.optString("department", in.optString("departmentId"));
        JSONObject dept = s.department(company, departmentId);
        if (dept == null) {
            return fail("404", "部门不存在");
        }
        JSONObject rule = new JSONObject();
        rule.put("departmentId", departmentId);
        rule.put("isPhoneAttend", dept.optInt("isPhoneAttend"));
        rule.put("isRemoteAttend", dept.optInt("isRemoteAttend"));
        rule.put("phoneAttendPosition", inForce(s, company.optString("uuid"), departmentId, u.optString("uuid"), false).toString());
        return ok(rule.toString());
    }

    /** The caller's face: {result, data: [{face_file}]}; inner result 0 when none is stored. */
    private static AttendServer.Reply faceDownload(JSONObject user) throws JSONException {
        JSONObject inner = new JSONObject();
        JSONArray list = new JSONArray();
        String face = user.optString("face_file");
        if (!face.isEmpty()) {
            list.put(new JSONObject().put("face_file", face));
        }
        inner.put("result", face.isEmpty() ? 0 : 1).put("data", list);
        return AttendServer.Reply.json(new JSONObject().put("result", 1).put("data", inner));
    }

    private static AttendServer.Reply faceUpload(JSONObject in, AttendStore s) throws JSONException {
        String id = in.optString("userId");
        JSONObject u = s.userByUuid(id);
        if (u == null) {
            u = s.user(id);
        }
        if (u == null) {
            return fail("404", "用户不存在");
        }
        byte[] image = AttendStore.decodeImage(in.optString("imgStr"));
        if (image == null) {
            return fail("400", "人脸图片数据有误");
        }
        return ok(s.storeFace(u, image));
    }

    private static AttendServer.Reply addLog(JSONObject in, AttendStore s) throws JSONException {
        String companyId = in.optString("companyId");
        if (!s.companies.containsKey(companyId)) {
            return fail("404", "公司不存在");
        }
        JSONObject u = s.userByUuid(in.optString("userId"));
        if (u == null || !companyId.equals(u.optString("company"))) {
            return fail("404", "该人员不在此公司");
        }
        int workOnOff = in.optInt("workOnOff");
        if (workOnOff != 1 && workOnOff != 2) {
            return fail("400", "上下班类型有误");
        }
        double similar = parseDouble(in.optString("degreeSimilar"));
        double lat = in.optDouble("positionLat", Double.NaN);
        double lng = in.optDouble("positionLng", Double.NaN);
        if (Double.isNaN(similar) || Double.isNaN(lat) || Double.isNaN(lng)) {
            return fail("400", "打卡数据有误");
        }
        String photo = "";
        String file = in.optString("filePath");
        if (!file.isEmpty()) {
            byte[] image = AttendStore.decodeImage(file);
            if (image == null) {
                return fail("400", "打卡照片数据有误");
            }
            photo = s.storeFile("attend", u.optString("id"), image);
        }
        JSONObject log = s.addLog("lxb", u, companyId, String.valueOf(workOnOff), lat, lng, similar, photo, "");
        log.put("type", in.optString("type"));
        return ok(log.optString("id"));
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
