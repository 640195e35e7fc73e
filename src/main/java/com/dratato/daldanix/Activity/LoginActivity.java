/*
 * Login screen for drivers that also shows a looping banner of images supplied by the server.
 * onCreate goes straight to MainActivity when the stored login_status is "1". Otherwise the user
 * logs in by tapping the login image, or automatically in onResume when the launching Intent
 * carries tel and pwd extras. login() sends the credentials, and on success stores the status,
 * token and account fields through SessionUtils before leaving. downloadImage() fills
 * ViewPagerAdapter, then LoginHandler advances the pager on a timer until onDestroy cancels it; an
 * EventBus "close" event finishes the screen.
 */
package com.dratato.daldanix.Activity;

import Tools.KeyBoardUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratato.daldanix.Global.MyApplication;
import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.imageloader.ImageLoader;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;
import ppg.com.yanlibrary.widget.rippleeffect.RippleView;

public class LoginActivity extends Activity {

    private static final String TAG = "123";

    private EditText editLoginPhone;
    private EditText editLoginPwd;
    private RippleView tvLoadMore;
    private View Rl_login;
    private ImageView tvLoginLogin;
    private ViewPager viewPager;
    private List<ImageView> mImages = new ArrayList<>();


    private TextView tvLoginRegister;
    private TextView tvLoginRepassword;
    private TextView tvLoginPhone;
    private List<String> imageList;
    private ViewPagerAdapter adapter;
    /**
     * There is a single timer instance, so start() and onDestroy() both act on the same Runnable
     * that is pending on UIUtils' handler.
     */
    private final LoginHandler task = new LoginHandler();

    private Map<String, String> cityMap;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the "close" subscriber only receives
        // events while this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_login);
        // A successful status "1" login writes this login_status value, so a returning user skips
        // this screen.
        if (SessionUtils.extractData(UIUtils.getContext(), "login_status").equals("1")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        initView();
        downloadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the phone and password fields are refilled from the launching
        // Intent each time.
        Intent intent = getIntent();
        String phoneName = intent.getStringExtra("tel");
        String password = intent.getStringExtra("pwd");
        editLoginPhone.setText(phoneName);
        editLoginPwd.setText(password);
        //注册完毕直接登录
        if (!"".equals(phoneName) && !"".equals(password) && phoneName != null && password != null) {
            // Logs in with the values read back from the fields and trimmed, not with the raw
            // extras.
            login(editLoginPhone.getText().toString().trim(), editLoginPwd.getText().toString().trim());
        }
    }

