// Stand-in for Baidu Push's com.baidu.android.pushservice.PushMessageReceiver (push service not rebuilt here):
// turns a PushManager.ACTION broadcast into the callback named by its extra "method".
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Callbacks fire only for a local broadcast with the PushManager.ACTION action and a
        // "method" extra, such as the "bind" broadcast the PushManager stub sends; the real Baidu
        // Push receiver is fed by the push service itself.
        if (!PushManager.ACTION.equals(intent.getAction()) || intent.getStringExtra("method") == null) return;
        int code = intent.getIntExtra("errorCode", 0);
        String req = intent.getStringExtra("requestId");
        String content = intent.getStringExtra("customContentString");
        switch (intent.getStringExtra("method")) {
            case "bind":
                onBind(context, code, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
                        intent.getStringExtra("channelId"), req);
                break;
            case "unbind":
                onUnbind(context, code, req);
                break;
            case "set_tags":
                onSetTags(context, code, intent.getStringArrayListExtra("successTags"), intent.getStringArrayListExtra("failTags"), req);
                break;
            case "del_tags":
                onDelTags(context, code, intent.getStringArrayListExtra("successTags"), intent.getStringArrayListExtra("failTags"), req);
                break;
            case "list_tags":
                onListTags(context, code, intent.getStringArrayListExtra("tags"), req);
                break;
            case "message":
                onMessage(context, intent.getStringExtra("message"), content);
                break;
            case "notification_clicked":
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), content);
                break;
            case "notification_arrived":
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), content);
                break;
        }
    }
}
