package com.dratato.daldanix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The start: runs the stand-in backend on a local port, points the app at it and starts the
 * launcher activity (LoginActivity) under Robolectric, then prints its screen.
 * mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        // Prints each failure's stack trace so that a failed start is visible on the console.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only if the test passed, so scripts can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Backend backend = Jobs.startBackend();
        System.out.println("stand-in backend: " + backend.url());
        // The launcher activity is found from the package's launch intent, so the start follows
        // the manifest.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = startLauncher(launcher);
        // Waits for a banner image, so the printed screen already shows the backend's pictures.
        Jobs.waitForBanner(activity);
        System.out.println("screen of " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView(), "");
        backend.stop();
    }

    private Activity startLauncher(Intent launcher) {
        try {
            // asSubclass throws if the named class is not an Activity, before Robolectric tries to
            // build it.
            Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids above 0x7f000000 are looked up and printed by entry name; NO_ID and lower ids
        // print the class name alone.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Images print their drawable's intrinsic size, so a loaded banner shows up as, for
        // example, [image 640x320].
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" [image ").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append('x')
                    .append(((ImageView) view).getDrawable().getIntrinsicHeight()).append(']');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces of indent, so the output shows the view hierarchy.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
