/*
 * setData collects the server-issued order fields in a map. pay then registers the app id, hands
 * the map to the payment API and broadcasts its return value. setData must come first, because pay
 * reads appid from the map.
 */
package com.dratato.daldanix.PayTools.weixin;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/** 微信支付:把服务器下的单交给微信,结果以广播"weixin"(errCode)发回充值页 */
public class WeiXinTool {

    private Context context;
    private Map<String, String> order = new HashMap<>();

    public WeiXinTool(Context context) {
        this.context = context;
    }

    public void setData(String appid, String body, String mch_id, String nonce_str, String out_trade_no,
                        String spbill_create_ip, String total_fee, String trade_type, String sign, String notify_url) {
        order.put("appid", appid);
        order.put("body", body);
        order.put("mch_id", mch_id);
        order.put("nonce_str", nonce_str);
        order.put("out_trade_no", out_trade_no);
        order.put("spbill_create_ip", spbill_create_ip);
        order.put("total_fee", total_fee);
        order.put("trade_type", trade_type);
        order.put("sign", sign);
        order.put("notify_url", notify_url);
    }

    public void pay() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, order.get("appid"));
        api.registerApp(order.get("appid"));
        Intent intent = new Intent("weixin");
        // Limiting the broadcast to this package keeps it inside the app, where a receiver for
        // action "weixin" reads errCode.
        intent.setPackage(context.getPackageName());
        // errCode is the value that api.pay returns when the order is handed over.
        intent.putExtra("errCode", api.pay(order));
        context.sendBroadcast(intent);
    }
}
