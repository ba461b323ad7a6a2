/*
 * Base adapter for the wheel: a subclass supplies the item count and each index's text, and
 * getItem turns that into a styled single-line TextView. WheelView hands back the last view it
 * received as cachedView, so one TextView is refilled and restyled for every row it draws rather
 * than a new one being built each time. Registered observers are kept in a list here; this class
 * itself never calls them.
 */
package com.caltenia.fun.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器的基类：每一项是一个 TextView，文字由 getItemText 给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    /**
     * In sp. It is read on every configureTextView call, so a change shows the next time an item
     * is fetched.
     */
    private int textSize = DEFAULT_TEXT_SIZE;
    private List<DataSetObserver> datasetObservers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 第 index 项的文字
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * 设置文字大小（sp）
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置每一项 TextView 的样式
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An out-of-range index gives null, and WheelView's onDraw skips null rows.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView;
        // A null or non-TextView cached view is replaced by a new full-width TextView.
        if (cachedView instanceof TextView) {
            textView = (TextView) cachedView;
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Text and style are reapplied on every call, because the reused view still holds the
        // previous row's text and may predate a textSize change.
        textView.setText(getItemText(index));
        configureTextView(textView);
        return textView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // Reuses whatever view is passed in; otherwise it makes a blank View.
        return cachedView != null ? cachedView : new View(context);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }
}
