package com.evvinex.youyouwork.activity.build_company_main.fragment_display_worker.worker_list_fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.ReplyServer;
import com.evvinex.youyouwork.activity.build_company_main.fragment_recomment.recomment_details.RecommentDetailsAdapter;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.mInterFace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The company's worker list (招工人): its paging over both sources, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class WorkerListTest {
    private final ReplyServer server = new ReplyServer();

    @Before
    public void setUp() throws Exception {
        LTYApplication.userToken = "tok-9";
        LTYApplication.userData = new UserData("9", "", "张三", "", "1", "", "13900000000", "", "dev-9", "13900000000", true);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int asked(String method) {
        synchronized (server.requests) {
            int n = 0;
            for (JSONObject r : server.requests) if (method.equals(r.optString("method"))) n++;
            return n;
        }
    }

    /** A screen showing the worker list for 北京 (110100), as the company's page adds it. */
    private static ActivityController<Activity> openList() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, new WorkerListFragment(host.get(), new WorkerQueryModel(12, 1, 0, "110100", 0, 0))).commitNow();
        return host;
    }

    /** An empty Yoyo page moves on to ZHJS; a ZHJS reply without a data array ends the list there. */
    @Test
    public void aZhjsReplyWithoutDataEndsTheList() throws Exception {
        server.replies.put("GetWorkerListFromYoyo", ReplyServer.ok(new JSONArray()));
        server.replies.put("GetWorkerListFromZHJS", new JSONObject().put("state", true));
        openList();
        ReplyServer.waitFor(() -> asked("GetWorkerListFromZHJS") >= 1);
        Harness.settle(500);
        assertEquals(1, asked("GetWorkerListFromZHJS"));
    }

    /** A short Yoyo page moves on to ZHJS; the ZHJS rows that follow do not make Yoyo's page look full, so Yoyo is not asked again. */
    @Test
    public void zhjsRowsLeaveYoyoPagingEnded() throws Exception {
        JSONArray seven = new JSONArray(), three = new JSONArray();
        for (int i = 0; i < 10; i++) {
            (i < 7 ? seven : three).put(new JSONObject().put("name", "王" + i).put("idcard_no", "").put("user_id", "" + i).put("isHide", false));
        }
        server.replies.put("GetWorkerListFromYoyo", ReplyServer.ok(seven));
        server.replies.put("GetWorkerListFromZHJS", ReplyServer.ok(three));
        openList();
        ReplyServer.waitFor(() -> asked("GetWorkerListFromZHJS") >= 1);
        Harness.settle(500);
        assertEquals(1, asked("GetWorkerListFromYoyo"));
        assertEquals(1, asked("GetWorkerListFromZHJS"));
    }

    /** The list comes back with its query when the system recreates the screen. */
    @Test
    public void theListSurvivesRecreation() throws Exception {
        server.replies.put("GetWorkerListFromYoyo", ReplyServer.ok(new JSONArray()));
        server.replies.put("GetWorkerListFromZHJS", ReplyServer.ok(new JSONArray()));
        ActivityController<Activity> host = openList();
        ReplyServer.waitFor(() -> asked("GetWorkerListFromZHJS") == 1);
        host.recreate();
        ReplyServer.waitFor(() -> asked("GetWorkerListFromYoyo") == 2);
        assertEquals("110100", server.last("GetWorkerListFromYoyo").optString("area_id"));
    }

    /** A recycled row reports its own worker's user id, also for a worker without a name or avatar. */
    @Test
    public void aRecycledRowContactsItsOwnWorker() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<WorkerBasicInfo> workers = new ArrayList<>();
        workers.add(new WorkerBasicInfo(new JSONObject().put("name", "王大海").put("avatra", "").put("idcard_no", "").put("user_id", "1")));
        workers.add(new WorkerBasicInfo(new JSONObject().put("name", "").put("idcard_no", "").put("user_id", "2")));
        String[] contacted = new String[1];
        mInterFace.AdapterClickItem contact = (position, userId) -> contacted[0] = userId;
        for (BaseAdapter adapter : new BaseAdapter[]{new WorkerListAdapter(host, workers, contact), new RecommentDetailsAdapter(host, workers, contact)}) {
            FrameLayout parent = new FrameLayout(host);
            View row = adapter.getView(0, null, parent);
            row = adapter.getView(1, row, parent);
            row.findViewById(R.id.btn_contact).performClick();
            assertEquals(adapter.getClass().getSimpleName(), "2", contacted[0]);
        }
    }
}
