/*
 * Shows one screen chosen by an integer type code, as DetailActivity does, but also flags its
 * window to appear over the lock screen and turn the display on. installSimpleFragment maps a code
 * to a newly built fragment handed to the inherited replaceFragment, while code 0 opens
 * LoginActivity and finishes this activity. The switch has no cases for 36, 37 or 39, and codes
 * 16, 17, 21 and 38 also reach its empty default. The lifecycle overrides forward to the
 * superclass and write debug lines through Logger that trace creation, destruction and
 * configuration changes.
 */
package com.dratato.daldanix.Activity;

import android.content.res.Configuration;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;
import com.dratato.daldanix.Fragment.Answer.Answer;
import com.dratato.daldanix.Fragment.LoginAndRegister.Register;
import com.dratato.daldanix.Fragment.LoginAndRegister.RegisterError;
import com.dratato.daldanix.Fragment.LoginAndRegister.RegisterOK;
import com.dratato.daldanix.Fragment.My.My;
import com.dratato.daldanix.Fragment.My.MyAccount.MyAccount;
import com.dratato.daldanix.Fragment.My.MyAccount.RePassWord;
import com.dratato.daldanix.Fragment.My.MyAccount.RePhoneNum;
import com.dratato.daldanix.Fragment.My.MyAccount.RePhoneNum2;
import com.dratato.daldanix.Fragment.My.MyEetend.ExtendPeople;
import com.dratato.daldanix.Fragment.My.MyEetend.MyExtend;
import com.dratato.daldanix.Fragment.My.MyInfo.MyInfo;
import com.dratato.daldanix.Fragment.My.MyInvo;
import com.dratato.daldanix.Fragment.My.MyPay.GetMoney;
import com.dratato.daldanix.Fragment.My.MyPay.MyBank;
import com.dratato.daldanix.Fragment.My.MyPay.MyMoneyNew;
import com.dratato.daldanix.Fragment.My.MyPay.MyPayList.MyPayInfo;
import com.dratato.daldanix.Fragment.My.MyPay.MyPayList.MyPayList;
import com.dratato.daldanix.Fragment.My.MyPay.Recharge;
import com.dratato.daldanix.Fragment.My.MyVetcCar;
import com.dratato.daldanix.Fragment.My.SetTime;
import com.dratato.daldanix.Fragment.Order.Order;
import com.dratato.daldanix.Fragment.Order.OrderDetail;
import com.dratato.daldanix.Fragment.Order.OrderEd;
import com.dratato.daldanix.Fragment.Order.OrderIng;
import com.dratato.daldanix.Fragment.StealGoods.StealGoods;
import com.dratato.daldanix.Fragment.StealGoods.StealGoodsNew;
import com.dratato.daldanix.MyMore.About_app;
import com.dratato.daldanix.MyMore.Common;
import com.dratato.daldanix.MyMore.HeadlinesContent;

import ppg.com.yanlibrary.widget.TopBarLayout;

/**
 * Its constants hold the same numbers as the same-named ones in DetailActivity, so a code means
 * the same screen in both where each switch has the case; this class adds FRAGMENT_MYVETC at 21
 * and lacks AMAPGOTO, DestinationDetail and DAILYREGISTER.
 */
public class DetailActivity2 extends BaseActivity {
    public static final int FRAGMENT_ABOUT_APP = 29;
    public static final int FRAGMENT_ACCOUNT = 12;
    public static final int FRAGMENT_ANSWER = 18;
    public static final int FRAGMENT_COMMON = 30;
    public static final int FRAGMENT_EXTEND_NUM = 34;
    public static final int FRAGMENT_GETMONEY = 15;
    public static final int FRAGMENT_HEADLINESCONTENT = 28;
    public static final int FRAGMENT_INVO = 5;
    public static final int FRAGMENT_LOGIN = 0;
    public static final int FRAGMENT_MAIN = 27;
    public static final int FRAGMENT_MONEY = 6;
    public static final int FRAGMENT_MORE = 16;
    public static final int FRAGMENT_MY = 23;
    public static final int FRAGMENT_MYINFO = 9;
    /**
     * Takes the one number left free in DetailActivity, yet no case below checks 21, so passing it
     * installs nothing.
     */
    public static final int FRAGMENT_MYVETC = 21;
    public static final int FRAGMENT_MYVETCCAR = 26;
    /**
     * Builds the same MyMoneyNew fragment as FRAGMENT_MONEY, so codes 6 and 33 open one screen
     * type.
     */
    public static final int FRAGMENT_MY_CAUTION_MONEY = 33;
    public static final int FRAGMENT_MY_EXTEND = 32;
    public static final int FRAGMENT_MyBank = 24;
    /**
     * Unlike DetailActivity, no case label names 38 here; it reaches default along with any other
     * unmatched code.
     */
    public static final int FRAGMENT_NEW_MYVETC = 38;
    public static final int FRAGMENT_ORDER = 4;
    public static final int FRAGMENT_ORDERDETAIL = 19;
    public static final int FRAGMENT_ORDERING = 35;
    public static final int FRAGMENT_PAYINFO = 8;
    public static final int FRAGMENT_PAYLIST = 7;
    public static final int FRAGMENT_RECHARGE = 14;
    public static final int FRAGMENT_REGISTER = 2;
    public static final int FRAGMENT_REGISTERERROR = 20;
    /**
     * Codes 1 and 18 (FRAGMENT_ANSWER) both install an Answer fragment.
     */
    public static final int FRAGMENT_REGISTER_ASK = 1;
    public static final int FRAGMENT_REGISTER_OK = 3;
    public static final int FRAGMENT_REPASSWORD = 10;
    public static final int FRAGMENT_REPHONENUM = 11;
    public static final int FRAGMENT_REPHONENUM2 = 13;
    public static final int FRAGMENT_SETTINGTIME = 22;
    public static final int FRAGMENT_STEALOREDER = 25;
    public static final int FRAGMENT_WEBVIEW = 17;
    public static final int ORDER_EN = 31;

