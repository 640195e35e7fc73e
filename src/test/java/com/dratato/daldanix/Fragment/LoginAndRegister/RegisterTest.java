/*
 * Robolectric tests of driver registration against the WithBackend backend. The long test runs the
 * whole path: request a code, choose a city, open the terms page, submit, accept the login offer
 * and let the login screen sign the new driver in. Each short test breaks one rule, a ten-digit
 * phone, unticked terms or a wrong code, and checks the toast and that no driver was registered.
 * fill() types phone, password and code and ticks the terms box.
 */
package com.dratato.daldanix.Fragment.LoginAndRegister;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Activity.SelectCityActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends WithBackend {

    /**
     * The phone each test registers; the tests that must fail assert the backend holds no driver
     * for it.
     */
    private static final String TEL = "13800000009";

    @Test
    public void registerThenLogInByItself() {
        DetailActivity register = Jobs.fromLogin(R.id.tv_login_register);
        Jobs.type(register, R.id.edit_register_phone, TEL);
        Jobs.click(register, R.id.tv_register_getcode);
        Jobs.waitForToast("验证码已发送");

        // Back from the city list keeps the screen; the city list then returns the chosen city, which the screen shows
        Jobs.click(register, R.id.tv_check_city);
        // Hands the city list's start intent back as a cancelled result with no data, after which
        // the label must keep its placeholder.
        shadowOf(register).receiveResult(Jobs.waitForNext(register), Activity.RESULT_CANCELED, null);
        assertFalse(register.isFinishing());
        assertEquals("请选择城市", Jobs.text(register, R.id.tv_check_city));
        Jobs.click(register, R.id.tv_check_city);
        Intent pick = Jobs.waitForNext(register);
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ListView cities = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the fifth row (position 4), which finishes SelectCityActivity with the chosen
        // city in its result intent.
        cities.performItemClick(null, 4, 4);
        assertTrue(select.isFinishing());
        // The city list's result intent is handed to the register screen by hand, as its result
        // for the same request.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("广州市", Jobs.text(register, R.id.tv_check_city));

        // the terms link opens article 50
        Jobs.click(register, R.id.aaaaa);
        Intent terms = Jobs.waitForNext(register);
        assertEquals(28, terms.getIntExtra("fragment_index", -1));
        WebView web = (WebView) Robolectric.buildActivity(DetailActivity.class, terms).setup().get().findViewById(R.id.webview);
        // The terms page loads its text into the web view as data; the wait ends once any data has
        // been loaded.
        Jobs.waitUntil(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("用户使用条款"));

        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        Jobs.type(register, R.id.edit_register_pwd, "abc123");
        // The code the backend recorded for this phone when the code was requested above.
        Jobs.type(register, R.id.edit_register_code, backend.codes.get(TEL));
        Jobs.click(register, R.id.tv_register_sumit);
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("注册成功，是否登录！", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The chosen city reaches the backend as the new driver's cityid.
        assertEquals("440100", backend.driver(TEL).optString("cityid"));
        // Accepting the dialog starts LoginActivity and finishes the register screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent relogin = Jobs.waitForNext(register);
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(register.isFinishing());

        // the login screen logs the new driver in by itself; not yet through the quiz, it offers the quiz
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // The account id stored by the automatic login is the new driver's id in the backend.
        assertEquals(backend.driver(TEL).optString("id"), SessionUtils.extractData(auto, "accountId"));
        Jobs.clickText(ShadowDialog.getLatestDialog().getWindow(), "前往答题");
        assertEquals(1, Jobs.waitForNext(auto).getIntExtra("fragment_index", -1));
    }

    @Test
    public void tenDigitPhoneGetsNoCode() {
        DetailActivity register = Jobs.detail(2, "注册", null);
        // Ten digits, one short of the eleven the screen requires.
        Jobs.type(register, R.id.edit_register_phone, "1380000000");
        Jobs.click(register, R.id.tv_register_getcode);
        Jobs.waitForToast("手机号码必须为11位");
        // No code was recorded, so the length check stopped the request before it reached the
        // backend.
        assertTrue(backend.codes.isEmpty());
    }

    @Test
    public void untickedTermsRegisterNoOne() {
        DetailActivity register = fill(Jobs.detail(2, "注册", null), "123456");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(false);
        Jobs.click(register, R.id.tv_register_sumit);
        Jobs.waitForToast("必须同意用户使用条款才能注册");
        assertNull(backend.driver(TEL));
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() {
        // A fixed code typed before any code is requested; the server must reject it.
        DetailActivity register = fill(Jobs.detail(2, "注册", null), "12345");
        Jobs.click(register, R.id.tv_register_getcode);
        Jobs.waitForToast("验证码已发送");
        Jobs.click(register, R.id.tv_register_sumit);
        Jobs.waitForToast("验证码错误");
        assertNull(backend.driver(TEL));
        Dialog latest = ShadowDialog.getLatestDialog();
        // A refused code must not bring up the success AlertDialog; having no dialog at all also
        // passes.
        assertTrue(latest == null || !(latest instanceof AlertDialog));
    }

    private static DetailActivity fill(DetailActivity register, String code) {
        Jobs.type(register, R.id.edit_register_phone, TEL);
        Jobs.type(register, R.id.edit_register_pwd, "abc123");
        Jobs.type(register, R.id.edit_register_code, code);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        return register;
    }
}
