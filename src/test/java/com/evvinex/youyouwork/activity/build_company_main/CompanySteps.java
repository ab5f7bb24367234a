/*
 * Shared static steps that drive the app's real activities under Robolectric for the employer-side
 * job tests. Higher steps build on lower ones. enterHome clears static state and logs in,
 * verifyMember and createCompany go through the home screen's company button, enterCompany opens
 * the shell, and verifyCompany passes the publish gate. newCompany and verifiedCompany chain these
 * in that order, because each gate needs the step before it. Photo slots are served by the Gallery
 * provider and by answerPick and answerCrop, which reply to the result requests the screens leave
 * on Robolectric's queues. Other members and jobs are made directly through Harness.call, and
 * reads use auth() for the current member's token.
 */
package com.evvinex.youyouwork.activity.build_company_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.BuildSteps;
import com.evvinex.youyouwork.activity.LoadingActivity;
import com.evvinex.youyouwork.activity.build_company_intro_edit.company_auth.CompanyAuthActivity;
import com.evvinex.youyouwork.activity.build_create_company.CreateCompanyActivity;
import com.evvinex.youyouwork.activity.build_main_page.BuildMainActivity;
import com.evvinex.youyouwork.activity.build_person_intro_edit.user_auth.UserAuthActivity;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.help.MemberLoginDispose;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.yoyo.YoyoServer;

/**
 * Shared steps of the employer-side job tests: logging in as Flutter's jumpToYoyoApp does, the home
 * screen, the gallery and crop apps the screens ask for photos, and a verified member with a verified
 * company made through the app's own screens (UserAuthActivity, CreateCompanyActivity,
 * CompanyAuthActivity) with data the server stand-in accepts.
 */
public final class CompanySteps {
    private CompanySteps() {
    }

    /** An ID number with a valid check digit (the stand-in checks it). */
    public static final String ID_NO = "11010519491231002X";
    /**
     * Every member registered by enterHome and worker gets this password.
     */
    public static final String PWD = "secret1";

