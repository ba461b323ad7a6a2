/*
 * Wheel adapter for a contiguous integer range: index i shows minValue + i. For example, minValue
 * 1 and maxValue 12 give 12 items, with index 0 showing "1" and index 11 showing "12".
 */
package com.caltenia.fun.view.wheel;

import android.content.Context;

/**
 * 数字滚轮适配器：minValue..maxValue，每一项是不带单位的数字
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive, hence the + 1.
        return maxValue - minValue + 1;
    }
}
