/*
 * Custom view that draws a horizontal progress bar: a white full-width background, a coloured fill
 * whose width is the progress percentage of the measured width, and the percentage text in the
 * theme colour. setProgress only stores the clamped value, and the view shows it on its next draw.
 */
package com.caltenia.fun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caltenia.fun.R;

public class RoundedRectProgressBar extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Percentage that onDraw reads; setProgress keeps it within 0–100.
     */
    int progress = 0;

    public RoundedRectProgressBar(Context context) {
        super(context);
    }

    public RoundedRectProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRectProgressBar(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a radius of 0, drawRoundRect draws square-cornered rectangles.
        float r = 0f;

        /*背景颜色*/
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStyle(Paint.Style.FILL);// 实心
        RectF f = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Fill width uses float math: a 400px-wide view at 25 progress ends the fill at 100.
        RectF f1 = new RectF(0, 0, f.right * progress / 100, getMeasuredHeight());

        canvas.drawRoundRect(f, r, r, mPaint);

        /*进度颜色*/
        mPaint.setColor(getResources().getColor(R.color.color_FACB41));
        mPaint.setStyle(Paint.Style.FILL);// 实心

        canvas.drawRoundRect(f1, r, r, mPaint);

        /*文字颜色*/
        mPaint.setColor(getResources().getColor(R.color.app_theme_color));
        // Text height follows the view height, so the label scales with the bar.
        mPaint.setTextSize(getMeasuredHeight());
        String text = progress + "%";
        float x;
        if (progress == 0) {
            // Here getMeasuredWidth() * progress / 100 is integer math. At 0 the text starts its
            // own width minus 20px from the left. At 100 it ends 20px short of the right edge.
            // Otherwise it ends 20px past the fill edge.
            x = getMeasuredWidth() * progress / 100 + mPaint.measureText(text)-20;
        } else if (100 == progress) {
            x = getMeasuredWidth() * progress / 100 - mPaint.measureText(text)-20;
        } else {
            x = getMeasuredWidth() * progress / 100 - mPaint.measureText(text)+20;
        }
        // Centres the text vertically: half the height minus the mean of ascent (negative) and
        // descent.
        float y = getMeasuredHeight() / 2.0f - mPaint.getFontMetrics().ascent / 2.0f - mPaint.getFontMetrics().descent / 2.0f;
        canvas.drawText(text, x, y, mPaint);

    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        if (progress > 100) {
            this.progress = 100;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
    }
}
