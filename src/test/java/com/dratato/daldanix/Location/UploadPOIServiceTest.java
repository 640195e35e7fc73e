package com.dratato.daldanix.Location;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Activity.MainActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extending WithBackend gives every test a fresh backend, so orders changed in one test do not
 * leak into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPOIServiceTest extends WithBackend {

    private Application app;

    @Before
    public void setUp() {
        // Reading from shadowOf(app) sees starts made by the service and by every activity, not
        // just one screen.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPollOffersTheNearestOrderOnScreenOrInANotificationWhenTheScreenIsOff() {
        Jobs.login("13800000001", "123456");
        // the last position stored: at 上海火车站, order 4's pickup
        SessionUtils.storeData(app, "latitude", "31.2495");
        SessionUtils.storeData(app, "longitude", "121.4558");
        // This test also delivers onStartCommand, with flags 0 and start id 1; the others only
        // call create().
        Robolectric.buildService(UploadPOIService.class, new Intent().setAction("newOrder")).create().startCommand(0, 1);
        // Drops the MainActivity start left by login, so that only a start caused by the poll can
        // satisfy the wait below.
        shadowOf(app).clearNextStartedActivities();

        // Moves the looper's clock past the poll delay so the request is sent; its reply returns
        // on another thread, hence the wait that follows.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // The one-slot array lets the lambda keep the intent it found, because
        // getNextStartedActivity removes it and a second call would return the next one.
        Intent[] next = new Intent[1];
        Jobs.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertOffer(next[0]);

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the screen marked non-interactive, the next poll posts a notification instead of
        // starting the prompt.
        shadowOf(pm).setIsInteractive(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        Jobs.waitUntil(() -> shadowOf(nm).getNotification(30) != null);
        Notification notification = shadowOf(nm).getNotification(30);
        assertEquals("新订单", shadowOf(notification).getContentTitle());
        // The intent saved in the pending intent is the one a tap would launch, so building
        // MainActivity from it stands in for the tap.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // tapping it opens the main screen, which hands the offer on to the prompt
        assertOffer(Jobs.waitForNext(main));
    }

    @Test
    public void pollingGoesOnWhenTheLoginScreenStartsItsBanner() {
        Jobs.login("13800000001", "123456");
        // Only create() is called here, so this also checks that polling runs without
        // onStartCommand.
        Robolectric.buildService(UploadPOIService.class, new Intent().setAction("newOrder")).create();
        // the driver opens the app again: the login screen loads its banner and passes on to the main screen
        ViewPager banner = (ViewPager) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.viewpager);
        // A current item above 0 means the banner has turned at least one page by itself, so its
        // timer is running.
        Jobs.waitUntil(() -> banner.getCurrentItem() > 0);
        shadowOf(app).clearNextStartedActivities();

        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // Any activity started after the 25 s counts as proof that the poll still ran.
        Jobs.waitUntil(() -> shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void aLaterNotificationOpensTheLaterOffer() throws Exception {
        Jobs.login("13800000001", "123456");
        // The screen is off before the service starts, so even the first offer arrives as a
        // notification.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(UploadPOIService.class, new Intent().setAction("newOrder")).create();
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        Jobs.waitUntil(() -> shadowOf(nm).getNotification(30) != null);
        Notification first = shadowOf(nm).getNotification(30);
        assertEquals("1", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("order_id"));

        // With order 1 marked orderStatus 2 and driver 2 on the backend, the next poll is expected
        // to offer order 2.
        backend.order("1").put("orderStatus", "2").put("driver", "2");
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // Compares by identity: the wait ends when a new Notification object replaces the first
        // under id 30.
        Jobs.waitUntil(() -> shadowOf(nm).getNotification(30) != first);
        assertEquals("2", shadowOf(shadowOf(nm).getNotification(30).contentIntent).getSavedIntent().getStringExtra("order_id"));
    }

    @Test
    public void anOrderSeenFourTimesAndAStoppedServicePromptNoMore() {
        Jobs.login("13800000001", "123456");
        SessionUtils.storeData(app, "1", "4"); // order 1 was offered four times: three prompts, then silence
        // The controller is kept so that the service can be destroyed later in the same test.
        ServiceController<UploadPOIService> service = Robolectric.buildService(UploadPOIService.class, new Intent().setAction("newOrder")).create();
        shadowOf(app).clearNextStartedActivities();
        poll();
        // A stored count of 4 for order 1 means the poll starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        SessionUtils.clearData(app, "1"); // would prompt again, but the service is stopped
        service.destroy();
        // With the count cleared, only the destroyed service explains why no prompt appears.
        poll();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Lets the 20–25 s poll go out and its reply come back. */
    private static void poll() {
        // Fires the timed poll; the wait then blocks until OkHttp's dispatcher has no call in
        // flight.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        Jobs.waitUntil(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        // Runs the reply callback that the network thread posted back to the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootStartsTheServicesAndTheScreenTakesAndFreesTheWakeLock() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // getNextStartedService removes each start as it is read, so these two lines also fix the
        // order: UploadPOIService first, then AMpaLocation.
        assertEquals(UploadPOIService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AMpaLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // getLatestWakeLock is the most recently created lock, so screen off must create and
        // acquire it, and screen on must release that same lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * A missing fragment_index reads as -1 and fails the check; the remaining extras must match
     * order 4 exactly.
     */
    private static void assertOffer(Intent prompt) {
        assertEquals(DetailActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(27, prompt.getIntExtra("fragment_index", -1));
        assertEquals("4", prompt.getStringExtra("order_id"));
        assertEquals("1", prompt.getStringExtra("order_status"));
        assertEquals("13900000004", prompt.getStringExtra("tel"));
        assertEquals("1", prompt.getStringExtra("status"));
    }
}
