/*
 * A ViewPager whose height follows its current page: pages register their root views by position,
 * onMeasure measures the current page's view with no height limit and then fixes the pager to
 * exactly that height, and the page-change listener requests a new layout so the height is
 * recomputed on every page switch.
 */
package com.caltenia.fun.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 高度跟随当前页内容的 ViewPager（放在 ScrollView 里用）。
 * 每一页在 onCreateView 里用 setObjectForPosition 登记自己的根 View
 */
public class CustomViewPager extends ViewPager {

    private HashMap<Integer, View> mChildrenViews = new HashMap<>();

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    public void setObjectForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A page that has not registered yet falls back to the normal ViewPager measurement;
        // registering again for a position replaces the earlier view.
        View child = mChildrenViews.get(getCurrentItem());
        if (child != null) {
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
