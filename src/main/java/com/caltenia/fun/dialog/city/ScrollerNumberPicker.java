package com.caltenia.fun.dialog.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮式的一列文字选择器。上下拖动，松手时停在最近的一项，并通过 OnSelectListener.endSelect
 * 报告选中项；拖动中选中项变化时报告 selecting。setData/setDefault 只改显示，不回调。
 */
public class ScrollerNumberPicker extends View {

    /** 同时显示的行数，选中项在正中 */
    private static final int SHOW_COUNT = 5;

    private ArrayList<String> dataList = new ArrayList<String>();
    private int selected = 0;
    /** 当前滚动位置（像素），停下时等于 selected * itemHeight */
    private float scrollY = 0;
    private float lastY;
    private int lastSelecting = -1;
    private int itemHeight;
    private Paint textPaint;
    private Paint linePaint;
    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * 换数据（复制一份），选中第一项。
     */
    public void setData(ArrayList<String> data) {
        dataList = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
        selected = 0;
        scrollY = 0;
        invalidate();
    }

    /**
     * 选中第 index 项；超出范围时不变。
     */
    public void setDefault(int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        selected = index;
        scrollY = index * itemHeight;
        invalidate();
    }

    /**
     * 当前选中项的文字；没有数据时为 ""。
     */
    public String getSelectedText() {
        if (dataList.isEmpty()) {
            return "";
        }
        return dataList.get(selected);
    }

    public int getListSize() {
        return dataList.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(itemHeight * SHOW_COUNT, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int current = currentIndex();
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < dataList.size(); i++) {
            float y = centerY + i * itemHeight - scrollY;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == current ? 0xFFE8453C : 0xFF999999);
            canvas.drawText(dataList.get(i), centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                lastSelecting = selected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollY += lastY - event.getY();
                scrollY = Math.max(0, Math.min(scrollY, (dataList.size() - 1) * itemHeight));
                lastY = event.getY();
                int index = currentIndex();
                if (index != lastSelecting) {
                    lastSelecting = index;
                    if (onSelectListener != null) {
                        onSelectListener.selecting(index, dataList.get(index));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的一项
                selected = currentIndex();
                scrollY = selected * itemHeight;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, dataList.get(selected));
                }
                break;
        }
        return true;
    }

    private int currentIndex() {
        int index = Math.round(scrollY / itemHeight);
        return Math.max(0, Math.min(index, dataList.size() - 1));
    }

    public interface OnSelectListener {
        /** 停下时选中的项 */
        void endSelect(int id, String text);

        /** 拖动中经过的项 */
        void selecting(int id, String text);
    }
}
