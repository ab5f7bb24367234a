/*
 * Exercises the attendance-range screen for a contract and a subcontract manager against a stub
 * attendance server. Each test sends setAttendRange with a key, project id, type and optionally a
 * urlHead, then opens the screen. It draws a circle or rectangle by moving the map camera to fixed
 * coordinates and tapping a shape button, then saves. It then checks the listed row and the ranges
 * the server stored for that project. The camera must have settled, shown by the screen's centre
 * field, before a shape is drawn, and deleting goes through a confirm dialog and waits for the
 * success toast.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.layOut;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.HostSteps.texts;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.attend.AttendServer;

/** A manager draws, saves, lists and deletes a project's attendance ranges (contract or subcontract backend). */
@RunWith(RobolectricTestRunner.class)
public class SetAttendanceRangesJobTest {
    /**
     * Shared by all tests of the class; rangesOf reads its in-memory store directly to check what
     * was saved or deleted.
     */
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    /**
     * Replaced by openRanges, which destroys the previous instance first, so only the latest
     * screen is ever left for teardown.
     */
    private ActivityController<SetAttendanceRangesActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Before
    public void setUp() {
        main = openMain();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private void openRanges(String args) throws Exception {
        // Reopening within a test needs the earlier screen gone, so the second screen lists only
        // what it loads from the server.
        if (screen != null) screen.pause().stop().destroy();
        send(main.get(), TO_APP, "setAttendRange", args);
        screen = open(SetAttendanceRangesActivity.class);
    }

    /** The manager pans the map to the site and draws a shape there; the first time a hint explains the anchors. */
    private void draw(int button) {
        ((MapView) screen.get().findViewById(R.id.set_attend_map)).getMap()
                .moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.2085, 120.2119)));
        // the map tells the screen where its centre is when the camera has stopped
        idleUntil(() -> {
            // Reads the screen's private latLngCenter by reflection; a tolerance of 1e-4 degrees
            // accepts the camera's centre once it has moved to the site.
            LatLng centre = ReflectionHelpers.getField(screen.get(), "latLngCenter");
            return centre != null && Math.abs(centre.latitude - 30.2085) < 1e-4;
        }, 5000);
        screen.get().findViewById(button).performClick();
        // The assertion expects the anchor hint on this tap, which holds because each test draws
        // only once per opened screen.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("        点击长按锚点，可对锚点进行拖动来设置打卡范围！", shadowOf(hint).getMessage().toString());
        hint.dismiss();
    }

    private RecyclerView rows() {
        // layOut makes the list measure and lay out its rows, so getChildAt returns views.
        return layOut((RecyclerView) screen.get().findViewById(R.id.set_attend_recycler));
    }

    /** Taps a row's delete button and confirms. */
    private void delete(int row) {
        rows().getChildAt(row).findViewById(R.id.adapter_delete_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认要删除该考勤范围吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only after the delete toast, so callers can count rows and read the store
        // straight away.
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static List<JSONObject> rangesOf(String projectId) {
        List<JSONObject> out = new ArrayList<>();
        // Project ids are sent as numbers but compared here as strings, so 501 matches "501"; a
        // range without project_id gives an empty string and is skipped.
        for (JSONObject r : server.store().ranges) if (r.optString("project_id").equals(projectId)) out.add(r);
        return out;
    }

    @Test
    public void contractManagerSavesACircleThatIsListedUntilDeleted() throws Exception {
        String args = "{\"key\":\"key-contract-1001\",\"projectId\":501,\"type\":\"contract\"}";
        openRanges(args);
        // the screen looks the contract up on a thread of its own; nothing shows when it is done
        idleUntil(() -> !"0".equals(ReflectionHelpers.getField(screen.get(), "contract_id")), 5000);
        draw(R.id.setting_circle_btn);
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> "保存设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The row shows its index and the shape's name, here the first range and a circle.
        assertEquals("1  圆形\n", texts(rows().getChildAt(0).findViewById(R.id.adapter_attend_tv)));

        List<JSONObject> saved = rangesOf("501");
        assertEquals(1, saved.size());
        assertEquals("1001", saved.get(0).getString("contract_id"));
        // For a circle, position is a JSON string holding one object with the centre and the
        // radius, expected to be 120.
        JSONObject circle = new JSONObject(saved.get(0).getString("position"));
        assertEquals(30.2085, circle.getDouble("lat"), 1e-5);
        assertEquals(120.2119, circle.getDouble("lng"), 1e-5);
        assertEquals(120, circle.getDouble("radius"), 1e-9);

        openRanges(args);
        // Waits until the reopened screen has loaded the one saved range back from the server.
        idleUntil(() -> rows().getChildCount() == 1, 5000);
        delete(0);
        assertEquals(0, rows().getChildCount());
        assertTrue(rangesOf("501").isEmpty());
    }

    @Test
    public void subcontractManagerSavesARectangleAtTheUrlHeadBackend() throws Exception {
        // This backend is reached through urlHead instead of the default host; there is no
        // contract lookup to wait for.
        openRanges("{\"key\":\"key-subcontract-3001\",\"projectId\":502,\"type\":\"subcontract\",\"urlHead\":\"http://localhost:" + server.port() + "\"}");
        draw(R.id.setting_polygon_btn);
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> "保存设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("1  矩形\n", texts(rows().getChildAt(0).findViewById(R.id.adapter_attend_tv)));

        List<JSONObject> saved = rangesOf("502");
        assertEquals(1, saved.size());
        assertEquals("3001", saved.get(0).getString("subcontract_id"));
        // For the rectangle, position is a JSON array of four corners set 0.001 degrees around the
        // centre.
        JSONArray corners = new JSONArray(saved.get(0).getString("position"));
        assertEquals(4, corners.length());
        // Corner 0 lies 0.001 below the centre latitude, 30.2085 - 0.001 = 30.2075; corner 2 lies
        // 0.001 east, 120.2119 + 0.001 = 120.2129.
        assertEquals(30.2085 - 0.001, corners.getJSONObject(0).getDouble("lat"), 1e-5);
        assertEquals(120.2119 + 0.001, corners.getJSONObject(2).getDouble("lng"), 1e-5);

        delete(0);
        assertTrue(rangesOf("502").isEmpty());
    }

    /** A project the server does not know: saving fails and the drawn shape stays for another try. */
    @Test
    public void savingForAnUnknownProjectFails() throws Exception {
        openRanges("{\"key\":\"key-contract-1001\",\"projectId\":599,\"type\":\"contract\"}");
        // Project 599 is unknown to the server, so the screen already reports the failure while
        // loading its ranges.
        idleUntil(() -> "初始化考勤范围：项目不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        draw(R.id.setting_circle_btn);
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> "保存设置失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A failed save lists nothing and keeps the save button visible, so the drawn shape can be
        // saved again.
        assertEquals(0, rows().getChildCount());
        assertEquals(android.view.View.VISIBLE, screen.get().findViewById(R.id.set_attend_save).getVisibility());
        assertTrue(rangesOf("599").isEmpty());
    }
}
