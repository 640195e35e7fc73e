/*
 * Shows the account page: the phone row shows the number stored in the session under "phone", and
 * tapping the phone or password row opens DetailActivity for the phone-check page or the password
 * page. Each row passes the page to show in the "fragment_index" extra and its heading in "title",
 * and both use request code 1.
 */
package com.dratato.daldanix.Fragment.My.MyAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.utils.SessionUtils;

/**
 * 我的账户
 */
public class MyAccount extends LoadingFragment {

    private RelativeLayout mAccountPhone;
    private RelativeLayout mAccountPassword;

    View root;
    private TextView mMyinfoName;
    private TextView phone;

    public MyAccount() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container does not get this view here; the inflated view
        // is kept in root and returned at the end.
        root = inflater.inflate(R.layout.fragment_my_account, container, false);

        mAccountPhone = (RelativeLayout) root.findViewById(R.id.account_phone);
        mAccountPassword = (RelativeLayout) root.findViewById(R.id.account_password);
        mMyinfoName = (TextView) root.findViewById(R.id.myinfo_name);
        phone= (TextView) root.findViewById(R.id.phone);
        // The number is read from the session only once, when this view is built, so a number
        // stored later shows only after the view is built again.
        phone.setText(SessionUtils.extractData(getActivity(), "phone"));

        mAccountPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REPHONENUM);
                intent.putExtra("title", "验证当前手机号");
                // Both rows use request code 1, so a result for this fragment cannot be told apart
                // by its code alone.
                startActivityForResult(intent, 1);
            }
        });

        mAccountPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REPASSWORD);
                intent.putExtra("title", "修改密码");
                startActivityForResult(intent, 1);
            }
        });

        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }
}
