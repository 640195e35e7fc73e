/*
 * Exercises the wallet, deposit, bank-card and withdrawal screens against the backend for drivers
 * 13800000001 and 13800000002. wallet opens the wallet by fragment index and waits for its reply.
 * next builds whatever DetailActivity the previous tap started, after checking its fragment index.
 * submitBank fills the bank form with the same card in both fields plus fixed owner details. The
 * tests then assert on toasts, dialogs, finishing screens, the backend's driver record and its
 * withdrawal list.
 */
package com.dratato.daldanix.Fragment.My.MyPay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMoneyNewTest extends WithBackend {

    /** Opens the screen the activity started. */
    static DetailActivity next(Activity activity, int index) {
        // Waits for the started intent and fails early if the tap led to another fragment index;
        // RechargeTest reuses this helper.
        Intent next = Jobs.waitForNext(activity);
        assertEquals(index, next.getIntExtra("fragment_index", -1));
        return Robolectric.buildActivity(DetailActivity.class, next).setup().get();
    }

    private static void submitBank(DetailActivity bank, String card) {
        Jobs.type(bank, R.id.edit_bank_num, card);
        // Both card fields get the same number, so each test varies only the card itself, for
        // example the 16-digit card in cardTooShortIsRefused.
        Jobs.type(bank, R.id.edit_bank_num2, card);
        Jobs.type(bank, R.id.edit_bank_own, "张三");
        Jobs.type(bank, R.id.person_id, "310101198501011234");
        // The submit button is found by its text rather than by an id.
        Jobs.clickText(bank.getWindow(), "提交");
    }

    private static DetailActivity wallet(int index) {
        DetailActivity wallet = Jobs.detail(index, "我的钱包", null);
        Jobs.waitUntil(() -> !Jobs.text(wallet, R.id.total_num).equals("0")); // the layout's 0 until the reply
        return wallet;
    }

    @Test
    public void depositWithdrawalEmptiesTheDeposit() {
        Jobs.login("13800000002", "123456");
        // Driver 2 is opened with fragment index 33, and its 500.00 deposit is what the forced
        // withdrawal empties.
        DetailActivity wallet = wallet(33);
        assertEquals("1000.00", Jobs.text(wallet, R.id.avable_num));
        assertEquals("500.00", Jobs.text(wallet, R.id.total_num));
        assertEquals("李四,62220202001122334455", Jobs.text(wallet, R.id.bank_num));

        // The tap does not withdraw at once: it first shows a confirmation dialog, whose text is
        // checked before its OK button is pressed.
        Jobs.click(wallet, R.id.tv_register_getcode);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.Dialog_text)).getText().toString().startsWith("是否强制提现"));
        ask.findViewById(R.id.Dialog_ok).performClick();
        Jobs.waitForToast("保证金提现申请已提交");
        // The wallet reloads to 0.00, and the backend's bond field is cleared to match.
        Jobs.waitUntil(() -> Jobs.text(wallet, R.id.total_num).equals("0.00"));
        assertEquals("0.00", backend.driver("13800000002").optString("bond"));
    }

    @Test
    public void depositUnder300_1IsRefused() throws Exception {
        // Lowering the bond to 300.00 before login makes the tap fall below the 300.1 minimum, so
        // the app only shows a toast.
        backend.driver("13800000002").put("bond", "300.00");
        Jobs.login("13800000002", "123456");
        DetailActivity wallet = wallet(6);
        Jobs.click(wallet, R.id.tv_register_getcode);
        Jobs.waitForToast("保证金必须大于等于300.1才能提现");
        // The latest dialog has no Dialog_ok view, so no confirmation dialog was opened by this
        // tap.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ok));
    }

    @Test
    public void bankAccountIsStoredAndShownInTheWallet() {
        Jobs.login("13800000001", "123456");
        DetailActivity wallet = wallet(6);
        Jobs.click(wallet, R.id.my_bank);
        DetailActivity bank = next(wallet, 24);
        submitBank(bank, "6222020200998877665");
        Jobs.waitForToast("银行卡保存成功");
        assertTrue(bank.isFinishing());

        // A fresh wallet shows the owner and the card joined by a comma, which proves the card was
        // stored and loaded again.
        DetailActivity again = wallet(6);
        assertEquals("张三,6222020200998877665", Jobs.text(again, R.id.bank_num));
    }

    @Test
    public void cardTooShortIsRefused() {
        Jobs.login("13800000001", "123456");
        DetailActivity bank = Jobs.detail(24, "填写银行账户信息", null);
        submitBank(bank, "6222020200998877");
        Jobs.waitForToast("银行号码位必须17位");
        assertFalse(bank.isFinishing());
        // optString returns an empty string for a missing or empty bankcard, so this proves no
        // card was saved.
        assertEquals("", backend.driver("13800000001").optString("bankcard"));
    }

    @Test
    public void balanceWithdrawalIsListedInTheRecords() throws Exception {
        Jobs.login("13800000002", "123456");
        DetailActivity wallet = wallet(6);
        Jobs.click(wallet, R.id.tv_getMoney);
        Intent request = Jobs.waitForNext(wallet);
        DetailActivity getMoney = Robolectric.buildActivity(DetailActivity.class, request).setup().get();
        Jobs.type(getMoney, R.id.edit_money, "200");
        Jobs.clickText(getMoney.getWindow(), "提交");
        Jobs.waitForToast("提现申请已提交");
        assertTrue(getMoney.isFinishing());
        // Robolectric does not hand the result back to the wallet by itself, so the 1011 that
        // getMoney set is fed back by hand; the reload that follows shows 1000.00 - 200 = 800.00.
        assertEquals(1011, shadowOf(getMoney).getResultCode());
        shadowOf(wallet).receiveResult(request, 1011, null);
        Jobs.waitUntil(() -> Jobs.text(wallet, R.id.avable_num).equals("800.00"));

        Jobs.clickText(wallet.getWindow(), "明细");
        DetailActivity records = next(wallet, 7);
        ListView list = (ListView) records.findViewById(R.id.list_view);
        // Two rows are expected, with the new 200.00 withdrawal at position 0.
        Jobs.waitUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现金额:  200.00元", ((TextView) row.findViewById(R.id.money)).getText().toString());
        assertEquals("待审核", ((TextView) row.findViewById(R.id.type)).getText().toString());
        list.performItemClick(row, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The dialog masks the 20-digit card, keeping its first five and last three digits with
        // twelve stars between.
        assertEquals("提现账户： 62220************455",
                ((TextView) detail.findViewById(R.id.tv_bank_card)).getText().toString());

        // The last withdrawal record is the one just made; its did value is the id the detail
        // screen is opened with.
        JSONObject record = backend.withdrawals.getJSONObject(backend.withdrawals.length() - 1);
        Intent extras = new Intent().putExtra("id", record.getString("did"));
        DetailActivity info = Jobs.detail(8, "提现详情", extras);
        Jobs.waitUntil(() -> Jobs.text(info, R.id.money).equals("200.00"));
        assertEquals("余额提现", Jobs.text(info, R.id.type));
        assertEquals("800.00", Jobs.text(info, R.id.total_amount));

        // a record without a card number is listed too
        record.put("bankcard", "");
        // After blanking the card, a pull-to-refresh reloads the list; waiting until refreshing
        // stops and still counting 2 rows shows the row without a card is kept.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) records.findViewById(R.id.swipe_container);
        Jobs.pullToRefresh(swipe);
        Jobs.waitUntil(() -> !swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getCount());
    }
}
