/*
 * Runs a driver registration form. It checks the agreement checkbox, phone, password and code
 * fields locally, then sends them as query parameters to a remote registration action. A separate
 * request asks the server to send a verification code to the entered phone. The city code sent
 * with the registration comes from matching the name returned by SelectCityActivity against
 * cityList, which initView loads from a raw JSON resource through readJson and jsonTool. On a
 * success status the user is offered a jump to LoginActivity with the entered credentials.
 */
package com.dratato.daldanix.Fragment.LoginAndRegister;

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

public class Register extends LoadingFragment {

    public static final int HANDLER_LOAD_IMAGE_CODE_SUCCESS = 1;
    public static final int HANDLER_LOGIN_SUCCESS = 2;
    public static final int HANDLER_LOGIN_FAIL = 3;
    private EditText mEditRegisterPhone,mEditRegisterCode,mEditRegisterPwd,mEditRegisterInvo;
    private TextView mTvRegisterGetcode,mTvRegisterSumit;
    /**
     * Set from the data.code field of a successful code-request response.
     */
    private String codeId;
    private CheckBox checkbox;
    private TextView tvUserAgreement;
    /**
     * Each entry maps "id", "keyid" and "name" from one record of the raw area file. It is null if
     * that file failed to parse.
     */
    private List<Map<String,String>> cityList;
    View root;
    /**
     * Sent as the cityid parameter. It stays null until a returned city name matches an entry in
     * cityList.
     */
    private String selectCityCode;
    private TextView tvCheckCity;
    private RippleView mTvLoadMore;

