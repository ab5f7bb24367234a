/*
 * Adds a certificate to a worker's profile through the edit page's ＋证书 tile, then removes another
 * one, against a stub Yoyo server and a files host for the photos. The single test first walks
 * through the form's refusals. It then uploads two photos, saves, and reads the result back with
 * certs(). Finally it opens a preview and deletes the other certificate by its tile.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.add_user_cert;

import static com.evvinex.youyouwork.activity.BuildSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.attend.AttendServer;
import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decode as on a phone: a pick without a file gives no picture
public class AddUserCertJobTest {
    private YoyoServer server;
    private AttendServer hosts; // serves files.example (binds ports 443/80: run under flock /tmp/attend.lock)

    @After
    public void tearDown() throws Exception {
        // hosts is only set inside the test, so the null check lets cleanup run if the test
        // stopped before starting it.
        if (hosts != null) hosts.stop();
        server.stop();
        BuildSteps.reset();
    }

    private static JSONArray certs() throws Exception {
        // Reads the worker's certificates straight from the server, keyed by the logged-in user
        // id.
        return Harness.call("GetPersonCert", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONArray("data");
    }

    /** Job 16: ＋证书 → title and two uploaded photos → 添加 (AddPersonCert); the edit page shows it; deleting a tile removes it. The form's rules come first. */
    @Test
    public void addAndRemoveCertificate() throws Exception {
        server = Harness.startYoyo();
        // Started before any photo is picked, because the uploads and the later preview download
        // go to this host.
        hosts = AttendServer.start(0);
        BuildSteps.login(server, "13800000141");
        BuildSteps.profile();
        BuildSteps.savedCity("110100", "北京市");
        PersonIntroEditActivity edit = BuildSteps.openEdit(BuildSteps.openIntro(BuildSteps.openHome()));
        ViewGroup tiles = edit.findViewById(R.id.user_cert_lay);
        tiles.findViewById(R.id.add_user_cert).performClick();
        AddUserCertActivity add = Harness.openStarted(AddUserCertActivity.class);

        // The checks run in order: an empty title is refused first, then a title without any
        // photo. Each toast is read after a short settle.
        add.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        assertEquals("请输入证书名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.cert_tv)).setText("高处作业证");
        add.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        assertEquals("请至少上传一张证书照片", ShadowToast.getTextOfLatestToast());

        // A pick that yields no file path gives an empty result and leaves slot 1 untouched.
        assertEquals("[]", BuildSteps.pickPhotoWithoutPath(add, add.findViewById(R.id.upload_btn1)).toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.upload_btn1).getVisibility()); // the slot is as it was
        BuildSteps.pickPhoto(add, add.findViewById(R.id.upload_btn1), Color.RED);
        // reupload_btn1 becomes visible only once the upload has finished; the counter then reads
        // 1/2 and the second slot's layout appears.
        Harness.idleUntil(() -> add.findViewById(R.id.reupload_btn1).getVisibility() == View.VISIBLE, 5000);
        assertEquals("1/2", ((TextView) add.findViewById(R.id.count_tv)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.img_upload_lay2).getVisibility());
        BuildSteps.pickPhoto(add, add.findViewById(R.id.upload_btn2), Color.YELLOW);
        Harness.idleUntil(() -> add.findViewById(R.id.reupload_btn2).getVisibility() == View.VISIBLE, 5000);
        assertEquals("2/2", ((TextView) add.findViewById(R.id.count_tv)).getText().toString());
        add.findViewById(R.id.add_btn).performClick();
        // The screen finishing marks the end of the AddPersonCert save, so the server can be read
        // next.
        Harness.idleUntil(add::isFinishing, 5000);

        JSONArray held = certs();
        // The account already held one certificate, so the new one is second in the list.
        assertEquals(2, held.length());
        JSONObject cert = held.getJSONObject(1);
        assertEquals("高处作业证", cert.getString("cert_title"));
        assertEquals(0, cert.getInt("cert_dict_id"));
        assertEquals(2, cert.getInt("auth_state"));
        // cert_pic is stored as a JSON string, so it is parsed a second time to count the two
        // photos.
        JSONArray pics = new JSONArray(cert.getString("cert_pic"));
        assertEquals(2, pics.length());
        // Photo entries point at the uploaded copies, whose paths contain /upload/.
        assertTrue(pics.getJSONObject(0).getString("pic").contains("/upload/"));
        Harness.idleUntil(() -> shows(tiles, "高处作业证"), 5000);
        tiles.getChildAt(1).findViewById(R.id.cert_img1).performClick(); // the preview downloads it (from the files host)
        TextView progress = Harness.openStarted(PicturePreviewActivity.class).findViewById(R.id.load_img_progress);
        // The preview's progress text reaching 100% shows that the whole file was downloaded.
        Harness.idleUntil(() -> progress.getText().toString().equals("100%"), 5000);

        // The tile holding 电工证 is found by its text rather than by its position; its click_delete
        // removes it on the server.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (shows(tiles.getChildAt(i), "电工证")) tiles.getChildAt(i).findViewById(R.id.click_delete).performClick();
        }
        Harness.idleUntil(() -> !shows(tiles, "电工证"), 5000);
        // Only the new certificate remains on the server.
        assertEquals(1, certs().length());
        assertEquals("高处作业证", certs().getJSONObject(0).getString("cert_title"));
        assertFalse(shows(tiles, "电工证"));
    }
}
