/*
 * Checks push binding and push taps: once the main screen opens after login, the backend receives
 * one device entry whose token is the stored channelId, and a notification_clicked broadcast opens
 * MainActivity.
 */
package com.dratato.daldanix.Receiver;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.dratato.daldanix.Activity.MainActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.WithBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ppg.com.yanlibrary.utils.SessionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTestReceiverTest extends WithBackend {

    @Test
    public void bindingSendsTheDeviceAndANotificationTapOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Jobs.login returns the MainActivity intent, and building that activity starts the push
        // binding.
        Robolectric.buildActivity(MainActivity.class, Jobs.login("13800000001", "123456")).setup();
        // The device entry is sent from a network thread, so the test polls until the backend
        // holds exactly one.
        Jobs.waitUntil(() -> backend.devices.length() == 1);
        String channelId = SessionUtils.extractData(app, "channelId");
        assertFalse(channelId.isEmpty());
        assertFalse(SessionUtils.extractData(app, "userId").isEmpty());
        JSONObject device = backend.devices.getJSONObject(0);
        assertEquals("1", device.getString("accountId"));
        assertEquals(channelId, device.getString("deviceToken"));

        // Clears earlier starts so the next one read can come only from the tap broadcast.
        shadowOf(app).clearNextStartedActivities();
        // setPackage limits the broadcast to this app's receivers; the method extra marks it as a
        // tap on a notification.
        app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName())
                .putExtra("method", "notification_clicked").putExtra("title", "新订单"));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
