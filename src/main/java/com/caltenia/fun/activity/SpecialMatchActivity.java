/*
 * Shows a paged, pull-to-refresh list of column matches of one type (read or invite), taken from
 * the ARG_TYPE extra. Pulling down or resuming starts again from page 0 with an empty sequence,
 * and pulling up asks for the next page using the sequence and page from the last reply. The
 * tagged reply sets each match's start time from its count_down, then either replaces the list or
 * appends to it. A Handler runnable repeats every second from onCreate to onDestroy and refreshes
 * the visible rows' countdowns while the list is idle. Tapping a match opens the answer screen or
 * the detail screen, depending on whether the match has started and whether the user has applied.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.CompetitionAdapter;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 专栏竞猜列表(阅读等传递参数)
 */
public class SpecialMatchActivity extends BaseActivity {
    private static final String TAG = "SpecialMatchActivity";

    private static final String ARG_SPECIAL_MATCH = "ARG_SPECIAL_MATCH"; // 请求专栏

    @Id
    private View paddingView;
    @Id
    private PullToRefreshListView lvCompetitionList;
    @Id
    private TextView tvTitle;

    @Extra(name = "ARG_TYPE")
    private int type;

    /**
     * Cursor returned by the server: each reply overwrites these two, and a pull-up sends them
     * back with page + 1.
     */
    private String sequence = "";
    private int mPage = 0;

    public static final String ARG_TYPE = "ARG_TYPE"; // 竞猜类型(阅读、邀请竞猜)
    public static final int ARG_READ_MATCH = 0; // 阅读竞猜
    public static final int ARG_INVITE_MATCH = 2; // 邀请竞猜


    private ListView mActualListView; // 实际显示的ListView

    private Handler countDownhandler = new Handler();
    /**
     * True while the list scrolls or flings, so the countdown pauses row updates during scrolling.
     */
    private boolean mIsScrolled = false;

    private CompetitionAdapter adapter;

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsScrolled && mActualListView != null && adapter != null) {
                adapter.updateView(mActualListView);
            }

            // Reposts itself each time, so it keeps running every second, whether or not it
            // updated the rows, until onDestroy removes it.
            countDownhandler.postDelayed(this, 1000);
        }
    };

    /**
     * 设置OnRefreshListener监听器 2
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            initData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Example: after a reply with page 0, a pull-up requests page 1 with that reply's
            // sequence, and a normal page-1 reply is appended.
            getData(sequence, mPage + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_match);

        ToolBarUtil.setToolBar(SpecialMatchActivity.this);
        // Started here and removed in onDestroy, so it lives for the whole activity; until the
        // first reply it does nothing, because adapter is still null.
        countDownhandler.postDelayed(countDownRunnable, 1000);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, a list reply posted while the screen is stopped does not reach this
        // screen's handler.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownhandler.removeCallbacks(countDownRunnable);
    }

    @Override
    public void onResume() {
        // Every resume reloads from page 0, which also sets the refreshing indicator.
        initData();
        super.onResume();
    }

    /**
     * 初始化数据，从第一页开始
     */
    private void initData() {
        sequence = "";
        mPage = 0;
        MatchRequest.getSpecialList(sequence, mPage,type,ARG_SPECIAL_MATCH);
        lvCompetitionList.setRefreshing(true);
    }

    private void getData(String sequence, int page) {
        MatchRequest.getSpecialList(sequence, page,type,ARG_SPECIAL_MATCH);
        lvCompetitionList.setRefreshing(true);
    }

    /**
     * 初始化View
     */
    private void initView() {
        /** 获取状态栏高度 */
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // A type other than the two constants leaves the title as set in the layout.
        if (type == ARG_READ_MATCH) {
            tvTitle.setText(R.string.read_competition);
        } else if (ARG_INVITE_MATCH == type) {
            tvTitle.setText(R.string.invite_competition);
        }

        /** 列表 */
        lvCompetitionList.setMode(PullToRefreshBase.Mode.BOTH);
        lvCompetitionList.setOnRefreshListener(mOnRefreshListener2);

        mActualListView = lvCompetitionList.getRefreshableView();
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
                // Any state other than idle, such as touch scrolling or fling, counts as
                // scrolling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mIsScrolled = false;
                } else {
                    mIsScrolled = true;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from parent.getAdapter(), so the position is resolved by the
                // adapter the ListView actually uses.
                ResponseBean.CompetitionInfo competitionInfo = (ResponseBean.CompetitionInfo) parent.getAdapter()
                        .getItem(position);

                // [开始-未报名]跳到竞猜详情 [开始-已报名]跳到答题界面 
                Intent intent;
                // Only a started match that the user has applied for opens AnswerActivity; every
                // other case opens MatchDetailActivity with just the match id.
                if (CommonUtil.isMatchStarted(competitionInfo.startTimestamp)) { // 已开赛
                    if (competitionInfo.is_applyed) { // 已报名
                        intent = new Intent(SpecialMatchActivity.this, AnswerActivity.class);
                        intent.putExtra("ARG_MATCH_ID", competitionInfo.summary.match_id);
                        intent.putExtra("ARG_TITLE", competitionInfo.summary.title);
                        intent.putExtra("ARG_QUESTION_NUM", competitionInfo.summary.question_num);
                    } else { // 未报名
                        intent = new Intent(SpecialMatchActivity.this, MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", competitionInfo.summary.match_id);
                    }
                } else { // 未开赛  跳到竞猜详情
                    intent = new Intent(SpecialMatchActivity.this, MatchDetailActivity.class);
                    intent.putExtra("ARG_MATCH_ID", competitionInfo.summary.match_id);
                }

                SpecialMatchActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 请求专栏竞猜
     */
    @Subscriber(tag = ARG_SPECIAL_MATCH)
    private void getSpecialList(BaseResponse<ResponseBean.CompetitionList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // The cursor is saved before the list is updated, so the next pull-up continues from
            // this reply.
            sequence = result.data.sequence;
            mPage = result.data.page;

            // 计算出竞猜开始时间
            Long currentTime = System.currentTimeMillis();
            for (ResponseBean.CompetitionInfo ci : result.data.match_list) {
                // All items share one reading of the clock, so start times are relative to when
                // this reply was handled; for example, count_down 5000 gives now + 5000 on the
                // same scale as System.currentTimeMillis().
                ci.startTimestamp = currentTime + ci.summary.count_down;
            }
            // Page 0 always replaces the list, and a later page also replaces it when the server
            // sets is_force_refresh; otherwise the items are appended.
            if (result.data.page == 0) {
                updateListView(true, result.data.match_list);
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.match_list);
                } else {
                    updateListView(false, result.data.match_list);
                }
            }
        }
        // Called whatever the result code, so the refresh indicator stops even when the request
        // fails.
        lvCompetitionList.onRefreshComplete();
    }

    /**
     * 更新竞猜列表
     * @param isRefresh  是否刷新
     * @param competitionInfos  竞猜列表
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.CompetitionInfo> competitionInfos) {
        // The adapter is created once and reused; on a refresh the new data replaces the old and
        // the adapter is set on the list again, while appends only add to it.
        if (adapter == null) {
            adapter = new CompetitionAdapter(SpecialMatchActivity.this);
        }

        if (isRefresh) {
            adapter.setData(competitionInfos);
            mActualListView.setAdapter(adapter);
        } else {
            adapter.addData(competitionInfos);
        }
    }
}
