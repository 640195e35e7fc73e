/*
 * Drives the account screens in Robolectric against the test backend, with driver 13800000001
 * logged in before each test. Each test opens a DetailActivity by fragment index and asks for an
 * SMS code for NEW_TEL through requestCode. That helper reads the code the backend recorded in
 * backend.codes, and the test then submits it. The checks cover both the UI (toasts, the next
 * started intent, whether the screen finishes) and the backend's driver records and the session
 * values stored through SessionUtils.
 */
package com.dratato.daldanix.Fragment.My.MyAccount;

import android.content.Context;
import android.content.Intent;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ppg.com.yanlibrary.utils.SessionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends WithBackend {

    /**
     * The number every phone-change test moves to; requestCode types it and later looks up its
     * code under this same key.
     */
    private static final String NEW_TEL = "13900009999";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts logged in so the account screens have a token; the phone-change test
        // later expects this number's driver record to disappear from the backend.
        Jobs.login("13800000001", "123456");
    }

    /** Asks for a code for the new phone; returns the code the stand-in sent. */
    private String requestCode(DetailActivity change, String toast) {
        Jobs.type(change, R.id.edit_repassword_phone, NEW_TEL);
        Jobs.click(change, R.id.tv_repassword_getcode);
        Jobs.waitForToast(toast);
        // Read only after the toast has appeared, because the backend records the code when it
        // handles the request; the key must be NEW_TEL since that is the number typed.
        return backend.codes.get(NEW_TEL);
    }

    @Test
    public void phoneChangeLogsOutAndTheNewPhoneLogsIn() {
        DetailActivity account = Jobs.detail(12, "我的账户", null);
        assertEquals("13800000001", Jobs.text(account, R.id.phone));
        Jobs.click(account, R.id.account_password);
        // The password row must start fragment index 10 and the phone row index 11; using -1 as
        // the default makes a missing extra fail the assertion.
        assertEquals(10, Jobs.waitForNext(account).getIntExtra("fragment_index", -1));
        Jobs.click(account, R.id.account_phone);
        Intent next = Jobs.waitForNext(account);
        assertEquals(11, next.getIntExtra("fragment_index", -1));

        // Building the activity from the started intent gives the change screen the same extras
        // the account screen sent.
        DetailActivity change = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        Jobs.type(change, R.id.edit_repassword_code, requestCode(change, "验证码已发送"));
        Jobs.click(change, R.id.tv_repassword_sumit);
        Intent login = Jobs.waitForNext(change);

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(change.isFinishing());
        // After the change the session is cleared (status "0", empty token) and the old number
        // maps to no driver, so only NEW_TEL can log in below.
        assertEquals("0", SessionUtils.extractData(context, "login_status"));
        assertEquals("", SessionUtils.extractData(context, "token"));
        assertNull(backend.driver("13800000001"));
        Jobs.login(NEW_TEL, "123456");
        assertEquals(NEW_TEL, SessionUtils.extractData(context, "phone"));
    }

    @Test
    public void wrongCodeShowsTheServersInfo() {
        DetailActivity change = Jobs.detail(11, "验证当前手机号", null);
        int code = Integer.parseInt(requestCode(change, "验证码已发送"));
        // Adds one and wraps at a million, so the typed code always differs from the sent one but
        // keeps six digits: 123456 becomes 123457, and 999999 becomes 000000.
        Jobs.type(change, R.id.edit_repassword_code, String.format("%06d", (code + 1) % 1000000));
        Jobs.click(change, R.id.tv_repassword_sumit);
        Jobs.waitForToast("验证码错误");
        // A wrong code keeps the screen open and leaves the old driver record in place.
        assertFalse(change.isFinishing());
        assertNotNull(backend.driver("13800000001"));
    }

    @Test
    public void phoneChangeBySmsBizId() {
        DetailActivity change = Jobs.detail(13, "修改手机号", null);
        Jobs.type(change, R.id.edit_repassword_code, requestCode(change, "已发送验证码到手机"));
        Jobs.click(change, R.id.tv_repassword_sumit);
        Jobs.waitUntil(change::isFinishing);
        // Success is checked in the backend, where driver id 1 is now found under NEW_TEL.
        assertEquals("1", backend.driver(NEW_TEL).optString("id"));
    }
}
