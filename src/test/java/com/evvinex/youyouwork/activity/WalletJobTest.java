/*
 * Checks the wallet pages of a worker who was paid offline: the balance, the history list, one
 * entry's detail, and a cash-out the server refuses. setUp resets static state and starts the
 * server. The test creates the paying boss, logs the worker in and records the payment before the
 * main page opens, so every page loads it from the server. Each screen is reached through its
 * button and picked up as the next started activity.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinex.LTYApplication;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    private YoyoServer server;

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void balanceHistoryAndRefusedCashOut() throws Exception {
        String boss = YoyoSteps.member(server, "13800000221", "老板").getString("token");
        YoyoSteps.login(server, "13800000022");
        YoyoSteps.loadDicts();
        // The offline payment adds a 300 entry to the history but leaves the balance at 0.00, as
        // the wallet page and the final GetMemberWallet call both show.
        YoyoSteps.paidOffline(boss, LTYApplication.userToken, "钢筋绑扎", 300);

        MainActivity main = YoyoSteps.openMainPage();
        YoyoSteps.clickDrawer(main, "余  额");
        ActivityWalletManager wallet = Harness.openStarted(ActivityWalletManager.class);
        Harness.idleUntil(() -> YoyoSteps.text(wallet, R.id.wallet_amount_tv).equals("0.00元"), 5000);

        wallet.findViewById(R.id.wallet_history_detail).performClick();
        ActivityWalletHistory history = Harness.openStarted(ActivityWalletHistory.class);
        ListView rows = history.findViewById(R.id.listview_wallet_history);
        Harness.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 5000); // a month header and the payment
        // Index 1 is the payment, index 0 being the month header; getView builds a fresh row,
        // which is then clicked.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("工资支付(线下)", ((android.widget.TextView) row.findViewById(R.id.wallet_history_type)).getText().toString());
        row.findViewById(R.id.wallet_history_bg).performClick();
        ActivityWalletHistoryDetail detail = Harness.openStarted(ActivityWalletHistoryDetail.class);
        // The detail loads asynchronously, so the test waits on its amount before reading the
        // other fields.
        Harness.idleUntil(() -> YoyoSteps.text(detail, R.id.detail_content_tv0).equals("300.00元"), 5000);
        assertEquals("酬劳收入", YoyoSteps.text(detail, R.id.detail_title_tv0));
        assertEquals("钢筋绑扎", YoyoSteps.text(detail, R.id.detail_content_tv1));

        // cash-out: the amount is held to the balance, and the server refuses the Alipay authorisation
        wallet.findViewById(R.id.wallet_cash_btn).performClick();
        ActivityWalletCash cash = Harness.openStarted(ActivityWalletCash.class);
        // The cashable amount shown follows the 0.00 balance.
        Harness.idleUntil(() -> YoyoSteps.text(cash, R.id.can_cash_amount).equals("0.00"), 5000);
        cash.findViewById(R.id.cash_btn).performClick();
        Harness.idleUntil(() -> YoyoSteps.toast().equals("请先输入提现金额"), 5000);
        EditText amount = cash.findViewById(R.id.cash_amount_edit);
        amount.setText("50");
        // The typed 50 is held to the balance, so the field reads 0.00 right after setText.
        assertEquals("0.00", amount.getText().toString());
        cash.findViewById(R.id.cash_btn).performClick();
        // The refusal names the unavailable Alipay authorisation after its prefix, and the wallet
        // read afterwards confirms that no money moved.
        Harness.idleUntil(() -> YoyoSteps.toast().equals("获取失败：支付宝授权暂不可用，无法提现"), 5000);
        JSONObject left = Harness.call("GetMemberWallet", new JSONObject().put("token", LTYApplication.userToken)).getJSONObject("data");
        assertEquals("0.00", left.getString("money"));
    }
}
