/*
 * Hosts the order screen: three order-list fragments in a ViewPager, with a TabLayout showing
 * matching titles. onLoadingCreateView sets the top bar title, inflates the layout and calls
 * initTabLayoutAndViewPage. That method rebuilds the fragment list, wraps it in PagerAdper using
 * the child fragment manager and links the tabs to the pager. The page order in viewroot and the
 * order of mTitles must match, because tab titles are looked up by the same position.
 */
package com.dratato.daldanix.Fragment.Order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.List;

import ppg.com.yanlibrary.fragment.LoadingFragment;

/**
 * Order
 */
public class Order extends LoadingFragment {


    private ViewPager ViewPager;
    private TabLayout tabLayout;

    /**
     * Cleared before filling, so a recreated view does not append a second set of three pages.
     */
    List<Fragment> viewroot = new ArrayList<>();
    private PagerAdper pagerAdper;
    private View root;

    public Order() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getTopBar().getTopBarTitle().setText("我的订单");
        root = inflater.inflate(R.layout.fragment_order, container, false);
        initTabLayoutAndViewPage();
        return root;

    }

    /**
     * 加载TabLayout和对应的ViewPager
     */
    private void initTabLayoutAndViewPage() {
        tabLayout = (TabLayout) root.findViewById(R.id.TabLayout);
        ViewPager = (ViewPager) root.findViewById(R.id.ViewPager);
        viewroot.clear();
        viewroot.add(0, new OrderGoing());
        viewroot.add(1, new OrderIng());
        viewroot.add(2, new OrderEd());

        //设置ViewPage.宿主和页面
        pagerAdper = new PagerAdper(viewroot, getChildFragmentManager());
        ViewPager.setAdapter(pagerAdper);
        // With three pages, a limit of 3 keeps every page alive while switching tabs.
        ViewPager.setOffscreenPageLimit(3);  //保留3个页面不销毁

        // Tabs take their text from getPageTitle, so this must come after setAdapter.
        tabLayout.setupWithViewPager(ViewPager);

        //设置TabLayout模式:
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);           //平铺式，当title内容过多，无法在一屏显示完全时不会提供任何滚动机制 title占据这一行
        // This second gravity call overrides the center setting above, leaving the tabs stretched
        // to fill the row.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    public class PagerAdper extends FragmentStatePagerAdapter {
        private List<Fragment> views;
        /**
         * Indexed by page position; a page added to viewroot without a title here would throw in
         * getPageTitle.
         */
        private String[] mTitles = {"待取件验证", "验证收货人", "已完成订单"}; //定义的是每个页面的名字

        public PagerAdper(List<Fragment> views, FragmentManager fm) { // views是其它页面的容器
            super(fm);
            this.views = views;
        }

        /**
         * 返回页面个数
         */
        public int getCount() {
            return views != null ? views.size() : 0;   // 返回一共有多少个页面
        }


        /**
         * instantiateItem是当前要显示的数据，当前的View视图和它需要的数据放在一起
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position); //调用父类的方法
        }


        //设置标题
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];

        }


        /**
         * 返回POSITION_NONE，使notifyDataSetChanged时重新创建页面
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page reports POSITION_NONE, so notifyDataSetChanged destroys and rebuilds all
            // pages rather than keeping the existing ones.
            return POSITION_NONE;

        }

        /**
         * 切换页面时相应的创建Fragment
         *
         * @param position
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initTabLayoutAndViewPage instead of creating new
            // ones.
            return views.get(position);
        }


    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }



}
