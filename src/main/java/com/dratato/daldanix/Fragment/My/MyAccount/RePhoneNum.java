/*
 * Checks the user's phone number before a change. One button sends the session token and the
 * entered number to ask for a verification code. The next button sends token, number and entered
 * code to the phone-update action. On status "1" it logs the user out locally by storing
 * login_status "0" and clearing the token, then opens LoginActivity and finishes the host
 * activity. Unlike the password page, the inputs here are not trimmed before they are checked.
 */
package com.dratato.daldanix.Fragment.My.MyAccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/**
 * 验证当前手机号页面
 */
public class RePhoneNum extends LoadingFragment {
    View root;
    private EditText editRepasswordPhone;
    private TextView tvRepasswordGetcode;
    private EditText editRepasswordCode;
    private TextView mTvRepasswordSumit;
    private String codeId="";

    public RePhoneNum() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_rephonenum, container, false);

        editRepasswordPhone = (EditText) root.findViewById(R.id.edit_repassword_phone);
        tvRepasswordGetcode = (TextView) root.findViewById(R.id.tv_repassword_getcode);
        editRepasswordCode = (EditText) root.findViewById(R.id.edit_repassword_code);

        //获取验证码
        tvRepasswordGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw, untrimmed text is checked, so a leading or trailing space counts toward
                // the 11 characters.
                if (editRepasswordPhone.getText().toString().length() == 11) {
                    getCode(editRepasswordPhone.getText().toString());
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
                }
            }
        });


        mTvRepasswordSumit = (TextView) root.findViewById(R.id.tv_repassword_sumit);
        //下一步
        mTvRepasswordSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted 230 ms later on a main-thread Handler. Both fields are read when the
                // runnable runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editRepasswordPhone.getText().toString().length() == 11) {
                            // The code needs at least two characters: "5" gets the enter-code
                            // prompt, while "56" is sent.
                            if (editRepasswordCode.getText().toString().length() > 1) {
                                postCetc(editRepasswordPhone.getText().toString(), editRepasswordCode.getText().toString());
                            }else {
                                ToastUtil.toast2_bottom(getActivity(), "请输入验证码");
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

    /**
     * 发送修改手机号的请求
     * @param phoneNum 新手机号
     * @param code 验证码
     */
    private void postCetc(String phoneNum,String code) {
        // Both requests on this page send the session token with the other fields as query
        // parameters. The callback is given an empty loading text.
        OkHttpUtils
                .get()
                .url("http://app.ddriver.example/Api/index/secret/SECRET_PLACEHOLDER/Platform/ios/action/updatetel")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .addParams("tel", phoneNum)
                .addParams("code", code)
                .build()
                .execute(getActivity(),new OkHttpCallBack.GetTaskCallBack(getActivity(),"") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus()!=null){
                            if (response.getStatus().equals("1")) { //请求成功
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                // The local session is cleared before LoginActivity starts, so the
                                // old token is gone by the time the next screen runs.
                                SessionUtils.storeData(getActivity(), "login_status", "0");
                                SessionUtils.clearData(getActivity(), "token");
                                Intent mIntent = new Intent(getActivity(), LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the
                                // task to the front and closes the activities above it. If there
                                // is none, a new one starts.
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                                // The host activity is finished too, so this page does not stay
                                // behind the login screen.
                                getActivity().finish();
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            }
                        }else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * 获取验证码
     * @param phoneNum  电话号码
     */
    private void getCode(String phoneNum){
        OkHttpUtils
                .get()
                .url("http://app.ddriver.example/Api/index/secret/SECRET_PLACEHOLDER/Platform/ios/action/updatetelcode")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .addParams("tel", phoneNum)
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(),"") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // The server's info text is shown whatever the status. Unlike the password
                        // page, no code from the response is kept.
                        ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }
}
