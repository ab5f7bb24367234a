package com.evvinex.youyouwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.amap.help.AMapHelp;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Scanner;

import stubserver.yoyo.YoyoServer;

/** Shared steps of the job tests of the work pages: members, a posted job, its application, the phone's GPS. */
public final class WorkSteps {
    private WorkSteps() {
    }

    /** A registered member of the main server. */
    public static final class Member {
        public final String phone, id, token, loginData;

        Member(String phone, String loginData) throws Exception {
            JSONObject d = new JSONObject(loginData);
            this.phone = phone;
            this.loginData = loginData;
            this.id = d.getString("userid");
            this.token = d.getString("token");
        }
    }

    /**
     * Starts the main server stand-in (Harness.startYoyo) for a test. Frames of the simulated display
     * move the clock on by 1 ms instead of 15: the application page's dots animate without end while
     * it is in front, and a loading spinner's frames would otherwise soon bring their start (0.48 s
     * after the page shows) within a wait, which then never ends.
     */
    public static YoyoServer start() {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        return Harness.startYoyo();
    }

    public static Member member(YoyoServer server, String phone) throws Exception {
        return new Member(phone, Harness.register(server, phone, "pw-" + phone));
    }

    /** Logs the app in as the member, as com.evvinex.MainActivity's jumpToYoyoApp does with Flutter's login. */
    public static void logIn(Member m) throws Exception {
        new MemberLoginDispose().userLogin(RuntimeEnvironment.getApplication(), new JSONObject().put("data", m.loginData), "", "");
        LTYApplication.userData.setLogin_state(true);
    }

    /** A call of the member in the app's wire form; fails the test when the server refuses it. */
    public static JSONObject call(Member m, String method, JSONObject data) throws Exception {
        JSONObject r = Harness.call(method, data.put("token", m.token));
        assertTrue(method + ": " + r.optString("message"), r.optBoolean("state"));
        return r;
    }

    /** The member's real name checked: an id card photo uploaded (UpLoadFile), then AuthPerson. */
    public static void verify(Member m, String name) throws Exception {
        String path = upload(m, "card.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        call(m, "AuthPerson", new JSONObject().put("real_name", name).put("idcard_no", idCardNo("11010519800101001"))
                .put("idcard_pic", new JSONArray().put(path)));
    }

