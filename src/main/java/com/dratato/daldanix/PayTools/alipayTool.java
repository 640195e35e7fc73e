/*
 * Runs a payment call off the main thread and reports the outcome on the UI thread to the
 * listener. The listener must be set before pay completes.
 */
package com.dratato.daldanix.PayTools;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/** 支付宝支付:在子线程调起支付,结果回到主线程交给 alipayResult */
public class alipayTool {

    private alipayResult listener;

    public void setalipayResultListener(alipayResult listener) {
        this.listener = listener;
    }

    public void pay(final Activity activity, final String url, final String sign) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking call runs on the worker thread; only the listener call is moved to
                // the UI thread.
                final int result = new PayTask(activity).pay(url, sign);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a result of 0 counts as success; any other value calls failure
                        // without passing the code.
                        if (result == 0) {
                            listener.result(result);
                        } else {
                            listener.failure();
                        }
                    }
                });
            }
        }).start();
    }

    public interface alipayResult {
        void result(int result);

        void failure();
    }
}
