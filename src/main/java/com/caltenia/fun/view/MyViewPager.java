/*
 * A ViewPager that ignores touch for paging: it never intercepts events from its pages and never
 * handles the ones that reach it, so swipes cannot change pages and only setCurrentItem does,
 * while touches still reach the page contents.
 */
package com.caltenia.fun.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的 ViewPager：不能左右滑动翻页，只由底部标签切换
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
