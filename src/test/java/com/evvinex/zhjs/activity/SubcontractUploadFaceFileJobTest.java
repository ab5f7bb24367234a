/*
 * Uploads a subcontract worker's face card through the urlHead backend of a stub attendance
 * server. Each test sends subcontractUploadUserFace with a key, the server as urlHead and user
 * 2003, opens the upload screen and waits for the face engine's toast. It then picks a generated
 * face from the album and taps upload. Success finishes the screen with result code 666 and stores
 * a new face file for 2003; an unknown key leaves the screen open behind an error dialog.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.jpegFile;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.pickFromAlbum;
import static com.evvinex.HostSteps.send;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.arcsoft.face.FaceEngine;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.attend.AttendServer;

/** A subcontract manager uploads a worker's face card to the urlHead backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubcontractUploadFaceFileJobTest {
    /**
     * Started once per class on a free port; all URLs are built from its port.
     */
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<SubcontractUploadFaceFileActivity> upload;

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
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        FaceEngine.setActivatedForTests(false);
        // Only destroyed when a test opened it; main is always opened in setUp.
        if (upload != null) upload.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private void uploadFace(String key) throws Exception {
        // The JSON is built by concatenation with the key unescaped; userId is a number while the
        // server is later read with the string "2003".
        send(main.get(), TO_APP, "subcontractUploadUserFace", "{\"key\":\"" + key + "\",\"urlHead\":\"http://localhost:" + server.port() + "\",\"userId\":2003}");
        upload = open(SubcontractUploadFaceFileActivity.class);
        // String.valueOf makes a missing toast read as "null", so the wait only ends once the
        // engine has shown its toast.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("人脸引擎"), 5000);
        upload.get().findViewById(R.id.upload_face_photo_album_btn).performClick();
        pickFromAlbum(upload.get(), jpegFile(face(600, 800, 1)));
        upload.get().findViewById(R.id.upload_face_upload_tv).performClick();
    }

    @Test
    public void managerUploadsASubcontractWorkersFace() throws Exception {
        uploadFace("key-subcontract-3001");
        idleUntil(() -> upload.get().isFinishing(), 5000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // 666 is the result code this screen is expected to finish with after a successful upload.
        assertEquals(666, shadowOf(upload.get()).getResultCode());
        // Only the path's prefix is checked, since the rest of the stored name is chosen by the
        // server.
        assertTrue(server.store().user("2003").getString("face_file").startsWith("face/2003_"));
    }

    /** The backend refuses a token it does not know: its message is shown and the screen stays. */
    @Test
    public void refusedUploadShowsTheBackendsMessage() throws Exception {
        uploadFace("key-expired");
        // Waits up to 5 seconds for the error dialog; its message then holds the backend's reason
        // after the failure prefix.
        idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("上传失败"), 5000);
        assertEquals("上传失败：登录已失效，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Refusal keeps the screen open.
        assertFalse(upload.get().isFinishing());
    }
}
