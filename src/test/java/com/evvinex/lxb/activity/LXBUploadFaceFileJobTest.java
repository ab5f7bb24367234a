/*
 * Walks an LXB worker who has no stored face from the clock-in map to the face upload screen,
 * through the app's face camera and back. openMap asks Flutter for the map of department d-120,
 * and openUpload waits for the face engine to load. takeFaceWithTheAppCamera then returns a
 * picture path to the upload screen. The tests press upload and check either the server's stored
 * face and the map's refreshed icon, or the server's refusal. The picture the camera returns is
 * the static scene set just before the shutter is pressed, and tearDown clears it.
 */
package com.evvinex.lxb.activity;

import static com.evvinex.HostSteps.LXB;
import static com.evvinex.HostSteps.closeTo;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.frame;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.jpeg;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.HostSteps.startCamera;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.arcsoft.face.FaceEngine;
import com.evvinex.HostSteps;
import com.evvinex.LTYApplication;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;
import com.evvinex.zhjs.activity.CameraGetFaceActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.attend.AttendServer;

/** An LXB worker without a face takes one with the app's face camera and uploads it; the map then has it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSteps.ShadowPictureCamera.class)
public class LXBUploadFaceFileJobTest {
    private static AttendServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<ClockInMapActivity> map;
    private ActivityController<LXBUploadFaceFileActivity> upload;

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
        grant(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        FaceEngine.setActivatedForTests(false);
        // scene is static, so without this reset a picture left from one test would still be set
        // when the next test's camera runs.
        HostSteps.ShadowPictureCamera.scene = null;
        // upload is null when a test fails before openUpload, and may already be destroyed after a
        // successful upload has finished it.
        if (upload != null && !upload.get().isDestroyed()) upload.pause().stop().destroy();
        map.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Both tests use department d-120 and user uuid-2002; only the token changes, and the channel
     * reply is not checked here.
     */
    private void openMap(String token) throws Exception {
        send(main.get(), LXB, "UserAttend", "{\"type\":3,\"token\":\"" + token + "\",\"companyUuid\":\"c-100\","
                + "\"departmentId\":\"d-120\",\"userUuid\":\"uuid-2002\"}");
        map = open(ClockInMapActivity.class);
    }

    private void openUpload() {
        upload = open(LXBUploadFaceFileActivity.class);
        // The face engine loads in the background; either of its two success toasts, plain load or
        // activation then load, ends the wait.
        idleUntil(() -> ShadowToast.showedToast("人脸引擎加载成功") || ShadowToast.showedToast("人脸引擎激活加载成功"), 5000);
    }

    /** In the face camera: the face is found in the preview, the user takes the picture; it comes back to the upload screen. */
    private void takeFaceWithTheAppCamera() throws Exception {
        upload.get().findViewById(R.id.upload_face_to_camera_btn).performClick();
        ActivityController<CameraGetFaceActivity> camera = open(CameraGetFaceActivity.class);
        Camera device = startCamera(camera.get().findViewById(R.id.camera_surfaceView), "mCamera");
        // A frame of person 2, so the preview shows a face.
        byte[] frame = frame(device, 2);
        shadowOf(device).invokePreviewCallback(frame);
        TextView take = camera.get().findViewById(R.id.camera_take);
        // The take button's text changes to 拍照 once a face has been found in the preview; the wait
        // keeps the click below from coming before that.
        idleUntil(() -> "拍照".equals(take.getText().toString()), 5000);
        // The picture is drawn at the camera's preview size and set as the scene before the click,
        // because the shutter returns whatever scene holds at that moment.
        Camera.Size size = device.getParameters().getPreviewSize();
        HostSteps.ShadowPictureCamera.scene = jpeg(face(size.width, size.height, 2));
        take.performClick();
        idleUntil(() -> camera.get().isFinishing(), 5000);
        // The camera returns the saved file's path as the filePath extra, in the app's image
        // folder with a takePic_ prefix.
        assertTrue(shadowOf(camera.get()).getResultIntent().getStringExtra("filePath").startsWith(LTYApplication.appBaseFolder + "/image/takePic_"));
        // closeTo hands the camera's result back to the upload screen, whose upload button must
        // then be visible.
        closeTo(camera, upload.get());
    }

    @Test
    public void workerTakesAndUploadsHisFaceAndTheMapHasIt() throws Exception {
        // No face is registered for key-worker-2002 in this class, so the map offers an upload
        // instead of loading an icon.
        openMap("key-worker-2002");
        // the map finds no face for the worker and asks to upload one; the user agrees
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(HostSteps.texts(ask.getWindow().getDecorView()).contains("未获取到您的人脸头像，是否去上传人脸头像？"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the upload screen; the wait lasts until that start has been
        // recorded.
        idleUntil(() -> shadowOf(map.get()).peekNextStartedActivity() != null, 5000);
        openUpload();
        takeFaceWithTheAppCamera();
        View send = upload.get().findViewById(R.id.upload_face_upload_tv);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        idleUntil(() -> upload.get().isFinishing(), 5000);
        assertEquals("上传成功,可进行人脸打卡", ShadowToast.getTextOfLatestToast());
        // The server names the stored face file after user id 2002.
        String face = server.store().user("2002").getString("face_file");
        assertTrue(face.startsWith("face/2002_"));
        // Back on the map, the face is read again, and iconUrl becomes the asset host followed by
        // the stored face path.
        closeTo(upload, map.get());
        idleUntil(() -> ("http://img.assets.example/" + face).equals(ReflectionHelpers.getField(map.get(), "iconUrl")), 5000);
    }

    /** An expired token: the server's refusal is shown and the screen stays. */
    @Test
    public void refusedUploadShowsTheServersMessage() throws Exception {
        openMap("key-expired");
        // This test reaches the upload screen through the map's update-face button instead of the
        // dialog.
        map.get().findViewById(R.id.clock_map_update_face_btn).performClick();
        openUpload();
        takeFaceWithTheAppCamera();
        upload.get().findViewById(R.id.upload_face_upload_tv).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"), 5000);
        // The toast joins the client's 上传失败 prefix with the server's message and its 401 code.
        assertEquals("上传失败：上传人脸头像失败,登录已失效，请重新登录：errCode = 401", ShadowToast.getTextOfLatestToast());
        // A refused upload does not finish the upload screen.
        assertTrue(!upload.get().isFinishing());
    }
}
