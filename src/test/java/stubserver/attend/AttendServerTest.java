package stubserver.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvinex.help.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The attendance stand-in answering the app's own request forms, over HTTPS on the app's host names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendServerTest {

    private static final String RANGE_SERVICE = "https://www.range-service.example/attendance/index.php";
    private static final String CLOCK_MAP = "https://www.attendance.example/attendance/index.php";
    private static AttendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Map<String, String> viewRequest(String key) {
        Map<String, String> view = new HashMap<>();
        view.put("act", "attendance_range");
        view.put("op", "view_range");
        view.put("type", "worker");
        view.put("project_id", "501");
        view.put("key", key);
        return view;
    }

    /** zhjs SetAttendanceRangesActivity saves a circle; ClockInMapFragment lists it; deleting empties the list. */
    @Test
    public void rangeSetByManagerIsListedToWorkerUntilDeleted() throws Exception {
        String contractId = HttpUtils.getUserId(RANGE_SERVICE, "contract", "key-contract-1001");
        assertEquals("1001", contractId);

        Map<String, String> range = new HashMap<>();
        range.put("project_id", "501");
        range.put("subcontract_id", "0");
        range.put("contract_id", contractId);
        range.put("type", "1");
        range.put("position", "{\"lat\":30.2085,\"lng\":120.2119,\"radius\":120.5}");
        Map<String, Object> save = new HashMap<>();
        save.put("act", "attendance_range");
        save.put("op", "set_range");
        save.put("key", "key-contract-1001");
        save.put("type", "contract");
        save.put("range", range);
        String rangeId = new JSONObject(HttpUtils.submitPostData(RANGE_SERVICE, save)).getJSONObject("data").getString("range_id");

        JSONArray listed = new JSONArray(new JSONObject(HttpUtils.submitPostData(CLOCK_MAP, viewRequest("key-worker-2001"))).getString("data"));
        assertEquals(1, listed.length());
        JSONObject item = listed.getJSONObject(0);
        assertEquals(rangeId, item.getString("range_id"));
        assertEquals("1", item.getString("type"));
        JSONObject circle = new JSONObject(item.getString("position"));
        assertEquals(30.2085, circle.getDouble("lat"), 1e-9);
        assertEquals(120.5, circle.getDouble("radius"), 1e-9);

        Map<String, String> delete = viewRequest("key-contract-1001");
        delete.put("op", "del_range");
        delete.put("range_id", rangeId);
        assertFalse(new JSONObject(HttpUtils.submitPostData(RANGE_SERVICE, delete)).has("error"));
        assertEquals("未找到数据!!", new JSONObject(HttpUtils.submitPostData(RANGE_SERVICE, viewRequest("key-contract-1001"))).getString("error"));
    }

    /** An unknown key or token is refused in each API's own error form, and nothing is stored. */
    @Test
    public void unknownTokenIsRefused() throws Exception {
        JSONObject form = new JSONObject(HttpUtils.submitPostData(CLOCK_MAP, viewRequest("key-nobody")));
        assertFalse(form.has("data"));
        assertTrue(form.getString("error").length() > 0);

        // the lxb client's form: JSON body with header X-Token, through OkHttp
        String position = "{\"type\":1,\"lat\":30.2,\"lng\":120.2,\"radius\":100}";
        JSONObject body = new JSONObject().put("type", "1").put("companyUuid", "c-100").put("position", position);
        Request request = new Request.Builder().url("https://attend-api.example/business/phoneAttend/setAttendPosition")
                .addHeader("X-Token", "token-nobody")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            assertEquals(0, reply.getInt("result"));
            assertEquals("401", reply.getString("errCode"));
        }
        assertTrue(server.store().positions.isEmpty());
    }
}
