/*
 * Covers recharging the wallet of driver 13800000001 through WeChat and through Alipay.
 * PayTask.result is a static field the tests set to choose the Alipay answer. The WeChat answer
 * comes as an app-wide broadcast with the action "weixin" and an errCode. The WeChat test also
 * checks that an answer arriving after the screen is destroyed shows no toast.
 */
package com.dratato.daldanix.Fragment.My.MyPay;

import android.app.Dialog;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends WithBackend {

    @Before
    public void setUp() {
        Jobs.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Reset after each test because the field is static and would otherwise carry a paid
        // answer into later tests.
        PayTask.result = -1;
    }

    @Test
    public void weChatRechargeIsAnsweredUnpaid() throws Exception {
        // The controller is kept, unlike with Jobs.detail, so the test can later drive the screen
        // through pause, stop and destroy.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                        .putExtra("fragment_index", 14).putExtra("title", "充值")).setup();
        DetailActivity recharge = controller.get();
        Jobs.type(recharge, R.id.recharge_num, "50");
        Jobs.click(recharge, R.id.tv_recharge);
        Jobs.waitForToast("支付取消");
        assertFalse(recharge.isFinishing());
        JSONObject order = backend.recharges.getJSONObject(0);
        // The backend stored the order with payType "1" and unpaid; the Alipay test expects "2"
        // instead.
        assertEquals("1", order.getString("payType"));
        assertFalse(order.getBoolean("paid"));

        // a second try is answered once; once the screen is closed no answer reaches it
        int shown = ShadowToast.shownToastCount();
        Jobs.click(recharge, R.id.tv_recharge);
        Jobs.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        controller.pause().stop().destroy();
        // Sent after destroy: if the screen still listened, errCode -2 would add another toast and
        // the count would go past shown + 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("weixin").putExtra("errCode", -2));
        // Runs the queued main-thread work, so any receiver still registered would have run before
        // the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void paidRechargeShowsSuccessAndReloadsTheWallet() throws Exception {
        PayTask.result = 0; // test-only switch: the Alipay stand-in answers paid
        DetailActivity wallet = Jobs.detail(6, "我的钱包", null);
        // 268.50 is the balance before the recharge, and 268.50 + 50 = 318.50 is what the backend
        // is set to below.
        Jobs.waitUntil(() -> Jobs.text(wallet, R.id.avable_num).equals("268.50"));
        Jobs.click(wallet, R.id.tv_getMoney2);
        DetailActivity recharge = MyMoneyNewTest.next(wallet, 14);
        // Choosing alipay switches the payment method, which is why the order is stored with
        // payType "2".
        Jobs.click(recharge, R.id.alipay);
        Jobs.type(recharge, R.id.recharge_num, "50");
        Jobs.click(recharge, R.id.tv_recharge);
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        // the payment's notice reaches the stand-in: the order is paid and the balance credited
        JSONObject order = backend.recharges.getJSONObject(0);
        assertEquals("2", order.getString("payType"));
        order.put("paid", true);
        backend.driver("13800000001").put("money", "318.50");
        Dialog done = ShadowDialog.getLatestDialog();
        // Closing the success dialog finishes the recharge screen, and the wallet then reloads to
        // show the new balance.
        Jobs.clickText(done.getWindow(), "知道了");
        assertTrue(recharge.isFinishing());
        Jobs.waitUntil(() -> Jobs.text(wallet, R.id.avable_num).equals("318.50"));
    }
}
