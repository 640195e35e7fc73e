/*
 * Registers with the default EventBus while building its view and unregisters in onDestroy, so
 * each registration is matched before the instance is destroyed. Its data-request hook only calls
 * loadingContent and makes no network request.
 */
package com.dratato.daldanix.Fragment.My.MyEetend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.simple.eventbus.EventBus;

import ppg.com.yanlibrary.fragment.LoadingFragment;

public class ExtendMoney extends LoadingFragment {

    View root;
    public ExtendMoney() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        initView();
        return root;
    }

    private void initView() {

    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
