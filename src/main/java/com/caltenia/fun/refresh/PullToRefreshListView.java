/*
 * Supplies a ListView as the refreshable view and puts the header loading row inside the list as
 * its first header. The ends of the list are judged from the first and last visible child rows.
 */
package com.caltenia.fun.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 * 头部加载布局是内部 ListView 的第一个 header，所以列表位置 0 是它，适配器下标 = 位置 - 1
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    /**
     * 头部加载布局是列表的第一个 header（位置 0），不可点击
     */
    @Override
    protected void addHeaderLayout(LoadingLayout header) {
        // Called by the base constructor after the ListView exists. A null data object and
        // isSelectable false keep the header row out of clicks and selection.
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // No child rows (not laid out yet, or empty) counts as ready. Otherwise position 0, the
        // header row, must be visible, with its top not above the top padding.
        return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // getCount includes the header row, so getCount() - 1 is the last row of all. That row's
        // bottom must lie inside the bottom padding.
        return last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
