/*
 * Lets the user enter an amount and pick WeiXin or alipay, sends a Pay request, then hands the
 * server's signed order to the matching payment tool. A success on either path ends in initDialog,
 * which posts the "myMoneyReflash" event so the balance screen reloads, then closes the activity.
 * WeiXin results arrive as a broadcast caught by MyBroadcastReceiver2, which is registered on the
 * first WeiXin order. alipay results come back through the alipayResult callbacks on this
 * fragment. onDestroy unregisters from the EventBus and, if it was registered, the receiver.
 */
package com.dratato.daldanix.Fragment.My.MyPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.dratato.daldanix.PayTools.alipayTool;
import com.dratato.daldanix.PayTools.weixin.WeiXinTool;
import com.dratato.daldanix.R;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;

public class Recharge extends LoadingFragment implements  alipayTool.alipayResult{
    View root;
    private TextView mTvRecharge;
    private TextView mTvRechargeCopy;
    private TextView mRechargeNum2;
    private EditText mRechargeNum;
    private CheckBox mAlipay;
    private CheckBox mWeixin;

    public Recharge() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_recharge, container, false);
        initView();
        return root;
    }

    private void initView() {
        mRechargeNum = ((EditText) root.findViewById(R.id.recharge_num));
        mWeixin = ((CheckBox) root.findViewById(R.id.weixin));
        mAlipay = ((CheckBox) root.findViewById(R.id.alipay));

        mTvRecharge = ((TextView) root.findViewById(R.id.tv_recharge));

        mTvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subtim();
            }
        });

        // The two boxes act as radio buttons: checking one unchecks the other and sets type.
        // Unchecking does not change type, so with both boxes cleared the last chosen method is
        // still sent.
        mWeixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mAlipay.setChecked(false);
                    type = 1;
                }
            }
        });

        mAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mWeixin.setChecked(false);
                    type = 2;
                }
            }
        });
    }


    /**
     * The value 1 selects WeiXin and 2 selects alipay, as set by the checkbox listeners; the
     * default of 1 is WeiXin.
     */
    private int  type = 1;
    /**
     * Stays null until the first WeiXin order, then is reused, so it is registered with the
     * activity at most once.
     */
    private MyBroadcastReceiver2 receiver;
    // 充值
    public  void subtim(){
        OkHttpUtils
                .post()
                .url("http://app.backend.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/Pay;jsessionid="+SessionUtils.extractSession(getActivity()))
                .addParams("accountId",SessionUtils.extractData(getActivity(),"accountId"))
                .addParams("payType", type+"")
                .addParams("money", mRechargeNum.getText().toString().trim())
                .tag(this)
                .build()
                .execute(getActivity(), new OkHttpCallBack.PostTaskCallBack(getActivity(),"") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        JSONObject      payobject = response.getJsonData().optJSONObject("data");
                        // The branch follows the payType returned by the server, not the local
                        // type field.
                        String payType = payobject.optString("payType");
                        if (payType.equals("1")) {
                            WeiXinTool tool = new WeiXinTool(getActivity());
                            tool.setData(payobject.optString("appid"),
                                    payobject.optString("body"),
                                    payobject.optString("mch_id"),
                                    payobject.optString("nonce_str"),
                                    payobject.optString("out_trade_no"),
                                    payobject.optString("spbill_create_ip"),
                                    payobject.optString("total_fee"),
                                    payobject.optString("trade_type"),
                                    payobject.optString("sign"),
                                    payobject.optString("notify_url")
                            );

                            // Registering only while receiver is null keeps repeat orders from
                            // adding a second registration, which the single unregister in
                            // onDestroy would not remove.
                            if (receiver == null) {
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("weixin");
                                receiver = new MyBroadcastReceiver2();
                                getActivity().registerReceiver(receiver, intentFilter);
                            }

                            tool.pay();
                        }
                        else if (payType.equals("2")) {
                            alipayTool tool = new alipayTool();
                            tool.setalipayResultListener(Recharge.this);
                            tool.pay(getActivity(),payobject.optString("url"),payobject.optString("sign"));

                        }
                        else if (payType.equals("3")) {
                            // payType 3 and 4 need no payment step and simply close the activity.
                            getActivity().finish();
                        }
                        else if (payType.equals("4")) {
                            getActivity().finish();
                        }
                    }
                },OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    class MyBroadcastReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode defaults to -1 and is reported as a failure. Codes other than 0,
            // -1 and -2 are ignored.
            int errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0://成功
                    initDialog();
                    break;
                case -1://失败
                    ToastUtil.toast2_bottom(getActivity(), "支付失败");
                    break;
                case -2://取消
                    ToastUtil.toast2_bottom(getActivity(), "支付取消");
                    break;
            }
        }
    }

    private void initDialog(){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.backgroud_theme));
        sweetAlertDialog.setTitleText("充值成功");
        sweetAlertDialog.setContentText("操作提示:您的充值已成功");
        sweetAlertDialog.setConfirmText("知道了");
        sweetAlertDialog.setCanceledOnTouchOutside(true);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Posting true on this tag triggers MyMoneyNew.myMoneyReflash, which reloads the
                // balances, before this activity closes.
                EventBus.getDefault().post(true,"myMoneyReflash");
                getActivity().finish();
            }
        }).show();
    }

    @Override
    public void result(int result) {
        // Any result value leads to the success dialog; the value is only logged.
        Logger.e("s",result+"");
        initDialog();
    }

    @Override
    public void failure() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistered only if a WeiXin order registered it earlier.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
