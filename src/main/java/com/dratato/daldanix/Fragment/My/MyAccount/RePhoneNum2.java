/*
 * Lets the user replace the account phone number in two taps. The get-code view checks the new
 * number's length and requests an SMS code, storing the returned BizId in codeId. The submit view
 * checks the number and a non-empty code, then posts the old number (the host activity's
 * "phoneNumOld" extra), the new number, the code, codeId and the stored accountId. Both requests
 * add the session id to the URL as a jsessionid path parameter. A successful change finishes the
 * host activity.
 */
package com.dratato.daldanix.Fragment.My.MyAccount;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

public class RePhoneNum2 extends LoadingFragment {
    public RePhoneNum2() {
        super(true);
    }

    View root;

    private EditText editRepasswordPhone;
    private TextView tvRepasswordGetcode;
    private EditText editRepasswordCode;
    private TextView mTvRepasswordSumit;
    /**
     * Holds the BizId from the most recent successful send-code response; it stays null until one
     * succeeds, and vetcCode sends whatever value it holds.
     */
    private String codeId;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_rephonenum2, container, false);
        editRepasswordPhone = (EditText) root.findViewById(R.id.edit_repassword_phone);
        tvRepasswordGetcode = (TextView) root.findViewById(R.id.tv_repassword_getcode);
        editRepasswordCode = (EditText) root.findViewById(R.id.edit_repassword_code);
        tvRepasswordGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 11-character entry such as "13800000000"
                // passes, while a 10-character entry only shows the toast.
                if (editRepasswordPhone.getText().toString().length() == 11) {
                    getCode(editRepasswordPhone.getText().toString());
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
                }
            }
        });
        mTvRepasswordSumit = (TextView) root.findViewById(R.id.tv_repassword_sumit);
        mTvRepasswordSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request run 230 ms after the tap; the fields are read when
                // the runnable runs, so text edited during that window is what gets sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The number is checked before the code, so a wrong-length number reports
                        // the phone message even when the code is also empty.
                        if (editRepasswordPhone.getText().toString().length() == 11) {
                            if (editRepasswordCode.getText().toString().length() > 0) {
                                vetcCode(editRepasswordPhone.getText().toString(), editRepasswordCode.getText().toString());
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), "验证码不能为空");
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
                        }
                    }
                }, 230);
            }
        });
        return root;
    }


    private void getCode(String phoneNum) {
        // The session id is read again on every call and appended after a semicolon as
        // jsessionid=..., so the request carries the current session.
        OkHttpUtils.get()
                .url("http://app.service.example/Api/index/secret/API_SECRET/Platform/ios/action/sendVerify"
                        + ";" + "jsessionid" + "=" + SessionUtils.extractSession(getActivity()))
                .addParams("phoneNum", phoneNum)
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "发送中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A ret of 0 counts as success, and the BizId under "data" is kept for the
                        // later edit request; any other ret shows the server's message.
                        if (response.getRet() == 0) {
                            ToastUtil.toast2_bottom(getActivity(), "已发送验证码到手机");
                            codeId = response.getJsonData().optJSONObject("data").optString("BizId");
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * The old number comes from the host activity's intent rather than from this fragment's
     * fields, and accountId comes from the stored session data.
     */
    private void vetcCode(String mobilePhone, String code) {
        OkHttpUtils.post()
                .url("http://app.service.example/Api/index/secret/API_SECRET/Platform/ios/action/editPhoneNew"
                        + ";" + "jsessionid" + "=" + SessionUtils.extractSession(getActivity()))
                .addParams("mobilePhone", getActivity().getIntent().getStringExtra("phoneNumOld"))
                .addParams("mobilePhoneNew", mobilePhone)
                .addParams("code", code)
                .addParams("codeId", codeId)
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.PostTaskCallBack(getActivity(), "请稍后") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // On success the host activity closes; on failure the inputs stay as
                        // entered and only the server message is shown.
                        if (response.getRet() == 0) {
                            getActivity().finish();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }
}
