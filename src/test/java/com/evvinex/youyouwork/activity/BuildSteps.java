package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_person_main.PersonMainActivity;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import stubserver.yoyo.YoyoServer;

/** Shared steps of the build_* (worker side) job tests: log in as the app does, open Home, seed jobs through the server. */
public final class BuildSteps {
    /** A valid 18-digit ID number (check digit right). */
    public static final String ID_NO = "11010519491231002X";

    private BuildSteps() {
    }

    /** Starts the main server stand-in with its start data (stubs/stubserver/yoyo/dict.json) changed as given (the lty.yoyo.dict setting). */
    public static YoyoServer startYoyo(java.util.function.Consumer<JSONObject> change) throws Exception {
        JSONObject start = new JSONObject(new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/stubserver/yoyo/dict.json").toPath()), StandardCharsets.UTF_8));
        change.accept(start);
        java.io.File dict = java.io.File.createTempFile("dict", ".json");
        dict.deleteOnExit();
        java.nio.file.Files.write(dict.toPath(), start.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("lty.yoyo.dict", dict.getPath());
        try {
            return Harness.startYoyo();
        } finally {
            System.clearProperty("lty.yoyo.dict");
        }
    }

    /** Start data where a new company may broadcast once (new_company_grant.free_send_broadcast 1). */
    public static void oneFreeBroadcast(JSONObject start) {
        try {
            start.getJSONObject("new_company_grant").put("free_send_broadcast", 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The group under 建筑业 (12) that a trade of the start data stands in: 土建施工 11 for 11x, 装饰装修 13 for 12x. */
    public static int tradeGroup(int type) {
        return type < 120 ? 11 : 13;
    }

    /** The employer posts a negotiable job broadcast to the city; returns its id. */
    public static int postBroadcastJob(JSONObject employer, String title, int typeId, String city, String area) throws Exception {
        JSONObject r = ok(Harness.call("AddRecruitmentInfo", with(employer).put("company_id", employer.getString("company_id"))
                .put("title", title).put("content", title + "，长期").put("salary_negotiable", true).put("work_type1", 12)
                .put("work_type2", tradeGroup(typeId)).put("work_type3", typeId).put("province", city.substring(0, 2) + "0000").put("city", city)
                .put("area", area).put("pay_type", 4).put("useBroadcast", true).put("BroadcastCity", new JSONArray().put(city))));
        return r.getJSONObject("data").getJSONArray("shoping_list").getJSONObject(0).getJSONArray("ids").getInt(0);
    }

    /** Registers the phone and logs in as MainActivity's jumpToYoyoApp does with Flutter's login data. */
    public static void login(YoyoServer server, String phone) throws Exception {
        String loginData = Harness.register(server, phone, "pw" + phone.substring(5));
        new MemberLoginDispose().userLogin(RuntimeEnvironment.getApplication(), new JSONObject().put("data", loginData), "", "");
        if (LTYApplication.userData.getUser_id_card() == null || LTYApplication.userData.getUser_id_card().isEmpty()) {
            LTYApplication.isVerifyLogin = true;
        }
        LTYApplication.userData.setLogin_state(true);
    }

    /** The city Home restores on resume, as an earlier choice left it in the prefs. */
    public static void savedCity(String id, String name) {
        SharedPreferencesHelp.saveDataString(RuntimeEnvironment.getApplication(), "choose_city", "choose_city", id);
        SharedPreferencesHelp.saveDataString(RuntimeEnvironment.getApplication(), "choose_city", "choose_city_name", name);
    }

    /** LoadingActivity as MainActivity starts it, then the BuildMainActivity it opens. */
    public static BuildMainActivity openHome() {
        Robolectric.buildActivity(LoadingActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)).setup();
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return Harness.openStarted(BuildMainActivity.class);
    }

    /** Home → 个人. */
    public static PersonMainActivity openWorker(BuildMainActivity home) {
        home.findViewById(com.evvinex.lxb.R.id.btn_build_preson).performClick();
        return Harness.openStarted(PersonMainActivity.class);
    }

    /** Home's hot job row with this title → 查看: the job details screen it opens. */
    public static com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity openHotJob(BuildMainActivity home, String title) {
        ViewGroup hot = home.findViewById(com.evvinex.lxb.R.id.hot_work_list);
        Harness.idleUntil(() -> shows(hot, title), 5000);
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (shows(hot.getChildAt(i), title)) hot.getChildAt(i).findViewById(com.evvinex.lxb.R.id.btn_check).performClick();
        }
        return Harness.openStarted(com.evvinex.youyouwork.activity.build_work_details.BuildJobDetailsActivity.class);
    }

    /** Home → 个人 → 我的 tab. */
    public static PersonMainActivity openMy(BuildMainActivity home) {
        PersonMainActivity worker = openWorker(home);
        worker.findViewById(com.evvinex.lxb.R.id.tab_box3).performClick();
        Harness.idleUntil(() -> worker.findViewById(com.evvinex.lxb.R.id.my_intro_btn) != null, 5000);
        return worker;
    }

    /** Home → 个人 → 我的 → 个人简介, loaded. */
    public static com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity openIntro(BuildMainActivity home) {
        openMy(home).findViewById(com.evvinex.lxb.R.id.my_intro_btn).performClick();
        com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity intro =
                Harness.openStarted(com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity.class);
        Harness.idleUntil(() -> intro.findViewById(com.evvinex.lxb.R.id.loading_page).getVisibility() == View.GONE, 5000);
        return intro;
    }

    /** 个人简介 → 编辑: the edit page, loaded. */
    public static com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity openEdit(
            com.evvinex.youyouwork.activity.build_person_intro.PersonIntroActivity intro) {
        intro.findViewById(com.evvinex.lxb.R.id.edit_btn).performClick();
        com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity edit =
                Harness.openStarted(com.evvinex.youyouwork.activity.build_person_intro_edit.PersonIntroEditActivity.class);
        Harness.idleUntil(() -> edit.findViewById(com.evvinex.lxb.R.id.loading_page).getVisibility() == View.GONE
                && ((ViewGroup) edit.findViewById(com.evvinex.lxb.R.id.work_type_lay)).getChildCount() > 0
                && ((ViewGroup) edit.findViewById(com.evvinex.lxb.R.id.user_cert_lay)).getChildCount() > 0, 5000);
        return edit;
    }

    /** The logged-in worker's profile on the server: verified, Beijing/朝阳区 address, a skill (油漆工, 3 years) and a certificate. */
    public static void profile() throws Exception {
        verifiedMe();
        ok(Harness.call("EditUserInfo", me().put("province", "110000").put("city", "110100").put("area", "110105")
                .put("street", "0").put("address", "朝阳路8号").put("intro", "十年经验").put("nickname", "老李").put("will", "长期")));
        ok(Harness.call("AddPersonWorkType", me().put("work_type1", 12).put("work_type2", 13).put("work_type3", 121).put("age", 3)));
        ok(Harness.call("AddPersonCert", me().put("cert_title", "电工证").put("dict_id", 0)
                .put("cert_pics", new JSONArray().put(new JSONObject().put("pic", fileUrl(upload(me())))).toString())));
    }

    /** A second member who registers, logs in, creates a company and has it verified; returns {token, deviceid, company_id, user_id}. */
    public static JSONObject employer(YoyoServer server, String phone, String companyName) throws Exception {
        JSONObject login = new JSONObject(Harness.register(server, phone, "pw" + phone.substring(5)));
        JSONObject me = new JSONObject().put("token", login.getString("token")).put("deviceid", "dev-" + phone)
                .put("user_id", login.getString("userid"));
        JSONObject co = ok(Harness.call("AddCompanyInfo", with(me).put("company_name", companyName).put("account", phone)
                .put("license_id", "LIC" + phone).put("province", "110000").put("city", "110100").put("area", "110105")));
        me.put("company_id", co.getString("data"));
        JSONArray pics = new JSONArray().put(new JSONObject().put("pic", upload(me)));
        ok(Harness.call("AuthCompanyInfo", with(me).put("company_id", me.getString("company_id")).put("corporation_name", "张三")
                .put("corporation_idcard", ID_NO).put("corporation_phone", phone).put("licence_id", "LIC" + phone)
                .put("licence_pic", pics.toString()).put("corporation_idcard_pic", pics.toString())));
        return me;
    }

    /** The employer posts a job (free publish) of work type 12/11/typeId (12/13/typeId for 12x) in the area; returns its id. */
    public static int postJob(JSONObject employer, String title, int typeId, String city, String area, int from, int to) throws Exception {
        JSONObject r = ok(Harness.call("AddRecruitmentInfo", with(employer).put("company_id", employer.getString("company_id"))
                .put("title", title).put("content", title + "，按图施工").put("salary_start", from).put("salary_end", to)
                .put("salary_negotiable", from == 0).put("exp_demand", 2).put("province", city.substring(0, 2) + "0000")
                .put("city", city).put("area", area).put("address", "建设路1号").put("work_type1", 12)
                .put("work_type2", tradeGroup(typeId)).put("work_type3", typeId).put("benefits", new JSONArray().put("1").put("2"))
                .put("pay_type", 4).put("useBroadcast", false)));
        return r.getJSONObject("data").getJSONArray("shoping_list").getJSONObject(0).getJSONArray("ids").getInt(0);
    }

    /** The member's token and device id, as the app puts them in each request. */
    public static JSONObject with(JSONObject member) throws Exception {
        return new JSONObject().put("token", member.getString("token")).put("deviceid", member.getString("deviceid"));
    }

    /** The logged-in app user's token and device id. */
    public static JSONObject me() throws Exception {
        return new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
    }

    public static JSONObject ok(JSONObject reply) {
        assertTrue(reply.toString(), reply.optBoolean("state"));
        return reply;
    }

    /** Uploads a small PNG picture in the app's file wire form (multipart method/data/file); returns the stored path. */
    public static String upload(JSONObject member) throws Exception {
        String boundary = "----b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(LTYApplication.ipAdd_Main).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String data = DESHelp.enCodeECB(LTYApplication.bDes_Key, with(member).put("filetype", "3").toString());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"method\"\r\n\r\nUpLoadFile\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n" + data + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n";
        b.write(head.getBytes(StandardCharsets.UTF_8));
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.GRAY);
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, b);
        b.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toByteArray());
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return ok(new JSONObject(in.useDelimiter("\\A").next())).getJSONObject("data").getString("upfile");
        }
    }

    /** The full address the stand-in serves an uploaded file at. */
    public static String fileUrl(String path) throws Exception {
        URL u = new URL(LTYApplication.ipAdd_Main);
        return u.getProtocol() + "://" + u.getHost() + ":" + u.getPort() + path;
    }

    /** The logged-in user passes real-name verification through the server (for the screens that need state 2). */
    public static void verifiedMe() throws Exception {
        JSONObject me = me();
        String pic = fileUrl(upload(me));
        ok(Harness.call("AuthPerson", me().put("real_name", "李四").put("idcard_no", ID_NO)
                .put("idcard_pic", new JSONArray().put(new JSONObject().put("pic", pic)).put(new JSONObject().put("pic", pic)).toString())));
    }

    /** The device's media store as the gallery answers a picked photo's content URI: its file path (_data). */
    public static class Gallery extends android.content.ContentProvider {
        static final java.util.Map<String, String> FILES = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            if (FILES.containsKey(uri.toString())) c.addRow(new Object[]{FILES.get(uri.toString())});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A photo in the gallery (a real JPEG file); returns its content URI. */
    public static android.net.Uri galleryPhoto(int color) throws Exception {
        if (Gallery.FILES.isEmpty()) Robolectric.buildContentProvider(Gallery.class).create("media");
        java.io.File f = java.io.File.createTempFile("photo", ".jpg");
        f.deleteOnExit();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + (Gallery.FILES.size() + 1));
        Gallery.FILES.put(uri.toString(), f.getPath());
        return uri;
    }

    /** Taps the button that asks the gallery for a photo (ACTION_PICK for a result) and picks the photo. */
    public static void pickPhoto(Activity a, View button, int color) throws Exception {
        pick(a, button, galleryPhoto(color));
    }

    private static void pick(Activity a, View button, android.net.Uri photo) {
        button.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no photo was asked for", asked);
        org.junit.Assert.assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Taps the button that asks for a photo and picks one from an album outside the media store,
     * which gives no file path; returns what the app's threads threw meanwhile. */
    public static List<Throwable> pickPhotoWithoutPath(Activity a, View button) {
        Robolectric.buildContentProvider(Gallery.class).create("cloud");
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            pick(a, button, android.net.Uri.parse("content://cloud/photo/1"));
            Harness.settle(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    /** The first view under root showing exactly this text. */
    public static TextView text(View root, String text) {
        TextView found = findText(root, text);
        assertNotNull("no view shows \"" + text + "\"", found);
        return found;
    }

    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether any shown view under root contains the text. */
    public static boolean shows(View root, String part) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), part)) return true;
        }
        return false;
    }

    /** The shown view with this id under root (screens with several copies of a fragment have several). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = shown(((ViewGroup) root).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The member follows these work types (AddUserFocus, user_type 1), each given as {work_type1, work_type2, work_type3}. */
    public static void follows(int[]... types) throws Exception {
        JSONArray list = new JSONArray();
        for (int[] t : types) list.put(new JSONObject().put("work_type1", t[0]).put("work_type2", t[1]).put("work_type3", t[2]));
        ok(Harness.call("AddUserFocus", me().put("user_type", 1).put("uuid", LTYApplication.userData.getUser_ID()).put("focusList", list)));
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Resets what the app keeps in statics between tests: the login, the chosen city/company, the dictionaries, the observers. */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        LTYApplication.userToken = "";
        LTYApplication.userData = new UserData();
        LTYApplication.isVerifyLogin = false;
        LTYApplication.chooseCityId = "";
        LTYApplication.chooseCompanyId = "";
        LTYApplication.broadcast_hide_time = 0;
        LTYApplication.YOYOAreaDict.clear();
        LTYApplication.YOYOWorkContentDict.clear();
        Gallery.FILES.clear();
        Field f = Watched.class.getDeclaredField("watch_list");
        f.setAccessible(true);
        ((List<Object>) f.get(null)).clear();
    }
}
