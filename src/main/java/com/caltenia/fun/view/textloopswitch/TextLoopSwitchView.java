/*
 * Draws one TextEntity at a time as a line of text that moves up from the bottom edge of the view,
 * pauses at the vertical centre, then leaves through the top. onDraw works as its own animation
 * loop: each frame it draws at baseline mY, lowers mY by one pixel and posts the next frame,
 * unless a pause Timer is pending. When the text has fully left the top, mY goes back below the
 * bottom and mIndex moves on, wrapping to the first entry after the last. Nothing is drawn until
 * setmTexts supplies a non-empty list, and a finger-down touch calls the custom listener.
 */
package com.caltenia.fun.view.textloopswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.caltenia.fun.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>功能：跑马灯<P/>
 */
public class TextLoopSwitchView extends AppCompatTextView {

    /**
     * Called on each ACTION_DOWN. It is registered through the setOnClickListener below, which
     * overloads View's method because its parameter type differs.
     */
    public interface onClickListener {
        void onClick();
    }

    private Paint mPaintFront;

    private Paint mPaintCenter;

    private Paint mPaintBack;

    /**
     * Text baseline in pixels. Zero together with hasInit false means the first frame has not yet
     * placed the text.
     */
    private int mY = 0;
    private int mIndex = 0;
    /**
     * False while a centre-pause Timer is pending; this stops onDraw from posting the next frame.
     */
    private boolean isMove = true;
    private boolean hasInit = false;

    private List<TextEntity> mTexts;
    private int mInterval;
    private int mDuration;

    private onClickListener onClickListener;


    public void setOnClickListener(TextLoopSwitchView.onClickListener onClickListener)
    {

        this.onClickListener = onClickListener;

    }

    public TextLoopSwitchView(Context context) {
        this(context, null);
    }

