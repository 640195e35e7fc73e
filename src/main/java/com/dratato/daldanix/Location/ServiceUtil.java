/*
 * Static helpers for the background services: a running check by class name, a start of the order
 * service with a repeating wake-up alarm, a start of the continuous location service, and a cancel
 * of that alarm.
 */
package com.dratato.daldanix.Location;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

/** 后台服务的启动、查询与停止 */
public class ServiceUtil {

    /** 定时再次启动接单服务的间隔,与其定位间隔相同 */
    private static final long POLL_INTERVAL = 180 * 1000;

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name with every running service the system reports.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** 启动接单轮询服务,并用闹钟定时再次启动它(每次启动做一次单次定位) */
    public static void invokeTimerPOIService(Context context) {
        Intent intent = new Intent(context, UploadPOIService.class);
        intent.setAction("newOrder");
        context.startService(intent);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires 3 minutes from now and then repeats every 3 minutes, waking the
        // device. Each alarm starts the same "newOrder" intent again.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + POLL_INTERVAL, POLL_INTERVAL, pi);
    }

    /** 启动连续定位服务 */
    public static void callLication(Context context) {
        context.startService(new Intent(context, AMpaLocation.class));
    }

    /** 取消 invokeTimerPOIService 设下的闹钟 */
    public static void stopPollingService(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
    }
}