    private void initView() {
        editLoginPhone = (EditText) findViewById(R.id.edit_login_hpone);
        editLoginPwd = (EditText) findViewById(R.id.edit_login_pwd);
        tvLoadMore = (RippleView) findViewById(R.id.tv_load_more);
        tvLoginLogin = (ImageView) findViewById(R.id.tv_login_login);
        tvLoginRepassword = (TextView) findViewById(R.id.tv_login_repassword);
        tvLoginPhone = (TextView) findViewById(R.id.tv_login_hpone);
        tvLoginRegister = (TextView) findViewById(R.id.tv_login_register);
        Rl_login = findViewById(R.id.RL_login);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        tvLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER);//注册
                intent.putExtra("title", "注册");
                startActivityForResult(intent, 1);
            }
        });

        tvLoginRepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REPASSWORD);//重设
                intent.putExtra("title", "重设密码");
                startActivityForResult(intent, 1);
            }
        });

        tvLoginLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login starts 230 ms after the tap, posted on the application handler.
                MyApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login(editLoginPhone.getText().toString().trim(), editLoginPwd.getText().toString().trim());
                    }
                }, 230);
            }
        });

        tvLoginPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接进入拨号方式
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:00000000000"));
                // Dials only when some app can handle ACTION_DIAL; otherwise the tap does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    private void downloadImage() {
        OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/getindexad")
                .addParams("id", "14")
                .tag(this)
                .build()
                .execute(this, new OkHttpCallBack.GetTaskCallBack(this, "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // A null status ignores the reply entirely; any other status besides "1"
                        // shows a toast and leaves the pager empty.
                        if (response.getStatus() != null) {
                            imageList = new ArrayList<>();
                            if (response.getStatus().equals("1")) {
                                JSONArray data = response.getJsonData().optJSONArray("data");
                                try {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) data.get(i);
                                        // getString throws JSONException when an entry lacks
                                        // "big", which stops the loop before addData, so the pager
                                        // keeps its previous content.
                                        String big = jsonObject.getString("big");
                                        imageList.add(big);
                                    }
                                    adapter.addData(imageList);
                                    // Starts far from position 0 so the user can also swipe
                                    // backwards. With 3 images the item is 30000, and 30000 % 3 =
                                    // 0, so the first image shows.
                                    viewPager.setCurrentItem(imageList.size() * 10000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This sits outside the try, so auto-scroll starts even if parsing
                                // failed. start() removes any pending post first, so repeated
                                // replies never stack timers.
                                task.start();
                            } else {
                                ToastUtil.toast2_bottom(LoginActivity.this, "网络缓慢，无法加载图片");
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.CACHE_AND_NETWORK);
    }

    public void login(String phoneNum, String password) {
        // If either field is empty after trimming, a toast is shown and no request is sent.
        if (!phoneNum.equals("") && !password.equals("")) {
            //非空操作
            OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/driver_login")
                    .addParams("tel", phoneNum)
                    .addParams("pwd", password)
                    .addParams("channel_id", SessionUtils.extractData(this, "channelId"))
                    .addParams("user_id", SessionUtils.extractData(this, "userId"))
                    .addParams("systemtype", "android")
                    .build()
                    .execute(this, new OkHttpCallBack.GetTaskCallBack(this, "登录中") {
                        @Override
                        public void onResponse(JsonBaseBean response) {
                            if (response.getStatus() != null) {
                                // Status "1" is a completed login, "2" means registered but the
                                // quiz is not passed yet, and anything else shows the server's
                                // info text.
                                if (response.getStatus().equals("1")) {
                                    ToastUtil.toast2_bottom(LoginActivity.this, "登陆成功！");
                                    KeyBoardUtils.closeKeybordAll(LoginActivity.this);
                                    //存储状态
                                    String stusts = response.getJsonData().optString("status");
                                    String token = response.getJsonData().optJSONObject("data").optString("app_login_token");
                                    SessionUtils.storeData(LoginActivity.this, "login_status", stusts);
                                    SessionUtils.storeData(UIUtils.getContext(), "token", token);
                                    storeAccount(response);
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (response.getStatus().equals("2")) {
                                    //已注册,尚未答题:答题通过后直接进入主页,两种登录方式都要存
                                    storeAccount(response);
                                    // Only the token and account are stored for status "2", not
                                    // login_status, so the next launch still opens this screen.
                                    SessionUtils.storeData(UIUtils.getContext(), "token", response.getJsonData().optJSONObject("data").optString("app_login_token"));
                                    AnsewrDialog();
                                } else {
                                    ToastUtil.toast2_bottom(LoginActivity.this, response.getInfo());
                                }
                            }
                        }
                    }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
        } else {
            ToastUtil.toast2_bottom(this, "账号或密码不能为空");
        }
    }

    /**
     * 存储账号:旧接口用的accountId与session,以及手机号
     */
    private void storeAccount(JsonBaseBean response) {
        // sessionId comes from the top-level JSON, while accountId and tel come from its data
        // object; optString yields "" for missing keys.
        JSONObject data = response.getJsonData().optJSONObject("data");
        SessionUtils.storeSession(this, response.getJsonData().optString("sessionId"));
        SessionUtils.storeData(this, "accountId", data.optString("accountId"));
        SessionUtils.storeData(this, "phone", data.optString("tel"));
    }

    /**
     * 提示是否未回答
     */
    private void AnsewrDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.backgroud_theme));
        dialog.setTitleText("尚未答题");
        dialog.setContentText("您已注册,但是没有通过答题,需要通过答题才能完成注册司机流程");
        dialog.setConfirmText("前往答题");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Intent intent = new Intent(LoginActivity.this, DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER_ASK);//答题
                intent.putExtra("title", "答题");
                // Uses the same request code 1 as the register and reset-password screens; the
                // dialog closes once the quiz screen is launched.
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Any EventBus post tagged "close" carrying true finishes this screen; false is ignored.
     */
    @Subscriber(tag = "close")
    private void close(boolean isclose) {
        if (isclose) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the banner loop, which would otherwise keep reposting itself and moving viewPager.
        UIUtils.getHandler().removeCallbacks(task);
    }


    /**
     * The pager reports Integer.MAX_VALUE pages and maps each position onto the loaded URLs by
     * modulo, which gives endless scrolling.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<String> data = new ArrayList<>();
        ImageLoader loader = ImageLoader.createImageLoader(getApplication());

        public ViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(LoginActivity.this);
            if (data.size() > 0) {
                // For example, 3 URLs and position 30001 give index 1.
                int index = position % data.size();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                loader.displayImage(data.get(index), imageView, false);
                container.addView(imageView);
                mImages.add(imageView);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(imageView);
                mImages.add(imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void addData(List<String> data) {
            // Clearing before copying makes a later reply replace the URLs rather than append to
            // them.
            this.data.clear();
            this.data.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    class LoginHandler implements Runnable {
        /**
         * The interval is drawn once per instance in the range [3500, 15500) ms and reused for
         * every step, so the pace is random per launch but steady afterwards.
         */
        int time = (int) (3500 + Math.random() * 12000);

        public void start() {
            UIUtils.getHandler().removeCallbacks(this);
            UIUtils.getHandler().postDelayed(this, time);
        }

        public void run() {
            //切换到下一张图片,按随机间隔循环
            int currentItem = viewPager.getCurrentItem();
            // Moves one page forward, then reposts itself, so the loop runs until onDestroy
            // removes it.
            viewPager.setCurrentItem(++currentItem);
            UIUtils.getHandler().postDelayed(this, time);
        }
    }
}
