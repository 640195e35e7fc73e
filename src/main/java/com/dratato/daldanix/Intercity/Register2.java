/*
 * Driver sign-up screen: a fragment that collects a phone number, SMS code, password, optional
 * invitation code and a city, checks them locally, then sends them in a GET request and, on
 * success, offers to go to login. When the view is created, initView looks up the widgets, wires
 * the click handlers and loads a city list from a bundled raw JSON resource. Picking a city goes
 * through a separate activity. Its result is matched by name against that list to set
 * selectCityCode, which register later sends as cityid. The get-code button asks the server to
 * send an SMS and keeps the returned code in codeId.
 */
package com.dratato.daldanix.Intercity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Activity.SelectCityActivity;
import com.dratato.daldanix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.rippleeffect.RippleView;

public class Register2 extends LoadingFragment {



    /**
     * Server id of the chosen city. It stays null until onActivityResult finds a list entry whose
     * name equals the picked city, and it is sent as cityid when registering.
     */
    private String selectCityCode;
    /**
     * Entries parsed from the raw area resource, each a map with id, keyid and name keys; null if
     * the JSON fails to parse.
     */
    private List<Map<String, String>> cityList;

    /**
     * 发送验证码接口返回的验证码
     */
    private String codeId;


    public Register2() {
        // Required empty public constructor
        super(true);
    }


