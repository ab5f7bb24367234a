/*
 * Covers adding and removing company administrators under Robolectric. setUp registers a worker
 * under OTHER, creates a verified company, opens the manager screen and waits until only the
 * member's own row is listed; both tests start from that state. startAdding searches for OTHER,
 * sends the SMS code from the code dialog and returns the add screen and the dialog. The tests
 * then complete the dialog with the right or a wrong code through enterCode. Screen results are
 * read through rows(), while onServer() asks the stub server directly, so the stored list is
 * checked independently of the screen.
 */
package com.evvinex.youyouwork.activity.build_company_main.activity_manager_set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.activity.build_company_main.CompanyMainActivity;
import com.evvinex.youyouwork.activity.build_company_main.CompanySteps;
import com.evvinex.youyouwork.activity.build_company_main.activity_manager_set.add_manager.AddManagerActivity;
import com.evvinex.youyouwork.help.dialog_help.DialogSendVerfiyCode;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

/** Job 34: the company's administrators (企业中心 → 设置负责人), adding one by an SMS code sent to them, removing one. */
@RunWith(RobolectricTestRunner.class)
public class CompanyManagerJobTest {
    /**
     * Phone of the worker registered in setUp, used both to search on the add screen and to read
     * back the code the server sent.
     */
    private static final String OTHER = "13700000041";
    private YoyoServer server;
    private BuildCompanyManagerActivity managers;

    @Before
    public void setUp() throws Exception {
        server = Harness.startYoyo();
        CompanySteps.worker(server, OTHER, "王大海", 0, CompanySteps.CHAOYANG, 121, 5);
        CompanyMainActivity main = CompanySteps.verifiedCompany(server, "13800000121", "建国建筑");
        CompanySteps.tab(main, R.id.tab_box4);
        CompanySteps.click(main, R.id.set_manager_lay);
        Harness.idleUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        managers = Harness.openStarted(BuildCompanyManagerActivity.class);
        // rows() joins every text of every row, each followed by a bar, so this string means
        // exactly one row with the member's name and phone and no remove button.
        Harness.idleUntil(() -> rows().equals("张建国|13800000121|"), 10000);
        CompanySteps.quiet();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        CompanySteps.reset();
    }

    private ListView list() {
        return managers.findViewById(R.id.manager_list);
    }

    /**
     * Inflates each row anew by passing a null convertView; an empty adapter yields the empty
     * string.
     */
    private String rows() {
        String s = "";
        for (int i = 0; i < list().getAdapter().getCount(); i++) s += CompanySteps.allText(list().getAdapter().getView(i, null, list()));
        return s;
    }

    /**
     * Reads the manager list of the currently chosen company straight from the server, bypassing
     * the screen.
     */
    private static JSONArray onServer() throws Exception {
        return Harness.call("GetManagerList", CompanySteps.auth().put("company_id", LTYApplication.chooseCompanyId)).getJSONArray("data");
    }

    /** ＋ → the phone → 发送验证码 in the code dialog; returns the add screen and its dialog. */
    private Object[] startAdding() {
        assertEquals(View.VISIBLE, managers.findViewById(R.id.add_manager).getVisibility());
        CompanySteps.click(managers, R.id.add_manager);
        AddManagerActivity add = Harness.openStarted(AddManagerActivity.class);
        CompanySteps.type(add, R.id.search_work_edit, OTHER);
        Harness.idleUntil(() -> add.findViewById(R.id.search_result_lay).getVisibility() == View.VISIBLE, 10000);
        assertEquals("王大海", CompanySteps.text(add, R.id.real_name));
        CompanySteps.click(add, R.id.btn_send_code);
        Dialog code = CompanySteps.dialogOf(DialogSendVerfiyCode.class);
        // performClick returns true only when a click listener is attached, so the assert also
        // proves the send button is wired.
        assertTrue(code.findViewById(R.id.send_code_tv).performClick());
        CompanySteps.toast("验证码已发送到对方手机");
        return new Object[]{add, code};
    }

    /**
     * Puts one character of digits into each of the four boxes; digits must have at least four
     * characters or substring throws.
     */
    private static void enterCode(Dialog code, String digits) {
        int[] boxes = {R.id.var_code_1, R.id.var_code_2, R.id.var_code_3, R.id.var_code_4};
        for (int i = 0; i < 4; i++) ((EditText) code.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
    }

    @Test
    public void addAndRemoveAnAdministrator() throws Exception {
        // the member's own row cannot be removed
        assertEquals(View.GONE, list().getAdapter().getView(0, null, list()).findViewById(R.id.btn_contact).getVisibility());
        Object[] adding = startAdding();
        AddManagerActivity add = (AddManagerActivity) adding[0];
        Dialog code = (Dialog) adding[1];
        // server.lastCode returns the code sent to OTHER, so the dialog receives the correct code.
        enterCode(code, server.lastCode(OTHER));
        assertTrue(code.findViewById(R.id.btn1).performClick());
        CompanySteps.toast("添加成功");
        assertTrue(add.isFinishing());
        // The added worker is the second entry on the server, stored with manager level 3.
        assertEquals(3, onServer().getJSONObject(1).getInt("manager_level"));

        // The list is expected to show the new administrator only after this pull to refresh.
        CompanySteps.pull(managers.findViewById(R.id.swipe_refresh_view));

        // Only the added row carries the 移除 text; the member's own row still has none.
        Harness.idleUntil(() -> rows().equals("张建国|13800000121|王大海|" + OTHER + "|移除|"), 10000);
        View other = list().getAdapter().getView(1, null, list());
        assertTrue(other.findViewById(R.id.btn_contact).performClick());
        CompanySteps.clickText(CompanySteps.dialogWith("确认要删除该管理员吗？").getWindow().getDecorView(), "确认移除");
        CompanySteps.toast("删除完成");
        Harness.idleUntil(() -> rows().equals("张建国|13800000121|"), 10000);
        assertEquals(1, onServer().length());
    }

    @Test
    public void anUnknownPhoneAndAWrongCodeAddNobody() throws Exception {
        CompanySteps.click(managers, R.id.add_manager);
        AddManagerActivity search = Harness.openStarted(AddManagerActivity.class);
        // The number is one digit short, and after a 200 ms settle no search result is expected to
        // appear.
        CompanySteps.type(search, R.id.search_work_edit, "1370000009");
        Harness.settle(200);
        assertEquals(View.GONE, search.findViewById(R.id.search_result_lay).getVisibility());
        // A full-length number the server does not know gives a toast and shows the invite layout
        // instead of a result.
        CompanySteps.type(search, R.id.search_work_edit, "13700000099");
        CompanySteps.toast("没有找到该用户。");
        assertEquals(View.VISIBLE, search.findViewById(R.id.invite_lay).getVisibility());
        // Finishes this search screen so that startAdding opens and picks up a fresh add screen.
        search.finish();

        Object[] adding = startAdding();
        Dialog code = (Dialog) adding[1];
        String right = server.lastCode(OTHER);
        // Chooses a code guaranteed to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        enterCode(code, right.equals("0000") ? "1111" : "0000");
        assertTrue(code.findViewById(R.id.btn1).performClick());
        CompanySteps.toast("验证码错误");
        // A wrong code keeps the add screen open, and the server still lists only the member.
        assertFalse(((AddManagerActivity) adding[0]).isFinishing());
        assertEquals(1, onServer().length());
    }
}
