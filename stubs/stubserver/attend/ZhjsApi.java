// Stand-in for the zhjs form APIs: .../attendance/index.php and .../mobile/index.php on
// www.attendance-server.example, www.attendance.example, www.clockin.example, www.range-service.example,
// www.worksite.example and server.example (clients: help/OKHttpUtils_ZHJS, help/HttpUtils, zhjs
// SetAttendanceRangesActivity, KaerReadCardModel, GroupInfoSetActivity). Parameters act/op/key come in
// the query or the form body. attendance/* replies carry "data" or "error"/"errMsg"; the mobile acts
// contract_new_info, subcontract_new_info and area reply {"code": 200|400, "datas": {...}}.
package stubserver.attend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

final class ZhjsApi {

    private ZhjsApi() {
    }

    static AttendServer.Reply handle(AttendServer.Req r, AttendStore s) throws JSONException {
        String act = r.param("act");
        String op = r.param("op");
        if ("area".equals(act)) {
            return areaList(r, s);
        }
        boolean mobile = "contract_new_info".equals(act) || "subcontract_new_info".equals(act);
        JSONObject user = s.userByToken(r.param("key"));
        if (user == null) {
            return mobile ? refuse("登录已失效，请重新登录") : error("登录已失效，请重新登录");
        }
        switch (act + "/" + op) {
            case "attendance_login/get_info_from_key":
                return data(new JSONObject().put("id", user.optString("id")).put("face_file", user.optString("face_file")));
            case "attendance_project/list":
                return projectList(user, s);
            case "attendance_range/view_range":
                return viewRanges(r, s);
            case "attendance_range/set_range":
                return setRange(r, user, s);
            case "attendance_range/del_range":
                return deleteRange(r, s);
            case "attendance_upload/upload":
                return clockIn(r, s);
            case "attendance_worker/uploadFaceFile":
                return uploadOwnFace(r, user, s);
            case "faceclient_contract_project/upload_facefeature":
                return uploadFaceFeature(r, s);
            case "network_gate_info/getNetworkGateInfo":
                return gateList(r, user, s);
            case "network_gate_info/openGatePost":
                return openGate(r, user, s);
            case "contract_new_info/verify_idcard":
            case "subcontract_new_info/verify_idcard":
                return verifyIdCard(r, s);
            case "contract_new_info/worker_info_add":
            case "subcontract_new_info/worker_info_add":
                return registerWorker(r, s);
            case "contract_new_info/group_user_add":
            case "subcontract_new_info/group_user_add":
                return addToGroup(r, user, s);
            case "contract_new_info/getskill":
            case "subcontract_new_info/getskill":
                return skillList(r, s);
            default:
                return mobile ? refuse("未知操作：" + act + "/" + op) : error("未知操作：" + act + "/" + op);
        }
    }

    private static AttendServer.Reply data(Object data) throws JSONException {
        return AttendServer.Reply.json(new JSONObject().put("data", data));
    }

    /** attendance/* failure: callers read "error" or "errMsg". */
    static AttendServer.Reply error(String msg) throws JSONException {
        return AttendServer.Reply.json(new JSONObject().put("error", msg).put("errMsg", msg));
    }

    private static AttendServer.Reply done(JSONObject datas) throws JSONException {
        return AttendServer.Reply.json(new JSONObject().put("code", 200).put("datas", datas));
    }

    private static AttendServer.Reply refuse(String msg) throws JSONException {
        return AttendServer.Reply.json(new JSONObject().put("code", 400).put("datas", new JSONObject().put("error", msg)));
    }

    // ---------------------------------------------------------------------------------------------
    // projects, ranges, clock-in, gates (attendance/index.php)