    /**
     * Inflated layout that initView looks every widget up through, so it must be assigned before
     * initView runs.
     */
    View root;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_register, container, false);
        initView();
        return root;
    }

    private EditText mEditRegisterPhone;
    private TextView mTvRegisterGetcode;
    private EditText mEditRegisterCode;
    private EditText mEditRegisterPwd;
    private EditText mEditRegisterInvo;
    private RippleView mTvLoadMore;
    private TextView mTvRegisterSumit;
    private CheckBox checkbox;
    private TextView tvUserAgreement;
    private TextView tvCheckCity;


    /**
     * Binds the widgets, attaches the four click listeners and parses the city list; it is called
     * once per view creation, right after root is inflated.
     */
    private void initView() {
        mEditRegisterPhone = (EditText) root.findViewById(R.id.edit_register_phone);//手机号码
        mTvRegisterGetcode = (TextView) root.findViewById(R.id.tv_register_getcode);//获取手机验证码
        mEditRegisterCode = (EditText) root.findViewById(R.id.edit_register_code);//输入验证码
        mEditRegisterPwd = (EditText) root.findViewById(R.id.edit_register_pwd);//密码
        mEditRegisterInvo = (EditText) root.findViewById(R.id.edit_register_invo);//邀请码




        mTvLoadMore = (RippleView) root.findViewById(R.id.tv_load_more);
        mTvRegisterSumit = (TextView) root.findViewById(R.id.tv_register_sumit);
        checkbox = (CheckBox) root.findViewById(R.id.checkbox);//复选框
        tvUserAgreement = (TextView) root.findViewById(R.id.aaaaa);


        tvCheckCity = (TextView) root.findViewById(R.id.tv_check_city);//选择城市


        /**
         * 跳转到“用户使用条款”界面
         */
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HEADLINESCONTENT);
                intent.putExtra("title", "用户使用条款");

                intent.putExtra("url_id", "50");

                // Request code 1 has no case in onActivityResult, so whatever the agreement screen
                // returns is ignored.
                startActivityForResult(intent, 1);
            }
        });

        //点击获取验证码
        mTvRegisterGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed untrimmed, so surrounding spaces count toward the
                // 11-character check in getCode.
                getCode(mEditRegisterPhone.getText().toString());
            }
        });


        tvCheckCity.setOnClickListener(new View.OnClickListener() {//点击城市选择
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("str1", "aaaaaa");
                intent.putExtras(bundle);
                // Request code 0 is the one onActivityResult handles to read back the chosen city.
                startActivityForResult(intent, 0);


            }
        });

        //点击提交注册
        mTvRegisterSumit.setOnClickListener(new View.OnClickListener() {
            // Checks run in order and stop at the first failure, each with its own toast:
            // agreement box, then phone length, password length, then code. Example: with the box
            // ticked and a 10-character phone, only the phone-length toast appears and the
            // password is never looked at.
            @Override
            public void onClick(View v) {
                /**
                 * 必须同意用户使用条款
                 * 手机号码必须为11位
                 * 密码大于等于6位
                 * 验证码不为空
                 * 邀请码 ，非必填
                 */

                if (checkbox.isChecked()) {
                    // Length is measured on the untrimmed text, so a 10-digit number plus a
                    // trailing space passes as 11 characters but is sent trimmed to 10.
                    if (mEditRegisterPhone.getText().toString().length() == 11) {            //先判断够不够11位

                        // Like the phone, the password is measured before trimming, so six spaces
                        // pass this check yet are sent as an empty string.
                        if (mEditRegisterPwd.getText().toString().length() >= 6) {     //密码大于等于6位

                                    if (mEditRegisterCode.getText().length() > 0) {   //验证码不为空
                                        // An empty invitation field is sent as an empty string; a
                                        // filled one is sent exactly as typed, without trimming.
                                        if (mEditRegisterInvo.getText().toString().length() == 0) {
                                            register(mEditRegisterPhone.getText().toString().trim(), mEditRegisterPwd.getText().toString().trim(), mEditRegisterCode.getText().toString().trim(), "");
                                        } else {
                                            register(mEditRegisterPhone.getText().toString().trim(), mEditRegisterPwd.getText().toString().trim(), mEditRegisterCode.getText().toString().trim(), mEditRegisterInvo.getText().toString());
                                        }


                                    } else {
                                        ToastUtil.toast2_bottom(getActivity(), "验证码不能为空");
                                    }

                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "密码必须大于等于6位");
                        }

                    } else {
                        ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "必须同意用户使用条款才能注册");
                }

            }
        });


        // Parsed during view setup, before any city can be picked, so onActivityResult can look
        // names up in it.
        cityList = jsonTool(readJson());

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 (the city picker) is handled. The result code is not checked, so any
        // extras that come back are used.
        switch (requestCode) {
            case 0:
                // If the picker returns no intent or no extras, the label and selectCityCode keep
                // their previous values.
                if (data == null || data.getExtras() == null) {
                    break;
                }
                String selectCity = data.getExtras().getString("selectCity");
                // The picked name is shown even if it matches no record, in which case
                // selectCityCode is not updated.
                tvCheckCity.setText(selectCity);
                // The scan does not stop at a match, so if two records share a name, the later
                // record's id wins.
                for (Map<String, String> mm : cityList) {
                    String name = mm.get("name");
                    if (selectCity.equals(name)) {
                        selectCityCode = mm.get("id");
                    }

                }
                break;

        }


    }


    /**
     * 提交注册
     */
    private void register(final String phoneNum, final String password, String code, String invoCode) {
        // Every field is sent as a query parameter of a GET request. The callback shows a progress
        // label while waiting, and the request uses network-only cache mode.
        OkHttpUtils.get().url("http://app.example/Api/index/secret/SECRET_PLACEHOLDER/Platform/ios/action/driver_reg")
                .addParams("tel", phoneNum)
                .addParams("pwd", password)
                .addParams("code", code)
                .addParams("invitation", invoCode)
                .addParams("cityid", selectCityCode)
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "提交中") {

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A null status gives no feedback at all. Status "1" means success, and
                        // any other status shows the server's info text.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("注册成功，是否登录！");
                                builder.setTitle("提示");
                                // Confirm leads to login; cancel only closes the dialog and leaves
                                // the filled form on screen.
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //跳转至登录界面
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), LoginActivity.class);
                                        // Prefills the login screen with the credentials just
                                        // registered; the fallback strings are sent only when
                                        // either value is null or empty.
                                        if (phoneNum != null && password != null && !phoneNum.equals("") && !password.equals("")) {
                                            intent.putExtra("tel", phoneNum);
                                            intent.putExtra("pwd", password);
                                        } else {
                                            intent.putExtra("tel", "手机号码");
                                            intent.putExtra("pwd", "请输入密码");
                                        }
                                        startActivity(intent);
                                        // Finishing the hosting activity removes the sign-up
                                        // screen from the back stack once login opens.
                                        getActivity().finish();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                //参数都设置完成了，创建并显示出来
                                builder.create().show();
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    public static final int HANDLER_LOAD_IMAGE_CODE_SUCCESS = 0x01;
    public static final int HANDLER_LOGIN_SUCCESS = 0x02;
    public static final int HANDLER_LOGIN_FAIL = 0x03;


    /**
     * 获取验证码
     */
    private void getCode(String phoneNum) {
        // Applies the same 11-character rule as submit, on the untrimmed text; an invalid number
        // sends no request.
        if (phoneNum.length() != 11) {
            ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
            return;
        } else {
            String url = "http://app.example/Api/index/secret/SECRET_PLACEHOLDER/Platform/ios/action/reggetcode";//注册获取验证码
            OkHttpUtils.get().url(url).addParams("tel", phoneNum).build()
                    .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "发送中") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            if (response.getStatus() != null) {
                                if (response.getStatus().equals("1")) {
                                    ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                    // On success, the code inside the response's data object
                                    // replaces any earlier value of codeId.
                                    codeId = response.getJsonData().optJSONObject("data").optString("code");//获取验证码后返回内容为"code"
                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                }
                            } else {
                                // Here a null status is reported as a network error, whereas
                                // register shows nothing in that case.
                                ToastUtil.toast2_bottom(getActivity(), "网络错误");
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);

        }
    }


    //读取json文本方法
    private String readJson() {
        StringBuilder stringBuider = new StringBuilder();
        BufferedReader read = null;
        try {
            // The whole resource is read line by line into one string. On IOException the text
            // read so far is returned, which may be empty.
            read = new BufferedReader(
                    new InputStreamReader(getResources().openRawResource(R.raw.ddes_gd_areas)));
            String s = "";
            while ((s = read.readLine()) != null) {
                stringBuider.append(s);
            }
            read.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return stringBuider.toString();
    }


    //解析json文本


    private List<Map<String, String>> jsonTool(String dataString) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        try {
            // Expects a top-level object with a RECORDS array whose items each carry id, keyid and
            // name, all read as strings.
            JSONObject parentObj = new JSONObject(dataString);
            JSONArray array = parentObj.getJSONArray("RECORDS");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", o.getString("id"));
                map.put("keyid", o.getString("keyid"));
                map.put("name", o.getString("name"));
                data.add(map);

            }

        } catch (JSONException e) {
            // Any missing key or malformed text discards the whole list and returns null rather
            // than a partial list.
            e.printStackTrace();
            data = null;
            return data;
        }

        return data;
    }
}
