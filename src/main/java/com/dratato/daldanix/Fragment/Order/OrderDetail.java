/*
 * Shows the details of one order. On view creation, and again on an empty-page retry, getData
 * fetches the order named by the host activity's "id" intent extra, keeps the returned "data"
 * object in object, and fills the bound text views from it. The two location icons pass that
 * object to gotoMap. gotoMap builds a driving route from its coordinates, labelled with the
 * address text the response wrote, and opens it in the first of two map packages that is
 * installed. The call button opens the dialer with a number taken from string resources.
 */
package com.dratato.daldanix.Fragment.Order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratato.daldanix.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/**
 * 订单详细页
 */
public class OrderDetail extends LoadingFragment {
    View root;
    private TextView originLbs, originAddress, originName, originPhone,
            vehicleType, remarks, distance, money, destinationLbs,
            destinationAddress, destinationName, destinationPhone,
            orderNum, time,tvOrderDetailState,payType,money2,collectTime;
    private View lbsiv,lbsiv2;
    private TextView tv1,tv2,tv3;
    private View callphone;
    /**
     * Last "data" object from a successful response; the map click handlers read its coordinates,
     * so it is assigned before the views are filled.
     */
    private JSONObject object;
    /**
     * Row for the surcharge, made visible only when AddPrice parses to a number above zero.
     */
    private LinearLayout money2View;

