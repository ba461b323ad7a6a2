/*
 * Detects the end of scrolling by polling: startScrollerTask records the scroll offset and posts a
 * check, and each check compares the offset with the previous one, reposting while it changes. The
 * shared isStarted flag keeps a single check chain pending.
 */
package com.caltenia.fun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 
 * 监听滚动的ScrollView 
 */  
public class MyScrollView extends ScrollView {  

    private static final String TAG = "MyScrollView";

    /**
     * Offset seen at the previous check.
     */
    private int initialPosition;

    /**
     * Milliseconds between checks.
     */
    private int newCheck = 200;

    private OnScrollChangeListener onScrollChangeListener;
    boolean isStarted = false;

    /** 
     * 监听滚动结束事件的Runnable 
     */  
    private Runnable scrollerTask = new Runnable() {  

        // 当ScrollView滚动停止时，newPosition和initialPosition是相同的 
        public void run()  
        {  
            int newPosition = getScrollY();
            boolean scrolled = true;
            // Example: offset 0 at start and 150 at the first check reports true and reposts; 150
            // again next time reports false and ends the chain.
            if (initialPosition - newPosition == 0) {// 表示已停止
                isStarted = false;
                scrolled = false;
            }
            else {// 处于滚动中
                scrolled = true;
                initialPosition = getScrollY();
                MyScrollView.this.postDelayed(scrollerTask, newCheck);
                isStarted = true;
            }

            if (onScrollChangeListener != null) {
                onScrollChangeListener.onScrollChanged(scrolled);
            }
        }  
    };  

    public MyScrollView(Context context, AttributeSet attrs) {  
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    /** 
     * 开始监听这个ScrollView的滚动事件 
     */  
    public void startScrollerTask() {
        // Calls made while a chain is pending are ignored.
        if(!isStarted) {
            isStarted = true;
            initialPosition = getScrollY();
            MyScrollView.this.postDelayed(scrollerTask, newCheck);
        }
    }  

    public interface OnScrollChangeListener {
        void onScrollChanged(boolean isFling);
    }




}
