/*
 * Each test's application first puts every static field that startup or the tested code reads back
 * to its start value, and only then runs the real onCreate. Calling super.onCreate last means
 * startup always sees the reset state.
 */
package com.evvinex;

import com.evvinex.youyouwork.Watched;
import com.evvinex.youyouwork.help.NotificationUtils;
import com.evvinex.youyouwork.datamodle.UserData;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The application Robolectric makes for each test (it takes "Test" + the manifest's application class).
 * A process of the app starts with fresh static state; tests share one class loader, so each test's
 * application puts the app's static state back as a new process has it before LTYApplication starts.
 */
public class TestLTYApplication extends LTYApplication {
    @Override
    public void onCreate() {
        // The server base address can be redirected with the lty.server system property; otherwise
        // a local address on port 8800 is used.
        ipAdd_Main = System.getProperty("lty.server", "http://localhost:8800/yoyo/api");
        wechat_state = "分享";
        userData = new UserData();
        userToken = "";
        isVerifyLogin = false;
        YOYOAreaDict.clear();
        YOYOWorkContentDict.clear();
        work_type = new JSONArray();
        workType.clear();
        work_days_type = new JSONArray();
        workSalaryRang.clear();
        workDistanceRang.clear();
        chooseCompanyId = "";
        chooseCityId = "";
        serviceLatLng = new LatLng(0, 0);
        isShowWork = true;
        ToastTime = 0;
        broadcast_hide_time = 0;
        topActivity = null;
        MainActivity.listClock = null;
        NotificationUtils.listRecommendFlag.clear();
        NotificationUtils.listWorkStateFlag.clear();
        // Watched's watcher list is private and static, so reflection is used to clear observers
        // that activities of earlier tests registered. A missing field fails setup with an
        // IllegalStateException instead of leaving stale watchers.
        try {
            Field watchers = Watched.class.getDeclaredField("watch_list");
            watchers.setAccessible(true);
            ((List<?>) watchers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
