/*
 * Helpers for the YoYo job tests that work with raw tokens and login data instead of member
 * objects. A run usually starts a YoyoServer, optionally preloaded with tables through a temporary
 * store file. It then logs the app in with login, loads the dictionaries with loadDicts and opens
 * MainActivity. startApply, move and paidOffline bring an application up to offline payment on the
 * server. The dialog, popup and view helpers search view trees for a text or id and click what
 * they find. reset clears the LTYApplication statics and the Watched list between tests.
 */
package com.evvinex.youyouwork;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.LoadingActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.help.MemberLoginDispose;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.yoyo.YoyoServer;

/** Steps shared by the YoYo job tests: logging in as the Flutter side does, the dictionaries, the main page and its drawer. */
public final class YoyoSteps {
    private YoyoSteps() {
    }

    /** Starts the main server stand-in holding these rows (table name -> array), for data the app itself cannot create
     * (projects and their members, one-key requests); the rows are given to it as its store file (lty.yoyo.store). */
    public static YoyoServer startYoyoWith(JSONObject tables) throws Exception {
        // The temporary file is removed when the JVM exits, not when the test ends.
        java.io.File store = java.io.File.createTempFile("yoyo-store", ".json");
        store.deleteOnExit();
        // The server reads the rows under a top-level tables key.
        java.nio.file.Files.write(store.toPath(), new JSONObject().put("tables", tables).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The property is set only while the server starts. The finally block clears it even when
        // start throws, so a later startYoyo in the same run sees no store file.
        System.setProperty("lty.yoyo.store", store.getPath());
        try {
            return Harness.startYoyo();
        } finally {
            System.clearProperty("lty.yoyo.store");
        }
    }

    /** Registers the phone and logs the app in as com.evvinex.MainActivity's jumpToYoyoApp does; returns the login data. */
    public static JSONObject login(YoyoServer server, String phone) throws Exception {
        // The same fixed password is used by relogin, so the two must stay equal for relogin to
        // succeed.
        String loginData = Harness.register(server, phone, "e10adc3949ba59abbe56e057f20f883e");
        new MemberLoginDispose().userLogin(RuntimeEnvironment.getApplication(), new JSONObject().put("data", loginData), "", "");
        LTYApplication.userData.setLogin_state(true);
        // The login data is parsed again for the caller, who needs userid and token from it.
        return new JSONObject(loginData);
    }

    /** A second member on the server (as another phone would be); returns its login data (userid, token). */
    public static JSONObject member(YoyoServer server, String phone, String realName) throws Exception {
        JSONObject m = new JSONObject(Harness.register(server, phone, "pw" + phone));
        // A null realName skips the profile update. MemberInfoUpdate's reply is not checked.
        if (realName != null) Harness.call("MemberInfoUpdate", new JSONObject().put("token", m.getString("token")).put("real_name", realName));
        return m;
    }

    /** Posts a personal steel fixer job (in Beijing) as the token's member would; returns its hiring id. */
    public static String postWork(String token, String title, int pay) throws Exception {
        // The default work type is 111.
        return postWork(token, title, pay, "111");
    }

    /** Posts a personal job of the work type (in Beijing) as the token's member would; returns its hiring id. */
    public static String postWork(String token, String title, int pay, String workType) throws Exception {
        // The pay goes as text, and the area, coordinates and manager phone are fixed whatever the
        // title is.
        JSONObject hiring = new JSONObject().put("title", title).put("intro", title + "，包吃住").put("pay", String.valueOf(pay))
                .put("company_type", "1").put("work_type", new org.json.JSONArray().put(workType)).put("work_province", "110000")
                .put("work_city", "110100").put("work_area", "110105").put("work_position", "北京市朝阳区")
                .put("work_lat", 39.92).put("work_lng", 116.44).put("manage_phone", "13900000000");
        JSONObject contract = new JSONObject().put("intro", title).put("pay_type", 2).put("pay", String.valueOf(pay)).put("date_type", 2)
                .put("work_position", "北京市朝阳区");
        // rule_id "0" and need_attend 0 post the job without attendance.
        JSONObject r = Harness.call("AddHiringInfo", new JSONObject().put("token", token).put("hiring_info", hiring)
                .put("contract_info", contract).put("rule_id", "0").put("need_attend", 0));
        assertTrue(r.optString("message"), r.optBoolean("state"));
        return r.getString("data");
    }

    /** The token's member applies to the job (code 101) or, as its manager, invites userId (code 102); returns the apply id. */
    public static String startApply(String token, String hiringId, int code, String userId) throws Exception {
        // apply_id 0 opens a new application. user_id is added only when an invited member is
        // named.
        JSONObject in = new JSONObject().put("token", token).put("hiring_id", hiringId).put("apply_id", 0).put("status_code", String.valueOf(code));
        if (userId != null) in.put("user_id", userId);
        JSONObject r = Harness.call("disposeApply", in);
        assertTrue(r.optString("message"), r.optBoolean("state"));
        // The new application id is the reply's data text.
        return r.getString("data");
    }

    /** Moves the application with the server's buttons (disposeApply) or, for an old code, ApplyProcess. */
    public static void move(String token, String applyId, int code) throws Exception {
        // Codes from 100 up go to disposeApply and smaller ones to ApplyProcess: 103 uses
        // disposeApply, and 6 uses ApplyProcess.
        JSONObject r = Harness.call(code >= 100 ? "disposeApply" : "ApplyProcess", new JSONObject().put("token", token)
                .put("apply_id", applyId).put("status_code", String.valueOf(code)).put("hiring_id", 0).put("content", ""));
        assertTrue(r.optString("message"), r.optBoolean("state"));
    }

    /** Uploads a small PNG with UpLoadFile (filetype 3) through the app's uploader, as the token's member; returns the stored path. */
    public static String uploadPicture(String token) throws Exception {
        // A real 8 by 8 PNG file is written, because the app's uploader sends a file by its path.
        java.io.File png = java.io.File.createTempFile("proof", ".png");
        png.deleteOnExit();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The one-element array lets the callback inside the anonymous class store the reply.
        JSONObject[] reply = new JSONObject[1];
        com.evvinex.yoyolib.lib.http.HttpLib.httpPostUploadFile(LTYApplication.bDes_Key, LTYApplication.ipAdd_Main, png.getPath(),
                com.evvinex.yoyolib.lib.help.DESHelp.enCodeECB(LTYApplication.bDes_Key, new JSONObject().put("token", token).put("filetype", "3").toString()),
                "UpLoadFile", "image/png", new com.evvinex.yoyolib.lib.http.HttpLib.httpInterface() {
                    @Override
                    public void httpReturn(JSONObject json) {
                        reply[0] = json;
                    }

                    @Override
                    public void httpProgress(int progress) {
                    }
                });
        // idleUntil pumps the main looper until the callback has stored a reply. On timeout it
        // throws before reply[0] is read.
        Harness.idleUntil(() -> reply[0] != null, 5000);
        assertTrue(reply[0].optString("message"), reply[0].optBoolean("state"));
        return reply[0].getJSONObject("data").getString("upfile");
    }

    /** Takes a job from application to offline payment (status 135): the worker applies, is hired and starts, the manager
     * settles the amount, the worker accepts, the manager pays offline with a proof picture. Returns the apply id. */
    public static String paidOffline(String bossToken, String workerToken, String title, int amount) throws Exception {
        // The worker applies with 101 to a new job whose pay equals the amount.
        String applyId = startApply(workerToken, postWork(bossToken, title, amount), 101, null);
        // The boss's 103 and the worker's 104 come before the clearing info, as in
        // WorkSteps.agreeWage.
        move(bossToken, applyId, 103);
        move(workerToken, applyId, 104);
        // The settled total is the full amount, sent as text.
        JSONObject r = Harness.call("SendClearingInfo", new JSONObject().put("token", bossToken).put("apply_id", applyId)
                .put("pay_totle", String.valueOf(amount)).put("pay_reason", ""));
        assertTrue(r.optString("message"), r.optBoolean("state"));
        // The worker's 132 accepts the amount before the boss submits the proof.
        move(workerToken, applyId, 132);
        // The proof picture is uploaded through the app's uploader, and its stored path is
        // attached.
        r = Harness.call("SubmitChargeBillPic", new JSONObject().put("token", bossToken).put("apply_id", applyId).put("file_path", uploadPicture(bossToken)));
        assertTrue(r.optString("message"), r.optBoolean("state"));
        // Confirming the offline charge is the step that brings the application to 135.
        r = Harness.call("ConfirmChargeOffline", new JSONObject().put("token", bossToken).put("apply_id", applyId));
        assertTrue(r.optString("message"), r.optBoolean("state"));
        return applyId;
    }

    /** Logs the app in again (a new Flutter login of the phone registered by login), e.g. after the profile changed on the server. */
    public static void relogin(String phone) throws Exception {
        // The phone must have been registered by login, since the password and device id here are
        // built the same way.
        JSONObject r = Harness.call("MemberLogin", new JSONObject().put("account", phone).put("pwd", "e10adc3949ba59abbe56e057f20f883e").put("deviceid", "dev-" + phone));
        assertTrue(r.optString("message"), r.optBoolean("state"));
        // The new login data replaces the app's stored user data just as in login.
        new MemberLoginDispose().userLogin(RuntimeEnvironment.getApplication(), new JSONObject().put("data", r.getString("data")), "", "");
        LTYApplication.userData.setLogin_state(true);
    }

    /** Runs LoadingActivity as jumpToYoyoApp starts it: the dictionaries come from GetAllDict and the home page is started. */
    public static void loadDicts() {
        // setup runs LoadingActivity, which requests the dictionaries.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // More than 6 area entries is taken as the sign that the dictionaries have arrived. reset
        // empties them, so each test waits again.
        Harness.idleUntil(() -> LTYApplication.YOYOAreaDict.size() > 6, 5000);
        // The pages LoadingActivity started are dropped from the queue, so later waits for started
        // pages do not see them.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens the main page as the home page's "临时-联创主界面" button does (an empty Bundle). */
    public static MainActivity openMainPage() {
        // The extras are an empty Bundle and carry no keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new android.os.Bundle());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps the main page's drawer row with the label. */
    public static void clickDrawer(MainActivity main, String label) {
        ListView list = main.findViewById(com.evvinex.lxb.R.id.main_drawer_list);
        // populateItems makes the list build its rows before the adapter is read.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with no recycled view. The matching row is
            // clicked with its position used as the id too.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(com.evvinex.lxb.R.id.textv)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** The text of the view with the id. */
    public static String text(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        return ((TextView) v).getText().toString();
    }

    /** Whether any TextView under the view shows the text. */
    public static boolean shows(View root, String text) {
        // A match on any part of the text counts, and visibility is not checked, unlike find.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    public static void assertShows(Activity a, String text) {
        assertTrue("screen does not show " + text, shows(a.getWindow().getDecorView(), text));
    }

    /** Taps the button with the label in the newest showing dialog that has one. */
    public static void clickInDialog(String label) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, and the first one holding the label gets the tap.
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            // Hidden dialogs and dialogs without a window are passed over.
            if (!d.isShowing() || d.getWindow() == null) continue;
            View v = find(d.getWindow().getDecorView(), label);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no showing dialog with " + label);
    }

    /** Runs the main looper until a showing dialog shows the text. */
    public static void idleUntilDialog(String text) {
        Harness.idleUntil(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                // Only showing dialogs with a window count, and a match on any part of a text is
                // enough.
                if (d.isShowing() && d.getWindow() != null && shows(d.getWindow().getDecorView(), text)) return true;
            }
            return false;
        }, 5000);
    }

    /** Runs the main looper until the app starts an activity. */
    public static void idleUntilStarted() {
        // peek leaves the intent in the queue, so waitStarted or openStarted can still take it.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
    }

    /** In the open ChooseWorkType dialog, taps the rows with these names level by level, then "确定" (sure_btn). */
    public static void chooseWorkType(String... names) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        View root = null;
        // The newest showing dialog holding work_type_list is chosen.
        for (int i = shown.size() - 1; i >= 0 && root == null; i--) {
            android.app.Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().findViewById(com.evvinex.lxb.R.id.work_type_list) != null) {
                root = d.getWindow().getDecorView();
            }
        }
        assertNotNull("no work type dialog", root);
        ListView list = root.findViewById(com.evvinex.lxb.R.id.work_type_list);
        for (String name : names) {
            boolean found = false;
            // The adapter is read again for each name, because a tap can change the list to the
            // next level.
            for (int i = 0; i < list.getAdapter().getCount() && !found; i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(com.evvinex.lxb.R.id.work_contnet_name)).getText().toString())) {
                    // The tap goes to work_contnet_bg of the freshly built row, not to the name
                    // text.
                    row.findViewById(com.evvinex.lxb.R.id.work_contnet_bg).performClick();
                    found = true;
                }
            }
            // A name missing at its level fails the test before sure_btn is tapped.
            assertTrue("no work type row " + name, found);
        }
        root.findViewById(com.evvinex.lxb.R.id.sure_btn).performClick();
    }

    /** Taps the view with the id in the newest showing dialog that has one. */
    public static void clickInDialog(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            if (!d.isShowing() || d.getWindow() == null) continue;
            // The id is looked up in the dialog's whole view tree.
            View v = d.getWindow().getDecorView().findViewById(id);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no showing dialog with view " + id);
    }

    /** The view under root whose text is exactly the label. */
    public static View find(View root, String label) {
        // The text is trimmed and must match exactly. isShown also requires every ancestor to be
        // visible and the view to be attached.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString().trim()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), label);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the entry with the label in the newest popup menu (ITWindowPopupToChooseBar). */
    public static void clickInPopup(String label) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        View v = find(popup.getContentView(), label);
        assertNotNull("no popup entry " + label, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // The tap goes to the nearest view, either the found text or an ancestor, that has a click
        // listener. When none has one, the topmost ancestor is tapped.
        v.performClick();
    }

    /** The newest toast's text ("" when none). */
    public static String toast() {
        String t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t;
    }

    /** Puts back the static state the tests change. */
    public static void reset() {
        // This reset leaves opened activities, isShowWork and the pages of WorkSteps alone.
        LTYApplication.userData = new UserData();
        LTYApplication.userToken = "";
        LTYApplication.isVerifyLogin = false;
        // Emptying the dictionaries makes a later loadDicts wait for fresh data from the server.
        LTYApplication.YOYOAreaDict.clear();
        LTYApplication.YOYOWorkContentDict.clear();
        LTYApplication.workType.clear();
        LTYApplication.chooseCompanyId = "";
        LTYApplication.ToastTime = 0;
        // the screens the test opened stay registered as observers (Watched keeps them in a static list)
        try {
            // The Watched list is cleared by reflection. A missing field or access failure becomes
            // an IllegalStateException.
            java.lang.reflect.Field f = Watched.class.getDeclaredField("watch_list");
            f.setAccessible(true);
            ((java.util.List<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