    /** The system gallery: answers MediaStore queries with the path of a photo it holds. */
    public static class Gallery extends ContentProvider {
        /**
         * A photo's index in this list is the last path segment of the URI galleryPhoto returns.
         * reset clears the list, so numbering restarts at 0 in each test.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{photos.get(Integer.parseInt(uri.getLastPathSegment())).getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, the format writePng produces.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers as Flutter's jumpToYoyoApp does (userLogin with the login reply, login state on),
     * opens LoadingActivity as it does and follows it to the home screen. Starts from the state of a
     * new app process (no statics left by earlier tests).
     */
    public static BuildMainActivity enterHome(YoyoServer server, String phone) throws Exception {
        // Clears state first, so a logged-in user or chosen company left by an earlier test cannot
        // leak into this one.
        reset();
        String loginData = Harness.register(server, phone, PWD);
        Application app = RuntimeEnvironment.getApplication();
        // The login reply text is wrapped under "data", the shape userLogin receives it in.
        new MemberLoginDispose().userLogin(app, new JSONObject().put("data", loginData), "", "");
        LTYApplication.userData.setLogin_state(true);
        Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)).setup();
        // LoadingActivity ends by asking to start its next screen. Waiting for that request lets
        // openStarted take it up as BuildMainActivity.
        Harness.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return Harness.openStarted(BuildMainActivity.class);
    }

    /**
     * Starts the main server stand-in with its start data (stubs/stubserver/yoyo/dict.json) plus the
     * given list (e.g. "activities"), as an operator would fill it in.
     */
    public static YoyoServer startYoyoWith(String key, org.json.JSONArray rows) throws Exception {
        // Loads the default dict from a path relative to the working directory, then adds or
        // replaces one top-level key.
        JSONObject dict = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File("stubs/stubserver/yoyo/dict.json").toPath()), "UTF-8"));
        dict.put(key, rows);
        // The temporary file is removed only when the JVM exits, not at the end of the test.
        File f = File.createTempFile("dict", ".json");
        f.deleteOnExit();
        java.nio.file.Files.write(f.toPath(), dict.toString().getBytes("UTF-8"));
        // The property is cleared in finally, even when startup throws, so it never outlasts this
        // call.
        System.setProperty("lty.yoyo.dict", f.getPath());
        try {
            return Harness.startYoyo();
        } finally {
            System.clearProperty("lty.yoyo.dict");
        }
    }

    /** Puts back the static state the steps and screens change (as in a new app process). */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        // The dictionaries below are cleared in place rather than replaced, so any reference
        // already held to them sees them empty.
        LTYApplication.userData = new UserData();
        LTYApplication.userToken = "";
        LTYApplication.isVerifyLogin = false;
        LTYApplication.chooseCompanyId = "";
        LTYApplication.chooseCityId = "";
        LTYApplication.broadcast_hide_time = 0;
        LTYApplication.YOYOAreaDict.clear();
        LTYApplication.YOYOWorkContentDict.clear();
        LTYApplication.workType.clear();
        // Emptying photos also makes the next galleryPhoto register the provider again in the new
        // test's application.
        Gallery.photos.clear();
        // the screens' observers (activities and fragments of earlier tests would still get messages)
        java.lang.reflect.Field f = com.evvinex.youyouwork.Watched.class.getDeclaredField("watch_list");
        // watch_list is a private static field, so it is reached by reflection and cleared in
        // place.
        f.setAccessible(true);
        ((List<Object>) f.get(null)).clear();
    }

    // ---- views ----

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The failure message names the missing id's resource entry. performClick returns false when
     * no listener handled the click, which fails the test.
     */
    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        assertTrue(v.performClick());
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView, and
        // NullPointerException if no such view exists.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view under root whose text is exactly the text (first in tree order), or null. */
    public static View findText(View root, String text) {
        // Searches depth-first, checking the root before its children in index order. It needs an
        // exact match, and unlike collect it also searches hidden views.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view with the text, or its nearest clickable ancestor. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view with text " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // When no view up the chain has a listener, the loop stops at the topmost View and the
        // assertion fails, because performClick returns false.
        assertTrue(v.performClick());
    }

    /** All text under root, joined by "|". */
    public static String allText(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is not visible is skipped along with its whole subtree, so hidden text never
        // matches. Texts are joined with a trailing "|" each, for example "A|B|".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }

    /** Waits for a shown dialog whose text holds the text, and returns it. */
    public static Dialog dialogWith(String text) {
        // A one-element array carries the match out of the lambda. Dialogs are scanned in shown
        // order and later matches overwrite earlier ones, so when several match, the most recently
        // shown wins. The wait lasts up to 10000 ms.
        Dialog[] found = {null};
        Harness.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The match is by containment, so part of the dialog's text is enough.
                if (d.isShowing() && d.getWindow() != null && allText(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Waits for a shown dialog of the class, and returns it. */
    public static <T extends Dialog> T dialogOf(Class<T> type) {
        Object[] found = {null};
        Harness.idleUntil(() -> {
            // As in dialogWith, the last matching dialog shown wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        }, 10000);
        return type.cast(found[0]);
    }

    /** Waits until no request is in flight: no loading dialog (HttpDispose shows one per request) is showing. */
    public static void quiet() {
        Harness.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // This is true whenever no loading dialog is showing, including before a request
                // has begun. It returns at once if called before the request starts.
                if (d instanceof com.evvinex.youyouwork.help.LoadingDialog && d.isShowing()) return false;
            }
            return true;
        }, 10000);
    }

    /** Waits until the latest toast has the text. */
    public static void toast(String text) {
        try {
            // Only the latest toast is compared, so a toast already replaced by a newer one is not
            // found.
            Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } catch (AssertionError e) {
            // The timeout is rethrown with the latest toast's text, to show what appeared instead.
            throw new AssertionError("no toast " + text + "; latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Clicks the row of the adapter view that shows the text (as made by its adapter): the view with
     * the text or its nearest clicked ancestor in the row, else the row as a list item.
     */
    public static void clickRow(AdapterView<?> list, String text) {
        Adapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // The row is built fresh by the adapter with no recycled view, so the click listeners
            // it sets are present even though the row is not attached to the list.
            View row = ad.getView(i, null, list);
            View v = findText(row, text);
            if (v == null) continue;
            while (v != row && !v.hasOnClickListeners()) v = (View) v.getParent();
            if (v.hasOnClickListeners()) {
                v.performClick();
            } else {
                // When nothing in the row has its own listener, the list's item click runs with
                // the row's position and id.
                list.performItemClick(row, i, ad.getItemId(i));
            }
            return;
        }
        throw new AssertionError("no row with " + text);
    }

    /** Home → the city chip → ActivityChooseCity → the city. */
    public static void chooseCity(BuildMainActivity home, String city) {
        click(home, R.id.btn_city_choose);
        com.evvinex.youyouwork.activity.ActivityChooseCity chooser = Harness.openStarted(com.evvinex.youyouwork.activity.ActivityChooseCity.class);
        clickRow((AdapterView<?>) chooser.findViewById(R.id.main_city_list), city);
        // Choosing a city finishes the chooser. The settle afterwards lets the home screen take in
        // the change.
        assertTrue(chooser.isFinishing());
        Harness.settle(100);
    }

    // ---- gallery and crop ----

    /** A photo in the gallery, returned as the gallery's content URI. */
    public static Uri galleryPhoto() throws Exception {
        // The file is numbered by the list size before the add, so the file index and the URI
        // index always match. The first photo is photo0.png at .../media/0.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + Gallery.photos.size() + ".png");
        writePng(f);
        // The provider is registered under authority "media" only for the first photo after a
        // reset.
        if (Gallery.photos.isEmpty()) Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.photos.add(f);
        return Uri.parse("content://media/external/images/media/" + (Gallery.photos.size() - 1));
    }

    private static void writePng(File f) throws Exception {
        // Fills a 64×48 gradient. Red is x*4 (at most 63*4 = 252) and green is y*5 (at most 47*5 =
        // 235), so neither value spills out of its 0–255 channel.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8);
        // Parent folders are created because a crop output path may point into a folder that does
        // not exist yet.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /** The activity the screen asked a result of, taken off the started list (as the picker app took it). */
    private static ShadowActivity.IntentForResult nextForResult(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The matching start is also taken off the application's queue. Later checks of started
        // activities, such as peekNextStartedActivity or openStarted, then see the next real
        // screen and not the picker.
        if (r != null) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return r;
    }

    /** The user picks a gallery photo in the picker the activity just asked for. */
    public static void answerPick(Activity a) throws Exception {
        ShadowActivity.IntentForResult r = nextForResult(a);
        assertNotNull("no picker asked for", r);
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        // The result is delivered against the request's own intent, so its request code matches.
        // Each call adds a new gallery photo.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
    }

    /** The crop app writes the cropped photo where the activity asked and answers OK. */
    public static void answerCrop(Activity a) throws Exception {
        ShadowActivity.IntentForResult r = nextForResult(a);
        assertNotNull("no crop asked for", r);
        assertEquals("com.android.camera.action.CROP", r.intent.getAction());
        // The crop target is the URI the screen passed as "output". The reply carries no data; the
        // photo exists only at that path.
        Uri out = r.intent.getParcelableExtra("output");
        writePng(new File(out.getPath()));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
    }

    // ---- a verified member with a verified company, through the app's screens ----

    /** Home → 公司: the real-name gate sends an unverified member to UserAuthActivity; verifies there. */
    public static void verifyMember(BuildMainActivity home) throws Exception {
        // The gate dialog appears only for an unverified member, so this runs once per member and
        // must come before createCompany.
        click(home, R.id.btn_build_company);
        clickText(dialogWith("未认证").getWindow().getDecorView(), "去认证");
        UserAuthActivity auth = Harness.openStarted(UserAuthActivity.class);
        type(auth, R.id.realname_tv, "张建国");
        type(auth, R.id.idcard_no_tv, ID_NO);
        click(auth, R.id.upload_btn1);
        answerPick(auth);
        // Waiting for the re-upload button after each pick makes the second upload start only
        // after the first has finished.
        Harness.idleUntil(() -> auth.findViewById(R.id.reupload_btn1).getVisibility() == View.VISIBLE, 10000);
        click(auth, R.id.upload_btn2);
        answerPick(auth);
        Harness.idleUntil(() -> auth.findViewById(R.id.reupload_btn2).getVisibility() == View.VISIBLE, 10000);
        click(auth, R.id.add_btn);
        // The auth screen finishing is the success signal. A refusal would leave it open until the
        // wait fails.
        Harness.idleUntil(auth::isFinishing, 10000);
    }

    /** Home → 公司 → the company picker; returns its dialog. */
    public static Dialog companyPicker(BuildMainActivity home) {
        click(home, R.id.btn_build_company);
        return dialogWith("切换公司");
    }

    /** Company picker → 添加公司 → CreateCompanyActivity, filled and saved. */
    public static void createCompany(BuildMainActivity home, String name) throws Exception {
        assertTrue(companyPicker(home).findViewById(R.id.add_company).performClick());
        CreateCompanyActivity create = Harness.openStarted(CreateCompanyActivity.class);
        type(create, R.id.company_name_edit, name);
        // The account is derived from the name's length, so a four-character name gives "jg4".
        type(create, R.id.company_account_edit, "jg" + name.length());
        type(create, R.id.company_intro_edit, "承接土建施工");
        type(create, R.id.address_tv, "建国路88号");
        // This is the same licence number verifyCompany later enters for the company.
        type(create, R.id.license_id_edit, "91110105MA01");
        click(create, R.id.company_avatar);
        answerPick(create);
        // The crop request comes from handling the pick result, so the crop must be answered after
        // the pick.
        answerCrop(create);
        // Saving waits until the avatar upload's progress view is hidden.
        Harness.idleUntil(() -> create.findViewById(R.id.company_avatar_progress).getVisibility() == View.INVISIBLE, 10000);
        pickRegion(create, "北京市", "北京市", "朝阳区");
        click(create, R.id.save_btn);
        Harness.idleUntil(create::isFinishing, 10000);
    }

    /** Picks province, city and area in the in-page region picker (CityChooseUtils) the activity shows. */
    public static void pickRegion(Activity a, String province, String city, String area) {
        // One in-page list shows provinces, then cities, then areas, so the three row clicks must
        // come in this order.
        click(a, R.id.province_tv);
        AdapterView<?> list = a.findViewById(R.id.city_list);
        clickRow(list, province);
        clickRow(list, city);
        clickRow(list, area);
    }

    /** Company picker → the company's row → 确定: CompanyMainActivity for it. */
    public static CompanyMainActivity enterCompany(BuildMainActivity home, String name) {
        View picker = companyPicker(home).getWindow().getDecorView();
        clickText(picker, name);
        // Clicking the name only selects the row; sure_btn is what opens the shell.
        assertTrue(picker.findViewById(R.id.sure_btn).performClick());
        return Harness.openStarted(CompanyMainActivity.class);
    }

    /** The view of the shell's fragment of that class (ids repeat between the tabs' fragments). */
    public static View page(Activity main, Class<? extends android.app.Fragment> type) {
        // Looks only among framework fragments, not support fragments, and returns the first of
        // the class. It throws if none is found.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks a tab of the shell (tab_box1..4) and lets its fragment transaction run. */
    public static void tab(Activity main, int tabId) {
        click(main, tabId);
        // Running the main looper makes the tab's queued fragment transaction take effect before
        // the caller reads its views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** CompanyMain → 发布: the company gate sends an unverified company to CompanyAuthActivity; verifies there. */
    public static void verifyCompany(CompanyMainActivity main) throws Exception {
        // The gate dialog appears only for an unverified company, so this works once for each
        // company.
        click(main, R.id.tab_mid);
        clickText(dialogWith("未认证").getWindow().getDecorView(), "去认证");
        CompanyAuthActivity auth = Harness.openStarted(CompanyAuthActivity.class);
        type(auth, R.id.realname_tv, "张建国");
        type(auth, R.id.idcard_no_tv, ID_NO);
        type(auth, R.id.phone, "13900000000");
        type(auth, R.id.licence_id, "91110105MA01");
        int[][] slots = {{R.id.upload_btn1, R.id.reupload_btn1}, {R.id.upload_btn2, R.id.reupload_btn2},
                {R.id.licence_id_img_btn, R.id.reupload_licence_id_img}};
        for (int[] s : slots) {
            click(auth, s[0]);
            answerPick(auth);
            Harness.idleUntil(() -> auth.findViewById(s[1]).getVisibility() == View.VISIBLE, 10000);
        }
        click(auth, R.id.add_btn);
        Harness.idleUntil(auth::isFinishing, 10000);
    }

    /** A verified member with a new (not yet verified) company of that name, in its CompanyMainActivity. */
    public static CompanyMainActivity newCompany(YoyoServer server, String phone, String name) throws Exception {
        BuildMainActivity home = enterHome(server, phone);
        // The city is chosen before the member is verified, the first step after login.
        chooseCity(home, "北京市");
        verifyMember(home);
        createCompany(home, name);
        return enterCompany(home, name);
    }

    /** A verified member with a verified company of that name, in its CompanyMainActivity. */
    public static CompanyMainActivity verifiedCompany(YoyoServer server, String phone, String name) throws Exception {
        CompanyMainActivity main = newCompany(server, phone, name);
        verifyCompany(main);
        return main;
    }

    /** The user pulls the list down: the refresh layout tells its listener, as the gesture does. */
    public static void pull(View refreshLayout) throws Exception {
        // mListener is private, so it is read by reflection and onRefresh is called directly. If
        // no listener was ever set, the call throws NullPointerException.
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(refreshLayout)).onRefresh();
    }

    /** Runs the main looper for the time (delayed messages, layout frames). */
    public static void idleFor(long ms) {
        // Advances the paused main looper's clock by the time, running the messages that fall due
        // within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Another member, a worker, made on the server as that member's own app would: registered, with
     * a name and sex, a home area (province, city, area ids) and one skill (a trade under 建筑业 12, years).
     * Returns the worker's user id.
     */
    public static String worker(YoyoServer server, String phone, String name, int sex, String[] area, int type, int years) throws Exception {
        JSONObject login = new JSONObject(Harness.register(server, phone, PWD));
        // Every call below copies me through toString, so the fields one call adds never carry
        // into the next.
        JSONObject me = new JSONObject().put("token", login.getString("token")).put("deviceid", "dev-" + phone);
        ok(Harness.call("MemberInfoUpdate", new JSONObject(me.toString()).put("real_name", name).put("sex", String.valueOf(sex))));
        ok(Harness.call("EditUserInfo", new JSONObject(me.toString()).put("province", area[0]).put("city", area[1]).put("area", area[2])
                .put("street", "0").put("address", "").put("intro", "").put("nickname", "").put("will", "")));
        // The skill sits under category 12, with the middle level taken from BuildSteps.tradeGroup
        // for the trade.
        ok(Harness.call("AddPersonWorkType", new JSONObject(me.toString()).put("work_type1", 12).put("work_type2", BuildSteps.tradeGroup(type)).put("work_type3", type).put("age", years)));
        return login.getString("userid");
    }

    /**
     * Each array holds province, city and area ids in that order, the order worker's area
     * parameter and postJob read them in.
     */
    public static final String[] CHAOYANG = {"110000", "110100", "110105"};
    public static final String[] HAIDIAN = {"110000", "110100", "110108"};
    public static final String[] PUDONG = {"310000", "310100", "310115"};

    /**
     * A job of the chosen company, posted as the app's AddNewWorkActivity posts it (free count, pay
     * type 4), in 朝阳区; returns its id.
     */
    public static int postJob(String title, int type) throws Exception {
        // Posts as the current member for the chosen company, with pay of 300–400, not negotiable,
        // and no broadcast. It works only after enterHome and enterCompany.
        JSONObject r = ok(Harness.call("AddRecruitmentInfo", auth().put("account", LTYApplication.userData.getUser_account())
                .put("company_id", LTYApplication.chooseCompanyId).put("title", title).put("content", title + "，长期")
                .put("salary_start", 300).put("salary_end", 400).put("salary_negotiable", false).put("exp_demand", 2)
                .put("province", CHAOYANG[0]).put("city", CHAOYANG[1]).put("area", CHAOYANG[2]).put("street", "0").put("address", "建国路1号")
                .put("lat", 0).put("lng", 0).put("work_type1", 12).put("work_type2", BuildSteps.tradeGroup(type)).put("work_type3", type).put("work_id", 0)
                .put("benefits", new org.json.JSONArray()).put("BroadcastCity", new org.json.JSONArray()).put("useBroadcast", false)
                .put("phone", LTYApplication.userData.getUser_phone()).put("pay_type", 4)));
        // The new job's id is the first id of the reply's first shoping_list entry. A reply
        // without one throws JSONException.
        return r.getJSONObject("data").getJSONArray("shoping_list").getJSONObject(0).getJSONArray("ids").getInt(0);
    }

    public static JSONObject ok(JSONObject reply) {
        // optBoolean yields false when state is missing, so a reply without it also fails, and the
        // whole reply becomes the message.
        assertTrue(reply.toString(), reply.optBoolean("state"));
        return reply;
    }

    /** The member's token for reading back through the wire form (Harness.call). */
    public static JSONObject auth() throws Exception {
        // A new object is built on every call, so callers can add their own fields. It uses the
        // token set at login, so it works only after enterHome.
        return new JSONObject().put("token", LTYApplication.userToken).put("deviceid", LTYApplication.userData.getDevice_id());
    }
}
