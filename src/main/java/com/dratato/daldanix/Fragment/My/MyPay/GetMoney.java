/*
 * Withdrawal form. The top bar's 提交 button calls postData, which sends the session token and the
 * typed amount to the server's balance-withdraw action. On status "1" it toasts the server
 * message, sets result code 1011 and finishes. Otherwise it only toasts and stays open for another
 * try.
 */
package com.dratato.daldanix.Fragment.My.MyPay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/** 余额提现:把金额提到已填写的银行账户,成功后以1011返回,钱包页据此刷新 */
public class GetMoney extends LoadingFragment {
    View root;
    private EditText editMoney;

    public GetMoney() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("提交", (v) -> {
            postData();
        });
        root = inflater.inflate(R.layout.fragment_get_money, container, false);
        editMoney = (EditText) root.findViewById(R.id.edit_money);
        return root;
    }

    private void postData() {
        OkHttpUtils
                .get()
                .url("http://app.driver-api.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/balancewithdraw")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .addParams("money", editMoney.getText().toString().trim())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "提交中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A null status is treated as a failed request rather than as a server
                        // answer.
                        if (response.getStatus() == null) {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        } else if (response.getStatus().equals("1")) {
                            ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            getActivity().setResult(1011);
                            getActivity().finish();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }
}
