/*
 * Drives the personal profile screen end to end against the stub yoyo server under Robolectric.
 * Each test starts the server, logs in a phone number, sets the saved city, opens the profile from
 * the home screen and then reads the rendered views. The verified test compares the labels with
 * fixed values. It then fetches the same records through Harness.call, so the photo URLs it
 * expects in the preview come from the server rather than being written into the test. tearDown
 * stops the server and resets BuildSteps, so no state carries from one test into the next.
 */
package com.evvinex.youyouwork.activity.build_person_intro;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class PersonIntroJobTest {
    private YoyoServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        BuildSteps.reset();
    }

    /**
     * Reads a view's current text as a String; the id must belong to a TextView or the cast throws
     * ClassCastException.
     */
    private static String text(PersonIntroActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 13: 个人简介 shows the verified profile (GetPersonDetails, GetPersonWorkType, GetPersonCert); photos open full screen. */
    @Test
    public void viewPersonalProfile() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000111");
        BuildSteps.profile();
        BuildSteps.savedCity("110100", "北京市");
        PersonIntroActivity intro = BuildSteps.openIntro(BuildSteps.openHome());
        ViewGroup certs = intro.findViewById(R.id.user_cert_lay);
        ViewGroup workTypes = intro.findViewById(R.id.work_type_lay);
        // The cert and work-type sections fill in after their own requests return, so the test
        // waits up to 5000 ms for exactly one cert tile and at least one work-type tile before
        // reading any field; asserting earlier could see empty layouts.
        Harness.idleUntil(() -> certs.getChildCount() == 1 && workTypes.getChildCount() > 0, 5000);

        assertEquals(View.VISIBLE, intro.findViewById(R.id.auth_info_lay).getVisibility());
        assertEquals("李四", text(intro, R.id.real_name));
        assertEquals("女", text(intro, R.id.gender_tv));
        assertEquals("1949-12-31", text(intro, R.id.birthday_tv));
        assertEquals("1101**********002X", text(intro, R.id.idcard_tv));
        assertEquals("13800000111", text(intro, R.id.phone_tv));
        assertEquals("北京市", text(intro, R.id.province_tv));
        assertEquals("朝阳区", text(intro, R.id.area_tv));
        assertEquals("朝阳路8号", text(intro, R.id.address_tv));
        assertTrue(shows(intro.findViewById(R.id.work_type_lay), "油漆工"));
        assertTrue(shows(intro.findViewById(R.id.work_type_lay), "3年"));
        assertTrue(shows(certs, "电工证"));

        // Fetches the stored details so the expected picture URL is whatever the server holds;
        // idcard_pic is itself a JSON array string and needs a second parse.
        JSONObject held = Harness.call("GetPersonDetails", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONObject("data");
        JSONArray idPics = new JSONArray(held.getString("idcard_pic"));
        // Tapping the second ID tile must open the preview with both ID photos, starting at index
        // 1, so the entry at index 1 must match element 1 of idPics.
        intro.findViewById(R.id.idcard_img2_lay).performClick();
        PicturePreviewActivity preview = Harness.openStarted(PicturePreviewActivity.class);
        ArrayList<String> shown = preview.getIntent().getStringArrayListExtra("img_arr");
        assertEquals(2, shown.size());
        assertEquals(idPics.getJSONObject(1).getString("pic"), shown.get(1));
        assertEquals(1, preview.getIntent().getIntExtra("position", -1));

        // Same check for certificates: the first tile's first image must open a preview whose
        // first URL equals the first picture of the first cert the server returns.
        certs.getChildAt(0).findViewById(R.id.cert_img1).performClick();
        JSONObject cert = Harness.call("GetPersonCert", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONArray("data").getJSONObject(0);
        assertEquals(new JSONArray(cert.getString("cert_pic")).getJSONObject(0).getString("pic"),
                Harness.openStarted(PicturePreviewActivity.class).getIntent().getStringArrayListExtra("img_arr").get(0));
    }

    /** Job 13, not verified: the page says so and offers 实名认证. */
    @Test
    public void unverifiedProfileOffersVerification() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000112");
        // No BuildSteps.profile() call here, and the page is expected to show the auth_no block
        // and hide auth_info_lay.
        BuildSteps.savedCity("110100", "北京市");
        PersonIntroActivity intro = BuildSteps.openIntro(BuildSteps.openHome());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.auth_no).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.auth_info_lay).getVisibility());
        assertEquals("实名认证", text(intro, R.id.auth_btn));
        assertEquals("暂时没有上传身份证照片", text(intro, R.id.none_idcard_pic));
    }
}
