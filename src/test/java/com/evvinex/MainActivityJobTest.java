package com.evvinex;

import static com.evvinex.HostSteps.TO_APP;
import static com.evvinex.HostSteps.face;
import static com.evvinex.HostSteps.jpeg;
import static com.evvinex.HostSteps.openMain;
import static com.evvinex.HostSteps.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import io.flutter.plugin.common.BinaryMessenger;

/** Jobs Flutter starts on MainActivity that stay there or hand over to the system. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityJobTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    private static String bytes(byte[] data) {
        return "{\"fileBytes\":{\"$base64\":\"" + Base64.encodeToString(data, Base64.NO_WRAP) + "\"}}";
    }

    /** H1: Flutter gets the face feature of a photo as Base64. */
    @Test
    public void getFeatureReturnsTheFaceFeatureOfAPhoto() throws Exception {
        main = openMain();
        BinaryMessenger.Reply reply = send(main.get(), TO_APP, "getFeature", bytes(jpeg(face(300, 400, 1))));
        assertEquals(BinaryMessenger.Reply.Kind.SUCCESS, reply.getKind());
        byte[] feature = Base64.decode((String) reply.getResult(), Base64.NO_WRAP);
        assertTrue(feature.length > 0);
    }

    /** H1 rules: no face or no bytes -> null, not a picture -> "", wrong or missing arguments -> error. */
    @Test
    public void getFeatureWithoutAFaceOrPicture() throws Exception {
        main = openMain();
        Bitmap blank = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        BinaryMessenger.Reply noFace = send(main.get(), TO_APP, "getFeature", bytes(jpeg(blank)));
        assertEquals(BinaryMessenger.Reply.Kind.SUCCESS, noFace.getKind());
        assertNull(noFace.getResult());
        assertNull(send(main.get(), TO_APP, "getFeature", bytes(new byte[0])).getResult());
        assertEquals("", send(main.get(), TO_APP, "getFeature", bytes("not a picture".getBytes("UTF-8"))).getResult());

        BinaryMessenger.Reply notMap = send(main.get(), TO_APP, "getFeature", "[1]");
        assertEquals("获取人脸数据", notMap.getErrorCode());
        BinaryMessenger.Reply none = send(main.get(), TO_APP, "getFeature", "null");
        assertEquals("未获取到人脸信息", none.getErrorMessage());
        assertEquals("未获取到人脸信息", ShadowToast.getTextOfLatestToast());
    }
}
