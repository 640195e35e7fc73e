/*
 * Shows one delivery order's details to a driver and runs the grab-order, pickup-code and
 * navigation flows. The hosting activity's intent supplies order_status, status and order_id.
 * Order state "0" loads the driver's current order through getMyOrder; any other state loads the
 * given order through getmDatas. Status "1" also starts a looping ringtone, a vibration and a
 * 21-second countdown that closes the activity. Both loaders fill the same views and the shared
 * stop lists, which startNavigation copies into MyApplication's global route lists. A verified
 * pickup code posts an "orderEd" event and ends the activity.
 */
package com.dratato.daldanix.Fragment.StealGoods;

import Tools.KeyBoardUtils;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Global.MyApplication;
import com.dratato.daldanix.JavaBean.ZhiLatBean;
import com.dratato.daldanix.Location.LbsMapLocation;
import com.dratato.daldanix.R;
import com.dratato.daldanix.Receiver.SingleSoud;
import com.dratato.daldanix.Tool.UIUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;

/**
 * Content comes from onLoadingCreateView of LoadingFragment. Every request passes the hosting
 * activity and an OkHttpCallBack.GetTaskCallBack to execute and skips any cache.
 */
public class StealGoodsNew extends LoadingFragment {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    private int page = 1;
    private int lastVisibleItem = -1;
    private LinearLayoutManager mLayoutManager;

    private View root;
    private ScrollView scroll;
    private LinearLayout stealLayout, llPassPoint, btSteal, llPhone;
    private FrameLayout goSteal, fl_name, fl_phone;
    private ImageView lbsiv;

    private TextView stealList, nowLoaciton, runTime, callServer, tvMoney, tvGongli, tvGetcode, tv_name,
            originAddress, destinationAddress, vehicleType, remarks, tvBuy, tvBuyTime,
            tvCreateTime, tvWuPinName, tvDistance, tvDistance2, tvOrderNum, tvFuwu, tvPass, tvYuan,
            name, phone, tv_phone, tv_money, tv_money2, btStealLbs,tvVerifyCode;
    private Button btTakeCode;

    private int _position;
    private String _id;

    private SweetAlertDialog dialog;

    private List<JSONObject> mDatas;
    private CommonAdapter commonAdapter;
    private LinearLayout btGetcode;

    private LinearLayout checkView;
    private EditText tvTakeCode;

    /**
     * Holds the intent extra "status". When it is "1" and order_status is not "0", the fragment
     * rings, vibrates and counts down as soon as its view is created.
     */
    private String myStatus;
    private String id;

    /**
     * Obtained from SingleSoud.getInstance in sound(). Once the ringtone is stopped it is set back
     * to null, so later stop blocks skip it and sound() may load again.
     */
    private SoundPool soundPool;
    /**
     * Stream ID returned by SoundPool.play, kept so the looping ringtone can be stopped.
     */
    private int playID;
    /**
     * Maps key 20 to the sample ID returned when qdlingsheng is loaded.
     */
    private HashMap<Integer, Integer> soundMap;
    private Vibrator vibrator;
    /**
     * Created only in initTimer, and only when null. It is cancelled and cleared by onPause,
     * onDestroyView, every grab response and its own onFinish.
     */
    private CountDownTimer timer;
    /**
     * Pickup coordinates read from the "qilat" and "qilng" fields of either order response.
     * startNavigation uses them as the route start.
     */
    private double qilat;
    private double qilng;
    private String qinameone;
    private String endAddress;
    private String zhilat;
    private String zhilng;

    private TextView reLocation;
    private String destinationLatitude;
    private String destinationLongitude;
    private String originLatitude;
    private String originLongitude;

    /**
     * Read from the intent, and equals is called on it in init and onLoadingCreateView, so the
     * extra must be present. "0" loads the driver's own order, "1" shows the grab button, and "2"
     * hides both the grab button and the check view.
     */
    private String order_status;//页面状态
    /**
     * Order id sent with grab and pickup-code requests. getMyOrder overwrites it with the orderid
     * it receives.
     */
    private String order_id;

