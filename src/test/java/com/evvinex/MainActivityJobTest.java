/*
 * Robolectric tests of method-channel jobs on MainActivity. Each test opens MainActivity with
 * HostSteps.openMain and sends a JSON-encoded call on a channel with HostSteps.send. It then
 * checks the reply's kind, result or error, and any toast or started activity. Native graphics
 * mode makes real JPEG bytes decode and draw, which face detection needs. The face engine's
 * activation flag is static, so tearDown switches it off and finishes the activity the test
 * opened, keeping tests independent.
 */
package com.evvinex;

import static com.evvinex.HostSteps.FROM_APP;
import static com.evvinex.HostSteps.LXB;
import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.closeTo;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.jpeg;
import static com.evvinex.HostSteps.messenger;
import static com.evvinex.HostSteps.open;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.arcsoft.face.FaceEngine;
import com.msd.ocr.idcard.OcrScanActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

/** Jobs Flutter starts on MainActivity that stay there or hand over to the system, and the launchers' argument checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityJobTest {
    /**
     * Set by each test when it opens MainActivity; it stays null if a test fails before opening,
     * which tearDown checks.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Turns off the static activation that the face-feature test switches on, so later tests
        // start with it off.
        FaceEngine.setActivatedForTests(false);
        if (main != null) main.pause().stop().destroy();
    }

    /**
     * Builds the argument map with a single fileBytes entry holding the bytes under a $base64 key.
     * NO_WRAP keeps line breaks out of the Base64, since a raw line break would make the JSON
     * string invalid.
     */
    private static String bytes(byte[] data) {
        return "{\"fileBytes\":{\"$base64\":\"" + Base64.encodeToString(data, Base64.NO_WRAP) + "\"}}";
    }

    /** Flutter gets the face feature of a photo as Base64. */
    @Test
    public void getFeatureReturnsTheFaceFeatureOfAPhoto() throws Exception {
        FaceEngine.setActivatedForTests(true); // behind the face SDK's licence check
        main = openMain();
        // The helper's picture is JPEG-encoded and sent as getFeature's fileBytes.
        BinaryMessenger.Reply reply = send(main.get(), TO_APP, "getFeature", bytes(jpeg(face(300, 400, 1))));
        assertEquals(BinaryMessenger.Reply.Kind.SUCCESS, reply.getKind());
        // The result is a Base64 string; decoding it must give a non-empty feature.
        byte[] feature = Base64.decode((String) reply.getResult(), Base64.NO_WRAP);
        assertTrue(feature.length > 0);
    }

    /** Face feature rules: no face or no bytes -> null, not a picture -> "", wrong or missing arguments -> error. */
    @Test
    public void getFeatureWithoutAFaceOrPicture() throws Exception {
        main = openMain();
        // A plain white bitmap decodes as a picture but holds no face, so the reply is a success
        // with a null result rather than an error.
        Bitmap blank = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        BinaryMessenger.Reply noFace = send(main.get(), TO_APP, "getFeature", bytes(jpeg(blank)));
        assertEquals(BinaryMessenger.Reply.Kind.SUCCESS, noFace.getKind());
        assertNull(noFace.getResult());
        // Empty bytes also give a null result, while bytes that are no image give an empty string:
        // the two cases stay distinguishable.
        assertNull(send(main.get(), TO_APP, "getFeature", bytes(new byte[0])).getResult());
        assertEquals("", send(main.get(), TO_APP, "getFeature", bytes("not a picture".getBytes("UTF-8"))).getResult());

        // A JSON array is not an argument map, so the call fails with an error code. With null
        // arguments the error message equals the toast the handler shows.
        BinaryMessenger.Reply notMap = send(main.get(), TO_APP, "getFeature", "[1]");
        assertEquals("获取人脸数据", notMap.getErrorCode());
        BinaryMessenger.Reply none = send(main.get(), TO_APP, "getFeature", "null");
        assertEquals("未获取到人脸信息", none.getErrorMessage());
        assertEquals("未获取到人脸信息", ShadowToast.getTextOfLatestToast());
    }

    /** The ID card is scanned by OCR and Flutter gets its fields; a cancelled scan tells Flutter nothing. */
    @Test
    public void idCardOcrResultGoesToFlutter() throws Exception {
        main = openMain();
        // The scan activity takes its result from the file named by the ocr.card.file system
        // property, so the JSON written here becomes the scanned card.
        File card = File.createTempFile("ocr", ".json");
        card.deleteOnExit();
        Files.write(card.toPath(), "{\"name\":\"周明\",\"number\":\"330106199512120032\",\"address\":\"浙江省杭州市西湖区文三路1号\"}"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("ocr.card.file", card.getPath());
        try {
            // idcardOCR starts the scan activity, and closeTo returns to MainActivity. Its result
            // handler then calls Flutter's OCR_idCard once, with the fields as a JSON string
            // argument.
            send(main.get(), TO_APP, "idcardOCR", "null");
            closeTo(open(OcrScanActivity.class), main.get());
            List<MethodCall> told = messenger(main.get()).sentCalls(FROM_APP);
            assertEquals(1, told.size());
            assertEquals("OCR_idCard", told.get(0).method);
            JSONObject fields = new JSONObject((String) told.get(0).arguments);
            assertEquals("330106199512120032", fields.getString("number"));
            assertEquals("周明", fields.getString("name"));

            // Without the property the scan returns no card, as when the user cancels, so the
            // count of calls to Flutter must stay at one.
            System.clearProperty("ocr.card.file");
            send(main.get(), TO_APP, "idcardOCR", "null");
            closeTo(open(OcrScanActivity.class), main.get());
            assertEquals(1, messenger(main.get()).sentCalls(FROM_APP).size());
        } finally {
            System.clearProperty("ocr.card.file");
        }
    }

    /** A downloaded update is handed to the system installer through the app's file provider. */
    @Test
    public void downloadedUpdateOpensTheInstaller() throws Exception {
        main = openMain();
        // The package goes in the app's files directory, which the file provider maps to the files
        // path seen in the content URI below. A few bytes are enough for the handler.
        File apk = new File(main.get().getFilesDir(), "lxb-update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // install answers true once it has started the installer.
        BinaryMessenger.Reply reply = send(main.get(), "com.evvinex.lxb/installApk", "install", "{\"path\":\"" + apk.getPath() + "\"}");
        assertEquals(true, reply.getResult());
        // The intent must view the content URI with the package MIME type.
        Intent installer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.evvinex.lxb.flutter_downloader.provider/files/lxb-update.apk", installer.getData().toString());
        // The read grant lets the installer open the provider's content URI, and NEW_TASK starts
        // it as its own task.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Installer rules: a missing file, an empty path or no arguments are refused with a toast. */
    @Test
    public void installWithoutAPackageIsRefused() throws Exception {
        main = openMain();
        String channel = "com.evvinex.lxb/installApk";
        // Each refusal has its own error code and toast: an absent file, an empty path, and null
        // arguments.
        BinaryMessenger.Reply missing = send(main.get(), channel, "install", "{\"path\":\"/nowhere/lxb.apk\"}");
        assertEquals("无法安装", missing.getErrorCode());
        assertEquals("未获取到安装包", ShadowToast.getTextOfLatestToast());
        assertEquals("未知安装", send(main.get(), channel, "install", "{\"path\":\"\"}").getErrorCode());
        assertEquals("安装路径为空", ShadowToast.getTextOfLatestToast());
        assertEquals("安装失败", send(main.get(), channel, "install", "null").getErrorCode());
        assertEquals("获取安装路径失败", ShadowToast.getTextOfLatestToast());
        // No refusal may start the installer.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /** Flutter's back on the home page sends the app to the background (setOut), or cancels (cancelOut). */
    @Test
    public void backToDesktopIsAnswered() throws Exception {
        main = openMain();
        // setOut and cancelOut both answer true. An unknown method is left unanswered, so its
        // reply has no kind.
        assertEquals(true, send(main.get(), "android/back/desktop", "setOut", "null").getResult());
        assertEquals(true, send(main.get(), "android/back/desktop", "cancelOut", "null").getResult());
        assertEquals(null, send(main.get(), "android/back/desktop", "other", "null").getKind());
    }

    /**
     * The invitation card for the WeChat mini-program is built and handed to the WeChat SDK without
     * a reply (the SDK passes it on only to an installed WeChat, which a test device has not).
     */
    @Test
    public void shareToWeChatMiniProgramDoesNotReply() throws Exception {
        main = openMain();
        // The argument map carries only the user id for the card; the assert only checks that no
        // reply was sent.
        BinaryMessenger.Reply reply = send(main.get(), TO_APP, "shareToWXminiApp", "{\"userId\":\"u-88\"}");
        assertNull(reply.getKind());
    }

    /** The screen launchers refuse missing or malformed arguments with Flutter errors (and toasts where the code shows one). */
    @Test
    public void launchersRefuseMissingArguments() throws Exception {
        main = openMain();
        // These six methods share one argument check: null arguments and a non-map argument give
        // the generic messages object is null and object is not HashMap.
        for (String method : new String[]{"shareToWXminiApp", "subcontractUploadUserFace", "contractUploadUserFace", "groupAddWorker",
                "setAttendRange", "ltyChangeFace"}) {
            assertEquals(method, "object is null", send(main.get(), TO_APP, method, "null").getErrorMessage());
            assertEquals(method, "object is not HashMap", send(main.get(), TO_APP, method, "[]").getErrorMessage());
        }
        // The attendance launchers use their own messages. attendList is probed only with null and
        // attendListSubcontract only with an array.
        assertEquals("未获取到人员信息", send(main.get(), TO_APP, "userAttend", "null").getErrorMessage());
        assertEquals("人员信息对象有误", send(main.get(), TO_APP, "userAttend", "[]").getErrorMessage());
        assertEquals("未获取到打卡人脸等信息", send(main.get(), TO_APP, "attendList", "null").getErrorMessage());
        assertEquals("打卡人脸信息对象有误", send(main.get(), TO_APP, "attendListSubcontract", "[]").getErrorMessage());

        // Calls on the LXB channel also show a toast. For UserAttend the toast text differs from
        // the error message, so both are checked.
        assertEquals("获取设置考勤信息失败", send(main.get(), LXB, "SetAttendPosition", "null").getErrorMessage());
        assertEquals("获取设置考勤信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals("获取打卡考勤信息失败", send(main.get(), LXB, "UserAttend", "null").getErrorMessage());
        assertEquals("获取打卡信息失败", ShadowToast.getTextOfLatestToast());
        // No launcher may open a screen after refusing its arguments.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
