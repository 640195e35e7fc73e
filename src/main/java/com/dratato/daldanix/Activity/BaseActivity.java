/*
 * Base for pages that each show one fragment. onCreate sets the top-bar title from the "title"
 * extra. On first creation only, it passes "fragment_index" to the subclass's
 * installSimpleFragment, which shows its choice through replaceFragment.
 */
package com.dratato.daldanix.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ppg.com.yanlibrary.activity.TopBarActvity;

/**
 * 承载一个Fragment的页面:标题取 extra "title",显示哪个页面由 extra "fragment_index"
 * 交给子类的 installSimpleFragment 决定。
 */
public abstract class BaseActivity extends TopBarActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBar().setTopBarTitle(getIntent().getStringExtra("title"));
        // 重建时Fragment由系统恢复
        if (savedInstanceState == null) {
            // A missing extra arrives as -1, and each subclass decides what that means.
            installSimpleFragment(getIntent().getIntExtra("fragment_index", -1));
        }
    }

    protected abstract void installSimpleFragment(int fragmentType);

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commit();
    }

    public void showTopBarOnlyBack() {
        getTopBar().showBack(true);
    }
}
