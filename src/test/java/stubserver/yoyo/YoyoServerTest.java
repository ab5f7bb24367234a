package stubserver.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvinex.LTYApplication;
import com.evvinex.yoyolib.lib.help.DESHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The YoYo stand-in answering the app's wire form: method + data (DES under bDes_Key), reply {state, message, data}. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YoyoServerTest {

    private YoyoServer server;

    @Before
    public void start() {
        server = YoyoServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject call(String method, JSONObject data) throws Exception {
        String body = "method=" + URLEncoder.encode(method, "UTF-8")
                + "&data=" + URLEncoder.encode(DESHelp.enCodeECB(LTYApplication.bDes_Key, data.toString()), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/yoyo/api").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Registers with the SMS code, logs in and returns the login reply's data (a JSON text). */
    private JSONObject register(String phone, String pwd) throws Exception {
        String codeId = call("SendVerifyCode", new JSONObject().put("phone", phone)).getString("data");
        JSONObject reg = call("FastMemberRegister", new JSONObject().put("phone", phone).put("pwd", pwd).put("deviceid", "dev-" + phone)
                .put("codeid", Integer.parseInt(codeId)).put("code", server.lastCode(phone)).put("recommend_code", ""));
        assertTrue(reg.getString("message"), reg.getBoolean("state"));
        JSONObject login = call("MemberLogin", new JSONObject().put("account", phone).put("pwd", pwd).put("deviceid", "dev-" + phone).put("device_type", 1));
        assertTrue(login.getBoolean("state"));
        return new JSONObject(login.getString("data"));
    }

    @Test
    public void memberRegistersLogsInPostsAJobAndSeesItListed() throws Exception {
        JSONObject login = register("13900000001", "0cc175b9c0f1b6a831c399e269772661");
        String token = login.getString("token");
        assertEquals("13900000001", login.getJSONObject("userdata").getString("account"));
        assertEquals(login.getString("userid"), call("GetMemberInfo", new JSONObject().put("token", token)).getJSONObject("data").getString("user_id"));

        JSONObject hiring = new JSONObject().put("title", "木工").put("intro", "支模板").put("company_type", "1").put("pay", 300)
                .put("work_type", new JSONArray().put("112")).put("attribute", "[\"1\"]").put("work_area", "110105")
                .put("work_lat", "39.91").put("work_lng", "116.40").put("work_position", "朝阳路工地").put("manage_phone", "13900000001");
        JSONObject posted = call("AddHiringInfo", new JSONObject().put("token", token).put("hiring_info", hiring)
                .put("contract_info", new JSONObject().put("intro", "支模板").put("pay", 300).put("date_type", 2).put("pay_type", 1))
                .put("rule_id", "0").put("need_attend", 0));
        assertTrue(posted.getString("message"), posted.getBoolean("state"));

        JSONArray list = call("GetAreaHiringList", new JSONObject().put("token", token).put("page", 0).put("areaid", "110000")
                .put("worktype", "11").put("search", "")).getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals("木工", list.getJSONObject(0).getString("title"));
        assertEquals("112", list.getJSONObject(0).getJSONArray("work_type").getString(0));
        JSONObject info = call("GetHiringInfo", new JSONObject().put("token", token).put("hiring_id", posted.getString("data"))).getJSONObject("data");
        assertEquals(login.getString("userid"), info.getString("manager_id"));
        assertEquals(0, call("GetAreaHiringList", new JSONObject().put("token", token).put("areaid", "310000")).getJSONArray("data").length());
    }

    @Test
    public void wrongPasswordAndUnknownTokenAreRefused() throws Exception {
        register("13900000002", "right");
        JSONObject login = call("MemberLogin", new JSONObject().put("account", "13900000002").put("pwd", "wrong").put("deviceid", "d"));
        assertFalse(login.getBoolean("state"));
        JSONObject member = call("GetMemberInfo", new JSONObject().put("token", "not-a-token"));
        assertFalse(member.getBoolean("state"));
        assertEquals("401", member.getString("errorcode"));
    }

    @Test
    public void onlyTheManagerMayHireAnApplicant() throws Exception {
        String boss = register("13900000003", "p").getString("token");
        String worker = register("13900000004", "p").getString("token");
        JSONObject hiring = new JSONObject().put("title", "钢筋工").put("company_type", "1").put("pay", 200).put("work_type", new JSONArray().put("111"));
        String hiringId = call("AddHiringInfo", new JSONObject().put("token", boss).put("hiring_info", hiring)
                .put("contract_info", new JSONObject().put("pay", 200))).getString("data");
        assertTrue(call("ApplyStart", new JSONObject().put("token", worker).put("hiring_id", hiringId).put("status_code", "6")).getBoolean("state"));
        String applyId = call("GetHiringInfo", new JSONObject().put("token", worker).put("hiring_id", hiringId)).getJSONObject("data").getString("apply_id");

        JSONObject self = call("disposeApply", new JSONObject().put("token", worker).put("apply_id", applyId).put("status_code", "103"));
        assertFalse(self.getBoolean("state"));
        assertTrue(call("disposeApply", new JSONObject().put("token", boss).put("apply_id", applyId).put("status_code", "103")).getBoolean("state"));
        JSONObject detail = call("GetApplydetailInfo", new JSONObject().put("token", worker).put("apply_id", applyId)).getJSONObject("data");
        assertEquals("103", detail.getString("status_code"));
        assertEquals("104", detail.getJSONObject("btn_details").getJSONArray("btnList").getJSONObject(0).getString("nextCode"));
    }
}
