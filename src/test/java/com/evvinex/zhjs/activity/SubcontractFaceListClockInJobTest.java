/*
 * Runs the subcontract face list clock-in (1:N) against a stub attendance server. Each test sends
 * attendListSubcontract with a key, the server as urlHead, project, device, work_on_off, a
 * position and a one-worker list. It then opens the list screen, lets the face be recognised in
 * the list and taps the row's clock button. On success the screen closes and the server's last log
 * mirrors the sent values; on refusal the backend's message is shown and no log is added.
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

/** Subcontract workers clock in by face from a list (1:N), sent to the urlHead backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSteps.ShadowYuvImage.class)
public class SubcontractFaceListClockInJobTest {
    /**
     * Shared by both tests, so its log list keeps entries from earlier tests; the refusal test
     * therefore compares counts instead of expecting an empty list.
     */
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<SubcontractFaceListClockInActivity> screen;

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
        grant(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        FaceEngine.setActivatedForTests(false);
        if (screen != null) screen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private BinaryMessenger.Reply attendListSubcontract(String key, String users) throws Exception {
        // The userList JSON is spliced in as it is, so users must already be a valid JSON array
        // element list such as listWorker builds.
        return send(main.get(), TO_APP, "attendListSubcontract", "{\"key\":\"" + key + "\",\"urlHead\":\"http://localhost:" + server.port()
                + "\",\"projectID\":502,\"DeviceID\":\"9990000000003\",\"work_on_off\":2,\"lat\":30.25,\"lng\":120.16,\"userList\":[" + users + "]}");
    }

    @Test
    public void lastWorkerOnTheListClocksOutAndTheScreenCloses() throws Exception {
        BinaryMessenger.Reply reply = attendListSubcontract("key-subcontract-3001",
                listWorker(main.get(), "2003", "赵磊", "510104199211205535", "泥瓦班", 1));
        // The reply to the Flutter call is checked before the screen opens; the refusal test
        // ignores it.
        assertEquals(true, reply.getResult());
        screen = open(SubcontractFaceListClockInActivity.class);

        // Asks for one recognised row; the first child is the only listed worker.
        RecyclerView rows = recogniseInList(screen.get(), 1);
        rows.getChildAt(0).findViewById(R.id.cl_btnClock).performClick();

        idleUntil(() -> screen.get().isFinishing(), 5000);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        // The latest log is checked field by field against what was sent: projectID 502 becomes
        // place_id "502", DeviceID becomes device, and work_on_off stays 2.
        JSONObject log = server.store().logs.get(server.store().logs.size() - 1);
        assertEquals("subcontract", log.getString("source"));
        assertEquals("2003", log.getString("user_id"));
        assertEquals("502", log.getString("place_id"));
        assertEquals("2", log.getString("work_on_off"));
        assertEquals("9990000000003", log.getString("device"));
        // The recorded similarity must reach at least 0.8.
        assertTrue(log.getDouble("similar_degree") >= 0.8);
    }

    /** A token the backend does not know: its message is shown and the screen stays open. */
    @Test
    public void refusedClockInShowsTheBackendsMessage() throws Exception {
        // Counted first because the static server may already hold logs from the other test.
        int before = server.store().logs.size();
        attendListSubcontract("key-expired", listWorker(main.get(), "2003", "赵磊", "510104199211205535", "泥瓦班", 1));
        screen = open(SubcontractFaceListClockInActivity.class);

        RecyclerView rows = recogniseInList(screen.get(), 1);
        rows.getChildAt(0).findViewById(R.id.cl_btnClock).performClick();

        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打卡失败"), 5000);
        assertEquals("打卡失败：登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().logs.size());
        // A refused clock-in leaves the screen open for another try.
        assertTrue(!screen.get().isFinishing());
    }
}
