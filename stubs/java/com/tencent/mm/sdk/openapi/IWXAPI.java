// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (billing stand-in).
package com.tencent.mm.sdk.openapi;

import java.util.Map;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Pays the order; answers the errCode: 0 paid, -1 failed, -2 cancelled. */
    int pay(Map<String, String> order);
}