    public TextLoopSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Returning true consumes every event, so the standard View click handling is skipped and the
     * listener fires on finger down, not on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        switch (act){
         case MotionEvent.ACTION_DOWN:
             if (onClickListener != null)
             {
               onClickListener. onClick();
             }

                break;
        }
        return true;
    }
    /**
     * Takes a raw List whose elements must be TextEntity, because onDraw casts them on get. Only
     * an out-of-range mIndex is reset; mY and any pause carry on with the new list.
     */
    public void setmTexts(List texts) {
        this.mTexts = texts;
        if (texts != null && mIndex >= texts.size()) mIndex = 0;
    }

    public void setmInterval(int interval) {
        this.mInterval = interval;
    }

    public void setmDuration(int duration) {
        this.mDuration = duration;
    }

    private void init() {
        mDuration = 1000;
        mInterval = 1000;
        mIndex = 0;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        // Scales a base size of 20 px by the smaller screen ratio. For example, 1080x1920 gives
        // ratios 1.5 and about 1.78, so the text size is 30; 720x1280 gives 20.
        float ratioWidth = mScreenWidth / 720.0f;
        float ratioHeight = mScreenHeight / 1080.0f;
        float ratioMetrics = Math.min(ratioWidth, ratioHeight);
        int textSize = Math.round(ratioMetrics * 20);

        mPaintFront = new Paint();//新建一个画笔
        mPaintFront.setAntiAlias(true);//设置画笔的锯齿效果。 true是去除
        mPaintFront.setDither(true);//使油漆更好地图纸在位图
        mPaintFront.setColor(getResources().getColor(R.color.color_333333));
        mPaintFront.setTextSize(textSize);

        mPaintCenter = new Paint();//新建一个画笔
        mPaintCenter.setAntiAlias(true);//设置画笔的锯齿效果。 true是去除
        mPaintCenter.setDither(true);//使油漆更好地图纸在位图
        mPaintCenter.setColor(getResources().getColor(R.color.color_333333));
        mPaintCenter.setTextSize(textSize);

        mPaintBack = new Paint();//新建一个画笔
        mPaintBack.setAntiAlias(true);//设置画笔的锯齿效果。 true是去除
        mPaintBack.setDither(true);//使油漆更好地图纸在位图
        mPaintBack.setColor(getResources().getColor(R.color.color_333333));
        mPaintBack.setTextSize(textSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (mTexts == null || mTexts.isEmpty())
            return;

        // mIndex is in range here because of the wrap at the end of the previous frame and the
        // check in setmTexts.
        TextEntity model = mTexts.get(mIndex);
        String userName;
        if (model.getName() == null) {
            userName = getResources().getString(R.string.app_name);
        } else {
            userName = model.getName();//用户昵称
        }
        String rank = getResources().getString(R.string.rank_now) + " " + model.getRank();//当前第几名
        String award = getResources().getString(R.string.red_packet_and_award) + " " + model.getAward() + " " + getResources().getString(R.string.rmb);

        Rect bounds = new Rect();//Rect类主要用来存放整数矩形
        // Only the name's bounds set the vertical positions; the rank and award bounds are used
        // only for their widths.
        mPaintFront.getTextBounds(userName, 0, userName.length(), bounds);// 此方法后bounds对象就有了文本的高宽信息， 其中bounds.top是负数

        Rect boundRank = new Rect();
        mPaintCenter.getTextBounds(rank, 0, rank.length(), boundRank);

        Rect boundAward = new Rect();//Rect类主要用来存放整数矩形
        mPaintBack.getTextBounds(award, 0, award.length(), boundAward);// 此方法后bounds对象就有了文本的高宽信息， 其中bounds.top是负数

        // 只有在第一次初始化的时候，才判断mY的值
        if (mY == 0 && !hasInit) {// 从控件底端开始上移
            // bounds.top is negative, so the text starts just below the view. For example, with a
            // height of 100 and top -22, mY is 122.
            mY = getMeasuredHeight() - bounds.top;
            hasInit = true;
        }
        // At mY == -bottom the lowest glyph pixel sits at y=0, so the text is fully gone. The
        // exact match works because mY falls by exactly 1 per frame.
        if (mY == 0 - bounds.bottom) { // 当文字正好从顶端消失时
            mY = getMeasuredHeight() - bounds.top; // 恢复初始值
            mIndex++;
        }

        // The three parts share one baseline. The rank starts 40 px after the end of the name
        // (name at x 20, rank at 60 + name width), and the award starts 40 px after the rank.
        canvas.drawText(userName, 0, userName.length(), 20, mY, mPaintFront);
        canvas.drawText(rank, 0, rank.length(), 60 + bounds.right - bounds.left, mY, mPaintCenter);
        canvas.drawText(award, 0, award.length(), 100 + (bounds.right - bounds.left) + (boundRank.right - boundRank.left), mY, mPaintBack);


        // 文字移动到控件竖直居中位置时暂停，间隔 mInterval 后再继续移动
        if (mY == getMeasuredHeight() / 2 - (bounds.top + bounds.bottom) / 2) {
            // At this baseline the text's vertical middle lines up with the view's middle. For
            // example, with height 100, top -22 and bottom 6: 50 - (-16)/2 = 58.
            isMove = false;
            // The task runs on the Timer's own thread, so it uses postInvalidate. Cancelling
            // inside run ends that thread after its single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    postInvalidate();
                    isMove = true;
                }
            }, mInterval);
        }

        // The decrement also runs on the pausing frame, so the resumed frame is one pixel past the
        // centre and does not trigger the pause again.
        mY--;// 文字是一直上移的，所以这里自减，值为正则向下移动，为负则向上移动
        // mIndex 是循环变量， 若循环到底， 则恢复其初始值
        if (mIndex == mTexts.size()) {
            mIndex = 0;
        }
        // 文字一直上移， 当没有达到所要求的Y坐标时， 毫不停顿地一直绘制文字
        if (isMove)
            postInvalidateDelayed(mDuration / getMeasuredHeight());
    }

}