    private static AttendServer.Reply projectList(JSONObject user, AttendStore s) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : s.projectsOf(user.optString("id"))) {
            out.put(new JSONObject().put("project_id", p.optString("id")).put("project_name", p.optString("name"))
                    .put("has_auth", p.optString("has_auth")).put("long_attend", p.optString("long_attend", "0")));
        }
        return data(out);
    }

    private static AttendServer.Reply viewRanges(AttendServer.Req r, AttendStore s) throws JSONException {
        String projectId = r.param("project_id");
        if (s.project(projectId) == null) {
            return error("项目不存在");
        }
        JSONArray out = new JSONArray();
        for (JSONObject range : s.ranges) {
            if (range.optString("project_id").equals(projectId)) {
                out.put(new JSONObject().put("range_id", range.optString("range_id")).put("type", range.optInt("type"))
                        .put("position", range.optString("position")));
            }
        }
        // the range screen takes this text as "nothing set yet"
        return out.length() == 0 ? error("未找到数据!!") : data(out);
    }

    private static AttendServer.Reply setRange(AttendServer.Req r, JSONObject user, AttendStore s) throws JSONException {
        String projectId = r.param("range[project_id]");
        if (s.project(projectId) == null) {
            return error("项目不存在");
        }
        int type = LxbApi.parseInt(r.param("range[type]"));
        String position = r.param("range[position]");
        String bad = AttendStore.badRange(type, position);
        if (bad != null) {
            return error(bad);
        }
        String contractId = r.param("range[contract_id]");
        JSONObject range = addRange(s, projectId, type, position,
                contractId.isEmpty() ? user.optString("id") : contractId, r.param("range[subcontract_id]"));
        return data(new JSONObject().put("range_id", range.optString("range_id")));
    }

    static JSONObject addRange(AttendStore s, String projectId, int type, String position, String contractId, String subcontractId)
            throws JSONException {
        JSONObject range = new JSONObject().put("range_id", s.nextId("range")).put("project_id", projectId).put("type", type)
                .put("position", position).put("contract_id", contractId).put("subcontract_id", subcontractId);
        s.ranges.add(range);
        return range;
    }

    private static AttendServer.Reply deleteRange(AttendServer.Req r, AttendStore s) throws JSONException {
        String id = r.param("range_id");
        for (JSONObject range : s.ranges) {
            if (range.optString("range_id").equals(id) && range.optString("project_id").equals(r.param("project_id"))) {
                s.ranges.remove(range);
                return data(new JSONObject().put("range_id", id));
            }
        }
        return error("考勤范围不存在");
    }

    /**
     * Both clock-in forms: attendance[lat]/[lng] (face list) or attendance[position] = "lat lng"
     * (self clock-in); face_file_list[face_file] is a Base64 image or an image URL.
     */
    private static AttendServer.Reply clockIn(AttendServer.Req r, AttendStore s) throws JSONException {
        JSONObject worker = s.user(r.param("attendance[EmployeeID]"));
        if (worker == null) {
            return error("打卡人员不存在");
        }
        String projectId = r.param("attendance[CompanyID]");
        if (s.project(projectId) == null) {
            projectId = r.param("project_depart_id");
        }
        JSONObject project = s.project(projectId);
        if (project == null) {
            return error("项目不存在");
        }
        if (!s.isMember(project, worker.optString("id"))) {
            return error("该人员不在此项目中");
        }
        String workOnOff = r.param("attendance[work_on_off]");
        if (!"1".equals(workOnOff) && !"2".equals(workOnOff)) {
            return error("上下班类型有误");
        }
        double lat;
        double lng;
        String position = r.param("attendance[position]").trim();
        if (!position.isEmpty()) {
            String[] parts = position.split("\\s+");
            lat = LxbApi.parseDouble(parts[0]);
            lng = parts.length > 1 ? LxbApi.parseDouble(parts[1]) : Double.NaN;
        } else {
            lat = LxbApi.parseDouble(r.param("attendance[lat]"));
            lng = LxbApi.parseDouble(r.param("attendance[lng]"));
        }
        double similar = LxbApi.parseDouble(r.param("face_file_list[similar_degree]"));
        if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(similar)) {
            return error("打卡数据有误");
        }
        String face = r.param("face_file_list[face_file]").trim();
        String photo = face;
        if (!face.startsWith("http")) {
            byte[] image = AttendStore.decodeImage(face);
            if (image == null) {
                return error("打卡照片数据有误");
            }
            photo = s.storeFile("attend", worker.optString("id"), image);
        }
        JSONObject log = s.addLog("zhjs", worker, projectId, workOnOff, lat, lng, similar, photo, r.param("attendance[DeviceID]"));
        return data(new JSONObject().put("attendance_id", log.optString("id")));
    }

    private static AttendServer.Reply uploadOwnFace(AttendServer.Req r, JSONObject user, AttendStore s) throws JSONException {
        byte[] image = AttendStore.decodeImage(r.param("face_file"));
        if (image == null) {
            return error("人脸图片数据有误");
        }
        return data(new JSONObject().put("face_file", s.storeFace(user, image)));
    }

    /** mobile/index.php?act=faceclient_contract_project&op=upload_facefeature: a worker's face, by user_id. */
    private static AttendServer.Reply uploadFaceFeature(AttendServer.Req r, AttendStore s) throws JSONException {
        JSONObject worker = s.user(r.param("user_id"));
        if (worker == null) {
            return error("用户不存在");
        }
        byte[] image = AttendStore.decodeImage(r.param("face_file"));
        if (image == null) {
            return error("人脸图片数据有误");
        }
        String path = s.storeFace(worker, image);
        return done(new JSONObject().put("user_id", worker.optString("id")).put("face_file", path));
    }

    private static JSONObject memberProject(AttendServer.Req r, JSONObject user, AttendStore s) {
        JSONObject project = s.project(r.param("project_id"));
        return project != null && s.isMember(project, user.optString("id")) ? project : null;
    }

    private static AttendServer.Reply gateList(AttendServer.Req r, JSONObject user, AttendStore s) throws JSONException {
        JSONObject project = memberProject(r, user, s);
        if (project == null) {
            return error("不是该项目的人员");
        }
        JSONArray gates = project.optJSONArray("gates");
        JSONArray out = new JSONArray();
        for (int i = 0; gates != null && i < gates.length(); i++) {
            JSONObject g = gates.optJSONObject(i);
            out.put(new JSONObject().put("gate_id", g.optString("gate_id")).put("gate_desc", g.optString("gate_desc")));
        }
        return data(out);
    }

    private static AttendServer.Reply openGate(AttendServer.Req r, JSONObject user, AttendStore s) throws JSONException {
        JSONObject project = memberProject(r, user, s);
        if (project == null) {
            return error("不是该项目的人员");
        }
        String direction = r.param("direction");
        JSONArray gates = project.optJSONArray("gates");
        for (int i = 0; gates != null && i < gates.length(); i++) {
            if (gates.optJSONObject(i).optString("gate_id").equals(r.param("gate_id"))) {
                if (!"1".equals(direction) && !"2".equals(direction)) {
                    return data(new JSONObject().put("code", "2").put("message", "方向有误"));
                }
                s.passages.add(new JSONObject().put("gate_id", r.param("gate_id")).put("project_id", project.optString("id"))
                        .put("user_id", user.optString("id")).put("direction", direction).put("time", System.currentTimeMillis()));
                return data(new JSONObject().put("code", "0").put("message", "1".equals(direction) ? "已开闸，请进入" : "已开闸，请离开"));
            }
        }
        return data(new JSONObject().put("code", "1").put("message", "闸机不存在"));
    }

    // ---------------------------------------------------------------------------------------------
    // worker registration (mobile/index.php, code/datas replies)

    private static AttendServer.Reply areaList(AttendServer.Req r, AttendStore s) throws JSONException {
        String parent = r.param("area_id");
        JSONArray out = new JSONArray();
        for (JSONObject a : s.areas) {
            if (a.optString("parent_id").equals(parent)) {
                out.put(new JSONObject().put("area_id", a.optString("area_id")).put("area_name", a.optString("area_name")));
            }
        }
        return done(new JSONObject().put("area_list", out));
    }

    private static AttendServer.Reply verifyIdCard(AttendServer.Req r, AttendStore s) throws JSONException {
        JSONObject project = s.projectOfGroup(r.param("group_id"));
        if (project == null) {
            return refuse("班组不存在");
        }
        String idCard = r.param("id_card").trim();
        if (!AttendStore.idCardValid(idCard)) {
            return refuse("身份证号码校验不通过");
        }
        JSONObject known = s.userByIdCard(idCard);
        if (known != null && s.isMember(project, known.optString("id"))) {
            return refuse("注册人员已存在该项目中，无需添加！");
        }
        // the province of the card's issuing region, when the area table has it
        String province = idCard.substring(0, 2) + "0000";
        String areaId = "";
        for (JSONObject a : s.areas) {
            if (a.optString("area_id").equals(province)) {
                areaId = province;
            }
        }
        return done(new JSONObject().put("area_id", areaId));
    }

    private static AttendServer.Reply registerWorker(AttendServer.Req r, AttendStore s) throws JSONException {
        String groupId = r.param("group_id");
        JSONObject project = s.projectOfGroup(groupId);
        if (project == null) {
            return refuse("班组不存在");
        }
        String idCard = r.param("id_card").trim().toUpperCase();
        if (!AttendStore.idCardValid(idCard)) {
            return refuse("身份证号码校验不通过");
        }
        if (r.param("real_name").trim().isEmpty()) {
            return refuse("姓名不能为空");
        }
        JSONObject worker = s.userByIdCard(idCard);
        if (worker != null && s.isMember(project, worker.optString("id"))) {
            return refuse("注册人员已存在该项目中，无需添加！");
        }
        if (worker == null) {
            worker = new JSONObject().put("id", String.valueOf(9000 + Integer.parseInt(s.nextId("worker"))))
                    .put("uuid", UUID.randomUUID().toString()).put("type", "worker").put("token", "key-" + UUID.randomUUID());
            s.users.put(worker.optString("id"), worker);
        }
        worker.put("name", r.param("real_name").trim()).put("id_card", idCard).put("sex", AttendStore.sexOf(idCard));
        for (String f : new String[]{"ic_card", "address", "sfz_qfjg", "tel", "admin_email", "province", "city", "county",
                "id_nation", "education", "political"}) {
            worker.put(f, r.param(f));
        }
        byte[] photo = AttendStore.decodeImage(r.param("photo"));
        if (photo != null) {
            worker.put("id_photo", s.storeFile("idcard", worker.optString("id"), photo));
        }
        worker.put("pending_group", groupId);
        JSONObject reply = new JSONObject().put("code", 200).put("key", r.param("key")).put("group_id", groupId)
                .put("user_id", worker.optString("id")).put("datas", new JSONObject());
        return AttendServer.Reply.json(reply);
    }

    private static AttendServer.Reply addToGroup(AttendServer.Req r, JSONObject operator, AttendStore s) throws JSONException {
        String groupId = r.param("group_id");
        JSONObject group = s.group(groupId);
        JSONObject project = s.projectOfGroup(groupId);
        if (group == null) {
            return refuse("班组不存在");
        }
        JSONObject worker = s.user(r.param("user_id"));
        if (worker == null) {
            return refuse("人员不存在");
        }
        if (AttendStore.contains(group.optJSONArray("members"), worker.optString("id"))) {
            return refuse("该人员已在此班组中");
        }
        JSONObject skill = null;
        for (JSONObject k : s.skills) {
            if (k.optString("id").equals(r.param("skill_type"))) {
                skill = k;
            }
        }
        if (skill == null) {
            return refuse("工种不存在");
        }
        // contract_type 0: paid by the day (date_count); 1: by contract (contract_amount)
        boolean byDay = "0".equals(r.param("contract_type"));
        if (!(LxbApi.parseDouble(r.param(byDay ? "date_count" : "contract_amount")) > 0)) {
            return refuse(byDay ? "日工资金额有误" : "承包金额有误");
        }
        JSONObject terms = new JSONObject();
        for (String f : new String[]{"properties", "position_id", "is_ctiy_medical", "is_ctiy_pension", "is_insurance",
                "contract_type", "date_count", "contract_amount", "living_count", "query_start_time", "contract_remark",
                "bank_card", "bank_address", "wage_standard", "skill_type", "skill_name"}) {
            terms.put(f, r.param(f));
        }
        terms.put("added_by", operator.optString("id"));
        AttendStore.add(group, "members", worker.optString("id"));
        AttendStore.add(project, "members", worker.optString("id"));
        JSONObject all = group.optJSONObject("terms");
        if (all == null) {
            all = new JSONObject();
            group.put("terms", all);
        }
        all.put(worker.optString("id"), terms);
        worker.remove("pending_group");
        return done(new JSONObject().put("user_id", worker.optString("id")));
    }

    private static AttendServer.Reply skillList(AttendServer.Req r, AttendStore s) throws JSONException {
        if (s.group(r.param("group_id")) == null) {
            return refuse("班组不存在");
        }
        String parent = r.param("parent_id");
        JSONArray out = new JSONArray();
        for (JSONObject k : s.skills) {
            if (k.optString("parent_id").equals(parent)) {
                out.put(new JSONObject().put("id", k.optString("id")).put("name", k.optString("name")));
            }
        }
        return done(new JSONObject().put("list", out));
    }
}
