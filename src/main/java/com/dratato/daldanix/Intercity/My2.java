/*
 * Shows the signed-in driver's account page for intercity carpooling. Each time the fragment
 * resumes it fetches the driver profile from the server and fills in income, points, balance,
 * completed-order count and the verification label. Some values from that response (head image,
 * bank name, story, extended income, promotion count) are kept in fields and passed as extras when
 * a tile opens a detail screen. When the session has expired, the page either asks the server to
 * log out or clears the token locally, and then returns to the login screen.
 */
package com.dratato.daldanix.Intercity;

import Tools.TimeUtil;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Fragment.My.MyVetcActivity;
import com.dratato.daldanix.Global.MyApplication;
import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;

import myView.CircleImageView;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.imageloader.ImageLoader;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

/**
 * 城际拼车
 * 首页栏目功能:
 * 我的
 */

public class My2 extends LoadingFragment implements View.OnClickListener {

    /**
     * Inflated layout; every findViewById in initView goes through it, so it must be assigned
     * before initView runs.
     */
    View root;
    private View myData, myMyMoney, myVetc, myFenXiang, MyExtend;
    private View BaoZhengJin;
    private TextView all;
    private TextView personalState, tvJifen;
    private TextView month;
    private double monthlyincome;
    private TextView day;
    private static String defualttimePeriod = "0,86340";
    private View OrderEd;
    private TextView TvOrderEd;
    private TextView mpersonal_text;
    private TextView surplus;
    private CircleImageView mPersonalIcon;
    private TextView tvMyExtend;
    /**
     * Boxed value that stays null until the first successful profile response; it is then passed
     * to both the completed-order and promotion screens.
     */
    private Double extendedinconme;
    private LinearLayout lvPhone;
    private TextView tvVsionName;
    /**
     * Copied from promotion_num, and 0 until a profile response arrives.
     */
    private int promotionNum;

