/*
 * Adapter that always reports zero rows. The constructor ignores its Context and getItem returns
 * null, so the list it backs stays empty.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 系统排名列表。SystemRankingActivity 只用 Context 创建它，从不给它数据，也没有接口可取，
 * 所以列表没有行。
 */
public class SystemRankingAdapter extends BaseAdapter {

    public SystemRankingAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Not called while getCount is 0; it would hand back the recycled view unchanged.
        return view;
    }
}
