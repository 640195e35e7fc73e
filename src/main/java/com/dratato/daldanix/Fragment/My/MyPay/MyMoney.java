/*
 * Shows the balance screen and opens DetailActivity with request code 1, for the payment list from
 * the top-bar button or for recharge from the in-page button.
 */
package com.dratato.daldanix.Fragment.My.MyPay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;

public class MyMoney extends LoadingFragment {
    View root;
    public MyMoney() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("明细", (v) -> {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PAYLIST);
            intent.putExtra("title","明细");
            startActivityForResult(intent,1);
        });

        root = inflater.inflate(R.layout.fragment_money, container, false);
        // The recharge screen is started 230 ms after the tap, through a Handler post, rather than
        // at once.
        root.findViewById(R.id.tv_getMoney).setOnClickListener((v) -> {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RECHARGE);
                    intent.putExtra("title","充值");
                    startActivityForResult(intent,1);
                }
            }, 230);
        });

        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        if (loadingContent()){

        }

    }
}
