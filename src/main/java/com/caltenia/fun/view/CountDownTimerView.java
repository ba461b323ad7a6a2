/*
 * Shows a countdown in four text views using a one-second Handler loop, in which the runnable
 * updates the CountDownBean and then calls tick. Until setTime supplies a target, tick only keeps
 * the loop going. After that, each tick compares the target with the clock, stops reposting once
 * it is reached, and notifies the listener. Detaching from the window cancels the pending run.
 */
package com.caltenia.fun.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenia.fun.R;

public class CountDownTimerView extends LinearLayout {

    private static final String TAG = "CountDownTimerView";

    private TextView tvCountDownDay, tv_hour_unit, tv_min_unit, tv_sec_unit;

    private CountDownBean countDownBean;
    /**
     * Selects the branch taken in tick; only setTime sets it.
     */
    boolean isTimeSet = false;
    private Handler countDownHandler = new Handler();
    /**
     * Each run updates the bean before tick decides whether to post again.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownBean.update();
            tick();
        }
    };
    private OnTickEventListener mOnTickEventListener;

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.time_view, this);
        tvCountDownDay = (TextView) mView.findViewById(R.id.tvCountDownDay);
        tv_hour_unit = (TextView) mView.findViewById(R.id.tv_hour_unit);
        tv_min_unit = (TextView) mView.findViewById(R.id.tv_min_unit);
        tv_sec_unit = (TextView) mView.findViewById(R.id.tv_sec_unit);

        countDownBean = new CountDownBean(tvCountDownDay, tv_hour_unit, tv_min_unit, tv_sec_unit);
        // Starts the loop at construction; with no target yet this only posts the runnable one
        // second ahead.
        tick();

        Log.d(TAG, TAG);
    }

    public void setOnTickListener(OnTickEventListener onTickEventListener) {
        this.mOnTickEventListener = onTickEventListener;
    }

    public void tick() {
        Log.d(TAG, "tick isTimeSet=" + isTimeSet);
        boolean isEnd = false;
        if(!isTimeSet){
            countDownHandler.postDelayed(countDownRunnable, 1000);
        }else{
            // Example: a target 1500 ms ahead leaves 500 ms after one tick, so the runnable is
            // posted again; the next tick finds -500 ms, posts nothing and reports isEnd true.
            isEnd = countDownBean.getTargetTimestamp() - System.currentTimeMillis() <= 0;
            if (isEnd) {

            } else {
                countDownHandler.postDelayed(countDownRunnable, 1000);
                Log.d(TAG, "postDelayed called");
            }

            // Runs on every tick once a target is set, including the final one, and passes the
            // target rather than the time left.
            if(mOnTickEventListener != null){
                mOnTickEventListener.onTick(isEnd, countDownBean.getTargetTimestamp());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending run so the loop stops updating views once the view leaves the
        // window.
        countDownHandler.removeCallbacks(countDownRunnable);
    }

    public void setTime(long targetTimestamp) {
        isTimeSet = true;
        // Posts nothing itself; the running loop reads the new target on its next tick.
        countDownBean.update(targetTimestamp);
    }

    public interface OnTickEventListener {
        void onTick(boolean isEnd, Long aLong);
    }
}
