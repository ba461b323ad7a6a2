package com.caltenia.fun.view.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Numeric Wheel adapter.
 */
public class DateNumericAdapter extends NumericWheelAdapter {

    public static enum TYPE{
        YEAR, MONTH, DAY, HOUR, MINUTE;
    }

	TYPE flag;
	// Current value
    int currentValue;
    int currentItem;

	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param current the current value
	 * @param flag the unit type appended to each item text
	 */
    public DateNumericAdapter(Context context, int minValue, int maxValue, int current,TYPE flag) {
        // Text size is fixed at 20 for every item.
        super(context, minValue, maxValue);
        this.currentValue = current;
        this.flag = flag;
        setTextSize(20);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        if (currentItem == currentValue) {
        }
        view.setTypeface(Typeface.SANS_SERIF);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Records the index of the item being built so configureTextView can compare it with
        // currentValue.
        currentItem = index;
        return super.getItem(index, cachedView, parent);
    }

    /**
     * Appends the unit suffix to the superclass text, e.g. 12 with MONTH becomes 12月. A null flag
     * adds no suffix.
     */
    @Override
    public CharSequence getItemText(int index) {
        String flgTxt = "";
        if(flag == TYPE.YEAR){
            flgTxt = "年";
        }else if(flag == TYPE.MONTH){
            flgTxt = "月";
        }else if(flag == TYPE.DAY){
            flgTxt = "日";
        }else if(flag == TYPE.HOUR){
            flgTxt = "时";
        }else if(flag == TYPE.MINUTE){
            flgTxt = "分";
        }
        return super.getItemText(index) + flgTxt;
    }
}
