/*
 * Sends the refresh broadcast that the WeChat app uses and checks that the app's receiver
 * registers Constants.APP_ID exactly once.
 */
package com.dratato.daldanix.PayTools.weixin;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() {
        // The registered list is static and outlives each test, so it is emptied first to count
        // only this broadcast.
        WXAPIFactory.registeredAppIds.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(Constants.APP_ID), WXAPIFactory.registeredAppIds);
    }
}
