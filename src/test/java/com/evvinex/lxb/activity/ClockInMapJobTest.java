/*
 * Drives the LXB clock-in map end to end against an in-process attendance server. Each test
 * registers a worker's face, asks Flutter to open the map through the LXB channel, feeds the map a
 * location fix and then presses a clock-in button. The server lives for the whole class and holds
 * one circular department position, registered once in startServer, which every test is measured
 * against. Inside the circle, the face check runs on a camera frame of the same person and the
 * server's newest log is inspected. Outside it, only a department with remote clock-in reaches the
 * face check.
 */
package com.evvinex.lxb.activity;

import static com.evvinex.HostSteps.LXB;
import static com.evvinex.HostSteps.closeTo;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.frame;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.jpeg;
import static com.evvinex.HostSteps.locate;
import static com.evvinex.HostSteps.lxbCall;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.HostSteps.startCamera;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.face.FaceEngine;
import com.evvinex.HostSteps;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.attend.AttendServer;

/** An LXB worker clocks in on the map inside his department's position after a face check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSteps.ShadowYuvImage.class)
public class ClockInMapJobTest {
    /**
     * Centre of the department's circle; the tests place the worker 0.0004 or 0.01 degrees of
     * latitude north of it.
     */
    private static final double LAT = 30.2085;
    private static final double LNG = 120.2119;
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<ClockInMapActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
        // A circle of radius 150 around LAT/LNG, sent as a JSON string inside the request's
        // position field.
        String circle = new JSONObject().put("type", 1).put("lat", LAT).put("lng", LNG).put("radius", 150).toString();
        // Registers the circle for department d-110 of company c-100 with the contract token; type
        // "2" is the same type value SetAttendanceRangesJobTest sends when it opens a department's
        // positions.
        lxbCall("phoneAttend/setAttendPosition", "key-contract-1001",
                new JSONObject().put("type", "2").put("companyUuid", "c-100").put("departmentId", "d-110").put("position", circle));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Before
    public void setUp() {
        FaceEngine.setActivatedForTests(true); // tests begin behind the face SDK's licence check
        main = openMain();
        grant(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // The flag is set through a static call, so it is cleared here to keep it from reaching
        // later test classes.
        FaceEngine.setActivatedForTests(false);
        // screen stays null when a test fails before userAttend opens the map.
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The worker's face as the face-upload screen stores it. */
    private static void registeredFace(String token, String userUuid, int person) throws Exception {
        // person picks which synthetic face is drawn, and the face check later feeds a frame of
        // the same person number; NO_WRAP keeps the Base64 text free of line breaks inside the
        // JSON value.
        String photo = Base64.encodeToString(jpeg(face(300, 400, person)), Base64.NO_WRAP);
        // The setup requires result 1 from the upload before any map is opened.
        assertEquals(1, lxbCall("file/faceImgUpload", token, new JSONObject().put("userId", userUuid).put("imgStr", photo)).getInt("result"));
    }

    /** Flutter opens the clock-in map; waits until the rule and the worker's face are loaded. */
    private void userAttend(String token, String departmentId, String userUuid) throws Exception {
        // The map is requested through the Flutter LXB channel as the method UserAttend; type 3
        // plus token, company, department and user uuid select whose rule and face the map loads,
        // and the reply must be true.
        assertEquals(true, send(main.get(), LXB, "UserAttend", "{\"type\":3,\"token\":\"" + token + "\",\"companyUuid\":\"c-100\","
                + "\"departmentId\":\"" + departmentId + "\",\"userUuid\":\"" + userUuid + "\"}").getResult());
        screen = open(ClockInMapActivity.class);
        // Both loads are asynchronous: the work-on button becomes visible once the rule is in, and
        // the private iconUrl field leaves the empty string once the face has been fetched, so the
        // test does not act on a half-loaded screen.
        idleUntil(() -> screen.get().findViewById(R.id.clock_map_work_on).getVisibility() == View.VISIBLE
                && !"".equals(ReflectionHelpers.getField(screen.get(), "iconUrl")), 5000);
    }

    private String topHint() {
        return ((TextView) screen.get().findViewById(R.id.clock_map_top_hint)).getText().toString();
    }

    @Test
    public void workerClocksInInsideTheDepartmentsPosition() throws Exception {
        registeredFace("key-worker-2001", "uuid-2001", 1);
        userAttend("key-worker-2001", "d-110", "uuid-2001");
        // The hint reports phone clock-in on and remote clock-in off for d-110, so in this
        // department the position alone decides the outcome.
        assertEquals("手机打卡：已开启，远程打卡：已关闭", topHint());
        // 0.0004 degrees of latitude is about 44 m north of the centre, inside the radius of 150;
        // the fix is handed to the activity's private location client.
        locate(ReflectionHelpers.getField(screen.get(), "locationClient"), LAT + 0.0004, LNG);

        // Work-on is pressed inside the circle, so the face-check activity is started instead of a
        // refusal.
        screen.get().findViewById(R.id.clock_map_work_on).performClick();
        ActivityController<LXBFaceClockInActivity> check = open(LXBFaceClockInActivity.class);
        assertEquals("打卡人", ((TextView) check.get().findViewById(R.id.clock_person_name)).getText().toString());
        // startCamera starts the camera that the preview view holds in its mCamera field, so that
        // a frame can be pushed through the preview callback.
        Camera camera = startCamera(check.get().findViewById(R.id.preview), "mCamera");
        // A frame of person 1, the same synthetic person registered for uuid-2001.
        shadowOf(camera).invokePreviewCallback(frame(camera, 1));
        // clock_dialog_layout appears once the frame has been checked; its yes button confirms the
        // clock-in.
        idleUntil(() -> check.get().findViewById(R.id.clock_dialog_layout).getVisibility() == View.VISIBLE, 5000);
        check.get().findViewById(R.id.clock_dialog_btn_yes).performClick();
        // closeTo finishes the check and returns to the map; the success dialog and the server log
        // below appear only after this return.
        closeTo(check, screen.get());

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        assertEquals("打卡成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The newest entry in the server's log is this clock-in: user_id 2001 matches uuid-2001,
        // place_id holds the company c-100 rather than the department, and work_on_off is 1 for
        // the work-on button.
        JSONObject log = server.store().logs.get(server.store().logs.size() - 1);
        assertEquals("lxb", log.getString("source"));
        assertEquals("2001", log.getString("user_id"));
        assertEquals("c-100", log.getString("place_id"));
        assertEquals("1", log.getString("work_on_off"));
        assertEquals("21", log.getString("type"));
        // The logged latitude is the fix passed to locate, not the circle's centre.
        assertEquals(LAT + 0.0004, log.getDouble("lat"), 1e-9);
        // similar_degree carries the face match score; 0.8 is the lowest value this test accepts.
        assertTrue(log.getDouble("similar_degree") >= 0.8);
        assertTrue(log.getString("photo").endsWith(".jpg"));
        // The map also keeps the last clock-in position in the clockPosition preferences as
        // String.valueOf of the same double, so the text must match exactly.
        SharedPreferences last = screen.get().getSharedPreferences("clockPosition", Context.MODE_PRIVATE);
        assertEquals(String.valueOf(LAT + 0.0004), last.getString("lat", ""));
    }

    /** Outside every position the clock-in is refused; a department with remote clock-in lets it through. */
    @Test
    public void outsideThePositionOnlyRemoteClockInPasses() throws Exception {
        registeredFace("key-worker-2001", "uuid-2001", 1);
        userAttend("key-worker-2001", "d-110", "uuid-2001");
        // 0.01 degrees north is about 1.1 km away, outside the circle.
        locate(ReflectionHelpers.getField(screen.get(), "locationClient"), LAT + 0.01, LNG);
        screen.get().findViewById(R.id.clock_map_work_off).performClick();
        // The refusal is only a toast, and the next assertion shows that no face-check activity
        // was started.
        assertEquals("未在打卡范围内", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // The first map is torn down here because screen is reassigned below and tearDown destroys
        // only the last one.
        screen.pause().stop().destroy();

        // A second worker, with face person 2, in department d-120, whose hint shows remote
        // clock-in on.
        registeredFace("key-worker-2003", "uuid-2003", 2);
        userAttend("key-worker-2003", "d-120", "uuid-2003");
        assertEquals("手机打卡：已开启，远程打卡：已开启", topHint());
        locate(ReflectionHelpers.getField(screen.get(), "locationClient"), LAT + 0.01, LNG);
        screen.get().findViewById(R.id.clock_map_work_off).performClick();
        // With remote clock-in on, the same out-of-range press starts the face check.
        assertEquals(LXBFaceClockInActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
