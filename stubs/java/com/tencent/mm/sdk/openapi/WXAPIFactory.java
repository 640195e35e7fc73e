// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (billing stand-in: answers unpaid).
// The default IWXAPI records registered app ids and answers every payment with -2 (cancelled); only test
// code may put another implementation into `api`.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {
    public static final List<String> registeredAppIds = new ArrayList<>();

    public static IWXAPI api = new IWXAPI() {
        @Override
        public boolean registerApp(String appId) {
            registeredAppIds.add(appId);
            return true;
        }

        @Override
        public int pay(Map<String, String> order) {
            return -2;
        }
    };

    public static IWXAPI createWXAPI(Context context, String appId) {
        return api;
    }
}
