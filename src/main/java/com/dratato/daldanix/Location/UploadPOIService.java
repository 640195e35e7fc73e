/*
 * Polls the server for new orders while tracking the device's position. onCreate starts a
 * continuous AMap client whose listener saves each fix into session storage, then starts
 * PostHandler, which reruns uploadPOS on the shared UIUtils handler every 20 to 25 s. uploadPOS
 * sends the saved coordinates and token; on a status "1" reply, unless DetailActivity is in front,
 * it stores the order id and phone in fields, counts sightings of that id with resolveOrder, and
 * either opens DetailActivity or posts a notification depending on whether the screen is on. Each
 * start command also runs a separate lookup through LbsMapLocation, and onDestroy releases the
 * client and removes the polling runnable.
 */
package com.dratato.daldanix.Location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.MainActivity;
import com.dratato.daldanix.Global.MyApplication;
import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

public class UploadPOIService extends Service {

    //声明locationClient对象
    private AMapLocationClient locationClient = null;
    //声明locationOption对象
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    private String TAG = UploadPOIService.class.getSimpleName();

    /**
     * Set by resoluResponse from the latest status "1" reply and read later in the same callback;
     * when parsing fails they keep the previous reply's values.
     */
    private String orderid;
    private String tel;

    NotificationManager nm;
    private PostHandler postHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("amapLocation", "UploadPOIService启动onCreate");

        // nm is used only for the new-order notification built in uploadPOS.
        nm = (NotificationManager) UIUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // This client locates every 180 s, apart from AMpaLocation's 120 s client; both listeners
        // write the same longitude, latitude and district keys.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();

