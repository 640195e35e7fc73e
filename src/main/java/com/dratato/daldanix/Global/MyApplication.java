/*
 * Holds process-wide state in statics: the application context, a main-thread Handler, a CPU wake
 * lock, and the navigation route lists that other screens exchange. onCreate must run before any
 * static helper here, because each of them reads context.
 */
package com.dratato.daldanix.Global;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.amap.api.navi.model.NaviLatLng;
import com.dratato.daldanix.Location.MyBroadcastReceiver;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public static Context context;
    private static Handler handler;
    private static PowerManager.WakeLock wakeLock;

    /** 导航路线:起点、途经点、终点,由抢单页写入,AMapGoto读取 */
    public static List<NaviLatLng> globalStartList = new ArrayList<>();
    public static List<NaviLatLng> globalWayList = new ArrayList<>();
    public static List<NaviLatLng> globalEndList = new ArrayList<>();
    public static NaviLatLng startLatlng = new NaviLatLng();
    public static NaviLatLng endLatlng = new NaviLatLng();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Created in onCreate on the main thread, so tasks posted to it run on the main looper.
        handler = new Handler();
        Logger.addLogAdapter(new AndroidLogAdapter());
        // 亮屏、灭屏只发给动态注册的接收者
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // This receiver lives as long as the process and is never unregistered.
        registerReceiver(new MyBroadcastReceiver(), filter);
    }

    public static Handler getHandler() {
        return handler;
    }

    /** 灭屏时保持CPU运行,轮询不中断 */
    public static void globaeAcquire() {
        // Created once and reused, so acquire and release always address the same lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "daldanix:poll");
        }
        // Wake locks count references by default. Acquiring only when the lock is not held keeps a
        // single globaleRelease enough to let the CPU sleep.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static void globaleRelease() {
        // Does nothing when no lock exists yet or when it is already released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package counts, and only at IMPORTANCE_FOREGROUND;
            // any lower importance is reported as background.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
