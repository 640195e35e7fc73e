/*
 * Shows the driver's account page. On each resume it requests the driver profile with the stored
 * session token and fills in the id, points, balance, income totals and verification label. Taps
 * on the page's rows open DetailActivity (choosing its inner screen with a fragment_index extra),
 * MyVetcActivity or the phone dialer. The last loaded story, head image, bank name, promotion
 * count and extended income are kept in fields so the click handler can pass them on. A
 * session-timeout or login-error reply clears the stored token and login status, sends the user to
 * LoginActivity and closes the host activity.
 */
package com.dratato.daldanix.Fragment.My;

import Tools.TimeUtil;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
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

public class My extends LoadingFragment implements View.OnClickListener {
    View root;
    private boolean isOpen1 = true;
    private boolean isOpen2 = true;
    private ImageView push_layout;
    private TextView all;
    private TextView month;
    private TextView day;
    private TextView surplus;
    private TextView tvOrderEd;
    private TextView tvJifen;
    private TextView tvMyExtend, mpersonal_text;
    private View OrderEd, MyExtend;
    /**
     * Story value from the last profile reply. It stays 0 until a reply arrives and is passed to
     * the info screen and to MyVetcActivity.
     */
    private int story;
    private View mMyMyMoney;
    private View mMyData;
    private View mMyNotice;
    private View mMyPushTime;
    private View mMyPush2;
    private View mMyAccont;
    private View mMyVetc, MyFenXiang;
    private static String defualttimePeriod = "0,86340";
    private double monthlyincome;
    /**
     * Boxed, so it stays null until the first successful profile load. The completed-order and
     * extend rows pass it on as it is, so tapping them before a reply sends a null extra.
     */
    private Double extendedinconme;
    private View isView1;
    private View isView2;
    private View BaoZhengJin;
    private String completeorder, timePeriod, dailyincome, allMoney, extendedincome;
    private String chexing;
    private int promotionNum, authentication;
    private TextView TvBaoZhengJin;
    private TextView tvVsionName;
    private String myHead;
    private CircleImageView mPersonalIcon;
    private TextView personalState;
    private TextView amtime;
    private ToggleButton mMTogBtn;
    private TextView pmtime;
    private ToggleButton mMTogBtn2;