    public My2() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws PackageManager.NameNotFoundException {
        // Registration here is paired with the unregister in onDestroy. initView must run before
        // initData, because initData writes into the version label that initView looks up.
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_my_intercity, container, false);
        initView();
        getVersionName();
        initData();
        return root;
    }

    /**
     * Sends the stored token to the driverinfo action with network-only caching and writes the
     * result straight into the views. It is called from onResume, so it runs again every time the
     * page comes back into view.
     */
    private void getMyData() {
        String token = SessionUtils.extractData(getActivity(), "token");
        OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/driverinfo").addParams("token", token).build().execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
            @Override
            public void onResponse(JsonBaseBean response) {
                // An exact match on the server's timeout message starts a server-side logout. The
                // callback does not return here, so the status checks below still run on the same
                // response.
                if ("登录超时,请重新登录".equals(response.getInfo())) {
                    ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                    loginOut();
                }
                if (response.getStatus() != null) {
                    // A "loginerror" url takes the local logout path in checkLogin, without
                    // calling the server.
                    if (response.getUrl().equals("loginerror")) {
                        checkLogin(response);
                    } else {
                        if (response.getStatus().equals("1")) {
                            JSONObject data = response.getJsonData().optJSONObject("data");
                            mpersonal_text.setText(data.optString("id"));
                            // The driver id is saved in the session so that other screens can read
                            // it without refetching.
                            SessionUtils.storeData(getActivity(), "driverId", data.optString("id"));
                            tvJifen.setText(data.optString("integral"));
                            surplus.setText(data.optString("money"));
                            story = data.optInt("story");
                            myHead = data.optString("head");
                            ImageLoader loader = ImageLoader.createImageLoader(UIUtils.getContext());
                            loader.displayImage(myHead, mPersonalIcon, false);
                            authentication = data.optInt("authentication");
                            // org.json's optDouble gives NaN for a missing key. Concatenating a
                            // double prints it in Java's format, so an income of 88 shows as
                            // "88.0".
                            day.setText(data.optDouble("dailyincome") + "");
                            month.setText(data.optDouble("monthlyincome") + "");
                            extendedinconme = data.optDouble("extendedincome");
                            tvMyExtend.setText("" + String.valueOf(extendedinconme));
                            myName = data.optString("bankname");
                            promotionNum = data.optInt("promotion_num");

                            TvOrderEd.setText(data.optString("completeorder") + "单");
                            monthlyincome = data.optDouble("monthlyincome");
                            double extendedincome = data.optDouble("extendedincome");
                            // Evaluation runs left to right, so the two doubles are added before
                            // the string concatenation. For example, 120.5 and 30.0 give "150.5",
                            // not "120.530.0".
                            allMoney = monthlyincome + extendedincome + "";
                            all.setText(allMoney);
                            // Only the value 1 counts as verified; a missing key gives optInt 0
                            // and shows the unverified label.
                            if (authentication == 1) {
                                personalState.setText("已认证");
                            } else {
                                personalState.setText("未认证");

                            }
                        } else {
                            ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                        }
                    }
                }
            }
        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);

    }

    /**
     * Resets login_status, removes the token and opens the login screen. It then finishes the host
     * activity, so pressing back cannot return to this page with a cleared session.
     */
    private void checkLogin(JsonBaseBean response) {
        SessionUtils.storeData(getActivity(), "login_status", "0");
        SessionUtils.clearData(getActivity(), "token");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 1);
        ToastUtil.toast2_bottom(getActivity(), response.getInfo());
        getActivity().finish();
    }

    private String myHead;

    private void initView() {
        TvOrderEd = (TextView) root.findViewById(R.id.tv_order_ed);
        tvJifen = (TextView) root.findViewById(R.id.tv_ji_fen);
        OrderEd = root.findViewById(R.id.order_ed);
        lvPhone = (LinearLayout) root.findViewById(R.id.lv_phone);
        OrderEd.setOnClickListener(this);
        tvMyExtend = (TextView) root.findViewById(R.id.tv_my_extend);

        MyExtend = root.findViewById(R.id.my_extend);
        MyExtend.setOnClickListener(this);
        //客服
        lvPhone.setOnClickListener(this);
        //保证金
        BaoZhengJin = root.findViewById(R.id.bao_zheng_jin);
        BaoZhengJin.setOnClickListener(this);
        mPersonalIcon = (CircleImageView) root.findViewById(R.id.personal_Icon);
        mpersonal_text = (TextView) root.findViewById(R.id.personal_text);
        myMyMoney = root.findViewById(R.id.my_myMoney);
        myMyMoney.setOnClickListener(this);
        myData = root.findViewById(R.id.my_data);
        myData.setOnClickListener(this);
        all = (TextView) root.findViewById(R.id.all);
        month = (TextView) root.findViewById(R.id.month);
        day = (TextView) root.findViewById(R.id.day);
        surplus = (TextView) root.findViewById(R.id.surplus);
        myVetc = root.findViewById(R.id.my_vetc);
        myVetc.setOnClickListener(this);
        myFenXiang = root.findViewById(R.id.my_fen_xiang);
        myFenXiang.setOnClickListener(this);

        personalState = (TextView) root.findViewById(R.id.personal_state);
        tvVsionName = (TextView) root.findViewById(R.id.tv_VersionName);
    }

    /**
     * If the package lookup throws, versionName stays null and the label shows the prefix followed
     * by the text "null".
     */
    private void initData() {
        String versionName = null;
        try {
            versionName = getVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVsionName.setText("当前版本" + versionName);
    }

    /**
     * 获取 版本名字
     *
     * @return 当前应用的版本名称
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        // Reads the versionName of the app's own package through the application-wide context;
        // flag 0 asks for no extra package details.
        PackageManager packageManager = MyApplication.context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(MyApplication.context.getPackageName(), 0);
        return packInfo.versionName;
    }


    @Override
    public void onResume() {
        // Refetching here means changes made in screens opened with startActivityForResult appear
        // as soon as the user comes back.
        super.onResume();
        getMyData();
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        loadingContent();
    }

    @Override
    public void onClick(View v) {
        // One DetailActivity intent is built up front, and each case chooses the screen through
        // fragment_index and title. The vehicle and phone cases build their own intents instead.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        switch (v.getId()) {
            case R.id.personal_Icon://个人资料

                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYINFO);
                intent.putExtra("title", "资料维护");
                startActivityForResult(intent, 1);
                break;
            case R.id.my_data://个人资料

                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYINFO);
                intent.putExtra("title", "资料维护");
                intent.putExtra("story", story);
                // Before the first profile response, or when the bank name comes back as the
                // literal text "null", the screen receives the unverified label instead of a name.
                if (myName == null || myName.equals(null) || myName.equals("null")) {
                    intent.putExtra("name", "未认证");

                } else {
                    intent.putExtra("name", myName);

                }
                // myHead is the head image URL from the last profile response, or null if none has
                // arrived yet.
                intent.putExtra("myHead", myHead);
                startActivityForResult(intent, 1);
                break;
            case R.id.order_ed://完成订单

                intent.putExtra("fragment_index", DetailActivity.ORDER_EN);
                intent.putExtra("title", "完成订单");
                intent.putExtra("extendedincome", extendedinconme);
                startActivityForResult(intent, 1);
                break;
            case R.id.my_extend://推广所得
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_EXTEND);
                intent.putExtra("title", "推广所得");
                intent.putExtra("extendedincome", extendedinconme);
                intent.putExtra("promotion_num", promotionNum);
                startActivityForResult(intent, 1);
                break;
            case R.id.my_myMoney://提现
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GETMONEY);
                intent.putExtra("title", "提现");
                startActivityForResult(intent, 1);
                break;
            case R.id.my_vetc://我的车辆
                // The vehicle screen takes the token and story directly as extras instead of
                // reading them from the session itself.
                Intent intent2 = new Intent(getActivity(), MyVetcActivity.class);
                String token = SessionUtils.extractData(UIUtils.getContext(), "token");
                intent2.putExtra("token", token);
                intent2.putExtra("story", story);
                startActivityForResult(intent2, 1);
                break;
            case R.id.my_fen_xiang://邀请车友
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INVO);
                intent.putExtra("title", "邀请车友");
                startActivityForResult(intent, 1);
                break;
            case R.id.bao_zheng_jin://保证金
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_CAUTION_MONEY);
                intent.putExtra("title", "保证金");
                startActivityForResult(intent, 1);
                break;
            case R.id.lv_phone://客服
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                intent1.setData(Uri.parse("tel:01234567890"));
                // 判断有没有电话功能
                if (intent1.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent1);
                }
                break;
        }
    }

    /**
     * 秒数转换为时长字符串
     */
    private String optTiome(String time) {
        // Expects a whole number of seconds as text; Integer.valueOf throws NumberFormatException
        // for null or non-integer input.
        return TimeUtil.secToTime(Integer.valueOf(time));
    }

    /**
     * Event-bus subscriber that receives a boolean posted under the tag "Updata"; its body is
     * empty, so events with that tag currently have no effect here.
     */
    @Subscriber(tag = "Updata")
    private void Updata(boolean isclose) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server to end the session for the stored token. For any non-null status, both
     * branches show the server message, clear login_status and the token, open the login screen
     * and finish the host activity. A null status leaves everything unchanged.
     */
    private void loginOut() {

        OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/outlogin").addParams("token",SessionUtils.extractData(UIUtils.getContext(), "token")).build().execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
            @Override
            public void onResponse(JsonBaseBean response) {
                if (response.getStatus() != null) {
                    if (response.getStatus().equals("1")) {
                        ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                        SessionUtils.storeData(getActivity(), "login_status", "0");
                        SessionUtils.clearData(getActivity(), "token");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UIUtils.getContext().startActivity(intent);
                        getActivity().finish();
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                        //登录超时清空数据
                        SessionUtils.storeData(getActivity(), "login_status", "0");
                        SessionUtils.clearData(getActivity(), "token");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UIUtils.getContext().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }


        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * These fields are written by getMyData and read in onClick, so they hold their defaults (null
     * or 0) until the first successful response.
     */
    private String myName = null;
    private int authentication;
    private String allMoney;
    private int story;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the event bus from keeping a reference to this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
