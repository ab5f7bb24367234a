/*
 * Drives the LTY face-change screen end to end under Robolectric against a stub attendance server.
 * Each test sends ltyChangeFace from the Flutter side with a token and an upload URL pointing at
 * that server. It then opens the upload screen, waits for the face engine to report, picks a
 * generated face from the album and taps upload. On success the last call sent back to Flutter
 * must carry the URL of the face file the server stored; on refusal an error dialog shows and
 * Flutter hears nothing.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.FROM_APP;
import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.closeTo;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.jpegFile;
import static com.evvinex.HostSteps.messenger;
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

import java.util.List;

import io.flutter.plugin.common.MethodCall;
import stubserver.attend.AttendServer;

/** The LTY account's face is changed at the upload URL Flutter gives; Flutter gets the new face's URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LTYUploadFaceFileJobTest {
    /**
     * Started once for the whole class and shared by its tests, so state kept by the stub store
     * from one test can still be there in the next.
     */
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<LTYUploadFaceFileActivity> upload;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so every URL here is built from server.port()
        // rather than a fixed number.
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
        // Skipped when no test opened the upload screen or when it has already been destroyed, so
        // teardown never destroys it twice.
        if (upload != null && !upload.get().isDestroyed()) upload.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private void changeFace(String token) throws Exception {
        // The JSON is built by string concatenation with the token placed unescaped, so a token
        // containing a quote would break the arguments.
        send(main.get(), TO_APP, "ltyChangeFace", "{\"token\":\"" + token + "\",\"uploadUrl\":\"http://localhost:" + server.port() + "/lty/face\"}");
        upload = open(LTYUploadFaceFileActivity.class);
        // Waits up to 5 seconds for the face engine's toast; String.valueOf turns a missing toast
        // into "null", so the check is simply false until one appears.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("人脸引擎"), 5000);
        upload.get().findViewById(R.id.upload_face_photo_album_btn).performClick();
        // A generated 600 by 800 face picture is written as a JPEG and handed back to the screen
        // as the album's result.
        pickFromAlbum(upload.get(), jpegFile(face(600, 800, 2)));
        upload.get().findViewById(R.id.upload_face_upload_tv).performClick();
    }

    @Test
    public void accountFaceIsChangedAndFlutterGetsItsUrl() throws Exception {
        changeFace("key-worker-2002");
        // The screen only finishes on the success path, so this wait is the signal that the upload
        // went through.
        idleUntil(() -> upload.get().isFinishing(), 5000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        closeTo(upload, main.get());

        List<MethodCall> told = messenger(main.get()).sentCalls(FROM_APP);
        assertEquals("ltyChangeFace", told.get(told.size() - 1).method);
        String url = (String) told.get(told.size() - 1).arguments;
        assertEquals("http://localhost:" + server.port() + "/" + server.store().user("2002").getString("face_file"), url);
    }

    /** An unknown token is refused with the server's message; Flutter is told nothing. */
    @Test
    public void refusedUploadTellsFlutterNothing() throws Exception {
        changeFace("token-nobody");
        idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("上传失败"), 5000);
        assertEquals("上传失败:登录已失效，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On refusal the screen stays open; the test closes it with the cancel button.
        assertFalse(upload.get().isFinishing());
        upload.get().findViewById(R.id.upload_face_cancel).performClick();
        closeTo(upload, main.get());
        // Nothing at all was sent to Flutter, not merely a different method.
        assertTrue(messenger(main.get()).sentCalls(FROM_APP).isEmpty());
    }
}