    public My() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws PackageManager.NameNotFoundException {
        // Registration with the default EventBus here is paired with the unregister call in
        // onDestroy, so both must move together if either method changes.
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_my, container, false);
        initView();
        getVersionName();
        initData();
        return root;
    }

    /**
     * Bank name from the profile reply, null until loaded. optString turns a JSON null into the
     * text "null", which onClick treats the same as a real null.
     */
    private String myName = null;

    /**
     * Fetches the driver profile from the network only, with no cache, using the saved token.
     * Because it runs on every onResume, coming back from any screen this page opened refreshes
     * the numbers.
     */
    private void getMyData() {
        String token = SessionUtils.extractData(getActivity(), "token");
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/driverinfo")
                .addParams("token", token)
                .build()

                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A reply whose info text equals the fixed login-timeout message triggers
                        // loginOut. Handling then still falls through to the status checks below.
                        if ("登录超时,请重新登录".equals(response.getInfo())) {
                            ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                            loginOut();
                        }
                        if (response.getStatus() != null) {
                            // The loginerror url is checked before the status value, so it takes
                            // effect even when the status is 1.
                            if (response.getUrl().equals("loginerror")) {
                                checkLogin(response);
                            } else if (response.getStatus().equals("1")) {
                                JSONObject data = response.getJsonData().optJSONObject("data");
                                mpersonal_text.setText(data.optString("id")); //id
                                // Saves the id under driverId so MyInvo can show it in its list
                                // header.
                                SessionUtils.storeData(getActivity(), "driverId", data.optString("id")); // 邀请车友页显示
                                tvJifen.setText(data.optString("integral")); //积分
                                surplus.setText(data.optString("money")); //余额
                                story = data.optInt("story");
                                myHead = data.optString("head");
                                final ImageLoader loader = ImageLoader.createImageLoader(UIUtils.getContext());
                                loader.displayImage(myHead, mPersonalIcon, false);
                                authentication = data.optInt("authentication");
                                // optDouble gives NaN for a missing key, and appending "" prints
                                // the double form, so 35 becomes 35.0.
                                day.setText(data.optDouble("dailyincome") + ""); //日收入
                                month.setText(data.optDouble("monthlyincome") + ""); //月收入
                                extendedinconme = data.optDouble("extendedincome");
                                tvMyExtend.setText(String.valueOf(extendedinconme)); //推广奖励
                                myName = data.optString("bankname");
                                promotionNum = data.optInt("promotion_num");
                                tvOrderEd.setText(data.optString("completeorder") + "单");
                                monthlyincome = data.optDouble("monthlyincome"); //月收入
                                double extendedincome = data.optDouble("extendedincome");//推广所得
                                // The total shown is monthly income plus extended income, for
                                // example 1200.5 + 300.0 gives "1500.5". Daily income is not
                                // added.
                                allMoney = "" + (monthlyincome + extendedincome);
                                all.setText(allMoney);
                                // optInt falls back to 0 when the key is absent, so only an
                                // explicit 1 shows the verified label.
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
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * Drops the session (login_status set to 0 and token removed), opens LoginActivity and
     * finishes the host activity, so the user cannot go back to this page while signed out.
     */
    private void checkLogin(JsonBaseBean response) {
        SessionUtils.storeData(getActivity(), "login_status", "0");
        SessionUtils.clearData(getActivity(), "token");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 1);
        ToastUtil.toast2_bottom(getActivity(), response.getInfo());
        getActivity().finish();
    }


    private void initView() {
        tvOrderEd = (TextView) root.findViewById(R.id.tv_order_ed);
        tvJifen = (TextView) root.findViewById(R.id.tv_ji_fen);
        OrderEd = root.findViewById(R.id.order_ed);
        OrderEd.setOnClickListener(this);
        tvMyExtend = (TextView) root.findViewById(R.id.tv_my_extend);
        MyExtend = root.findViewById(R.id.my_extend);
        MyExtend.setOnClickListener(this);
        BaoZhengJin = root.findViewById(R.id.bao_zheng_jin);
        BaoZhengJin.setOnClickListener(this);
        mPersonalIcon = (CircleImageView) root.findViewById(R.id.personal_Icon);
        mpersonal_text = (TextView) root.findViewById(R.id.personal_text);
        mMyMyMoney = root.findViewById(R.id.my_myMoney);
        mMyMyMoney.setOnClickListener(this);
        mMyData = root.findViewById(R.id.my_data);
        mMyData.setOnClickListener(this);

        all = (TextView) root.findViewById(R.id.all);
        month = (TextView) root.findViewById(R.id.month);
        day = (TextView) root.findViewById(R.id.day);
        surplus = (TextView) root.findViewById(R.id.surplus);
        mMyVetc = root.findViewById(R.id.my_vetc);
        mMyVetc.setOnClickListener(this);
        View lvPhone = root.findViewById(R.id.lv_phone);
        lvPhone.setOnClickListener(this);
        MyFenXiang = root.findViewById(R.id.my_fen_xiang);
        MyFenXiang.setOnClickListener(this);
        personalState = (TextView) root.findViewById(R.id.personal_state);
        tvVsionName = (TextView) root.findViewById(R.id.tv_VersionName);
    }

    /**
     * Fills the version label. If the package lookup throws, versionName stays null and the label
     * ends with the text null.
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
     * Reads versionName for the app's own package through the application context, so it does not
     * depend on the fragment being attached.
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = MyApplication.context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(MyApplication.context.getPackageName(), 0);
        return packInfo.versionName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, rather than once at creation, keeps balance and income current after the
        // detail screens started from onClick return.
        getMyData();
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Calls loadingContent without sending any request. The profile data itself is loaded by
        // getMyData in onResume.
        loadingContent();
    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        // A tap on the empty page calls loadingContent but sends no request of its own; data still
        // comes only from getMyData.
        loadingContent();
    }

    @Override
    public void onClick(View v) {
        // One DetailActivity intent is built up front, and each case picks the screen through
        // fragment_index plus a title. Every start uses request code 1, and onActivityResult only
        // forwards to the superclass.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        switch (v.getId()) {
            case R.id.personal_Icon:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYINFO);
                intent.putExtra("title", "资料维护");
                startActivityForResult(intent, 1);
                break;
            case R.id.my_data:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYINFO);
                intent.putExtra("title", "资料维护");
                intent.putExtra("story", story);
                // Falls back to the unverified label when no bank name was loaded or the server
                // sent JSON null, which optString reports as the text "null".
                if (myName == null || myName.equals(null) || myName.equals("null")) {
                    intent.putExtra("name", "未认证");
                } else {
                    intent.putExtra("name", myName);
                }
                intent.putExtra("myHead", myHead);
                startActivityForResult(intent, 1);
                break;
            case R.id.order_ed:
                intent.putExtra("fragment_index", DetailActivity.ORDER_EN);
                intent.putExtra("title", "完成订单");
                intent.putExtra("extendedincome", extendedinconme);
                startActivityForResult(intent, 1);
                break;
            case R.id.my_extend:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_EXTEND);
                intent.putExtra("title", "推广所得");
                intent.putExtra("extendedincome", extendedinconme);
                intent.putExtra("promotion_num", promotionNum);
                startActivityForResult(intent, 1);
                break;
            case R.id.my_myMoney:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_GETMONEY);
                intent.putExtra("title", "提现");
                startActivityForResult(intent, 1);
                break;
            case R.id.my_vetc:
                // This row opens MyVetcActivity instead of DetailActivity and hands over the token
                // and story directly as extras.
                Intent vetcIntent = new Intent(getActivity(), MyVetcActivity.class);
                String token = SessionUtils.extractData(UIUtils.getContext(), "token");
                vetcIntent.putExtra("token", token);
                vetcIntent.putExtra("story", story);
                startActivityForResult(vetcIntent, 1);
                break;
            case R.id.my_fen_xiang:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INVO);
                intent.putExtra("title", "邀请车友");
                startActivityForResult(intent, 1);
                break;
            case R.id.bao_zheng_jin:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MY_CAUTION_MONEY);
                intent.putExtra("title", "保证金");
                startActivityForResult(intent, 1);
                break;
            case R.id.lv_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
// 将电话号码赋值给Data
                intent2.setData(Uri.parse("tel:01234567890"));
                startActivity(intent2);
                break;
        }
    }

    private String optTiome(String time) {
        // Parses the text as decimal seconds with Integer.valueOf, which throws
        // NumberFormatException for non-numeric or null input, then formats the seconds with
        // TimeUtil.secToTime.
        return TimeUtil.secToTime(Integer.valueOf(time));
    }

    @Subscriber(tag = "Updata")
    private void Updata(boolean isclose) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        // Asks the server to end the session, then clears local login state whichever status comes
        // back. A reply with a null status leaves everything as it was.
        OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/outlogin")
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                                SessionUtils.storeData(getActivity(), "login_status", "0");
                                SessionUtils.clearData(getActivity(), "token");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from the application context returned by UIUtils, not from an
                                // activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UIUtils.getContext().startActivity(intent);
                                getActivity().finish();
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onLoadingCreateView, so the bus drops its reference to this
        // fragment when it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
