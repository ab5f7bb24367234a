/*
 * Covers the face upload screen for a worker's own face and for a contract manager uploading a
 * worker's face, against a stub attendance server. Each test reaches the upload screen through a
 * Flutter call and picks a picture through pick(). pick() waits for the face engine's toast before
 * opening the album, so the screen has finished checking the picture before any assertion. Success
 * finishes with result code 666 and either refreshes the settings tab's face URL or tells Flutter
 * the server's answer. A faceless picture, an unknown worker and an unactivated engine each keep
 * the upload button hidden or the screen open.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.arcsoft.face.FaceEngine;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.flutter.plugin.common.MethodCall;
import stubserver.attend.AttendServer;

/** A face photo picked in the album is checked for a face and uploaded (own face, a contract worker's face). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadFaceFileJobTest {
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    /**
     * Set by each test; workerReplacesOwnFace clears it after closing the screen itself, so
     * teardown does not destroy it twice.
     */
    private ActivityController<UploadFaceFileActivity> upload;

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
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
    }

    @After
    public void tearDown() {
        FaceEngine.setActivatedForTests(false);
        if (upload != null) upload.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** Opens the album from the screen, picks the picture and waits until the screen has looked at it. */
    private void pick(Bitmap picture) throws Exception {
        // The prefix matches the engine's success and failure toasts alike, so the
        // unactivated-device test gets past this wait too.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("人脸引擎"), 5000);
        upload.get().findViewById(R.id.upload_face_photo_album_btn).performClick();
        Intent album = pickFromAlbum(upload.get(), jpegFile(picture));
        // The returned intent is the one the screen launched, so this checks the album was opened
        // as a pick.
        assertEquals(Intent.ACTION_PICK, album.getAction());
    }

    /** From "choose project" the worker replaces his own face; the server keeps the new photo and the settings tab shows it. */
    @Test
    public void workerReplacesOwnFace() throws Exception {
        // A worker key opens the company clock-in screen, whose change-face button leads to the
        // upload screen.
        send(main.get(), TO_APP, "userAttend", "{\"key\":\"key-worker-2001\",\"userType\":\"worker\"}");
        ActivityController<FaceClockInByCompanyActivity> host = open(FaceClockInByCompanyActivity.class);
        host.get().findViewById(R.id.yun_my_change_face_btn).performClick();
        upload = open(UploadFaceFileActivity.class);

        pick(face(600, 800, 1));
        View send = upload.get().findViewById(R.id.upload_face_upload_tv);
        // The upload button only becomes visible once a face was found in the picked picture.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        idleUntil(() -> upload.get().isFinishing(), 5000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // 666 is the result code the screen is expected to set when the upload succeeded.
        assertEquals(666, shadowOf(upload.get()).getResultCode());
        String faceFile = server.store().user("2001").getString("face_file");
        assertTrue(faceFile.startsWith("face/2001_"));
        // back on the settings tab, "my face" shows the new photo; a second change within 24 hours is refused
        closeTo(upload, host.get());
        upload = null;
        idleUntil(() -> ("http://img.clockin.example/" + faceFile).equals(ClockInMapFragment.user_faceUrl), 5000);
        host.get().findViewById(R.id.yun_my_change_face_btn).performClick();
        // A second change right after the first is refused with the limit toast, which begins with
        // a fixed prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("修改限制,请 "));
        host.pause().stop().destroy();
    }

    /** A contract manager uploads a worker's face; Flutter is told with the server's answer. */
    @Test
    public void managerUploadsAContractWorkersFace() throws Exception {
        // Unlike the own-face test, this call opens the upload screen directly, with no host
        // screen in between.
        send(main.get(), TO_APP, "contractUploadUserFace", "{\"key\":\"key-contract-1001\",\"userId\":2002}");
        upload = open(UploadFaceFileActivity.class);

        pick(face(600, 800, 2));
        upload.get().findViewById(R.id.upload_face_upload_tv).performClick();

        idleUntil(() -> upload.get().isFinishing(), 5000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<MethodCall> toFlutter = messenger(main.get()).sentCalls(FROM_APP);
        MethodCall told = toFlutter.get(toFlutter.size() - 1);
        assertEquals("uploadFaceFileSuccess", told.method);
        // The arguments are a JSON string whose "datas" object holds the server's answer.
        JSONObject answer = new JSONObject((String) told.arguments).getJSONObject("datas");
        assertEquals("2002", answer.getString("user_id"));
        assertEquals(server.store().user("2002").getString("face_file"), answer.getString("face_file"));
    }

    /** A picture without a face is not offered for upload; a worker the server does not know is refused with its message. */
    @Test
    public void noFaceOrUnknownWorkerIsRefused() throws Exception {
        send(main.get(), TO_APP, "contractUploadUserFace", "{\"key\":\"key-contract-1001\",\"userId\":9999}");
        upload = open(UploadFaceFileActivity.class);
        // A plain white 600 by 800 bitmap has no face, so the check must reject it.
        Bitmap blank = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(blank);
        AlertDialog noFace = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未检出人脸特征或人脸占图片比例小于1/3，请确保人脸占图比大于1/3！", shadowOf(noFace).getMessage().toString());
        // The upload button stays hidden after a rejected picture.
        assertEquals(View.GONE, upload.get().findViewById(R.id.upload_face_upload_tv).getVisibility());

        // A real face is picked on the same screen to reach the server, which then refuses user
        // 9999 as unknown.
        upload.get().findViewById(R.id.upload_face_photo_album_btn).performClick();
        pickFromAlbum(upload.get(), jpegFile(face(600, 800, 1)));
        upload.get().findViewById(R.id.upload_face_upload_tv).performClick();
        idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("上传失败"), 5000);
        assertEquals("上传失败：上传人脸头像失败：用户不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal keeps the screen open.
        assertFalse(upload.get().isFinishing());
    }

    /** The face SDK's licence check stays in force: a device without activation is refused and finds no face. */
    @Test
    public void deviceWithoutActivationIsRefused() throws Exception {
        // Activation is switched off before the screen opens, so the engine fails its licence
        // check; teardown switches it off again anyway.
        FaceEngine.setActivatedForTests(false);
        send(main.get(), TO_APP, "contractUploadUserFace", "{\"key\":\"key-contract-1001\",\"userId\":2002}");
        upload = open(UploadFaceFileActivity.class);
        pick(face(600, 800, 2));
        // showedToast checks every toast shown, not only the latest, and the engine's error code
        // is part of the expected text.
        assertTrue(ShadowToast.showedToast("人脸引擎激活失败：无效的 App Id(28673)"));
        // Without an engine no face is found, so the upload button stays hidden.
        assertEquals(View.GONE, upload.get().findViewById(R.id.upload_face_upload_tv).getVisibility());
    }
}
