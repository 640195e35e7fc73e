/*
 * Holds the WeChat API key, app ID and merchant number as shared static constants.
 */
package com.dratato.daldanix.PayTools.weixin;

public class Constants {
	   public static final String API_KEY = "YOUR_WECHAT_API_KEY";
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
 
    // 商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
}
