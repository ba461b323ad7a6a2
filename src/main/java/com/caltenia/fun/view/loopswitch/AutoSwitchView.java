/*
 * Advances the banner by one page every SWITCH_INTERVAL milliseconds through a self-reposting
 * Runnable that runs while the view is attached and pauses from finger down to finger up. Its
 * setAdapter overload keeps the adapter and jumps to a middle page so swiping left works from the
 * start.
 */
package com.caltenia.fun.view.loopswitch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的广告 ViewPager：每隔 SWITCH_INTERVAL 翻到下一页，手指按住时暂停
 */
public class AutoSwitchView extends ViewPager {

    private static final long SWITCH_INTERVAL = 4000;

    private AutoSwitchAdapter mAdapter;

    private Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // With one item or none the page stays put, but the Runnable still reposts itself and
            // keeps ticking.
            if (mAdapter != null && mAdapter.getRealCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            startSwitch();
        }
    };

    public AutoSwitchView(Context context) {
        super(context);
    }

    public AutoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 从中间开始，左右都能循环滑动
     */
    public void setAdapter(AutoSwitchAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
        int count = adapter.getRealCount();
        if (count > 1) {
            // Rounds the middle down to a multiple of count so the first page shows data index 0:
            // with count 3, 1073741823 / 3 = 357913941, and × 3 gives 1073741823 again.
            setCurrentItem(Integer.MAX_VALUE / 2 / count * count, false);
        }
    }

    private void startSwitch() {
        // Removing first keeps at most one pending switch, so repeated calls only restart the
        // wait.
        removeCallbacks(mSwitchRunnable);
        postDelayed(mSwitchRunnable, SWITCH_INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mSwitchRunnable);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startSwitch();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSwitchRunnable);
        super.onDetachedFromWindow();
    }
}
