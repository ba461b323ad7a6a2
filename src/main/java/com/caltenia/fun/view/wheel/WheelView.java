/*
 * Custom view that draws a vertical wheel of adapter items, with the current item centred between
 * two lines and the top and bottom faded. Each touch move goes to doScroll, which accumulates a
 * pixel offset and moves currentItem by one each time the offset passes a row height. On release
 * the wheel either starts a fling or calls justify to snap. The Scroller's positions are replayed
 * through computeScroll into the same doScroll, so dragging, flinging and snapping share one path.
 * Listeners hear each index change as it happens during the scroll.
 */
package com.caltenia.fun.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动选择一项，停下后对齐到中间一项
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SHADOW_COLOR = 0xEEFFFFFF;

    private WheelViewAdapter viewAdapter;
    /**
     * One view recycled for every row. It is cleared when the adapter changes, so a view from the
     * old adapter is never reused.
     */
    private View itemView;
    private int currentItem = 0;
    private int itemHeight = 0;
    // 当前项相对中间位置的偏移（像素），向下为正
    private int scrollOffset = 0;
    private float lastTouchY;
    /**
     * Scroller position already applied; computeScroll passes only the change since this value to
     * doScroll.
     */
    private int lastScrollY;
    /**
     * True once a snap has begun, so that snap's finish does not start another; a new touch clears
     * it.
     */
    private boolean justifying;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private Paint linePaint = new Paint();
    private GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{SHADOW_COLOR, 0x00FFFFFF});
    private GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{SHADOW_COLOR, 0x00FFFFFF});
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * 换适配器时保留当前项下标
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemView = null;
        itemHeight = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的下标被忽略；下标变化时通知 OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Stops any running fling or snap so it cannot move the wheel off the item just set.
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates a copy so a listener may add or remove listeners from inside onChanged.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index) {
        View view = viewAdapter.getItem(index, itemView, null);
        if (view != null) {
            itemView = view;
        }
        return view;
    }

    private int getItemHeight() {
        // Row height is the last item's unconstrained height plus 16 dp, cached after the first
        // call. With no items, a 40 dp default is returned and nothing is cached.
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(getItemsCount() - 1);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight() + (int) (16 * getResources().getDisplayMetrics().density);
        }
        return itemHeight == 0 ? (int) (40 * getResources().getDisplayMetrics().density) : itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (getItemsCount() > 0) {
            View view = getItemView(getItemsCount() - 1);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            width = view.getMeasuredWidth();
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getItemHeight();
        int centerTop = (getHeight() - height) / 2;
        int count = getItemsCount();
        // Rows to draw on each side of the centre; the extra one covers the partly visible row the
        // offset brings in. With a 200 px view and 40 px rows this is 200/40/2+1 = 3, so indexes
        // current-3 to current+3 are drawn.
        int half = getHeight() / height / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            View view = getItemView(index);
            if (view == null) {
                continue;
            }
            // The shared view was just refilled for this index, so it is measured and laid out at
            // one row's size before each draw.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            canvas.save();
            canvas.translate(0, centerTop + i * height + scrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // 中间选中框的上下两条线，上下两端渐隐
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, width, centerTop + height, linePaint);
        topShadow.setBounds(0, 0, width, centerTop);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, centerTop + height, width, getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                doScroll((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. Above 300 in either direction, the release
                // becomes a fling from y 0, and computeScroll turns the fling's progress into
                // doScroll steps.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollY = 0;
                if (Math.abs(velocity) > 300) {
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 滚动 delta 像素：每滚过一项高度换一次当前项，两端最多多拉出半项
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        int count = getItemsCount();
        scrollOffset += delta;
        // Whole rows the offset has crossed. Integer division truncates toward zero, so with 40 px
        // rows an offset of 95 moves up 2 items and leaves 15, and -95 moves down 2 and leaves
        // -15.
        int steps = scrollOffset / height;
        int pos = currentItem - steps;
        // At either end the steps actually taken are limited, so the leftover offset keeps the
        // pixels that could not become an item change.
        if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollOffset -= steps * height;
        // At the first item only a downward (positive) offset is capped, and at the last item only
        // an upward (negative) one.
        if (pos == 0) {
            scrollOffset = Math.min(scrollOffset, height / 2);
        }
        if (pos == count - 1) {
            scrollOffset = Math.max(scrollOffset, -height / 2);
        }
        changeCurrentItem(pos);
        invalidate();
    }

    /**
     * 对齐到最近的一项
     */
    private void justify() {
        int height = getItemHeight();
        int target = 0;
        // Past half a row the wheel snaps on to ±height, which doScroll turns into an item change;
        // otherwise it snaps back to 0. With 40 px rows, an offset of 25 scrolls 15 more to reach
        // 40, while an offset of 15 scrolls back by -15.
        if (Math.abs(scrollOffset) > height / 2) {
            target = scrollOffset > 0 ? height : -height;
        }
        justifying = true;
        lastScrollY = 0;
        if (target != scrollOffset) {
            scroller.startScroll(0, 0, 0, target - scrollOffset, 300);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // A finished fling leads to one snap. The snap's own finish starts nothing more,
            // because justifying is then true.
            if (scroller.isFinished() && !justifying) {
                justify();
            }
        }
    }
}
