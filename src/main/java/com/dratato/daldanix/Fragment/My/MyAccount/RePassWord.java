/*
 * Lets a user reset a password by phone. One button asks the server to send a verification code to
 * an 11-character number. A submit button checks the form after a 230 ms delay and then calls
 * rePassWord, which sends phone, code and both password entries as GET query parameters. A status
 * of "1" shows the server's message and finishes the host activity, and any other status shows
 * only the message. getCode stores the code from the server's response in codeId when the send
 * succeeds.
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
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/**
 * 重置密码页面
 */
public class RePassWord extends LoadingFragment {
    View root;
    private EditText editRepasswordPhone;
    private TextView tvRepasswordGetcode;
    private EditText editRepasswordCode;
    private EditText editRepasswordNewapasswod;
    private EditText editRepasswordNewapasswod2;
    private TextView tvRepasswordSumit;
    //获取验证码接口返回的验证码
    private String codeId;

    public RePassWord() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_repassword, container, false);

        editRepasswordPhone = (EditText) root.findViewById(R.id.edit_repassword_phone);
        tvRepasswordGetcode = (TextView) root.findViewById(R.id.tv_repassword_getcode);
        editRepasswordCode = (EditText) root.findViewById(R.id.edit_repassword_code);
        editRepasswordNewapasswod = (EditText) root.findViewById(R.id.edit_repassword_newapasswod);
        editRepasswordNewapasswod2 = (EditText) root.findViewById(R.id.edit_repassword_newapasswod2);
        tvRepasswordSumit = (TextView) root.findViewById(R.id.tv_repassword_sumit);

        //获取验证码
        tvRepasswordGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so surrounding spaces do not count. Only
                // the length is tested, so any 11 characters pass: " 12345678901 " trims to 11
                // characters and is sent.
                String phone = editRepasswordPhone.getText().toString().trim();
                if (phone.length() == 11) {
                    getCode(phone);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
                }
            }
        });

        //提交信息
        tvRepasswordSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is posted 230 ms later on a Handler made on the main thread, where
                // click callbacks run. The fields are read when the runnable runs, not at the
                // moment of the tap.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        String phone = editRepasswordPhone.getText().toString().trim();
                        String code = editRepasswordCode.getText().toString().trim();
                        String pwd_one = editRepasswordNewapasswod.getText().toString().trim();
                        String pwd_two = editRepasswordNewapasswod2.getText().toString().trim();

                        // The checks run in order: phone, code, first password, second password.
                        // Only the first one that fails is reported. For example, an 11-character
                        // phone, code "1234" and passwords of 6 and 5 characters stop at the
                        // second password with the six-character message.
                        if (phone.length() == 11) {
                            if (code.length() > 0) {
                                if (pwd_one.length() >= 6) {
                                    if (pwd_two.length() >= 6) {
                                        rePassWord(phone, code, pwd_one, pwd_two);
                                    } else {
                                        ToastUtil.toast2_bottom(getActivity(), "密码必须大于等于6位");
                                    }
                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), "密码必须大于等于6位");
                                }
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

    /**
     * 重置密码
     *
     * @param phone 电话
     * @param code  验证码
     * @param pwd_1 密码
     * @param pwd_2 确认密码
     */
    private void rePassWord(String phone, String code, String pwd_1, String pwd_2) {
        // Every field, passwords included, goes into the query string of a GET. The request
        // carries the host activity as its tag and is run with CacheMode.ONLY_NETWORK.
        OkHttpUtils
                .get()
                .url("http://app.ddriver.example/Api/index/secret/SECRET_PLACEHOLDER/Platform/ios/action/driversavepwd")
                .addParams("tel", phone)
                .addParams("code", code)
                .addParams("pwdone", pwd_1)
                .addParams("pwdtwo", pwd_2)
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "修改中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A null status shows the fixed network-error text. Any non-null status
                        // other than "1" shows the server's info text.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) { //请求成功
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                // After the server accepts the change, the whole host activity is
                                // closed, not only this fragment.
                                getActivity().finish();
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    /**
     * 获取验证码
     *
     * @param phoneNum 电话号码
     */
    private void getCode(String phoneNum) {
        OkHttpUtils
                .get()
                .url("http://app.ddriver.example/Api/index/secret/SECRET_PLACEHOLDER/Platform/ios/action/driversavepwdcode")
                .addParams("tel", phoneNum)
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "发送中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // The constant comes first in equals, so a null status goes to the else
                        // branch and shows the info text instead of throwing.
                        if ("1".equals(response.getStatus())) {//请求成功
                            ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            // Reads the code field of the nested data object in the response JSON.
                            // optString returns an empty string when code is absent.
                            codeId = response.getJsonData().optJSONObject("data").optString("code");
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

}