    /** Uploads a file as the app's HttpLib.httpPostUploadFile does; returns the stored path. */
    public static String upload(Member m, String fileName, byte[] bytes) throws Exception {
        String boundary = "----step" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(LTYApplication.ipAdd_Main).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String data = DESHelp.enCodeECB(LTYApplication.bDes_Key, new JSONObject().put("token", m.token).put("filetype", "3").toString());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] f : new String[][]{{"method", "UpLoadFile"}, {"data", data}}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(bytes);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            JSONObject r = new JSONObject(in.useDelimiter("\\A").next());
            assertTrue("UpLoadFile: " + r.optString("message"), r.optBoolean("state"));
            return r.getJSONObject("data").getString("upfile");
        }
    }

    /** The 17 digits with their check digit (GB 11643). */
    static String idCardNo(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (first17.charAt(i) - '0') * w[i];
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /** The boss posts a job in his own name (Beijing, Chaoyang) with its agreement; returns the job id. */
    public static String postJob(Member boss, String title, int pay, String workType, String ruleId) throws Exception {
        return postJob(boss, title, pay, workType, ruleId, "110105");
    }

    /** The same in another district (an area id of the start data, e.g. 110108 Haidian, 310104 Xuhui). */
    public static String postJob(Member boss, String title, int pay, String workType, String ruleId, String area) throws Exception {
        JSONObject hiring = new JSONObject().put("title", title).put("intro", title + "，按图施工").put("company_type", "1").put("pay", pay)
                .put("work_type", new JSONArray().put(workType)).put("attribute", new JSONArray().put("1"))
                .put("work_province", area.substring(0, 2) + "0000").put("work_city", area.substring(0, 4) + "00").put("work_area", area)
                .put("work_lat", "39.92").put("work_lng", "116.46")
                .put("work_position", "朝阳路工地").put("manage_phone", boss.phone);
        JSONObject contract = new JSONObject().put("intro", title + "，按图施工").put("pay", pay).put("date_type", 2).put("pay_type", 1)
                .put("work_position", "朝阳路工地");
        boolean attend = ruleId != null;
        return call(boss, "AddHiringInfo", new JSONObject().put("hiring_info", hiring).put("contract_info", contract)
                .put("rule_id", attend ? ruleId : "0").put("need_attend", attend ? 1 : 0)).getString("data");
    }

    /** The worker applies to the job (ApplyStart); returns the application id. */
    public static String apply(Member worker, String hiringId) throws Exception {
        call(worker, "ApplyStart", new JSONObject().put("hiring_id", hiringId).put("status_code", "6"));
        return call(worker, "GetHiringInfo", new JSONObject().put("hiring_id", hiringId)).getJSONObject("data").getString("apply_id");
    }

    /** One side moves the application on (disposeApply with the next code). */
    public static void move(Member who, String applyId, int code) throws Exception {
        move(who, applyId, code, "");
    }

    /** The same with a message for the other side. */
    public static void move(Member who, String applyId, int code, String content) throws Exception {
        call(who, "disposeApply", new JSONObject().put("apply_id", applyId).put("hiring_id", 0).put("status_code", String.valueOf(code)).put("content", content));
    }

    /**
     * A job with an attendance area (300 m around 39.9114, 116.4063, where the phone's map puts a GPS fix of
     * 39.91, 116.40), the worker applied and hired (103); returns the application id.
     */
    public static String hiredWithAttendance(Member boss, Member worker, String title) throws Exception {
        String rule = call(boss, "SetHiringAttendRule", new JSONObject().put("attend_pos", "工作考勤打卡设置").put("type", 1)
                .put("attend_area", new JSONObject().put("lat", 39.9114).put("lng", 116.4063).put("radius", 300).toString())).getString("data");
        String applyId = apply(worker, postJob(boss, title, 300, "112", rule));
        move(boss, applyId, 103);
        return applyId;
    }

    /** The worker clocks in (type 1) or out (type 2) inside the area of hiredWithAttendance. */
    public static void clock(Member worker, String applyId, int type) throws Exception {
        call(worker, "ApplyWorkAttend", new JSONObject().put("apply_id", applyId).put("type", String.valueOf(type))
                .put("lat", "39.9114").put("lng", "116.4063").put("pos", "朝阳路工地"));
    }

    /** Hired, working, the wage agreed (132): what both sides do before the boss pays. */
    public static void agreeWage(Member boss, Member worker, String applyId, int total) throws Exception {
        move(boss, applyId, 103);
        move(worker, applyId, 104);
        call(boss, "SendClearingInfo", new JSONObject().put("apply_id", applyId).put("pay_totle", String.valueOf(total)).put("pay_reason", ""));
        move(worker, applyId, 132);
    }

    /** The agreed wage (132) paid offline with a proof photo and its receipt confirmed by the worker (136, to be evaluated). */
    public static void paidAndDone(Member boss, Member worker, String applyId) throws Exception {
        call(boss, "SubmitChargeBillPic", new JSONObject().put("apply_id", applyId).put("file_path", upload(boss, "proof.png", new byte[]{1, 2, 3})));
        call(boss, "ConfirmChargeOffline", new JSONObject().put("apply_id", applyId));
        move(worker, applyId, 136);
    }

    /** The application as the server holds it (GetApplydetailInfo). */
    public static JSONObject detail(Member who, String applyId) throws Exception {
        return call(who, "GetApplydetailInfo", new JSONObject().put("apply_id", applyId)).getJSONObject("data");
    }

    /** The phone's GPS reports this position; the location client's clock runs until it has passed it on. */
    public static void gpsAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int i = 0; i < 3; i++) {
            Location g = new Location(LocationManager.GPS_PROVIDER);
            g.setLatitude(lat);
            g.setLongitude(lng);
            g.setAccuracy(5);
            g.setTime(System.currentTimeMillis());
            g.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(g);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Harness.settle(300);
        }
    }

    /** Whether the location client of the page's (or fragment's) AMapHelp, kept in the named field, is running. */
    public static boolean locating(Object page, String field) throws Exception {
        Harness.settle(200); // the client starts and stops on its own thread
        Field f = page.getClass().getDeclaredField(field);
        f.setAccessible(true);
        AMapHelp help = (AMapHelp) f.get(page);
        return help.mLocationClient != null && help.mLocationClient.isStarted();
    }

    /** Waits until the app starts the page (other pages it starts meanwhile are passed over); returns its intent. */
    public static Intent waitStarted(Class<? extends Activity> page) {
        StringBuilder others = new StringBuilder();
        Intent[] found = {null};
        try {
            Harness.idleUntil(() -> {
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && page.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                        return true;
                    }
                    others.append(' ').append(i);
                }
                return false;
            }, 5000);
        } catch (AssertionError e) {
            throw new AssertionError(page.getSimpleName() + " was not started; started:" + others, e);
        }
        return found[0];
    }

    /** The pages the test opened, the one in front last. */
    private static final List<ActivityController<? extends Activity>> pages = new ArrayList<>();
    private static final Set<Activity> paused = new HashSet<>();

    /** Opens the page as Android would: the page in front until then is paused under it and stopped. */
    public static <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<? extends Activity> below = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        if (below != null && paused.add(below.get())) below.pause();
        ActivityController<T> c = Robolectric.buildActivity(page, intent).setup();
        if (below != null && !below.get().isFinishing()) below.stop();
        pages.add(c);
        return c.get();
    }

    /** Opens the page with its starting extras (key, value, key, value...; String or Boolean values). */
    public static <T extends Activity> T open(Class<T> page, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], String.valueOf(extras[i + 1]));
        }
        return open(page, intent);
    }

    /**
     * The page in front has finished: as Android does, its result goes to the page under it (when that
     * page asked for one), that page comes to the front again and the finished one is destroyed.
     */
    public static void back() {
        ActivityController<? extends Activity> front = pages.remove(pages.size() - 1);
        Activity finished = front.get();
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        ActivityController<? extends Activity> below = pages.get(pages.size() - 1);
        ShadowActivity result = shadowOf(finished);
        if (finished.getCallingActivity() != null || result.getResultIntent() != null) {
            shadowOf(below.get()).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        }
        front.pause();
        if (paused.remove(below.get())) below.restart().resume();
        front.stop().destroy();
    }

    /** Waits until the app starts the page and opens it as Android would. */
    public static <T extends Activity> T openNext(Class<T> page) {
        return open(page, waitStarted(page));
    }

    /** The texts of the dialog in front, one a line. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }

    /** The text of the last toast ("" when none was shown). */
    public static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t;
    }

    /** Lays the view out on a phone-sized screen (lists make their rows then). */
    public static <V extends View> V laidOut(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, Math.max(v.getMeasuredHeight(), 1));
        return v;
    }

    /** The list's (or grid's) row as it is on screen (the list laid out first). */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 10000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String rowText(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The gallery answers the page's pick request (ACTION_PICK) with a photo of the phone. */
    public static void pickPhoto(Activity page) throws Exception {
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        File photo = new File(page.getCacheDir(), "photo" + System.nanoTime() + ".png");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{photo.getAbsolutePath()}});
        shadowOf(page.getContentResolver()).setCursor(uri, cursor);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Sends the pages the test opened to the background (paused and stopped, as when the user leaves the app), forgets the login, the toast pause and the pages still watching app messages (static state the tests change). */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        for (int i = pages.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = pages.get(i);
            try {
                if (paused.add(c.get())) c.pause();
                c.stop();
            } catch (RuntimeException e) {
                // a page that cannot be closed in order is left as it is
            }
        }
        pages.clear();
        paused.clear();
        LTYApplication.userToken = "";
        LTYApplication.userData = new UserData();
        LTYApplication.isVerifyLogin = false;
        LTYApplication.isShowWork = true;
        LTYApplication.ToastTime = 0;
        Field f = Watched.class.getDeclaredField("watch_list");
        f.setAccessible(true);
        ((List<Object>) f.get(null)).clear();
    }
}
