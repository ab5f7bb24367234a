/*
 * Drives UserFaceCheckActivity end to end under Robolectric: the main activity receives
 * "doUserFaceCheck" on the TO_APP channel with a face URL and a user name, the check activity that
 * call starts is opened, camera preview frames are pushed in by hand, and the test asserts on the
 * result dialog and on what goes back to Flutter on FROM_APP. The attendance server and the
 * uploaded face's URL are static, so the server lives for the whole class and the face is uploaded
 * only in the first setUp. Each test needs the face engine activated and the camera permission
 * granted before it opens a check; setUp does both and tearDown undoes them.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.FROM_APP;
import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.closeTo;
import static com.evvinex.HostSteps.frame;
import static com.evvinex.HostSteps.grant;
import static com.evvinex.HostSteps.messenger;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static com.evvinex.HostSteps.startCamera;
import static com.evvinex.HostSteps.uploadOwnFace;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.face.FaceEngine;
import com.evvinex.HostSteps;
import com.evvinex.MainActivity;
import com.evvinex.lxb.R;
import com.evvinex.view.SurfaceViewAlone;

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
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import stubserver.attend.AttendServer;

/** The live face is checked against the stored face at the URL Flutter gives; Flutter gets the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSteps.ShadowYuvImage.class)
public class UserFaceCheckJobTest {
    /**
     * Shared by every test of the class: started once in startServer and stopped in stopServer;
     * its store is where setUp reads the uploaded face's file name.
     */
    private static AttendServer server;
    /**
     * Static because JUnit builds a new instance per test; it stays null until the first setUp
     * uploads the face, and every later test reuses it.
     */
    private static String faceUrl;
    private ActivityController<MainActivity> main;
    private ActivityController<UserFaceCheckActivity> check;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // FaceEngine.init answers MERR_SDK_NOT_ACTIVATED while this flag is false, so it must be
        // set before the check activity opens; tearDown clears it so it does not carry over to
        // later tests.
        FaceEngine.setActivatedForTests(true); // tests begin behind the face SDK's licence check
        if (faceUrl == null) {
            // The face is uploaded for user 3001, and its stored face_file is then read back from
            // the server's store to build the URL Flutter would pass.
            uploadOwnFace("key-subcontract-3001", 2);
            faceUrl = "http://img.attendance.example/" + server.store().user("3001").getString("face_file");
        }
        main = openMain();
        grant(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        FaceEngine.setActivatedForTests(false);
        // check stays null when a test never opened one, and it may already be destroyed after
        // closing back to main, so it is torn down only while still alive; main is always torn
        // down.
        if (check != null && !check.get().isDestroyed()) check.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Sends the call as Flutter would, with the URL put into the JSON unescaped (so it must hold
     * no quote), then opens the activity that call started and starts the camera on its preview
     * view through its mCamera field; the returned Camera is where frames are pushed in.
     */
    private Camera openCheck(String url) throws Exception {
        send(main.get(), TO_APP, "doUserFaceCheck", "{\"faceUrl\":\"" + url + "\",\"userName\":\"陈静\"}");
        check = open(UserFaceCheckActivity.class);
        return startCamera(check.get().findViewById(R.id.preview), "mCamera");
    }

    @Test
    public void matchingLiveFaceIsReportedToFlutter() throws Exception {
        Camera camera = openCheck(faceUrl);
        // The label is built from userName in the call's arguments.
        assertEquals("识别人：陈静", ((TextView) check.get().findViewById(R.id.clock_person_name)).getText().toString());
        // Robolectric's camera delivers no frames by itself, so one frame is pushed through the
        // preview callback; frame(camera, 2) uses the same number the upload in setUp used, and
        // this test expects it to match.
        shadowOf(camera).invokePreviewCallback(frame(camera, 2));
        // The result dialog is awaited for up to 5000 ms rather than checked at once after the
        // callback.
        idleUntil(() -> check.get().findViewById(R.id.clock_dialog_layout).getVisibility() == View.VISIBLE, 5000);
        assertEquals("识别成功", ((TextView) check.get().findViewById(R.id.clock_dialog_title)).getText().toString());
        check.get().findViewById(R.id.clock_dialog_btn_yes).performClick();
        closeTo(check, main.get());

        // The call to Flutter is inspected only after the dialog is confirmed and the check has
        // closed back to main; the result is the last call on FROM_APP, whose argument is a JSON
        // string.
        List<MethodCall> told = messenger(main.get()).sentCalls(FROM_APP);
        assertEquals("userFaceCheck", told.get(told.size() - 1).method);
        JSONObject result = new JSONObject((String) told.get(told.size() - 1).arguments);
        assertTrue(result.getDouble("similar") >= 0.8);
        // faceBase64 is URL-encoded Base64, so it is URL-decoded first and Base64-decoded second;
        // the crop must begin with 0xFF 0xD8, the JPEG start-of-image marker.
        byte[] crop = Base64.decode(URLDecoder.decode(result.getString("faceBase64"), "UTF-8"), Base64.DEFAULT);
        assertEquals((byte) 0xff, crop[0]);
        assertEquals((byte) 0xd8, crop[1]);
    }

    /** Another person's face gives no match; leaving tells Flutter nothing; no face URL is refused at once. */
    @Test
    public void otherFaceIsNotMatchedAndLeavingTellsFlutterNothing() throws Exception {
        Camera camera = openCheck(faceUrl);
        SurfaceViewAlone preview = check.get().findViewById(R.id.preview);
        // The frame is held back until the preview's clockFaceFeature field, read by reflection,
        // is set, so it does not arrive before that field exists.
        idleUntil(() -> ReflectionHelpers.getField(preview, "clockFaceFeature") != null, 5000);
        // frame(camera, 1) uses a different number from the upload's and is expected not to match.
        shadowOf(camera).invokePreviewCallback(frame(camera, 1));
        // With no dialog to wait for, the test takes faceData turning null again as the sign the
        // frame has been handled, and only then checks that the dialog stayed GONE.
        idleUntil(() -> ReflectionHelpers.getField(preview, "faceData") == null, 5000);
        assertEquals(View.GONE, check.get().findViewById(R.id.clock_dialog_layout).getVisibility());
        // Leaving through clock_exit must send nothing at all on FROM_APP, not even a failure.
        check.get().findViewById(R.id.clock_exit).performClick();
        closeTo(check, main.get());
        assertTrue(messenger(main.get()).sentCalls(FROM_APP).isEmpty());

        // With an empty faceUrl the check activity still opens, and the refusal shows only as a
        // toast.
        send(main.get(), TO_APP, "doUserFaceCheck", "{\"faceUrl\":\"\",\"userName\":\"陈静\"}");
        check = open(UserFaceCheckActivity.class);
        assertEquals("识别人脸信息为空，请关闭后再试", ShadowToast.getTextOfLatestToast());
    }
}
