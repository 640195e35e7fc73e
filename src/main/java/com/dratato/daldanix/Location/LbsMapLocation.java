/*
 * One-shot location fetch. initLocation configures a high-accuracy, single-fix client that also
 * returns an address, and onLocationEnd then registers the callback and starts locating. The first
 * result goes to getMyPositionOK or getMyPositionFailed, and the client is destroyed, so each
 * further fetch needs initLocation again.
 */
package com.dratato.daldanix.Location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位:initLocation 建好高德定位客户端,onLocationEnd 传入回调并开始定位,
 * 得到一次结果后回调并释放客户端(连续定位见 AMpaLocation)。
 */
public class LbsMapLocation {

    private Context context;
    private AMapLocationClient locationClient;

    public LbsMapLocation(Context context) {
        this.context = context;
    }

    public void initLocation() {
        locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        // Network timeout of 20000 ms, that is 20 seconds.
        option.setHttpTimeOut(20000);
        locationClient.setLocationOption(option);
    }

    /**
     * Needs initLocation first; otherwise locationClient is null here.
     */
    public void onLocationEnd(final onLocationEnd listener) {
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Error code 0 means success. Any other code, or a null location, reports failure
                // with the client's error text when there is one.
                if (location != null && location.getErrorCode() == 0) {
                    listener.getMyPositionOK(location.getLatitude(), location.getLongitude(), location.getAddress());
                } else {
                    listener.getMyPositionFailed(location == null ? "定位失败" : "定位失败:" + location.getErrorInfo());
                }
                locationClient.onDestroy();
            }
        });
        locationClient.startLocation();
    }

    public interface onLocationEnd {
        void getMyPositionOK(double Latitude, double Longitude, String adress);

        void getMyPositionFailed(String result);
    }
}
