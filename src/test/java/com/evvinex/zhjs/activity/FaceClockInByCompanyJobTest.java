/*
 * Robolectric tests of the zhjs face clock-in flow, with the host MainActivity sending a
 * userAttend message that opens FaceClockInByCompanyActivity for a worker key. The tests pick a
 * project, give ClockInMapFragment a location fix, tap clock-in or clock-out, pass
 * FaceClockInActivity's camera check with a frame built by frame(), and read the records back from
 * AttendServer's store. The server and the 150 circle ranges of projects 501 and 502 around
 * LAT/LNG are set up once for the whole class. Each test opens the host page and grants
 * permissions, while tearDown closes both pages and clears the static map center.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.closeTo;
import static com.evvinex.HostSteps.frame;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.layOut;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.HostSteps.setCircleRange;
import static com.evvinex.HostSteps.startCamera;
import static com.evvinex.HostSteps.uploadOwnFace;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.arcsoft.face.FaceEngine;
import com.evvinex.HostSteps;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.zhjs.fragment.ClockInMapFragment;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.attend.AttendServer;

/** A zhjs worker chooses a project, clocks in on the map with a face check and opens a gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSteps.ShadowYuvImage.class)
public class FaceClockInByCompanyJobTest {
    /**
     * The range center used for every fix: +0.0005° of latitude is about 56 m away and +0.01°
     * about 1.1 km, and the tests expect the first inside the 150 range and the second outside it.
     */
    private static final double LAT = 30.2085;
    private static final double LNG = 120.2119;
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    /**
     * Stays null until userAttend runs, so tearDown checks it before closing.
     */
    private ActivityController<FaceClockInByCompanyActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
        // Both projects get the same center and radius, so one fix is inside or outside for either
        // project.
        setCircleRange("501", LAT, LNG, 150);
        setCircleRange("502", LAT, LNG, 150);
    }

    @AfterClass
    public static void stopServer() {
        // The null check covers a server that failed to start.
        if (server != null) server.stop();
    }

    @Before
    public void setUp() {
        FaceEngine.setActivatedForTests(true); // tests begin behind the face SDK's licence check
        main = openMain();
        // Permissions are granted before any clock-in screen opens, because location and camera
        // are used as soon as the flow starts.
        grant(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Clears the activation flag so it cannot affect other test classes.
        FaceEngine.setActivatedForTests(false);
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
        // The map center is static, so a center from one test would otherwise carry into the next
        // one.
        ClockInMapFragment.center = null;
    }

    private void userAttend(String key, String projectAndFlag) throws Exception {
        // The JSON is built by concatenation: projectAndFlag is empty or starts with a comma, e.g.
        // ,"projectId":502,"isLongClock":0 gives
        // {"key":"…","userType":"worker","projectId":502,"isLongClock":0}; with no projectId the
        // project list opens.
        send(main.get(), TO_APP, "userAttend", "{\"key\":\"" + key + "\",\"userType\":\"worker\"" + projectAndFlag + "}");
        screen = open(FaceClockInByCompanyActivity.class);
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private ClockInMapFragment mapTab() {
        // The map tab is whatever fragment sits in frame_container.
        return (ClockInMapFragment) screen.get().getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The phone's location fix arrives (AMap's location listener) once the project's ranges are drawn. */
    private void locatedAt(double lat, double lng) {
        // The fix is sent only after the arrow text reads 1/1, so the ranges are there to test it
        // against.
        idleUntil(() -> "1/1".equals(text(R.id.attend_arrow_text)), 5000);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Error code 0 marks the fix as successful.
        fix.setErrorCode(0);
        mapTab().onLocationChanged(fix);
    }

    /** Taps 上班 (1) or 下班 (2), confirms, shows the face to the camera and confirms the match. */
    private void clockByFace(int workOnOff, int person) {
        // The tap waits until the worker's face URL has loaded.
        idleUntil(() -> ClockInMapFragment.user_faceUrl != null, 5000);
        screen.get().findViewById(workOnOff == 1 ? R.id.attend_up : R.id.attend_down).performClick();
        assertEquals(workOnOff == 1 ? "确认现在打上班考勤？" : "确认现在打下班考勤？", text(R.id.confirm_layout_text));
        screen.get().findViewById(R.id.confirm_layout_button_confirm).performClick();

        ActivityController<FaceClockInActivity> check = open(FaceClockInActivity.class);
        assertEquals("打卡人：自己", ((TextView) check.get().findViewById(R.id.clock_person_name)).getText().toString());
        // startCamera reaches the preview's camera through its field named mCamera.
        Camera camera = startCamera(check.get().findViewById(R.id.preview), "mCamera");
        // person picks the face in the frame; the tests pass the same number that uploadOwnFace
        // stored, so the check matches.
        shadowOf(camera).invokePreviewCallback(frame(camera, person));
        idleUntil(() -> check.get().findViewById(R.id.clock_dialog_layout).getVisibility() == View.VISIBLE, 5000);
        // A passing check reports its match value in the success hint.
        assertTrue(((TextView) check.get().findViewById(R.id.clock_success_hint)).getText().toString().startsWith("匹配值："));
        check.get().findViewById(R.id.clock_dialog_btn_yes).performClick();
        // Closes the face-check page and returns to the clock-in screen.
        closeTo(check, screen.get());
    }

    private static JSONObject lastLog() {
        // Reads the newest attendance record; this expects at least one record in the store.
        return server.store().logs.get(server.store().logs.size() - 1);
    }

    /** The worker's projects are listed with the remote-clock flag and his face; choosing one opens the map tab. */
    @Test
    public void chooseProjectAndSeeMyFace() throws Exception {
        uploadOwnFace("key-worker-2003", 1);
        // An empty projectAndFlag opens project selection instead of the map.
        userAttend("key-worker-2003", "");
        assertEquals("打卡项目选择", text(R.id.barTitle));

        ListView projects = screen.get().findViewById(R.id.manager_punch_list);
        idleUntil(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 1, 5000);
        // layOut lays the list out so its first child row can be read.
        View row = layOut(projects).getChildAt(0);
        assertEquals("城西学校改建", ((TextView) row.findViewById(R.id.project_name)).getText().toString());
        assertEquals("已开启远程打卡", ((TextView) row.findViewById(R.id.tv222)).getText().toString());
        idleUntil(() -> ClockInMapFragment.user_faceUrl != null, 5000);
        // The face URL is the image host followed by user 2003's stored face_file.
        assertEquals("http://img.clockin.example/" + server.store().user("2003").getString("face_file"), ClockInMapFragment.user_faceUrl);

        row.findViewById(R.id.bgbgbg).performClick();
        assertEquals("定位打卡", text(R.id.barTitle));
        // Tapping the row switches to the map tab for project 502.
        assertEquals("502", screen.get().getProject_id());
        idleUntil(() -> screen.get().findViewById(R.id.content_title) != null, 5000);
        assertEquals("远程打卡开关：已开启", text(R.id.content_title));
    }

    /** A pull-down reload that the server refuses ends with its spinner stopped. */
    @Test
    public void aRefusedReloadStopsTheSpinner() throws Exception {
        userAttend("key-worker-2003", "");
        ListView projects = screen.get().findViewById(R.id.manager_punch_list);
        idleUntil(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 1, 5000);
        JSONObject user = server.store().user("2003");
        // A changed token makes the key fail to log in; the finally block restores it because the
        // server is shared by later tests.
        user.put("token", "key-worker-2003-logged-out"); // the key no longer logs in
        try {
            SwipeRefreshLayout swipe = screen.get().findViewById(R.id.SwipeRefresh_punch_set);
            // Refreshing is turned on first so the test can see the failed reload turn it off.
            swipe.setRefreshing(true);
            CompanySteps.pull(swipe);
            idleUntil(() -> "获取项目信息失败：登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertFalse(swipe.isRefreshing());
        } finally {
            user.put("token", "key-worker-2003");
        }
    }

    /** Inside the project's range the worker clocks in after the face check; the record reaches the server. */
    @Test
    public void clockInInsideTheRangeWithFaceCheck() throws Exception {
        uploadOwnFace("key-worker-2003", 1);
        // isLongClock 0 means remote clock-in is off, so the location must be inside the range.
        userAttend("key-worker-2003", ",\"projectId\":502,\"isLongClock\":0");
        assertEquals("远程打卡开关：已关闭", text(R.id.content_title));
        locatedAt(LAT + 0.0005, LNG);

        clockByFace(1, 1);

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        assertEquals("打卡成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        JSONObject log = lastLog();
        assertEquals("2003", log.getString("user_id"));
        assertEquals("502", log.getString("place_id"));
        assertEquals("1", log.getString("work_on_off"));
        // The stored latitude is the fix that was sent, compared to within 1e-9.
        assertEquals(LAT + 0.0005, log.getDouble("lat"), 1e-9);
        // The recorded face similarity is at least 0.8.
        assertTrue(log.getDouble("similar_degree") >= 0.8);
        assertTrue(log.getString("photo").endsWith(".jpg"));
    }

    /** After clocking out on a project with gates the gate list opens; opening one reaches the server. */
    @Test
    public void openAGateAfterClockingOut() throws Exception {
        // Project 501 has gates; user 2001 uses face 2, and clockByFace(2, 2) below both clocks
        // out and shows that face.
        uploadOwnFace("key-worker-2001", 2);
        userAttend("key-worker-2001", ",\"projectId\":501,\"isLongClock\":0");
        locatedAt(LAT, LNG);

        clockByFace(2, 2);

        // The gate list appears after the clock-out, so the wait looks for a showing dialog that
        // holds the gateway list.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gateway_recycler_view) != null, 5000);
        Dialog gates = ShadowDialog.getLatestDialog();
        RecyclerView rows = layOut((RecyclerView) gates.findViewById(R.id.dialog_gateway_recycler_view));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("东门闸机", ((TextView) rows.getChildAt(0).findViewById(R.id.adapter_gateway_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.adapter_gateway_btn_open).performClick();

        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        JSONObject passage = server.store().passages.get(server.store().passages.size() - 1);
        // The first row is gate 71; both the passage direction and the log's work_on_off are 2 for
        // this clock-out.
        assertEquals("71", passage.getString("gate_id"));
        assertEquals("2001", passage.getString("user_id"));
        assertEquals("2", passage.getString("direction"));
        assertEquals("2", lastLog().getString("work_on_off"));
    }

    /** Outside every range the clock-in is refused before the face check, unless remote clock-in is on. */
    @Test
    public void outsideTheRangeOnlyRemoteClockInIsOffered() throws Exception {
        uploadOwnFace("key-worker-2003", 1);
        userAttend("key-worker-2003", ",\"projectId\":502,\"isLongClock\":0");
        // About 1.1 km from the center, with remote clock-in off.
        locatedAt(LAT + 0.01, LNG);
        idleUntil(() -> ClockInMapFragment.user_faceUrl != null, 5000);
        screen.get().findViewById(R.id.attend_up).performClick();
        // Gives the refusal dialog time to appear.
        com.evvinex.testing.Harness.settle(100);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未在打卡区域内不能打卡！", shadowOf(refused).getMessage().toString());
        assertEquals(View.GONE, screen.get().findViewById(R.id.confirm_layout).getVisibility());
        // Closes the first screen before reopening; screen is then replaced, so tearDown only
        // closes the second one.
        screen.pause().stop().destroy();

        // The same outside fix with isLongClock 1 is let through to the confirm layout.
        userAttend("key-worker-2003", ",\"projectId\":502,\"isLongClock\":1");
        locatedAt(LAT + 0.01, LNG);
        screen.get().findViewById(R.id.attend_up).performClick();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.confirm_layout).getVisibility());
    }

    /** A worker with no face on the server is told so, and confirming does not start the face check. */
    @Test
    public void withoutARegisteredFaceTheClockInStops() throws Exception {
        // No test in this class uploads a face for user 2002.
        userAttend("key-worker-2002", ",\"projectId\":501,\"isLongClock\":1");
        idleUntil(() -> "打卡人脸信息为空，请确定是否上传人脸图片后再试！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        screen.get().findViewById(R.id.attend_up).performClick();
        screen.get().findViewById(R.id.confirm_layout_button_confirm).performClick();
        assertEquals("打卡信息缺失，请重新进入再试！", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the face check never opens.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
