/*
 * ViewPager whose swipe paging can be switched off with setScrollble; it starts switched on.
 */
package com.dratato.daldanix.Fragment.Answer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 可关闭手势滑动的ViewPager,答题时只能用按钮翻页 */
public class MyViewPager extends ViewPager {

    private boolean scrollble = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, both touch methods return false without calling super, so the pager neither
        // intercepts nor handles swipes; setCurrentItem still changes pages.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
