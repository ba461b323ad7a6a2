package com.caltenia.fun.view.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when a wheel starts scrolling
 * <li> The onScrollingFinished() method is called when scrolling finished.
 */
public interface OnWheelScrollListener {

    /**
     * 滚动前
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动停止后
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
