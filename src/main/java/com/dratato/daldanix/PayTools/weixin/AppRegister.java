/*
 * Registers the app's WeChat app ID with the WeChat SDK each time this broadcast receiver gets an
 * intent, whatever its action.
 */
package com.dratato.daldanix.PayTools.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        WXAPIFactory.createWXAPI(context, null).registerApp(Constants.APP_ID);
	}

}
