/*
 * Receives Baidu push service callbacks. A successful bind or tag update posts the stored account
 * ID and the push channelId, as device token, to the server through postInten, which reads both
 * back from the session store filled in onBind; unbind clears the channelId. Tapping a
 * notification opens MainActivity, and arrived notifications have their custom JSON parsed. The
 * remaining callbacks only log.
 */
package com.dratato.daldanix.Receiver;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dratato.daldanix.Activity.MainActivity;
import com.dratato.daldanix.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

public class PushTestReceiver extends PushMessageReceiver {
    /**
     * Set by sound on its first call; the null check there keeps the load and listener setup to
     * once per receiver instance.
     */
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundMap;
    private Vibrator vibrator;

    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e("onBind errorCode=", responseString);
        // Saved before the error check, so even a failed bind overwrites the stored channelId and
        // userId.
        SessionUtils.storeData(context,"channelId",channelId);
        SessionUtils.storeData(context,"userId",userId);
        if (errorCode==0){
            Log.e("onBind errorCode=","绑定成功");
            // Must follow the stores above, since postInten reads channelId back from the session
            // as the device token.
            postInten(context);
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d("PushTestReceiver","onUnbind");
        // Runs whatever errorCode is, and userId stays stored.
        SessionUtils.clearData(context,"channelId");
    }

    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.e("onSetTags",responseString);
        if (errorCode==0){
            Log.e("onSetTags","tag设置成功");
            // A successful tag update resends the device registration, so one bind followed by a
            // tag update posts twice.
            postInten(context);
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        Log.e("PushTestReceiver","onDelTags");
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        Log.e("PushTestReceiver","onListTags");
    }

    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        Log.d("PushTestReceiver","onMessage");
    }

    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        Log.e("PushTestReceiver","onNotificationClicked");
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), MainActivity.class);
        // Required because the activity is started from the application context, not from an
        // activity; Android refuses such a start without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.getApplicationContext().startActivity(intent);

        Log.e("PushTestReceiver","s="+title);
        Log.e("PushTestReceiver","s1="+description);
        Log.e("PushTestReceiver","s2="+customContentString);

        Log.e("onNotificationClicked","onNotificationClicked");
    }

    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        Log.d("PushTestReceiver","onNotificationArrived");
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d("PushTestReceiver",notifyString);
        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    
    /**
     * Fetches the shared SoundPool, loads R.raw.lll under key 1, and plays it with vibration once
     * loading finishes.
     */
    private void sound(Context context){
        if (soundPool == null) {
            soundPool = SingleSoud.getInstance();
            soundMap = new HashMap<>();
            Log.e("soundPool","soundPool="+soundPool.hashCode());
            soundMap.put(1, soundPool.load(context, R.raw.lll, 1));
            vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrator pattern in milliseconds, starting with an off period: wait 300, buzz 300,
            // pause 800, buzz 300, and so on; repeat index -1 below plays it once without
            // repeating.
            final long[] pattern = { 300, 300, 800, 300, 800, 300, 800, 300,
                    800, 300, 800, 300 };// 停止 开启 停止 开启   脉冲
            soundPool
                    .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool,
                                int sampleId, int status) {
                            // Status 0 means the sample loaded; the play call uses full volume on
                            // both channels, priority 0, loop 15 (sixteen plays in all) and normal
                            // rate.
                            if (status == 0) {
                                soundPool.play(soundMap.get(1), 1, 1, 0,
                                        15, 1);
                                vibrator.vibrate(pattern, -1);
                            }
                        }
                    });
        }
    }
    /**
     * Posts accountId and the stored channelId as deviceToken, with client and puduct fixed at 1,
     * to the userDevice action, appending the session id to the URL as jsessionid. ONLY_NETWORK
     * bypasses any cache, and the reply's ret is only logged, 0 counting as success.
     */
    private void postInten(final Context context){
    	 Log.e("aaa", "postInten");
       OkHttpUtils
                .post()
                .url("http://app.driver.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/userDevice;jsessionid=" + SessionUtils.extractSession(context))
                .addParams("accountId",  SessionUtils.extractData(context,"accountId"))
                .addParams("deviceToken", SessionUtils.extractData(context,"channelId"))
                .addParams("client", "1")
                .addParams("puduct", "1")
                .tag(this).build().execute(context, new OkHttpCallBack.PostTaskCallBack(context, "") {
            @Override
            public void onResponse(JsonBaseBean response) {
                if (response.getRet() == 0) {
                    Log.d("system","main云推送成功");
                }else{
                    Log.d("system","main云推送失败");
                }
            }
        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }
}
