/*
 * Shows the user's deposit total, available balance and bank account, loaded from the assets
 * endpoint, and lets the user withdraw the whole deposit. getData fetches the account data.
 * initData writes it into the text views and caches the card number and holder name that postData
 * checks. After a withdrawal succeeds, postData calls getData again. The same reload runs when a
 * launched screen returns result code 991 or 1011, and when the "myMoneyReflash" event arrives,
 * which Recharge posts after a successful top-up. EventBus registration in onLoadingCreateView is
 * paired with unregistration in onDestroy.
 */
package com.dratato.daldanix.Fragment.My.MyPay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.R;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.StringUtil;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.dialog.LinDialog;

public class MyMoneyNew extends LoadingFragment {
    View root;

    public MyMoneyNew() {
        super(false);
    }

    private RelativeLayout myData;
    private RelativeLayout myVetc;
    private RelativeLayout myBank;
    private RelativeLayout myNotice;
    private TextView totalNum;
    private TextView avableNum;
    private TextView bankNum;
    private TextView tvRegisterGetcode;
    private TextView tvGetMoney2;
    private TextView tvGetMoney;
    private ImageView iv111;


    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("明细", (v) -> {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PAYLIST);
            intent.putExtra("title", "明细");
            startActivityForResult(intent, 1);
        });
        root = inflater.inflate(R.layout.fragment_mymoney_new, container, false);
        // The withdraw and recharge screens open after a 230 ms delay, while the bank screen opens
        // at once. All three use request code 1, but onActivityResult only looks at the result
        // code.
        root.findViewById(R.id.tv_getMoney).setOnClickListener((v) -> {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GETMONEY);
                    intent.putExtra("title", "余额提现");
                    startActivityForResult(intent, 1);
                }
            }, 230);
        });

        root.findViewById(R.id.tv_getMoney2).setOnClickListener((v) -> {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RECHARGE);
                    intent.putExtra("title", "充值");
                    startActivityForResult(intent, 1);
                }
            }, 230);
        });

        root.findViewById(R.id.my_bank).setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MyBank);
            intent.putExtra("title", "填写银行账户信息");
            startActivityForResult(intent, 1);
        });

            // init must run after inflation because it looks its views up in root.
            init();

        return root;
    }

    private void init() {
        avableNum = ((TextView) root.findViewById(R.id.avable_num));

        tvRegisterGetcode = ((TextView) root.findViewById(R.id.tv_register_getcode));

        totalNum = ((TextView) root.findViewById(R.id.total_num));

        myBank = ((RelativeLayout) root.findViewById(R.id.my_bank));

        bankNum = (TextView) root.findViewById(R.id.bank_num);
        tvGetMoney = ((TextView) root.findViewById(R.id.tv_getMoney));
        tvGetMoney2 = ((TextView) root.findViewById(R.id.tv_getMoney2));
        tvRegisterGetcode.setOnClickListener((v) -> {
            // The deposit total is parsed back from the text view, so the check uses whatever
            // getData last displayed. For example, 300.1 opens the confirmation dialog and 300.0
            // shows the toast.
            if(Double.valueOf(totalNum.getText().toString()) >= 300.1 ){
                AnsewrDialog();
            }else {
                ToastUtil.toast2_bottom(getActivity(),"保证金必须大于等于300.1才能提现");
            }

        });

    }

    // 弹框
    private void AnsewrDialog() {
        LinDialog.showDialog(getActivity(), R.layout.dialog_ok, new LinDialog.DialogListener() {
            @Override
            public void onLayout(Window window, Dialog dialog) {
                TextView textView = ((TextView) dialog.findViewById(R.id.Dialog_text));
                textView.setText("是否强制提现,强制提现将提取所有保证金,提取后保证金为0将不能接单");
                (dialog.findViewById(R.id.Dialog_bt)).setVisibility(View.GONE);
                Button Dialog_no = (Button) dialog.findViewById(R.id.Dialog_no);
                Button Dialog_ok = (Button) dialog.findViewById(R.id.Dialog_ok);
                (dialog.findViewById(R.id.Dialog_bt2)).setVisibility(View.VISIBLE);
                Dialog_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming starts the withdrawal request, then closes the dialog without
                        // waiting for the response.
                        postData();
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    private String bank_num;
    private String  name;


    /**
     * Takes the "data" object of the assets response. optString yields an empty string for a
     * missing key, and an empty card number or name then makes postData refuse to withdraw.
     */
    private void initData(JSONObject object){
        avableNum.setText(object.optString("surplus"));
        totalNum.setText(object.optString("money"));
        bankNum.setText(object.optString("name") + "," +object.optString("bank_num"));
        bank_num= object.optString("bank_num");
        name = object.optString("name");
    }

    private  void getData(){
        OkHttpUtils
                .get()
                .url("http://app.backend.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/assets;jsessionid="+SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(),"accountId"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "加载中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Here ret 0 means success, unlike MyBank, which checks a status of "1".
                        // On failure the server message is shown and the views keep their previous
                        // values.
                        if(response.getRet() == 0){
                            initData(response.getJsonData().optJSONObject("data"));
                        }else {
                            ToastUtil.toast2_bottom(getActivity(),response.getMsg());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    private void postData(){
        // Both values are set only by a successful getData, so withdrawal stays blocked until
        // account data with a bank card on record has loaded.
        if(StringUtil.isEmpty(bank_num) || StringUtil.isEmpty(name)){
            ToastUtil.toast2_bottom(getActivity(),"银行卡信息不全,请先填写银行卡信息");
        }else {
            OkHttpUtils
                    .post()
                    .url("http://app.backend.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/bondWithdrawals;jsessionid="+SessionUtils.extractSession(getActivity()))
                    .addParams("accountId", SessionUtils.extractData(getActivity(),"accountId"))
                    .addParams("withdrawals", totalNum.getText().toString())
                    .build()
                    .execute(getActivity(), new OkHttpCallBack.PostTaskCallBack(getActivity(), "提交中") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            if(response.getRet() == 0){
                                ToastUtil.toast2_bottom(getActivity(),response.getMsg());
                                // Reloads so the displayed totals reflect the withdrawal.
                                getData();
                            }else {
                                ToastUtil.toast2_bottom(getActivity(),response.getMsg());
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
        }

    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Account data is fetched only when loadingContent returns true.
        if (loadingContent()) {
           getData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 991 and 1011 trigger the same reload. Any other result code, including a
        // screen closed with no result set, leaves the shown data unchanged.
        if (resultCode == 991) {
            getData();
        }
        if (resultCode == 1011) {
            getData();
        }
    }

    /**
     * Receives the event that Recharge posts when a top-up succeeds. The boolean payload is
     * ignored and the data simply reloads.
     */
    @Subscriber(tag = "myMoneyReflash")
    private void myMoneyReflash(boolean isclose) {
        getData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