    /**
     * Every screen hosted here gets the same back-only bar from the inherited helper, whichever
     * code is installed.
     */
    @Override
    protected void onCreateView(TopBarLayout topBar) {
        showTopBarOnlyBack();
    }

    @Override
    protected void installSimpleFragment(int fragmentType) {
        // Each case builds a new fragment object on every call, so calling twice with the same
        // code, say 35, hands two separate OrderIng instances to replaceFragment.
        switch (fragmentType) {
            case FRAGMENT_LOGIN:
                // Login alone starts another activity instead of installing a fragment; finish()
                // removes this host so Back from the login screen does not return here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            case FRAGMENT_REGISTER_ASK:
                replaceFragment(new Answer());
                return;
            case FRAGMENT_REGISTER:
                replaceFragment(new Register());
                return;
            case FRAGMENT_REGISTER_OK:
                replaceFragment(new RegisterOK());
                return;
            case FRAGMENT_ORDER:
                replaceFragment(new Order());
                return;
            case FRAGMENT_INVO:
                replaceFragment(new MyInvo());
                return;
            case FRAGMENT_MONEY:
                replaceFragment(new MyMoneyNew());
                return;
            case FRAGMENT_PAYLIST:
                replaceFragment(new MyPayList());
                return;
            case FRAGMENT_PAYINFO:
                replaceFragment(new MyPayInfo());
                return;
            case FRAGMENT_MYINFO:
                replaceFragment(new MyInfo());
                return;
            case FRAGMENT_REPASSWORD:
                replaceFragment(new RePassWord());
                return;
            case FRAGMENT_REPHONENUM:
                replaceFragment(new RePhoneNum());
                return;
            case FRAGMENT_ACCOUNT:
                replaceFragment(new MyAccount());
                return;
            case FRAGMENT_REPHONENUM2:
                replaceFragment(new RePhoneNum2());
                return;
            case FRAGMENT_RECHARGE:
                replaceFragment(new Recharge());
                return;
            case FRAGMENT_GETMONEY:
                replaceFragment(new GetMoney());
                return;
            case FRAGMENT_ANSWER:
                replaceFragment(new Answer());
                return;
            case FRAGMENT_ORDERDETAIL:
                replaceFragment(new OrderDetail());
                return;
            case FRAGMENT_REGISTERERROR:
                replaceFragment(new RegisterError());
                return;
            case FRAGMENT_SETTINGTIME:
                replaceFragment(new SetTime());
                return;
            case FRAGMENT_MY:
                replaceFragment(new My());
                return;
            case FRAGMENT_MyBank:
                replaceFragment(new MyBank());
                return;
            case FRAGMENT_STEALOREDER:
                replaceFragment(new StealGoods());
                return;
            case FRAGMENT_MYVETCCAR:
                replaceFragment(new MyVetcCar());
                return;
            case FRAGMENT_MAIN:
                replaceFragment(new StealGoodsNew());
                return;
            case FRAGMENT_HEADLINESCONTENT:
                replaceFragment(new HeadlinesContent());
                return;
            case FRAGMENT_ABOUT_APP:
                replaceFragment(new About_app());
                return;
            case FRAGMENT_COMMON:
                replaceFragment(new Common());
                return;
            case ORDER_EN:
                replaceFragment(new OrderEd());
                return;
            case FRAGMENT_MY_EXTEND:
                replaceFragment(new MyExtend());
                return;
            // Same fragment class as the FRAGMENT_MONEY case; only the number differs.
            case FRAGMENT_MY_CAUTION_MONEY:
                replaceFragment(new MyMoneyNew());
                return;
            case FRAGMENT_EXTEND_NUM:
                replaceFragment(new ExtendPeople());
                return;
            case FRAGMENT_ORDERING:
                replaceFragment(new OrderIng());
                return;
            // Any code without a label, such as 16, 17, 21, 36, 38 or a negative number, returns
            // here without calling replaceFragment.
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // show over the lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Runs after the window flags are set, so both flags are already on the window before the
        // base class setup and before the window is first shown; the two flags are ORed into one
        // mask so a single addFlags call applies them.
        super.onCreate(savedInstanceState);
        // Debug logging through Logger; with the matching lines in onDestroy and
        // onConfigurationChanged it traces one instance's lifecycle.
        Logger.d("DetailActivity2+onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("DetailActivity2+onDestroy");
    }

    /**
     * Android calls this only for configuration changes the manifest declares this activity
     * handles; for any other change the activity is recreated, so the onDestroy and onCreate log
     * lines appear instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("DetailActivity2+onConfigurationChanged");
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
