/*
 * Supplies a ScrollView as the refreshable view and decides pull readiness from its scroll offset
 * compared with its single child's height.
 */
package com.caltenia.fun.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView；布局里写在它里面的唯一子 View 就是 ScrollView 的内容
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only at scroll offset 0, the very top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With a 2000 px child in an 800 px view, this is ready from scrollY 1200. Content shorter
        // than the view gives a negative bound, so it is always ready; no child also counts as
        // ready.
        return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
