/*
 * Drives the LXB position editor through Flutter's SetAttendPosition call. openPositions opens the
 * editor for a department with the contract token. drawAtSite pans the map to the site and presses
 * a shape button, and the save button sends the drawn shape to the attendance server. Each test
 * then checks the toast, the rows of the position list and the positions the server holds.
 */
package com.evvinex.lxb.activity;

import static com.evvinex.HostSteps.LXB;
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

import io.flutter.plugin.common.BinaryMessenger;
import stubserver.attend.AttendServer;

/** LXB attendance positions for a company, department or person are drawn, saved and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SetAttendanceRangesJobTest {
    private static AttendServer server;
    private ActivityController<MainActivity> main;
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
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Type 2 with a department id and an empty userUuid opens a department's positions rather than
     * a person's; the reply must be true before the editor is opened.
     */
    private void openPositions(String departmentId) throws Exception {
        BinaryMessenger.Reply reply = send(main.get(), LXB, "SetAttendPosition", "{\"type\":2,\"token\":\"key-contract-1001\","
                + "\"companyUuid\":\"c-100\",\"departmentId\":\"" + departmentId + "\",\"userUuid\":\"\"}");
        assertEquals(true, reply.getResult());
        screen = open(SetAttendanceRangesActivity.class);
    }

    /** The manager pans the map to the site and draws a shape there. */
    private void drawAtSite(int button) {
        ((MapView) screen.get().findViewById(R.id.set_attend_map)).getMap()
                .moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.2085, 120.2119)));
        // moveCamera only pans the map, and the activity's latLngCenter follows later, so the
        // shape button waits until that centre is within 1e-4 degrees of the site.
        idleUntil(() -> {
            LatLng centre = ReflectionHelpers.getField(screen.get(), "latLngCenter");
            return centre != null && Math.abs(centre.latitude - 30.2085) < 1e-4;
        }, 5000);
        // The shape is drawn around latLngCenter, which is why the saved latitude matches the
        // site.
        screen.get().findViewById(button).performClick();
    }

    private RecyclerView rows() {
        // layOut lays the list out so that its rows exist as child views that can be read and
        // clicked.
        return layOut((RecyclerView) screen.get().findViewById(R.id.set_attend_recycler));
    }

    @Test
    public void departmentPositionIsSavedListedAndDeleted() throws Exception {
        openPositions("d-110");
        drawAtSite(R.id.setting_circle_btn);
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> "保存设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The first row shows its number and the shape name 圆形 (circle).
        assertEquals("1  圆形\n", texts(rows().getChildAt(0).findViewById(R.id.adapter_attend_tv)));
        assertEquals(1, server.store().positions.size());
        JSONObject saved = server.store().positions.get(0);
        // scope 2 is stored for a department position, matching the type 2 sent by openPositions.
        assertEquals(2, saved.getInt("scope"));
        assertEquals("d-110", saved.getString("departmentId"));
        assertEquals(30.2085, saved.getDouble("lat"), 1e-5);
        // The drawn circle gets radius 120, not the 150 that ClockInMapJobTest registers directly
        // on the server.
        assertEquals(120, saved.getDouble("radius"), 1e-9);

        // Reopening the editor lists the position as the server returns it, not from the draft.
        screen.pause().stop().destroy();
        openPositions("d-110");
        idleUntil(() -> rows().getChildCount() == 1, 5000);
        rows().getChildAt(0).findViewById(R.id.adapter_delete_btn).performClick();
        // Delete asks for confirmation first; only the positive button sends the delete.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认要删除该考勤范围吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Both the list and the server's store are empty afterwards.
        assertEquals(0, rows().getChildCount());
        assertTrue(server.store().positions.isEmpty());
    }

    /** A delete asked for and cancelled while a new circle is drawn: saving still sends the circle. */
    @Test
    public void aCancelledDeleteKeepsTheDraftBeingDrawn() throws Exception {
        openPositions("d-110");
        drawAtSite(R.id.setting_circle_btn);
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> "保存设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A second circle is drawn as a draft while the first position is already saved.
        drawAtSite(R.id.setting_circle_btn);
        rows().getChildAt(0).findViewById(R.id.adapter_delete_btn).performClick();
        // Cancelling the confirmation must leave that draft in place.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Toasts are reset so that the wait below sees only the toast from the second save.
        ShadowToast.reset();
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // The store now holds the first saved circle and the draft, both with radius 120.
        assertEquals(2, server.store().positions.size());
        assertEquals(120, server.store().positions.get(1).getDouble("radius"), 1e-9);
    }

    /** A department the server does not know: the server's refusal is shown and nothing is kept. */
    @Test
    public void positionOfAnUnknownDepartmentIsRefused() throws Exception {
        // d-999 is a department the server does not know; the polygon button takes a second shape
        // type through the save path.
        openPositions("d-999");
        drawAtSite(R.id.setting_polygon_btn);
        screen.get().findViewById(R.id.set_attend_save).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("设置失败"), 5000);
        // The client puts its 设置失败 prefix before the server's message and the 404 code.
        assertEquals("设置失败,部门不存在：errCode = 404", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getChildCount());
        assertTrue(server.store().positions.isEmpty());
    }
}
