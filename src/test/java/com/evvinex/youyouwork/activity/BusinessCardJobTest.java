/*
 * Drives the app's business-card page end to end against a fresh YoyoServer started before each
 * test and stopped after it. A second member registers with the logged-in user's referral code,
 * then the drawer opens the card page. The test checks the referral and login counts, decodes the
 * QR image with ZXing to confirm it carries the download link with that code, toggles the detail
 * panel, and leaves through the popup menu to the main page. YoyoSteps static state is reset on
 * both sides of each test so the tests do not depend on run order.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void myCardWithReferralsAndQrCode() throws Exception {
        JSONObject login = YoyoSteps.login(server, "13800000027");
        YoyoSteps.loadDicts();
        String code = login.getString("recommend_code");
        // a friend registers with my referral code
        String codeId = Harness.call("SendVerifyCode", new JSONObject().put("phone", "13800000271")).getString("data");
        Harness.call("FastMemberRegister", new JSONObject().put("phone", "13800000271").put("pwd", "x").put("codeid", Integer.parseInt(codeId))
                .put("code", server.lastCode("13800000271")).put("recommend_code", code));

        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "我的名片");
        BusinessCardActivity card = Harness.openStarted(BusinessCardActivity.class);
        // The card loads asynchronously, so the test polls for up to 5000 ms until the referral
        // count reads "1次" before asserting on the other fields.
        Harness.idleUntil(() -> YoyoSteps.text(card, R.id.recommend_count).equals("1次"), 5000);
        assertEquals(code, YoyoSteps.text(card, R.id.user_recommendcode));
        assertEquals("1次", YoyoSteps.text(card, R.id.login_count));

        // This assumes the QR ImageView holds a BitmapDrawable. Its ARGB pixels are copied row by
        // row, with the stride equal to the width, into a luminance source for ZXing to decode.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.user_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://download.example/DownLoadApp.aspx?recommend_code=" + code, text);

        // btn_01 must make check_detail visible, and close_datail must set it to GONE rather than
        // INVISIBLE.
        card.findViewById(R.id.btn_01).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.check_detail).getVisibility());
        card.findViewById(R.id.close_datail).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.check_detail).getVisibility());

        card.findViewById(R.id.more_btn).performClick();
        YoyoSteps.clickInPopup("主页");
        Harness.openStarted(MainActivity.class);
    }
}
