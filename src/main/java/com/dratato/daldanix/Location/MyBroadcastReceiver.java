/*
 * Reacts to system broadcasts: after boot it starts the order-polling work through ServiceUtil
 * unless UploadPOIService is already running, and on screen events it calls an app-wide
 * acquire/release pair on MyApplication. Screen off calls globaeAcquire; screen on and user unlock
 * both call globaleRelease.
 */
package com.dratato.daldanix.Location;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dratato.daldanix.Global.MyApplication;
import com.dratato.daldanix.Tool.UIUtils;

public class MyBroadcastReceiver extends BroadcastReceiver {

    NotificationManager nm;
    @Override
    public void onReceive(Context context, Intent intent) {
        nm = (NotificationManager) UIUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        this.mContext = context;
        action = intent.getAction();
        // The service name is passed as a literal string rather than taken from
        // UploadPOIService.class, so it does not follow a rename or move.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { //Boot Completed , starting Service
            Log.e("amapLocation-BroadCast", "BroadcastReceiver onReceive here.... ");
            if (!ServiceUtil.isServiceRunning(mContext,
                    "com.dratato.daldanix.Location.UploadPOIService")) {
                ServiceUtil.invokeTimerPOIService(mContext);
                ServiceUtil.callLication(mContext);
            }
        }
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            MyApplication.globaleRelease();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            MyApplication.globaeAcquire();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            MyApplication.globaleRelease();

        }

    }



    private String action = null;
    /**
     * Shared with UploadPOIService, which cancels and posts its new-order notification under this
     * ID, so each one replaces the last.
     */
    static final int NOTIFICATION_ID = 30;
    private Context mContext;

}