        // Polling starts once per service instance here rather than per start command, so repeated
        // start requests do not add further loops.
        postHandler = new PostHandler();
        postHandler.start();


    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request builds a new LbsMapLocation; its success callback overwrites the same
        // latitude and longitude keys, with double text rather than the listener's float text.
        Location();
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("amapLocation", "UploadPOIService 被摧毁.... ");
        destroyLocation();
        // Removing the runnable ends the polling loop, since run reposts itself after every
        // upload; without this the loop keeps running on the shared handler after the service is
        // gone.
        UIUtils.getHandler().removeCallbacks(postHandler);

    }



    public void Location() {
        LbsMapLocation maplocation = new LbsMapLocation(this);
        maplocation.initLocation();
        maplocation.onLocationEnd(new LbsMapLocation.onLocationEnd() {
            @Override
            public void getMyPositionOK(double Latitude, double Longitude, String adress) {
                SessionUtils.storeData(UploadPOIService.this, "latitude", "" + Latitude);
                SessionUtils.storeData(UploadPOIService.this, "longitude", "" + Longitude);
            }

            @Override
            public void getMyPositionFailed(String error) {
                ToastUtil.toast2_bottom(UploadPOIService.this,error);
            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }





    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(20000);//设置网络请求超时时间
        // 180000 ms gives a fix every three minutes; the 20000 ms timeout bounds each network
        // lookup.
        mOption.setInterval(180000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(true);//设置是否等待wifi刷新
        return mOption;
    }


    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        //location: 为此次定位的结果
        public void onLocationChanged(AMapLocation location) {
            String locationDetail = null;
            if (location != null) {
                float longitude = (float) location.getLongitude();
                float latitude = (float) location.getLatitude();

                locationDetail = location.getStreetNum() + location.getPoiName();
                // Unlike AMpaLocation's listener, a zero coordinate here leaves the stored values
                // untouched and sends no message.
                if (longitude != 0 && latitude != 0) {
                    SessionUtils.storeData(UIUtils.getContext(), "longitude", longitude + "");
                    SessionUtils.storeData(UIUtils.getContext(), "latitude", latitude + "");
                    SessionUtils.storeData(UIUtils.getContext(), "district", locationDetail);
                    Log.e("UploadPOI.longitude", longitude + "");
                    Log.e("UploadPOI.latitude", latitude + "");
                    Log.e("UploadPOI.district", locationDetail + "");
                    Message msg = new Message();
                    msg.arg1 = 0x0c;
                    Bundle bundle = new Bundle();
                    bundle.putString("district", locationDetail);
                    msg.setData(bundle);
                    UIUtils.getHandler().sendMessage(msg);
                }
            } else {
                Log.e("UploadP.loaction", locationDetail + "");
            }
        }

    };



    /**
     * 销毁定位locationClient
     *
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

        // Runs on every call, even when the client was already released.
        ServiceUtil.stopPollingService(UIUtils.getContext(), UploadPOIService.class, "newOrder");

    }


    /**
     * Reschedules itself on UIUtils' shared handler, so uploads run on that handler's thread and
     * continue until the runnable is removed.
     */
    class PostHandler implements Runnable {

        /**
         * Chosen once per instance: Math.random() in [0,1) gives 20000 to 24999 ms; for example
         * 0.5 yields (20 + 2.5) * 1000 = 22500 ms for every poll of this service.
         */
        int time = (int) ((20 + Math.random() * 5) * 1000);

        public void start() {
            // Passing null clears every pending callback and message on the shared handler,
            // including any posted by other code, before the first run is scheduled.
            UIUtils.getHandler().removeCallbacksAndMessages(null);
            UIUtils.getHandler().removeCallbacks(this);
            // The first upload comes one delay after start, not immediately.
            UIUtils.getHandler().postDelayed(this, time);
        }

        @Override
        public void run() {
            uploadPOS();
            // Reposting from inside run keeps the loop going until onDestroy removes it.
            UIUtils.getHandler().postDelayed(this, time);
        }
    }



    private void uploadPOS() {

        // These keys are written by either location listener or by Location(), whichever stored
        // last.
        String longitude = SessionUtils.extractData(UIUtils.getContext(), "longitude");
        String latitude = SessionUtils.extractData(UIUtils.getContext(), "latitude");
        String token = SessionUtils.extractData(UIUtils.getContext(), "token");

        if (!longitude.equals(null) || !latitude.equals(null) || !token.equals("")) {
            // The state parameter sends the result of isAppOnForeground as text, and the token is
            // read from storage a second time rather than taken from the local above.
            OkHttpUtils.get()
                    .url("https://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/qiangdanlunxun")
                    .addParams("longitude", longitude)
                    .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                    .addParams("latitude", latitude)
                    .addParams("state", MyApplication.isAppOnForeground() + "")
                    .build()
                    .execute(UploadPOIService.this.getApplicationContext(), new OkHttpCallBack.GetTaskCallBack
                            (UploadPOIService.this.getApplicationContext(), "") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            // A null status is the only case reported with a toast; any status
                            // other than "1" is ignored without notice.
                            if (response.getStatus() != null) {
                                if (response.getStatus().equals("1")) {
                                    // While DetailActivity is showing, the reply is skipped
                                    // entirely, so the order id is neither parsed nor counted.
                                    if (!UIUtils.isForeground(UploadPOIService.this, "com.dratato.daldanix.Activity.DetailActivity")) {
                                        // Must run before resolveOrder and the intents below,
                                        // since they read the orderid and tel fields set here.
                                        resoluResponse(response);

                                        /**屏幕是否亮着*/
                                        PowerManager pm = (PowerManager)MyApplication.context.getSystemService(Context.POWER_SERVICE);
                                        // The screen state picks the route: screen on opens
                                        // DetailActivity directly, screen off posts a notification
                                        // instead.
                                        boolean flag = pm.isScreenOn();
                                        // From the fourth sighting on, the same order id returns 4
                                        // and stays silent. With 20–25 s polls, a repeated order
                                        // prompts on the first three polls, roughly 40–50 s end to
                                        // end.
                                        if(resolveOrder(orderid) != 4){
                                            if(flag){
                                                Log.e("UploadPOIService", "走跳转");
                                                Intent intent = new Intent(UIUtils.getContext(), DetailActivity.class);
                                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MAIN);
                                                intent.putExtra("title", "抢单");
                                                // A Service context has no task of its own, so
                                                // starting an activity from it needs
                                                // FLAG_ACTIVITY_NEW_TASK.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("order_id", orderid);
                                                intent.putExtra("order_status", "1");
                                                intent.putExtra("tel", tel);
                                                intent.putExtra("status", response.getStatus());
                                                startActivity(intent);
                                            } else {
                                                Log.e("UploadPOIService","走通知");
                                                // Uses MyBroadcastReceiver.NOTIFICATION_ID, so a new
                                                // order replaces the previous notification instead
                                                // of stacking beside it.
                                                nm.cancel(MyBroadcastReceiver.NOTIFICATION_ID);
                                                Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("order_id", orderid);
                                                intent.putExtra("order_status", "1");
                                                intent.putExtra("tel", tel);
                                                intent.putExtra("status", response.getStatus());
                                                // With request code 0 and FLAG_UPDATE_CURRENT, a
                                                // pending intent matching an earlier one has its
                                                // extras replaced by this order's id, phone and
                                                // status.
                                                PendingIntent pi = PendingIntent.getActivity(UIUtils.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                // The vibration array alternates off and on
                                                // durations in ms, starting with a 300 ms wait
                                                // before the first buzz.
                                                Notification notify = new Notification.Builder(UIUtils.getContext())
                                                        .setAutoCancel(true)//点击后取消
                                                        .setTicker("有新消息")   ///通知首次出现在通知栏时显示的文字
                                                        .setSmallIcon(R.mipmap.logo108)//设置通知小ICON
                                                        .setContentTitle("新订单")
                                                        .setContentText("点击抢单")
                                                        .setVibrate(new long[]{300, 300, 800, 300, 800})
                                                        .setSound(Uri.parse("android.resource://com.dratato.daldanix/" + R.raw.qdlingsheng))
                                                        .setWhen(System.currentTimeMillis())
                                                        .setContentIntent(pi)
                                                        .build();
                                                nm.notify(MyBroadcastReceiver.NOTIFICATION_ID, notify);
                                            }
                                        }
                                    }
                                }
                            } else {
                                ToastUtil.toast2_bottom(UploadPOIService.this, "网络错误");
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
        }
    }

    private void resoluResponse(JsonBaseBean response) {
        // Expects a "data" object holding "orderid" and "tel"; a missing key throws JSONException,
        // which is caught and printed, leaving any field not yet assigned at its previous value.
        JSONObject object = response.getJsonData().optJSONObject("data");
        try {
            orderid = object.getString("orderid");
            tel = object.getString("tel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts how often an order id has been seen, using the id itself as the session key: empty→1,
     * "1"→2, "2"→3, "3" or "4"→4, storing the new count each time.
     */
    private int resolveOrder(String odrerId){
        // value stays 0 when the stored text is anything other than empty or "1" to "4"; nothing
        // is stored then, and since 0 is not 4 the caller still prompts.
        int value = 0;
        String getOrderTime = SessionUtils.extractData(UIUtils.getContext(),odrerId);
        if("".equals(getOrderTime)){
            //第一次接收这个订单
            SessionUtils.storeData(UIUtils.getContext(),odrerId,"1");
            value = 1;
        } else if("1".equals(getOrderTime)){
            //第二次再次接收这个订单
            SessionUtils.storeData(UIUtils.getContext(),odrerId,"2");
            value = 2;
        } else if("2".equals(getOrderTime)){
            //第三次再次接收这个订单
            SessionUtils.storeData(UIUtils.getContext(),odrerId,"3");
            value = 3;
        } else if("3".equals(getOrderTime) || "4".equals(getOrderTime)){
            // 达到三次,停止推送.
            SessionUtils.storeData(UIUtils.getContext(),odrerId,"4");
            value = 4;
        }
        return value;
    }


}
