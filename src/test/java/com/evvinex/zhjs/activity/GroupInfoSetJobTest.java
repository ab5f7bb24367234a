/*
 * Tests GroupInfoSetActivity, where a newly registered worker's team terms are set. openFor first
 * posts the worker_info_add form to the AttendServer, then builds the screen directly from the
 * key, group id and user id in the reply. No host activity or message is involved. choose picks an
 * entry from the screen's picker dialog and type fills text fields. The tests check the terms
 * saved under the project's group, the toast for a missing group id and the order in which
 * incomplete fields are refused.
 */
package com.evvinex.zhjs.activity;

import static com.evvinex.HostSteps.attendForm;
import static com.evvinex.HostSteps.layOut;
import static com.evvinex.HostSteps.texts;
import static com.evvinex.testing.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.lxb.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubserver.attend.AttendServer;

/** After the ID-card registration the manager sets the new worker's team details. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoSetJobTest {
    private static AttendServer server;
    private ActivityController<GroupInfoSetActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AttendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @After
    public void tearDown() {
        // Every test assigns screen before any assertion, through openFor or directly.
        screen.pause().stop().destroy();
    }

    /** The worker registered from the ID card (worker_info_add), then the screen as the card screen opens it. */
    private void openFor(String name, String idCard) {
        Map<String, String> form = new HashMap<>();
        form.put("real_name", name);
        form.put("id_card", idCard);
        form.put("group_id", "62");
        form.put("tel", "13912345678");
        // The reply must be JSON holding key, group_id and user_id. Anything else fails the test
        // with the raw reply as the message.
        String reply = attendForm("https://www.worksite.example/mobile/index.php?act=contract_new_info&op=worker_info_add&key=key-contract-1001", form);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoSetActivity.class);
        try {
            JSONObject registered = new JSONObject(reply);
            intent.putExtra("key", registered.getString("key"));
            intent.putExtra("group_id", registered.getString("group_id"));
            intent.putExtra("user_id", registered.getString("user_id"));
        } catch (Exception e) {
            throw new AssertionError(reply, e);
        }
        // type, name and group_name are added directly, as the card screen passes them.
        intent.putExtra("type", 1);
        intent.putExtra("name", name);
        intent.putExtra("group_name", "钢筋班");
        screen = Robolectric.buildActivity(GroupInfoSetActivity.class, intent).setup();
    }

    /** Opens a picker and chooses the named entry (the lists come from the server where they are work types). */
    private void choose(int field, String entry) {
        // A click opens the picker for that field, and all pickers share rg_dialog_recycler. The
        // wait ends once the entry is laid out, then each row whose texts contain it is clicked
        // and the field must show it.
        screen.get().findViewById(field).performClick();
        RecyclerView options = screen.get().findViewById(R.id.rg_dialog_recycler);
        idleUntil(() -> texts(layOut(options)).contains(entry), 5000);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).contains(entry)) options.getChildAt(i).performClick();
        }
        assertEquals(entry, ((TextView) screen.get().findViewById(field)).getText().toString());
    }

    private void type(int field, String text) {
        ((EditText) screen.get().findViewById(field)).setText(text);
    }

    @Test
    public void teamDetailsAreSavedForTheNewWorker() throws Exception {
        openFor("周明", "330106199512120032");
        // The label joins name and team with two tab characters.
        assertEquals("人员姓名：周明\t\t班组：钢筋班", ((TextView) screen.get().findViewById(R.id.rg_group_set_user_name_tv)).getText().toString());
        // This choice is saved as properties "2".
        screen.get().findViewById(R.id.rg_group_set_properties_2).performClick();
        choose(R.id.rg_group_set_position, "施工员");
        // the work types are loaded when the screen opens; the user picks one once they are there
        idleUntil(() -> !((java.util.List<?>) ReflectionHelpers.getField(screen.get(), "listWorkType")).isEmpty(), 5000);
        choose(R.id.rg_group_set_work_type_01, "机械工种");
        // The second work-type picker appears only after a first-level type is chosen.
        idleUntil(() -> screen.get().findViewById(R.id.rg_group_set_work_type_02).getVisibility() == View.VISIBLE, 5000);
        choose(R.id.rg_group_set_work_type_02, "塔吊司机");
        type(R.id.rg_group_set_day_money_edt, "320");
        type(R.id.rg_group_set_proofread_money_edt, "按日计薪");
        type(R.id.rg_group_set_bank_card_edt, "6222020200112233445");
        type(R.id.rg_group_set_bank_path_edt, "工商银行杭州分行");
        // the screen asks the server whether 塔吊司机 has sub-types; being a leaf it becomes the work type
        idleUntil(() -> ReflectionHelpers.getField(screen.get(), "skillType") != null, 5000);
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();

        idleUntil(() -> screen.get().isFinishing(), 5000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        String userId = screen.get().getIntent().getStringExtra("user_id");
        // The worker must be among the members of the second group stored for project 501, with
        // his terms keyed by user id.
        JSONObject group = server.store().project("501").getJSONArray("groups").getJSONObject(1);
        assertTrue(group.getJSONArray("members").toString().contains("\"" + userId + "\""));
        JSONObject terms = group.getJSONObject("terms").getJSONObject(userId);
        assertEquals("2", terms.getString("properties"));
        // position_id "3" is what the position chosen above is saved as.
        assertEquals("3", terms.getString("position_id"));
        assertEquals("21", terms.getString("skill_type"));
        assertEquals("塔吊司机", terms.getString("skill_name"));
        // No pay option was tapped, so contract_type is saved as "0".
        assertEquals("0", terms.getString("contract_type"));
        // The day-wage field is saved as date_count.
        assertEquals("320", terms.getString("date_count"));
        assertEquals("6222020200112233445", terms.getString("bank_card"));
    }

    /** Each required field is asked for in turn; a bank card number of the wrong length is refused. */
    /** Opened without a group id: the screen says so and stays open. */
    @Test
    public void aMissingGroupIdIsToldAndTheScreenStays() {
        // The intent has no group_id extra, unlike openFor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoSetActivity.class)
                .putExtra("key", "key-contract-1001").putExtra("user_id", "1").putExtra("type", 1);
        screen = Robolectric.buildActivity(GroupInfoSetActivity.class, intent).setup();
        idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertTrue(ShadowToast.showedToast("获取GroupId失败，请退出后重试！"));
        assertTrue(!screen.get().isFinishing());
    }

    @Test
    public void incompleteDetailsAreRefusedOneByOne() {
        openFor("吴芳", "33010819930708002X");
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();
        assertEquals("请选择职位名称", ShadowToast.getTextOfLatestToast());
        choose(R.id.rg_group_set_position, "安全员");
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();
        assertEquals("请填写日工资金额", ShadowToast.getTextOfLatestToast());
        // Choosing contract pay drops the day-wage demand and asks for the contract fields
        // instead.
        screen.get().findViewById(R.id.rg_group_set_contract_1).performClick();
        type(R.id.rg_group_set_by_contract_money_edt, "50000");
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();
        assertEquals("请填写承包生活费", ShadowToast.getTextOfLatestToast());
        type(R.id.rg_group_set_by_contract_alimony_edt, "1500");
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();
        assertEquals("工种工资核定标准必填项还未填写", ShadowToast.getTextOfLatestToast());
        type(R.id.rg_group_set_proofread_money_edt, "按月计薪");
        type(R.id.rg_group_set_bank_card_edt, "62220202");
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();
        assertEquals("银行卡号输入有误", ShadowToast.getTextOfLatestToast());
        // An 8-digit card is refused, but an empty one passes this check and moves on to the work
        // type.
        type(R.id.rg_group_set_bank_card_edt, "");
        screen.get().findViewById(R.id.rg_group_set_submit_btn).performClick();
        assertEquals("\"工种类型\"必选项还未选择！", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.get().isFinishing());
    }
}
