/*
 * Lets the user drag an activity's content rightward from the left edge to close it. After
 * attachToActivity moves the window content into this layout, a ViewDragHelper captures edge drags
 * and clamps the content between 0 and the layout width; the recorded offset and percent let
 * onLayout keep the content in place and drawChild shade the uncovered strip. Releasing settles
 * the content fully open or back, and reaching the full width finishes the activity with no
 * transition.
 */
package com.caltenia.fun.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕左边缘向右滑动关闭 Activity。
 * attachToActivity 把 Activity 的内容放进本布局；滑过宽度的 SCROLL_THRESHOLD 松手（或向右快滑）即关闭
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int SCRIM_COLOR = 0x99000000;

    private Activity mActivity;
    private View mContentView;
    private ViewDragHelper mDragHelper;
    /**
     * Current left offset of the content in pixels, kept so onLayout can restore it after any
     * relayout.
     */
    private int mContentLeft;
    /**
     * mContentLeft divided by the width, 0 to 1; it drives the scrim alpha and the release
     * decision.
     */
    private float mScrollPercent;
    /**
     * Makes onScrollOverThreshold fire once per gesture; reset on each edge touch.
     */
    private boolean mOverThresholdNotified;
    private List<SwipeListener> mListeners = new ArrayList<>();

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /**
     * 把 activity 窗口的内容移进本布局，再把本布局放回窗口
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // 0 when the theme defines no window background; setBackgroundResource(0) then leaves the
        // content with no background.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // 窗口背景是透明的，内容自己带上主题的窗口背景
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mContentView != null && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mContentView == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mContentView != null) {
            // FrameLayout places the content at left 0; shifting it by the stored offset keeps a
            // relayout during a drag or settle from snapping it back home.
            mContentView.offsetLeftAndRight(mContentLeft - mContentView.getLeft());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // 内容左边露出的部分画一层渐淡的阴影
        if (child == mContentView && mContentLeft > 0) {
            // Alpha fades from 0x99 as the content moves: at 30% open it is 153 × 0.7 = 107, and
            // at full width it is 0.
            int alpha = (int) ((SCRIM_COLOR >>> 24) * (1 - mScrollPercent));
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased one frame at a time until it
        // ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mContentView && mDragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            mOverThresholdNotified = false;
            for (SwipeListener listener : mListeners) {
                listener.onEdgeTouch(edgeFlags);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the width: it cannot move left of its home position
            // or past the right edge.
            return Math.min(getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            mScrollPercent = (float) left / getWidth();
            invalidate();
            // Example: width 1080 and left 324 give 0.3, which notifies once while the finger is
            // still dragging; a settle passing 0.3 does not notify.
            if (mScrollPercent >= SCROLL_THRESHOLD && !mOverThresholdNotified
                    && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                mOverThresholdNotified = true;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }
            // Reaching the full width, by drag or by settle, closes the activity; finish is
            // skipped if the activity is already finishing, and overridePendingTransition(0, 0)
            // turns off the usual exit animation since the content is already off screen.
            if (left >= getWidth() && mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling velocity, or a release past 30% of the width, opens fully and so
            // ends in finish; otherwise the content settles back to 0.
            int left = xvel > 0 || mScrollPercent > SCROLL_THRESHOLD ? getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : mListeners) {
                listener.onScrollStateChange(state, mScrollPercent);
            }
        }
    }

    public interface SwipeListener {
        /**
         * @param state         ViewDragHelper 的拖动状态
         * @param scrollPercent 内容右移的比例 0..1
         */
        void onScrollStateChange(int state, float scrollPercent);

        /**
         * 手指按到了边缘，edgeFlag 为 EDGE_LEFT
         */
        void onEdgeTouch(int edgeFlag);

        /**
         * 第一次滑过关闭的阈值
         */
        void onScrollOverThreshold();
    }
}
