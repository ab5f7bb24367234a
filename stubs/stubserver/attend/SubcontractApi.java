// Stand-in for the subcontract endpoints under the urlHead Flutter passes (clients:
// OKHttpUtils_ZHJS.JavaRequest with header X-token, zhjs SetAttendanceRanges* with X-Token):
// /subcontract/clockIn/{viewRange,setRange,delRange,attendUpload}, /faceCard/addUserFaceCard;
// and for the face upload at the uploadUrl Flutter passes (OKHttpUtils_ZHJS.LTYJavaUploadFace: body =
// Base64 image as text/xml, header ltyToken). Replies {"result": 1, "data": ...} or {"result": 0, "errMsg"}.
package stubserver.attend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SubcontractApi {

    private SubcontractApi() {
    }

    static AttendServer.Reply handle(AttendServer.Req r, AttendStore s) throws JSONException {
        String lty = r.header("ltyToken");
        if (!lty.isEmpty()) {
            return ltyUploadFace(r, s.userByToken(lty), s);
        }
        JSONObject user = s.userByToken(r.header("X-Token"));
        if (user == null) {
            return LxbApi.fail("401", "登录已失效，请重新登录");
        }
        JSONObject in;
        try {
            in = r.json();
        } catch (JSONException e) {
            return LxbApi.fail("400", "请求数据不是有效的JSON");
        }
        switch (r.path) {
            case "/subcontract/clockIn/viewRange":
                return viewRanges(in, s);
            case "/subcontract/clockIn/setRange":
                return setRange(in, user, s);
            case "/subcontract/clockIn/delRange":
                return deleteRange(in, s);
            case "/subcontract/clockIn/attendUpload":
                return clockIn(in, s);
            case "/faceCard/addUserFaceCard":
                return addFaceCard(r, in, s);
            default:
                return LxbApi.fail("404", "未知接口：" + r.path);
        }
    }

    private static AttendServer.Reply viewRanges(JSONObject in, AttendStore s) throws JSONException {
        String projectId = in.optString("projectId");
        if (s.project(projectId) == null) {
            return LxbApi.fail("404", "项目不存在");
        }
        JSONArray out = new JSONArray();
        for (JSONObject range : s.ranges) {
            if (range.optString("project_id").equals(projectId)) {
                out.put(new JSONObject().put("rangeId", range.optString("range_id")).put("type", range.optInt("type"))
                        .put("position", range.optString("position")));
            }
        }
        return LxbApi.ok(out);
    }

    private static AttendServer.Reply setRange(JSONObject in, JSONObject user, AttendStore s) throws JSONException {
        String projectId = in.optString("projectId");
        if (s.project(projectId) == null) {
            return LxbApi.fail("404", "项目不存在");
        }
        int type = in.optInt("type");
        String position = in.optString("position");
        String bad = AttendStore.badRange(type, position);
        if (bad != null) {
            return LxbApi.fail("400", bad);
        }
        JSONObject range = ZhjsApi.addRange(s, projectId, type, position, "0", user.optString("id"));
        return LxbApi.ok(new JSONObject().put("rangeId", range.optString("range_id")));
    }

    private static AttendServer.Reply deleteRange(JSONObject in, AttendStore s) throws JSONException {
        String id = in.optString("rangeId");
        for (JSONObject range : s.ranges) {
            if (range.optString("range_id").equals(id)) {
                s.ranges.remove(range);
                return LxbApi.ok(new JSONObject().put("rangeId", id));
            }
        }
        return LxbApi.fail("404", "考勤范围不存在");
    }

    private static AttendServer.Reply clockIn(JSONObject in, AttendStore s) throws JSONException {
        JSONObject worker = s.user(in.optString("employeeid"));
        if (worker == null) {
            return LxbApi.fail("404", "打卡人员不存在");
        }
        JSONObject project = s.project(in.optString("companyid"));
        if (project == null) {
            return LxbApi.fail("404", "项目不存在");
        }
        if (!s.isMember(project, worker.optString("id"))) {
            return LxbApi.fail("403", "该人员不在此项目中");
        }
        String workOnOff = in.optString("workOnOff");
        if (!"1".equals(workOnOff) && !"2".equals(workOnOff)) {
            return LxbApi.fail("400", "上下班类型有误");
        }
        JSONObject face = in.optJSONObject("faceFileList");
        double lat = LxbApi.parseDouble(in.optString("lat"));
        double lng = LxbApi.parseDouble(in.optString("lng"));
        double similar = face == null ? Double.NaN : LxbApi.parseDouble(face.optString("similarDegree"));
        if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(similar)) {
            return LxbApi.fail("400", "打卡数据有误");
        }
        byte[] image = AttendStore.decodeImage(face.optString("faceFile"));
        if (image == null) {
            return LxbApi.fail("400", "打卡照片数据有误");
        }
        String photo = s.storeFile("attend", worker.optString("id"), image);
        JSONObject log = s.addLog("subcontract", worker, project.optString("id"), workOnOff, lat, lng, similar, photo,
                in.optString("deviceid"));
        log.put("state", in.optString("state")).put("uploaded", in.optBoolean("uploaded"));
        return LxbApi.ok(new JSONObject().put("attendId", log.optString("id")));
    }

    private static AttendServer.Reply addFaceCard(AttendServer.Req r, JSONObject in, AttendStore s) throws JSONException {
        JSONObject worker = s.user(in.optString("userId"));
        if (worker == null) {
            return LxbApi.fail("404", "用户不存在");
        }
        byte[] image = AttendStore.decodeImage(in.optString("faceFile"));
        if (image == null) {
            return LxbApi.fail("400", "人脸图片数据有误");
        }
        return LxbApi.ok(new JSONObject().put("faceFile", r.base() + "/" + s.storeFace(worker, image)));
    }

    /** The caller's new face; data = the URL it is served at. */
    private static AttendServer.Reply ltyUploadFace(AttendServer.Req r, JSONObject user, AttendStore s) throws JSONException {
        if (user == null) {
            return LxbApi.fail("401", "登录已失效，请重新登录");
        }
        byte[] image = AttendStore.decodeImage(r.text());
        if (image == null) {
            return LxbApi.fail("400", "人脸图片数据有误");
        }
        return LxbApi.ok(r.base() + "/" + s.storeFace(user, image));
    }
}
