// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing stand-in: answers unpaid).
// pay answers `result`: 0 paid, -1 failed, -2 cancelled; it is -1 unless test code sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static int result = -1;

    public PayTask(Activity activity) {
    }

    public int pay(String url, String sign) {
        return result;
    }
}