    private NaviLatLng startPoint;
    private LinearLayout llPass;
    private TextView tv2;
    //行程途径点数据
    private ArrayList<ZhiLatBean> infoList = new ArrayList<>();
    /**
     * Names of every stop except the last. The list is rebuilt together with infoList on each load
     * and drawn as pass-point rows.
     */
    private List<String> myListDatas = new ArrayList<String>();
    /**
     * Static, so every instance shares it: set to 1 when the fragment becomes visible to the user
     * and 0 otherwise.
     */
    private static int  TAG_RESUME_PAUSE = 1;


    public StealGoodsNew() {
        super(true);
    }

    /**
     * Builds the view, then picks the loader. Order state "0" fetches the driver's current order.
     * Any other state fetches order_id and, when status is "1", starts the ring-and-vibrate alert
     * and the visible countdown.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getTopBar().getTopBarTitle().setText("订单详情");

        // Must run before init and before the order_status check below, since both read the fields
        // it fills from the activity intent.
        getIntent();

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // Inflated before init, because init looks up every view on root.
        root = inflater.inflate(R.layout.fragment_steal_goods_new, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        init();
        if (order_status.equals("0")){
            getMyOrder();
        }else {
            getmDatas(order_id);

            // myStatus is compared with equals, so on this path the status extra must be present.
            if (myStatus.equals("1")){
                sound(getActivity());
                initTimer();
                runTime.setVisibility(View.VISIBLE);
            }
        }

        return root;
    }

    /**
     * 初始化
     */
    private void init() {
        scroll = (ScrollView) root.findViewById(R.id.scroll);
        stealLayout = (LinearLayout) root.findViewById(R.id.steal_layout);
        lbsiv = (ImageView) root.findViewById(R.id.Lbsiv);
        tv_phone = (TextView) root.findViewById(R.id.tv_phone);
        tvWuPinName = (TextView) root.findViewById(R.id.tv_wuPing_mingCheng);
        tvOrderNum = (TextView) root.findViewById(R.id.tv_order_num);
        tvDistance = (TextView) root.findViewById(R.id.tv_distance);
        originAddress = (TextView) root.findViewById(R.id.originAddress);
        llPass = (LinearLayout) root.findViewById(R.id.ll_pase);
        btSteal = (LinearLayout) root.findViewById(R.id.bt_steal);
        destinationAddress = (TextView) root.findViewById(R.id.destinationAddress);
        checkView = (LinearLayout) root.findViewById(R.id.check_view);
        tvTakeCode = (EditText) root.findViewById(R.id.ed_takeCode);
        vehicleType = (TextView) root.findViewById(R.id.vehicleType);
        remarks = (TextView) root.findViewById(R.id.remarks);
        tvYuan = (TextView) root.findViewById(R.id.tv_yuan);
        tvFuwu = (TextView) root.findViewById(R.id.tv_debie_fuwu);
        tvCreateTime = (TextView) root.findViewById(R.id.tv_create_time);
        llPassPoint = (LinearLayout) root.findViewById(R.id.ll_pass_point);
        callServer = (TextView) root.findViewById(R.id.tv_go_to_help);
        tv_money2 = (TextView) root.findViewById(R.id.tv_money2);
        tv_money = (TextView) root.findViewById(R.id.tv_money);
        tvDistance2 = (TextView) root.findViewById(R.id.tv_distance2);
        runTime = (TextView) root.findViewById(R.id.run_time);
        goSteal = (FrameLayout) root.findViewById(R.id.go_steal);
        tvVerifyCode= (TextView) root.findViewById(R.id.tv_verify_code);
        TextView tvLBSIV = (TextView) root.findViewById(R.id.tv_LBSIV);
        llPhone = (LinearLayout) root.findViewById(R.id.ll_phone);




        // Sets the initial layout for each order state. In state "1" checkView keeps its layout
        // default, and the pass-point panel is only clickable in states "0" and "2". A value
        // outside "0" to "2" leaves every view as inflated.
        if (order_status.equals("0")) {
            btSteal.setVisibility(View.GONE);
            checkView.setVisibility(View.VISIBLE);
            llPass.setEnabled(true);
            llPhone.setVisibility(View.VISIBLE);
        } else if (order_status.equals("1")) {
            btSteal.setVisibility(View.VISIBLE);
            llPass.setEnabled(false);
            llPhone.setVisibility(View.GONE);
        } else if (order_status.equals("2")) {
            btSteal.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
            llPass.setEnabled(true);
            llPhone.setVisibility(View.GONE);
        }


        // The icon starts hidden. Its click handler, like the one on tvLBSIV, calls
        // startNavigation, which needs at least one stop in infoList from a finished load.
        lbsiv.setVisibility(View.GONE);
        lbsiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNavigation();
            }
        });

        // Opens DetailActivity on the destination-detail page. The intent carries only the page
        // index and title, not order data.
        llPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.DestinationDetail);
                intent.putExtra("title", "地点详情");
                startActivity(intent);
            }
        });

        // Dials whatever number the last load wrote into tv_phone. ACTION_DIAL only opens the
        // dialer with the number filled in and does not place the call.
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + tv_phone.getText().toString());
                intent.setData(data);
                startActivity(intent);
            }
        });
        // Sends the trimmed text of the code field along with order_id. An empty code is still
        // sent, and the server's reply decides the result.
        tvVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qianshouCode = tvTakeCode.getText().toString().trim();
                takeCode(order_id, qianshouCode);
            }
        });

        // Both branches disable swipe refresh, so any touch on the scroll view turns
        // pull-to-refresh off. Returning false leaves the touch for the scroll view to handle.
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scroll.getScaleY() != 0) {
                    mSwipeLayout.setEnabled(false);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
                return false;
            }
        });

        // Opens the dialer on a fixed service number. FLAG_ACTIVITY_NEW_TASK is set on this intent
        // and on the dialer intent after a grab.
        callServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Grabs the order named by order_id. The outcome is handled in goSteal's callback.
        goSteal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSteal(order_id);

            }
        });
        tvLBSIV.setVisibility(View.GONE);
        tvLBSIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNavigation();
            }
        });
    }

    /**
     * 杀掉进程
     */
    public void exitProgrames() {
        // Ends the whole app process at once, so no further lifecycle callbacks such as onPause or
        // onDestroy run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 返回上一页面
     */
    public void onBack() {
        // Runs on a new thread because Instrumentation.sendKeyDownUpSync blocks until the key
        // event is handled and refuses to run on the main thread. The activity is then finished
        // from that thread.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    getActivity().finish();
                } catch (Exception e) {
                    Log.e("Exception when onBack", e.toString());
                }
            }
        }.start();
    }

    /**
     * 开启导航
     */
    private void startNavigation() {
        // Clears the three global lists first, so repeated launches do not stack points from
        // earlier routes.
        MyApplication.globalStartList.clear();
        MyApplication.globalWayList.clear();
        MyApplication.globalEndList.clear();
        Intent intent = new Intent(getActivity(), DetailActivity.class).putExtra("fragment_index", DetailActivity.AMAPGOTO);
        intent.putExtra("title", "导航");
        MyApplication.startLatlng.setLatitude(qilat);
        MyApplication.startLatlng.setLongitude(qilng);
        MyApplication.globalStartList.add(MyApplication.startLatlng);
        // The last stop is the route end, so infoList must not be empty here or get throws. Its
        // coordinates come from the zhilat and zhilng fields that getMyOrder sets on each bean.
        ZhiLatBean endBean = infoList.get(infoList.size() - 1);
        MyApplication.endLatlng.setLatitude(endBean.zhilat);
        MyApplication.endLatlng.setLongitude(endBean.zhilng);
        MyApplication.globalEndList.add(MyApplication.endLatlng);
        // Every stop before the last becomes a waypoint. With 3 stops, indexes 0 and 1 go to
        // globalWayList and index 2 is the end.
        if (infoList.size() > 1) {
            for (int i = 0; i < infoList.size() - 1; i++) {
                ZhiLatBean zhiLatBean = infoList.get(i);
                MyApplication.globalWayList.add(new NaviLatLng(zhiLatBean.zhilat, zhiLatBean.zhilng));
            }
        }
        // The route points reach the started page through the MyApplication lists filled above,
        // not through the intent.
        startActivity(intent);
    }

    /**
     * 20秒倒计时开始
     */
    private void initTimer() {
        // The null check stops a second call from starting another countdown while one is running.
        if (timer == null) {
            // 21000 ms with 1000 ms ticks. The first tick comes at about 20999 ms left and shows
            // 20999 / 1000 = 20s, so the label counts down from 20s before onFinish.
            timer = new CountDownTimer(21000, 1000) {

                public void onTick(long millisUntilFinished) {
                    runTime.setText(millisUntilFinished / 1000 + "s");
                }

                // When time runs out, the grab panel is hidden, the ringtone, vibration and timer
                // are released and the activity closes.
                public void onFinish() {
                    stealLayout.setVisibility(View.GONE);
                    if (soundPool != null) {
                        soundPool.stop(playID);
                        soundPool = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (vibrator != null) {
                        vibrator.cancel();
                        vibrator = null;
                    }
                    if (soundPool != null) {
                        soundPool.stop(playID);
                        soundPool = null;
                    }
                    getActivity().finish();
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        runTime.setText(null);
        if (soundPool != null) {
            soundPool.stop(playID);
            soundPool = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        runTime.setText(null);
        if (soundPool != null) {
            soundPool.stop(playID);
            soundPool = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

    }

    /**
     * Resets the page counter to 1 after the base class handles the empty-page click.
     */
    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        page = 1;

    }



    /**
     * 通过orderid得到页面数据
     */
    public void getmDatas(String orderId) {
        // Fetches one order by id with the token stored in the session. The callback shows a
        // loading message while the request runs.
        OkHttpUtils
                .get()
                .url("http://api.driver-service.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/keorderview")
                .addParams("orderid", orderId)
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "加载中") {

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Clears both stop lists and the pass-point rows before the status is
                        // checked. A reload therefore never duplicates rows, even when the reply
                        // is an error.
                        myListDatas.clear();
                        infoList.clear();
                        if (llPassPoint.getChildCount() != 0) {
                            llPassPoint.removeAllViews();
                        }
                        // A null status is shown as a network error. Status "1" fills the page;
                        // any other status hides the grab button and check view and shows the
                        // server's info text.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                if (!response.getStatus().equals("2")) {
                                    // In state "2" the grab button stays hidden even when the load
                                    // succeeds.
                                    btSteal.setVisibility(order_status.equals("2") ? View.GONE : View.VISIBLE);
                                    JSONObject data = response.getJsonData().optJSONObject("data");
                                    tvDistance.setText(data.optString("distance") + "KM");
                                    tv_phone.setText(data.optString("tel"));
                                    tvDistance2.setText(data.optString("distance"));
                                    remarks.setText(data.optString("remark"));
                                    // create_time falls back to -1 when it is missing, and
                                    // UIUtils.StringToDate formats the result.
                                    String time = UIUtils.StringToDate(data.optLong("create_time", -1L));
                                    tvCreateTime.setText(time);

                                    // optString gives "" for a missing key and "null" for a JSON
                                    // null, and both show 无 (none), like any code outside 1 to 3.
                                    // Codes 1 to 3 map to ride-along, carrying and
                                    // loading/unloading, each with the price to be agreed with the
                                    // customer.
                                    String fuwu = data.optString("fuwu");
                                    if (fuwu.equals("1")) {
                                        tvFuwu.setText("跟车(价格请与客户商讨)");
                                    } else if (fuwu.equals("2")) {
                                        tvFuwu.setText("搬运(价格请与客户商讨)");
                                    } else if (fuwu.equals("3")) {
                                        tvFuwu.setText("装卸(价格请与客户商讨)");
                                    } else if (fuwu.equals("null")) {
                                        tvFuwu.setText("无");
                                    } else {
                                        tvFuwu.setText("无");
                                    }
                                    tvOrderNum.setText(data.optString("ordernum"));
                                    tvWuPinName.setText(data.optString("ordername"));
                                    tv_money.setText(data.optString("total"));
                                    // The qinameone pickup name goes into destinationAddress,
                                    // while the last stop's name goes into originAddress further
                                    // down.
                                    destinationAddress.setText(data.optString("qinameone"));
                                    qinameone = data.optString("qinameone");
                                    // optDouble returns NaN for a missing or non-numeric value,
                                    // and startPoint then carries NaN.
                                    qilat = data.optDouble("qilat");
                                    qilng = data.optDouble("qilng");

                                    startPoint = new NaviLatLng(qilat, qilng);
                                    // Each order_goods entry is one stop. The array must be
                                    // present and hold at least one entry, since length() and the
                                    // last-entry read below run without checks.
                                    JSONArray order_goods = data.optJSONArray("order_goods");
                                    for (int i = 0; i < order_goods.length(); i++) {
                                        JSONObject jsonObject = order_goods.optJSONObject(i);
                                        ZhiLatBean bean = new ZhiLatBean();
                                        bean.zhinameone = jsonObject.optString("zhinameone");
                                        bean.zhinametwo = jsonObject.optString("zhinametwo");
                                        bean.shname = jsonObject.optString("shname");
                                        bean.shtel = jsonObject.optString("shtel");
                                        NaviLatLng endPoint = new NaviLatLng();
                                        endPoint.setLatitude(jsonObject.optDouble("zhilat"));
                                        endPoint.setLongitude(jsonObject.optDouble("zhilng"));
                                        infoList.add(bean);
                                    }
                                    // All stops but the last become pass points. For example, 3
                                    // stops give 2 rows and a single stop gives none.
                                    for (int i = 0; i < infoList.size() - 1; i++) {
                                        myListDatas.add(infoList.get(i).zhinameone);
                                    }

                                    // The panel is only ever made visible here, so with a single
                                    // stop it keeps whatever visibility it had before.
                                    if (infoList.size() > 1) {
                                        llPassPoint.setVisibility(View.VISIBLE);
                                    }

                                    //把途经点逐个添加到布局中
                                    for (int i = 0; i < myListDatas.size(); i++) {
                                        // Each row is inflated without a parent and then added to
                                        // llPassPoint, one row per pass-point name.
                                        LinearLayout itemOrderPass = (LinearLayout) View.inflate(getActivity(),
                                                R.layout.item_order_pass, null);
                                        TextView tvPassPoint = (TextView) itemOrderPass.findViewById(R.id.tv_originAddress);
                                        tvPassPoint.setText(myListDatas.get(i) + "");
                                        llPassPoint.addView(itemOrderPass);
                                    }
                                    int length = order_goods.length();
                                    // The last entry is the final drop-off. Its name and
                                    // coordinate strings are kept in endAddress, zhilat and
                                    // zhilng.
                                    JSONObject jsonObject = order_goods.optJSONObject(length - 1);//返回给定索引位置上的数据
                                    endAddress = jsonObject.optString("zhinameone");
                                    zhilat = jsonObject.optString("zhilat");
                                    zhilng = jsonObject.optString("zhilng");
                                    originAddress.setText(endAddress);

                                } else {
                                    btSteal.setVisibility(View.GONE);
                                    checkView.setVisibility(View.GONE);
                                    ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                                }
                            } else {
                                btSteal.setVisibility(View.GONE);
                                checkView.setVisibility(View.GONE);
                                ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * 抢单
     */
    private void goSteal(String orderid) {
        // Submits a grab request for orderid. Status "0" and unknown statuses hide the grab panel
        // and show the server message. Status "1" switches to the pickup-code view and reloads
        // through getMyOrder.
        OkHttpUtils
                .get()
                .url("http://api.driver-service.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/qiangdan")
                .addParams("orderid", orderid)
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "提交中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // The pass-point panel becomes clickable whatever the outcome, including a
                        // null status.
                        llPass.setEnabled(true);
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("0")) {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                stealLayout.setVisibility(View.GONE);
                            } else if (response.getStatus().equals("1")) {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                checkView.setVisibility(View.VISIBLE);
                                btSteal.setVisibility(View.GONE);
                                llPhone.setVisibility(View.VISIBLE);
                                // getMyOrder also replaces order_id with the id the server returns
                                // for the driver's order.
                                getMyOrder();
                                if (soundPool != null) {
                                    soundPool.stop(playID);
                                    soundPool = null;
                                }
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (vibrator != null) {
                                    vibrator.cancel();
                                    vibrator = null;
                                }
                                if (soundPool != null) {
                                    soundPool.stop(playID);
                                    soundPool = null;
                                }

                                // Opens the dialer with the returned tel unless it is the literal
                                // "null" that optString produces for a JSON null. An empty tel
                                // still opens the dialer.
                                String tel = response.getJsonData().optJSONObject("data").optString("tel");
                                if (!tel.equals("null")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                stealLayout.setVisibility(View.GONE);
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }
                        // The alert is released again after every outcome, including failures and
                        // a null status, so no branch leaves the ringtone, vibration or countdown
                        // running.
                        if (soundPool != null) {
                            soundPool.stop(playID);
                            soundPool = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (vibrator != null) {
                            vibrator.cancel();
                            vibrator = null;
                        }
                        if (soundPool != null) {
                            soundPool.stop(playID);
                            soundPool = null;
                        }

                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * 验证取货
     */
    private void takeCode(String orderId, String code) {
        // Checks the pickup code, sent as qstoken together with the token and order id. On status
        // "1" it shows a confirmation dialog whose button finishes the activity.
        OkHttpUtils
                .get()
                .url("http://api.driver-service.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/ddqianshou")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .addParams("orderid", orderId)
                .addParams("qstoken", code)
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "验证中") {

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                ToastUtil.toast1_center(getActivity(), response.getInfo());
                                final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                                dialog.setTitleText("验证成功");
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setConfirmText("知道了");
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        getActivity().finish();
                                        dialog.dismiss();
                                    }
                                });
                                stealLayout.setVisibility(View.GONE);

                                // Posts true under the "orderEd" tag to EventBus subscribers
                                // before the dialog appears.
                                EventBus.getDefault().post(true, "orderEd");
                                dialog.show();
                                KeyBoardUtils.closeKeybordAll(getActivity());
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
     * 实现定位
     */
    public void Location() {
        // Shows a progress dialog and starts a location lookup. On success it stores the
        // coordinates as strings under latitude and longitude in the session and reloads the
        // order. On failure it only updates the location label.
        showXProgerssDialog("定位中");
        LbsMapLocation lbsMapLocation = new LbsMapLocation(getActivity());
        lbsMapLocation.initLocation();

        lbsMapLocation.onLocationEnd(new LbsMapLocation.onLocationEnd() {
            @Override
            public void getMyPositionOK(double Latitude,
                                        double Longitude, String adress) {
                nowLoaciton.setText("所在位置:" + adress);
                SessionUtils.storeData(getActivity(), "latitude", "" + Latitude);
                SessionUtils.storeData(getActivity(), "longitude", "" + Longitude);
                dismissXProgerssDialog();
                getmDatas(order_id);
            }

            @Override
            public void getMyPositionFailed(String Result) {
                nowLoaciton.setText("所在位置:" + "定位失败");
                dismissXProgerssDialog();
            }
        });
    }


    /**
     * Reads the three extras. Any missing extra leaves its field null.
     */
    private void getIntent() {
        Intent intent = getActivity().getIntent();
        order_status = intent.getStringExtra("order_status");
        myStatus = intent.getStringExtra("status");
        order_id = intent.getStringExtra("order_id");

    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        if (loadingContent()) {

        }
    }

    /**
     * Hands the result to MPermissions first, which calls the method annotated for the request
     * code through StealGoodsNew$$PermissionProxy.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Runs when request code 1111 is granted and starts the location lookup.
     */
    @PermissionGrant(1111)
    public void requestSdcardSuccess() {
        Location();
    }

    @PermissionDenied(1111)
    public void requestSdcardFailed() {
        ToastUtil.toast2_bottom(getActivity(), "获取定位权限失败");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 得到我的订单
     */
    private void getMyOrder() {
        // Loads the driver's current order from the session token alone, with no order id and no
        // request tag. Status "1" fills the page, "2" quietly hides the grab panel, and any other
        // status hides it and shows the server message.
        OkHttpUtils
                .get()
                .url("http://api.driver-service.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/doverorderview")
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        myListDatas.clear();
                        infoList.clear();
                        if (llPassPoint.getChildCount() != 0) {
                            llPassPoint.removeAllViews();
                        }
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                JSONObject data = response.getJsonData().optJSONObject("data");
                                checkView.setVisibility(View.VISIBLE);

                                // Replaces order_id, so the pickup-code check and later grabs
                                // target this order.
                                order_id = data.optString("orderid");

                                tvDistance.setText(data.optString("distance") + "KM");
                                tv_phone.setText(data.optString("tel"));
                                tvDistance2.setText(data.optString("distance"));
                                tvOrderNum.setText(data.optString("ordernum"));
                                tvWuPinName.setText(data.optString("ordername"));
                                remarks.setText(data.optString("remark"));

                                String time = UIUtils.StringToDate(data.optLong("create_time", -1L));
                                tvCreateTime.setText(time);
                                // Unlike getmDatas, an unknown or missing fuwu code leaves tvFuwu
                                // unchanged here.
                                String fuwu = data.optString("fuwu");
                                if (fuwu.equals("1")) {
                                    tvFuwu.setText("跟车(价格请与客户商讨)");
                                } else if (fuwu.equals("2")) {
                                    tvFuwu.setText("搬运(价格请与客户商讨)");
                                } else if (fuwu.equals("3")) {
                                    tvFuwu.setText("装卸(价格请与客户商讨)");
                                } else if (fuwu.equals("null")) {
                                    tvFuwu.setText("无");
                                }

                                tv_money.setText(data.optString("total"));
                                destinationAddress.setText(data.optString("qinameone"));
                                qinameone = data.optString("qinameone");
                                qilat = data.optDouble("qilat");
                                qilng = data.optDouble("qilng");
                                startPoint = new NaviLatLng(qilat, qilng);

                                JSONArray order_goods = data.optJSONArray("order_goods");
                                for (int i = 0; i < order_goods.length(); i++) {
                                    JSONObject jsonObject = order_goods.optJSONObject(i);
                                    ZhiLatBean bean = new ZhiLatBean();
                                    bean.zhinameone = jsonObject.optString("zhinameone");
                                    bean.zhinametwo = jsonObject.optString("zhinametwo");
                                    bean.shname = jsonObject.optString("shname");
                                    bean.shtel = jsonObject.optString("shtel");
                                    // Coordinates are stored on each bean here, and
                                    // startNavigation reads them for the end point and the
                                    // waypoints.
                                    bean.zhilat = jsonObject.optDouble("zhilat");
                                    bean.zhilng = jsonObject.optDouble("zhilng");
                                    infoList.add(bean);
                                }
                                for (int i = 0; i < infoList.size() - 1; i++) {
                                    myListDatas.add(infoList.get(i).zhinameone);
                                }

                                if (infoList.size() > 1) {
                                    llPassPoint.setVisibility(View.VISIBLE);
                                }

                                //把途经点逐个添加到布局中
                                for (int i = 0; i < myListDatas.size(); i++) {
                                    LinearLayout itemOrderPass = (LinearLayout) View.inflate(getActivity(),
                                            R.layout.item_order_pass, null);
                                    TextView tvPassPoint = (TextView) itemOrderPass.findViewById(R.id.tv_originAddress);
                                    tvPassPoint.setText(myListDatas.get(i) + "");
                                    llPassPoint.addView(itemOrderPass);
                                }

                                // Only the end name is taken from the last entry here. zhilat and
                                // zhilng keep whatever an earlier getmDatas call set.
                                int length = order_goods.length();
                                JSONObject jsonObject = order_goods.optJSONObject(length - 1);//返回给定索引位置上的数据
                                endAddress = jsonObject.optString("zhinameone");
                                originAddress.setText(endAddress);
                            } else if (response.getStatus().equals("2")){
                                stealLayout.setVisibility(View.GONE);
                            } else {
                                stealLayout.setVisibility(View.GONE);
                                ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * Calls the base method first, then records visibility in the shared static flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TAG_RESUME_PAUSE = 1;
        } else {
            TAG_RESUME_PAUSE = 0;
        }
    }

    /**
     * Starts the alert only when no pool is held. It loads the ringtone under key 20 and, once
     * loading reports success, plays it and vibrates.
     */
    private void sound(Context context) {
        if (soundPool == null) {
            soundPool = SingleSoud.getInstance();
            soundMap = new HashMap<Integer, Integer>();
            Log.e("soundPool", "soundPool=" + soundPool.hashCode());
            soundMap.put(20, soundPool.load(context, R.raw.qdlingsheng, 1));
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Alternating off and on durations in ms, starting with a 300 ms wait. After that come
            // 300 ms on and then five rounds of 800 ms off and 300 ms on, about 6.1 s in all; the
            // -1 below means the pattern does not repeat.
            long[] pattern = {300, 300, 800, 300, 800, 300, 800, 300, 800, 300, 800, 300};
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Playback waits for loading to finish, and status 0 means success. If onPause
                    // or another release has already cleared the vibrator, nothing plays.
                    if (status == 0 && vibrator != null) {
                        // Volume 1 on both channels, priority 0 and normal rate. A loop value of
                        // 10 means 11 plays in total.
                        playID = soundPool.play(soundMap.get(20), 1, 1, 0, 10, 1);
                        vibrator.vibrate(pattern, -1);
                    }
                }
            });
        }
    }

}
