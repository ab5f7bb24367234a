/*
 * Sets the process up once in onCreate, then serves as the shared store that screens read and
 * write: login state, local folders, dictionaries, current choices and the top activity. onCreate
 * fills the folder paths and the notification channel, and registers lifecycle callbacks that keep
 * topActivity and a started-activity count, which isFrontApp reads. initData and
 * initDataYouYouWork are the entry points. Both go through restoreLogin, which decrypts the saved
 * login and hands it to MemberLoginDispose. The job part then reloads the saved dictionaries with
 * syncSystemConfig. getDbManager opens its database lazily on first use.
 */
package com.evvinex;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.datamodle.WorkRangData;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.evvinex.youyouwork.help.MemberLoginDispose;
import com.evvinex.yoyolib.lib.help.DESHelp;
import com.evvinex.yoyolib.lib.help.SharedPreferencesHelp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's Application: xUtils set-up, the app-wide state the screens share, and whether an
 * activity of the app is in front.
 */
public class LTYApplication extends Application {

    private static final String TAG = "LTYApplication";

    /** DES key of the data sent to the main server (and of its replies when they come encrypted). */
    public static final String bDes_Key = "yoyoWork2Biz";
    /** DES key of what is kept on the phone (the saved login). */
    public static final String mDes_Key = "yoyoMemLocal";

    /** Main server address: the system property lty.server. */
    public static String ipAdd_Main = System.getProperty("lty.server", "http://localhost:8800/yoyo/api");

    public static String WxAppId = "WX_APP_ID_PLACEHOLDER";
    /** What the WeChat reply belongs to: "分享", "支付" or "登录". */
    public static String wechat_state = "分享";

    // 登录信息
    public static UserData userData = new UserData();
    /**
     * Empty means no login is held. initDataYouYouWork only restores the saved login while this is
     * null or empty.
     */
    public static String userToken = "";
    /** Set after a login when the account still needs its identity checked. */
    public static boolean isVerifyLogin = false;

    // 本地目录 (set in onCreate)
    public static String appBaseFolder = "";
    /** Folder of cached and picked images, ends with "/". */
    public static String savePathImg = "";

    // 词典
    /** Areas: area_id, area_parent_id, area_name, area_level. */
    public static ArrayList<HashMap<String, String>> YOYOAreaDict = new ArrayList<>();
    /** Default work contents: work_content, worktype_id, worktype_parent_id, worktype_name. */
    public static ArrayList<HashMap<String, String>> YOYOWorkContentDict = new ArrayList<>();
    /** Work type tree (DictWorkType): nodes with dict_id, intro, icon, childs. */
    public static JSONArray work_type = new JSONArray();
    /** The work type tree flattened: one entry per node with its parent ("0" at the top). */
    public static ArrayList<WorkTypeContent> workType = new ArrayList<>();
    /** Pay settlement kinds: dict_id, intro. */
    public static JSONArray work_days_type = new JSONArray();
    /** Range dictionary, type "1": salary ranges. */
    public static ArrayList<WorkRangData> workSalaryRang = new ArrayList<>();
    /** Range dictionary, type "2": distance ranges. */
    public static ArrayList<WorkRangData> workDistanceRang = new ArrayList<>();

    // 当前选择
    public static String chooseCompanyId = "";
    public static String chooseCityId = "";
    /** Last location fix (0,0 until the first one). */
    public static LatLng serviceLatLng = new LatLng(0, 0);
    /** true: the main page shows work (灵活用工), false: teams (组队用工). */
    public static boolean isShowWork = true;

    /** Rows per page of the server's lists. */
    public static int pageSize = 10;
    /** When the last toast was shown (to keep toasts apart). */
    public static long ToastTime = 0;
    /** Until when the broadcast bar stays hidden. */
    public static long broadcast_hide_time = 0;

    /** The activity last created or resumed. */
    public static Activity topActivity;

    /**
     * Set in onCreate, so getInstance returns null before the Application object has been created.
     */
    private static LTYApplication instance;

    /**
     * Counts activities between onActivityStarted and onActivityStopped. When one activity
     * replaces another, the new one starts before the old one stops, so the count stays above zero
     * during switches inside the app.
     */
    private int startedActivities = 0;
    /**
     * Created on the first getDbManager call. It stays null if x.getDb throws, and the next call
     * then tries again.
     */
    private DbManager dbManager;

    public static LTYApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // xUtils has to be initialised before any later x call, including x.getDb in getDbManager.
        x.Ext.init(this);

        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files folder is used instead.
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        appBaseFolder = base.getAbsolutePath();
        savePathImg = appBaseFolder + "/img/";
        // The result of mkdirs is ignored; it is false when the folder already exists, which is
        // the normal case after the first start.
        new File(savePathImg).mkdirs();
        // NotificationUtils posts the push messages on this channel; from Android 8 nothing shows without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every start.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("push_msg", "推送消息", NotificationManager.IMPORTANCE_HIGH));
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation as well as on resume, so topActivity already points to a new
                // activity before its first onResume.
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only cleared when the destroyed activity is still the recorded one; otherwise a
                // newer activity has already taken its place.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    /** Whether an activity of the app is on screen (started and not yet stopped). */
    public boolean isFrontApp() {
        return startedActivities > 0;
    }

