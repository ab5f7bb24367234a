/*
 * Tests the 1:N list clock-in. The host receives an "attendList" message with a company, device,
 * project, clock direction, position and a list of workers with face data. It must accept the list
 * before FaceListClockInActivity is opened. recogniseInList then presents a face and returns the
 * result rows, and tapping a row's clock button uploads a record. Assertions read the rows, the
 * toasts and the logs held by the AttendServer.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.listWorker;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.recogniseInList;
import static com.evvinex.HostSteps.send;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import io.flutter.plugin.common.BinaryMessenger;
import stubserver.attend.AttendServer;

/** Contract workers clock in by face from the list Flutter downloaded (1:N). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSteps.ShadowYuvImage.class)
public class FaceListClockInJobTest {
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<FaceListClockInActivity> screen;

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
        FaceEngine.setActivatedForTests(true); // tests begin behind the face SDK's licence check
        main = openMain();
        // Only the camera is needed; the position comes in the message, not from a location fix.
        grant(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        FaceEngine.setActivatedForTests(false);
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * users is a comma-joined sequence of entries without the brackets; "" gives an empty
     * userList. The fixed project_depart_id 501 and lat 30.2085 come back in the log as place_id
     * and lat.
     */
    private BinaryMessenger.Reply attendList(String users) throws Exception {
        return send(main.get(), TO_APP, "attendList", "{\"key\":\"key-contract-1001\",\"type\":\"contract\",\"CompanyID\":501,"
                + "\"DeviceID\":9990000000002,\"project_depart_id\":501,\"work_on_off\":1,\"lat\":30.2085,\"lng\":120.2119,"
                + "\"userList\":[" + users + "]}");
    }

    @Test
    public void recognisedWorkerTapsClockAndTheRecordIsUploaded() throws Exception {
        // The last argument of listWorker picks the face. recogniseInList presents face 1, so only
        // the first of the two workers should match.
        BinaryMessenger.Reply reply = attendList(listWorker(main.get(), "2001", "张伟", "330106199003074517", "木工班", 1) + ","
                + listWorker(main.get(), "2002", "李娜", "11010519880512262X", "钢筋班", 2));
        // A true result means the host accepted the list; an empty one gets an error reply
        // instead.
        assertEquals(true, reply.getResult());
        screen = open(FaceListClockInActivity.class);

        RecyclerView rows = recogniseInList(screen.get(), 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        // The name cell is the name, four spaces and the gender.
        assertEquals("张伟    男", ((TextView) row.findViewById(R.id.cl_name)).getText().toString());
        assertEquals("木工班", ((TextView) row.findViewById(R.id.cl_groupName)).getText().toString());
        row.findViewById(R.id.cl_btnClock).performClick();

        idleUntil(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        JSONObject log = lastLog();
        assertEquals("2001", log.getString("user_id"));
        // place_id is the project_depart_id from the message and lat is the message's latitude,
        // since this screen takes no fix.
        assertEquals("501", log.getString("place_id"));
        assertEquals("1", log.getString("work_on_off"));
        assertEquals(30.2085, log.getDouble("lat"), 1e-9);
        assertTrue(log.getDouble("similar_degree") >= 0.8);
        assertTrue(log.getString("photo").endsWith(".jpg"));
        // two people on the list: the screen stays open for the next one
        assertEquals(View.GONE, screen.get().findViewById(R.id.clock_dialog_layout).getVisibility());
        assertTrue(!screen.get().isFinishing());
    }

    /** A worker on the list without a face feature is passed over; the next one is still recognised. */
    @Test
    public void aWorkerWithoutAFaceFeatureIsPassedOver() throws Exception {
        // This entry has an empty id_card and an empty faceInfo object. The list is still accepted
        // and the worker after it is still recognised.
        attendList("{\"pgInfo\":{\"user_id\":2004,\"real_name\":\"孙强\",\"id_card\":\"\",\"group_name\":\"木工班\"},\"faceInfo\":{}},"
                + listWorker(main.get(), "2001", "张伟", "330106199003074517", "木工班", 1));
        screen = open(FaceListClockInActivity.class);
        RecyclerView rows = recogniseInList(screen.get(), 1);
        assertEquals("张伟    男", ((TextView) rows.getChildAt(0).findViewById(R.id.cl_name)).getText().toString());
    }

    /** The server refuses a worker who is not on the project: its message is shown, nothing is stored. An empty list is refused at once. */
    @Test
    public void refusedClockInShowsTheServersMessage() throws Exception {
        // An empty list is refused in the reply and with a toast, before any screen opens.
        BinaryMessenger.Reply empty = attendList("");
        assertEquals("打卡人脸信息无数据", empty.getErrorMessage());
        assertEquals("无打卡人脸信息，请确定是否下载到了本地！", ShadowToast.getTextOfLatestToast());

        // The log count is taken first so the refusal can be shown to store nothing.
        int before = server.store().logs.size();
        attendList(listWorker(main.get(), "2003", "赵磊", "510104199211205535", "泥瓦班", 2));
        screen = open(FaceListClockInActivity.class);
        // Face 2 matches the one listed worker, who is not on project 501 at the server.
        RecyclerView rows = recogniseInList(screen.get(), 2);
        rows.getChildAt(0).findViewById(R.id.cl_btnClock).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打卡失败"), 5000);
        assertEquals("打卡失败：该人员不在此项目中", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().logs.size());
        assertTrue(!screen.get().isFinishing());
    }

    private static JSONObject lastLog() {
        // The size is asserted first so an empty store fails with an assertion rather than an
        // index error.
        assertTrue(server.store().logs.size() > 0);
        return server.store().logs.get(server.store().logs.size() - 1);
    }
}
