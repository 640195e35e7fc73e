/*
 * Runs a started, unbound location service that keeps an AMap client locating on a repeating
 * schedule and publishes each fix to the rest of the app. onCreate builds the client and its
 * listener through initLocation, applies the option held in locationOption and starts locating;
 * each later start request calls startLocation again on that same client. Each callback writes the
 * coordinates and a short address string into session storage and posts a Message to the shared
 * UIUtils handler. onDestroy releases the client and nulls the field, so every start call depends
 * on onCreate having run first.
 */
package com.dratato.daldanix.Location;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dratato.daldanix.Tool.UIUtils;

import ppg.com.yanlibrary.utils.SessionUtils;

public class AMpaLocation extends Service {

    //声明locationClient对象
    private AMapLocationClient locationClient = null;
    //声明locationOption对象
    private AMapLocationClientOption locationOption = getDefaultOption();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets clients start the service but not bind to it.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initLocation();
        // initLocation already set an identical default option; this call replaces it with the
        // field's instance, so changes made to locationOption take effect here.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        locationClient.startLocation();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationClient.startLocation();
        // The default Service.onStartCommand calls onStart, so startLocation also runs through the
        // override above on each start request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLocation();
    }

    /**
     * Receives every fix the client delivers, about every two minutes with the default option.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            String locationDetail = null;
            if (location != null) {
                // Coordinates are narrowed to float before being stored as text; near longitude
                // 116 a float step is about 7.6e-6 degrees, under a metre.
                float longitude = (float) location.getLongitude();
                float latitude = (float) location.getLatitude();

                locationDetail = location.getStreetNum() + location.getPoiName();
                // A zero in either coordinate counts as no usable fix: the stored coordinates are
                // cleared instead of overwritten, yet the district text is still stored and the
                // message still sent in both branches.
                if (longitude != 0 && latitude != 0) {
                    SessionUtils.storeData(UIUtils.getContext(), "longitude", longitude + "");
                    SessionUtils.storeData(UIUtils.getContext(), "latitude", latitude + "");
                    SessionUtils.storeData(UIUtils.getContext(), "district", locationDetail);
                    // The message carries arg1 0x0c and the address text in its bundle under
                    // "district", the two fields whoever handles UIUtils' handler reads.
                    Message msg = new Message();
                    msg.arg1 = 0x0c;
                    Bundle bundle = new Bundle();
                    bundle.putString("district", locationDetail);
                    msg.setData(bundle);
                    UIUtils.getHandler().sendMessage(msg);
                } else {
                    SessionUtils.clearData(UIUtils.getContext(), "longitude");
                    SessionUtils.clearData(UIUtils.getContext(), "latitude");
                    SessionUtils.storeData(UIUtils.getContext(), "district", locationDetail);
                    Message msg = new Message();
                    msg.arg1 = 0x0c;
                    Bundle bundle = new Bundle();
                    bundle.putString("district", locationDetail);
                    msg.setData(bundle);
                    UIUtils.getHandler().sendMessage(msg);
                }
            } else {
                // locationDetail is still null on this path, so the log text is always "null".
                Log.e("loaction", locationDetail + "");
            }
        }
    };


    /**
     * Must run before any startLocation call, since every lifecycle method dereferences
     * locationClient.
     */
    private void initLocation(){
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }



    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Values are in milliseconds: 20000 gives a 20 s network timeout and 120000 a fix every
        // two minutes, and setOnceLocation(false) keeps locating continuous.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(20000);//设置网络请求超时时间
        mOption.setInterval(120000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(true);//设置是否等待wifi刷新
        return mOption;
    }


    /**
     * 销毁定位
     */
    private void destroyLocation(){
        // Nulling both fields after onDestroy lets this guard skip a repeated call.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
