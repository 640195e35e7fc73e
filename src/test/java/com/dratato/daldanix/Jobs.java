package com.dratato.daldanix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in backend, waiting for replies, driving screens. */
public final class Jobs {

    private Jobs() {
    }

    /** A fresh stand-in backend on a free port, with the app pointed at it. */
    public static Backend startBackend() {
        Backend backend = Backend.start();
        System.setProperty("daldanix.server", backend.url());
        return backend;
    }

    /** Runs the main looper (replies arrive from OkHttp threads) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the login banner shows an image loaded from the backend (its pages turn by themselves). */
    public static void waitForBanner(Activity login) {
        ViewGroup banner = (ViewGroup) login.findViewById(R.id.viewpager);
        waitUntil(() -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (((ImageView) banner.getChildAt(i)).getDrawable() != null) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Pulls a list down, as the finger does: the SwipeRefreshLayout shows its spinner and calls its
     * listener (Robolectric never ends the spinner's animation, which is what calls it on a device).
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one, and returns its intent. */
    public static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens DetailActivity on a screen, as the app does. */
    public static DetailActivity detail(int index, String title, Intent extras) {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("fragment_index", index);
        intent.putExtra("title", title);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Logs a driver in through the login screen; returns the MainActivity intent it started. */
    public static Intent login(String tel, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_login_hpone, tel);
        type(login, R.id.edit_login_pwd, pwd);
        login.findViewById(R.id.tv_login_login).performClick();
        Intent next = waitForNext(login);
        if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("login did not open the main screen: " + next);
        }
        return next;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view under root (a dialog's or a row's) showing this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Clicks the view of a window (an activity's or a dialog's) that shows exactly this text. */
    public static void clickText(Window window, String text) {
        View view = withText(window.getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text);
        }
        view.performClick();
    }

    /** Starts the login screen, clicks one of its links and opens the screen it asks for. */
    public static DetailActivity fromLogin(int linkId) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, linkId);
        return Robolectric.buildActivity(DetailActivity.class, waitForNext(login)).setup().get();
    }
}
