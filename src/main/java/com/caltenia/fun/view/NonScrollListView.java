/*
 * Measures with a very large AT_MOST height so ListView adds up the heights of all its items and
 * takes that total, leaving nothing to scroll; the bound Integer.MAX_VALUE >> 2 stays clear of the
 * MeasureSpec mode bits.
 */
package com.caltenia.fun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、高度展开到全部内容的 ListView（放在 ScrollView 或列表项里用）
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
