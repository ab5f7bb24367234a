/*
 * Local-only tests of MessageActivity with no server. Messages are written straight into the app's
 * database through MySqlDispose before the activity is built, and the activity reads them on
 * setup. The list keeps only the newest message per application: the two messages sharing applyId
 * "11" collapse to one row, while the recommendation with an empty applyId gets its own, giving 2
 * rows. setUp installs a static logged-in user, because the activity and findNewTimeMsg both work
 * against that user's id.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.recommend_page.RecommendActivity;
import com.evvinex.youyouwork.database.MySqlDispose;
import com.evvinex.youyouwork.datamodle.UserData;
import com.evvinex.youyouwork.datamodle.WorkMessageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        // Static state on LTYApplication; it is overwritten per test rather than reset.
        LTYApplication.userToken = "tok-9";
        // The first argument, "9", is the same id later passed to findNewTimeMsg.
        LTYApplication.userData = new UserData("9", "", "张三", "", "1", "", "13900000000", "", "dev-9", "13900000000", true);
    }

    /**
     * Fills only the fields the message list shows or groups by.
     */
    private static WorkMessageData message(String msgId, String type, String applyId, String title, String content, String time) {
        WorkMessageData m = new WorkMessageData();
        m.msgId = msgId;
        m.msgType = type;
        m.applyId = applyId;
        m.hiringTitle = title;
        m.msgContent = content;
        m.addTime = time;
        return m;
    }

    @Test
    public void listsTheNewestMessageOfEachApplicationAndATapMarksItReadAndOpensIt() {
        MySqlDispose db = new MySqlDispose(RuntimeEnvironment.getApplication());
        db.insertWorkMsg(message("1", "4", "11", "木工", "雇主已查看", "2026-01-01 10:00:00"));
        // Same applyId as message "1" but a later time, so this one should replace it in the list.
        db.insertWorkMsg(message("2", "4", "11", "木工", "雇主已同意", "2026-01-02 10:00:00"));
        db.insertWorkMsg(message("3", "7", "", "", "有新的推荐工人", "2026-01-03 10:00:00"));

        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.msg_listview);
        // Three stored messages give two rows: the newer of the applyId-"11" pair plus the
        // recommendation.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // The recommendation has the latest time and is first, so rows are ordered newest first.
        assertEquals("有新的推荐工人", ((TextView) first.findViewById(R.id.msg_content)).getText().toString());
        assertEquals("木工", ((TextView) second.findViewById(R.id.msg_title)).getText().toString());
        assertEquals("雇主已同意", ((TextView) second.findViewById(R.id.msg_content)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.none_content_tv).getVisibility());

        first.findViewById(R.id.msg_bg).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        // The tapped message's type "7" is passed on as the push_message extra.
        assertEquals("7", next.getStringExtra("push_message"));
        // The tap also writes back to the database: the newest message for user "9" is no longer
        // unread.
        assertFalse(db.findNewTimeMsg("9").UnRead);
    }

    @Test
    public void noMessagesShowsTheHintAndCloseGoesHome() {
        // The database is empty here, so the adapter has no rows and the empty hint must be
        // visible.
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(0, ((ListView) a.findViewById(R.id.msg_listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.none_content_tv).getVisibility());

        // Closing starts MainActivity and finishes the message page, rather than only going back.
        a.findViewById(R.id.close_this_page).performClick();

        assertEquals(com.evvinex.youyouwork.activity.main_page.MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
