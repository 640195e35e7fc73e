/*
 * Collects a bank card's holder name, ID number and card number (entered twice), checks them
 * locally, then sends them in a GET request and closes the host activity once the server accepts
 * them. The submit action is a top-bar button on the host activity. It calls postData, which reads
 * the fields that init binds after the layout is inflated.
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

public class MyBank extends LoadingFragment {
    View root;
    public MyBank() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("提交", (v) -> {
            postData();
        });
        root = inflater.inflate(R.layout.fragment_banknum, container, false);
        init();
        return root;
    }

    private EditText edPersonId;
    private EditText edBankOwn;
    private EditText editBank;
    private EditText editBankNum;
    private EditText editBankNum2;
    private EditText editPhone;
    private void init(){
        editBank = (EditText) root.findViewById(R.id.edit_bank);
        editBankNum = (EditText) root.findViewById(R.id.edit_bank_num);
        editBankNum2 = (EditText) root.findViewById(R.id.edit_bank_num2);
        edBankOwn = (EditText) root.findViewById(R.id.edit_bank_own);
        editPhone = (EditText) root.findViewById(R.id.edit_phone);
        edPersonId = (EditText) root.findViewById(R.id.person_id);
        // The bank field is read-only, and postData never reads it: the bank parameter sent is a
        // fixed string.
        editBank.setEnabled(false);

    }


    private void postData(){
        // Only a minimum length is enforced. A 16-character entry in either field stops here,
        // while 19 characters passes. This check runs before the empty-field and match checks, so
        // a short card number is the first error shown.
        if(editBankNum.getText().toString().length()<17||editBankNum2.getText().toString().length()<17){
            ToastUtil.toast2_bottom(getActivity(),"银行号码位必须17位");
        }else {
            if (edBankOwn.getText().toString().equals("")) {
                ToastUtil.toast2_bottom(getActivity(), "开户人必须填写");
            } else if (edPersonId.getText().toString().equals("")) {
                ToastUtil.toast2_bottom(getActivity(), "请填写身份证号码");
            } else if (!editBankNum.getText().toString().equals(editBankNum2.getText().toString())) {
                ToastUtil.toast2_bottom(getActivity(), "两次银行号码必须相同");
            } else {
                OkHttpUtils
                        .get()
                        .url("http://app.backend.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/driverbank")
                        .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                        .addParams("bank", "中国工商银行") // 银行
                        .addParams("bankcard", editBankNum.getText().toString().trim()) // 银行卡号
                        .addParams("card", edPersonId.getText().toString().trim()) // 身份证号码
                        .addParams("bankname", edBankOwn.getText().toString().trim())  //"持卡人姓名"
                        .build()
                        .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "验证中") {
                            @Override
                            public void onResponse(JsonBaseBean response) {
                                // A status of "1" counts as success. The server's info text is
                                // shown in both cases, and only success closes the activity.
                                if (response.getStatus().equals("1")) {
                                    ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                    getActivity().finish();
                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                }
                            }
                        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
            }
        }
    }



}
