/*
 * An ImageSpan whose draw places the drawable so its vertical middle matches the middle of the
 * text's ascent-to-descent box, instead of resting it on the baseline.
 */
package com.caltenia.fun.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图片与文字垂直居中对齐的 ImageSpan
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Example: with baseline y=40, ascent=-30 and descent=8, the text middle is 29, so a
        // 20-pixel-tall drawable starts at 19.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中线 = (y + ascent + y + descent) / 2
        int transY = (y + fm.ascent + y + fm.descent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