    public Register() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_register,container,false);
        initView();
        return root;
    }

    private void initView() {
        mEditRegisterPhone = (EditText) root.findViewById(R.id.edit_register_phone);
        mTvRegisterGetcode = (TextView) root.findViewById(R.id.tv_register_getcode);
        mEditRegisterCode = (EditText) root.findViewById(R.id.edit_register_code);
        mEditRegisterPwd = (EditText) root.findViewById(R.id.edit_register_pwd);
        mEditRegisterInvo = (EditText) root.findViewById(R.id.edit_register_invo);
        mTvLoadMore = (RippleView) root.findViewById(R.id.tv_load_more);
        mTvRegisterSumit = (TextView) root.findViewById(R.id.tv_register_sumit);
        checkbox = (CheckBox) root.findViewById(R.id.checkbox);
        tvUserAgreement = (TextView) root.findViewById(R.id.aaaaa);
        tvCheckCity = (TextView) root.findViewById(R.id.tv_check_city);
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DetailActivity on the headline-content fragment with url_id "50". Request
                // code 1 has no branch in onActivityResult, so any result is ignored.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HEADLINESCONTENT);
                intent.putExtra("title", "用户使用条款");
                intent.putExtra("url_id", "50");
                startActivityForResult(intent, 1);
            }
        });
        mTvRegisterGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the untrimmed phone text, and getCode runs its own 11-character check.
                getCode(mEditRegisterPhone.getText().toString());
            }
        });
        tvCheckCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("str1", "aaaaaa");
                intent.putExtras(bundle);
                // Request code 0 is the branch that onActivityResult handles to read the chosen
                // city.
                startActivityForResult(intent,0);
            }
        });
        mTvRegisterSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure with a single toast:
                // agreement checkbox, phone of exactly 11 characters, password of at least 6,
                // non-empty code. For example, with the box ticked, a 10-digit phone shows only
                // the phone-length message, whatever the password is.
                if (checkbox.isChecked()){
                    // Lengths are measured on the raw text, so surrounding spaces count here even
                    // though the values sent to register are trimmed.
                    if (mEditRegisterPhone.getText().toString().length()==11){
                        if (mEditRegisterPwd.getText().toString().length()>=6){
                            if (mEditRegisterCode.getText().length()>0) {
                                // An empty invitation field is sent as an empty string. Otherwise
                                // its text is passed without trimming, unlike the other three
                                // fields.
                                if (mEditRegisterInvo.getText().toString().length() == 0) {
                                    register(mEditRegisterPhone.getText().toString().trim(),mEditRegisterPwd.getText().toString().trim(),mEditRegisterCode.getText().toString().trim(),"");
                                }
                                else {
                                    register(mEditRegisterPhone.getText().toString().trim(),mEditRegisterPwd.getText().toString().trim(),mEditRegisterCode.getText().toString().trim(),mEditRegisterInvo.getText().toString());
                                }
                            }
                            else {
                                ToastUtil.toast2_bottom(getActivity(),"验证码不能为空");
                            }
                        }
                        else {
                            ToastUtil.toast2_bottom(getActivity(),"密码必须大于等于6位");
                        }
                    }
                    else {
                        ToastUtil.toast2_bottom(getActivity(),"手机号码必须为11位");
                    }
                }
                else {
                    ToastUtil.toast2_bottom(getActivity(),"必须同意用户使用条款才能注册");
                }
            }
        });
        // Built last, after all listeners are set. onActivityResult iterates this list when a city
        // comes back.
        cityList = jsonTool(readJson());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // The city picker may return no data. In that case the previous label and code are
                // kept.
                if (data == null || data.getExtras() == null) {
                    break;
                }
                String selectCity = data.getExtras().getString("selectCity");
                tvCheckCity.setText(selectCity);
                // Compares by exact name, so if several entries share a name the last match wins.
                // If none matches, selectCityCode keeps its earlier value.
                for (Map<String,String> mm:cityList){
                    String name = mm.get("name");
                    if (selectCity.equals(name)){
                        selectCityCode = mm.get("id");
                    }
                }
                break;
        }
    }

    /**
     * Sends all five parameters in one GET request, showing a progress message through
     * GetTaskCallBack and using the network-only cache mode.
     */
    private void register(final String phoneNum, final String password, String code, String invoCode){
        String url = "http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/driver_reg";
        OkHttpUtils.get()
                .url(url)
                .addParams("tel", phoneNum)
                .addParams("pwd",password)
                .addParams("code",code)
                .addParams("invitation",invoCode)
                .addParams("cityid",selectCityCode)
                .build()
                .execute(getActivity(),new OkHttpCallBack.GetTaskCallBack(getActivity(), "提交中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A null status gives no feedback here, whereas getCode shows a network
                        // error toast in that case.
                        if (response.getStatus() != null) {
                            // Status "1" opens the confirmation dialog. Any other status shows the
                            // server's info text as a toast.
                            if (response.getStatus().equals("1")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("注册成功，是否登录！");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), LoginActivity.class);
                                        // Pre-fills LoginActivity with the registered phone and
                                        // password when both are non-empty, otherwise with fixed
                                        // hint texts. The host activity is then finished, which
                                        // removes this form from the back stack.
                                        if (phoneNum!=null&&password!=null&&!phoneNum.equals("") &&!password.equals("")){
                                            intent.putExtra("tel", phoneNum);
                                            intent.putExtra("pwd", password);
                                        }else{
                                            intent.putExtra("tel", "手机号码");
                                            intent.putExtra("pwd", "请输入密码");
                                        }
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // Cancelling only closes the dialog and leaves the form as
                                        // filled in.
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                            else {
                                ToastUtil.toast2_bottom(getActivity(),response.getInfo());
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    private void getCode(String phoneNum){
        // Rejects any phone whose length is not exactly 11 before a request is made.
        if (phoneNum.length() != 11) {
            ToastUtil.toast2_bottom(getActivity(), "手机号码必须为11位");
        }
        else {
            String url = "http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/reggetcode";
            OkHttpUtils.get()
                    .url(url)
                    .addParams("tel", phoneNum)
                    .build()
                    .execute(getActivity(),new OkHttpCallBack.GetTaskCallBack(getActivity(), "发送中") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            if (response.getStatus() != null) {
                                if (response.getStatus().equals("1")){
                                    ToastUtil.toast2_bottom(getActivity(),response.getInfo());
                                    // Reads the nested data object of the raw response JSON and
                                    // keeps its code value.
                                    codeId = response.getJsonData().optJSONObject("data").optString("code");
                                }
                                else {
                                    ToastUtil.toast2_bottom(getActivity(),response.getInfo());
                                }
                            }
                            else {
                                ToastUtil.toast2_bottom(getActivity(),"网络错误");
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
        }
    }

    /**
     * Reads the raw area resource line by line and joins the lines with no separator. This does
     * not change the JSON, since line breaks there are only whitespace. On an IOException the text
     * read so far is returned, possibly empty.
     */
    private String readJson() {
        String s;
        StringBuilder stringBuider=new StringBuilder();
        try {
            BufferedReader read=new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.ddes_gd_areas)));
            while ((s=read.readLine())!=null){
                stringBuider.append(s);
            }
            read.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuider.toString();
    }

    /**
     * Expects a top-level object holding a RECORDS array in which every record has string fields
     * id, keyid and name.
     */
    private List<Map<String, String>> jsonTool(String dataString){
        List<Map<String, String>> data=new ArrayList<Map<String, String>>();
        try {
            JSONObject object = new JSONObject(dataString);
            JSONArray array = object.getJSONArray("RECORDS");
            int len = array.length();
            for (int i=0;i<len;i++){
                JSONObject obj = array.getJSONObject(i);
                Map<String, String> map=new HashMap<String, String>();
                map.put("id",obj.getString("id"));
                map.put("keyid",obj.getString("keyid"));
                map.put("name",obj.getString("name"));
                data.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, including one missing field in a single record, discards the
            // records already parsed and yields null rather than a partial list.
            data=null;
        }
        return data;
    }
}