    public OrderDetail() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_order_detail, container, false);

        originLbs = (TextView) root.findViewById(R.id.originLbs);
        originAddress = (TextView) root.findViewById(R.id.originAddress);
        originName = (TextView) root.findViewById(R.id.originName);
        originPhone = (TextView) root.findViewById(R.id.originPhone);
        vehicleType = (TextView) root.findViewById(R.id.vehicleType);
        remarks = (TextView) root.findViewById(R.id.remarks);
        distance = (TextView) root.findViewById(R.id.distance);
        money = (TextView) root.findViewById(R.id.money);
        destinationLbs = (TextView) root.findViewById(R.id.destinationLbs);
        destinationAddress = (TextView) root.findViewById(R.id.destinationAddress);
        destinationName = (TextView) root.findViewById(R.id.destinationName);
        destinationPhone = (TextView) root.findViewById(R.id.destinationPhone);
        orderNum = (TextView) root.findViewById(R.id.orderNum);
        tvOrderDetailState = (TextView) root.findViewById(R.id.tv_order_detail_state);
        time = (TextView) root.findViewById(R.id.time);
        payType = (TextView) root.findViewById(R.id.payType);
        lbsiv = root.findViewById(R.id.lbsiv);
        lbsiv2 = root.findViewById(R.id.lbsiv2);
        money2View = (LinearLayout) root.findViewById(R.id.money2View);
        money2 = (TextView) root.findViewById(R.id.money2);
        collectTime = (TextView) root.findViewById(R.id.collectTime);
        callphone = root.findViewById(R.id.callphone);


        callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String strPhone = getActivity().getResources().getString(R.string.phone);
                // The number comes from R.string.phone, so changing the support line means editing
                // resources, not code.
                Uri data = Uri.parse("tel:" + strPhone);
                intent.setData(data);
                startActivity(intent);
            }
        });

        lbsiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both icons open the same route; the coordinates come from the order JSON and the
                // place names from the address views.
                gotoMap(object);
            }
        });
        lbsiv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMap(object);
            }
        });
        return root;
    }

    /**
     * 根据多个地图APP判断执行那个地图APP
     * @param order
     */
    private void gotoMap(JSONObject order) {
        Intent intent = new Intent();
        // The packages are checked in a fixed order, so when both are installed the first one is
        // always used.
        if (isAvilible(getActivity(), "com.baidu.BaiduMap")) {//传入指定应用包名
            try {
                // Intent.getIntent parses an intent: URI, and the
                // #Intent;scheme=...;package=...;end fragment sets the scheme and target package.
                // Coordinates are written as latitude,longitude, so originLatitude 22.8 and
                // originLongitude 108.3 give "latlng:22.8,108.3". Uri.encode escapes the displayed
                // addresses so that spaces, "|" and "&" in them cannot split the query. The region
                // and src values are fixed literals.
                intent = Intent.getIntent("intent://map/direction?" +
                        "origin=latlng:" + order.optString("originLatitude") + "," + order.optString("originLongitude") + "|name:" + Uri.encode(originAddress.getText().toString()) +//起点
                        "&destination=latlng:" + order.optString("destinationLatitude") + "," + order.optString("destinationLongitude") + "|name:" + Uri.encode(destinationAddress.getText().toString()) +         //终点
                        "&mode=driving&" +          //导航路线方式
                        "region=" + "南宁" + "&" +
                        "src=" + "示例科技" + "|" + "示例货运" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

                getActivity().startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }
        } else if (isAvilible(getActivity(), "com.autonavi.minimap")) {//传入指定应用包名

            // Builds the second package's route URI from the same coordinates and encoded names;
            // the dev, m and t values are fixed literals.
            Intent mapIntent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://route?sourceApplication=" + "示例货运" + "&slat=" + order.optString("originLatitude") + "&slon=" + order.optString("originLongitude") + "&sname=" + Uri.encode(originAddress.getText().toString()) + "&dlat=" + order.optString("destinationLatitude") + "&dlon=" + order.optString("destinationLongitude") + "&dname=" + Uri.encode(destinationAddress.getText().toString()) + "&dev=0&m=0&t=2"));
            getActivity().startActivity(mapIntent);
        } else {
            // When neither package is found, a toast explains that only those two are supported,
            // and the first package's store page is opened.
            Toast.makeText(getActivity(), "只支持高德地图或者百度地图", Toast.LENGTH_LONG).show();
            // 未安装
            //market为路径，id为包名
            //显示手机上所有的market商店
            Uri uri = Uri.parse("market://details?id=" + "com.baidu.BaiduMap");
            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent1);
        }
    }

    /**
     * 判断百度地图或者高德地图是否存在
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Gathers the name of every installed package into a list, then checks membership with
        // contains. A null package list leaves the list empty, so the result is false.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        // Flag 0 asks for basic PackageInfo only, which is enough to read packageName.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        // A retry from the empty page reissues the same request; a failure shows the empty page
        // again, so the user can keep retrying.
        getData();

    }

    /**
     * 网络请求
     */

    @SuppressWarnings("ResourceType")
    private void getData() {
        // The session id is appended to the path as a ";jsessionid=" parameter. accountId comes
        // from the stored session data and id from the host activity's intent extra, so this
        // fragment needs an activity started with an "id" extra. The callback runs against that
        // activity, and ONLY_NETWORK is passed as the cache mode.
        OkHttpUtils.get().url("http://app.orders.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/orderDetails;jsessionid=" + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("id", getActivity().getIntent().getStringExtra("id"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // On a request failure nothing is filled in; the empty page replaces the
                        // content and its click runs getData again.
                        emptyPageShow();
                    }

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // ret 0 means success; any other code only shows the server's msg, and the
                        // views keep their previous text.
                        if (response.getRet() == 0) {
                            object = response.getJsonData().optJSONObject("data");
                            // Views are filled only when loadingContent() returns true.
                            if (loadingContent()) {
                                // The origin address goes into both the location label and the
                                // address field; the destination gets the same pairing below.
                                originLbs.setText(object.optString("originAddress"));
                                originAddress.setText(object.optString("originAddress"));
                                destinationAddress.setText(object.optString("destinationAddress"));
                                destinationLbs.setText(object.optString("destinationAddress"));
                                destinationPhone.setText(object.optString("destinationPhone"));
                                destinationName.setText(object.optString("destinationName"));
                                orderNum.setText(object.optString("orderNum"));
                                originName.setText(object.optString("originName"));
                                originAddress.setText(object.optString("originAddress"));
                                vehicleType.setText(object.optString("vehicleType"));
                                remarks.setText(object.optString("remarks"));
                                money.setText(object.optString("money"));
                                // The surcharge text is built from the raw string, so AddPrice "5"
                                // shows "(加价5元)".
                                money2.setText("(加价" + object.optString("AddPrice") + "元)");
                                originPhone.setText(object.optString("originPhone"));
                                destinationPhone.setText(object.optString("destinationPhone"));
                                // optDouble returns NaN for a missing or non-numeric AddPrice, and
                                // NaN > 0 is false, so the row is hidden. "0" also hides it and
                                // "5" shows it.
                                if (object.optDouble("AddPrice") > 0) {
                                    money2View.setVisibility(View.VISIBLE);
                                } else {
                                    money2View.setVisibility(View.GONE);
                                }

                                distance.setText(object.optString("distance"));
                                time.setText(object.optString("time"));
                                collectTime.setText(object.optString("collectTime"));
//                              "orderstatus":"状态 （1提交待接单，2已接单待取件，3配送中，4已完成，5已取消）",
                                switch (object.optString("orderStatus")){
                                    case "1":
                                        tvOrderDetailState.setText("待接单");
                                        break;
                                    case "2":
                                        tvOrderDetailState.setText("待取件");
                                        break;
                                    case "3":
                                        tvOrderDetailState.setText("配送中");
                                        break;
                                    case "4":
                                        tvOrderDetailState.setText("已完成");
                                        break;
                                    case "5":
                                        tvOrderDetailState.setText("已取消");
                                        break;
                                }
                                // Only "1" (cash) and "2" (WeChat) are mapped; other values leave
                                // the pay type text unchanged.
                                switch (object.optString("payType")){
                                    case "1":
                                        payType.setText("现金支付");
                                        break;
                                    case "2":
                                        payType.setText("微信支付");
                                        break;
                                }
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The first load happens here, after the views have been bound in onLoadingCreateView.
        getData();
    }
}
