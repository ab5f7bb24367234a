/*
 * Covers the real-name verification screen, reached from the worker page's third tab. One test
 * fills in name, ID number and both photos, then checks what GetPersonDetails returns. The other
 * test checks each refusal in turn and that nothing reaches the server. setUp opens the screen for
 * every test, upload drives one photo slot to completion, and details reads the server's copy of
 * the profile.
 */
package com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.yoyolib.lib.view.photoview.PicturePreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.attend.AttendServer;
import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decode as on a phone: a pick without a file gives no picture
public class UserAuthJobTest {
    private YoyoServer server;
    private AttendServer hosts; // serves upload-host.example (binds ports 443/80: run under flock /tmp/attend.lock)
    private UserAuthActivity auth;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        BuildSteps.login(server, "13800000101");
        BuildSteps.savedCity("110100", "北京市");
        PersonMainActivity worker = BuildSteps.openWorker(BuildSteps.openHome());
        worker.findViewById(R.id.tab_box3).performClick();
        // complete_btn belongs to the tab's content, which may not be inflated yet, so the wait
        // checks for null before isShown.
        Harness.idleUntil(() -> worker.findViewById(R.id.complete_btn) != null && worker.findViewById(R.id.complete_btn).isShown(), 5000);
        worker.findViewById(R.id.complete_btn).performClick();
        auth = Harness.openStarted(UserAuthActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        // Only verifyRealName starts hosts, so it is still null after incompleteFormIsRefused.
        if (hosts != null) hosts.stop();
        server.stop();
        BuildSteps.reset();
    }

    private JSONObject details() throws Exception {
        // Reads the profile straight from the server, keyed by the logged-in user id.
        return Harness.call("GetPersonDetails", BuildSteps.me().put("user_id", LTYApplication.userData.getUser_ID())).getJSONObject("data");
    }

    private void upload(int slot) throws Exception {
        // Slot 1 maps to the first pair of buttons and a blue photo. Any other slot number means
        // slot 2 and a green photo, so the two pictures differ.
        int button = slot == 1 ? R.id.upload_btn1 : R.id.upload_btn2;
        View done = auth.findViewById(slot == 1 ? R.id.reupload_btn1 : R.id.reupload_btn2);
        BuildSteps.pickPhoto(auth, auth.findViewById(button), slot == 1 ? Color.BLUE : Color.GREEN);
        // The reupload button shows only once the upload has finished, so callers can act on the
        // result right after this returns.
        Harness.idleUntil(() -> done.getVisibility() == View.VISIBLE, 5000);
    }

    /** Job 12: name, ID number and two photos (each uploaded) are submitted with AuthPerson; the server then holds them, verified, with the ID's sex. */
    @Test
    public void verifyRealName() throws Exception {
        // Started before the uploads, since the photos are sent to this host.
        hosts = AttendServer.start(0);
        ((EditText) auth.findViewById(R.id.realname_tv)).setText("王五");
        ((EditText) auth.findViewById(R.id.idcard_no_tv)).setText(BuildSteps.ID_NO);
        upload(1);
        // A toast announces each finished upload.
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
        upload(2);
        auth.findViewById(R.id.add_btn).performClick();
        // The screen closes after the AuthPerson submission, so the server is read only then.
        Harness.idleUntil(auth::isFinishing, 5000);

        // The server keeps the typed name and ID, auth_state 2, and the sex taken from the ID
        // number.
        JSONObject held = details();
        assertEquals(2, held.getInt("auth_state"));
        assertEquals("王五", held.getString("real_name"));
        assertEquals(BuildSteps.ID_NO, held.getString("idcard_no"));
        assertEquals(1, held.getInt("gender")); // 女, as the ID number (a woman's) states
        // idcard_pic is a JSON string that is parsed again; its two entries are different uploaded
        // files.
        JSONArray pics = new JSONArray(held.getString("idcard_pic"));
        assertEquals(2, pics.length());
        assertTrue(pics.getJSONObject(0).getString("pic").contains("/upload/"));
        assertFalse(pics.getJSONObject(0).getString("pic").equals(pics.getJSONObject(1).getString("pic")));

        // 个人简介 → the ID photo: the preview downloads it (from the upload host the screen named it by)
        PersonIntroActivity intro = BuildSteps.openIntro(BuildSteps.openHome());
        // Opens the ID photo from a fresh intro page, so the path used is the one the server
        // returned.
        intro.findViewById(R.id.idcard_img1_lay).performClick();
        TextView progress = Harness.openStarted(PicturePreviewActivity.class).findViewById(R.id.load_img_progress);
        // Progress reaching 100% means the whole photo was downloaded.
        Harness.idleUntil(() -> progress.getText().toString().equals("100%"), 5000);
    }

    /** The form's rules: a name of at least 2, an ID of 18 characters, both photos uploaded; nothing is sent before. */
    @Test
    public void incompleteFormIsRefused() throws Exception {
        EditText name = auth.findViewById(R.id.realname_tv);
        EditText id = auth.findViewById(R.id.idcard_no_tv);
        // Checks run in order: a one-character name is refused even when the ID is valid.
        name.setText("王");
        id.setText(BuildSteps.ID_NO);
        auth.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        name.setText("王五");
        // Dropping the first character leaves 17 characters, one short of the 18 required.
        id.setText(BuildSteps.ID_NO.substring(1));
        auth.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        assertEquals("请输入18位的有效身份证号码", ShadowToast.getTextOfLatestToast());
        id.setText(BuildSteps.ID_NO);
        auth.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        // With the name and ID valid, the front photo is the next thing required.
        assertEquals("请先上传完成身份证正面照片！", ShadowToast.getTextOfLatestToast());
        // A pick with no file path yields an empty result and leaves the slot as it was.
        assertEquals("[]", BuildSteps.pickPhotoWithoutPath(auth, auth.findViewById(R.id.upload_btn1)).toString());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.upload_btn1).getVisibility());
        // Only the front photo is uploaded, so the hand-held photo produces the last refusal.
        upload(1);
        auth.findViewById(R.id.add_btn).performClick();
        Harness.settle(100);
        assertEquals("请先上传完成手持身份证照片！", ShadowToast.getTextOfLatestToast());
        // No refusal closes the screen, and the server still has auth_state 0, so nothing was
        // submitted.
        assertFalse(auth.isFinishing());
        assertEquals(0, details().getInt("auth_state"));
    }
}
