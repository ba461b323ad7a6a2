/*
 * Wheel adapter over a fixed string array: the item count is the array length, and each index
 * shows the string at that position. An index outside the array gives null.
 */
package com.caltenia.fun.view.wheel;

import android.content.Context;

/**
 * 月份滚轮适配器，每一项是 items 里的一个字符串（如 "1月"）
 */
public class DateArrayAdapter extends AbstractWheelTextAdapter {

    private String[] items;
    // 当前月份的下标
    int currentValue;

    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context);
        this.items = items;
        this.currentValue = current;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
