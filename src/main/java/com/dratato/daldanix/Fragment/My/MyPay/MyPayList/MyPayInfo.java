/*
 * Loads one record's details from the server and shows its amount, title, order number, remaining
 * amount and time. When the base class asks for data, onCreateViewRequestData shows the loading
 * state and calls getData. getData sends the record id, taken from the hosting activity's intent,
 * along with the session id. A response with ret 0 passes its data object to initData, which
 * writes into the views that inti looked up, so inti must have run before any response arrives.
 */
package com.dratato.daldanix.Fragment.My.MyPay.MyPayList;

import Tools.DateUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratato.daldanix.R;

import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

public class MyPayInfo extends LoadingFragment {
    View root;

    public MyPayInfo() {
        super(true);
    }

    private RelativeLayout myData;
    private TextView money;
    private TextView type;
    private TextView time;
    private TextView orderNum;
    private TextView totalAmount;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pay_info, container, false);
        inti();
        return root;
    }

    private void inti() {
        myData = (RelativeLayout) root.findViewById(R.id.my_data);
        money = (TextView) root.findViewById(R.id.money);
        type = (TextView) root.findViewById(R.id.type);
        time = (TextView) root.findViewById(R.id.time);
        orderNum = (TextView) root.findViewById(R.id.order_num);
        totalAmount = (TextView) root.findViewById(R.id.total_amount);
    }

    /**
     * optString returns an empty string for a missing key, so absent fields show blank. time is a
     * nested object whose own time field is the long passed to DateUtil; without that object the
     * time view is cleared.
     */
    private void initData(JSONObject jsonObject) {
        money.setText(jsonObject.optString("money"));
        type.setText(jsonObject.optString("title"));
        orderNum.setText(jsonObject.optString("order"));
        totalAmount.setText(jsonObject.optString("surplus"));
        if (jsonObject.optJSONObject("time") != null) {
            time.setText(DateUtil.getDateTimeStr(jsonObject.optJSONObject("time").optLong("time")));
        } else {
            time.setText("");
        }

    }


    /**
     * The session id is appended to the URL path as a jsessionid parameter. The id parameter is
     * read from the hosting activity's intent extra "id".
     */
    private void getData() {
        OkHttpUtils
                .get()
                .url("http://app.driver-api.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/detailed;jsessionid=" + SessionUtils.extractSession(getActivity()))
                .addParams("id", getActivity().getIntent().getStringExtra("id"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "加载中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Any ret other than 0 leaves the views as they were.
                        if (response.getRet() == 0) {
                            initData(response.getJsonData().optJSONObject("data"));
                        }
                    }

                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
        getData();
    }
}
