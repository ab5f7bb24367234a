/*
 * Tests company management for a member logged in during setUp. One test creates a company in two
 * steps, then opens and edits it from the company list. The other joins an existing company: first
 * an ID card is required, then a search finds the company by organization code and by name, and
 * then the SMS code sent to the company manager's phone is checked. The server's GetMemberCompanys
 * reply for the current token is used to confirm what was actually stored.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.introduction_edit.IntroductionEditActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        YoyoSteps.login(server, "13800000019");
        YoyoSteps.loadDicts();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    /**
     * The "我的单位" drawer item is expected to start CompanyManagerActivity.
     */
    private CompanyManagerActivity openMyCompanies() {
        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "我的单位");
        return Harness.openStarted(CompanyManagerActivity.class);
    }

    private JSONArray myCompanies() throws Exception {
        // Uses LTYApplication.userToken, so it always reflects whoever the app is currently logged
        // in as, including after relogin.
        return Harness.call("GetMemberCompanys", new JSONObject().put("token", LTYApplication.userToken)).getJSONArray("data");
    }

    @Test
    public void createThenEditACompany() throws Exception {
        CompanyManagerActivity manager = openMyCompanies();
        // The empty-state layout shows that this member has no companies yet, which the later
        // checks rely on by reading row 0.
        Harness.idleUntil(() -> manager.findViewById(R.id.none_group_lay).getVisibility() == View.VISIBLE, 5000);
        manager.findViewById(R.id.create_new_company).performClick();
        NewCompanyActivity create = Harness.openStarted(NewCompanyActivity.class);
        ((EditText) create.findViewById(R.id.company_name)).setText("顺达建筑");
        ((EditText) create.findViewById(R.id.company_code)).setText("12345678-5");
        ((EditText) create.findViewById(R.id.company_account)).setText("shunda");
        // Creation happens in two screens: next_btn plus the confirmation dialog reveals the
        // second form (myScrollView2), and btn_sure submits it and closes the activity.
        create.findViewById(R.id.next_btn).performClick();
        YoyoSteps.clickInDialog("确认");
        Harness.idleUntil(() -> create.findViewById(R.id.myScrollView2).getVisibility() == View.VISIBLE, 5000);
        ((EditText) create.findViewById(R.id.company_phone)).setText("010-88886666");
        ((EditText) create.findViewById(R.id.company_address)).setText("北京市朝阳区");
        ((EditText) create.findViewById(R.id.company_intro)).setText("承接土建");
        create.findViewById(R.id.btn_sure).performClick();
        Harness.idleUntil(create::isFinishing, 5000);
        assertEquals("单位建立完成!", YoyoSteps.toast());

        CompanyManagerActivity list = Harness.openStarted(CompanyManagerActivity.class);
        ListView rows = list.findViewById(R.id.group_list_listview);
        Harness.idleUntil(() -> rows.getVisibility() == View.VISIBLE, 5000);
        // The row is built straight from the adapter, so the test does not depend on the ListView
        // having laid out its children.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("顺达建筑", ((android.widget.TextView) row.findViewById(R.id.group_name)).getText().toString());
        row.findViewById(R.id.group_item_bg).performClick();
        CompanyInfoActivity info = Harness.openStarted(CompanyInfoActivity.class);
        Harness.idleUntil(() -> YoyoSteps.text(info, R.id.group_telephone).equals("010-88886666"), 5000);
        assertEquals("承接土建", YoyoSteps.text(info, R.id.group_intro));

        info.findViewById(R.id.top_right_view).performClick();
        EditCompanyInfoActivity edit = Harness.openStarted(EditCompanyInfoActivity.class);
        Harness.idleUntil(() -> ((EditText) edit.findViewById(R.id.company_name)).getText().toString().equals("顺达建筑"), 5000);
        ((EditText) edit.findViewById(R.id.company_intro)).setText("承接土建和装修");
        edit.findViewById(R.id.save_company_edit).performClick();
        Harness.idleUntil(edit::isFinishing, 5000);
        CompanyInfoActivity again = Harness.openStarted(CompanyInfoActivity.class);
        Harness.idleUntil(() -> YoyoSteps.text(again, R.id.group_intro).equals("承接土建和装修"), 5000);
        // The intro edit must leave the stored company name unchanged.
        assertEquals("顺达建筑", myCompanies().getJSONObject(0).getString("company_name"));
    }

    @Test
    public void joiningNeedsAnIdCardThenTheManagersCode() throws Exception {
        JSONObject owner = YoyoSteps.member(server, "13800000191", "老板");
        // The owner registers the company through the API, and the returned "data" is the company
        // id compared at the end.
        String companyId = Harness.call("CompanyRegister", new JSONObject().put("token", owner.getString("token"))
                .put("name", "宏图劳务").put("account", "hongtu").put("license_id", "1234567N-0")).getString("data");

        CompanyManagerActivity manager = openMyCompanies();
        Harness.idleUntil(() -> manager.findViewById(R.id.none_group_lay).getVisibility() == View.VISIBLE, 5000);
        // The logged-in member has no ID card yet, so adding a company leads to the "去完善" dialog
        // and the profile editor instead of the search.
        manager.findViewById(R.id.add_group_btn).performClick();
        YoyoSteps.clickInDialog("去完善");
        Harness.openStarted(IntroductionEditActivity.class);

        // The ID card is set through the API, and the member logs in again before retrying, after
        // which add_group_btn opens the search page.
        Harness.call("MemberInfoUpdate", new JSONObject().put("token", LTYApplication.userToken).put("id_card", "11010519491231002X"));
        YoyoSteps.relogin("13800000019");
        manager.findViewById(R.id.add_group_btn).performClick();
        SearchCompanyActivity search = Harness.openStarted(SearchCompanyActivity.class);
        EditText box = search.findViewById(R.id.search_group_edit);
        // The box is given focus both through the view and through the activity's shadow, so it is
        // the current focus when the enter key event arrives.
        box.requestFocusFromTouch();
        org.robolectric.Shadows.shadowOf(search).setCurrentFocus(box);
        LinearLayout results = search.findViewById(R.id.group_search_result);
        // an organization code (letters count from A=10, check digit 0) finds the company by its code
        box.setText("1234567N-0");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Both the code search and the name search must each return exactly one result row before
        // the next step.
        Harness.idleUntil(() -> results.getChildCount() == 1, 5000);
        box.setText("宏图");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Harness.idleUntil(() -> results.getChildCount() == 1, 5000);
        Harness.tap(results.getChildAt(0));

        CompanyInfoActivity info = Harness.openStarted(CompanyInfoActivity.class);
        Harness.idleUntil(() -> YoyoSteps.text(info, R.id.group_name).equals("宏图劳务"), 5000);
        info.findViewById(R.id.top_right_view).performClick();
        // The confirmation names the owner's phone, because the SMS goes to the company manager
        // and not to the joining member.
        YoyoSteps.idleUntilDialog("确认关联该单位吗？(我们将向管理员电话:13800000191发送一条验证短信)");
        YoyoSteps.clickInDialog("确认");
        YoyoSteps.idleUntilStarted();
        ActivityInputCode input = Harness.openStarted(ActivityInputCode.class);
        LTYApplication.ToastTime = 0;
        ((EditText) input.findViewById(R.id.edit_code)).setText("0000".equals(server.lastCode("13800000191")) ? "1111" : "0000");
        input.findViewById(R.id.btn_sure).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("验证码错误"), 5000);
        // A wrong code must leave the member with zero companies.
        assertEquals(0, myCompanies().length());

        LTYApplication.ToastTime = 0;
        ((EditText) input.findViewById(R.id.edit_code)).setText(server.lastCode("13800000191"));
        input.findViewById(R.id.btn_sure).performClick();
        Harness.idleUntil(input::isFinishing, 5000);
        assertEquals("已关联单位!", YoyoSteps.toast());
        assertEquals(companyId, myCompanies().getJSONObject(0).getString("company_id"));
    }
}
