/*
 * Home screen with three tabs. Each tab click, and the initial fragment_index, goes through
 * installSimpleFragment, which marks the selected tab, sets the title and swaps in the fragment.
 * onCreate also starts the background order service and the location service once, starts push,
 * and forwards a tapped new-order notification to the detail page.
 */
package com.dratato.daldanix.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dratato.daldanix.Fragment.My.My;
import com.dratato.daldanix.Fragment.Order.Order;
import com.dratato.daldanix.Fragment.StealGoods.StealGoods;
import com.dratato.daldanix.Location.ServiceUtil;
import com.dratato.daldanix.Location.UploadPOIService;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.widget.TopBarLayout;

/** 主页:抢单、订单、我的三个标签;启动后台接单服务与推送 */
public class MainActivity extends BaseActivity {

    private static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";
    private TextView[] tabs;

    @Override
    protected void onCreateView(TopBarLayout topBar) {
        ViewGroup root = (ViewGroup) topBar.getParent();
        // The tab bar is inflated into the same container that holds the top bar.
        getLayoutInflater().inflate(R.layout.layout_main_tabs, root, true);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_steal), (TextView) findViewById(R.id.tab_order), (TextView) findViewById(R.id.tab_my)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy is taken because the anonymous listener cannot read the changing loop
            // variable.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installSimpleFragment(index);
                }
            });
        }
    }

    @Override
    protected void installSimpleFragment(int tab) {
        // Any value other than 1 or 2, including the -1 default when no fragment_index is given,
        // selects tab 0, the grab-order tab. This step needs tabs already filled by onCreateView.
        tab = tab == 1 || tab == 2 ? tab : 0;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
        // Overwrites the "title" extra that BaseActivity.onCreate set just before.
        getTopBar().setTopBarTitle(tabs[tab].getText().toString());
        replaceFragment(tab == 0 ? new StealGoods() : tab == 1 ? new Order() : new My());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when UploadPOIService is already running, so returning to this screen does not
        // start the services or reschedule the alarm again.
        if (!ServiceUtil.isServiceRunning(this, UploadPOIService.class.getName())) {
            ServiceUtil.invokeTimerPOIService(this);
            ServiceUtil.callLication(this);
        }
        PushManager.startWork(getApplicationContext(), PUSH_API_KEY);
        // 从新订单通知进入:转到抢单页
        Intent intent = getIntent();
        // Only a launch carrying "order_id" opens the detail page; the other extras are copied as
        // they are and may be null.
        if (intent.getStringExtra("order_id") != null) {
            Intent steal = new Intent(this, DetailActivity.class);
            steal.putExtra("fragment_index", DetailActivity.FRAGMENT_MAIN);
            steal.putExtra("title", "抢单");
            steal.putExtra("order_id", intent.getStringExtra("order_id"));
            steal.putExtra("order_status", intent.getStringExtra("order_status"));
            steal.putExtra("tel", intent.getStringExtra("tel"));
            steal.putExtra("status", intent.getStringExtra("status"));
            startActivity(steal);
        }
    }
}
