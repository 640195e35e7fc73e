/*
 * Turns an integer type code into one screen. installSimpleFragment matches the code against the
 * constants below and passes a newly built fragment to the inherited replaceFragment, except for
 * the login code, which opens LoginActivity and finishes this activity instead. Every hosted
 * screen gets the same top bar from onCreateView, and the remaining lifecycle overrides only
 * forward to the superclass. Several codes build the same fragment class, and codes with no case
 * of their own install nothing, so the constant a caller picks does not always yield a distinct
 * screen.
 */
package com.dratato.daldanix.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.dratato.daldanix.Fragment.Answer.Answer;
import com.dratato.daldanix.Fragment.LoginAndRegister.DailyRegister;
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
import com.dratato.daldanix.Fragment.Order.DestinationDetail;
import com.dratato.daldanix.Fragment.Order.Order;
import com.dratato.daldanix.Fragment.Order.OrderDetail;
import com.dratato.daldanix.Fragment.Order.OrderEd;
import com.dratato.daldanix.Fragment.Order.OrderIng;
import com.dratato.daldanix.Fragment.StealGoods.StealGoods;
import com.dratato.daldanix.Fragment.StealGoods.StealGoodsNew;
import com.dratato.daldanix.Location.AMapGoto;
import com.dratato.daldanix.MyMore.About_app;
import com.dratato.daldanix.MyMore.Common;
import com.dratato.daldanix.MyMore.HeadlinesContent;

import ppg.com.yanlibrary.widget.TopBarLayout;

/**
 * Hosts one fragment chosen by an integer type; the constants below name those types.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Each type code must stay distinct, because each one named in installSimpleFragment is a case
     * label and Java rejects duplicate labels at compile time; the values run from 0 to 39 with 21
     * left unassigned, so a caller passing 21 lands in the default branch.
     */
    public static final int AMAPGOTO = 37;
    public static final int DAILYREGISTER = 39;
    /**
     * This constant has the same name as the imported DestinationDetail fragment class; in a case
     * label the name reads as this int field, while after new it reads as the class, so both uses
     * compile side by side.
     */
    public static final int DestinationDetail = 36;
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
    /**
     * No case checks 16, so this code falls to default and installs nothing.
     */
    public static final int FRAGMENT_MORE = 16;
    public static final int FRAGMENT_MY = 23;
    public static final int FRAGMENT_MYINFO = 9;
    public static final int FRAGMENT_MYVETCCAR = 26;
    /**
     * Builds the same MyMoneyNew fragment as FRAGMENT_MONEY, so codes 6 and 33 open one screen
     * type.
     */
    public static final int FRAGMENT_MY_CAUTION_MONEY = 33;
    public static final int FRAGMENT_MY_EXTEND = 32;
    public static final int FRAGMENT_MyBank = 24;
    /**
     * Its case label shares the default branch, so code 38 returns at once, just as an unknown
     * code does.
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
    /**
     * Like FRAGMENT_MORE, code 17 has no case of its own and reaches default.
     */
    public static final int FRAGMENT_WEBVIEW = 17;
    public static final int ORDER_EN = 31;

    /**
     * Every screen hosted here gets the same back-only bar from the inherited helper, whichever
     * type code is installed.
     */
    @Override
    protected void onCreateView(TopBarLayout topBar) {
        showTopBarOnlyBack();
    }

    @Override
    protected void installSimpleFragment(int fragmentType) {
        // Each case builds a new fragment object on every call, so a repeated call with the same
        // code, for example 19 twice, hands two separate OrderDetail instances to replaceFragment
        // rather than reusing the first.
        switch (fragmentType) {
            case FRAGMENT_LOGIN:
                // Login is the one code handled by starting another activity instead of installing
                // a fragment; finish() follows so this host is removed from the back stack and
                // Back from the login screen does not return here.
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
            case FRAGMENT_MY_CAUTION_MONEY:
                // Same fragment class as the FRAGMENT_MONEY case above; only the number differs.
                replaceFragment(new MyMoneyNew());
                return;
            case FRAGMENT_EXTEND_NUM:
                replaceFragment(new ExtendPeople());
                return;
            case FRAGMENT_ORDERING:
                replaceFragment(new OrderIng());
                return;
            case DestinationDetail:
                replaceFragment(new DestinationDetail());
                return;
            case AMAPGOTO:
                replaceFragment(new AMapGoto());
                return;
            // Code 38 shares this label with default, so it and every unmatched code, such as 21,
            // 16 or a negative number, return without calling replaceFragment.
            case FRAGMENT_NEW_MYVETC:
            default:
                return;
            // Though listed after default, this case still matches 39, because Java picks a switch
            // label by value, not by position; default runs only when no label equals the code.
            case DAILYREGISTER:
                replaceFragment(new DailyRegister());
                return;
        }
    }

    /**
     * Adds nothing beyond the superclass, and neither do onDestroy and onPostCreate below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
