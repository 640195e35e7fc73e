// Stand-in for Baidu Push's com.baidu.android.pushservice.PushManager (push service not rebuilt here):
// startWork binds the app at once: a channel id and user id kept in its own preferences, sent to the
// app as the "bind" broadcast with errorCode 0.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {
    public static final String ACTION = "com.baidu.android.pushservice.action.MESSAGE";

    public static void startWork(Context context, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        if (!sp.contains("channelId")) {
            Random r = new Random();
            sp.edit().putString("channelId", String.valueOf(Math.abs(r.nextLong())))
                    .putString("userId", String.valueOf(Math.abs(r.nextLong()))).apply();
        }
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("method", "bind")
                .putExtra("errorCode", 0)
                .putExtra("appid", apiKey)
                .putExtra("userId", sp.getString("userId", ""))
                .putExtra("channelId", sp.getString("channelId", ""))
                .putExtra("requestId", String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }
}
