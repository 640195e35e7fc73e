/*
 * Referral summary screen that reads promotion_num and extendedincome from the host activity's
 * intent, shows both, and routes taps on three views to DetailActivity. The two summary rows open
 * the same detail fragment with tag 1 or 2, which ExtendPeople uses to pick its list. The income
 * row also forwards extendedincome for display there, and the third view opens the invite
 * fragment. EventBus registration in onLoadingCreateView is paired with unregistration in
 * onDestroy.
 */
package com.dratato.daldanix.Fragment.My.MyEetend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.R;

import org.simple.eventbus.EventBus;

import ppg.com.yanlibrary.fragment.LoadingFragment;

public class MyExtend extends LoadingFragment implements View.OnClickListener {
    View root;
    private RelativeLayout rlExtendNum;
    private RelativeLayout rlExtendReceive;
    private TextView tvExtendNum;
    private TextView tvExtendTotal;
    private double extendedincome;
    private int promotion_num;

    public MyExtend() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_my_extend, container, false);
        getIntent();
        initView();
        return root;
    }

    private void getIntent() {
        Intent intent = getActivity().getIntent();
        // Both extras default to 0 when absent; string concatenation then shows the income as
        // "0.0".
        extendedincome = intent.getDoubleExtra("extendedincome", 0.00d);
        promotion_num = intent.getIntExtra("promotion_num", 0);
    }

    private void initView() {
        rlExtendNum = (RelativeLayout) root.findViewById(R.id.tui_jian_renshu);
        rlExtendReceive = (RelativeLayout) root.findViewById(R.id.tui_jian_suode);
        LinearLayout llTuiJian = (LinearLayout) root.findViewById(R.id.tui_jian);
        tvExtendNum = (TextView) root.findViewById(R.id.tv_tui_jian_renshu);
        tvExtendTotal = (TextView) root.findViewById(R.id.tv_tui_jian_suode);
        tvExtendNum.setText(promotion_num + "");
        tvExtendTotal.setText(extendedincome + "");

        // This fragment handles all three clicks, and onClick tells them apart by view id.
        rlExtendNum.setOnClickListener(this);
        rlExtendReceive.setOnClickListener(this);
        llTuiJian.setOnClickListener(this);
    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }

    @Override
    public void onClick(View v) {
        // A fresh intent is built on every tap; an id outside the switch starts nothing.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        switch (v.getId()) {
            case R.id.tui_jian_renshu:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EXTEND_NUM);
                intent.putExtra("title", "推荐人数");
                // The tag values 1 and 2 must match the branches in ExtendPeople.initView.
                intent.putExtra("tag", 1);
                startActivity(intent);
                break;
            case R.id.tui_jian_suode:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EXTEND_NUM);
                intent.putExtra("title", "推荐所得");
                intent.putExtra("tag", 2);
                // Only the income list receives extendedincome, because only that mode displays
                // it.
                intent.putExtra("extendedincome", extendedincome);
                startActivity(intent);
                break;
            case R.id.tui_jian:
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INVO);
                intent.putExtra("title", "邀请车友");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