    /** xUtils database of the evaluation labels and refusal reasons. */
    public DbManager getDbManager() {
        if (dbManager == null) {
            DbManager.DaoConfig config = new DbManager.DaoConfig()
                    .setDbName("yoyo_labels.db")
                    .setDbVersion(1)
                    .setAllowTransaction(true);
            try {
                dbManager = x.getDb(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dbManager;
    }

    /** Start of the app (the Flutter host): brings back the saved login. */
    public static void initData(Activity activity) {
        restoreLogin(activity);
    }

    /** Start of the job platform part: the saved login and the dictionaries saved earlier. */
    public static void initDataYouYouWork(Activity activity) {
        // Skips the restore when a token is already held, so a login filled earlier in the same
        // process is not redone.
        if (userToken == null || userToken.length() == 0) {
            restoreLogin(activity);
        }
        // Runs on every call, whether or not a login was restored.
        syncSystemConfig(activity);
    }

    /**
     * Reads the saved work type and range dictionaries (DictWorkType, DictRang) into work_type,
     * workType, workSalaryRang and workDistanceRang.
     */
    public static void syncSystemConfig(Activity activity) {
        try {
            // A missing preference gives "[]", so the tree and the flat list end up empty instead
            // of failing.
            JSONArray tree = new JSONArray(SharedPreferencesHelp.OpenDataString(activity, "DictWorkType", "DictWorkType", "[]"));
            ArrayList<WorkTypeContent> types = new ArrayList<>();
            // Top-level nodes get the parent id "0" and an empty parent name.
            addWorkTypes(tree, "0", "", types);
            // work_type and workType are only replaced after the whole tree has parsed. A JSON
            // error leaves both as they were.
            work_type = tree;
            workType.clear();
            workType.addAll(types);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The range lists are refilled even when the work type tree failed to parse.
        workSalaryRang.clear();
        workSalaryRang.addAll(rangList(activity, "1"));
        workDistanceRang.clear();
        workDistanceRang.addAll(rangList(activity, "2"));
        Log.i(TAG, "work types: " + workType.size() + ", salary ranges: " + workSalaryRang.size()
                + ", distance ranges: " + workDistanceRang.size());
    }

    /**
     * Walks the tree depth-first and adds each node before its children, so a parent always comes
     * before its descendants in out. Example:
     * [{dict_id:"1",intro:"A",childs:[{dict_id:"2",intro:"B"}]}] gives (1,A,0,"") and then
     * (2,B,1,A). Non-object entries are skipped, and a node without "childs" ends its branch
     * through the null check.
     */
    private static void addWorkTypes(JSONArray nodes, String parentId, String parentName, ArrayList<WorkTypeContent> out) {
        if (nodes == null) return;
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node == null) continue;
            // optString gives "" for a missing key, so a node without dict_id is still added, with
            // an empty id.
            String id = node.optString("dict_id");
            String name = node.optString("intro");
            out.add(new WorkTypeContent(id, name, parentId, parentName));
            addWorkTypes(node.optJSONArray("childs"), id, name, out);
        }
    }

    private static ArrayList<WorkRangData> rangList(Context context, String type) {
        ArrayList<WorkRangData> list = new ArrayList<>();
        // Each dictionary row's "id" and "intro" become one WorkRangData, in the dictionary's
        // order.
        for (HashMap<String, String> item : YoyoDictDispose.getSalaryDict(context, type)) {
            list.add(new WorkRangData(item.get("id"), item.get("intro")));
        }
        return list;
    }

    /**
     * The login MemberLoginDispose saved (User_Login_Info): taken again unless the user logged out
     * or the token's expiry (Out_time, seconds) has passed.
     */
    private static void restoreLogin(Context context) {
        String saved = SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", "Login_Info", "");
        String token = SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", "Token", "");
        // Both the encrypted login and the token must be present. Otherwise nothing is restored
        // and the in-memory state stays logged out.
        if (saved == null || saved.length() == 0 || token == null || token.length() == 0) {
            return;
        }
        try {
            String outTime = SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", "Out_time", "");
            // Out_time is compared in seconds with the current clock. An empty or non-numeric
            // value counts as no expiry. Example: Out_time "1000" with the clock at 2000 seconds
            // returns here; Out_time "abc" goes on to restore.
            if (outTime != null && outTime.matches("\\d+") && Long.parseLong(outTime) < System.currentTimeMillis() / 1000) {
                Log.i(TAG, "saved login has expired");
                return;
            }
            // The saved login is DES/ECB text under mDes_Key. Its decrypted JSON goes to userLogin
            // together with the decrypted name and password.
            JSONObject reJb = new JSONObject(DESHelp.deCodeECB(mDes_Key, saved));
            String name = decodeSaved(context, "User_Name");
            String psw = decodeSaved(context, "User_Psw");
            // userLogin takes over from here. Any exception on the way, from decryption or JSON
            // parsing, is only printed, and the login is not restored.
            new MemberLoginDispose().userLogin(context, reJb, name, psw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String decodeSaved(Context context, String key) {
        String value = SharedPreferencesHelp.OpenDataString(context, "User_Login_Info", key, "");
        // Missing or empty entries give "" without trying to decrypt them.
        return value == null || value.length() == 0 ? "" : DESHelp.deCodeECB(mDes_Key, value);
    }
}
