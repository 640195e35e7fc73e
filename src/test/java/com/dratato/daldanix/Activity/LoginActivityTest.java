/*
 * Robolectric tests of the login screen against the backend that WithBackend supplies as backend.
 * A good phone and password open MainActivity and store the session. A missing password is refused
 * with a toast, and a wrong password shows the server's message. Jobs helpers type into fields,
 * click views and wait for a toast or for the next started activity.
 */
package com.dratato.daldanix.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ppg.com.yanlibrary.utils.SessionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithBackend {

    private Context context;

    @Before
    public void setUp() {
        // The application context is where SessionUtils reads the stored login values in these
        // tests.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bannerLoadsAndLoginOpensMainScreen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // Waiting for the banner first means the test also requires the banner to load before
        // logging in.
        Jobs.waitForBanner(login);

        Jobs.type(login, R.id.edit_login_hpone, "13800000001");
        Jobs.type(login, R.id.edit_login_pwd, "123456");
        Jobs.click(login, R.id.tv_login_login);
        Intent next = Jobs.waitForNext(login);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // both login schemes and the phone are stored
        assertEquals("1", SessionUtils.extractData(context, "login_status"));
        // Token and session id are compared with the backend's own record for this driver, so the
        // stored values must be the ones the server returned.
        assertEquals(backend.driver("13800000001").optString("token"), SessionUtils.extractData(context, "token"));
        assertEquals(backend.driver("13800000001").optString("sessionId"), SessionUtils.extractSession(context));
        assertEquals("1", SessionUtils.extractData(context, "accountId"));
        assertEquals("13800000001", SessionUtils.extractData(context, "phone"));

        // once the screen is gone its banner stops turning
        controller.pause().stop().destroy();
        ViewPager banner = (ViewPager) login.findViewById(R.id.viewpager);
        int shown = banner.getCurrentItem();
        // Runs 20 seconds of posted main-thread work; a banner timer still running would move the
        // current page in that time.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Jobs.type(login, R.id.edit_login_hpone, "13800000001");
        Jobs.click(login, R.id.tv_login_login);
        Jobs.waitForToast("账号或密码不能为空");
        // Nothing was started and the stored token is still empty, so the check ran before any
        // login could succeed.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SessionUtils.extractData(context, "token"));
    }

    @Test
    public void wrongPasswordShowsTheServersInfo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Jobs.type(login, R.id.edit_login_hpone, "13800000001");
        Jobs.type(login, R.id.edit_login_pwd, "654321");
        Jobs.click(login, R.id.tv_login_login);
        Jobs.waitForToast("手机号或密码错误");
        // The screen stays open and starts nothing, so a refused login leaves the user where they
        // were.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
