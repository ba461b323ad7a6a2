/*
 * Supplies one ImageView per banner page, creating it on demand and removing it when the pager
 * discards the page. With more than one item the page count is Integer.MAX_VALUE and each page
 * position maps to data index position % size, so paging never runs out in practice; the click
 * listener receives that data index.
 */
package com.caltenia.fun.view.loopswitch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮显广告的适配器。多于一项时页数取得很大，位置对数据个数取余，实现循环
 */
public class AutoSwitchAdapter extends PagerAdapter {

    private Context mContext;
    private List<LoopModel> mData;
    private OnAutoViewPagerItemClickListener mListener;

    public AutoSwitchAdapter(Context context, List<LoopModel> data, OnAutoViewPagerItemClickListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    /**
     * 实际数据个数
     */
    public int getRealCount() {
        return mData.size();
    }

    @Override
    public int getCount() {
        // Zero or one item gives a normal, non-looping count, so a single item cannot be swiped
        // past itself.
        return mData.size() > 1 ? Integer.MAX_VALUE : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example with 3 items: pages 4, 7 and 1073741824 all show item 1.
        final int index = position % mData.size();
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(mData.get(index).getResId());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(index);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnAutoViewPagerItemClickListener {
        /**
         * @param position 数据下标（不是循环后的页码）
         */
        void onItemClick(int position);
    }
}
