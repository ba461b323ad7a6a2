/*
 * Implements pull-to-refresh as a vertical LinearLayout that holds a header loading row, the
 * scrollable T and a footer loading row hidden below the bottom edge. Touches go to T until the
 * finger moves past the touch slop while the subclass reports T at its start or end. From then on,
 * half the finger distance sets the header's visible height, or scrolls the whole container up to
 * reveal the footer. mState goes from RESET to PULL to RELEASE during the drag. Letting go in
 * RELEASE shows the refreshing row and calls the listener; any other release snaps back.
 * LoadingLayout reads the same state constants to choose its label and progress circle.
 */
package com.caltenia.fun.refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器，包着一个可滚动的 T。
 * 下拉时头部加载布局随手指变高，上拉时整个容器上移露出底部加载布局；
 * 拉过加载布局的高度再松手即开始刷新，onRefreshComplete() 复位。
 * 布局文件里写在它里面的子 View 会加到 T 里（T 须是 ViewGroup）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 可拉动的方向
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * State values shared by the container and LoadingLayout.setState. RELEASE means the pull has
     * reached mLoadingHeight, so lifting the finger will refresh.
     */
    static final int STATE_RESET = 0;
    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;
    /**
     * The finger distance is divided by this, so a 240 px finger move pulls 120 px.
     */
    private static final float FRICTION = 2.0f;

    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    /**
     * 60 dp in pixels, used both as the release threshold and as the content height of each
     * loading row. At density 2 it is 120 px.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    /**
     * Which end the current or last pull came from. It is set when a drag starts or by
     * setRefreshing, and read by showRefreshing and callRefreshListener.
     */
    private boolean mPullFromStart;
    private boolean mIsBeingDragged;
    /**
     * The Y where the touch went down. It is replaced by the Y where dragging began, so the slop
     * is not counted in the pull.
     */
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header's visible height starts at 0, so it takes no space until pulled.
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", mLoadingHeight, 0);
        // The footer always keeps its full visible height. It is shown by scrolling the container,
        // not by growing.
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载", mLoadingHeight, mLoadingHeight);
        // T is created before the header is added because a subclass's addHeaderLayout may put the
        // header inside T.
        mRefreshableView = createRefreshableView(context);
        addHeaderLayout(mHeaderLayout);
        // super.addView is needed because this class's addView override sends children into T.
        // Height 0 with weight 1 lets T fill whatever space the header leaves.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 底部加载布局平时在容器下边缘之外
        setPadding(0, 0, 0, -mLoadingHeight);
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * 头部加载布局默认放在 T 的上面；子类可以把它放进 T 里面（如列表的第 0 行）
     */
    protected void addHeaderLayout(LoadingLayout header) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The subclass reports whether T is at its very top, so a downward drag should pull rather
     * than scroll.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * The subclass reports whether T is at its very bottom, so an upward drag should pull rather
     * than scroll.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * 同时设置头部和底部加载布局
     */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                mHeaderLayout.setPullLabel(pullLabel);
                mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                mHeaderLayout.setRefreshingLabel(refreshingLabel);
                mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                mHeaderLayout.setReleaseLabel(releaseLabel);
                mFooterLayout.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                mHeaderLayout.setTextTypeface(tf);
                mFooterLayout.setTextTypeface(tf);
            }

            @Override
            public void setLoadingDrawable(Drawable imageDrawable) {
                mHeaderLayout.setLoadingDrawable(imageDrawable);
                mFooterLayout.setLoadingDrawable(imageDrawable);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeaderLayout.setLastUpdatedLabel(label);
                mFooterLayout.setLastUpdatedLabel(label);
            }
        };
    }

    /**
     * 显示刷新中的状态（Mode 允许下拉时显示在头部，否则在底部），不回调监听器：
     * 调用方自己发起请求，并在结果回来后调用 onRefreshComplete()
     */
    public void setRefreshing(boolean doScroll) {
        // Does nothing while already refreshing. PULL_FROM_START and BOTH show the header; only
        // PULL_FROM_END uses the footer.
        if (mState != STATE_REFRESHING) {
            mPullFromStart = mMode != Mode.PULL_FROM_END;
            showRefreshing();
        }
    }

    public void onRefreshComplete() {
        // Only a refreshing container is reset, so a call made during a drag or after a reset
        // changes nothing.
        if (mState == STATE_REFRESHING) {
            reset();
        }
    }

    private void showRefreshing() {
        mState = STATE_REFRESHING;
        if (mPullFromStart) {
            // The header opens to its full content height at once.
            mHeaderLayout.setVisibleHeight(mLoadingHeight);
            mHeaderLayout.setState(STATE_REFRESHING);
        } else {
            // Scrolling the container by mLoadingHeight moves the hidden footer into view and
            // moves T up by the same amount.
            scrollTo(0, mLoadingHeight);
            mFooterLayout.setState(STATE_REFRESHING);
        }
    }

    private void reset() {
        mState = STATE_RESET;
        // Both directions are undone, whichever one was used.
        mHeaderLayout.setVisibleHeight(0);
        mHeaderLayout.setState(STATE_RESET);
        mFooterLayout.setState(STATE_RESET);
        scrollTo(0, 0);
    }

    private void callRefreshListener() {
        // If both listener kinds are set, only OnRefreshListener is called; OnRefreshListener2 is
        // used only when the first is null.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 手指移过 touch slop 后，按方向和 Mode 判断是否开始拉动
     */
    private void checkStartDrag(float y) {
        float dy = y - mInitialY;
        // Once dragging has started, the direction stays fixed until the next ACTION_DOWN. Moves
        // within the slop decide nothing.
        if (mIsBeingDragged || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        // A downward move pulls from the start only if Mode allows it and T is at its top;
        // otherwise the gesture is left to T to scroll.
        if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
            mPullFromStart = true;
        } else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
            mPullFromStart = false;
        } else {
            return;
        }
        mIsBeingDragged = true;
        // Measuring restarts here so the pull begins at zero instead of jumping by the slop.
        mInitialY = y;
    }

    private void pullTo(int distance) {
        LoadingLayout layout;
        if (mPullFromStart) {
            // For the header, a finger moved back above the drag start gives 0. There is no upper
            // bound, so the header can grow past mLoadingHeight.
            distance = Math.max(distance, 0);
            mHeaderLayout.setVisibleHeight(distance);
            layout = mHeaderLayout;
        } else {
            // An upward finger move is negative, so it is negated, then clamped to
            // 0..mLoadingHeight because the footer has only that much to show.
            distance = Math.min(Math.max(-distance, 0), mLoadingHeight);
            scrollTo(0, distance);
            layout = mFooterLayout;
        }
        // With mLoadingHeight 120, a distance of 80 is PULL and 120 or more is RELEASE.
        mState = distance >= mLoadingHeight ? STATE_RELEASE : STATE_PULL;
        layout.setState(mState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, no touch is taken, so T scrolls normally and no new pull can start.
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on every new gesture so an earlier drag does not carry over.
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY());
                break;
        }
        // Becomes true once a drag starts. The framework then cancels the gesture for T and sends
        // the rest of it to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                // Returning true keeps the following moves coming here when no child consumed the
                // down.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event.getY());
                if (mIsBeingDragged) {
                    // The distance is measured from the drag start; a finger 300 px below it gives
                    // 150.
                    pullTo((int) ((event.getY() - mInitialY) / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP, so a pull past the threshold also refreshes when the
            // gesture is cancelled.
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE) {
                        showRefreshing();
                        // The refreshing row is shown before the listener runs, so a listener that
                        // finishes at once and calls onRefreshComplete resets it properly.
                        callRefreshListener();
                    } else {
                        reset();
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * 布局文件里写在本 View 里的子 View 加到 T 里
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    /**
     * 头部 / 底部加载布局：一行文字（下拉 / 松开 / 刷新中），刷新时显示进度圈
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        /**
         * The fixed height the content is measured at. mVisibleHeight, which may be smaller or
         * larger, is the height reported to the parent.
         */
        private final int mContentHeight;
        private int mVisibleHeight;
        private final TextView mLabel;
        private final TextView mSubLabel;
        private final ImageView mImage;
        private final ProgressBar mProgress;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        /**
         * The default refreshing text. The pull and release texts come from the constructor.
         */
        private CharSequence mRefreshingLabel = "正在加载...";

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
                      int contentHeight, int visibleHeight) {
            super(context);
            mPullLabel = pullLabel;
            mReleaseLabel = releaseLabel;
            mContentHeight = contentHeight;
            mVisibleHeight = visibleHeight;
            setBackgroundColor(0xFFF2F2F2);

            LinearLayout content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            // Visible only in the refreshing state (see setState).
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(GONE);
            content.addView(mProgress);
            mImage = new ImageView(context);
            mImage.setVisibility(GONE);
            content.addView(mImage);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            // A left gap between icon and text of one sixth of the content height, which is 20 px
            // at 120.
            texts.setPadding(contentHeight / 6, 0, 0, 0);
            mLabel = new TextView(context);
            mLabel.setTextColor(0xFF666666);
            mLabel.setText(pullLabel);
            texts.addView(mLabel);
            mSubLabel = new TextView(context);
            mSubLabel.setTextColor(0xFF999999);
            mSubLabel.setTextSize(12);
            mSubLabel.setVisibility(GONE);
            texts.addView(mSubLabel);
            content.addView(texts);
            // 内容固定高度，贴着底边；可见高度不够时上面被裁掉
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight, Gravity.BOTTOM));
        }

        void setVisibleHeight(int height) {
            mVisibleHeight = height;
            // requestLayout makes the parent run onMeasure again, which reports the new height.
            requestLayout();
        }

        void setState(int state) {
            // The label follows the state, while the optional image stays as setLoadingDrawable
            // left it.
            mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            if (state == STATE_REFRESHING) {
                mLabel.setText(mRefreshingLabel);
            } else if (state == STATE_RELEASE) {
                mLabel.setText(mReleaseLabel);
            } else {
                mLabel.setText(mPullLabel);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children are laid out at the full content height, then the view claims only
            // mVisibleHeight. With 40 of 120 visible, the bottom 40 px of the content show and the
            // rest is clipped.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), mVisibleHeight);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            // The pull label is displayed at once unless refreshing. The release and refreshing
            // labels below are only stored and appear on the next setState.
            if (mProgress.getVisibility() != VISIBLE) {
                mLabel.setText(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mSubLabel.setTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            mImage.setImageDrawable(imageDrawable);
            // A null drawable hides the image so it takes no room.
            mImage.setVisibility(imageDrawable == null ? GONE : VISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            // A null or empty label hides the second text line.
            mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }
    }
}
